/* Stand-in of the native game library libf3render: see ../standin.h. */
#include "standin.h"

/* Stand-in of the native game library libgame: see ../standin.h. */
#include "standin.h"

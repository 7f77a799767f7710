/* Stand-in of the native game library libn2netmarbles: see ../standin.h. */
#include "standin.h"

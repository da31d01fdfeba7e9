/* Stand-in for the NDK's C++ runtime libstlport_shared: loaded before mylibrary, which needs nothing from it. */

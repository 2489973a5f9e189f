package com.fenverex.lockscreen;

/**
 * Global switch read at runtime. It is a mutable field, not a compile-time constant.
 */
public class BuildConfiguration {
    // Set the debug mode accordingly for development and shipping of production builds.
    public static boolean DEBUG_MODE=false ;
}

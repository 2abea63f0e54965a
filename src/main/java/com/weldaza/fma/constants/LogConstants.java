package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

/**
 * Common place to enable or disable logging.
 */
public class LogConstants {

    // Error logging can be turned off and on globally using this constant
    public static final boolean ERROR = true;

    /**
     * As a compile-time constant, a false value here lets the compiler drop guarded logging code.
     */
    public static final boolean INFO = true;

    public static final boolean DEBUG = false;

    public static final boolean WARNING = true;

    /**
     * Unlike the flags above, this one is read from properties when the class loads, so it is not
     * a compile-time constant.
     */
    public static final boolean DEBUG_PARSER = PropertiesUtils.getBooleanProperty(
            "fma.log.debug_parser");

}

/*
 * Process-wide static settings for the SDK; a change to any of them is seen by every caller in the
 * process.
 */
package com.reyun.tracking.common;

public class SdkConfig {

    public static boolean debug = false;

    /** SDK version. */
    public static String version = "1.6.9";

    /** Platform name. */
    public static String platform = "Android";

    public static boolean enabled = true;

    public static boolean testMode = false;

    public static boolean reportEnabled = true;
}

/*
 * Global mutable switches: enabled starts true and the others false; EventLogger.setVerbose writes
 * verbose.
 */
package com.up.ads.analytics.events;

public class DebugFlags {
	    // 调试开关
	    public static boolean enabled = true;
	    // 详细日志开关
	    public static boolean verbose = false;
	    // 跟踪开关
	    public static boolean trace = false;
	    // 调试日志开关
	    public static boolean debug = false;
}

/*
 * Thin static wrappers over android.util.Log: each method passes its tag and message straight to
 * one Log level, and the int overload picks the level from a number.
 */
package mm.purchasesdk.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class Logger {

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void debug(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	/**
	 * This two-argument log writes at info level, while the int overload below never uses info.
	 */
	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	/**
	 * Level 0 logs as debug, 1 as warning, 2 and above as error.
	 */
	public static void log(int level, String tag, String msg) {
		// Example: level 1 gives Log.WARN and 5 gives Log.ERROR; 0 and any negative level fall
		// through to Log.DEBUG, since only 1 and 2-or-more are tested.
		Log.println(level >= 2 ? Log.ERROR : (level == 1 ? Log.WARN : Log.DEBUG), tag, msg);
	}

	public static void logException(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void debugException(String tag, String msg, Throwable e) {
		Log.d(tag, msg, e);
	}
}

/*
 * Thin static wrappers that pass a tag and message to android.util.Log at verbose and info level.
 */
package com.normetix.utils;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}
}

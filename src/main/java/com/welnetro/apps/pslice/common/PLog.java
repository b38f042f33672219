/*
 * Static wrappers over android.util.Log: debug lines go under the caller's tag, and stack traces
 * are logged as errors under the fixed tag.
 */
package com.welnetro.apps.pslice.common;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class PLog {

	public static final String TAG = "PSlice";

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * Logs the stack trace of the given throwable.
	 */
	public static void pst(Throwable t) {
		Log.e(TAG, Log.getStackTraceString(t));
	}
}

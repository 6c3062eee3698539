package com.fxlib.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Replacement for the fxlib utility library: the main thread and its handler.
 */
public class FAApk {

	private static Handler sMainHandler;

	public static boolean isUiThread() {
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static synchronized Handler getMainHandler() {
		if (sMainHandler == null) {
			sMainHandler = new Handler(Looper.getMainLooper());
		}
		return sMainHandler;
	}
}

package com.fxlib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement for the fxlib utility library: one shared cached thread pool.
 */
public class FJThread {

	private static final ExecutorService sCachedPool = Executors.newCachedThreadPool();

	public static ExecutorService getCachedPool() {
		return sCachedPool;
	}
}

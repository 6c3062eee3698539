package com.briteza.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvofen.union.server.UnionServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/**
 * What the job tests share: the union server stand-in, what reached Unity, and waiting for work
 * that runs on other threads.
 */
public final class TestSupport {

	private static UnionServer sServer;

	/** Starts the union server stand-in once and points the app's HTTP requests at it. */
	public static synchronized UnionServer unionServer() throws Exception {
		if (sServer == null) {
			sServer = new UnionServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
		}
		return sServer;
	}

	/** The args that reached method of the Unity object obj, oldest first. */
	public static List<String> unity(String obj, String method) {
		String prefix = "UnitySendMessage(" + obj + ", " + method + ", ";
		List<String> args = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				args.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
			}
		}
		return args;
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}
}

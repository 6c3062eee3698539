/*
 * Helpers shared by the suites. unionServer starts one UnionServer per process over TLS and routes
 * the app's HTTPS traffic to it through a local CONNECT proxy. unity reads back the messages that
 * Robolectric logged under the Unity tag. waitFor pumps the main looper until a condition holds.
 * The proxy and pipe threads are daemons, so they never keep the JVM alive.
 */
package com.briteza.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norvofen.union.server.UnionServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.shadows.ShadowLog;

/**
 * What the tests share: the union server stand-in, what reached Unity, and waiting for work
 * that runs on other threads.
 */
public final class TestSupport {

	private static UnionServer sServer;

	/**
	 * Starts the union server stand-in once with the key that the build made, trusts that key, and
	 * points the app's HTTPS requests at a proxy that tunnels them to the stand-in.
	 */
	public static synchronized UnionServer unionServer() throws Exception {
		// Synchronized, with a null check, so every test class shares one server and one proxy,
		// whichever class calls first.
		if (sServer == null) {
			char[] password = "union-server".toCharArray();
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream("target/union-server.p12")) {
				keys.load(in, password);
			}
			KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keyManagers.init(keys, password);
			TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same key store serves as both key store and trust store, so the app's HTTPS
			// client accepts the server's own certificate.
			trustManagers.init(keys);
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
			sServer = new UnionServer(tls);
			// This sets the default for every HttpsURLConnection in the process.
			HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());

			// Port 0 takes any free loopback port; the proxy properties below are then set to that
			// port.
			final ServerSocket proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread tunnels = new Thread(() -> {
				try {
					// One tunnel per accepted connection, until accept throws.
					while (true) {
						tunnel(proxy.accept(), sServer.getPort());
					}
				} catch (IOException e) {
				}
			});
			tunnels.setDaemon(true);
			tunnels.start();
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyPort", String.valueOf(proxy.getLocalPort()));
		}
		return sServer;
	}

	/** Answers the client's CONNECT, as an HTTPS proxy does, and joins it to port. */
	private static void tunnel(Socket client, int port) throws IOException {
		InputStream in = client.getInputStream();
		// Reads the CONNECT request byte by byte until the last four bytes are CR LF CR LF, the
		// end of the headers. The requested host is ignored, and every tunnel goes to port.
		for (int last4 = 0, b; last4 != 0x0d0a0d0a && (b = in.read()) >= 0;) {
			last4 = (last4 << 8) | b;
		}
		Socket server = new Socket(InetAddress.getLoopbackAddress(), port);
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
		// Two pipe threads copy one direction each, and each closes its destination when its
		// source ends.
		pipe(in, server);
		pipe(server.getInputStream(), client);
	}

	private static void pipe(InputStream from, Socket to) {
		Thread pipe = new Thread(() -> {
			try {
				from.transferTo(to.getOutputStream());
				to.close();
			} catch (IOException e) {
			}
		});
		pipe.setDaemon(true);
		pipe.start();
	}

	/** The args that reached method of the Unity object obj, oldest first. */
	public static List<String> unity(String obj, String method) {
		String prefix = "UnitySendMessage(" + obj + ", " + method + ", ";
		List<String> args = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				// Strips the prefix and the closing parenthesis, so "UnitySendMessage(o, m, x)"
				// gives x.
				args.add(item.msg.substring(prefix.length(), item.msg.length() - 1));
			}
		}
		return args;
	}

	/** Runs the main looper until done holds; fails after 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs tasks posted to the main looper, so callbacks posted from pooled threads
			// are delivered before the check.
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

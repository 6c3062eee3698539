package com.norvofen.union.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

/**
 * Stand-in for the union servers, an HTTPS server on a free loopback port: platform login, order
 * creation, the Demo payment notice and the init log. The hosts in the app's URLs never resolve, so
 * the tests reach it through an HTTPS proxy (https.proxyHost and https.proxyPort).
 */
public class UnionServer {

	/** Platform user ("Demo:admin3", "Vtc:guest") to union uid. */
	public final Map<String, String> uids = new ConcurrentHashMap<String, String>();
	/** Open order id to the uid that made it. */
	public final Map<String, String> orders = new ConcurrentHashMap<String, String>();
	/** Paid order id to the money in cents. */
	public final Map<String, Integer> paid = new ConcurrentHashMap<String, Integer>();
	public final List<Map<String, String>> initLogs = new CopyOnWriteArrayList<Map<String, String>>();

	private final AtomicInteger mNextId = new AtomicInteger(1000);
	private final HttpServer mServer;

	/** tls holds a key for the hosts in the app's URLs. */
	public UnionServer(SSLContext tls) throws IOException {
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		mServer = server;
		mServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String answer;
				try {
					answer = answer(exchange.getRequestURI().getPath(), form(exchange));
				} catch (Exception e) {
					answer = "fail";
				}
				byte[] body = answer.getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				OutputStream os = exchange.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		mServer.start();
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	private String answer(String path, Map<String, String> req) throws Exception {
		if (path.endsWith("/user/platlogin")) {
			JSONObject platData = new JSONObject(req.get("plat_data"));
			// Each platform posts its own user fields: Vtc a user id and token, Demo a user name.
			String platform = platData.has("userId") ? "Vtc" : "Demo";
			String platformUid;
			if ("Vtc".equals(platform)) {
				platformUid = platData.optString("userId");
				if (platformUid.isEmpty() || platData.optString("accessToken").isEmpty()) {
					platformUid = null;
				}
			} else {
				platformUid = platData.optString("user_name");
				if (!platformUid.matches("admin[0-9]")) {
					platformUid = null;
				}
			}
			if (platformUid == null) {
				return new JSONObject().put("status", 0).toString();
			}
			String key = platform + ":" + platformUid;
			uids.putIfAbsent(key, String.valueOf(mNextId.incrementAndGet()));
			return new JSONObject().put("status", 1)
					.put("content", new JSONObject().put("uid", uids.get(key)))
					.put("platform_data", new JSONObject().put("platform_uid", platformUid)).toString();
		}
		if (path.endsWith("/order/allplat")) {
			String orderId = "";
			if (uids.containsValue(String.valueOf(req.get("userid")))) {
				orderId = "LT" + mNextId.incrementAndGet();
				orders.put(orderId, req.get("userid"));
			}
			return new JSONObject().put("orderId", orderId).toString();
		}
		if (path.endsWith("/charge_demo/notify")) {
			String orderId = String.valueOf(req.get("lt_orderid"));
			int money = Integer.parseInt(req.get("money"));
			if (money > 0 && orders.remove(orderId, req.get("lt_userid"))) {
				paid.put(orderId, money);
				return "success";
			}
			return "fail";
		}
		if (path.endsWith("/log/initlog")) {
			initLogs.add(req);
			return "success";
		}
		return "fail";
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		InputStream is = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = is.read(buffer)) > 0;) {
			body.write(buffer, 0, n);
		}
		String text = body.size() > 0 ? body.toString("UTF-8") : query == null ? "" : query;
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}
}

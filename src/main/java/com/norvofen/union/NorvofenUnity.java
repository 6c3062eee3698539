/*
 * Static entry point that the game calls. init picks the platform adapter from the AccessPlatform
 * setting and wraps every answer as JSON for the named Unity object; the later calls forward to
 * that adapter. init must run before any other call, because the others use sAdapter directly.
 * addInitLog posts a report on a pooled thread and only logs the reply.
 */
package com.norvofen.union;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.fxlib.util.FADevice;
import com.fxlib.util.FJHttp;
import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.platform.NorvofenAdapter;
import com.norvofen.union.platform.NorvofenDemo;
import com.norvofen.union.platform.NorvofenVtc;
import com.norvofen.union.util.PropertyUtil;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Static face of the union SDK for the game: it calls the adapter that the config names and sends
 * every answer to the Unity object given at init, as onCallback({"code","msg","data"}).
 */
public class NorvofenUnity {

	private static final String NORVOFEN_INITLOG_URL = "https://api.demo-union.example/log/initlog";

	/**
	 * Replaced on every init, and shared with GameMainActivity, which checks it for null before
	 * forwarding lifecycle events.
	 */
	static NorvofenAdapter sAdapter;
	private static String sCallbackObject;

	/**
	 * The two flags are passed by the game and not used.
	 */
	public static void init(Activity activity, boolean flag1, boolean flag2, String callbackObject) {
		sCallbackObject = callbackObject;
		// Any value other than exactly "Vtc" selects Demo, including a missing file or a missing
		// key.
		if ("Vtc".equals(PropertyUtil.getConfig(activity, "AccessPlatform", "Demo"))) {
			sAdapter = new NorvofenVtc();
		} else {
			sAdapter = new NorvofenDemo();
		}
		sAdapter.init(activity, new DefaultCallback() {
			public void onCallback(int code, String msg, JSONObject data) {
				try {
					JSONObject answer = new JSONObject();
					answer.put("code", code);
					answer.put("msg", msg);
					// JSONObject.NULL keeps the data key present, as a JSON null, when the adapter
					// gives no data.
					answer.put("data", data == null ? JSONObject.NULL : data);
					UnityPlayer.UnitySendMessage(sCallbackObject, "onCallback", answer.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void login() {
		sAdapter.login();
	}

	/**
	 * order is "{Key=Value, Key=Value}".
	 */
	public static void pay(String order) {
		HashMap<String, Object> info = new HashMap<String, Object>();
		String body = order.trim();
		// Keeps the text between the outer braces, splits it on commas and trims both sides of
		// each pair. For example, "{LtInstantId=222, MoneyAmount=1000}" gives LtInstantId "222"
		// and MoneyAmount "1000"; every value stays a string.
		body = body.substring(body.indexOf('{') + 1, body.lastIndexOf('}'));
		for (String pair : body.split(",")) {
			int eq = pair.indexOf('=');
			// A piece with no '=' or with nothing before it is skipped. A later duplicate key
			// overwrites the earlier value.
			if (eq > 0) {
				info.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
			}
		}
		sAdapter.pay(info);
	}

	public static void quit() {
		sAdapter.quit();
	}

	public static void logout() {
		sAdapter.logout();
	}

	public static void switchAccount() {
		sAdapter.switchAccount();
	}

	public static void antiAddictionQuery() {
		sAdapter.antiAddictionQuery();
	}

	public static void extension(String action, String json) {
		sAdapter.extension(action, json);
	}

	public static void showToolbar() {
		sAdapter.showToolbar();
	}

	public static void hideToolbar() {
		sAdapter.hideToolbar();
	}

	public static void addInitLog(Context context, String entry) {
		final HashMap<String, String> request = new HashMap<String, String>();
		request.put("app_id", PropertyUtil.getConfig(context, "LtAppId", ""));
		request.put("channel_id", PropertyUtil.getConfig(context, "LtChannelId", ""));
		request.put("uuid", FADevice.getUUID(context));
		request.put("log", entry);
		// The request map is filled on the caller's thread and only read by the pooled task. The
		// reply or the failure is only logged and never returned to the caller.
		FJThread.getCachedPool().execute(new Runnable() {
			public void run() {
				try {
					Log.d("NorvofenUnity", "initlog: " + FJHttp.request(NORVOFEN_INITLOG_URL, request, "post"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}

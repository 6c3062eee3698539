/*
 * Robolectric tests that drive NorvofenVtc against a local UnionServer and check it through its
 * callbacks, the server's maps and the "ScoinGameSDK" log lines. Each test starts from init(),
 * which builds a fresh adapter on a new activity and records every callback, in order, as "code
 * msg" in answers. Tests then assert on that ordered list. login() is the shared step that the
 * payment and account tests need first.
 */
package com.norvofen.union.platform;

import static com.briteza.mobile.TestSupport.unionServer;
import static com.briteza.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.server.UnionServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The Vtc adapter driven through the adapter's entry points, as NorvofenUnity does when the config names Vtc. */
@RunWith(RobolectricTestRunner.class)
public class NorvofenVtcTest {

	private final List<String> answers = new ArrayList<String>();
	private JSONObject loginData;
	private UnionServer server;
	private NorvofenVtc vtc;

	@Before
	public void init() throws Exception {
		server = unionServer();
		vtc = new NorvofenVtc();
		vtc.init(Robolectric.buildActivity(Activity.class).setup().get(), new DefaultCallback() {
			public void onCallback(int code, String msg, JSONObject data) {
				// Code 10 answers both init and login, but only a callback that carries data is
				// kept, so loginData holds the login answer.
				if (code == 10 && data != null) {
					loginData = data;
				}
				answers.add(code + " " + msg);
			}
		});
		// Init is checked at once, with no wait, so its callback must arrive before init()
		// returns.
		assertEquals("10 初始化成功", answers.get(0));
	}

	private void login() throws Exception {
		vtc.login();
		// The login answer comes back after an HTTP round trip, so the test polls until the second
		// entry appears.
		waitFor(() -> answers.size() == 2);
		assertEquals("10 登录成功", answers.get(1));
		String uid = loginData.getJSONObject("content").getString("uid");
		assertEquals(uid, server.uids.get("Vtc:guest"));
		// The server's login answer includes platform_data, but the game's callback must not.
		assertFalse(loginData.has("platform_data"));
	}

	private static List<String> sdkLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ScoinGameSDK")) {
			lines.add(item.msg);
		}
		return lines;
	}

	@Test
	public void loginThenPayAsksTheSdkForTheOrderAndReportsNoSuccess() throws Exception {
		login();
		HashMap<String, Object> order = new HashMap<String, Object>();
		order.put("LtAppId", "5");
		order.put("MoneyAmount", "1000");
		vtc.pay(order);
		// makePayment only writes a log line here, so the log is the one sign that the payment
		// request reached the SDK.
		waitFor(() -> sdkLog().stream().anyMatch(line -> line.startsWith("makePayment ")));
		// The order info is LtAppId, an underscore and the server's order id, so the order LT1002
		// gives "makePayment 5_LT1002".
		String orderId = server.orders.keySet().stream().filter(id -> sdkLog().contains("makePayment 5_" + id))
				.findFirst().get();
		assertEquals(loginData.getJSONObject("content").getString("uid"), server.orders.get(orderId));
		Thread.sleep(100);
		// Runs anything posted to the main thread, so a late payment callback would show up in
		// answers before the size check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, answers.size());
	}

	@Test
	public void switchAccountLogsOutOfTheSdk() throws Exception {
		login();
		vtc.extension("showUserInfo", "{}");
		assertEquals("User: guest", ShadowToast.getTextOfLatestToast());
		vtc.switchAccount();
		// switchAccount answers 120 with an empty message at once.
		assertEquals("120 ", answers.get(2));
		shadowOf(Looper.getMainLooper()).idle();
		vtc.extension("showUserInfo", "{}");
		assertEquals("Not signed in", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void extensionsQuitAndDestroy() throws Exception {
		vtc.extension("InviteFacebook", "{}");
		vtc.extension("ShareFacebook", "{}");
		vtc.logout();
		vtc.antiAddictionQuery();
		vtc.showToolbar();
		vtc.quit();
		// No login happened first. showToolbar adds no entry, and antiAddictionQuery answers 3
		// because there is no user.
		assertEquals("[10 初始化成功, 170 , 171 , 10 注销成功, 3 未知用户, 33 自定义退出]", answers.toString());

		// quit() called off the main thread answers later, so the test waits for a seventh entry.
		new Thread(() -> vtc.quit()).start();
		waitFor(() -> answers.size() == 7);
		assertEquals("33 自定义退出", answers.get(6));

		vtc.onDestroy();
		assertTrue(sdkLog().contains("end"));
	}
}

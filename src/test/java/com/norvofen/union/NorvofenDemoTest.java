/*
 * End-to-end tests of NorvofenUnity on the Demo adapter, driven as the game drives it. Launching
 * UnityBaseActivity runs init, and each answer is read back as the JSON that reached the Unity
 * object's onCallback. Demo shows its login, payment and quit steps as dialogs, which enter and
 * choose fill in. The union steps talk to the shared UnionServer, whose orders, paid and initLogs
 * maps each test clears. answer counts from launch, so the init answer is number 1 and the first
 * login answer is number 2.
 */
package com.norvofen.union;

import static com.briteza.mobile.TestSupport.unionServer;
import static com.briteza.mobile.TestSupport.unity;
import static com.briteza.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import com.game.kart.UnityBaseActivity;
import com.norvofen.union.demo.CoreTestActivity;
import com.norvofen.union.server.UnionServer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The union SDK on the Demo platform that the shipped config names, as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class NorvofenDemoTest {

	/**
	 * Order text in the "{Key=Value, ...}" form that NorvofenUnity.pay parses. Its MoneyAmount of
	 * 1000 is what the payment dialog shows.
	 */
	static final String ORDER = "{LtInstantId=222, MoneyAmount=1000, ProductDescript=商品描述, LtReserve=元宝100, RoleLevel=5, ProductId=5, LtAppId=5, RoleId=1024514841, RoleName=游戏角色名, LtInstantAlias=天下归心, AppExt2=备注2, LtJoyId=1024514841, AppName=应用名称, ProductName=商品名称, AppExt1=备注1}";

	private UnionServer server;
	private ActivityController<UnityBaseActivity> controller;
	private String unityObject = "SDKInitCallback";

	@Before
	public void startTheGame() throws Exception {
		server = unionServer();
		server.orders.clear();
		server.paid.clear();
		server.initLogs.clear();
		// Cleared so that the launch below sets up the activity and runs init again.
		UnityBaseActivity.mActivity = null;
		controller = Robolectric.buildActivity(UnityBaseActivity.class).setup();
	}

	private List<String> answers() {
		return unity(unityObject, "onCallback");
	}

	/** Waits for the next answer to Unity and checks its code and message. */
	private JSONObject answer(int count, int code, String msg) throws Exception {
		// Answers accumulate in the log, so count picks the nth answer rather than the latest.
		waitFor(() -> answers().size() >= count);
		JSONObject answer = new JSONObject(answers().get(count - 1));
		assertEquals(code, answer.getInt("code"));
		assertEquals(msg, answer.getString("msg"));
		return answer;
	}

	private static AlertDialog dialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Types text into the latest input dialog and presses button. */
	private static void enter(String text, int button) {
		AlertDialog dialog = dialog();
		((EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1)).setText(text);
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void choose(int item) {
		shadowOf(dialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String login(String user, int count) throws Exception {
		NorvofenUnity.login();
		enter(user, DialogInterface.BUTTON_POSITIVE);
		JSONObject answer = answer(count, 10, "登录成功");
		// platform_data carries the typed name. content carries the uid the server assigned, which
		// server.uids stores under "Demo:" plus the name.
		assertEquals(user, answer.getJSONObject("data").getJSONObject("platform_data").getString("platform_uid"));
		String uid = answer.getJSONObject("data").getJSONObject("content").getString("uid");
		assertEquals(uid, server.uids.get("Demo:" + user));
		return uid;
	}

	@Test
	public void loginGivesTheServersUidOrFailsOrCancels() throws Exception {
		String uid = login("admin3", 2);
		// Logging in again as the same user yields the same uid.
		assertEquals(uid, login("admin3", 3));

		NorvofenUnity.login();
		enter("bob", DialogInterface.BUTTON_POSITIVE);
		// A name the server rejects answers code 11; the negative button answers code 12.
		answer(4, 11, "登录失败");

		NorvofenUnity.login();
		enter("admin3", DialogInterface.BUTTON_NEGATIVE);
		answer(5, 12, "登录取消");
	}

	@Test
	public void payCreatesTheOrderAndNotifiesTheServer() throws Exception {
		NorvofenUnity.pay(ORDER);
		// Paying before any login is refused with code 11.
		answer(2, 11, "请先登录");

		String uid = login("admin5", 3);
		NorvofenUnity.pay(ORDER);
		// The order is created on a pooled thread, so the test waits until the server holds it and
		// the payment dialog is showing.
		waitFor(() -> !server.orders.isEmpty() && dialog() != null && dialog().isShowing());
		String orderId = server.orders.keySet().iterator().next();
		assertEquals(uid, server.orders.get(orderId));
		EditText amount = (EditText) ((ViewGroup) shadowOf(dialog()).getView()).getChildAt(1);
		assertEquals("1000", amount.getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answer(4, 20, "支付成功");
		// The server records the amount paid under the order id.
		assertEquals(Integer.valueOf(1000), server.paid.get(orderId));
		// Waits and idles again to show that no further answer follows the payment result.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, answers().size());
	}

	@Test
	public void payWithAWrongAmountPaysNothing() throws Exception {
		login("admin6", 2);
		NorvofenUnity.pay(ORDER);
		waitFor(() -> !server.orders.isEmpty() && dialog() != null && dialog().isShowing());
		// A non-numeric amount shows an error dialog and reports nothing to Unity or to the
		// server.
		enter("abc", DialogInterface.BUTTON_POSITIVE);
		assertEquals("支付金额不正确", shadowOf(dialog()).getMessage().toString());
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, answers().size());
		assertTrue(server.paid.isEmpty());
	}

	@Test
	public void quitAnswersTheChosenResult() throws Exception {
		String[] msgs = { "退出成功", "退出失败", "退出取消", "自定义退出" };
		// Items 3 down to 0 answer codes 33 to 30, as answers 2 to 5. Only item 0 finishes the
		// activity, so it is chosen last.
		for (int i = 3; i >= 0; i--) {
			NorvofenUnity.quit();
			choose(i);
			answer(5 - i, 30 + i, msgs[i]);
			assertEquals(i == 0, controller.get().isFinishing());
		}
	}

	@Test
	public void logoutSwitchAccountAndAntiAddiction() throws Exception {
		String uid = login("admin7", 2);
		NorvofenUnity.logout();
		// After logout, pay is refused again, and switchAccount then opens a new login that yields
		// a different uid.
		answer(3, 10, "注销成功");
		NorvofenUnity.pay(ORDER);
		answer(4, 11, "请先登录");

		NorvofenUnity.switchAccount();
		enter("admin8", DialogInterface.BUTTON_POSITIVE);
		String other = answer(5, 10, "登录成功").getJSONObject("data").getJSONObject("content").getString("uid");
		assertNotEquals(uid, other);

		NorvofenUnity.antiAddictionQuery();
		answer(6, 3, "未知用户");
		// The extension call adds no answer, so the count stays at 6.
		NorvofenUnity.extension("showUserInfo", "{}");
		assertEquals(6, answers().size());
	}

	@Test
	public void toolbarShowsAndHides() {
		NorvofenUnity.showToolbar();
		shadowOf(Looper.getMainLooper()).idle();
		// Each toolbar call shows up as a toast.
		assertEquals("显示工具条", ShadowToast.getTextOfLatestToast());
		NorvofenUnity.hideToolbar();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("隐藏工具条", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void lifecycleReachesTheAdapter() {
		UnityBaseActivity.mActivity = null;
		// The second launch replaces mActivity, and whichever activity resumed last becomes the
		// adapter's activity.
		ActivityController<UnityBaseActivity> second = Robolectric.buildActivity(UnityBaseActivity.class).setup();
		controller.pause().resume();
		assertSame(controller.get(), NorvofenUnity.sAdapter.getActivity());
		second.pause().resume();
		assertSame(second.get(), NorvofenUnity.sAdapter.getActivity());
	}

	@Test
	public void coreTestActivityButtons() throws Exception {
		// CoreTestActivity's answers go to a Unity object with an empty name.
		unityObject = "";
		ViewGroup buttons = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(CoreTestActivity.class).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		answer(1, 10, "初始化成功");

		buttons.getChildAt(0).performClick();
		enter("admin9", DialogInterface.BUTTON_POSITIVE);
		answer(2, 10, "登录成功");

		buttons.getChildAt(1).performClick();
		waitFor(() -> !server.orders.isEmpty() && dialog() != null && dialog().isShowing());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		answer(3, 20, "支付成功");

		// Eight presses of the third button leave seven initLogs on the server, and none more
		// arrive after a pause.
		for (int i = 1; i <= 8; i++) {
			buttons.getChildAt(2).performClick();
		}
		waitFor(() -> server.initLogs.size() == 7);
		assertEquals("呵呵哒", ShadowToast.getTextOfLatestToast());
		Map<String, String> first = server.initLogs.get(0);
		assertEquals("5", first.get("app_id"));
		// app_id 5 and channel_id 1 come from the config, and uuid is the device id, which must be
		// nonempty.
		assertEquals("1", first.get("channel_id"));
		assertFalse(first.get("uuid").isEmpty());
		Thread.sleep(100);
		assertEquals(7, server.initLogs.size());

		buttons.getChildAt(3).performClick();
		// Item 2 in the quit dialog answers code 32.
		choose(2);
		answer(4, 32, "退出取消");
	}
}

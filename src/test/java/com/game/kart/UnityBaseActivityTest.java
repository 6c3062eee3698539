/*
 * Robolectric tests of the launcher UnityBaseActivity: startup and the SDK init answer, game
 * config with its defaults, device information through shadowed system services, emulator
 * detection, asset copying, the exit flows and DialogMgr tips. Each test starts the shared union
 * server and clears the static mActivity before launching. Messages to Unity are checked through
 * TestSupport.unity, which reads Robolectric's log.
 */
package com.game.kart;

import static com.briteza.mobile.TestSupport.unionServer;
import static com.briteza.mobile.TestSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UnityBaseActivityTest {

	private ActivityController<UnityBaseActivity> controller;
	private UnityBaseActivity activity;

	@Before
	public void launch() throws Exception {
		unionServer();
		// mActivity is static, so a value left by an earlier test would otherwise remain. start
		// then checks that setup stored the new activity.
		UnityBaseActivity.mActivity = null;
		controller = Robolectric.buildActivity(UnityBaseActivity.class).setup();
		activity = controller.get();
	}

	/** The start command runs this test: the launcher starts and the SDK's init answer reaches Unity. */
	@Test
	public void start() throws Exception {
		assertEquals(activity, UnityBaseActivity.mActivity);
		// A nonzero result of the mask means the keep-screen-on flag is set.
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// The first onCallback sent to SDKInitCallback is the init result, code 10.
		JSONObject answer = new JSONObject(unity("SDKInitCallback", "onCallback").get(0));
		assertEquals(10, answer.getInt("code"));
		assertEquals("初始化成功", answer.getString("msg"));
	}

	@Test
	public void gameConfigFromKartConfOrDefaults() throws Exception {
		assertEquals("1001", activity.GetAppID());
		assertEquals("2001", activity.GetChannelID());
		Field properties = UnityBaseActivity.class.getDeclaredField("mProperties");
		properties.setAccessible(true);
		((Properties) properties.get(activity)).clear();
		assertEquals("001", activity.GetAppID());
		assertEquals("0000001", activity.GetChannelID());
	}

	@Test
	public void deviceInfo() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 1610612736 bytes is 1.5 GiB, which getAvailMemory reports as 1536.
		memory.availMem = 1610612736L;
		// 3 GiB plus 1000 bytes truncates to 3072 in GetTotalMemory.
		memory.totalMem = 3L * 1024 * 1024 * 1024 + 1000;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(1536, activity.getAvailMemory());
		assertEquals("3072", activity.GetTotalMemory());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setRssi(-61);
		shadowOf((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals(-61, activity.GetWifiRssi());

		// Reading the IMEI needs this permission granted first.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", activity.GetIMEI());

		ShadowBuild.setModel("SM-G960F");
		ShadowBuild.setVersionRelease("15");
		assertEquals("SM-G960F", activity.GetModel());
		// The expected form is the SDK level, a comma, then the release string.
		assertEquals("35,15", activity.GetAndroidVersion());

		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		// GetUUID must return a canonical UUID string that stays the same on a repeated call and
		// changes once ANDROID_ID changes.
		String uuid = activity.GetUUID();
		assertEquals(uuid, UUID.fromString(uuid).toString());
		assertEquals(uuid, activity.GetUUID());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "d4e5f6");
		assertNotEquals(uuid, activity.GetUUID());

		String cpu0 = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
		// The sysfs file may be absent on the host, so the expectation follows whether it is
		// readable: digits when it is, the empty string when not.
		assertTrue(new File(cpu0).canRead() ? activity.GetMaxCpuFreq().matches("\\d+") : activity.GetMaxCpuFreq().isEmpty());
	}

	@Test
	public void checkIsSimulator() {
		// A device fingerprint with an ordinary operator passes. Either the operator name
		// "Android" or a generic emulator fingerprint makes the check true.
		ShadowBuild.setFingerprint("samsung/starltexx/starlte:10/QP1A.190711.020/G960FXXU7DTAA:user/release-keys");
		assertFalse(activity.CheckIsSimulator());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Android");
		assertTrue(activity.CheckIsSimulator());
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Viettel");
		ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10/QSR1.190920.001/5891938:user/release-keys");
		assertTrue(activity.CheckIsSimulator());
	}

	@Test
	public void firstcopyAssetsCopiesOnlyTheFirstTime() {
		File dst = new File(activity.getFilesDir(), "android");
		File copied = new File(dst, "readme.txt");
		// The first call copies the assets. The second also returns true but copies nothing, so
		// the deleted file stays gone.
		assertTrue(activity.firstcopyAssets(dst.getPath()));
		assertTrue(copied.length() > 0);
		copied.delete();
		assertTrue(activity.firstcopyAssets(dst.getPath()));
		assertFalse(copied.exists());
	}

	@Test
	public void onExitAsksFirstThenSendsOnExitAndFinishes() {
		activity.onExit();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bạn chắc chắn muốn rời BRITEZA?", shadowOf(dialog).getMessage().toString());
		// The negative button sends no onExit to Unity, and the activity keeps running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), unity("KartJava", "onExit"));
		assertFalse(activity.isFinishing());

		activity.onExit();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The positive button sends onExit to KartJava with an empty argument and finishes the
		// activity.
		assertEquals(Arrays.asList(""), unity("KartJava", "onExit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void onExitWithOutDialogSendsOnExitAndFinishes() {
		assertTrue(activity.onExitWithOutDialog());
		assertEquals(Arrays.asList(""), unity("KartJava", "onExit"));
		assertTrue(activity.isFinishing());
		// No dialog is shown on this path.
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void relaunchAfterExitSetsUpAgain() {
		// After a full exit and destroy, a new launch must register itself in mActivity again and
		// reload its config.
		activity.onExitWithOutDialog();
		controller.pause().stop().destroy();
		UnityBaseActivity again = Robolectric.buildActivity(UnityBaseActivity.class).setup().get();
		assertSame(again, UnityBaseActivity.mActivity);
		assertEquals("1001", again.GetAppID());
	}

	@Test
	public void openTipsShowsTheTipWithOk() {
		final boolean[] ok = new boolean[1];
		DialogMgr.GetInstance().OpenTips("Tip", "Đường đua mới!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ok[0] = true;
			}
		});
		// Idles so that any posted dialog work runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Tip", shadowOf(dialog).getTitle().toString());
		assertEquals("Đường đua mới!", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ok[0]);
	}
}

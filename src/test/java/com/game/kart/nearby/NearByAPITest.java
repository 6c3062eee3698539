/*
 * Robolectric tests of NearByAPI. showNearByPlayer answers through the given Handler with what 1
 * and a two-element array: the callback name and a location string. The string comes from the
 * network provider's last known location, else from the saved location, else it asks for wifi. The
 * second test drives the same path from TestActivity's first button and reads the answer under the
 * log tag LogForAndroid.
 */
package com.game.kart.nearby;

import static com.briteza.mobile.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.game.kart.TestActivity;
import com.game.kart.nearby.api.NearByAPI;
import com.game.kart.nearby.util.LocationUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NearByAPITest {

	@Before
	public void forgetEarlierTests() throws Exception {
		// Both keep what the first caller in this process gave them.
		NearByAPI.SendMessageHandler = null;
		// LocationUtil's static instance field is cleared by reflection, so each test builds a new
		// one.
		Field instance = LocationUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Granted so that the location provider lookups are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static void setNetworkFix(Context context, Location fix) {
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
	}

	@Test
	public void showNearByPlayerAnswersTheFixThenTheSavedOneElseAsksForWifi() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String[]> answers = new ArrayList<String[]>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				assertEquals(1, msg.what);
				answers.add((String[]) msg.obj);
			}
		};
		NearByAPI.initAPI(game);

		NearByAPI.showNearByPlayer("cb", handler);
		waitFor(() -> answers.size() == 1);
		// With no location yet, the answer asks for wifi.
		assertArrayEquals(new String[] { "cb", "Please Open Wifi" }, answers.get(0));

		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(21.0285);
		fix.setLongitude(105.8542);
		setNetworkFix(game, fix);
		NearByAPI.showNearByPlayer("cb", handler);
		waitFor(() -> answers.size() == 2);
		// A current location gives latitude and longitude followed by two null fields.
		assertArrayEquals(new String[] { "cb", "21.0285,105.8542,null,null" }, answers.get(1));

		setNetworkFix(game, null);
		NearByAPI.showNearByPlayer("cb2", handler);
		waitFor(() -> answers.size() == 3);
		// With the location gone, the saved coordinates come back with empty trailing fields,
		// under the new callback name.
		assertArrayEquals(new String[] { "cb2", "21.0285,105.8542,," }, answers.get(2));
	}

	@Test
	public void testActivityButtonLogsTheAnswer() throws Exception {
		TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(10.7769);
		fix.setLongitude(106.7009);
		setNetworkFix(activity, fix);
		// The content view's first child is the layout, and the layout's first child is the
		// button.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(0).performClick();
		waitFor(() -> !ShadowLog.getLogsForTag("LogForAndroid").isEmpty());
		assertEquals("10.7769,106.7009,null,null", ShadowLog.getLogsForTag("LogForAndroid").get(0).msg);
	}
}

package com.vtcmobile.gamesdk.core;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.vtcmobile.gamesdk.callback.OnInviteFBListener;
import com.vtcmobile.gamesdk.callback.OnPublishFBFeedListener;

import java.util.UUID;

/**
 * Stand-in for the VTC Scoin SDK (a sign-in and billing service, not rebuilt here). Sign-in takes
 * a guest and reports it by local broadcast; billing only logs the request and never reports a
 * payment; Facebook calls answer success; the tracking calls only log.
 */
public class ScoinGameSDK {

	static final String ACTION_LOGIN = "com.scoin.login.success";
	static final String ACTION_LOGOUT = "com.scoin.logout.success";
	private static final String TAG = "ScoinGameSDK";
	private static ScoinGameSDK sInstance;

	private Activity mActivity;
	private String mUserName;

	public static synchronized ScoinGameSDK getInstance() {
		if (sInstance == null) {
			sInstance = new ScoinGameSDK();
		}
		return sInstance;
	}

	public ScoinGameSDK init(Activity activity, boolean sandbox, String apiKey, String sandboxApiKey) {
		mActivity = activity;
		Log.d(TAG, "init sandbox=" + sandbox);
		return this;
	}

	public void setAutoLogin(boolean autoLogin) {
		Log.d(TAG, "setAutoLogin " + autoLogin);
	}

	public void trackFBInstall(Activity activity) {
		Log.d(TAG, "trackFBInstall");
	}

	public void trackAppFlyerInstall(Activity activity) {
		Log.d(TAG, "trackAppFlyerInstall");
	}

	public void manualLogin() {
		mUserName = "guest";
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putExtra("userId", "guest");
		intent.putExtra("userName", mUserName);
		intent.putExtra("accessToken", UUID.randomUUID().toString());
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);
	}

	public void logout(boolean showLogin) {
		mUserName = null;
		LocalBroadcastManager.getInstance(mActivity).sendBroadcast(new Intent(ACTION_LOGOUT));
	}

	public void makePayment(String orderInfo) {
		Log.d(TAG, "makePayment " + orderInfo);
	}

	public void showUserInfo() {
		Toast.makeText(mActivity, mUserName == null ? "Not signed in" : "User: " + mUserName, Toast.LENGTH_SHORT).show();
	}

	public void InviteFacebook(Activity activity, OnInviteFBListener listener) {
		listener.onSuccess(UUID.randomUUID().toString(), 0);
	}

	public void publishFacebookFeed(String name, String caption, String picture, String link, Activity activity,
			OnPublishFBFeedListener listener) {
		listener.onSuccess(UUID.randomUUID().toString());
	}

	public void end() {
		Log.d(TAG, "end");
	}
}

package com.vtcmobile.gamesdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vtcmobile.gamesdk.models.ScoinSession;
import com.vtcmobile.gamesdk.models.ScoinTransResult;

/**
 * Stand-in for the VTC Scoin SDK: turns the SDK's local broadcasts into callbacks.
 */
public abstract class ScoinReceiver extends BroadcastReceiver {

	public abstract void onLoginSuccess(ScoinSession user);

	public abstract void onPaymentSuccess(ScoinTransResult result);

	public abstract void onLogoutSuccess();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ScoinGameSDK.ACTION_LOGIN.equals(intent.getAction())) {
			ScoinSession user = new ScoinSession();
			user.userId = intent.getStringExtra("userId");
			user.accessToken = intent.getStringExtra("accessToken");
			user.userName = intent.getStringExtra("userName");
			onLoginSuccess(user);
		} else if (ScoinGameSDK.ACTION_LOGOUT.equals(intent.getAction())) {
			onLogoutSuccess();
		}
	}
}

/*
 * Base class for platform adapters. Subclasses supply the platform hooks, and the public methods
 * sequence them, sending results to the listener stored by init. Login runs the platform step on
 * the UI thread, then the union step on a pooled thread. Pay creates the union order off the UI
 * thread, then runs the platform payment. Code 10 from a chain's first step is the only result
 * that continues it; any other code goes straight to the listener. init(Activity, listener) must
 * come first, because every path uses mActivity and mListener.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.fxlib.util.FJThread;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base of one adapter per platform. The public entry points chain the platform hooks and hand
 * every answer to the listener given at init.
 */
public abstract class NorvofenAdapter {

	/**
	 * Replaced by onResume, so it names the most recently resumed activity.
	 */
	private Activity mActivity;
	private DefaultCallback mListener;
	/**
	 * The order of the current pay call, which subclasses read back through getNorvofenInfo.
	 */
	private HashMap<String, Object> mNorvofenInfo = new HashMap<String, Object>();

	protected abstract void init(DefaultCallback callback);

	protected abstract void platformLogin(DefaultCallback callback);

	protected abstract void ltuserLogin(DefaultCallback callback);

	protected abstract void createLtOrder(DefaultCallback callback);

	protected abstract void platformPay(DefaultCallback callback);

	protected abstract void quit(DefaultCallback callback);

	public abstract void switchAccount();

	/**
	 * Stores the activity and listener before the subclass hook runs, so the hook can already use
	 * getActivity and listenerCallBack.
	 */
	public void init(Activity activity, DefaultCallback listener) {
		mActivity = activity;
		mListener = listener;
		init(mListener);
	}

	/**
	 * The platform login runs on the UI thread; its code 10 starts the union login off it.
	 */
	public void login() {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				platformLogin(new DefaultCallback() {
					public void onCallback(int code, String msg, JSONObject data) {
						if (code != 10) {
							mListener.onCallback(code, msg, data);
							return;
						}
						FJThread.getCachedPool().execute(new Runnable() {
							public void run() {
								// The listener gets the union login result directly; the platform
								// step's code 10 is not forwarded.
								ltuserLogin(mListener);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * The union order is created off the UI thread; its code 10 starts the platform payment.
	 */
	public void pay(HashMap<String, Object> norvofenInfo) {
		// Set before the pooled task starts, so createLtOrder and platformPay both see this order.
		mNorvofenInfo = norvofenInfo;
		FJThread.getCachedPool().execute(new Runnable() {
			public void run() {
				createLtOrder(new DefaultCallback() {
					public void onCallback(int code, String msg, JSONObject data) {
						if (code == 10) {
							platformPay(mListener);
						} else {
							mListener.onCallback(code, msg, data);
						}
					}
				});
			}
		});
	}

	public void quit() {
		quit(mListener);
	}

	public void logout() {
		logout(mListener);
	}

	public void antiAddictionQuery() {
		antiAddictionQuery(mListener);
	}

	public void extension(String action, String json) {
		extension(action, json, mListener);
	}

	/**
	 * Defaults that subclasses may override: logout answers code 10, the anti-addiction query
	 * answers code 3, and extension answers nothing.
	 */
	protected void logout(DefaultCallback callback) {
		callback.onCallback(10, "注销成功", null);
	}

	protected void antiAddictionQuery(DefaultCallback callback) {
		callback.onCallback(3, "未知用户", null);
	}

	protected void extension(String action, String json, DefaultCallback callback) {
	}

	public void showToolbar() {
	}

	public void hideToolbar() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onResume(Activity act) {
		mActivity = act;
	}

	public void onDestroy() {
	}

	public Activity getActivity() {
		return mActivity;
	}

	public Context getAppContext() {
		return mActivity.getApplicationContext();
	}

	public String getLtAppId() {
		return PropertyUtil.getConfig(mActivity, "LtAppId", "");
	}

	public String getLtChannelId() {
		return PropertyUtil.getConfig(mActivity, "LtChannelId", "");
	}

	public String getAccessPlatform() {
		return PropertyUtil.getConfig(mActivity, "AccessPlatform", "Demo");
	}

	public HashMap<String, Object> getNorvofenInfo() {
		return mNorvofenInfo;
	}

	public void printToast(final String msg) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public void listenerCallBack(int code, String msg, JSONObject data) {
		mListener.onCallback(code, msg, data);
	}
}

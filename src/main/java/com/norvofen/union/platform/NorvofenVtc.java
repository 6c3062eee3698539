/*
 * Adapts the union login, order and payment steps to an external game SDK whose results arrive as
 * local broadcasts. init registers an inner receiver and sets up the SDK. platformLogin starts a
 * manual login, and the receiver later stores the session's user id, token and name and reports
 * through the shared mcallback. ltuserLogin and createLtOrder send that session to the union
 * server to get a union user id and an order id. platformPay hands the SDK a payment id built from
 * the app id and that order id.
 */
package com.norvofen.union.platform;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.fxlib.util.FJHttp;
import com.norvofen.union.common.DefaultCallback;
import com.norvofen.union.util.PropertyUtil;
import com.vtcmobile.gamesdk.callback.OnInviteFBListener;
import com.vtcmobile.gamesdk.callback.OnPublishFBFeedListener;
import com.vtcmobile.gamesdk.core.ScoinGameSDK;
import com.vtcmobile.gamesdk.core.ScoinReceiver;
import com.vtcmobile.gamesdk.models.ScoinSession;
import com.vtcmobile.gamesdk.models.ScoinTransResult;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class NorvofenVtc extends NorvofenAdapter {
	
	private static final String NORVOFEN_LOGIN_URL ="https://api.partner-union.example/user/platlogin";
	private static final String NORVOFEN_ORDER_URL ="https://api.partner-union.example/order/allplat";
	private String mLtOrderId;
	private String mUserName; 
	private String mLtUserId = null;

	private boolean isInitSuccess = false;
	
	private String user_id;
	private String user_token;
	private String user_Name;

	private ScoinEventReceiver receiver;
	private ScoinGameSDK sdk;

	private String app_id;

	/**
	 * Written by init and again by platformLogin; the receiver's login handler reports through
	 * whichever callback was stored last.
	 */
	private DefaultCallback mcallback;

	
	private String apiKey = "";
	private String sandboxApiKey = "";
	
	
	/**
	 * Keys come from config with "" as default. The receiver is registered for the login and
	 * logout actions before the SDK is initialised, and auto login is turned off, so sessions come
	 * from the manualLogin call in platformLogin. Always reports 10 once setup returns.
	 */
	@Override
	protected void init(final DefaultCallback callback) {
		
		mcallback = callback;

		apiKey = PropertyUtil.getConfig(this.getActivity(), "VtcapiKey", "");
		sandboxApiKey = PropertyUtil.getConfig(this.getActivity(), "VtcsandboxApiKey", "");


		receiver = new ScoinEventReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.scoin.login.success");
		filter.addAction("com.scoin.logout.success");

		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
		sdk = ScoinGameSDK.getInstance().init(getActivity(), true, apiKey, sandboxApiKey);
		sdk.setAutoLogin(false);

		sdk.trackFBInstall(this.getActivity());
		sdk.trackAppFlyerInstall(this.getActivity());

		
		isInitSuccess = true;
		callback.onCallback(10, "初始化成功", null);
	}

	
	/**
	 * Completion is asynchronous: manualLogin returns at once, and success reaches the caller only
	 * when the receiver's onLoginSuccess fires.
	 */
	@Override
	protected void platformLogin(final DefaultCallback callback) {
		if( ! isInitSuccess ) {
			callback.onCallback(11, "未初始化", null);
		}else{
			
			mcallback = callback;
			sdk.manualLogin();
			
		}
	}
	
	/**
	 * Needs user_id, which only the receiver's login handler sets. The request copy written to the
	 * log omits plat_data because it holds the access token.
	 */
	@Override
	protected void ltuserLogin(final DefaultCallback callback) {
		if( user_id == null ) {
			callback.onCallback(11, "请先登录", null);
		}else{
			try {
				JSONObject platData = new JSONObject();
				platData.put("version", "1");
				
				platData.put("userId", user_id);
				platData.put("accessToken", user_token);
				platData.put("userName", user_Name);
				
				HashMap<String, String> request = new HashMap<String, String>();
				request.put("app_id", getLtAppId());
				request.put("channel_id", getLtChannelId());
				request.put("uuid", getUuid());
				request.put("plat_type", getAccessPlatform());
				request.put("plat_data", platData.toString());
				
				
				// plat_data 含访问令牌，不写入日志
				HashMap<String, String> loggedRequest = new HashMap<String, String>(request);
				loggedRequest.remove("plat_data");
				Log.d("NorvofenAdapter", "request: " + loggedRequest);
				 
				
				String userData = FJHttp.request(NORVOFEN_LOGIN_URL, request, "post");
				
				Log.d("NorvofenAdapter", "userJson: " + userData);
				
				JSONObject userJson = new JSONObject(userData);
				int status = userJson.getInt("status");
				switch (status) {
				case 1:
					mLtUserId = userJson.getJSONObject("content").getString("uid");
					mUserName = userJson.getJSONObject("platform_data").getString("platform_uid");
					// platform_data is removed after its uid is read, so the JSON handed to the
					// callback no longer contains it.
					userJson.remove("platform_data");
					
					Log.d("NorvofenAdapter", "联运用户ID: " + mLtUserId);
					callback.onCallback(10,"登录成功", userJson );
					
					break;
				default:
					callback.onCallback(11, "登录失败", null);
					break;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCallback(11, "登录失败，Exception: "+e.getMessage(), null);
			}
		}
	}
	
	  /**
	   * Derives a stable id from hashes of the device id, SIM serial and Android id; "" + value
	   * turns a null into the text "null" before hashing. The Android id hash becomes the high 64
	   * bits and the device and serial hashes are packed into the low 64 bits. Any exception, such
	   * as a missing permission, leaves the fixed default string.
	   */
	  public String getUuid() {
	        String uniqueId = "00000000-0000-0000-ffff-000000000000";
	        try {
	            final TelephonyManager tm = (TelephonyManager) this.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

	            final String tmDevice, tmSerial, androidId;

	            tmDevice = "" + tm.getDeviceId();

	            tmSerial = "" + tm.getSimSerialNumber();
	            androidId = "" + Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

	            UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());

	            uniqueId = deviceUuid.toString();
	        } catch (Exception e) {
	            // ignore any exception
	        }


	        return uniqueId;
	    }


	
	/**
	 * Each action string is tested separately, and super.extension always runs afterwards with the
	 * same arguments, whether or not any case matched. action must be non-null because equals is
	 * called on it. The Facebook calls report 170 or 171 through listenerCallBack only on success.
	 */
	@Override
	protected void extension(String action, String json, DefaultCallback callback) {
		

		
		if(action.equals("showUserInfo")){
			
			
			sdk.showUserInfo();
		}
		
		if(action.equals("InviteFacebook")){
			
			
			sdk.InviteFacebook(getActivity(), new OnInviteFBListener() {
				
				@Override
				public void onSuccess(String requestId, int count) {
					
					
					listenerCallBack(170, "", null);
				}
				
				@Override
				public void onError(String error) {
					
				}
			});
		}
		
		if(action.equals("ShareFacebook")){
			
			sdk.publishFacebookFeed("2speed", "Game cực hay", 
					"http://cdn.partner-games.example/uploads/games/2speed/icon_218_218.png", 
					"https://www.facebook.com/examplegame.page", 
					getActivity(), new OnPublishFBFeedListener() {
				
				@Override
				public void onSuccess(String postId) {
				
					
					listenerCallBack(171, "", null);
					
				}
				
				@Override
				public void onError(String error) {
					
				}
			});
		}
		
		
		
		super.extension(action, json, callback);
	}

	/**
	 * Clears the union user id, logs the SDK session out and reports 120 to the listener; the
	 * stored SDK session fields are kept.
	 */
	@Override
	public void switchAccount() {
		mLtUserId = null;
		sdk.logout(true);
		
		listenerCallBack(120, "", null);
	}

	@Override
	protected void logout(final DefaultCallback callback) {
		mLtUserId = null;
		
		super.logout(callback);
	}

	/**
	 * Like the demo version, but plat_data also carries the SDK session id, token and name. An
	 * unparsable reply or missing orderId is caught by the inner try and reported with its
	 * message.
	 */
	@Override
	protected void createLtOrder(final DefaultCallback callback) {
		if( mLtUserId == null ) {
			callback.onCallback(11, "请先登录", null);
		}else{
			try {
				HashMap<String, String> reqData = new HashMap<String, String>();
				reqData.put("userid", mLtUserId);
				
				reqData.put("appId", (String)getNorvofenInfo().get("LtAppId"));
				reqData.put("instantid", (String)getNorvofenInfo().get("LtInstantId"));
				reqData.put("reserve", (String)getNorvofenInfo().get("LtReserve"));
				
				JSONObject platData = new JSONObject();
				
				
				platData.put("userId", user_id);
				platData.put("accessToken", user_token);
				platData.put("userName", user_Name);
				
				platData.put("version", "1");
				reqData.put("plat_type", getAccessPlatform());
				reqData.put("plat_data", platData.toString());
				
				
				String rdata = FJHttp.request(NORVOFEN_ORDER_URL, reqData, "post");
				
				Log.d("NorvofenAdapter", "rdata: " + rdata);
				try{
					

					mLtOrderId = new JSONObject(rdata).getString("orderId");
					
					
					Log.d("NorvofenAdapter", "ltUserId: " + mLtUserId);
					Log.d("NorvofenAdapter", "orderId: " + mLtOrderId);
					if( mLtOrderId != null && mLtOrderId.length() > 0) {

						callback.onCallback(10,"订单创建成功", null);
					}else{
						callback.onCallback(11, "订单创建失败, orderid=0", null);
					}
					
				}catch(Exception e){
					
					callback.onCallback(11, "订单创建失败，Exception: "+e.getMessage(), null);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				callback.onCallback(11, "订单创建失败", null);
			}
		}
	}
	
	/**
	 * The payment id is app id, underscore, order id, so "1001" and "A7" give "1001_A7"; if no
	 * order was created, Java string concatenation yields "1001_null". Completion is not reported
	 * here.
	 */
	@Override
	protected void platformPay(final DefaultCallback callback) {
		
		try {
			sdk.makePayment(getLtAppId() + "_" + mLtOrderId);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onCallback(21, "取消失败", null);
		}
	}
	
	/**
	 * Hops to the UI thread if needed, then always reports 33 so the game shows its own exit
	 * dialog.
	 */
	@Override
	protected void quit(final DefaultCallback callback) {
		
		if( Thread.currentThread() != Looper.getMainLooper().getThread() ) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					quit(callback);
				}
			});
		}else{
			// 游戏显示自己的退出框
			callback.onCallback(33, "自定义退出", null);
		}
	}

	@Override
	public void onStart() {
		
	}

	@Override
	public void onStop() {


		super.onStop();
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume(Activity act) {
		
		super.onResume(act);
	}



	/**
	 * Assumes init has run, since sdk and receiver are only set there; it unregisters the same
	 * receiver instance init registered.
	 */
	@Override
	public void onDestroy() {
		sdk.end();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
		super.onDestroy();
	}

	
	/**
	 * Registered in init for the two login and logout actions, and unregistered in onDestroy.
	 */
	public class ScoinEventReceiver extends ScoinReceiver {
		
		@Override
		public void onLoginSuccess(ScoinSession user) {

			// These three fields are what ltuserLogin and createLtOrder send in plat_data.
			user_id = user.userId;
			user_token = user.accessToken;
			user_Name = user.userName;
			
			Log.d("NorvofenAdapter", "onLoginSuccess: " + user);
			
			mcallback.onCallback(10, "初始化成功", null);
		}

		@Override
		public void onPaymentSuccess(ScoinTransResult result) {


	
		}

		@Override
		public void onLogoutSuccess() {

			Log.d("NorvofenAdapter", "onLogoutSuccess");
			
			
			
		}
	}

	
	
}

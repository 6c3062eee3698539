/*
 * Static entry point that fetches the device location and reports it to Unity. showNearByPlayer
 * posts a LOAD_LOCATION message to a main-thread handler cached for Global.gameContext, so initAPI
 * must run first. That handler calls initData, which asks LocationUtil for a Baidu fix and falls
 * back to the stored one. getNearByPlayer then joins the fields with commas on a worker thread.
 * sendMessageToUnity wraps {callbackName, text} in a message with what=1 and sends it to the
 * caller-supplied SendMessageHandler.
 */
package com.game.kart.nearby.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.game.kart.nearby.MapInfo.Global;
import com.game.kart.nearby.MapInfo.MapConstants;
import com.game.kart.nearby.listener.LocationListener;
import com.game.kart.nearby.util.LocationUtil;

import java.util.HashMap;

public class NearByAPI {

	
	public static Handler SendMessageHandler;
	/** 初始化工作 **/
	public static void initAPI(Activity context) {
		Global.gameContext = context;
	}
	
	public static void showNearByPlayer(String callbackName,Handler _handle) {
		// Only the first handler ever passed is kept; later ones are ignored.
		if(SendMessageHandler==null){
			SendMessageHandler = _handle;
		}
		Message msg = new Message();
		msg.what = LOAD_LOCATION;
		msg.obj = callbackName;
		getHandler(Global.gameContext).sendMessage(msg);
	}
	
	private static void initData(Context context, final String callbackName) {
		// location
		LocationUtil.getInstance(context).getLocationInfo(MapConstants.MAP_BAIDU, new LocationListener() {
			@Override
			public void onBack(String[] params) {
				Log.i("Unity", callbackName);
				if (params != null) {
					MapConstants.selfParams = params;
					getNearByPlayer(callbackName);
				} else {
					//尝试从缓存中获取
					MapConstants.selfParams = LocationUtil.getInstance(context).getLocation();
					if(MapConstants.selfParams!=null){
						getNearByPlayer(callbackName);
					}else{
						sendMessageToUnity(callbackName, "Please Open Wifi");
					}
				}
			}
		});

	}
	
	private static void getNearByPlayer(final String callbackName) {
		// This request's fix, whatever another request puts in MapConstants.selfParams meanwhile.
		final String[] selfParams = MapConstants.selfParams;
		try {
			// Needs latitude and longitude. For example {"21.0","105.8",null,"Hanoi"} becomes
			// "21.0,105.8,null,Hanoi", since a null field joins as "null".
			if (selfParams[0] != null
					&& selfParams[1] != null) {
				new Thread() {
					public void run() {
						String _str = "";

						for (int i = 0; i < selfParams.length; i++) {
							_str += selfParams[i];
							if (i < selfParams.length - 1) {
								_str += ",";
							}
						}

						// Clears the shared slot after joining; the local copy keeps this
						// request's fields.
						MapConstants.selfParams = null;

						if (callbackName != null) {
							
							sendMessageToUnity(callbackName, _str);
						}
					}
				}.start();
			} else {
				//发送失败消息到Unity
				if (callbackName != null) {
					sendMessageToUnity(callbackName, "");
				}
			}
		} catch (Exception e) {
			// A null selfParams array fails here with an exception, and its text is sent as the
			// callback result.
			sendMessageToUnity(callbackName, e.toString());
			e.printStackTrace();
		}
	}
	//发送信息到Unity
	public static void sendMessageToUnity(String callbackName, String msg){
		try{
			// Messages with a null or empty callback name, or sent while no handler is set, are
			// dropped.
			if(callbackName!=null&&!"".equals(callbackName)){
				String[] _strArr = {callbackName,msg};
				// 发送消息到Unity游戏客户端
				Message msgSendMessage = new Message();
				msgSendMessage.what = 1;
				msgSendMessage.obj = _strArr;
				if(SendMessageHandler !=null){
					SendMessageHandler.sendMessage(msgSendMessage);
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static final int LOAD_LOCATION = 1;
	private static final HashMap<Context, Handler> handlers = new HashMap<Context, Handler>();
   	
	/**
	 * One handler per context, kept in the map and bound to that context's main looper.
	 */
	private static Handler getHandler(Context act) {
		Handler mHandler = handlers.get(act);
		if (mHandler == null) {
			mHandler = new Handler(act.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
						case LOAD_LOCATION:
							String callbackName = (String) msg.obj;
							// Uses Global.gameContext, not the map key, for the location request.
							initData(Global.gameContext, callbackName);
							break;
					}
				};
			};
			handlers.put(act, mHandler);
		}
		return mHandler;
	}
}

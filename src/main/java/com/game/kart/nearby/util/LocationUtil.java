/*
 * Singleton around the Baidu LocationClient that gets one network or GPS fix per request and
 * passes it to a LocationListener. getLocationInfo stores the listener, replacing any earlier one,
 * and starts the client. myListener fills the shared strParams array [latitude, longitude,
 * address, province or city], saves it to the "location_file" preferences, calls the listener and
 * then stops and discards the client. getLocation reads the saved fix back.
 */
package com.game.kart.nearby.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.game.kart.nearby.MapInfo.MapConstants;
import com.game.kart.nearby.listener.LocationListener;

public class LocationUtil {

	private static LocationUtil instance = null;

	private LocationClient mLocClient;

	private Context context = null;

	private boolean mIsBaiduFinding = false;

	/**
	 * The same array goes to every listener, so a later fix overwrites the contents an earlier
	 * receiver holds.
	 */
	private String strParams[] = new String[4];

	private LocationListener listener = null;

	public LocationUtil(Context context) {
		this.context = context;
	}

	public static LocationUtil getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is kept; later contexts are ignored.
			instance = new LocationUtil(context);
		}
		return instance;
	}

	/**
	 * 获得位置信息 参数:type 1=百度地图
	 */
	public void getLocationInfo(int type, LocationListener listener) {
		this.listener = listener;
		// For any type other than MAP_BAIDU the listener is stored but nothing starts, so it is
		// never called.
		switch (type) {
		case MapConstants.MAP_BAIDU:
			findLocation(context);
			break;
		}

	}

	/**
	 * 查找当前位置地址
	 */
	private void findLocation(Context context) {
		Log.i("Unity", "findLocation1");
		if (mIsBaiduFinding) {
			return;
		}
		mIsBaiduFinding = true;
		Log.i("Unity", "findLocation2");
		try {
			// The client is reused until stop() sets it to null; its listener is registered once,
			// when the client is created.
			if (mLocClient == null) {
				mLocClient = new LocationClient(context);
				mLocClient.registerLocationListener(myListener);
				Log.i("Unity", "findLocation3");
			}
			Log.i("Unity", "findLocation5");
			LocationClientOption option = new LocationClientOption();
			// No GPS, full address, and repeated fixes every 5000 ms, although the first report
			// stops the client.
			option.setOpenGps(false);
			option.setAddrType("all");
			option.setScanSpan(5000);
			mLocClient.setLocOption(option);
			Log.i("Unity", "findLocation6");
		} catch (Exception e) {
			Log.i("Unity", e.toString());
			e.printStackTrace();
		} finally {
			mIsBaiduFinding = false;
		}

		// Starts the client even if setting the options threw, as long as it was created.
		if (mLocClient != null) {
			Log.i("Unity", "findLocation7");
			mLocClient.start();
		}
	}

	/**
	 * 停止监听定位
	 */
	private void stop() {
		if (mLocClient != null) {
			mLocClient.unRegisterLocationListener(myListener);
			mLocClient.stop();
			mLocClient = null;
		}
	}

	private BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			Log.i("Unity", "onReceiveLocation1");
			// A null location calls no listener and leaves the client running.
			if (location != null) {
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();

				// Any negative latitude or longitude is reported as failure, and the client stops
				// as after any other report.
				if (latitude < 0.0 || longitude < 0.0) {
					if (listener != null) {
						listener.onBack(null);
					}
					stop();
					return;
				}

				Log.i("Unity", "onReceiveLocation2");
				if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
					strParams[0] = latitude + "";
					strParams[1] = longitude + "";
					strParams[2] = location.getAddrStr();
					// The province falls back to the city when the province is null.
					strParams[3] = location.getProvince() == null ? location
							.getCity() : location.getProvince();
					// With no listener, the fix is neither saved nor reported.
					if (listener != null) {
						saveLocation();
						Toast.makeText(context, "Định vị thành công！", Toast.LENGTH_SHORT).show();
						listener.onBack(strParams);
					}
				} else if (location.getLocType() == BDLocation.TypeGpsLocation) {
					strParams[0] = latitude + "";
					strParams[1] = longitude + "";
					strParams[2] = location.getAddrStr();
					strParams[3] = location.getProvince() == null ? location
							.getCity() : location.getProvince();
					if (listener != null) {
						saveLocation();
						Toast.makeText(context, "Định vị GPS thành công！", Toast.LENGTH_SHORT)
								.show();
						listener.onBack(strParams);
					}
				} else {
					// Any other location type reports null without touching strParams, then falls
					// through to stop().
					Toast.makeText(context, "Định vị lỗi, hãy kiểm tra lại mạng hoặc mở truy cập GPS",
							Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.onBack(null);
					}
				}
				Log.i("Unity", "onReceiveLocation3");
				stop();
			}
		}
	};

	/**
	 * 保存定位信息
	 */
	public void saveLocation() {
		SharedPreferences spf = context.getSharedPreferences("location_file",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spf.edit();
		// putString with a null value removes the key, so a null address later reads back as "".
		edit.putString("latitude", strParams[0]);
		edit.putString("longitude", strParams[1]);
		edit.putString("addr", strParams[2]);
		edit.putString("province", strParams[3]);
		edit.commit();
	}

	/**
	 * 读取保存的定位信息，没有经纬度时返回null
	 * */
	public String[] getLocation() {
		String params[] = new String[4];
		SharedPreferences spf = context.getSharedPreferences("location_file",
				Context.MODE_PRIVATE);
		params[0] = spf.getString("latitude", "");
		params[1] = spf.getString("longitude", "");
		params[2] = spf.getString("addr", "");
		params[3] = spf.getString("province", "");
		// Address and province may come back as ""; only a missing latitude or longitude counts as
		// no stored fix.
		if ("".equals(params[0]) || "".equals(params[1])) {
			return null;
		}
		return params;
	}

}

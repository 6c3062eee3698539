package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's client: each start() takes the last known location from
 * Android's LocationManager (GPS when the option opens it, else network) and posts it once to each
 * registered listener on the main thread.
 */
public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		String provider = mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		Location fix = manager.getLastKnownLocation(provider);
		final BDLocation location;
		if (fix == null) {
			location = new BDLocation(BDLocation.TypeNoLocation, 0, 0);
		} else {
			location = new BDLocation(mOption.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation,
					fix.getLatitude(), fix.getLongitude());
		}
		Handler main = new Handler(Looper.getMainLooper());
		for (final BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			main.post(new Runnable() {
				public void run() {
					listener.onReceiveLocation(location);
				}
			});
		}
	}

	/**
	 * Empty in this stub, which keeps nothing running after start(). The Baidu client's stop()
	 * ends its locating.
	 */
	public void stop() {
	}
}

package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: one fix, or a failure type when there is none. There is no
 * geocoding here, so address, province and city stay null.
 */
public class BDLocation {

	public static final int TypeGpsLocation = 1;
	public static final int TypeNetWorkLocation = 2;
	public static final int TypeNoLocation = 3;

	private final int mLocType;
	private final double mLatitude;
	private final double mLongitude;

	public BDLocation(int locType, double latitude, double longitude) {
		mLocType = locType;
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public int getLocType() {
		return mLocType;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	public String getAddrStr() {
		return null;
	}

	public String getProvince() {
		return null;
	}

	public String getCity() {
		return null;
	}
}

package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK: receives the fixes of a LocationClient.
 */
public interface BDLocationListener {
	public void onReceiveLocation(BDLocation location);
}

package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options. Only the GPS choice has an effect here: there is
 * no address lookup, and each start() reports one fix.
 */
public class LocationClientOption {

	boolean openGps;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setAddrType(String addrType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}

// Stand-in for the Baidu location SDK's BDLocation: one fix; locType 161 = network fix
// (the only kind the stand-in LocationClient delivers).
package com.baidu.location;

public class BDLocation {
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;

	public BDLocation(int locType, double latitude, double longitude) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}

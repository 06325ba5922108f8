// Stand-in for the Baidu location SDK's LocationClientOption: holds the settings the app makes;
// the stand-in LocationClient uses the scan span (ms between fixes; 0 = one fix only).
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps;
	private boolean needAddress;
	private String coorType;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/**
	 * Any span above 0 repeats here; Baidu's SDK locates only once below 1000 ms.
	 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}

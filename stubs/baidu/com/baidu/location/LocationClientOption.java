// A plain stand-in for Baidu's location SDK (not the real SDK): location options.
package com.baidu.location;

public class LocationClientOption {
	private boolean isNeedAddress;
	private boolean openGps;
	private String coorType;
	private int scanSpan;
	private String addrType;

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** 连续定位的间隔，毫秒 */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	int getScanSpan() {
		return scanSpan;
	}
}

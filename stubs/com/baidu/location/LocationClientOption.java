package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's client options, which no registry serves.
 */
public class LocationClientOption {
	boolean openGps;
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** "all" adds the address to each fix. */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	/** Fixes keep Android's own coordinates: the stand-in converts to no Baidu system. */
	public void setCoorType(String coorType) {
	}
}

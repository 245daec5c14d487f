/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the request options a LocationClient
 * takes. Only the setters the app calls exist. The stand-in reads isNeedAddress/addrType (they
 * decide whether a fix carries province and city); the others are kept as given.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	String addrType;
	boolean isNeedAddress;
	boolean openGps;
	boolean locationNotify;
	boolean ignoreKillProcess;
	boolean enableSimulateGps = true;
	boolean isNeedLocationDescribe;
	boolean isNeedLocationPoiList;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	/** "all" asks for the address, like setIsNeedAddress(true). */
	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setLocationNotify(boolean locationNotify) {
		this.locationNotify = locationNotify;
	}

	public void setIgnoreKillProcess(boolean ignoreKillProcess) {
		this.ignoreKillProcess = ignoreKillProcess;
	}

	public void setEnableSimulateGps(boolean enableSimulateGps) {
		this.enableSimulateGps = enableSimulateGps;
	}

	public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
		this.isNeedLocationDescribe = isNeedLocationDescribe;
	}

	public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
		this.isNeedLocationPoiList = isNeedLocationPoiList;
	}

	boolean wantsAddress() {
		return isNeedAddress || "all".equals(addrType);
	}
}

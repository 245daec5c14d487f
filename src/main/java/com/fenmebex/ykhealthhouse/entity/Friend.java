/*
 * A plain mutable holder: every field starts null and is filled one setter at a time by the code
 * that reads the kinship list. Nothing is parsed or converted, so flags such as isOnline,
 * isVideoOnline and isChildren remain text, and any check on them is a string comparison.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * A relative or friend of the user (kinship list entries), every property as the server's text.
 * The odd accessor names (setKingShipTypestr, setBIRTHDAY, getKinShipStareStuatus) are the ones the
 * screens call.
 */
public class Friend {

	private String userId;
	private String isOnline;
	private String kingShipTypestr;
	private String kinshipName;
	/**
	 * lastLoginTime and measureDate are kept as the server sends them and are not parsed, so their
	 * format depends entirely on the server.
	 */
	private String lastLoginTime;
	private String measureDate;
	private String mobilePhone;
	private String nickName;
	private String onlineWay;
	private String photoUrl;
	private String sex;
	private String isVideoOnline;
	private String idcard;
	private String personKinshipId;
	private String stareStatus;
	/**
	 * Renaming this field alone affects no caller; renaming getKinShipStareStuatus or its setter
	 * breaks the screens that call them.
	 */
	private String kinShipStareStuatus;
	private String isChildren;
	private String guardianId;
	/**
	 * The birthday stays a String; nothing here turns it into a date or checks its form.
	 */
	private String BIRTHDAY;
	/**
	 * A single String, not a list; any splitting is left to the code that reads it.
	 */
	private String childrenExperts;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setIsOnline(String isOnline) {
		this.isOnline = isOnline;
	}

	public String getKingShipTypestr() {
		return kingShipTypestr;
	}

	public void setKingShipTypestr(String kingShipTypestr) {
		this.kingShipTypestr = kingShipTypestr;
	}

	public String getKinshipName() {
		return kinshipName;
	}

	public void setKinshipName(String kinshipName) {
		this.kinshipName = kinshipName;
	}

	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public String getMeasureDate() {
		return measureDate;
	}

	public void setMeasureDate(String measureDate) {
		this.measureDate = measureDate;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setOnlineWay(String onlineWay) {
		this.onlineWay = onlineWay;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getIsVideoOnline() {
		return isVideoOnline;
	}

	public void setIsVideoOnline(String isVideoOnline) {
		this.isVideoOnline = isVideoOnline;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public String getPersonKinshipId() {
		return personKinshipId;
	}

	public void setPersonKinshipId(String personKinshipId) {
		this.personKinshipId = personKinshipId;
	}

	public String getStareStatus() {
		return stareStatus;
	}

	public void setStareStatus(String stareStatus) {
		this.stareStatus = stareStatus;
	}

	public String getKinShipStareStuatus() {
		return kinShipStareStuatus;
	}

	public void setKinShipStareStuatus(String kinShipStareStuatus) {
		this.kinShipStareStuatus = kinShipStareStuatus;
	}

	public String getIsChildren() {
		return isChildren;
	}

	public void setIsChildren(String isChildren) {
		this.isChildren = isChildren;
	}

	public String getGuardianId() {
		return guardianId;
	}

	public void setGuardianId(String guardianId) {
		this.guardianId = guardianId;
	}

	public String getBIRTHDAY() {
		return BIRTHDAY;
	}

	public void setBIRTHDAY(String BIRTHDAY) {
		this.BIRTHDAY = BIRTHDAY;
	}

	public String getChildrenExperts() {
		return childrenExperts;
	}

	public void setChildrenExperts(String childrenExperts) {
		this.childrenExperts = childrenExperts;
	}
}

/*
 * Holds a user's display name and user ID as two strings, set and read through plain accessors.
 */
package com.fenmebex.ykhealthhouse.entity;

public class RoleInfo {
	
	private String mStrName;
	private String mStrUserID;
	
	public String getName(){
		return mStrName;
	}
	
	public void setName(String strName){
		mStrName = strName;
	}
	
	public String getUserID(){
		return  mStrUserID;
	}
	
	public void setUserID(String strUserId){
		 mStrUserID = strUserId;
	}
}

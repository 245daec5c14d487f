/*
 * Holds a person's nickname and phone number; both start as empty strings, so getters return
 * non-null until set to null.
 */
package com.fenmebex.ykhealthhouse.activity;

public class Person {
	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	String nickName = "";
	String phone = "";
}

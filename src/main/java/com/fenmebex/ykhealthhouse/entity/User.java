/*
 * A mutable holder for one row of the user table. Its fields follow the columns id, username,
 * password, idcard, type, phone and userId in the order that DBHelper's CREATE_TABLE_USER defines
 * them.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * A row of the user table (DBManager): the account, its encrypted password, ID card, type,
 * phone and server user id.
 */
public class User {

	/**
	 * The AUTOINCREMENT key, set only through setId; it is 0 until set.
	 */
	private int id;
	private String username;
	/**
	 * Holds the stored text exactly as given; nothing here encrypts or decrypts it.
	 */
	private String password;
	private String idcard;
	private int type;
	private String phone;
	private String userId;

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getIdcard() {
		return idcard;
	}

	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}

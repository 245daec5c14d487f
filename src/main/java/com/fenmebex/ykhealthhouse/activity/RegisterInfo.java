/*
 * Holds one reservation row in plain fields with getters and setters. No value is checked or
 * converted here, so the list reads back exactly what the code filling it sets.
 */
package com.fenmebex.ykhealthhouse.activity;

/**
 * One row of the user's registration (reservation) list: order number, hospital, date, status
 * text and status code.
 */
public class RegisterInfo {

	private String id;
	private String userId;
	private String hospital;
	private String time;
	private String reservationId;
	/**
	 * The status as ready-made text. type holds the matching status code as an int, which stays 0
	 * until setType is called.
	 */
	private String reservationStatuStr;
	private int type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getHospital() {
		return hospital;
	}

	public void setHospital(String hospital) {
		this.hospital = hospital;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getReservationId() {
		return reservationId;
	}

	public void setReservationId(String reservationId) {
		this.reservationId = reservationId;
	}

	public String getReservationStatuStr() {
		return reservationStatuStr;
	}

	public void setReservationStatuStr(String reservationStatuStr) {
		this.reservationStatuStr = reservationStatuStr;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}

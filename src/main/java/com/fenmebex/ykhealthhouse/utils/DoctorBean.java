/*
 * Holds one doctor's profile as plain strings and can be passed between Android components as a
 * Parcelable, for example as an Intent extra. Every field has a getter and setter. isVedioOnLine
 * derives a flag from ONLINE_STATE. writeToParcel and CREATOR must handle the fields in the same
 * order, because a Parcel carries no field names.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class DoctorBean implements Parcelable {
	private String ID;
	private String NAME;
	private String HEAD_URL;
	private String SEX;
	private String IS_ONLINE;
	private String QUEUE_LENGTH;
	private String HOSPITAL;
	private String DEPARTMENT;
	private String TECHNICAL;
	private String HOSPITAL_LEVEL;
	private String SPECIALTY;
	private String INTRODUCTION;
	private String EXPERT_TYPE_NAME;
	private String ONLINE_STATE;
	private String STUDIO_ID;
	private String ORG_NAME;
	private String STUDIO_NAME;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getNAME() {
		return NAME;
	}

	public void setNAME(String nAME) {
		NAME = nAME;
	}

	public String getHEAD_URL() {
		return HEAD_URL;
	}

	public void setHEAD_URL(String hEAD_URL) {
		HEAD_URL = hEAD_URL;
	}

	public String getSEX() {
		return SEX;
	}

	public void setSEX(String sEX) {
		SEX = sEX;
	}

	/**
	 * True only when ONLINE_STATE equals 在线; null, 离线 or any other text gives false, and IS_ONLINE
	 * is not consulted. Calling equals on the literal avoids a NullPointerException when the state
	 * is unset.
	 */
	public boolean isVedioOnLine(){
		return "在线".equals(ONLINE_STATE);
	}
	
	public String getIS_ONLINE() {
		return IS_ONLINE;
	}

	public void setIS_ONLINE(String iS_ONLINE) {
		IS_ONLINE = iS_ONLINE;
	}

	public String getQUEUE_LENGTH() {
		return QUEUE_LENGTH;
	}

	public void setQUEUE_LENGTH(String qUEUE_LENGTH) {
		QUEUE_LENGTH = qUEUE_LENGTH;
	}

	public String getHOSPITAL() {
		return HOSPITAL;
	}

	public void setHOSPITAL(String hOSPITAL) {
		HOSPITAL = hOSPITAL;
	}

	public String getDEPARTMENT() {
		return DEPARTMENT;
	}

	public void setDEPARTMENT(String dEPARTMENT) {
		DEPARTMENT = dEPARTMENT;
	}

	public String getTECHNICAL() {
		return TECHNICAL;
	}

	public void setTECHNICAL(String tECHNICAL) {
		TECHNICAL = tECHNICAL;
	}

	public String getHOSPITAL_LEVEL() {
		return HOSPITAL_LEVEL;
	}

	public void setHOSPITAL_LEVEL(String hOSPITAL_LEVEL) {
		HOSPITAL_LEVEL = hOSPITAL_LEVEL;
	}

	public String getSPECIALTY() {
		return SPECIALTY;
	}

	public void setSPECIALTY(String sPECIALTY) {
		SPECIALTY = sPECIALTY;
	}

	public String getINTRODUCTION() {
		return INTRODUCTION;
	}

	public void setINTRODUCTION(String iNTRODUCTION) {
		INTRODUCTION = iNTRODUCTION;
	}

	public String getEXPERT_TYPE_NAME() {
		return EXPERT_TYPE_NAME;
	}

	public void setEXPERT_TYPE_NAME(String eXPERT_TYPE_NAME) {
		EXPERT_TYPE_NAME = eXPERT_TYPE_NAME;
	}
	
	/**在线状态：在线 离线
	 */
	public void setONLINE_STATE(String oNLINE_STATE) {
		ONLINE_STATE = oNLINE_STATE;
	}
	
	public String getONLINE_STATE() {
		return ONLINE_STATE;
	}
	
	public void setSTUDIO_ID(String sTUDIO_ID) {
		STUDIO_ID = sTUDIO_ID;
	}

	public String getSTUDIO_ID() {
		return STUDIO_ID;
	}
	
	public String getORG_NAME() {
		return ORG_NAME;
	}

	public void setORG_NAME(String oRG_NAME) {
		ORG_NAME = oRG_NAME;
	}
	
	public String getSTUDIO_NAME() {
		return STUDIO_NAME;
	}

	public void setSTUDIO_NAME(String sTUDIO_NAME) {
		STUDIO_NAME = sTUDIO_NAME;
	}

	@Override
	public int describeContents() {
		
		// Zero because none of the written values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This write order is the read order in createFromParcel. ORG_NAME comes before STUDIO_ID
		// here, unlike in the field declarations. Both sides must change together, or values land
		// in the wrong fields. writeString accepts null, and readString returns it as null.
		dest.writeString(ID);
		dest.writeString(NAME);
		dest.writeString(HEAD_URL);
		dest.writeString(SEX);
		dest.writeString(IS_ONLINE);
		dest.writeString(QUEUE_LENGTH);
		dest.writeString(HOSPITAL);
		dest.writeString(DEPARTMENT);
		dest.writeString(TECHNICAL);
		dest.writeString(HOSPITAL_LEVEL);
		dest.writeString(SPECIALTY);
		dest.writeString(INTRODUCTION);
		dest.writeString(EXPERT_TYPE_NAME);
		dest.writeString(ONLINE_STATE);
		dest.writeString(ORG_NAME);
		dest.writeString(STUDIO_ID);
		dest.writeString(STUDIO_NAME);
	}

	/**
	 * Android finds this static field by its name CREATOR to rebuild DoctorBean objects from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<DoctorBean> CREATOR = new Parcelable.Creator<DoctorBean>() {
		@Override
		public DoctorBean createFromParcel(Parcel source) {
			// Fields are assigned directly, not through setters, in exactly the order they were
			// written.
			DoctorBean doctor = new DoctorBean();
			doctor.ID = source.readString();
			doctor.NAME = source.readString();
			doctor.HEAD_URL = source.readString();
			doctor.SEX = source.readString();
			doctor.IS_ONLINE = source.readString();
			doctor.QUEUE_LENGTH = source.readString();
			doctor.HOSPITAL = source.readString();
			doctor.DEPARTMENT = source.readString();
			doctor.TECHNICAL = source.readString();
			doctor.HOSPITAL_LEVEL = source.readString();
			doctor.SPECIALTY = source.readString();
			doctor.INTRODUCTION = source.readString();
			doctor.EXPERT_TYPE_NAME = source.readString();
			doctor.ONLINE_STATE = source.readString();
			doctor.ORG_NAME = source.readString();
			doctor.STUDIO_ID = source.readString();
			doctor.STUDIO_NAME = source.readString();
			return doctor;
		}

		@Override
		public DoctorBean[] newArray(int size) {
			// Used when a Parcel reads an array of beans; the new array's slots are all null.
			return new DoctorBean[size];
		}
	};
}

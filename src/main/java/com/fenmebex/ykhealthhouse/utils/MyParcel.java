package com.fenmebex.ykhealthhouse.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries the request parameters of one server call (or data handed between screens) as a map.
 * The map goes through a Parcel with writeMap/readHashMap, so every value must be a type that
 * Parcel.writeValue accepts (String, Integer, nested Map, List ...).
 */
public class MyParcel implements Parcelable {

	private HashMap<String, Object> map = new HashMap<String, Object>();

	public MyParcel() {
	}

	/**
	 * A HashMap is kept as the same object, so entries put into it afterwards are still sent.
	 * Any other Map is copied into a HashMap.
	 */
	@SuppressWarnings("unchecked")
	public void setMap(Map<String, Object> map) {
		if (map == null || map instanceof HashMap) {
			this.map = (HashMap<String, Object>) map;
		} else {
			this.map = new HashMap<String, Object>(map);
		}
	}

	public HashMap<String, Object> getMap() {
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(map);
	}

	public static final Parcelable.Creator<MyParcel> CREATOR = new Parcelable.Creator<MyParcel>() {
		@SuppressWarnings("unchecked")
		@Override
		public MyParcel createFromParcel(Parcel source) {
			MyParcel parcel = new MyParcel();
			parcel.setMap(source.readHashMap(MyParcel.class.getClassLoader()));
			return parcel;
		}

		@Override
		public MyParcel[] newArray(int size) {
			return new MyParcel[size];
		}
	};
}

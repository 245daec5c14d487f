/*
 * Holds one glucose measurement: a record ID, a measure time, fbg and random blood sugar readings,
 * a source code with its text form, and a device number. All of them are Strings. The constructor
 * fills all seven at once, and the setters change them later. No value is parsed or checked.
 */
package com.fenmebex.ykhealthhouse.entity;

/**
 * 疾病json解析类
 */
public class DiseaseBean {

	private String type2DiabetesDmId;
	private String measureTime;
	private String fbg;
	private String randomBloodSugar;
	private String source;
	private String sourceStr;
	private String deviceNo;

	/**
	 * Every parameter is a String, so passing two arguments in the wrong order still compiles and
	 * silently stores the values in the wrong fields.
	 */
	public DiseaseBean(String type2DiabetesDmId, String measureTime,
			String fbg, String randomBloodSugar, String source,
			String sourceStr, String deviceNo) {
		super();
		this.type2DiabetesDmId = type2DiabetesDmId;
		this.measureTime = measureTime;
		this.fbg = fbg;
		this.randomBloodSugar = randomBloodSugar;
		this.source = source;
		this.sourceStr = sourceStr;
		this.deviceNo = deviceNo;
	}

	public String getType2DiabetesDmId() {
		return type2DiabetesDmId;
	}

	public void setType2DiabetesDmId(String type2DiabetesDmId) {
		this.type2DiabetesDmId = type2DiabetesDmId;
	}

	public String getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(String measureTime) {
		this.measureTime = measureTime;
	}

	/**
	 * The reading is returned as stored text; callers must parse it themselves to get a number.
	 */
	public String getFbg() {
		return fbg;
	}

	public void setFbg(String fbg) {
		this.fbg = fbg;
	}

	public String getRandomBloodSugar() {
		return randomBloodSugar;
	}

	public void setRandomBloodSugar(String randomBloodSugar) {
		this.randomBloodSugar = randomBloodSugar;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getSourceStr() {
		return sourceStr;
	}

	public void setSourceStr(String sourceStr) {
		this.sourceStr = sourceStr;
	}

	public String getDeviceNo() {
		return deviceNo;
	}

	public void setDeviceNo(String deviceNo) {
		this.deviceNo = deviceNo;
	}

}

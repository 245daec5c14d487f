/*
 * Holds one special archive record: the blood pressure and blood sugar readings, their two status
 * flags, the entry date and the archive id, all kept as strings. FamilySpecialListFragment fills
 * one record per response row through the setters. It reads the date and both statuses to draw
 * each list row, and passes the id and statuses on when a row is tapped.
 */
package com.fenmebex.ykhealthhouse.fragment;

class FileRecord {
	private String hbpStatu;//高血压状态
	private String diaStatu;//糖尿病状态
	private String dia;//血糖
	private String hbp;//血压
	private String date;//录入日期
	private String specArchiveId;//专项档案ID
	public String getHbpStatu() {
		return hbpStatu;
	}
	public void setHbpStatu(String hbpStatu) {
		this.hbpStatu = hbpStatu;
	}
	public String getDiaStatu() {
		return diaStatu;
	}
	public void setDiaStatu(String diaStatu) {
		this.diaStatu = diaStatu;
	}
	public String getDia() {
		return dia;
	}
	public void setDia(String dia) {
		this.dia = dia;
	}
	public String getHbp() {
		return hbp;
	}
	public void setHbp(String hbp) {
		this.hbp = hbp;
	}
	public String getDate() {
		return date;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public String getSpecArchiveId() {
		return specArchiveId;
	}
	public void setSpecArchiveId(String specArchiveId) {
		this.specArchiveId = specArchiveId;
	}
	public FileRecord() {
		super();
	}
	public FileRecord(String hbpStatu, String diaStatu, String dia,
			String hbp, String date, String specArchiveId) {
		super();
		this.hbpStatu = hbpStatu;
		this.diaStatu = diaStatu;
		this.dia = dia;
		this.hbp = hbp;
		this.date = date;
		this.specArchiveId = specArchiveId;
	}
	
}

/*
 * Holds one medical record entry as a package-private bean: its id, title, description, case time,
 * creation time and a list of attachment strings. The fields are set either through the setters or
 * all at once through the full constructor.
 */
package com.fenmebex.ykhealthhouse.fragment;

import java.util.List;

class Casebook {
	
	/**
	 * 病历id
	 */
	private String caseId;
	/**
	 * 病历标题
	 */
	private String caseTitle;
	/**
	 * 病历描述
	 */
	private String caseDesc;
	/**
	 * 病历时间
	 */
	private String caseTime;
	/**
	 * 病历创建时间
	 */
	private String createTime;
	/**
	 * 病例图片
	 */
	private List<String> attachments;

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getCaseDesc() {
		return caseDesc;
	}

	public void setCaseDesc(String caseDesc) {
		this.caseDesc = caseDesc;
	}

	public String getCaseTime() {
		return caseTime;
	}

	public void setCaseTime(String caseTime) {
		this.caseTime = caseTime;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getCaseTitle() {
		return caseTitle;
	}

	public void setCaseTitle(String caseTitle) {
		this.caseTitle = caseTitle;
	}

	public List<String> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<String> attachments) {
		this.attachments = attachments;
	}

	public Casebook() {
		super();
	}

	/**
	 * The parameter order starts with createTime and caseDesc, not caseId, so arguments must
	 * follow it exactly; the attachment list is kept by reference.
	 */
	public Casebook(String createTime, String caseDesc, String caseTime,
			String caseId, String caseTitle, List<String> attachments) {
		super();
		this.createTime = createTime;
		this.caseDesc = caseDesc;
		this.caseTime = caseTime;
		this.caseId = caseId;
		this.caseTitle = caseTitle;
		this.attachments = attachments;
	}

	/**
	 * Builds one line holding every field; null fields print as "null", and the list prints
	 * through its own toString.
	 */
	@Override
	public String toString() {
		return "Casebook [createTime=" + createTime + ", caseDesc="
				+ caseDesc + ", caseTime=" + caseTime + ", caseId=" + caseId
				+ ", caseTitle=" + caseTitle + ", attachments=" + attachments
				+ "]";
	}

}

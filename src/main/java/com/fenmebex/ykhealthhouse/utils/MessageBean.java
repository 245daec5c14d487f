/*
 * Plain value holder for one saved message draft. Its fields are filled either one by one through
 * the setters or, all except id, at once through the five-argument constructor.
 */
package com.fenmebex.ykhealthhouse.utils;

/**
 * One saved message draft (table message in _YKMessage.db): its receiving studios, title,
 * content and time.
 */
public class MessageBean {

	/**
	 * Both constructors leave it 0; only setId writes it.
	 */
	private int id;
	private String studioId;
	private String studioName;
	private String title;
	private String content;
	/**
	 * Kept as text exactly as passed in; nothing here parses or checks its format.
	 */
	private String time;

	public MessageBean() {
	}

	public MessageBean(String studioId, String studioName, String title,
			String content, String time) {
		this.studioId = studioId;
		this.studioName = studioName;
		this.title = title;
		this.content = content;
		this.time = time;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getStudioId() {
		return studioId;
	}

	public void setStudioId(String studioId) {
		this.studioId = studioId;
	}

	public String getStudioName() {
		return studioName;
	}

	public void setStudioName(String studioName) {
		this.studioName = studioName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}

/*
 * Carries one question in a consultation thread: its text, time string, photo URL, read count,
 * person name, user id, and lists of audio and picture items. It extends AskingBase, reports the
 * fixed type "to", and turns askTime into seconds in getTime, which AskingItemCompare uses to
 * order items. Three constructors fill different sets of fields, and only the nine-argument one
 * sets the inherited mediaType.
 */
package com.fenmebex.ykhealthhouse.entity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 类描述：问诊内容
 */

public class AskingContent extends AskingBase {
	/**
	 * 问诊问题
	 */
	private String content;

	/**
	 * 提问时间
	 */
	private String askTime;

	/**
	 * 头像url
	 */
	private String photoUrl;

	/**
	 * 病历阅读次数
	 */

	private String readCount;

	/**
	 * 就诊人
	 */
	private String personMemberName;

	/**
	 * userId
	 */
	private String userId;

	/**
	 * 音频
	 */
	private ArrayList audios;


	/**
	 * 图片
	 */
	private ArrayList pics;


	/**
	 * Returns the fixed string "to", whichever constructor or setters were used.
	 */
	@Override
	public String getType() {
		return "to";
	}

	/**
	 * The two lists are stored as passed, so later changes made through those references show in
	 * this object; mediaType keeps its inherited value.
	 */
	public AskingContent(String content, String askTime, String photoUrl, String readCount, String personMemberName, String userId, ArrayList audio, ArrayList pics) {
		this.content = content;
		this.askTime = askTime;
		this.photoUrl = photoUrl;
		this.readCount = readCount;
		this.personMemberName = personMemberName;
		this.userId = userId;
		this.audios = audio;
		this.pics = pics;

	}

	public AskingContent(String content, String type, String askTime, String photoUrl, String readCount, String personMemberName, String userId,  ArrayList audio,  ArrayList pics) {
		this.content = content;
		this.askTime = askTime;
		this.photoUrl = photoUrl;
		this.readCount = readCount;
		this.personMemberName = personMemberName;
		this.userId = userId;
		this.audios = audio;
		this.pics = pics;
		this.mediaType = type;

	}


	/**
	 * Only content and askTime are set here; every other field declared in this class stays null.
	 */
	public AskingContent(String content, String askTime) {
		this.content = content;
		this.askTime = askTime;
	}

	@Override
	public long getTime() {
		// Only the leading year-month-day part is read, so any time of day after it is ignored,
		// and the date is taken as midnight in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date dt2 = null;
		// askTime must be non-null and start with a date in this pattern; if it does not parse,
		// the catch prints the trace and 0 is returned.
		try {
			dt2 = sdf.parse(askTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// The parsed milliseconds are divided by 1000 to give whole seconds.
		return dt2.getTime() / 1000;
	}


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAskTime() {
		return askTime;
	}

	public void setAskTime(String askTime) {
		this.askTime = askTime;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getReadCount() {
		return readCount;
	}

	public void setReadCount(String readCount) {
		this.readCount = readCount;
	}

	public String getPersonMemberName() {
		return personMemberName;
	}

	public void setPersonMemberName(String personMemberName) {
		this.personMemberName = personMemberName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public ArrayList getAudios() {
		return audios;
	}

	public void setAudios(ArrayList audios) {
		this.audios = audios;
	}

	public ArrayList getPics() {
		return pics;
	}

	public void setPics(ArrayList pics) {
		this.pics = pics;
	}
}

/*
 * Holds app-wide constants: client identifiers, numeric command codes and user-type codes. It also
 * keeps mutable static fields for the logged-in user's account, password, name and ID card, which
 * start empty and are shared by all callers.
 */
package com.fenmebex.ykhealthhouse.utils;

/**
 * 全局常量及当前登录用户信息
 * 
 */
public class Utilities {
 
	public static final String CLIENT_YK = "AndroidpnClient";// yk-socket 发送服务器数据

	public static final String CLIENT_XG = "house-android";// xg 发送服务端数据

	public static final int COMMAND_ADDAFFECTION = 0x04; // 添加体征
	public static final int COMMAND_GETFAMILY = 0x38; // 获取子女信息
	public static final int COMMAND_SENDSMS = 0x39; // 发送验证码
	public static final int COMMAND_REPLAYVIDEO_FREE = 0xDD;

	public static final int COMMAND_CLOSEQUUE_FREE = 0xDE;
	public static final int COMMAND_DOCTORQUITROOM_FREE = 0xE0;
	public static final int COMMAND_USERWASQUITROOM_FREE = 0xE1;
	public static final int COMMAND_DOCTOROFFONLINE_FREE = 0xE2;
	public static final int COMMAND_DOCTORONLINE_FREE = 0xE3;
	public static final int COMMAND_DOCTORQUITVIDEO_FREE = 0xE7;
	public static final int COMMAND_PUSHQUEUE_FREE = 0xE8;

	public static final int COMMAND_KINSHIP_VIDEO = 0xEB; // 亲情视频咨询
	public static final int COMMAND_SEND_GUIDANCES = 0xEC;// 亲情视频完成

	public static final int COMMAND_NEW_MESSAGES = 0xed;// 新消息

	/**
	 * Codes from here are chained from 0xED. They go 0xEE, 0xEF, then VISIT_VOICE adds 2 to reach
	 * 0xF1, skipping 0xF0, and the chain ends at 0xF6 for EXAM_REPORT, just below the literal
	 * 0xF7.
	 */
	public static final int COMMAND_CONSULTATION_ANSWER = COMMAND_NEW_MESSAGES + 1;// 咨询有答复

	public static final int COMMAND_VISIT_REQUEST = COMMAND_CONSULTATION_ANSWER + 1;// 回访请求确认

	public static final int COMMAND_VISIT_VOICE = COMMAND_VISIT_REQUEST + 2;// 回访语音接收

	public static final int COMMAND_VISIT_QUEST = COMMAND_VISIT_VOICE + 1;// 回访问题接收

	public static final int COMMAND_SERVER_NOTIFY = COMMAND_VISIT_QUEST + 1;// 系统通知

	public static final int COMMAND_QUEST_FOLLOW = COMMAND_SERVER_NOTIFY + 1;// 主诉跟随

	public static final int COMMAND_VOICE_FOLLOW = COMMAND_QUEST_FOLLOW + 1;// 语音跟随

	public static final int COMMAND_EXAM_REPORT = COMMAND_VOICE_FOLLOW + 1;// 图文报告
	// 会诊提醒
	public static final int COMMAND_CONSULTATION_REMIND = 0xf7;

	/**
	 * Not final and never assigned here, so it holds 0 unless other code sets it.
	 */
	public static int COMMAND_PUSHFAMILY;
	public static final int COMMAND_MYREVERSATION_UPDATEAFFECTION = 0x12; // 获取家人列表
	public static final int USER_CHANGHONG = 10;// 长虹用户
	public static final int USER_COMMON = 11; // 银康用户
	public static boolean isCopyFinish = true;

	public static String CURRENR_ACCOUNT = "";
	public static String CURRENR_PASSWORD = "";
	public static String CURRENT_USERNAME = "";
	public static String CURRENT_ID_CARD = "";

	private Utilities() {
	}

	private static Utilities instance = null;

	/**
	 * Creates the instance on the first call and returns that same object afterward. The private
	 * constructor blocks other construction.
	 */
	public static Utilities getInstance() {
		if (instance == null) {
			instance = new Utilities();
		}
		return instance;
	}
}

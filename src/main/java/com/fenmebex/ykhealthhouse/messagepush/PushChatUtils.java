/*
 * Turns an incoming push, a title plus a JSON body, into an action in the app. getConmand maps the
 * title to a numeric command, and pushChat parses the body into a map and switches on that
 * command. Queue and video-call commands are rebroadcast through resDistribute only while the
 * matching screen is in the foreground; otherwise they are dropped. Every other known command
 * builds an Intent for a detail screen from map fields, usually confirms receipt with
 * pushRecordId, and posts a notification. Any exception, such as a missing key dereferenced with
 * toString, is caught in pushChat, so that push is silently lost.
 */
package com.fenmebex.ykhealthhouse.messagepush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.fenmebex.ykhealthhouse.activity.AcceptMessageDetail;
import com.fenmebex.ykhealthhouse.activity.AskingDetailActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackEvaluateActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackQuestActivity;
import com.fenmebex.ykhealthhouse.activity.CallbackVoiceActivity;
import com.fenmebex.ykhealthhouse.activity.ExamReportAvtivity;
import com.fenmebex.ykhealthhouse.activity.FamilyVideoActivity;
import com.fenmebex.ykhealthhouse.activity.FollowInfoActivity;
import com.fenmebex.ykhealthhouse.activity.FreeVideoChatActivity;
import com.fenmebex.ykhealthhouse.activity.FreeVideoQueueActivity;
import com.fenmebex.ykhealthhouse.activity.HealthGuide_DetailActivity;
import com.fenmebex.ykhealthhouse.activity.ServerNotifyActivity;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.utils.ActivityContext;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class PushChatUtils {
	// 服务通知消息ID
	private static int serverNotifyId = 0;
	// 将服务通知ID始终控制在一个不大的范围内
	private static int getServerId() {
		// Yields 1 to 10000 in turn, then starts again at 1. Callers add 10000, which keeps these
		// ids clear of the fixed ids 235–247.
		serverNotifyId = serverNotifyId % 10000 + 1;
		return serverNotifyId;
	}
	/**
	 * Exact, case-sensitive match from title to command; any unknown title yields 0, which
	 * pushChat's switch ignores.
	 */
	public static int getConmand(String title) {
		int result=0;
		// A null title throws NullPointerException here; because pushChat calls this inside its
		// try block, that push is simply dropped.
		if(title.equals("queueNumberFree"))
		{
			result=232;
		}
		else if(title.equals("replayVideoFree"))
		{
			result=221;
		}
		else if (title.equals("expertLeftFree"))
		{
			result=224;
		}
		else if(title.equals("expertFinishCstWithoutVideoFree"))
		{
			result=225;
		}
		else if (title.equals("expertOfflineFree"))
		{
			result=226;
		}
		else if (title.equals("expertOnlineFree"))
		{
			result=227;
		}
		else if (title.equals("expertFinishVideoCstFree"))
		{
			result=231;
		}
		//视频请求
		else if (title.equals("kinshipVideo")){
			result=235;
		}
		//健康指导
		else if (title.equals("sendGuidances")) {
			result=236;
		}
		//站内信
		else if (title.equals("newMessages")) {
			result=237;
		}
		//咨询回复
		else if (title.equals("consultationAnswer")) {
			result=238;
		}
		//咨询评价
		else if (title.equals("finishConsultation")) {
			result=247;
		}
		//回访 -- 消息
		else if (title.equals("visitMessages")) {
			result=239;
		}
		//回访 -- 语音
		else if (title.equals("visitVoice")) {
			result=241;
		}
		//回访 -- 问卷
		else if (title.equals("visitQuest")) {
			result=242;
		}
		//服务通知
		else if (title.equals("serverNotify")) {
			result=243;
		}
		//即时随访 --- 问卷
		else if (title.equals("questFollow")) {
			result=244;
		}
		//即时随访 --- 语音
		else if (title.equals("voiceFollow")) {
			result=245;
		}
		//体检报告
		else if (title.equals("examReport")) {
			result=246;
		}
		return result;
	}
	
	/**
	 * Synchronized so that concurrent pushes cannot interleave updates to serverNotifyId.
	 */
	public static synchronized void pushChat(Context mContext,String notificationTitle,String notificationMessage){
		Log.d("PushChatUtils", "notificationTitle=" + notificationTitle);
		Log.d("PushChatUtils", "notificationMessage=" + notificationMessage);
		try {
			int command=getConmand(notificationTitle);
			// If the parsed result is not a HashMap, the cast throws ClassCastException, which the
			// catch below swallows.
			HashMap<String, Object> map = (HashMap<String, Object>) JsonUtils.jsonToMap(notificationMessage);
			Activity currentActivity = AppApplication.getInstance().currentActivity();
			// Only used to confirm receipt with the platform in the cases below.
			SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(mContext);
			Log.e("YYQ", "notificationTitle:"+notificationTitle);
			switch (command) {
			case 221://排队中的回放视频开始通知
			case 224://排队中的专家离开通知
			case 225://排队中的专家不视频服务了，告诉用户打电话吧通知
			case 226://排队中的专家离线通知
			case 227://排队中的专家上线通知
				// instanceof is false for null, so these updates are delivered only to an open
				// queue screen and never become a system notification.
				if(currentActivity!=null&&currentActivity instanceof FreeVideoQueueActivity)
					resDistribute(mContext, notificationTitle, map, command);//排队页面
				break;
			case 232://免费排队中的排队人数/预计时间推送
				if(currentActivity!=null&&currentActivity instanceof FreeVideoQueueActivity)
					resDistribute(mContext, notificationTitle, map, command);//排队页面
				break;
			case 231://专家将用户挂断
				if(currentActivity!=null&&currentActivity instanceof FreeVideoChatActivity)
					resDistribute(mContext, notificationTitle, map, command);//通话页面
				break;
			//家人视频 请求
			case 235:
				Intent kvIntent = new Intent(mContext, FamilyVideoActivity.class);
				// toString on an absent key throws, which aborts before the notification is
				// posted.
				kvIntent.putExtra("userId", map
						.get("kinshipIdcard").toString());
				kvIntent.putExtra("name", map.get("name")
						.toString());
				NotificationUtil.sendNotification(mContext, kvIntent,
						"亲情视频", "您的亲人" + map.get("name")
						+ "对您发起了视频邀请...", 235);
				break;
			//健康指导
			case 236:
				Intent sgIntent = new Intent(mContext, HealthGuide_DetailActivity.class);
				sgIntent.putExtra("expertId", map.get("bizUserId").toString());
				sgIntent.putExtra("studioId", map.get("bizUserId").toString());
				sgIntent.putExtra("healthGuidanceId", map.get("bizId").toString());
				//确认收到
				String sgPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(sgPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, sgIntent, "健康指导",  map.get("bizUserName")+"给您发了健康指导...", 236);
				break;
			//站内信
			case 237:
				Intent nmIntent = new Intent(mContext, AcceptMessageDetail.class);
				nmIntent.putExtra("senderUserId", map.get("bizUserId").toString());
				nmIntent.putExtra("receiveMessageId", map.get("bizId").toString());
				//确认收到
				String nmPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(nmPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, nmIntent, "站内信",  map.get("bizUserName")+"给您发了站内信...", 237);
				break;
			//咨询回复
			case 238:
				Intent caIntent = new Intent(mContext, AskingDetailActivity.class);
				caIntent.putExtra("consultationId", map.get("bizId").toString());
				caIntent.putExtra("jumpMark", "NotificationReceiver");
				//确认收到
				String caPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(caPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, caIntent, "咨询回复",  map.get("bizUserName")+"对您咨询进行了回复...", 238);
				break;
			//回访--消息
			case 239:
				Intent vrIntent = new Intent(mContext, CallbackEvaluateActivity.class);
				vrIntent.putExtra("visitRecordId", map.get("bizId").toString());
				//确认收到
				String vrPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(vrPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, vrIntent, "回访邀请",  map.get("bizUserName")+"邀请您进行信息回访...", 239);
				break;
			//回访--语音
			case 241:
				Intent vcIntent = new Intent(mContext, CallbackVoiceActivity.class);
				// This case sends no receipt and reads its own keys (studioId, name, recordId,
				// visitRecordId, photoUrl) instead of bizId and bizUserName.
				vcIntent.putExtra("userId", map.get("studioId").toString());
				vcIntent.putExtra("name", map.get("name").toString());
				vcIntent.putExtra("recordId", map.get("recordId").toString());
				vcIntent.putExtra("visitRecordId", map.get("visitRecordId").toString());
				vcIntent.putExtra("photoUrl", map.get("photoUrl").toString());
				NotificationUtil.sendNotification(mContext, vcIntent, "回访邀请",  map.get("name")+"邀请您进行语音回访...", 241);
				break;
			//回访--问卷
			case 242:
				Intent vqIntent = new Intent(mContext, CallbackQuestActivity.class);
				vqIntent.putExtra("visitRecordId", map.get("bizId").toString());
				//确认收到
				String vqPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(vqPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, vqIntent, "回访邀请",  map.get("bizUserName")+"邀请您进行问卷回访...", 242);
				break;
			//服务通知
			case 243:
				Intent snIntent = new Intent(mContext, ServerNotifyActivity.class);
				snIntent.putExtra("visitRecordId", map.get("bizId").toString());
				//确认收到
				String snPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(snPushRecordId,sp);
				// Service notices get rolling ids from 10001 to 20000, so consecutive ones do not
				// share an id; after 20000 the next one is 10001 again.
				NotificationUtil.sendNotification(mContext, snIntent, "服务通知",  map.get("bizUserName")+"给您发了一个通知...", getServerId() + 10000);
				break;
			//即时随访--问卷
			case 244:
				Intent fi = new Intent(mContext, FollowInfoActivity.class);
				fi.putExtra("type", "1");
				// A (String) cast is used instead of toString, so a missing bizId puts a null
				// extra rather than throwing.
				fi.putExtra("followId", (String)map.get("bizId"));
				//确认收到
				String fiPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(fiPushRecordId,sp);
				// Shares the same rolling counter as service notices, so ids of these kinds
				// interleave within 10001–20000.
				NotificationUtil.sendNotification(mContext, fi, "即时随访",  map.get("bizUserName")+"给您发送了即时随访...", getServerId() + 10000);
				break;
			//即时随访--语音
			case 245:
				Intent fiIntent = new Intent(mContext, FollowInfoActivity.class);
				fiIntent.putExtra("type", "2");
				fiIntent.putExtra("followId", (String)map.get("bizId"));
				//确认收到
				String fiPushRecordId2 = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(fiPushRecordId2,sp);
				NotificationUtil.sendNotification(mContext, fiIntent, "语音随访",  map.get("bizUserName")+"给您发送了语音随访...", getServerId() + 10000);
				break;
			//体检报告
			case 246:
				Intent erIntent = new Intent(mContext, ExamReportAvtivity.class);
				erIntent.putExtra("url", (String)map.get("url"));
				//确认收到
				String erPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(erPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, erIntent, "体检报告",  map.get("bizUserName")+"给您发送了体检报告...", getServerId() + 10000);
				break;
			//咨询页面评价
			case 247:
				// Opens the same screen with the same extras as case 238, but uses its own title,
				// text and notification id 247.
				Intent adIntent = new Intent(mContext, AskingDetailActivity.class);
				adIntent.putExtra("consultationId", map.get("bizId").toString());
				adIntent.putExtra("jumpMark", "NotificationReceiver");
				//确认收到
				String adPushRecordId = (String) map.get("pushRecordId");
				NotificationUtil.noticePlatformReceived(adPushRecordId,sp);
				NotificationUtil.sendNotification(mContext, adIntent, "咨询评价",  map.get("bizUserName")+"提醒您对对本次咨询进行评价...", 247);
				break;
			// Reached for command 0, meaning any unrecognised title; the body has still been
			// parsed, but nothing is shown.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the map in a one-element ActivityContext list and broadcasts it within this package,
	 * using the push title as the action. The extras use the keys requestID and content, the same
	 * keys as SystemDataService's broadcasts, so receivers can read both kinds the same way.
	 */
	private static void resDistribute(Context mContext, String notificationTitle,HashMap<String, Object> map,  int command) {
		ArrayList<ActivityContext> loadedData = new ArrayList<ActivityContext>();
		try {
			ActivityContext obj = new ActivityContext();
			obj.setMap(map);
			loadedData.add(obj);
			Intent intent = new Intent(notificationTitle);
			intent.setPackage(mContext.getPackageName());
			Bundle bundle = new Bundle();
			bundle.putInt("requestID", command);
			bundle.putParcelableArrayList("content", loadedData);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			mContext.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

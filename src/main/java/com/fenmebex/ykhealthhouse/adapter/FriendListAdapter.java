/*
 * Binds Friend entries to list rows, choosing one of two row layouts for each entry: a compact
 * child row with name, birthday and photo, or a family row with glucose, blood-pressure, record
 * and chat controls. On family rows the glucose, blood-pressure and record controls launch
 * activities only when kinShipStareStuatus is "1"; otherwise they are drawn in gray. When type is
 * 1, the chat control depends on isVideoOnline. With "1" it calls getVideoOnline, which shows a
 * loading dialog, asks the server for the relative's current state and opens the video screen only
 * if the relative can be reached. With "0" it opens the SMS screen. The adapter reads the caller's
 * list directly, so getView and the click handlers always see its current contents.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.FamilyDieaseActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyMySugarActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyRecordActivity;
import com.fenmebex.ykhealthhouse.activity.FamilySendSmsActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyVideoActivity;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.BackToClick;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;
import com.fenmebex.ykhealthhouse.utils.Utilities;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendListAdapter extends BaseAdapter {
	public static final int HEAD_IMG = 10008;
	Handler handler;
	ArrayList<Friend> list;
	Context context;
	/**
	 * Overwritten on every family-row bind, so it only holds the photo URL of the most recently
	 * bound family row.
	 */
	private String photoUrl;
	/**
	 * Selects the chat-control behaviour in getView: 1 configures it from the video-online state,
	 * while 2 or any other value leaves it as the recycled view had it.
	 */
	private int type = 1;

	/**
	 * The list is kept by reference rather than copied, so the caller's later changes show up
	 * after a notify call.
	 */
	public FriendListAdapter(Context context, ArrayList<Friend> list, int type) {
		this.type = type;
		this.context = context;
		this.list = list;
		// Any exception from EventBus registration is swallowed, so construction never fails
		// because of it.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
		}
	}

	@Override
	public int getCount() {
		// Both branches give list.size(), so the row count always equals the number of friends.
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// "0".equals is null-safe: an isChildren of null or any value other than "0" gets the
		// child layout, and only "0" gets the family layout.
		if (!"0".equals(list.get(position).getIsChildren())) {
			ViewHolder holder;
			// Both layouts share the recycled-view pool, so the tag type is checked first; a
			// recycled family row holds a Hodler tag and is inflated afresh instead of being cast.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.baby_item, null);
				holder = new ViewHolder();
				holder.baby_age = (TextView) convertView
						.findViewById(R.id.baby_age);
				holder.baby_name = (TextView) convertView
						.findViewById(R.id.baby_name);
				holder.baby_studio = (TextView) convertView
						.findViewById(R.id.baby_studio);
				holder.baby_haed = (ImageView) convertView
						.findViewById(R.id.baby_haed);
				convertView.setTag(holder);
			}
			Friend f = list.get(position);

			holder.baby_age.setVisibility(View.GONE);
			// The birthday goes in the studio field with a tab before it, and the age field is
			// hidden for every child row.
			holder.baby_studio.setText("\t" + f.getBIRTHDAY());
			if (list.get(position).getNickName() != null
					&& !list.get(position).getNickName().equals("")) {
				holder.baby_name.setText(f.getNickName());
			} else {
				holder.baby_name.setText(f.getKinshipName());
			}

			String PHOTO_URL = f.getPhotoUrl();

			ImageLoader.getInstance().displayImage(PHOTO_URL, holder.baby_haed);
		} else {

			Hodler hodler;

			if (convertView != null && convertView.getTag() instanceof Hodler) {
				hodler = (Hodler) convertView.getTag();
			} else {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.family_concern_list, null);
				hodler.photoUrl = (ImageView) convertView
						.findViewById(R.id.family_img);
				hodler.isOnline = (TextView) convertView
						.findViewById(R.id.is_online);
				hodler.lastLoginTime = (TextView) convertView
						.findViewById(R.id.family_concern_lasttime);
				hodler.measureDate = (TextView) convertView
						.findViewById(R.id.family_concern_reflush);
				hodler.glu_image = (LinearLayout) convertView
						.findViewById(R.id.glu_image);
				hodler.bp_image = (LinearLayout) convertView
						.findViewById(R.id.bp_image);
				hodler.family_person_name = (TextView) convertView
						.findViewById(R.id.family_person_name);
				hodler.is_online_image = (ImageView) convertView
						.findViewById(R.id.is_online_image);
				hodler.sugar_f = (ImageView) convertView
						.findViewById(R.id.sugar_f);
				hodler.blood_f = (ImageView) convertView
						.findViewById(R.id.blood_f);
				hodler.record_f = (ImageView) convertView
						.findViewById(R.id.record_f);
				hodler.is_online = (TextView) convertView
						.findViewById(R.id.is_online);
				hodler.is_online_tx = (TextView) convertView
						.findViewById(R.id.is_online_tx);
				hodler.start_chat = (LinearLayout) convertView
						.findViewById(R.id.start_chat);
				hodler.start_record = (LinearLayout) convertView
						.findViewById(R.id.start_record);
				// The original backgrounds are captured once at inflation so the enabled branch
				// can restore them after a disabled binding of the same recycled view replaced
				// them with family_bk_blod_1.
				hodler.glu_bg = hodler.glu_image.getBackground();
				hodler.bp_bg = hodler.bp_image.getBackground();
				hodler.record_bg = hodler.start_record.getBackground();
				convertView.setTag(hodler);
			}
			// Name fallback order: a non-empty nickname, then a non-empty kinship name, then the
			// mobile phone. For example, nickname "" and kinship name null display the phone
			// number.
			if (list.get(position).getNickName() != null
					&& !list.get(position).getNickName().equals("")) {
				hodler.family_person_name.setText(list.get(position)
						.getNickName());
			} else if (list.get(position).getKinshipName() != null
					&& !list.get(position).getKinshipName().equals("")) {
				hodler.family_person_name.setText(list.get(position)
						.getKinshipName());
			} else {
				hodler.family_person_name.setText(list.get(position)
						.getMobilePhone());
			}

			hodler.lastLoginTime.setText(list.get(position).getLastLoginTime());

			hodler.measureDate.setText(list.get(position).getMeasureDate());
			// Clears the previous friend's photo before the asynchronous load, so a recycled row
			// does not briefly show the wrong face.
			hodler.photoUrl.setImageResource(0);
			hodler.photoUrl.setTag(position);
			String userId = list.get(position).getUserId();
			hodler.glu_image.setTag(list.get(position));
			hodler.bp_image.setTag(list.get(position));
			photoUrl = list.get(position).getPhotoUrl();

			ImageLoader.getInstance().displayImage(photoUrl, hodler.photoUrl);

			// When the status is anything but "1", the icons turn gray and the three controls
			// share a plain background. The setOnClickListener calls below make these views
			// clickable again, which is why every listener re-checks the status before acting.
			if (!list.get(position).getKinShipStareStuatus().equals("1")) {
				hodler.sugar_f.setImageResource(R.drawable.single_sugar_gray);
				hodler.blood_f.setImageResource(R.drawable.single_blood_gray);
				hodler.record_f
						.setImageResource(R.drawable.family_bk_record_gray);
				hodler.glu_image.setClickable(false);
				hodler.glu_image.setBackgroundResource(R.drawable.family_bk_blod_1);
				hodler.bp_image.setClickable(false);
				hodler.bp_image.setBackgroundResource(R.drawable.family_bk_blod_1);
				hodler.start_record.setClickable(false);
				hodler.start_record
						.setBackgroundResource(R.drawable.family_bk_blod_1);
			} else {
				hodler.sugar_f.setImageResource(R.drawable.single_sugar);
				hodler.blood_f.setImageResource(R.drawable.single_blood);
				hodler.record_f.setImageResource(R.drawable.family_bk_record);
				// Puts back the backgrounds captured at inflation, undoing a gray state left by an
				// earlier binding of this view.
				hodler.glu_image.setBackgroundDrawable(hodler.glu_bg);
				hodler.bp_image.setBackgroundDrawable(hodler.bp_bg);
				hodler.start_record.setBackgroundDrawable(hodler.record_bg);
			}
			// Listeners are reinstalled on every bind so they capture this row's position. Glucose
			// and blood pressure open the same activity and differ only by fromType, "1" or "2".
			hodler.glu_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (list.get(position).getKinShipStareStuatus().equals("1")) {
						Friend friend = (Friend) view.getTag();
						Intent it = new Intent(context,
								FamilyMySugarActivity.class);
						it.putExtra("otherUserId", list.get(position)
								.getUserId());
						it.putExtra("fromType", "1");
						context.startActivity(it);
					}
				}
			});

			hodler.bp_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (list.get(position).getKinShipStareStuatus().equals("1")) {
						Friend friend = (Friend) view.getTag();
						Intent it = new Intent(context,
								FamilyMySugarActivity.class);
						it.putExtra("otherUserId", list.get(position)
								.getUserId());
						it.putExtra("fromType", "2");
						context.startActivity(it);
					}
				}
			});

			// Opens the record screen for this friend's userId, subject to the same status check.
			hodler.start_record.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (list.get(position).getKinShipStareStuatus().equals("1")) {
						Intent it = new Intent(context,
								FamilyRecordActivity.class);
						it.putExtra("otherUserId", list.get(position)
								.getUserId());
						context.startActivity(it);
					}
				}
			});

			switch (type) {
			case 1:

				// isVideoOnline "1" gives a green status text and black name, and the chat control
				// goes through the server check in getVideoOnline. "0" gives gray text and opens
				// the SMS screen directly. Any other value leaves the text, colors and listener
				// from the view's previous binding.
				if (list.get(position).getIsVideoOnline().equals("1")) {
					hodler.is_online_tx
							.setTextColor(context.getResources().getColor(
									R.color.green));
					hodler.family_person_name.setTextColor(context
							.getResources().getColor(R.color.black));
					hodler.is_online.setText("视频通话");
					hodler.is_online_image.setImageResource(R.drawable.family_bk_video);
					hodler.start_chat.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The kinship name is passed as the last argument, which
							// getVideoOnline forwards as the "idcard" extra.
							getVideoOnline(list.get(position).getUserId(), list
									.get(position).getMobilePhone(), list
									.get(position).getNickName(), list.get(
									position).getKinshipName());
						}
					});
				} else if (list.get(position).getIsVideoOnline().equals("0")) {
					hodler.is_online_tx
							.setTextColor(context.getResources().getColor(
									R.color.gray));
					hodler.family_person_name.setTextColor(context
							.getResources().getColor(R.color.gray));
					hodler.is_online.setText("发送短信");
					hodler.is_online_image.setImageResource(R.drawable.family_bk_msg);
					hodler.start_chat.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							// Forwards the phone, kinship name, kinship type string and nickname
							// so the SMS screen can address and label the message.
							Intent it = new Intent(context,
									FamilySendSmsActivity.class);
							it.putExtra("phone", list.get(position)
									.getMobilePhone());
							it.putExtra("name", list.get(position)
									.getKinshipName());
							it.putExtra("shipstr", list.get(position)
									.getKingShipTypestr());
							it.putExtra("nickName", list.get(position)
									.getNickName());
							context.startActivity(it);
						}
					});
				}
				break;
			// Type 2 leaves the chat control's text, colors and listener unchanged.
			case 2:

				break;
			}
		}
		return convertView;
	}

	// 旧版亲情关爱页 (FamilyLoveNopersonActivity) 传入的回调
	private BackToClick backToClick;
	private FamilyDieaseActivity.BackToDieaseActivity backToDieaseActivity;

	public void setBackToClick(BackToClick backToClick) {
		this.backToClick = backToClick;
	}

	public void setBackToDieaseActivity(FamilyDieaseActivity.BackToDieaseActivity backToDieaseActivity) {
		this.backToDieaseActivity = backToDieaseActivity;
	}

	/**
	 * Runs asynchronously and returns at once. The dialog stays up until one of the AsyncHttp
	 * callbacks dismisses it, and the activity launch or error message happens inside those
	 * callbacks.
	 */
	public void getVideoOnline(final String userId,
			final String monilePhone, final String name, final String idcard) {
		View v = View.inflate(context, R.layout.loading, null);
		TextView loading_content = (TextView) v
				.findViewById(R.id.loading_content);
		loading_content.setText("正在连接视频");

		final Dialog dialog1 = new Dialog(context);
		// Touches outside the dialog do not cancel it and window animations are disabled, so it
		// closes only through dismiss() in the callbacks.
		dialog1.setCanceledOnTouchOutside(false);
		// 给Dialog指定自定义View
		dialog1.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		dialog1.getWindow().setWindowAnimations(0);
		dialog1.show();

		HashMap<String, Object> map = new HashMap<String, Object>();
		// The request carries the current user's credentials from Utilities' static fields plus
		// the userId being checked.
		map.put("userName", Utilities.CURRENT_USERNAME);
		map.put("pwd", Utilities.CURRENR_PASSWORD);
		map.put("userId", userId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileGetUserInfo", parm, 1) {

			@Override
			public void onFail(Object reult) {
				dialog1.dismiss();
				Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Object reult) {
				// Dismissing first ensures the loading dialog closes on every success branch,
				// including the error ones.
				dialog1.dismiss();
				if (reult != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) reult;
					// Only a non-null map with statu "1" and a non-null user map counts as
					// success; every other shape shows the same network-failure toast.
					if (map != null && "1".equals(map.get("statu"))) {
						Map<String, Object> user = (Map<String, Object>) map
								.get("user");
						if (user != null) {
							// The relative counts as reachable if isVideoOnline is "1" or
							// onlineWay is "2" or "3". For example, isVideoOnline "0" with
							// onlineWay "3" still opens the video screen, while "0" with onlineWay
							// "1" shows the not-on-video-page dialog.
							if ("1".equals(user.get("isVideoOnline"))
									|| "2".equals(user.get("onlineWay"))
									|| "3".equals(user.get("onlineWay"))) {
								Intent it = new Intent(context,FamilyVideoActivity.class);
								it.putExtra("userId", userId);
								it.putExtra("name", name);
								it.putExtra("monilePhone", monilePhone);
								it.putExtra("idcard", idcard);
								context.startActivity(it);
							} else {
								UtilDialog
										.createDialog(context, "您的亲人不在视频页面")
										.show();
							}
						} else {
							Toast.makeText(context, "网络连接失败！",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(context, "网络连接失败！", Toast.LENGTH_SHORT)
							.show();
				}
			}
		}.execute();

	}

	/**
	 * View cache for family rows, stored as the row's tag. It also keeps the three default
	 * backgrounds used to restore enabled rows.
	 */
	class Hodler {
		ImageView photoUrl;
		TextView isOnline;
		TextView lastLoginTime;
		TextView measureDate;
		LinearLayout glu_image;
		LinearLayout bp_image;
		TextView family_person_name;
		ImageView is_online_image;
		ImageView sugar_f;
		ImageView blood_f;
		ImageView record_f;
		TextView is_online;
		TextView is_online_tx;
		LinearLayout start_chat;
		LinearLayout start_record;
		TextView kinshipType;
		TextView kinshipName;
		Drawable glu_bg;
		Drawable bp_bg;
		Drawable record_bg;
	}

	/**
	 * View cache for child rows. Its type is what getView checks to tell recycled child rows from
	 * family rows.
	 */
	class ViewHolder {
		public ImageView baby_haed;
		public TextView baby_name;
		public TextView baby_age;
		public TextView baby_studio;
	}
}

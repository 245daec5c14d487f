/*
 * Shows the signed-in user's family members in a pull-to-refresh list, lets the user add a member
 * by nickname and phone, and can open a video call with a member. The stored user name and
 * decrypted password are read once in onCreate and sent with every list reload and add request.
 * FamilyLoveService loads the list, and the result comes back as a FamilyListEvent through
 * EventBus to onEvent, which refills the shared list behind the adapter. The add dialog checks its
 * input before posting "mobileAddAffection", and a status of 1 starts another list load.
 * getVideoOnline asks the server whether a member is on the video page before it opens
 * FamilyVideoActivity.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.adapter.FriendListAdapter;
import com.fenmebex.ykhealthhouse.appservice.FamilyLoveService;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.event.FamilyListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FamilyLoveActivity extends Activity implements View.OnClickListener {

	private final String TAG = getClass().getSimpleName();

	private FamilyLoveService familyLoveService;

	PullToRefreshListView listView;

	FriendListAdapter adapter;

	/**
	 * Backing list handed to the adapter in intiView; onEvent clears and refills this same
	 * instance so that notifyDataSetChanged shows the new rows.
	 */
	ArrayList<Friend> list = new ArrayList<Friend>();

	private ImageButton ib_common_return;
	ViewStub vsLoadView;
	boolean IsNet = false;
	ArrayList<Map<String, String>> arrayList1;

	/**
	 * Holds the add dialog's current input; each opening of the dialog replaces it with a fresh
	 * Person.
	 */
	Person p;

	String userName;

	/**
	 * Stays null when the stored value cannot be decrypted, and is then sent as null in every
	 * request.
	 */
	String pwd;

	private SharedPreferencesUtil sp;

	/**
	 * The add dialog that is open now; the callbacks in addFriend close it whatever the result.
	 */
	MyDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_love);
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		// An empty or unreadable stored password leaves buf null, so pwd is not set.
		byte[] buf = Encryption.Decrypt(sp.getString("pwd", ""));
		if (buf != null) {
			pwd = new String(buf);
		}
		init();
		intiView();

	}

	/**
	 * Registers for events before asking for the list, so that the FamilyListEvent reply reaches
	 * onEvent.
	 */
	private void init() {

		// If registration fails, only a log line is written and the page goes on with no list
		// updates.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}

		if (familyLoveService == null) {
			familyLoveService = new FamilyLoveService();
		}
		familyLoveService.getDataList(userName, pwd);
	}

	/**
	 * Dereferences adapter, listView and vsLoadView, which are assigned only in intiView, so an
	 * event must not arrive before intiView has run.
	 */
	public void onEvent(FamilyListEvent event) {

		HashMap<String, Object> tempMap = event.getMap();

		if (tempMap != null) {

			// Only a status of "1" changes the rows; any other status keeps the old rows, but the
			// refresh still ends below.
			if (((String) tempMap.get("statu")).equals("1")) {

				// Clearing first makes each reload replace the rows instead of adding to them.
				list.clear();

				IsNet = true;

				List<Map<String, Object>> newList = (List<Map<String, Object>>) tempMap
						.get("kinships");

				// An empty or missing "kinships" list leaves the rows cleared and shows a
				// placeholder whose "more" link opens FamilyLoveAccountsActivity.
				if (newList != null && newList.size() != 0) {

					for (int i = 0; i < newList.size(); i++) {

						Map<String, Object> map = newList.get(i);

						Friend friend = new Friend();

						friend.setUserId((String) map.get("userId"));
						friend.setIsOnline((String) map.get("isOnline"));

						// The server key "kinshipTypeStr" goes to the setter spelled
						// setKingShipTypestr.
						friend.setKingShipTypestr((String) map
								.get("kinshipTypeStr"));
						friend.setKinshipName((String) map.get("kinshipName"));

						friend.setLastLoginTime((String) map
								.get("lastLoginTime"));
						friend.setMeasureDate((String) map.get("measureDate"));

						friend.setMobilePhone((String) map.get("mobilePhone"));

						friend.setNickName((String) map.get("nickName"));
						friend.setOnlineWay((String) map.get("onlineWay"));
						friend.setPhotoUrl((String) map.get("photoUrl"));
						friend.setSex((String) map.get("sex"));
						friend.setIsVideoOnline((String) map.get("isVideoOnline"));
						friend.setIdcard((String) map.get("idCard"));
						friend.setStareStatus((String) map.get("stareStatus"));
						friend.setKinShipStareStuatus((String) map.get("kinShipStareStuatus"));
						friend.setIsChildren((String) map.get("isChildren"));
						friend.setBIRTHDAY((String) map.get("BIRTHDAY"));
						
						

						list.add(friend);
					}
				} else {
					View v = View.inflate(getBaseContext(),
							R.layout.family_love_person_item_empty, null);
					v.findViewById(R.id.tv_more).setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent i = new Intent(getBaseContext(),
											FamilyLoveAccountsActivity.class);
									startActivity(i);
								}
							});
					listView.setEmptyContentView(v);

				}

			}

			// Runs for every non-null event, so the pull-to-refresh spinner stops even when the
			// server reports a failure.
			adapter.notifyDataSetChanged();

			listView.onRefreshComplete();

			// Hides the page's loading view.
			vsLoadView.setVisibility(View.GONE);

		}

	}

	@Override
	public void onClick(View view) {
		// The return button closes the page, and add_person opens the add dialog.
		switch (view.getId()) {
		case R.id.ib_common_return:
			finish();
			break;
		case R.id.add_person:
			showAddDialog();
			break;

		}
	}

	/**
	 * Builds a new dialog each time; a touch outside it does not close it, so the user leaves only
	 * through the back button or a server reply.
	 */
	@SuppressLint("InflateParams")
	private void showAddDialog() {
		dialog = new MyDialog(this);
		View customView = View.inflate(getBaseContext(),
				R.layout.family_love_info, null);
		sp = SharedPreferencesUtil
				.getInstance(getApplicationContext());
		dialog.setView(customView);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// Listeners are bound after show, on the views inflated for this dialog.
		intiView(customView, dialog);

	}

	/**
	 * Wires the dialog's buttons to one listener that resets the input, validates and submits it,
	 * or closes the dialog.
	 */
	private void intiView(View CustomView, final Dialog dialog) {
		Button bt_family_info_back = (Button) CustomView
				.findViewById(R.id.bt_family_back);
		final EditText edit_nickName = (EditText) CustomView
				.findViewById(R.id.tv_family_nicheng);
		final EditText edittext_phone = (EditText) CustomView
				.findViewById(R.id.tv_family_phone);
		final TextView family_tishi = (TextView) CustomView
				.findViewById(R.id.family_tishi);
		Button family_ib_reback = (Button) CustomView
				.findViewById(R.id.family_ib_reback);
		Button bt_family_info_OK = (Button) CustomView
				.findViewById(R.id.bt_family_ok);
		final LinearLayout ll_family_10 = (LinearLayout) CustomView
				.findViewById(R.id.ll_family_10);
		
		// Uses the stub inside the dialog and leaves the page's stub reference as it is.
		final ViewStub vsLoadView = (ViewStub) CustomView
				.findViewById(R.id.vsLoadView);
		this.p = new Person();
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.family_ib_reback:
					FamilyLoveActivity.this.p.setNickName("");
					FamilyLoveActivity.this.p.setPhone("");
					edit_nickName.setText("");
					edittext_phone.setText("");
					break;
				case R.id.bt_family_ok:
					// All spaces are removed from the nickname, so " Li Ming " becomes "LiMing",
					// while the phone is only trimmed at its ends.
					String str = edit_nickName.getText().toString()
							.replaceAll(" ", "");
					FamilyLoveActivity.this.p.setNickName(str + "");
					FamilyLoveActivity.this.p.setPhone(edittext_phone.getText()
							.toString().trim() + "");

					// 匹配手机号
					Pattern pattern = Pattern
							.compile("^[1][3-9][0-9]{9}$");
					Matcher matcher = pattern.matcher(edittext_phone.getText()
							.toString().trim());
					// The checks run in order (empty nickname, empty phone, format, own number),
					// and the first failure shows its message and stops the submit.
					if ("".equals(FamilyLoveActivity.this.p.getNickName())) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您还未填写昵称");
						break;
					}

					if ("".equals(FamilyLoveActivity.this.p.getPhone().trim())) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您还未填写手机号码");
						break;
					}

					if (!TextUtils.isEmpty(edittext_phone.getText().toString()
							.trim()) && !matcher.find()) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您输入的手机号码格式不正确");
						break;
					}
					
					// Compares the trimmed phone with the stored phone and user name.
					if (FamilyLoveActivity.this.p.getPhone().equals(sp.getString("mobilePhone", ""))
							|| FamilyLoveActivity.this.p.getPhone().equals(userName)) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您不能添加自己为好友");
						break;
					}

					// The dialog's stub is inflated only while it is not on screen, and then the
					// form is swapped for the loading view.
					if(!vsLoadView.isShown()){
						vsLoadView.inflate();
					}
					ll_family_10.setVisibility(View.GONE);
					vsLoadView.setVisibility(View.VISIBLE);

					addFriend(FamilyLoveActivity.this.p);// 添加好友方法调用
					break;
				case R.id.bt_family_back:
					dialog.dismiss();
					break;
				}
			}
		};
		// The two text fields share the listener, but no case matches their ids, so tapping them
		// has no effect here.
		edit_nickName.setOnClickListener(listener);
		edittext_phone.setOnClickListener(listener);
		family_ib_reback.setOnClickListener(listener);
		bt_family_info_OK.setOnClickListener(listener);
		bt_family_info_back.setOnClickListener(listener);
	}

	/**
	 * Posts the user's credentials with the nickname and phone; the reply's "statu" string picks
	 * the toast.
	 */
	private void addFriend(Person p) {

		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("userName", userName);
		map.put("pwd", pwd);

		map.put("nickName", p.getNickName());
		map.put("phone", p.getPhone());

		MyParcel parm = new MyParcel();

		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileAddAffection", parm, 0) {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {

				String statuStr = (String) ((Map<String, Object>) reult)
						.get("statu");

				// A null or non-numeric status is treated as an unlisted status.
				byte status = -1;
				try {
					status = Byte.parseByte(statuStr);
				} catch (NumberFormatException e) {
					Log.i(TAG, "mobileAddAffection    statu    " + statuStr);
				}

				// Only status 1 reloads the list. A status not listed here closes the dialog.
				switch (status) {

				// Statuses 0, 3, 4 and 5 each show their own message and close the dialog without
				// a reload.
				case 0:
					// 添加失败
					
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 1:
					// 添加成功
					
					Toast.makeText(getApplicationContext(), "恭喜你添加成功", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					// The reload comes back through onEvent, so the new member appears once the
					// event arrives.
					familyLoveService.getDataList(userName, pwd);
					break;
				case 3:
					// 添加失败（身份证不符合条件）
					Toast.makeText(getApplicationContext(), "身份证不符合要求", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 4:
					// 添加失败（手机号不符合条件）
					Toast.makeText(getApplicationContext(), "手机号不符合要求", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				case 5:
					// 不能重复添加
					Toast.makeText(getApplicationContext(), "重复添加", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				default:
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				}

			}

			@Override
			public void onFail(Object reult) {
				Toast.makeText(getApplicationContext(),
						"获取失败" + reult.toString(), Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}

		};

		ah.execute();
	}

	/**
	 * Both fields start as "", and the dialog always passes strings with + "" appended, so the
	 * getters used in validation return non-null values.
	 */
	class Person {
		String nickName = "";
		String phone = "";

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

	}

	/**
	 * Binds the page views, shows the page's loading stub until the first event hides it, and
	 * attaches the adapter to the shared list.
	 */
	public void intiView() {
		((TextView) findViewById(R.id.tv_common_title_text))
				.setText("亲情关爱");
		listView = (PullToRefreshListView) findViewById(R.id.family_listview);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		
		if(!vsLoadView.isShown()){
			vsLoadView.inflate();
		}
		
		adapter = new FriendListAdapter(this, list, 1);
		listView.setAdapter(adapter);
		ib_common_return.setOnClickListener(this);

		// A pull only starts a new load; onEvent fills the rows and calls onRefreshComplete.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				familyLoveService.getDataList(userName, pwd);
			}
		});

	}

	/**
	 * Uses the credentials in Utilities rather than this page's userName and pwd fields.
	 */
	public void getVideoOnline(final String userId, final String monilePhone,
			final String name, final String idcard) {
		View v = View.inflate(getBaseContext(), R.layout.loading, null);
		((TextView) v.findViewById(R.id.loading_content)).setText("正在连接视频");
		final Dialog dialog = new Dialog(this);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// Passing 0 turns off the window animation, so the loading dialog appears and disappears
		// at once.
		dialog.getWindow().setWindowAnimations(0);
		dialog.show();

		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", Utilities.CURRENT_USERNAME);
		map.put("pwd", Utilities.CURRENR_PASSWORD);
		map.put("userId", userId);

		MyParcel parcel = new MyParcel();
		parcel.setMap(map);

		new AsyncHttp("mobileGetUserInfo", parcel, 1) {

			@Override
			public void onFail(Object reult) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "网络连接失败！",
						Toast.LENGTH_SHORT).show();
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object reult) {
				// The dialog is closed before any check, so every server reply removes the loading
				// view.
				dialog.dismiss();
				if (reult == null) {
					Toast.makeText(getApplicationContext(), "网络连接失败！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				if (map == null) {
					Toast.makeText(getApplicationContext(), "网络连接失败！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Object stu = map.get("statu");
				// A null reply, a status other than "1" and a missing "user" map all show the same
				// connection-failed toast.
				if (!"1".equals(stu)) {
					Toast.makeText(getApplicationContext(), "网络连接失败！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Map<String, Object> userInfo = (Map<String, Object>) map
						.get("user");
				if (userInfo != null) {
					// Opens the video page only when the member's "isVideoOnline" is "1", and
					// passes along the id, name, phone and ID card given by the caller.
					if ("1".equals(userInfo.get("isVideoOnline"))) {
						Intent intent = new Intent(getBaseContext(),
								FamilyVideoActivity.class);
						intent.putExtra("userId", userId);
						intent.putExtra("name", name);
						intent.putExtra("monilePhone", monilePhone);
						intent.putExtra("idcard", idcard);
						startActivity(intent);
					} else {
						UtilDialog.createDialog(getApplicationContext(),
								"您的亲人不在视频页面").show();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络连接失败！",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	/**
	 * Matches the registration in init, so that the bus no longer holds this activity once it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

}

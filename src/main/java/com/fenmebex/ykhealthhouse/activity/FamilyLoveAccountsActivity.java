/*
 * Shows the signed-in user's family accounts in a pull-to-refresh list and lets the user add a
 * relative or a baby, or remove one. onCreate reads the user name, user id and decrypted password
 * from shared preferences, registers the page with EventBus and builds the list. Every onResume,
 * pull-to-refresh and successful add or delete calls FamilyLoveService.getDataList, and the answer
 * comes back as a FamilyListEvent that onEvent turns into rows in the shared list field. Adding
 * goes from a relationship picker, optionally through a free-text relationship dialog, to a
 * validated add form that calls addFriend. A long press on a row opens a confirmation that calls
 * deleteBaby or deletePerson, and every request carries userName and pwd.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.adapter.FriendAccountListAdapter;
import com.fenmebex.ykhealthhouse.appservice.FamilyLoveService;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.event.FamilyListEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The page's own buttons are wired with setOnClickListener(this), so their taps arrive in this
 * class's onClick.
 */
public class FamilyLoveAccountsActivity extends Activity implements
		OnClickListener {

	/**
	 * Used as the log tag in init and in addFriend's status parsing.
	 */
	private final String TAG = getClass().getSimpleName();
	private ImageButton ib_common_return;
	private TextView add_person;
	private View add_baby;
	/**
	 * Kept in a field so the picker's listener can dismiss it after any choice.
	 */
	private Dialog familyShipDialog;
	PullToRefreshListView listView;
	FriendAccountListAdapter adapter;
	/**
	 * The adapter is built with this same list instance in intiView, so onEvent must change it in
	 * place with clear and add; assigning a new list here would leave the adapter holding the old
	 * one.
	 */
	ArrayList<Friend> list = new ArrayList<Friend>();
	ArrayList<Map<String, String>> arrayList1;
	String userName;
	String userId;
	/**
	 * Stays null when Encryption.Decrypt returns null, and is then put into request maps as null.
	 */
	String pwd;
	/**
	 * The add form currently open; addFriend's callbacks dismiss whatever instance this field
	 * holds when the response arrives.
	 */
	MyDialog dialog;
	Person p;
	/**
	 * The page-level loading stub, inflated in intiView and hidden by onEvent after each list
	 * result.
	 */
	ViewStub vsLoadView;
	private FamilyLoveService familyLoveService;
	/**
	 * The long-press confirmation; the callbacks of deleteBaby and deletePerson dismiss it.
	 */
	MyDialog myDialog;
	private SharedPreferencesUtil sp;
	/**
	 * Refreshed from each list event, but the adapter receives the value held when intiView runs
	 * in onCreate, before any event has arrived.
	 */
	String isHaveArchive;
	boolean IsNet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_love_accounts);
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		userId = sp.getString("userId", "");
		// The stored password is kept encrypted in preferences and is decrypted once here for use
		// in every request.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		// init must come before any list request, because onResume and the refresh listener call
		// familyLoveService, which init creates.
		init();
		intiView();

	}

	private void init() {
		try {
			// A failed registration is only logged, and the page then receives no list events.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		// Created once and reused by onResume, pull-to-refresh and the refresh after a successful
		// add or delete.
		if (familyLoveService == null)
			familyLoveService = new FamilyLoveService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-requesting on every resume also covers returning from AddBabyActivity, so a newly
		// added baby shows up.
		familyLoveService.getDataList(userName, pwd);
	}

	/**
	 * EventBus 2 calls methods named onEvent on the thread that posted the event; because this
	 * method touches views, the event has to be posted on the main thread.
	 */
	public void onEvent(FamilyListEvent event) {
		HashMap<String, Object> tempMap = event.getMap();
		isHaveArchive = (String) tempMap.get("isHaveArchive");
		if (tempMap != null) {
			if (((String) tempMap.get("statu")).equals("1")) {
				// Clearing first keeps repeated refreshes from duplicating rows.
				list.clear();
				IsNet = true;
				List<Map<String, Object>> newList = (List<Map<String, Object>>) tempMap
						.get("kinships");
				// With statu "1" and an empty or missing kinships list, the rows are already
				// cleared, so the page ends up showing only the empty-state text.
				if (newList != null && newList.size() != 0) {
					if (newList != null && newList.size() != 0) {
						for (int i = 0; i < newList.size(); i++) {
							Map<String, Object> map = newList.get(i);
							// Each server map becomes one Friend; keys are read exactly as sent,
							// for example "idCard" into setIdcard and "children_experts" into
							// setChildrenExperts, and every value is cast to String.
							Friend friend = new Friend();
							friend.setUserId((String) map.get("userId"));
							friend.setIsOnline((String) map.get("isOnline"));
							friend.setKingShipTypestr((String) map
									.get("kinshipTypeStr"));
							friend.setKinshipName((String) map
									.get("kinshipName"));
							friend.setLastLoginTime((String) map
									.get("lastLoginTime"));
							friend.setMeasureDate((String) map
									.get("measureDate"));
							friend.setMobilePhone((String) map
									.get("mobilePhone"));
							friend.setNickName((String) map.get("nickName"));
							friend.setOnlineWay((String) map.get("onlineWay"));
							friend.setPhotoUrl((String) map.get("photoUrl"));
							friend.setSex((String) map.get("sex"));
							friend.setIsVideoOnline((String) map.get("isVideoOnline"));
							friend.setIdcard((String) map.get("idCard"));
							friend.setPersonKinshipId((String) map
									.get("personKinshipId"));
							friend.setStareStatus((String) map
									.get("stareStatus"));
							friend.setIsChildren((String) map
									.get("isChildren"));
							friend.setBIRTHDAY((String) map.get("BIRTHDAY"));
							friend.setGuardianId((String) map
									.get("guardianId"));
							friend.setChildrenExperts((String) map
									.get("children_experts"));
							
							list.add(friend);
						}
					}
				} else {
					// 为空

					listView.setEmptyContent(getString(R.string.health_family_empty));
				}
			}
			// Runs for any non-null map, whatever its status, so the refresh spinner and the
			// loading stub are cleared on failures too; the old rows stay when statu is not "1".
			adapter.notifyDataSetChanged();
			listView.onRefreshComplete();
			vsLoadView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_common_return:
			this.finish();
			break;
		case R.id.add_person:// 颁布指令：添加亲人

			// Opens the bottom relationship picker, which leads to the add form.
			showFamilyShipDialog();

			break;
		case R.id.add_baby:// 颁布指令：添加宝宝
			// Adding a baby leaves this page; onResume reloads the list on return.
			Intent intent = new Intent(this, AddBabyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择亲人关系对话框
	 * */
	private void showFamilyShipDialog() {
		// A new dialog is built on every tap and replaces the previous one in the field.
		familyShipDialog = new Dialog(this);
		View v = LayoutInflater.from(this).inflate(R.layout.dialog_thatsaid,
				null);
		TextView tv = (TextView) v.findViewById(R.id.title_text);
		tv.setText("选择亲人关系：");
		// The fixed relationships pass their name straight to showAddDialog, "other" opens the
		// free-text dialog, and baby starts AddBabyActivity.
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_baba:// 爸爸
					showAddDialog("爸爸");
					break;
				case R.id.btn_mama:// 妈妈
					showAddDialog("妈妈");
					break;
				case R.id.btn_yeye:// 爷爷
					showAddDialog("爷爷");
					break;
				case R.id.btn_nainai:// 奶奶
					showAddDialog("奶奶");
					break;
				case R.id.btn_qita:// 其他
					inFamilyShipDialog();
					break;
				case R.id.btn_waipo:// 外婆
					showAddDialog("外婆");
					break;
				case R.id.btn_waigong:// 外公
					showAddDialog("外公");
					break;
				case R.id.btn_baby:// 宝宝
					Intent intent = new Intent(
							FamilyLoveAccountsActivity.this,
							AddBabyActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
				// Dismissing after the switch closes the picker whichever button was pressed.
				if (familyShipDialog != null && familyShipDialog.isShowing()) {
					familyShipDialog.dismiss();
				}
			}
		};

		// 关系按钮
		v.findViewById(R.id.btn_baba).setOnClickListener(listener);
		v.findViewById(R.id.btn_mama).setOnClickListener(listener);
		v.findViewById(R.id.btn_yeye).setOnClickListener(listener);
		v.findViewById(R.id.btn_qita).setOnClickListener(listener);
		v.findViewById(R.id.btn_waipo).setOnClickListener(listener);
		v.findViewById(R.id.btn_nainai).setOnClickListener(listener);
		v.findViewById(R.id.btn_waigong).setOnClickListener(listener);
		// 显示宝宝按钮
		View baby = v.findViewById(R.id.btn_baby);
		baby.setOnClickListener(listener);
		// The baby button is made visible here whatever its state in the layout.
		baby.setVisibility(View.VISIBLE);

		// 底部全宽显示
		familyShipDialog.setContentView(v);
		Window win = familyShipDialog.getWindow();
		// Zero decor padding together with MATCH_PARENT width lets the dialog span the whole
		// screen width, and bottom gravity anchors it to the lower edge.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
		familyShipDialog.show();
	}

	/**
	 * 弹出自己输入关系对话框
	 */
	private void inFamilyShipDialog() {
		// A local dialog, captured by both listeners and separate from the dialog field used by
		// the add form.
		final MyDialog dialog = new MyDialog(this);
		final View view = View.inflate(this, R.layout.family_love_info_ship,
				null);
		final EditText nicheng = (EditText) view
				.findViewById(R.id.tv_family_nicheng);
		// 输入关系的确定
		view.findViewById(R.id.bt_family_ok).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Hides the soft keyboard opened for the text field before the dialog goes
						// away.
						UIHelper.hideKeyboard(FamilyLoveAccountsActivity.this,
								view);
						// The trimmed text becomes the locked relationship name; an empty entry
						// still opens the add form, where pressing OK then shows the
						// missing-nickname hint.
						String ship = nicheng.getText().toString().trim();
						showAddDialog(ship);
						dialog.dismiss();
					}
				});
		// 输入关系的返回
		view.findViewById(R.id.bt_family_back).setOnClickListener(
				new OnClickListener() {
					// 返回
					@Override
					public void onClick(View v) {
						UIHelper.hideKeyboard(FamilyLoveAccountsActivity.this,
								view);
						dialog.dismiss();
					}
				});
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * 添加亲人dialog
	 * 
	 * @param ship
	 *            关系
	 */
	private void showAddDialog(String ship) {
		// Stored in the field so addFriend's callbacks can close this form.
		dialog = new MyDialog(this);
		final View customView = View.inflate(getBaseContext(),
				R.layout.family_love_info, null);
		// Reloaded here because the validation below compares the phone against the stored
		// mobilePhone.
		sp = SharedPreferencesUtil.getInstance(getApplicationContext());
		dialog.setView(customView);
		// Only the form's back button or a server response closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		intiView(customView, dialog, ship);

	}

	/**
	 * 定义并绑定添加亲人dialog控件
	 * 
	 * @param dialog
	 */
	private void intiView(final View CustomView, final Dialog dialog,
			final String ship) {
		Button bt_family_info_back = (Button) CustomView
				.findViewById(R.id.bt_family_back);// 返回
		final EditText edit_nickName = (EditText) CustomView
				.findViewById(R.id.tv_family_nicheng);// 昵称输入框
		final EditText edittext_phone = (EditText) CustomView
				.findViewById(R.id.tv_family_phone);// 添加亲人电话输入
		final TextView family_tishi = (TextView) CustomView
				.findViewById(R.id.family_tishi);// 提示家人信息
		final Button family_ib_reback = (Button) CustomView
				.findViewById(R.id.family_ib_reback);// 右边重置图标
		Button bt_family_info_OK = (Button) CustomView
				.findViewById(R.id.bt_family_ok);// "确定"按钮
		final LinearLayout ll_family_10 = (LinearLayout) CustomView
				.findViewById(R.id.ll_family_10);
		// The dialog's own loading stub; the page's stub stays in the field for onEvent.
		final ViewStub vsLoadView = (ViewStub) CustomView.findViewById(R.id.vsLoadView);// viewStub控件
		// A fresh record per form, so a new add starts with no nickname or phone.
		p = new Person();
		// The relationship name fills the nickname and is locked, so the nickname sent to the
		// server is always that relationship.
		edit_nickName.setText(ship);
		edit_nickName.setEnabled(false);
		OnClickListener listener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// Reset puts the relationship name back and clears the phone, but leaves any hint
				// text showing.
				case R.id.family_ib_reback:// 清空
					p.setNickName("");
					p.setPhone("");
					edit_nickName.setText(ship);
					edittext_phone.setText("");
					break;

				case R.id.bt_family_ok:// 点击"确定",添加亲人
					// Removes every space, not only the outer ones, so "外 婆" becomes "外婆".
					String str = edit_nickName.getText().toString()
							.replaceAll(" ", "");
					p.setNickName(str + "");
					p.setPhone(edittext_phone.getText().toString().trim() + "");
					// Accepts 11 digits that start with 1 and then 3 to 9, e.g.
					// "13800000000".
					Pattern pattern = Pattern.compile("^[1][3-9][0-9]{9}$");
					Matcher matcher = pattern.matcher(edittext_phone.getText()
							.toString().trim());
					// Checks run in order (nickname, empty phone, phone format, own number), and
					// the first failure shows its hint and leaves the switch without sending
					// anything; "1380000000" has ten digits and "12800000000" has 2 as its second
					// digit, so both fail the format check.
					if ("".equals(p.getNickName())) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您还未填写昵称");
						break;
					} else if ("".equals(p.getPhone().trim())) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您还未填写手机号码");
						break;
					} else if (!TextUtils.isEmpty(edittext_phone.getText()
							.toString().trim()) && !matcher.find()) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您输入的手机号码格式不正确");
						break;
					} else if (p.getPhone().equals(sp.getString("mobilePhone", ""))
							|| p.getPhone().equals(userName)) {
						family_tishi.setVisibility(View.VISIBLE);
						family_tishi.setText("* 您不能添加自己为好友");
						break;
					} else {
						if (!vsLoadView.isShown()) {
							vsLoadView.inflate();
						}
						// The form fields are hidden and the form's loading stub is shown while
						// the request runs.
						ll_family_10.setVisibility(View.GONE);
						vsLoadView.setVisibility(View.VISIBLE);
						// The form stays open until addFriend's callback dismisses it.
						addFriend(p);
					}
					break;
				case R.id.bt_family_back:// 返回
					dialog.dismiss();
					break;
				default:
					break;
				}

			}
		};
		// The two text fields get the shared listener too, but their ids fall to the default
		// branch, so tapping them does nothing.
		edit_nickName.setOnClickListener(listener);
		edittext_phone.setOnClickListener(listener);
		family_ib_reback.setOnClickListener(listener);
		bt_family_info_OK.setOnClickListener(listener);
		bt_family_info_back.setOnClickListener(listener);
	}

	/**
	 * 添加亲人
	 * 
	 * @param p
	 *            昵称，电话
	 */
	private void addFriend(Person p) {
		// The request carries the credentials plus the relationship name as nickName and the
		// entered phone.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("nickName", p.getNickName());
		map.put("phone", p.getPhone());
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileAddAffection", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
				// {"statu":"1"}
				// 1成功
				// 0.失败
				// 3.身份证不符合要求
				// 4.手机号不符合要求
				// 5.您已添加过
				String statuStr = (String) ((Map) reult).get("statu");
				// A null or non-numeric status is treated as an unlisted status.
				byte status = -1;
				try {
					status = Byte.parseByte(statuStr);
				} catch (NumberFormatException e) {
					Log.i(TAG, "mobileAddAffection    statu    " + statuStr);
				}
				// Every status closes the form, but only 1 reloads the list; for example "5" shows
				// the already-added toast, and an unlisted or unparsable status shows the generic
				// failure toast.
				switch (status) {
				case 0:
					Toast.makeText(getApplicationContext(), "关系建立失败", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "亲友关系建立成功", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					// The reload reaches onEvent, which rebuilds the rows with the new relative.
					familyLoveService.getDataList(userName, pwd);
					break;
				case 3:
					Toast.makeText(getApplicationContext(), "身份证不符合要求", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), "手机号不符合要求", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					break;
				case 5:
					Toast.makeText(getApplicationContext(), "您已添加过", Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					break;
				default:
					Toast.makeText(getApplicationContext(), "关系建立失败", Toast.LENGTH_SHORT)
							.show();
					dialog.dismiss();
					break;
				}
			}

			@Override
			public void onFail(Object reult) {
				// The failure text is appended to the toast, and the form is closed.
				Toast.makeText(getApplicationContext(), "获取失败" + reult.toString(),
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		};
		ah.execute();
	}

	/**
	 * 对控件初始化
	 */
	public void intiView() {
		// Binds the page's views; this no-argument version is the one onCreate calls.
		listView = (PullToRefreshListView) findViewById(R.id.family_listview);
		vsLoadView = (ViewStub) findViewById(R.id.vsLoadView);// viewStub控件
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		add_person = (TextView) findViewById(R.id.add_person);// 添加亲人
		add_baby = findViewById(R.id.add_baby);// 添加宝宝
		ib_common_return.setOnClickListener(this);
		add_person.setOnClickListener(this);
		add_baby.setOnClickListener(this);
		// The page's loading stub is inflated up front, so it shows until the first onEvent hides
		// it.
		if (!vsLoadView.isShown()) {
			vsLoadView.inflate();
		}
		// The adapter shares the list field, so later notifyDataSetChanged calls pick up the
		// changes that onEvent makes to it.
		adapter = new FriendAccountListAdapter(this, list, 1, isHaveArchive);
		listView.setAdapter(adapter);
		ListOnRefresh();// 调用刷新函数
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracting one maps the position reported by the pull-to-refresh list onto the
				// list field, so position 1 reads list.get(0).
				final Friend friends = list.get(position - 1);
				showMyDialog(friends);
				return false;
			}
		});
	}

	/**
	 * 刷新,真实调用联网获取数据方法
	 */
	private void ListOnRefresh() {
		// Pulling only sends the request; onEvent stops the spinner with onRefreshComplete when
		// the result arrives.
		listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				familyLoveService.getDataList(userName, pwd);
			}
		});

	}

	/**
	 * @param friend
	 *            长按listView条目所弹出的自定义对话框
	 */
	private void showMyDialog(final Friend friend) {
		// A new confirmation is built for each long press and kept in the field for the delete
		// callbacks.
		myDialog = new MyDialog(this);
		myDialog.setTitle("提示：");
		// Any isChildren value other than "0", null included, takes the baby path.
		if (!"0".equals(friend.getIsChildren())) {// "0"代表亲人
													// 否则代表宝宝
			String name;
			// The name shown is the nickname if present, otherwise the kinshipName; the last
			// branch also uses kinshipName, so a missing one leaves the name blank in the prompt.
			if (friend.getNickName() != null
					&& !friend.getNickName().equals("")) {
				name = friend.getNickName();
			} else if (friend.getKinshipName() != null
					&& !friend.getKinshipName().equals("")) {
				name = friend.getKinshipName();
			} else {
				name = friend.getKinshipName();
			}
			myDialog.setContent("您将要删除宝宝 " + name);
			myDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A baby is removed by its own user id together with its guardianId.
					deleteBaby(friend.getUserId(), friend.getGuardianId());
				}
			});
			myDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					myDialog.dismiss();
				}
			});
		} else {// 亲人解除关系
			// For a relative the name falls back from nickname to kinshipName to mobile phone.
			String name;
			if (friend.getNickName() != null
					&& !friend.getNickName().equals("")) {
				name = friend.getNickName();
			} else if (friend.getKinshipName() != null
					&& !friend.getKinshipName().equals("")) {
				name = friend.getKinshipName();
			} else {
				name = friend.getMobilePhone();
			}
			myDialog.setContent("您将和 " + name + " 亲友解除关系");
			myDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A relative is unlinked by the id of the relationship record, not by the
					// relative's user id.
					deletePerson(friend.getPersonKinshipId());
				}
			});
			myDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					myDialog.dismiss();
				}
			});
		}
		myDialog.show();
	}

	/**
	 * 删除宝宝
	 * 
	 * @param childrenUserId
	 * @param guardianId
	 */
	private void deleteBaby(String childrenUserId, String guardianId) {
		// The logged-in userId is sent as the guardian, alongside the child's id, guardianId and
		// the credentials.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("guardianUserId", userId);
		map.put("childrenUserId", childrenUserId);
		map.put("guardianId", guardianId);
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileDeleteChildrens", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
				// {"statu":"1"}
				// 1成功
				// 0.失败

				String statuStr = (String) ((Map) reult).get("statu");
				byte status = Byte.parseByte(statuStr);
				// Only 0 and 1 show a toast, and 1 also reloads the list; any other status closes
				// the confirmation without a message.
				switch (status) {
				case 0:
					Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
					familyLoveService.getDataList(userName, pwd);
					break;
				default:
					break;
				}
				myDialog.dismiss();

			}

			@Override
			public void onFail(Object reult) {
				Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
				myDialog.dismiss();
			}
		}.execute();
	}

	/**
	 * 删除亲人
	 * 
	 * @param personKinshipIds
	 */
	private void deletePerson(String personKinshipIds) {
		// A single relationship id is sent under the plural key personKinshipIds.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("personKinshipIds", personKinshipIds);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah = new AsyncHttp("mobileCancelKinship", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
				// {"statu":"1"}
				// 1成功
				// 0.失败

				String statuStr = (String) ((Map) reult).get("statu");
				byte status = Byte.parseByte(statuStr);
				// Statuses 0 and 1 show a toast and close the confirmation; any other value does
				// neither here.
				switch (status) {
				case 0:
					Toast.makeText(getApplicationContext(), "解绑失败", Toast.LENGTH_SHORT).show();
					myDialog.dismiss();
					break;
				case 1:
					Toast.makeText(getApplicationContext(), "关系解绑成功", Toast.LENGTH_SHORT).show();
					myDialog.dismiss();
					familyLoveService.getDataList(userName, pwd);
					break;
				default:
					break;
				}
			}

			@Override
			public void onFail(Object reult) {
				// A failed request shows its result text, and this callback does not close the
				// confirmation.
				Toast.makeText(getApplicationContext(),
						"解绑失败" + reult.toString(), Toast.LENGTH_SHORT).show();
			}
		};
		ah.execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the registration made in init, so the finished page receives no more list events.
		EventBus.getDefault().unregister(this);
	}
}

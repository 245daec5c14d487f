/*
 * Shows a sign-in dialog, sends login or registration requests, and ends sessions by clearing
 * stored credentials and notifying the server. The dialog fills in the last saved account or the
 * device phone number, then on submit writes the user name and password into the shared fields
 * that login() reads. login() posts those fields with device details; a success status writes the
 * returned profile into SharedPreferences and the static Utilities fields, and every outcome is
 * reported to the LoginListener or, if none is set, shown as a Toast. logout() reads the stored
 * credentials back and hands them to loginOut(), which wipes the local session keys before calling
 * the server.
 */
package com.fenmebex.ykhealthhouse.appservice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.activity.ForgetPassword;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.IdCardUtils;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.utils.UserLoginListViewChat;
import com.fenmebex.ykhealthhouse.utils.Utilities;
import com.fenmebex.ykhealthhouse.view.SwitchButton;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UserLoginService {
	/**
	 * Used for the dialog, Toasts and starting ForgetPassword; dialogLogin() only works when this
	 * is an Activity.
	 */
	private Context mContext;
	private MyDialog dialog;
	/**
	 * Shared between the dialog and login(): the dialog overwrites both fields on each submit, and
	 * login() sends whatever they hold.
	 */
	private String userName;
	private String password;
	private SharedPreferencesUtil sp;
	private LoginListener loginListener;
	/**
	 * Sent as fromType and stored back as "userType" after success; unless passed in, it comes
	 * from the saved "userType" with 11 as the default.
	 */
	private int fromType;
	private SuccessListener successListener;

	/**
	 * With this constructor login() sends nothing until dialogLogin() has set the user name and
	 * password.
	 */
	public UserLoginService(Context context) {
		this.mContext = context;
		this.sp = SharedPreferencesUtil.getInstance(context);
		this.fromType = sp.getInt("userType", 11);
	}

	public UserLoginService(Context context, String userName, String password) {
		this.mContext = context;
		this.userName = userName;
		this.password = password;
		this.sp = SharedPreferencesUtil.getInstance(context);
		this.fromType = sp.getInt("userType", 11);
	}

	/**
	 * Unlike the other constructors, this one ignores the saved "userType" and uses the given
	 * fromType.
	 */
	public UserLoginService(Context context, String userName, String password, int fromType) {
		this.mContext = context;
		this.userName = userName;
		this.password = password;
		this.fromType = fromType;
		this.sp = SharedPreferencesUtil.getInstance(context);
	}

	/**
	 * Does nothing unless mContext is an Activity, because the dialog and keyboard helpers need
	 * one.
	 */
	public void dialogLogin() {
		if (mContext instanceof Activity) {
			final Activity activity = (Activity) mContext;
			dialog = new MyDialog(activity);
			final View view = View.inflate(activity, R.layout.ask_login_in_pager,
					null);
			final EditText tv_login_username = (EditText) view
					.findViewById(R.id.tv_login_username);
			final EditText tv_login_password = (EditText) view
					.findViewById(R.id.tv_login_password);
			final View rl_login_password = view.findViewById(R.id.rl_login_password);
			final SwitchButton password_mode = (SwitchButton) view.findViewById(R.id.password_mode);
			final CheckBox ckb_ispwd = (CheckBox) view.findViewById(R.id.ckb_ispwd);
			final ImageView iv_isPwd = (ImageView) view.findViewById(R.id.iv_isPwd);
			iv_isPwd.setVisibility(View.GONE);

			// Switching the password mode on hides the password row, because the submit handler
			// then derives the password from the user name.
			password_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked) {
					if (isChecked) {
						rl_login_password.setVisibility(View.GONE);
					} else {

						rl_login_password.setVisibility(View.VISIBLE);
					}
				}
			});
			// Saved accounts are read in stored order and the first one fills the form; the raw
			// user name goes into the tag, while the text may show the form returned by
			// IdCardUtils.editUserName.
			final List<Map<String, String>> userListMap = sp.getListMap("userListMap");
			if (userListMap != null && userListMap.size() > 0) {
				Map<String, String> map2 = userListMap.get(0);
				userName = map2.get("userName");
				password = map2.get("pwd");
				// A stored password is kept encrypted; if Decrypt returns null the encrypted text
				// stays in password.
				if (!TextUtils.isEmpty(password)) {
					byte[] pwdByte = Encryption.Decrypt(password);
					if (pwdByte != null) {
						password = new String(pwdByte);
					}
				}
				String userNameType = map2.get("userNameType");
				userName = IdCardUtils.editUserName(userName, userNameType);
				if (!TextUtils.isEmpty(userName)) {
					tv_login_username.setText(userName);
					tv_login_username.setTag(map2.get("userName"));
				}
				// The password is filled in only when the entry is marked "1" for isPwd and a
				// password exists; otherwise the box is cleared and the checkbox unchecked.
				if ("1".equals(map2.get("isPwd"))
						&& !TextUtils.isEmpty(password)) {
					ckb_ispwd.setChecked(true);
					tv_login_password.setText(password);
				} else {
					ckb_ispwd.setChecked(false);
					tv_login_password.setText("");
				}
				// Picking another saved account repeats the same fill-in steps with that entry.
				new UserLoginListViewChat(activity, tv_login_username,
						iv_isPwd, userListMap)
						.setOnChingListener(new UserLoginListViewChat.OnChingListener() {

							@Override
							public void onChing(
									Map<String, String> ching) {
								userName = ching.get("userName");
								password = ching.get("pwd");
								if (!TextUtils.isEmpty(password)) {
									byte[] pwdByte = Encryption.Decrypt(password);
									if (pwdByte != null) {
										password = new String(pwdByte);
									}
								}
								String userNameType = ching
										.get("userNameType");
								userName = IdCardUtils.editUserName(
										userName, userNameType);
								if (!TextUtils.isEmpty(userName)) {
									tv_login_username.setText(userName);
								}
								if ("1".equals(ching.get("isPwd"))
										&& !TextUtils.isEmpty(password)) {
									ckb_ispwd.setChecked(true);
									tv_login_password.setText(password);
								} else {
									ckb_ispwd.setChecked(false);
									tv_login_password.setText("");
								}
								// The tag is set after setText because by now the text watcher is
								// attached: setText makes it copy the shown text into the tag, and
								// this line puts the raw user name back.
								tv_login_username.setTag(ching.get("userName"));
							}
						});
			} else {
				// With no saved accounts, the device phone number, if any, fills both the text and
				// the tag.
				String tel=APIUtils.getPhoneNumber(activity);
				if (!TextUtils.isEmpty(tel)) {
					tv_login_username.setText(tel);
					tv_login_username.setTag(tel);
				}
			}
			View tv_forget_pwd=view.findViewById(R.id.tv_forget_pwd);
			tv_forget_pwd.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent toForgetPassword = new Intent(mContext,
							ForgetPassword.class);
					mContext.startActivity(toForgetPassword);
				}
			});
			final Button btn_login_create = (Button) view
					.findViewById(R.id.btn_login_create);
			final TextView tip = (TextView) view.findViewById(R.id.tip);
			UIHelper.hideKeyboard(activity, view);
			btn_login_create.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UIHelper.hideKeyboard(activity, view);
					// The login name comes from the tag, not the visible text, so an edited
					// display form still sends the raw name; an empty text box counts as no name
					// even if a tag remains.
					Object userNameTag = tv_login_username.getTag();
					userName = userNameTag == null
							|| TextUtils.isEmpty(tv_login_username.getText().toString().trim())
							? "" : userNameTag.toString();
					password = tv_login_password.getText().toString().trim();
					if (TextUtils.isEmpty(userName)) {
						tip.setText("用户名不能为空");
					} else {
						// For example, the name 13800138000 gives 138000, and a name shorter than
						// six characters, such as abc, is used whole because Math.max keeps the
						// start at 0.
						if (password_mode.isChecked()) {
							// The password is the last six characters of the user name
							password = userName.substring(
									Math.max(0, userName.length() - 6),
									userName.length());
						} else {
							password = tv_login_password.getText().toString()
									.trim();
						}
						// Each submit installs a new listener that replaces any earlier one, so
						// only the latest one gets the result of this login() call.
						setLoginListener(new LoginListener() {

							@Override
							public void onSuccess(boolean isLogin) {
								// A false isLogin is treated as a new registration, which also
								// sets "firstuse" to "on" before the dialog closes.
								if (isLogin) {
									btn_login_create.setText("登录成功");
									btn_login_create
											.setEnabled(true);
								} else {
									btn_login_create.setText("注册成功");
									btn_login_create
											.setEnabled(true);
									sp.addOrModify("firstuse", "on");
								}
								// successListener runs only after the dialog is dismissed, and
								// only on this success path.
								dialog.dismiss();
								if (successListener != null) {
									successListener.onSuccess();
								}
							}

							@Override
							public void onStart() {
								btn_login_create.setText("登录中...");
								btn_login_create.setEnabled(false);
							}

							@Override
							public void onFailure(int statu) {
								switch (statu) {
								case -1:

									tip.setText("登录失败");
									break;
								case 0:

									tip.setText("服务器拒绝");
									break;
								case 2:

									tip.setText("密码错误，可以重新输入或重置密码");
									break;
								case 3:

									tip.setText("此账号已被禁用");
									break;
								case 4:

									tip.setText("非小屋账号登录");
									break;
								case 5:

									tip.setText("此小屋已被禁用");
									break;
								default:
									break;
								}

								btn_login_create.setText("注册/登录");
								btn_login_create.setEnabled(true);
							}
						});
						login();
					}
				}
			});
			tv_login_username.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Only non-empty text replaces the tag, so clearing the box keeps the old tag;
					// the submit handler then treats the empty box as no name.
					if (!TextUtils.isEmpty(s.toString().trim())) {
						tv_login_username.setTag(s.toString().trim());
					}
				}
			});
			dialog.setContentView(view);
			dialog.show();
		}
	}

	/**
	 * Does nothing, and gives no listener callback, if either userName or password is empty;
	 * otherwise onStart fires before the request is built.
	 */
	public void login() {
		Log.e("Login", "login()");
		if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
			// Captured once so every response path decides between the listener and a Toast the
			// same way.
			final boolean isSetListener = loginListener != null;
			if (isSetListener) {
				loginListener.onStart();
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("userName", userName);
			map.put("pwd", password);
			map.put("fromType", fromType);
			// For example, Android release 13 is sent as "android13".
			map.put("os", "android" + Build.VERSION.RELEASE);
			map.put("model", Build.MODEL);
			map.put("client", "house-android");
			MyParcel parm = new MyParcel();
			parm.setMap(map);
			AsyncHttp ah = new AsyncHttp("mobileRegisterUser", parm, 1) {

				@Override
				public void onSuccess(Object reult) {
					Map<String, Object> map = (Map<String, Object>) reult;
					String statuStr = (String) map.get("statu");
					String token = (String) map.get("token");
					// A missing or non-numeric "statu" makes Byte.parseByte throw, so no listener
					// callback runs for that response.
					byte status = Byte.parseByte(statuStr);
					Map<String, Object> user;
					switch (status) {
						// Status 1 is success: named profile and security fields are stored first,
						// then the loop below copies every key again.
						case 1:
							user = (Map<String, Object>) map.get("user");
							Map<String, String> userSafe = (Map<String, String>) user.get("userSafe");
							String userId = (String) user.get("userId");
							String sex = (String) user.get("sex");
							String sexStr = (String) user.get("sexStr");
							String onlineWay = (String) user
									.get("onlineWay");
							String onlineWayStr = (String) user
									.get("onlineWayStr");

							String mobilePhone = (String) user
									.get("mobilePhone");
							String email = (String) user.get("email");
							String name = (String) user.get("name");
							String qq = (String) user.get("qq");
							String telephone = (String) user
									.get("telephone");
							String weiboUrl = (String) user
									.get("weiboUrl");

							String photoUrl = (String) user
									.get("photoUrl");
							String province = (String) user
									.get("province");
							String city = (String) user.get("city");
							String county = (String) user.get("county");

							String activeTime = (String) user
									.get("activeTime");
							String username = (String) user
									.get("username");
							String lastLoginTime = (String) user
									.get("lastLoginTime");
							String isMember = (String) user
									.get("isMember");
							String loginDayCount = (String) user
									.get("loginDayCount");
							String safeLevel = userSafe
									.get("safeLevel");
							String isMobilePhoneVerify = userSafe
									.get("isMobilePhoneVerify");
							String isEmailVerify = userSafe
									.get("isEmailVerify");

							String isRealName = userSafe
									.get("isRealName");
							String idCard = userSafe.get("idCard");

							// The password is stored encrypted in preferences, while
							// Utilities.CURRENR_PASSWORD keeps it as plain text for other code to
							// read.
							String pwd = Encryption.Encrypt((password.getBytes()));
							sp.addOrModify("token", token);
							sp.addOrModify("pwd", pwd);
							sp.addOrModify("userName", userName);
							sp.addOrModify("sex", sex);
							sp.addOrModify("sexStr", sexStr);
							sp.addOrModify(
									"onlineWay",
									onlineWay);
							sp.addOrModify(
									"onlineWayStr",
									onlineWayStr);
							sp.addOrModify(
									"mobilePhone",
									mobilePhone);
							sp.addOrModify("email", email);
							sp.addOrModify("name", name);
							sp.addOrModify("qq", qq);
							sp.addOrModify(
									"telephone",
									telephone);
							sp.addOrModify(
									"weiboUrl",
									weiboUrl);
							sp.addOrModify(
									"photoUrl",
									photoUrl);
							sp.addOrModify(
									"province",
									province);
							sp.addOrModify("city", city);
							sp.addOrModify("county",
									county);

							sp.addOrModify(
									"activeTime",
									activeTime);
							sp.addOrModify(
									"username",
									username);
							sp.addOrModify(
									"lastLoginTime",
									lastLoginTime);
							sp.addOrModify(
									"isMember",
									isMember);
							sp.addOrModify(
									"loginDayCount",
									loginDayCount);
							sp.addOrModify(
									"safeLevel",
									safeLevel);
							sp.addOrModify(
									"isMobilePhoneVerify",
									isMobilePhoneVerify);
							sp.addOrModify(
									"isEmailVerify",
									isEmailVerify);

							sp.addOrModify(
									"isRealName",
									isRealName);
							sp.addOrModify("idCard", idCard);
							sp.addOrModify("userId", userId);
							sp.addOrModify("onlineState", "on");
							sp.addOrModifyInt("userType", fromType);
							// These static fields hold the current session process-wide, separate
							// from the stored preferences.
							Utilities.CURRENT_ID_CARD = idCard;
							Utilities.CURRENR_ACCOUNT = userId;
							Utilities.CURRENR_PASSWORD = password;
							Utilities.CURRENT_USERNAME = userName;
							sp.addOrModify("onlineState", "on");
							sp.addOrModify("userName", userName);
							sp.addOrModify("pwd", pwd);
							sp.addOrModifyInt("userType", sp.getInt("userType", 11));

							// Copies every key of the user map into preferences under the same
							// name, and flattens userSafe into its own keys, so fields the server
							// adds are stored too; each value is cast to String.
							Set<String> basicInfo = user.keySet();
							for (String singleInfo : basicInfo) {
								if (singleInfo.equals("userSafe")) {
									Set<String> keySet = userSafe.keySet();
									for (String key : keySet) {
										String value = userSafe.get(key);
										sp.addOrModify(key, value);
									}
								} else {
									String values = (String) user
											.get(singleInfo);
									sp.addOrModify(singleInfo, values);
								}
							}

							// isLogin is true only when the response holds the string "1"; a
							// missing key gives false, which the dialog reports as a registration.
							if (isSetListener) {
								loginListener.onSuccess("1".equals(map
										.get("isLogin")));
							}
							// The push service starts only after the listener has been told of the
							// success.
							AppApplication.startMsgPushService();
							break;
						// Each failure status goes to the listener with the same number, or to a
						// Toast when no listener was set.
						case 0:
							if (isSetListener) {
								loginListener.onFailure(0);
							} else {
								Toast.makeText(mContext, "服务器拒绝", Toast.LENGTH_SHORT).show();
							}
							break;
						case 2:
							if (isSetListener) {
								loginListener.onFailure(2);
							} else {
								Toast.makeText(mContext, "您输入的账号有误，请重新输入", Toast.LENGTH_SHORT)
										.show();
							}
							break;
						case 3:
							if (isSetListener) {
								loginListener.onFailure(3);
							} else {
								Toast.makeText(mContext, "此账号已被禁用", Toast.LENGTH_SHORT).show();
							}
							break;
						case 4:
							if (isSetListener) {
								loginListener.onFailure(4);
							} else {
								Toast.makeText(mContext, "非小屋账号登录", Toast.LENGTH_SHORT).show();
							}
							break;
						// Status 5 falls through to the default case, which only breaks.
						case 5:
							if (isSetListener) {
								loginListener.onFailure(5);
							} else {
								Toast.makeText(mContext, "此小屋已被禁用", Toast.LENGTH_SHORT).show();
							}
						default:
							break;
					}

				}

				@Override
				public void onFail(Object reult) {
					if (isSetListener) {
						loginListener.onFailure(-1);
					} else {
						Toast.makeText(mContext, "登录失败", Toast.LENGTH_SHORT).show();
					}
				}

			};
			ah.execute();
		}
	}

	/**
	 * If no password is stored, or it cannot be decrypted, pwd stays null and is sent as null.
	 */
	public void logout() {
		String userName = sp.getString("userName", "");
		String pwd = null;
		if(!TextUtils.isEmpty(sp.getString("pwd", ""))){
			byte[] decrypt2 = Encryption.Decrypt(sp.getString("pwd", " "));
			if(decrypt2 != null) {
				pwd = new String(decrypt2);
			}
		}
		String userId = sp.getString("userId", "");

		loginOut(userName, pwd, userId);
	}

	/**
	 * Local session keys are deleted and the push service stopped before the request goes out, so
	 * the device is logged out even if the server call fails; "userName" and the saved account
	 * list are kept.
	 */
	public void loginOut(String userName, String pwd, String userId) {
		sp.deleteItem("onlineState");
		sp.deleteItem("pwd");
		sp.deleteItem("userId");
		sp.deleteItem("token");
		sp.deleteItem("platform");
		sp.deleteItem("openId");
		AppApplication.stopMsgPushService();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("userId", userId);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// Both callbacks are empty, so the server's reply is ignored.
		AsyncHttp ah1 = new AsyncHttp("mobileUserLoginOut", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
			}

			@Override
			public void onFail(Object reult) {

			}
		};
		ah1.execute();
	}

	/**
	 * Returns this so calls can be chained, as in new
	 * UserLoginService(...).setLoginListener(l).login().
	 */
	public UserLoginService setLoginListener(LoginListener listener) {
		loginListener = listener;
		return this;
	}

	public UserLoginService setSuccessListener(SuccessListener listener) {
		successListener = listener;
		return this;
	}

	/**
	 * onStart fires before the request; onFailure receives a server status of 0 or 2 to 5, or -1
	 * when the request itself fails.
	 */
	public interface LoginListener {
		public void onStart();

		public void onSuccess(boolean isLogin);

		public void onFailure(int statu);
	}

	/**
	 * Called only by the dialog built in dialogLogin(), after a successful login or registration
	 * has closed it.
	 */
	public interface SuccessListener {
		public void onSuccess();
	}
}

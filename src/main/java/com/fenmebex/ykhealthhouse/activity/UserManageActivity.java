/*
 * Manages a group of saved accounts. The logged-in account is a header row, and the other accounts
 * sharing its group id are listed below it. Tapping an account switches to it; long-pressing
 * deletes it. All accounts are kept as string maps in one preference list under userManager. init
 * and initUser load that list, regroup it around the current userId and save it back before
 * initView builds the header. Adding an account checks it through mobileRegisterUser and stores
 * its password encrypted. Switching decrypts that password for UserLoginService, and the isSwitch
 * flag blocks a second switch while a login runs.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserManageActivity extends Activity {
	
	/**适配器*/
	private BaseAdapter adapter = new BaseAdapter() {
		// Row 0 always returns the prebuilt userView. Any other position binds a recycled or new
		// account row to userList[position - 1] and re-attaches listeners that capture that row's
		// map.
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(position>0){
				// The header can come back as convertView when the list recycles. It carries no
				// ViewHolder tag, so a fresh row must be inflated instead of reusing it.
				if(convertView == null||convertView==userView){
					
					convertView = View.inflate(UserManageActivity.this, R.layout.account_itme, null);
					
					holder = new ViewHolder();
					holder.name = (TextView) convertView.findViewById(R.id.tv_name);
					holder.haed = (ImageView) convertView.findViewById(R.id.iv_header);
					
					//数据绑定
					convertView.setTag(holder);
				}else{
					holder=(ViewHolder) convertView.getTag();
				}
				// Subtract one because row 0 is the header: with two saved accounts getCount is 3,
				// and position 2 reads userList index 1.
				final Map<String, String> map = userList.get(position-1);
				holder.name.setText(map.get("name"));
				//图像加载器加载图像
				ImageLoader.getInstance().displayImage(map.get("photoUrl"), holder.haed);
				
				//长按删除
				convertView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						String ID = map.get("userId");
						deleteUser(ID);
						return true;
					}
				});
				//单击切换账号
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						switchUser(map);
					}

				});
			}else{//第一条是当前登录账号显示
				convertView = userView;
			}
			
			return convertView;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public int getCount() {
			// The extra row is the current-account header, so an empty userList still shows one
			// row.
			return userList.size()+1;
		}
	};
	/**
	 * Header row for the logged-in account; it is inflated once in initView and returned for
	 * position 0.
	 */
	private View userView;
	
	/**用户管理列表中除当前账号外的用户*/
	private List<Map<String, String>> userList;
	private SharedPreferencesUtil sp;
	/**
	 * Group key shared by the current account and every account listed under it; accounts added
	 * here inherit it.
	 */
	private String userManageId;
	private String userId;
	private ListView listView;
	private Dialog addUserDialog;
	private MyDialog deleteUserDialog;
	private MyDialog switchUserDialog;
	/**保存当前账号*/
	private Map<String, String> userMap;
	/**
	 * Every saved account from all groups, saved as a whole after each change; userList holds only
	 * the subset shown.
	 */
	private List<Map<String, String>> userManager;
	private Dialog switchUserPwdDialog;
	/**
	 * Set in switchUserLogin before a login starts, and cleared on success, on failure, or on an
	 * exception while decrypting.
	 */
	private boolean isSwitch = false;//标识是否正在切换账号
	/**
	 * init must run before initView, because initView reads userMap and sp to fill the header.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_manage);
		init();
		initView();
	}
	private void init() {
		sp = SharedPreferencesUtil.getInstance(this);
		//从SP里取出当前账号
		userId = sp.getString("userId", "");
		initUser();
	}
	/**
	 * Rebuilds the current account entry and the shown list from preferences. Example: userId is
	 * U1 and the stored entries are {U1,G1}, {U2,G1} and {U3,G2]. The U1 entry is removed and G1
	 * becomes userManageId, so userList becomes [U2]. A fresh U1 entry is then appended and saved.
	 */
	private void initUser() {
		userMap = new HashMap<String, String>();
		userList = new ArrayList<Map<String,String>>();
		//从SP里取出用户列表
		userManager = sp.getListMap("userManager");
		if(userManager!=null&&userManager.size()>0){
			
			for (int i = 0;i<userManager.size();i++){
				Map<String, String> map = userManager.get(i);
				// Only the first entry matching the current userId is used. The loop stops after
				// removing it, so the entry can be re-added below with current values.
				if(userId.equals(map.get("userId"))){// 找到userId 对应的userManageId
					userManageId = map.get("userManageId");
					//把当前用户信息保存到当前账号
					userMap.put("userId", map.get("userId"));
					userMap.put("userManageId", userManageId);
					//移除当前用户
					userManager.remove(i--);
					break;
				}
		}
		}else{// 列表为空
			userManager = new ArrayList<Map<String,String>>();
		}
		// The display name comes from the preference key username, which is separate from the
		// login name under userName.
		userMap.put("userName", sp.getString("userName", ""));
		userMap.put("pwd", sp.getString("pwd", ""));
		userMap.put("name", sp.getString("username", ""));
		userMap.put("photoUrl", sp.getString("photoUrl", ""));
		
		
		// This is also reached when the matching entry had a null or empty userManageId. In every
		// such case the account becomes the root of its own group, keyed by its userId.
		if(TextUtils.isEmpty(userManageId)){//列表中没有相关信息第一次登录创建用户管理Id
			
			userManageId = userId;
			//更新当前用户管理Id
			userMap.put("userManageId",userManageId);
			userMap.put("userId", userId);
			
		}else{//添加用户到userList
			for (Map<String, String> map:userManager){
				// Skips entries from other groups, and as a guard also skips the current user's
				// own id.
				if(userManageId.equals(map.get("userManageId"))&&!userId.equals(map.get("userId"))){
					userList.add(map);
				}
			}
		}
		// 把当前用户添加到管理员用户
		userManager.add(userMap);
		// Saving the list with userMap appended replaces the entry removed above with current
		// preference values.
		sp.addOrModifyListMap("userManager", userManager);
		
	}

	private void initView() {
		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_add_user).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				addUser();
			}
		});
		listView = (ListView) findViewById(R.id.listView);
		
		// The header is built here, before onResume attaches the adapter, because getView returns
		// it for row 0.
		userView = View.inflate(this, R.layout.account_info, null);
		
		TextView tv_member_name = (TextView) userView.findViewById(R.id.tv_member_name);
		tv_member_name.setText(userMap.get("name"));
		TextView tv_logindays = (TextView) userView.findViewById(R.id.tv_logindays);
		// loginDayCount falls back to "0" when absent, so the header then shows zero days.
		tv_logindays.setText("已登录"+sp.getString("loginDayCount", "0")+"天");
		TextView tv_ismember = (TextView) userView.findViewById(R.id.tv_ismember);
		// A missing isMember counts as "0"; every other stored value shows the authorized label.
		if("0".equals(sp.getString("isMember", "0"))){
			tv_ismember.setText("未授权");
		}else{
			tv_ismember.setText("已授权");
		}
		tv_ismember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserManageActivity.this, EmpowerActivity.class);
				startActivity(intent);
			}
		});
		ImageView iv_header = (ImageView) userView.findViewById(R.id.iv_header);
		ImageLoader.getInstance().displayImage(userMap.get("photoUrl"), iv_header);
		//详细信息
		userView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toCompleteInformation = new Intent(UserManageActivity.this,
						AccountInformation.class);
				startActivity(toCompleteInformation);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Setting the adapter on each resume rebinds every row, including the header built in
		// initView.
		listView.setAdapter(adapter);
	}
	/**添加用户*/
	private void addUser() {
		// Each call builds a new dialog with empty input fields.
		addUserDialog = new MyDialog(this);
		final View view = View.inflate(this, R.layout.add_user, null);
		final EditText tv_login_username = (EditText) view.findViewById(R.id.tv_login_username);
		final EditText tv_login_password = (EditText) view.findViewById(R.id.tv_login_password);
		final Button btn_login_create = (Button) view.findViewById(R.id.btn_login_create);
		final TextView tip = (TextView) view.findViewById(R.id.tip);
		btn_login_create. setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(UserManageActivity.this,view);
				final String userName = tv_login_username.getText().toString().trim();
				final String password = tv_login_password.getText().toString().trim();
				//判断用户名
				if (TextUtils.isEmpty(userName)) {
					tip.setText("用户名不能为空");
				} else {//判断账号是否符合手机号的正则表达式，是对的就去登录

					// Accepts exactly 11 digits, starting with 1 and then 3-9. "13812345678"
					// passes, while "12812345678" and "1381234567" fail. Only the user name is
					// checked; the password may be empty.
					Pattern pattern=Pattern.compile("^[1][3-9][0-9]{9}$"); 
					Matcher matcher = pattern.matcher(userName);  
					if (matcher.find()) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						map.put("userName", userName);
						map.put("pwd",  password);
						// fromType comes from the stored userType, or 11 when none is saved.
						map.put("fromType", sp.getInt("userType", 11));
						MyParcel parcel = new MyParcel();
						parcel.setMap(map);

						AsyncHttp http = new AsyncHttp("mobileRegisterUser", parcel, 1) {

							@Override
							public void onSuccess(Object reult) {

								Map<String, Object> resultMap = (Map<String, Object>) reult;
								String statuStr = (String) resultMap.get("statu");
								// statu arrives as a string. A missing or non-numeric value makes
								// parseByte throw NumberFormatException, and codes outside 0-4
								// leave the tip unchanged.
								byte status = Byte.parseByte(statuStr);

								switch (status) {
								case 0:// 服务器拒绝
									tip.setText("服务器拒绝");
									break;
								case 1:// 登录成功
									
									Map<String, Object> userInfo = (Map<String, Object>) resultMap.get("user");
									// This local userId is the added account's id and shadows the
									// field of the same name.
									final String userId = (String) userInfo.get("userId");
									final String photoUrl = (String) userInfo.get("photoUrl");
									final String name = (String) userInfo.get("username");
									// The password is stored encrypted; switchUser decrypts it
									// with Encryption.Decrypt before logging in.
									String pwd = Encryption.Encrypt(password.getBytes());
									// Rejects an account that is already listed or is the
									// logged-in one. The current user is never in userList, so it
									// is checked through userMap.
									boolean isFist = false;
									for(Map<String, String> m :userList){
										
										if(m.get("userId").equals(userId)){
											
											isFist = true;
											break;
										}
									}
									if(!isFist&&!userMap.get("userId").equals(userId)){
										
										HashMap<String, String> map = new HashMap<String, String>();
										
										// The new entry joins the current user's group by taking
										// its userManageId.
										map.put("userManageId", userManageId);
										map.put("userId", userId);
										map.put("userName", userName);
										map.put("pwd",  pwd);
										map.put("name", name);
										map.put("photoUrl", photoUrl);
										//加入到用户列表
										userList.add(map);
										//加入到管理员用户
										userManager.add(map);
										// For every other outcome the dialog stays open, so the
										// tip text stays visible.
										addUserDialog.dismiss();
										// 刷新
										adapter.notifyDataSetChanged();
										//保存到本地
										sp.addOrModifyListMap("userManager", userManager);
									}else{
										tip.setText("不可重复添加");
									}
									
									break;
								case 2:// 账号或密码有误
									tip.setText("账号或密码有误");
									break;
								case 3:// 用户被禁
									tip.setText("此账号已被禁用");
									break;
								case 4:// 用户暂无权限
									tip.setText("非小屋账号");
									break;
								}

							}

							@Override
							public void onFail(Object reult) {
								tip.setText("添加失败");
							}
						};
						http.execute();
					} else {
						tip.setText("手机号格式不对");
					}
				}
			}
		});
		addUserDialog.setContentView(view);
		addUserDialog.show();
	}
	/**
	 * Caches a row's views in its tag, so recycled rows skip findViewById.
	 */
	class ViewHolder{
		public ImageView haed;
		public TextView name;
	}
	/**删除账号，长按*/
	private void deleteUser(final String uid) {
		// Confirming removes the account with this id from both lists and saves; cancelling only
		// closes the dialog.
		deleteUserDialog = new MyDialog(this);
		deleteUserDialog.setTitle(" 提示：");
		deleteUserDialog.setContent("您确定要删除该账户 ");
		//删除
		deleteUserDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				//移除此账户信息
				
				for(Map<String, String> map:userManager){
					if(uid.equals(map.get("userId"))){
						// The break right after remove is required: continuing a for-each after a
						// structural change throws ConcurrentModificationException on fail-fast
						// lists such as ArrayList.
						userManager.remove(map);
						break;
					}
				}
				for(Map<String, String> map:userList){
					if(uid.equals(map.get("userId"))){
						userList.remove(map);
						break;
					}
				}
				//保存到本地
				sp.addOrModifyListMap("userManager", userManager);
				adapter.notifyDataSetChanged();
				deleteUserDialog.dismiss();
			}
		});
		//取消
		deleteUserDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which){
				deleteUserDialog.dismiss();
			}
		});
		deleteUserDialog.show();
	}
	/**切换账号，单击*/
	private void switchUser(final Map<String, String> map) {
		// A switch already running is refused with a toast instead of opening a second dialog.
		if(isSwitch){
			Toast.makeText(UserManageActivity.this, "正在切换账号", Toast.LENGTH_SHORT).show();	
		}else{
			
			switchUserDialog = new MyDialog(this);
			switchUserDialog.setTitle(" 提示：");
			switchUserDialog.setContent("您确定要切换到账户: "+map.get("name"));
			//确定
			switchUserDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					
					try {
						// The stored pwd is the encrypted form written by addUser. Any exception
						// from decrypting or from starting the login lands in the catch below.
						switchUserLogin(map.get("userName"),
								new String(Encryption.Decrypt(map.get("pwd"))));
					} catch (Exception e) {
						isSwitch = false;
						Toast.makeText(UserManageActivity.this, "切换账号失败", Toast.LENGTH_SHORT).show();	
					}
				}
			});
			//取消
			switchUserDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which){
					switchUserDialog.dismiss();
				}
			});
			switchUserDialog.show();
		}
	}
	/**切换账号登录*/
	private void switchUserLogin(final String userName,final String pwd) {
		// Set before the login so that taps during the request are refused by switchUser.
		isSwitch = true;
		new UserLoginService(this, userName,pwd).setLoginListener(new UserLoginService.LoginListener() {

			@Override
			public void onStart() {
				// Closes the confirmation dialog as soon as the login begins.
				switchUserDialog.dismiss();
			}

			@Override
			public void onSuccess(boolean isLogin) {
				isSwitch = false;
				Toast.makeText(UserManageActivity.this, "切换账号成功", Toast.LENGTH_SHORT).show();	
				Intent i = new Intent(UserManageActivity.this,HealthHouseFirst.class);
				startActivity(i);
				finish();
			}

			@Override
			public void onFailure(int statu) {
				isSwitch = false;

				switch (statu) {
				case 0:// 服务器拒绝
					Toast.makeText(UserManageActivity.this, "服务器拒绝", Toast.LENGTH_SHORT).show();						
					break;
				case 2:// 账号或密码有误
					// Status 2 opens a prompt for a new password instead of a toast; codes not
					// listed here show nothing.
					switchUserPwd(userName);
					break;
				case 3:// 用户被禁
					Toast.makeText(UserManageActivity.this, "此账号已被禁用", Toast.LENGTH_SHORT).show();	
					break;
				case 4:// 用户暂无权限
					Toast.makeText(UserManageActivity.this, "非小屋账号", Toast.LENGTH_SHORT).show();	
					break;
				case -1:
					Toast.makeText(UserManageActivity.this, "切换账号失败", Toast.LENGTH_SHORT).show();	
					break;
				}
				
			}
		}).login();
	}
	/**切换账号密码不正确就输入密码重新尝试登录*/
	private void switchUserPwd(final String userName) {
		// Asks only for a password, then retries switchUserLogin with the same user name. The
		// typed text is plain, so it is passed on without decrypting.
		switchUserPwdDialog = new MyDialog(this);
		final View view = View.inflate(this, R.layout.add_user_switch_pwd, null);
		final EditText tv_login_password = (EditText) view.findViewById(R.id.tv_login_password);
		final Button btn_login_create = (Button) view.findViewById(R.id.btn_login_create);
		btn_login_create. setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(UserManageActivity.this,view);
				final String password = tv_login_password.getText().toString().trim();
				switchUserLogin(userName,password);
				switchUserPwdDialog.dismiss();
			}
		});
		switchUserPwdDialog.setContentView(view);
		switchUserPwdDialog.show();
	}
	
}

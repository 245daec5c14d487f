/*
 * Shows the signed-in user's account details: name, phone, email, QQ, Weibo and WeChat. The user
 * can switch into an edit mode to change email, QQ and Weibo, or can upload a new avatar. On
 * creation it reads credentials from shared preferences and asks ModifyPersonInfoService for the
 * user's data. Replies arrive as EventBus events, so the activity registers in onResume and
 * unregisters in onPause, and events are handled only while it is in the foreground. The mode
 * field, toggled by the edit/save button, decides which clicks act and whether back asks for
 * confirmation, while changeViews(1) and changeViews(2) redraw the two states.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.CompleteInformationService;
import com.fenmebex.ykhealthhouse.appservice.ModifyPersonInfoService;
import com.fenmebex.ykhealthhouse.event.AccountInfoEvent;
import com.fenmebex.ykhealthhouse.event.BasicInfoEvent;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.IdCardUtils;
import com.fenmebex.ykhealthhouse.utils.ImageUtilsHead;
import com.fenmebex.ykhealthhouse.utils.JsonUtils;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 账户信息主页面，用于显示账户名、电话、邮箱、QQ
 */
public class AccountInformation extends AppActivity implements OnClickListener {

	private TextView common_title;// 公用标题
	private ImageButton ib_common_return;// 公用返回键

	private Context context;
	private TextView certification_edit;

	private ImageView iv_header_first;
	private TextView tv_username, tv_setting_phone_dis, tv_setting_mail_dis,
			tv_setting_qq_dis, tv_setting_weibo_dis, tv_setting_weixin_dis;
	private EditText tv_setting_mail_ed, tv_setting_qq_ed,
			tv_setting_weibo_ed, tv_setting_weixin_ed;
	private View rl_basicinfo;
	private RelativeLayout rl_phone, rl_mail, rl_qq, rl_weib, rl_weixin, rl_change_header;
	private ImageView iv_setting_phone;

	/**
	 * mode only ever holds one of these two values. It starts in display, switches to edit through
	 * the edit/save button, and returns to display when nothing changed or the save reply
	 * succeeds.
	 */
	private String MODE_DIS = "display";
	private String MODE_ED = "edit";
	private String mode = MODE_DIS;

	/**
	 * Login credentials read from preferences in initViews, with pwd decrypted. The info request
	 * and the update request both send them.
	 */
	private String userName, pwd;
	private CompleteInformationService completeInformationService;
	private Dialog proDialog;
	private String userId;
	private String isRealName = "1";
	/**
	 * Verification flags count as verified only when they equal "1", and the BasicInfoEvent
	 * handler overwrites them. The ed_ fields hold the trimmed edit-box values captured by
	 * checkData, which the AccountInfoEvent success branch then commits.
	 */
	private String isMobilePhoneVerify = "1", phone, username,
	isEmailVerify = "1", email, qq, weiboUrl, ed_weiboUrl = "", ed_qq = "", ed_email = "";
	private SharedPreferencesUtil sp;
	private ModifyPersonInfoService modifyPersonInfoService;
	
	private final String TAG=this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.healthhouse_account_info);
		findView();
		// initViews attaches listeners to the views looked up by findView, so findView must run
		// first. initViews also creates sp, which onResume reads.
		initViews();
	}

	private void findView() {
		common_title = (TextView) findViewById(R.id.tv_common_title_text);
		ib_common_return = (ImageButton) findViewById(R.id.ib_common_return);
		certification_edit = (TextView) findViewById(R.id.certification_edit);
		rl_basicinfo = findViewById(R.id.rl_basicinfo);
		rl_change_header = (RelativeLayout) findViewById(R.id.rl_change_header);
		iv_header_first = (ImageView) findViewById(R.id.iv_header_first);
		tv_username = (TextView) findViewById(R.id.tv_username);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
		tv_setting_phone_dis = (TextView) findViewById(R.id.tv_setting_phone_dis);
		iv_setting_phone = (ImageView) findViewById(R.id.iv_setting_phone);
		rl_mail = (RelativeLayout) findViewById(R.id.rl_mail);
		tv_setting_mail_dis = (TextView) findViewById(R.id.tv_setting_mail_dis);
		tv_setting_mail_ed = (EditText) findViewById(R.id.tv_setting_mail_ed);
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		tv_setting_qq_dis = (TextView) findViewById(R.id.tv_setting_qq_dis);
		tv_setting_qq_ed = (EditText) findViewById(R.id.tv_setting_qq_ed);

		rl_weib = (RelativeLayout) findViewById(R.id.rl_weibo);
		tv_setting_weibo_dis = (TextView) findViewById(R.id.tv_setting_weibo_dis);
		tv_setting_weibo_ed = (EditText) findViewById(R.id.tv_setting_weibo_ed);
		
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		tv_setting_weixin_dis = (TextView) findViewById(R.id.tv_setting_weixin_dis);
		tv_setting_weixin_ed = (EditText) findViewById(R.id.tv_setting_weixin_ed);

	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any exception from registration is only logged, so the screen still opens.
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG,this.getClass().getSimpleName()+"    registerEventBus    error");
		}
		// Picks up the flag last stored under this key, which may have changed while another
		// screen was on top. The default "" counts as unverified in changeViews.
		isMobilePhoneVerify = sp.getString("isMobilePhoneVerify", "");
		changeViews(1);
	}

	private void initViews() {
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		userName = sp.getString("userName", "");
		// Decrypt can return null, and then pwd stays null.
		byte[] decrypt=Encryption.Decrypt(sp.getString("pwd", ""));
		if(decrypt!=null){
			pwd = new String(decrypt);
		}
		userId = sp.getString("userId", "");
		context = this;
		ib_common_return.setOnClickListener(this);
		certification_edit.setOnClickListener(this);
		// The loading dialog is built once and kept in proDialog. checkData, the avatar upload and
		// the event handlers all show and dismiss this same instance.
		createLoadingDialog(context, "正在保存，请稍候···");
		rl_basicinfo.setOnClickListener(this);
		rl_change_header.setOnClickListener(this);
		tv_setting_phone_dis.setOnClickListener(this);
		if (modifyPersonInfoService == null) {
			modifyPersonInfoService = new ModifyPersonInfoService();
		}
		// The reply to this request comes back as a BasicInfoEvent.
		getData();
	}

	/**
	 * 点击手机号，绑定、解绑
	 */
	protected void showPhone() {
		MyDialog dialog = new MyDialog(context);
		// "1" offers unbinding and any other value offers binding. Either way CertificateActivity
		// receives the flag and the current phone.
		if (TextUtils.equals(isMobilePhoneVerify, "1")) {
			dialog.setMessage("解除绑定");
		} else
			dialog.setMessage("绑定手机");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
				Intent intent = new Intent(AccountInformation.this,
						CertificateActivity.class);
				intent.putExtra("isMobilePhoneVerify", isMobilePhoneVerify);
				intent.putExtra("phone", phone);
				startActivity(intent);
			}
		}

		);
		dialog.setNegativeButton("取消",

		new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialogInterface, int i) {
				dialogInterface.dismiss();
			}
		}

		);
		dialog.show();
	}

	// 1显示，从网络获取的；2编辑，可编辑
	private void changeViews(int type) {
		// The phone row is filled in both modes. When verified, the phone is passed through
		// IdCardUtils.getproguardPhone, and the result is stored back into phone before display.
		if (TextUtils.equals(isMobilePhoneVerify, "1")) {
			phone=IdCardUtils.getproguardPhone(phone);
			tv_setting_phone_dis.setText(phone);
			iv_setting_phone.setImageResource(R.drawable.certificate);
		} else {
			tv_setting_phone_dis.setText("未认证");
			iv_setting_phone.setImageResource(R.drawable.uncertificate);
		}
		// Type 1 is display and type 2 is edit. Any other value only updates the phone row above.
		switch (type) {

		// 显示
		case 1:
			certification_edit.setVisibility(View.VISIBLE);
			certification_edit.setText("编辑");
			tv_setting_mail_dis.setVisibility(View.VISIBLE);
			tv_setting_qq_dis.setVisibility(View.VISIBLE);
			tv_setting_weibo_dis.setVisibility(View.VISIBLE);
			tv_setting_weixin_dis.setVisibility(View.VISIBLE);

			tv_username.setVisibility(View.VISIBLE);

			tv_setting_mail_ed.setVisibility(View.GONE);
			tv_setting_qq_ed.setVisibility(View.GONE);
			tv_setting_weibo_ed.setVisibility(View.GONE);
			tv_setting_weixin_ed.setVisibility(View.GONE);

			tv_username.setText(username);
			tv_setting_mail_dis.setText(TextUtils.isEmpty(email) ? "" : email);
			tv_setting_qq_dis.setText(TextUtils.isEmpty(qq) ? "" : qq);
			tv_setting_weibo_dis.setText(TextUtils.isEmpty(weiboUrl) ? ""
					: weiboUrl);
			tv_setting_weixin_dis.setText("");
			
			ImageLoader.getInstance().displayImage(sp.getString("photoUrl", ""), iv_header_first);
			break;

		// 编辑
		case 2:
			certification_edit.setVisibility(View.VISIBLE);
			certification_edit.setText("保存");
			tv_setting_mail_dis.setVisibility(View.GONE);
			tv_setting_qq_dis.setVisibility(View.GONE);
			tv_setting_weibo_dis.setVisibility(View.GONE);
			tv_setting_weixin_dis.setVisibility(View.GONE);
			// A verified email ("1") stays read-only in the display TextView, while an unverified
			// one gets the edit box.
			if ("1".equals(isEmailVerify)) {
				tv_setting_mail_ed.setVisibility(View.GONE);
				tv_setting_mail_dis.setVisibility(View.VISIBLE);
			} else {
				tv_setting_mail_ed.setVisibility(View.VISIBLE);
				tv_setting_mail_dis.setVisibility(View.GONE);
			}

			tv_setting_qq_ed.setVisibility(View.VISIBLE);

			tv_setting_weibo_ed.setVisibility(View.VISIBLE);
			
			tv_setting_weixin_ed.setVisibility(View.VISIBLE);
			
			// A literal "null" string is shown as empty text in the edit boxes. Display mode only
			// blanks null or empty values.
			tv_setting_mail_ed.setText("null".equals(email)? "" : email);
			tv_setting_qq_ed.setText("null".equals(qq)? "" : qq);
			tv_setting_weibo_ed.setText("null".equals(weiboUrl)? "" : weiboUrl);
			
			ImageLoader.getInstance().displayImage(sp.getString("photoUrl", ""), iv_header_first);
			break;
		}

	}

	// 看看各项数据是否合法
	private void checkData() {
		// These trimmed values are kept in fields because the AccountInfoEvent handler saves them
		// after the server replies.
		ed_email = tv_setting_mail_ed.getText().toString().trim();
		ed_qq = tv_setting_qq_ed.getText().toString().trim();
		ed_weiboUrl = tv_setting_weibo_ed.getText().toString().trim();
		// The no-change check comes first. If email is verified (its box is hidden) or unchanged,
		// and QQ and Weibo equal the loaded values, the view returns to display without a request.
		// Example: loaded qq "12345" and box "12345 " trims to "12345", so nothing is sent. A null
		// loaded value never equals a trimmed string, so it counts as changed.
		if (("1".equals(isEmailVerify) || ed_email.equals(email))
				&& ed_qq.equals(qq) && ed_weiboUrl.equals(weiboUrl)) {
			mode = MODE_DIS;
			Toast.makeText(getApplicationContext(), "您未更改任何信息",
					Toast.LENGTH_SHORT).show();
			changeViews(1);

		} else if (!TextUtils.isEmpty(ed_email) && !isEmail(ed_email)) {
			Toast.makeText(getApplicationContext(), "请正确输入邮箱",
					Toast.LENGTH_SHORT).show();
		} else if (!TextUtils.isEmpty(ed_qq) && !isNumeric(ed_qq)) {
			Toast.makeText(getApplicationContext(), "请正确输入qq",
					Toast.LENGTH_SHORT).show();
		}

		else {
			// mode stays MODE_ED until an AccountInfoEvent with status 1 arrives.
			updateUserInfo();
			proDialog.show();

		}
	}

	/**
	 * 邮箱合法性
	 * 
	 * @param email
	 * @return
	 */
	public boolean isEmail(String email) {
		String str = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
		Pattern p = Pattern.compile(str);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * 判断QQ合法性
	 * 
	 * @param str
	 * @return
	 */
	public boolean isNumeric(String str) {
		// With matches(), "[0-9]*" accepts any run of digits and also the empty string. checkData
		// only calls this for non-empty input.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		return isNum.matches();
	}

	/**
	 * 开启一个dialog
	 * 
	 * @param context
	 * @param msg
	 * @return
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// Inflates the loading layout and sets its message. The dialog is stored in proDialog as
		// well as returned, and it is cancelable so back can close it.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading, null);

		TextView mydialog_content;
		mydialog_content = (TextView) v.findViewById(R.id.loading_content);
		mydialog_content.setText(msg);
		proDialog = new Dialog(context);
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return proDialog;

	}

	@Override
	public void onBackPressed() {
		// In edit mode back asks for confirmation instead of closing.
		if (mode.equals(MODE_ED)) {
			makesureQuit();
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// The header, basic-info and phone rows are ignored while editing. The edit/save button
		// moves from display to edit at once, and from edit it runs checkData.
		switch (v.getId()) {
		case R.id.ib_common_return:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (mode.equals(MODE_ED)) {
				makesureQuit();
			} else {
				finish();
			}
			break;
		case R.id.certification_edit:
			UIHelper.hideKeyboard(this, getCurrentFocus());
			if (mode.equals(MODE_DIS)) {
				changeViews(2);
				mode = MODE_ED;
			} else if (mode.equals(MODE_ED)) {
				checkData();
			}

			break;
		case R.id.rl_change_header:
			if (!mode.equals(MODE_ED)) {
				showImagePickDialog();
			}
			break;
		case R.id.rl_basicinfo:
			if (!mode.equals(MODE_ED)) {
				Intent toEditInfomation = new Intent(this,
						EditInformation.class);
				startActivity(toEditInfomation);
			}
			break;
		case R.id.tv_setting_phone_dis:
			if (mode.equals(MODE_DIS)) {
				showPhone();
			}
			break;
		}
	}

	// 确认退出编辑状态
	private void makesureQuit() {
		MyDialog dialog = new MyDialog(context);
		dialog.setMessage("现在是编辑状态，\n是否要退出？");
		dialog.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming closes the activity without saving, while the negative button only
				// dismisses the dialog.
				finish();
			}
		}

		);
		dialog.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}

		);
		dialog.show();
	}

	// 修改用户信息
	private void updateUserInfo() {
		// Only email, QQ and Weibo are sent, and the other slots are null. The reply arrives as an
		// AccountInfoEvent.
		modifyPersonInfoService.updateUserInfo(userName, pwd, null, null, null,
				null, ed_email, null, ed_qq, ed_weiboUrl, null);
	}

	/**
	 * 获取用户信息
	 */
	private void getData() {
		// The reply arrives as a BasicInfoEvent with the user's data.
		modifyPersonInfoService.getUserInfo(userName, pwd, userId);
	}

	/**
	 * 选择头像图片
	 */
	public void showImagePickDialog() {
		// Builds a sheet with camera, gallery and cancel options. Each option dismisses the dialog
		// after starting its action.
		final Dialog dialog = new Dialog(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.consult_take_pic, null);
		v.findViewById(R.id.menu1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ImageUtilsHead.openCameraImage(AccountInformation.this);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		v.findViewById(R.id.menu2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				ImageUtilsHead.openLocalImage(AccountInformation.this);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		v.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.setContentView(v);
		// Zero padding, full width and bottom gravity make the dialog span the bottom of the
		// screen.
		Window win = dialog.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);

		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		win.setWindowAnimations(R.style.YkOptionsMenu); // 添加动画
		dialog.show();
	}

	/**
	 * 功能描述：返回结果处理
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled results are ignored. Camera (5001) and gallery (5002) results both lead to
		// cropImage, and the crop result (5003) triggers the upload.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			// 拍照返回
			case 5001:
				// The camera result reads its URI from the static field in ImageUtilsHead rather
				// than from the Intent.
				if (ImageUtilsHead.imageUriFromCamera != null) {
					ImageUtilsHead.cropImage(this, ImageUtilsHead.imageUriFromCamera);
				}
				break;
			// 相册选图返回
			case 5002:
				if (data != null && data.getData() != null) {
					ImageUtilsHead.cropImage(this, data.getData());
				}
				break;
			// 裁剪返回
			case 5003:
				if (ImageUtilsHead.cropImageUri!= null) {
					Bitmap bitmap = null;
					try {
						bitmap = MediaStore.Images.Media.getBitmap(
								getContentResolver(), ImageUtilsHead.cropImageUri);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Credentials are reread into locals that shadow the fields. The password is
					// decrypted when Decrypt returns non-null; otherwise the stored string is used
					// as is.
					String userName = sp.getString("userName", "");
					String pwd = sp.getString("pwd", "");
					
					if(Encryption.Decrypt(pwd)!=null){
						pwd=new String(Encryption.Decrypt(pwd));
					}

					if (bitmap == null) {
						return;
					}

					// The limit applies to the decoded bitmap's bytes, not to the file. Example: a
					// 400x400 bitmap at 4 bytes per pixel is 640000 bytes, or 625 KB, which is
					// over 500, so it is rejected.
					if (bitmap.getByteCount() / 1024 > 500) {
						Toast.makeText(getApplicationContext(), "截取的图片太大，请选择合适大小的图片上传",
								Toast.LENGTH_SHORT).show();
						return;
					}

					try {
						// Both values go into the query string, so they are URL-encoded first.
						userName = URLEncoder.encode(userName, "UTF-8");
						pwd = URLEncoder.encode(pwd, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					String url = APIUtils.getIpAddress();
					// The same proDialog is reused with a title, and upToNet dismisses it.
					proDialog.setTitle("图像正在上传，请稍后");
					proDialog.show();
					upToNet(
							bitmap,
							url + "uploadPhoto?userName=" + userName + "&pwd="
									+ pwd);
				}

				break;
			}
		}

	}

	/**
	 * 把图片文件上传服务器
	 */
	public void upToNet(final Bitmap bitmap, final String url1) {
		// The network work runs on a new thread, and UI changes go through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				if (bitmap != null && !TextUtils.isEmpty(url1)) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The bitmap is re-encoded as JPEG at quality 100 into memory, then streamed
					// from that byte array.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					InputStream fis = new ByteArrayInputStream(
							baos.toByteArray());
					HttpURLConnection con = null;
					DataOutputStream ds = null;
					InputStream response = null;
					try {
						String newName = "image.jpg";
						URL url = new URL(url1);
						// 换行符
						final String end = "\r\n";
						final String twoHyphens = "--";
						// 数据分隔线
						final String boundary = "*****";
						con = (HttpURLConnection) url
								.openConnection();
						con.setDoInput(true);
						con.setDoOutput(true);
						con.setUseCaches(false);
						con.setRequestMethod("POST");
						con.setRequestProperty("Connection", "Keep-Alive");
						con.setRequestProperty("Charset", "UTF-8");
						con.setRequestProperty("Content-Type",
								"multipart/form-data;boundary=" + boundary);

						ds = new DataOutputStream(
								con.getOutputStream());
						// The body is the boundary line, a Content-Disposition for part "file1"
						// named image.jpg, a blank line, the JPEG bytes, CRLF, and the closing
						// boundary ending in "--". The boundary must match the one in the
						// Content-Type header.
						ds.writeBytes(twoHyphens + boundary + end);
						ds.writeBytes("Content-Disposition: form-data; "
								+ "name=\"file1\";filename=\"" + newName + "\""
								+ end);
						ds.writeBytes(end);
						int bufferSize = 1024;
						byte[] buffer = new byte[bufferSize];
						int length = -1;
						while ((length = fis.read(buffer)) != -1) {
							ds.write(buffer, 0, length);
						}
						ds.writeBytes(end);
						ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

						fis.close();
						ds.flush();

						// The response is read byte by byte, decoded as UTF-8 and parsed into a
						// map.
						response = con.getInputStream();
						int ch;
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						while ((ch = response.read()) != -1) {
							b.write(ch);
						}

						String json = b.toString("UTF-8").trim();
						Map<String, String> map = JsonUtils.jsonToMap(json);
						// Only status "1" stores the returned photoUrl and shows the new bitmap.
						// Other statuses give no toast.
						if ("1".equals(map.get("statu"))) {
							sp.addOrModify("photoUrl",
									map.get("photoUrl"));
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									iv_header_first.setImageBitmap(bitmap);
									Toast.makeText(getApplicationContext(),
											"头像上传成功", Toast.LENGTH_SHORT)
											.show();
								}
							});
						}

						if (proDialog.isShowing()) {
							proDialog.dismiss();
						}
						ds.close();

					} catch (Exception e) {
						// Any exception, including network or parse failures, dismisses the dialog
						// and shows a failure toast on the UI thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (proDialog.isShowing()) {
									proDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(),
										"上传头像失败", Toast.LENGTH_SHORT).show();
							}
						});
					} finally {
						// Streams are closed and the connection is dropped whatever the outcome,
						// and close errors are ignored.
						if (ds != null) {
							try {
								ds.close();
							} catch (IOException e) {
							}
						}
						if (response != null) {
							try {
								response.close();
							} catch (IOException e) {
							}
						}
						if (con != null) {
							con.disconnect();
						}
					}
				}
			}
		}.start();
	}

	public void onEvent(AccountInfoEvent event) {

		String statuStr = (String) event.getMap().get("statu");
		// A null or non-numeric statu makes Byte.parseByte throw NumberFormatException.
		byte status = Byte.parseByte(statuStr);
		switch (status) {
		case 0:
			proDialog.dismiss();
			Toast.makeText(this, "资料修改失败", Toast.LENGTH_SHORT).show();
			break;
		// Status 1 commits the edited values to the fields and preferences, then redraws in
		// display. Status 0 only closes the dialog and reports failure. Status 4 shows a success
		// toast without changing mode or the dialog.
		case 1:
			mode = MODE_DIS;
			proDialog.dismiss();
			sp.addOrModify("weiboUrl", ed_weiboUrl);
			sp.addOrModify("qq", ed_qq);
			sp.addOrModify("email", ed_email);
			weiboUrl = ed_weiboUrl;
			qq = ed_qq;
			email = ed_email;
			changeViews(1);
			break;
		case 4:
			Toast.makeText(this, "资料修改成功", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	public void onEvent(BasicInfoEvent event) {
		Map<String, Object> mapData = event.getMap();
		String statuStr = (String) mapData.get("statu");
		byte status = Byte.parseByte(statuStr);
		switch (status) {
		case 1:
			// Status 1 unpacks the nested "user" map and its "userSafe" map. The phone flag is
			// saved so onResume can reload it, and other statuses are ignored.
			Map<String, Object> userInfo = (Map<String, Object>) mapData
					.get("user");
			Map<String, String> userSafe = (Map<String, String>) userInfo
					.get("userSafe");
			phone = (String) userInfo.get("mobilePhone");
			username = (String) userInfo.get("username");
			email = (String) userInfo.get("email");
			qq = (String) userInfo.get("qq");
			weiboUrl = (String) userInfo.get("weiboUrl");

			isRealName = userSafe.get("isRealName");
			isMobilePhoneVerify = userSafe.get("isMobilePhoneVerify");
			isEmailVerify = userSafe.get("isEmailVerify");
			sp.addOrModify("isMobilePhoneVerify", isMobilePhoneVerify);
			changeViews(1);
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Mirrors the registration in onResume, and any exception is ignored.
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
		}

	}

}

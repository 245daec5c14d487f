/*
 * Settings screen that opens user management or password change, checks for an app update, and
 * logs out after a confirmation. One MyOnClickListener handles all four rows by view id. A
 * VersionUpdate helper receives the handle Handler and reports outcomes as message codes, which
 * handle turns into toasts. The same helper supplies the version name shown in the version row on
 * each resume.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.UserLoginService;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.VersionUpdate;

/**
 * @Description 编辑设置
 */

public class EditSettings extends AppActivity {

	RelativeLayout rl_user_manage;//用户管理
	RelativeLayout rl_change_pwd;//修改密码
	RelativeLayout rl_version;//检测版本
	RelativeLayout rl_exit;//退出

	MyOnClickListener mListener = new MyOnClickListener();
    TextView account_number;

    VersionUpdate mUpdater;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editsettings);
		findView();
		rl_user_manage.setOnClickListener(mListener);
		rl_change_pwd.setOnClickListener(mListener);
		rl_version.setOnClickListener(mListener);
		rl_exit.setOnClickListener(mListener);
        // mUpdater must exist before onResume reads its version name. handle is already set here
        // because field initialisers run before onCreate.
        mUpdater = new VersionUpdate(this, handle, SharedPreferencesUtil.getInstance(AppApplication.getContext()));
	}

	private void findView() {
		 rl_user_manage = (RelativeLayout)findViewById(R.id.rl_user_manage);
		 rl_change_pwd = (RelativeLayout)findViewById(R.id.rl_change_pwd);
		 rl_version = (RelativeLayout)findViewById(R.id.rl_version);
		 account_number = (TextView)findViewById(R.id.account_number);
		 rl_exit = (RelativeLayout)findViewById(R.id.rl_exit);
	}


    @Override
    protected void onResume() {
        super.onResume();
        setTitle("设置", true);
        account_number.setText(String.format("检查版本(%s)", mUpdater.getVersionName()));
    }

	/**
	 * Logout happens only on the positive button. That button calls UserLoginService.logout, then
	 * starts HealthHouseFirst with FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an
	 * existing instance of it, and finishes this screen. The negative button just closes the
	 * dialog.
	 */
	private void logout() {

		MyDialog builder = new MyDialog(this);
		builder.setTitle("温馨提示：");
		builder.setMessage("您确定要退出该账号吗？");
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				UserLoginService userSrvice = new UserLoginService(EditSettings.this);
				userSrvice.logout();

				Intent i = new Intent(getBaseContext(), HealthHouseFirst.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.show();
	}

	class MyOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.rl_user_manage://用户管理
					Intent toUserManage = new Intent(EditSettings.this, UserManageActivity.class);
		    		startActivity(toUserManage);
					break;
				case R.id.rl_change_pwd://修改密码
                    Intent toResetPassword = new Intent(EditSettings.this, ResetPassword.class);
		    		startActivity(toResetPassword);
					break;
				case R.id.rl_version://版本查询
                    // Starts the version check; its result comes back as a message to handle.
                    mUpdater.getRequestVersion();
					break;
				case R.id.rl_exit://退出登录
					logout();
					break;
                default:break;
			}
		}
	}

    /**
     * Code 10 shows the text carried in msg.obj, code 50 reports a failed download, and code 60
     * reports that the app is already current. Other codes are ignored.
     */
    private Handler handle = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    Toast.makeText(EditSettings.this.getApplicationContext(),
                            (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                case 50:
                    Toast.makeText(EditSettings.this.getApplicationContext(),
                            "对不起，下载失败！服务器出现异常，未能找到有效下载文件。", Toast.LENGTH_SHORT).show();
                    break;

                case 60:
                    Toast.makeText(EditSettings.this.getApplicationContext(),
                            "已经是最新版本", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
}

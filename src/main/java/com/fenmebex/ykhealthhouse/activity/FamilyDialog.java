/*
 * Shows a modal dialog for adding a family contact by nickname and mobile number, checks the
 * entry, and passes the result to a callback the caller supplies. CreateDialog inflates the form,
 * reads the signed-in user's phone and user name from shared preferences, shows the dialog and
 * then wires one shared click listener through intiView. When OK is pressed with valid input, the
 * reused Person is filled, the form is swapped for a loading view and back.back is called. OK does
 * not close the dialog; dismiss() or the form's back button does.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyEditText;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FamilyDialog {
    FamilyLoveNopersonActivity.BackPerson back;

    /**
     * Must be called before OK is pressed with valid input, because the listener calls back.back
     * without checking for null.
     */
    public void setInterface(FamilyLoveNopersonActivity.BackPerson back){
        this.back = back;

    }
	Person  person ;
     AlertDialog dialog;
     private ViewStub vsLoadView;
	Context context;
	/**
	 * Leaves context null, so CreateDialog needs the instance built with the Context constructor.
	 */
	public FamilyDialog() {
	}
	public FamilyDialog(Context context) {
		this.context = context;
	}
	private SharedPreferencesUtil sp;
	private String userName;
	private String mobilePhone;
	private LinearLayout ll_family_10;
	/**
	 * The stored phone and user name are read here so that the self-add check in the OK handler
	 * has values to compare against; intiView runs after show() and looks up every control in the
	 * inflated view passed to it.
	 */
	public Dialog CreateDialog() {
		LayoutInflater inflater = LayoutInflater.from(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context,R.style.AlertDialogTheme);
		View view = inflater.inflate(R.layout.family_love_info, null, false);
		sp = SharedPreferencesUtil.getInstance(context);
		mobilePhone = sp.getString("mobilePhone", "");
		userName = sp.getString("userName", "");
		dialog = builder.create();
		dialog.setView(view, 0, 0, 0, 0);
		// Taps outside the dialog are ignored, so the form is closed by its own back button or by
		// dismiss().
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		intiView(view, dialog);
		return dialog;
	}

	Button  bt_family_info_back,bt_family_info_OK,family_ib_reback;
     MyEditText edit_nickName;
     MyEditText  edittext_phone;
     private TextView family_tishi;
	int code = -1;
     private void intiView(View view, final AlertDialog dialog) {
		bt_family_info_back=   (Button) view.findViewById(R.id.bt_family_back);
		edit_nickName = (MyEditText) view.findViewById(R.id.tv_family_nicheng);
		edittext_phone = (MyEditText) view.findViewById(R.id.tv_family_phone);
		 family_tishi = (TextView)view.findViewById(R.id.family_tishi);
		family_ib_reback = (Button) view.findViewById(R.id.family_ib_reback);
		bt_family_info_OK=   (Button) view.findViewById(R.id.bt_family_ok);
		ll_family_10 = (LinearLayout) view.findViewById(R.id.ll_family_10);
		vsLoadView = (ViewStub) view.findViewById(R.id.vsLoadView);

		// One Person is created per dialog and reused on every OK press, so each press overwrites
		// its fields.
		person = new Person();


		View.OnClickListener listen = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.bt_family_back:
						dialog.dismiss();

						break;
					case R.id.bt_family_ok:

						String s = edit_nickName.getText().toString();
						//去除空格
						String replaceAll = s.replaceAll(" ","");
						// Every space is removed, not only those at the ends, so " Ann  B " is
						// stored as "AnnB".
						person.setNickName("" + replaceAll);
						person.setPhone("" + edittext_phone.getText().toString().trim());
						// Eleven digits: a 1, then 3 to 9, then nine more. For example
						// 13812345678 matches and 12345678901 does not.
						Pattern p = Pattern.compile("^[1][3-9][0-9]{9}$");
						Matcher m = p.matcher(edittext_phone.getText().toString().trim());
						// The checks run in order and only the first failure is shown: empty
						// nickname, empty phone, bad format, then the user's own number or user
						// name.
						if ("".equals(person.getNickName())) {
							family_tishi.setVisibility(View.VISIBLE);
							family_tishi.setText("* 您还未填写昵称");
						} else if ("".equals(person.getPhone().trim())) {
							family_tishi.setVisibility(View.VISIBLE);
							family_tishi.setText("* 您还未填写手机号码");
						} else if (!TextUtils.isEmpty(edittext_phone.getText().toString().trim()) && !m.find()) {
							family_tishi.setVisibility(View.VISIBLE);
							family_tishi.setText("* 您输入的手机号码格式不正确");
						} else {
							if (person.getPhone().equals(mobilePhone) || person.getPhone().equals(userName)) {
								family_tishi.setVisibility(View.VISIBLE);
								family_tishi.setText("* 您不能添加自己为好友");
							} else {
								// The form row is hidden and the loading stub is shown before the
								// callback runs, so progress is visible while the caller handles
								// the Person.
								if (!vsLoadView.isShown()) {
									vsLoadView.inflate();
								}
								ll_family_10.setVisibility(View.GONE);
								vsLoadView.setVisibility(View.VISIBLE);

								back.back(person);
							}
						}
						break;
					// Clears the Person and both visible fields but leaves any warning text in
					// family_tishi as it was.
					case R.id.family_ib_reback:
						person.setNickName("");
						person.setPhone("");
						edit_nickName.setText("");
						edittext_phone.setText("");
						break;
				}

			}
			
		};
		edit_nickName.setOnClickListener(listen);
		edittext_phone.setOnClickListener(listen);
		family_ib_reback.setOnClickListener(listen);
		bt_family_info_OK.setOnClickListener(listen);
		bt_family_info_back.setOnClickListener(listen);
	}

	/**
	 * Needs CreateDialog to have run first, since dialog is only assigned there.
	 */
	public void dismiss(){
		dialog.dismiss();
	}
}

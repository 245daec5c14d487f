/*
 * Collects a baby's name, birthday, sex, relationship and city on one screen and submits them to
 * the "mobileAddChildren" call together with the stored user name and password. Four row clicks
 * open lazily built dialogs whose listeners write the chosen values into fields and echo them into
 * text views. submit() reads those fields, checks them in a fixed order, and sends one request
 * through AsyncHttp. The isSubmit flag locks every row and the button while a submission is being
 * validated or is in flight, and each outcome path clears it again.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.CityDialog;
import com.fenmebex.ykhealthhouse.UIHealper.CityDialog.CityChangeListener;
import com.fenmebex.ykhealthhouse.UIHealper.DateDialog;
import com.fenmebex.ykhealthhouse.UIHealper.DateDialog.DateChangeListener;
import com.fenmebex.ykhealthhouse.UIHealper.SexDialog;
import com.fenmebex.ykhealthhouse.UIHealper.SexDialog.SexChangeListener;
import com.fenmebex.ykhealthhouse.UIHealper.ThatsaidDialog;
import com.fenmebex.ykhealthhouse.UIHealper.ThatsaidDialog.ThatsaidChangeListener;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;

import java.util.Calendar;
import java.util.HashMap;

public class AddBabyActivity extends Activity {

	private View btn_add_baby;
	private View ll_sex;
	private TextView tv_sex;
	private View ll_city;
	private TextView tv_city;
	private View ll_birthday;
	private TextView tv_birthday;
	private View ll_thatsaid;
	private TextView tv_thatsaid;
	private EditText et_name;

	/**
	 * Both stay null until their dialog reports a choice, so TextUtils.isEmpty in submit() catches
	 * an untouched row.
	 */
	private String bbSex;
	private String bbCity;
	/**
	 * 0 means no relationship chosen; submit() accepts only 1 to 7.
	 */
	private int thatsaid;
	/**
	 * Set at the start of submit() and cleared on every validation failure and in both HTTP
	 * callbacks, so it is true only while a submission is being checked or awaited.
	 */
	private Boolean isSubmit;

	private String userName;
	private String pwd;

	/**
	 * Month is 1-based, as the date dialog reports it; any field left at 0 means no birthday has
	 * been picked yet.
	 */
	private int timeYear;
	private int timeMonth;
	private int timeDay;

	private SexDialog sexDialog;
	private CityDialog cityDialog;
	private ThatsaidDialog thatsaidDialog;
	private DateDialog dateDialog;

	/**
	 * Captured once in init(), so "today" for the future-date check is the moment this screen was
	 * created, not the moment of submit.
	 */
	private Calendar calendar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_baby);
		init();
		initView();
	}

	private void init() {
		thatsaid = 0;
		isSubmit = false;
		timeYear = timeMonth = timeDay = 0;
		calendar = Calendar.getInstance();
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// pwd is set only when Decrypt returns non-null; otherwise it stays null and is sent as
		// null.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if (decrypt != null) {
			pwd = new String(decrypt);
		}
		userName = sp.getString("userName", "");
	}

	private void initView() {
		initTop();
		findView();
		ll_sex.setOnClickListener(new OnClickListener() {
			/**
			 * 性别 点击
			 */
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				// Same guard as the other rows: while a submission is pending, taps only show a
				// toast instead of opening a dialog.
				if (!isSubmit) {
					showSexDialog();
				} else {
					Toast.makeText(AddBabyActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_city.setOnClickListener(new OnClickListener() {
			/**
			 * 城市 点击
			 */
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				if (!isSubmit) {
					showCityDialog();
				} else {
					Toast.makeText(AddBabyActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_birthday.setOnClickListener(new OnClickListener() {
			/**
			 * 生日 点击
			 */
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				if (!isSubmit) {
					showDateDialog();
				} else {
					Toast.makeText(AddBabyActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		ll_thatsaid.setOnClickListener(new OnClickListener() {
			/**
			 * 关系 点击
			 */
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				if (!isSubmit) {
					showThatsaidDialog();
				} else {
					Toast.makeText(AddBabyActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btn_add_baby.setOnClickListener(new OnClickListener() {
			/**
			 * 提交 点击
			 */
			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				if (!isSubmit) {
					submit();
				} else {
					Toast.makeText(AddBabyActivity.this, "正在提交", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 提交
	 */
	private void submit() {
		// Locking first blocks a second tap while the checks run; each failing branch below must
		// undo both this flag and the disabled name field.
		isSubmit = true;
		et_name.setEnabled(false);
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Toast.makeText(this, "宝宝姓名不能为空", Toast.LENGTH_SHORT).show();
			isSubmit = false;
			et_name.setEnabled(true);
		} else if ((timeYear == 0) || (timeMonth == 0) || (timeDay == 0)) {
			Toast.makeText(this, "请选择宝宝的生日", Toast.LENGTH_SHORT).show();
			isSubmit = false;
			et_name.setEnabled(true);
		} else {
			// Compares year, then month, then day against the captured calendar, and stops only
			// when the picked date is strictly later than that date. The same date passes.
			boolean isWeiLai = false;
			if (timeYear > calendar.get(Calendar.YEAR)) {
				isWeiLai = true;
			}
			if (calendar.get(Calendar.YEAR) == timeYear) {
				// 同年
				if (timeMonth > (calendar.get(Calendar.MONTH) + 1)) {
					isWeiLai = true;
				}
				if ((calendar.get(Calendar.MONTH) + 1) == timeMonth) {
					// 同年同月
					if (timeDay > calendar.get(Calendar.DAY_OF_MONTH)) {
						isWeiLai = true;
					}

				}
			}
			if (isWeiLai) {
				Toast.makeText(this, "宝宝生日不能是未来时间", Toast.LENGTH_SHORT).show();
				isSubmit = false;
				et_name.setEnabled(true);
			} else {
				if (TextUtils.isEmpty(bbSex)) {
					Toast.makeText(this, "请选择宝宝的性别", Toast.LENGTH_SHORT).show();
					isSubmit = false;
					et_name.setEnabled(true);
				} else {
					// Range check on the code from the relationship dialog; the default of 0 fails
					// here.
					if ((thatsaid < 1) || (thatsaid > 7)) {
						Toast.makeText(this, "请选择与宝宝的关系", Toast.LENGTH_SHORT).show();
						isSubmit = false;
						et_name.setEnabled(true);
					} else {
						if (TextUtils.isEmpty(bbCity)) {
							Toast.makeText(this, "请选择宝宝所在城市", Toast.LENGTH_SHORT).show();
							isSubmit = false;
							et_name.setEnabled(true);
						} else {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("userName", userName);
							map.put("pwd", pwd);
							map.put("childrenName", name);
							StringBuilder builder = new StringBuilder();
							// Month and day are not zero-padded: year Y, month 3, day 7 becomes
							// "Y-3-7".
							builder.append(timeYear).append("-").append(timeMonth).append("-").append(timeDay);
							map.put("birthDay", builder.toString());
							map.put("sex", bbSex);
							map.put("city", bbCity);
							// Sent as the integer code, not the label shown in tv_thatsaid.
							map.put("guardianType", thatsaid);
							MyParcel parm = new MyParcel();
							parm.setMap(map);
							new AsyncHttp("mobileAddChildren", parm, 1) {

								@Override
								public void onSuccess(Object reult) {
									HashMap<String, Object> map2 = (HashMap<String, Object>) reult;
									// Success needs a non-null map whose "statu" equals the string
									// "1"; otherwise the add is reported as failed.
									if (map2 == null || !"1".equals(map2.get("statu"))) {
										Toast.makeText(AddBabyActivity.this, "添加宝宝失败", Toast.LENGTH_SHORT).show();
									} else {
										// A "result" other than "1", or a missing resultMap, is
										// reported as a duplicate baby name.
										HashMap<String, String> map3 = (HashMap<String, String>) map2.get("resultMap");
										if (map3 != null && "1".equals(map3.get("result"))) {
											Toast.makeText(AddBabyActivity.this, "添加宝宝成功", Toast.LENGTH_SHORT).show();
											finish();
										} else {
											Toast.makeText(AddBabyActivity.this, "你已经添加过名字一样的宝宝", Toast.LENGTH_SHORT)
													.show();
										}
									}
									// Runs after every response branch, including the one that
									// calls finish(), so the form unlocks whenever the screen
									// stays open.
									isSubmit = false;
									et_name.setEnabled(true);
								}

								@Override
								public void onFail(Object reult) {
									Toast.makeText(AddBabyActivity.this, "无网络服务", Toast.LENGTH_SHORT).show();
									isSubmit = false;
									et_name.setEnabled(true);
								}
							}.execute();
						}
					}
				}
			}
		}

	}

	private void findView() {
		ll_sex = findViewById(R.id.ll_sex);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		ll_city = findViewById(R.id.ll_city);
		tv_city = (TextView) findViewById(R.id.tv_city);
		ll_birthday = findViewById(R.id.ll_birthday);
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);
		ll_thatsaid = findViewById(R.id.ll_thatsaid);
		tv_thatsaid = (TextView) findViewById(R.id.tv_thatsaid);
		btn_add_baby = findViewById(R.id.btn_add_baby);
		et_name = (EditText) findViewById(R.id.et_name);
	}

	private void initTop() {
		findViewById(R.id.ib_common_return).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				UIHelper.hideKeyboard(AddBabyActivity.this, getCurrentFocus());
				finish();
			}
		});
	}

	/**
	 * 显示性别
	 */
	private void showSexDialog() {
		// Each dialog and its listener are built on first use and reused later, so earlier choices
		// remain in the fields.
		if (sexDialog == null) {
			sexDialog = new SexDialog(this);
			sexDialog.setSexChangeListener(new SexChangeListener() {
				@Override
				public void onChange(String sex, String sexMF) {
					// The field keeps sexMF, the value sent to the server, while the view shows
					// the sex label.
					bbSex = sexMF;
					tv_sex.setText(sex);
				}
			});
		}
		sexDialog.show();
	}

	/**
	 * 显示城市
	 */
	private void showCityDialog() {
		if (cityDialog == null) {
			cityDialog = new CityDialog(this);
			cityDialog.setCityChangeListener(new CityChangeListener() {
				@Override
				public void onChange(String province, String city) {
					// Only the city is kept and sent; the province is ignored.
					bbCity = city;
					tv_city.setText(city);
				}
			});
		}
		cityDialog.show();
	}

	/**
	 * 显示生日
	 */
	private void showDateDialog() {
		if (dateDialog == null) {
			dateDialog = new DateDialog(this);
			dateDialog.setDateChangeListener(new DateChangeListener() {
				@Override
				public void onChange(int year, int month, int day) {
					timeDay = day;
					timeYear = year;
					timeMonth = month;
					tv_birthday.setText(new StringBuilder().append(year).append("年").append(month).append("月").append(day)
							.append("日").toString());
				}
			});
		}
		dateDialog.show();
	}

	/**
	 * 显示关系
	 */
	private void showThatsaidDialog() {
		if (thatsaidDialog == null) {
			thatsaidDialog = new ThatsaidDialog(this);
			thatsaidDialog.setThatsaidChangeListener(new ThatsaidChangeListener() {
				@Override
				public void onChange(String thatsaid, int isaid) {
					// Qualified with this class because the parameter named thatsaid hides the
					// field.
					AddBabyActivity.this.thatsaid = isaid;
					tv_thatsaid.setText(thatsaid);
				}
			});
		}
		thatsaidDialog.show();
	}
}

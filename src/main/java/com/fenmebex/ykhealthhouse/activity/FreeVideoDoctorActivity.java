/*
 * Shows one doctor's details and offers a free video request, using the DoctorBean passed in the
 * launching Intent under the key "doctor". onCreate runs init first: it reads the bean, samples
 * network availability and registers a connectivity receiver. initView then fills the text fields
 * and wires the video button. The receiver keeps isNetwork current until onDestroy unregisters it.
 * A button click checks the doctor's online flag and isNetwork before calling FreeVideoRequest.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.APIUtils;
import com.fenmebex.ykhealthhouse.utils.DoctorBean;
import com.fenmebex.ykhealthhouse.utils.FreeVideoRequest;

public class FreeVideoDoctorActivity extends Activity {
	private Context mContext;
	private DoctorBean doctor;
	private boolean isNetwork;
	private boolean isOnLine;
	private String queueLength;
	private TextView doctor_number;
	private View btn_video;
	private TextView video_text;

	/**
	 * Recomputes isNetwork on every connectivity broadcast, so the video button's check uses the
	 * latest state rather than the value sampled in init.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.d("YYQ", "Network State Change !");
				isNetwork = APIUtils.isNetworkAvailable(context);
				Log.d("YYQ", isNetwork ? "The current available network !"
						: "The current network is not available !");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.free_video_doctor_queue);
		init();
		initView();

	}

	private void init() {
		mContext = FreeVideoDoctorActivity.this;
		Intent intent = getIntent();
		// The launching Intent must carry a Parcelable DoctorBean under "doctor"; the next lines
		// call its methods directly.
		doctor = intent.getParcelableExtra("doctor");
		isNetwork = APIUtils.isNetworkAvailable(this);
		isOnLine = doctor.isVedioOnLine();
		queueLength = doctor.getQUEUE_LENGTH();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered here and unregistered in onDestroy; the two calls must stay paired over the
		// activity's lifetime.
		registerReceiver(mReceiver, mFilter);
	}

	private void initView() {
		setTitle("免费视频", true);
		initData();
		initQueueBtn();
		initVideoBtn();
		// This block relies on initData and initVideoBtn having run first, since they assign
		// doctor_number and btn_video.
		if (!isOnLine) {
			doctor_number.setVisibility(View.GONE);
			findViewById(R.id.number_text2).setVisibility(View.GONE);
			((TextView) findViewById(R.id.number_text1)).setText("不在线");
			btn_video.setBackgroundResource(R.drawable.free_video_doctor_btn_bg_no);
		}
	}

	private void initVideoBtn() {
		btn_video = findViewById(R.id.btn_video);
		video_text = (TextView) findViewById(R.id.video_text);
		video_text.setText("免费视频");
		btn_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An offline doctor makes the button inert; the offline state is already shown by
				// the label and background set in initView.
				if (!isOnLine) {
					return;
				}
				if (!isNetwork) {
					Toast.makeText(mContext, "无可用网络，请检查您的网络设置",
							Toast.LENGTH_SHORT).show();
					return;
				}
				FreeVideoRequest.request(mContext, doctor, true);
			}
		});
	}

	private void initQueueBtn() {
		View ib_queue = findViewById(R.id.btn_queue);
		// The queue button is always hidden on this screen.
		ib_queue.setVisibility(View.GONE);
	}

	private void initData() {
		doctor_number = (TextView) findViewById(R.id.doctor_number);
		doctor_number.setText(queueLength);
		((TextView) findViewById(R.id.doctor_name)).setText(doctor.getNAME());
		((TextView) findViewById(R.id.hospital_name)).setText(doctor
				.getHOSPITAL());
		((TextView) findViewById(R.id.department)).setText(doctor
				.getDEPARTMENT());
		((TextView) findViewById(R.id.grade)).setText(doctor.getTECHNICAL());
		((TextView) findViewById(R.id.good_at)).setText(doctor.getSPECIALTY());
		// The introduction section is hidden when the text is null, empty, or the literal string
		// "null".
		if (doctor.getINTRODUCTION() != null
				&& doctor.getINTRODUCTION().length() > 0
				&& !"null".equals(doctor.getINTRODUCTION())) {
			((TextView) findViewById(R.id.doctor_detail)).setText(doctor
					.getINTRODUCTION());
		} else {
			findViewById(R.id.personal_profile).setVisibility(View.GONE);
		}
		ImageView doctor_head = (ImageView) findViewById(R.id.doctor_head);
		// A placeholder head image is picked by sex code "M" or "F" before ImageLoader displays
		// the photo from the head URL in the same view.
		if ("M".equals(doctor.getSEX())) {
			doctor_head.setImageResource(R.drawable.head_man);
		} else if ("F".equals(doctor.getSEX())) {
			doctor_head.setImageResource(R.drawable.head_woman);
		}
		ImageLoader.getInstance().displayImage(doctor.getHEAD_URL(), doctor_head);

	}

	private void setTitle(String title, boolean isShowReturn) {
		((TextView) this.findViewById(R.id.tv_common_title_text)).setText(title);
		View common_return = findViewById(R.id.ib_common_return);
		if (!isShowReturn) {
			common_return.setVisibility(View.GONE);
		} else {
			common_return.setVisibility(View.VISIBLE);
			common_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}

/*
 * Bottom-anchored rating dialog that sends a score of 1 to 5 for one consultation to the server
 * and reports the outcome with toasts. The rating bar listener keeps the latest whole-star score
 * in rat and shows a matching label. The confirm button sends that score through AsyncHttp, and
 * the isSubmit flag blocks a second send until the first one ends. Subclasses supply onComplete,
 * which runs only after the server reports success and the dialog has been dismissed.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public abstract class EvaluateDialog extends Dialog {
	public static final int SUBMIT_EVALUATE_OK=1001;
	public static final int SUBMIT_EVALUATE_FAIL=1002;
	public static final int SUBMIT_EVALUATE_OTHER=1003;
	private Context context;
	private String pwd;
	private String userName;
	private String consultationId;
	private boolean isSubmit=false;//判断是否正在评价
	public EvaluateDialog(Context context,String userName,String pwd,String consultationId) {
		super(context);
		this.context=context;
		this.pwd = pwd;
		this.userName = userName;
		this.consultationId = consultationId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_evaluate);
		RatingBar score = (RatingBar) findViewById(R.id.score);
		TextView tv_tip = (TextView) findViewById(R.id.tv_tip);
		TextView bt_cancel = (TextView) findViewById(R.id.bt_cancel);
		TextView bt_sure = (TextView) findViewById(R.id.bt_sure);
		initView(score,tv_tip,bt_cancel,bt_sure);
		Window win=getWindow();
		win.getDecorView().setPadding(0,0,0,0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
	}

	/**
	 * Starts at 1, so confirming without touching the rating bar sends a score of 1.
	 */
	private int rat=1;
	private void initView(final RatingBar score, final TextView tv_tip,final TextView bt_cancel,final TextView bt_sure) {
		score.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
				// The cast drops fractions, for example 3.5 stars gives 3; a value of 0 matches no
				// case and leaves the label unchanged.
				rat=(int)rating;
				switch (rat) {
				case 1:
					tv_tip.setText("非常不满意");
					break;
				case 2:
					tv_tip.setText("不满意");
					break;
				case 3:
					tv_tip.setText("一般");
					break;
				case 4:
					tv_tip.setText("满意");
					break;
				case 5:
					tv_tip.setText("非常满意");
					break;
				}
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// While a request is in flight, taps only show a toast, so the same rating cannot
				// be sent twice at once.
				if (!isSubmit) {
					onSubmit(rat);
				}else {
					toastMakeText("正在评价");
				}
			}
		});
		bt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	public abstract void onComplete();

	private void toastMakeText(String s) {
		Toast.makeText(getContext(), s,Toast.LENGTH_SHORT).show();
	}
	/**
	 * Sets isSubmit before building the request; both callbacks clear it again, so a failed
	 * attempt can be retried.
	 */
	private void onSubmit(int score){
		isSubmit=true;
		HashMap<String,Object> map=new HashMap<String,Object>();
		map.put("userName", userName);
		map.put("pwd",pwd);
		map.put("consulationId",consultationId);
		map.put("handleType", 3);
		map.put("evalScore",score);
		// The review text is always sent empty; only the numeric score comes from the user.
		map.put("evalContent","");
		MyParcel parm=new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileFinishConsulation", parm, 1) {
			@Override
			public void onFail(Object reult) {
				toastMakeText("网络连接失败");
				isSubmit=false;
			}
			@Override
			public void onSuccess(Object reult) {
				HashMap<String,Object> map=(HashMap<String, Object>)reult;
				// Success requires a non-null map whose "statu" entry equals the string "1"; any
				// other reply counts as a failed evaluation and keeps the dialog open.
				if (map!=null&&"1".equals(map.get("statu"))) {
					toastMakeText("评价成功");
					EvaluateDialog.this.dismiss();
					onComplete();
				}else{
					toastMakeText("评价失败");
				}
				isSubmit=false;
			}
		}.execute();
	}
}

/*
 * Shows a web page passed in the url intent extra, reusing the guide-detail layout with its zoom
 * and add buttons hidden. onCreate wires the views, builds a loading dialog, then loads the page.
 * The dialog is shown when loading starts and dismissed by onPageFinished. A tag extra matching
 * FamilyDoctorActivity switches the title to the service agreement and enables built-in zoom
 * controls. New intents reload with their own url, and Back steps through web history before
 * closing.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;

/**
 * 类说明 体检报告
 */
public class ExamReportAvtivity extends Activity {
	private WebSettings settings;
	private WebView guide_detail_web;
	private String mUrl;
	private Context context;
	/**
	 * Created once in onCreate before any page loads; loadUrl shows it and the WebViewClient
	 * dismisses it.
	 */
	private Dialog proDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide_detail);
		findView();
		init();
		// init must run first so that context is set, and the dialog must exist before
		// getIntentData, because loadUrl calls proDialog.show.
		createLoadingDialog(context, "正在加载，请稍候···");
		getIntentData(getIntent());
	}

	private void init() {
		context = this;
	}

	private void findView() {

		findViewById(R.id.main_btn_shrink).setVisibility(View.GONE);
		findViewById(R.id.main_btn_enlarge).setVisibility(View.GONE);
		findViewById(R.id.guide_detail_add).setVisibility(View.GONE);
		guide_detail_web = (WebView) findViewById(R.id.guide_detail_web);
		TextView text = (TextView) findViewById(R.id.guide_detail_text);
		text.setText("体检报告");
		findViewById(R.id.guide_detail_return).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		settings = guide_detail_web.getSettings();
		// JavaScript is enabled for every page loaded here.
		settings.setJavaScriptEnabled(true);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}

	private void getIntentData(Intent i) {
		// mUrl is taken as given; a missing extra leaves it null before it is passed to loadUrl.
		mUrl = i.getStringExtra("url");
		// Clients are installed again on every intent, so each new load ends by dismissing the
		// dialog.
		guide_detail_web.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				proDialog.dismiss();
			}
		});
		guide_detail_web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

			}
		});
		loadUrl(mUrl);
		if (FamilyDoctorActivity.class.getSimpleName().equals(
				i.getStringExtra("tag"))) {
			TextView tv = (TextView) findViewById(R.id.guide_detail_text);
			tv.setText("服务协议");
			// The agreement page gets both pinch zoom and on-screen zoom controls; the report page
			// below keeps pinch zoom without the controls.
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(true);
		} else {
			TextView tv = (TextView) findViewById(R.id.guide_detail_text);
			tv.setText("体检报告");
			settings.setSupportZoom(true);
			settings.setBuiltInZoomControls(false);
		}

	}

	/**
	 * Does nothing while the WebView is null. Otherwise it starts the load, shows the dialog, and
	 * then reloads the current page.
	 */
	public void loadUrl(String url) {
		if (guide_detail_web != null) {
			guide_detail_web.loadUrl(url);
			proDialog.show();
			guide_detail_web.reload();
		}
	}

	private void createLoadingDialog(Context context, String msg) {

		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);// 得到加载view
		TextView tv = (TextView) v.findViewById(R.id.loading_content);// 提示文字
		tv.setText(msg);
		// 创建加载dialog
		proDialog = new Dialog(context);
		// The loading dialog can be closed with Back, so a slow page does not block the screen.
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		proDialog.getWindow().setWindowAnimations(0);
	}

	/**
	 * 返回键先让网页后退
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back first moves through the WebView's history; only with no history left does it
		// finish, and the base result is still returned.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (guide_detail_web.canGoBack()) {
				guide_detail_web.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}

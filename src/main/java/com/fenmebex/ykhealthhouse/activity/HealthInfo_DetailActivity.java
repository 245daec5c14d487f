/*
 * Detail page for one health article. The title, read count, like count and liked state come from
 * the launching intent. The body is a web page, loaded at once when the intent carries its
 * address; otherwise HealthInfoDetailService asks the server for it by healthInfoId, and onEvent
 * loads the address from the reply.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.appservice.HealthInfoDetailService;
import com.fenmebex.ykhealthhouse.event.HealthInfoDetailEvent;

import java.util.HashMap;

/**
 * 健康资讯详情: 标题, 阅读数, 点赞数, 以及 WebView 中的正文页面. 列表没有给出页面地址时, 向服务器取.
 */
public class HealthInfo_DetailActivity extends AppActivity {

	private WebView webView;
	private String url, healthInfoId, viewCnt, okCnt, isOk, healthInfoTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_info_detail);
		setTitle("健康资讯", true);

		url = getIntent().getStringExtra("url");
		healthInfoId = getIntent().getStringExtra("healthInfoId");
		viewCnt = getIntent().getStringExtra("viewCnt");
		okCnt = getIntent().getStringExtra("okCnt");
		isOk = getIntent().getStringExtra("isOk");
		healthInfoTitle = getIntent().getStringExtra("healthInfoTitle");

		((TextView) findViewById(R.id.tv_health_info_title)).setText(healthInfoTitle);
		((TextView) findViewById(R.id.tv_health_info_read)).setText(count(viewCnt));
		((TextView) findViewById(R.id.tv_health_info_like)).setText(count(okCnt));
		ImageView iv_health_info_like = (ImageView) findViewById(R.id.iv_health_info_like);
		// Only the string "1" shows the pressed like icon; null or any other value shows the
		// normal one.
		if ("1".equals(isOk)) {
			iv_health_info_like.setImageResource(R.drawable.like_button_press);
		} else {
			iv_health_info_like.setImageResource(R.drawable.like_button_normal);
		}

		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setJavaScriptEnabled(true);
		// Links open inside the page instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());

		// A null or empty url extra triggers the request; the page stays blank until onEvent.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		} else {
			new HealthInfoDetailService().getUrl(healthInfoId);
		}
	}

	/** 资讯地址 (mobileNewsContent) */
	public void onEvent(HealthInfoDetailEvent event) {
		HashMap<String, Object> map = event.getMap();
		// A null map means the request itself failed, as opposed to a missing article below.
		if (map == null) {
			Toast.makeText(this, "网络请求失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// statu "1" carries the address in "url"; any other value means the article is not found.
		if ("1".equals(map.get("statu"))) {
			url = (String) map.get("url");
			webView.loadUrl(url);
		} else {
			Toast.makeText(this, "资讯不存在", Toast.LENGTH_SHORT).show();
		}
	}

	/** Same rule as the list row: null, empty or "null" shows as "0". */
	private String count(String cnt) {
		// For example, "12" stays "12", while null, "" and "null" all give "0".
		if (!"null".equals(cnt) && !TextUtils.isEmpty(cnt)) {
			return cnt;
		}
		return "0";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopped and destroyed so the page does not keep loading after the screen is gone.
		webView.stopLoading();
		webView.destroy();
	}
}

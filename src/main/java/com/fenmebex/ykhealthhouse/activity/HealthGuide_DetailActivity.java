/*
 * Shows one health-guidance article in a WebView. onCreate reads the saved login and the article
 * ID, shows a loading dialog and asks the "mobileGuideContent" service for the page address. On
 * success the page is loaded and the dialog is closed when loading finishes. onResume reapplies
 * the WebView settings, clients and listeners each time the activity comes to the front. The
 * chrome client also plays web video in a landscape full-screen container, and two buttons step
 * the page text through five sizes.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

/** Web图文播放类 **/
public class HealthGuide_DetailActivity extends Activity implements
		View.OnClickListener {
	/****************** web有关 *****************/
	private WebView guide_detail_web;// 图文页面
	private WebSettings settings;
	/**
	 * Holds the web page's full-screen video view while it is shown; hidden again when the video
	 * leaves full screen.
	 */
	private FrameLayout mFullscreenContainer;// 试图容器

	/**
	 * Non-null exactly while a full-screen video is shown; the chrome client and onBackPressed use
	 * it as that flag.
	 */
	private View mCustomView = null;
	private WebChromeClient.CustomViewCallback mCustomViewCallback = null;
	
	/****************** dialog *****************/	
	private Dialog proDialog = null;
	
	/****************** 按钮 *****************/	
	private TextView guide_detail_add;// 跳转到工作室
	/****************** 返回 *****************/	
	private ImageButton guide_detail_return;// 返回按钮
	
	/****************** 数据 *****************/
	private String userName;// 用户名
	/**
	 * Decrypted saved password; stays null if decryption returns null, and is then sent as null.
	 */
	private String pwd;// 密码
	private String healthGuidanceId;// 咨询文章ID
	private String expertId;
	private String studioId;// 工作室ID
	private SharedPreferencesUtil sp;
	private Context context;
	/**
	 * Page address returned by the service, set only when the status is 1.
	 */
	private String weburl;// 文章页面地址
	private MyWebChromeClient myWebChromeClient;
	private UMSocialService mController;
	/******************字号切换*******************/
	private LinearLayout main_btn_enlarge,main_btn_shrink;
	/**
	 * Text size step from 1 (smallest) to 5 (largest); refreshUI clamps it and maps it to
	 * WebSettings.TextSize.
	 */
	private int fontSize = 1;
	private GestureDetector mGestureDetector;
	/**
	 * Set true on the first touch of the page and never reset.
	 */
	private boolean onTouch = false;
	/******************时间*******************/
	private long firstTime;
	private long finishTime;
	private long startTime;
	/****************** 日志TAG *****************/
	private final String TAG = this.getClass().getSimpleName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_guide_detail);
		findView();
		// context must be set before createLoadingDialog below, which builds the dialog from
		// this.context.
		context = this;
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}
		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());		
		userName = sp.getString("userName", "");
		// The password is stored encrypted; Decrypt may return null, leaving pwd unset.
		byte[] pw = Encryption.Decrypt(sp.getString("pwd", ""));
		if (pw != null) {
			pwd = new String(pw);
		}		
		settings = guide_detail_web.getSettings();
		
		Intent intent = getIntent();
		healthGuidanceId = intent.getStringExtra("healthGuidanceId");
		expertId = intent.getStringExtra("expertId");
		studioId = intent.getStringExtra("studioId");
		// The dialog must exist before geturl, because loadUrl shows it and both web clients
		// dismiss it.
		createLoadingDialog(context, "正在加载，请稍候···");
		geturl(healthGuidanceId);
	}

	/*** 绑定 ***/
	private void findView() {
		guide_detail_add = (TextView) findViewById(R.id.guide_detail_add);
		guide_detail_return = (ImageButton) findViewById(R.id.guide_detail_return);
		guide_detail_web = (WebView) findViewById(R.id.guide_detail_web);
		mFullscreenContainer = (FrameLayout) findViewById(R.id.guide_detail_fram);
		main_btn_enlarge = (LinearLayout) findViewById(R.id.main_btn_enlarge);
		main_btn_shrink = (LinearLayout) findViewById(R.id.main_btn_shrink);
	}

	/*** WebView设置 ***/
	private void setVideo() {
		guide_detail_return.setOnClickListener(this);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setJavaScriptEnabled(true);
		// Pages are always fetched from the network, never from the WebView cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		WebSettings s = guide_detail_web.getSettings();
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setAllowFileAccess(true);
		// Every request reports this fixed user agent instead of the WebView default.
		String ua = "Mozilla/5.0 (iPad; CPU OS 5_1 like Mac OS X) AppleWebKit/534.46 (KHTML, like Gecko ) Version/5.1 Mobile/9B176 Safari/7534.48.3";
		settings.setUserAgentString(ua);
		settings.setDomStorageEnabled(true);
		settings.setSupportMultipleWindows(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
		guide_detail_web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        guide_detail_web.setHorizontalScrollBarEnabled(false);
        guide_detail_web.setVerticalScrollBarEnabled(false);
        guide_detail_web.setHorizontalScrollbarOverlay(false);
	}

	/*** 获取web页面 ***/
	private void geturl(String healthGuidanceId) {
		// Request parameters are the article ID plus the login name and decrypted password.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("healthGuidanceId", healthGuidanceId);
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		firstTime = System.currentTimeMillis();
		AsyncHttp ah = new AsyncHttp("mobileGuideContent",
				parm, 1) {
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) result;
				String statuStr = (String) map
						.get("statu");
				// Status values: "1" loads the page, "0" and "3" show a message and close the
				// activity, and any other value does nothing.
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 1:/**成功**/
					weburl = (String) map.get("pageUrl");
					if (guide_detail_web != null) {
						// This replaces the MyWebViewClient installed by setListeners. Each
						// onResume reinstalls MyWebViewClient over it, which also dismisses
						// the loading dialog.
						guide_detail_web.setWebViewClient(new WebViewClient() {
							@Override
							public void onPageFinished(WebView view,
									String url) {
								finishTime = System.currentTimeMillis();
								// Example: firstTime 1000, startTime 1300, finishTime 2100 gives
								// 300 ms to get the address and 800 ms to load the page.
								long buffertime = startTime - firstTime;
								long finishtime = finishTime - startTime;
								Log.d(TAG,	"============健康指导===================获取URL需要的时间============>>"+ buffertime + "ms");
								Log.d(TAG,	"============健康指导===================加载Html需要的时间============>>"+ finishtime + "ms");
								
								proDialog.dismiss();
							}
						});
						loadUrl(weburl);
					}
					break;
				case 0: /**失败**/
					Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();					
					finish();
					break;
				case 3: /**不存在**/
					Toast.makeText(context, "健康指导不存在", Toast.LENGTH_SHORT).show();					
					finish();
					break;
				}
			}

			// Any request failure shows a network error and closes the activity, so the user never
			// sees an empty page.
			public void onFail(Object result) {
				Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
				finish();
			}
		};
		ah.execute();
	}

	/*** 加载web ***/
	public void loadUrl(String url) {
		// Records startTime for the load-time log and shows the loading dialog that the web
		// client's onPageFinished closes.
		if (guide_detail_web != null) {
			startTime = System.currentTimeMillis();
			guide_detail_web.loadUrl(url);
			proDialog.show();
			guide_detail_web.reload();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Settings are applied here rather than in onCreate, so they are set again after each
		// pause.
		setVideo();
		setListeners();
		// Syncs fontSize from the current WebView text size so the next button press steps from
		// the real size.
		getInitialFontSize();
		guide_detail_web.onResume();
		guide_detail_web.resumeTimers();
	}

	@SuppressLint("NewApi")
	private void getInitialFontSize()
	{
		// Maps the five TextSize values to steps 1 to 5; any other value leaves fontSize
		// unchanged.
		if(settings.getTextSize() == WebSettings.TextSize.SMALLEST)
			fontSize = 1;
		else if(settings.getTextSize() == WebSettings.TextSize.SMALLER)
			fontSize = 2;
		else if(settings.getTextSize() == WebSettings.TextSize.NORMAL)
			fontSize = 3;
		else if(settings.getTextSize() == WebSettings.TextSize.LARGER)
			fontSize = 4;
		else if(settings.getTextSize() == WebSettings.TextSize.LARGEST)
			fontSize = 5;
	}
	
	private Dialog createLoadingDialog(Context context, String msg) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.loading, null);
		TextView tv = (TextView) v.findViewById(R.id.loading_content);
		tv.setText(msg);
		proDialog = new Dialog(this.context);
		// Cancelable, so Back can close the dialog while a page is still loading.
		proDialog.setCancelable(true);
		proDialog.setContentView(v, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Window animations are off, so the dialog appears and disappears at once.
		proDialog.getWindow().setWindowAnimations(0);
		return proDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing the WebView and its timers stops page scripts and media while the activity is
		// hidden; onResume starts them again.
		guide_detail_web.onPause();
		guide_detail_web.pauseTimers();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the EventBus subscription made in onCreate.
		EventBus.getDefault().unregister(this);
		mFullscreenContainer.removeAllViews();
		guide_detail_web.clearHistory();
		guide_detail_web.setVisibility(View.GONE);
		guide_detail_web.stopLoading();
		// Clients are cleared before destroy() so the WebView keeps no references back to this
		// activity.
		guide_detail_web.setWebChromeClient(null);
		guide_detail_web.setWebViewClient(null);
		guide_detail_web.destroy();
	}

	/*** 点击监听 **/
	private void setListeners() {
		guide_detail_web.setWebViewClient(new MyWebViewClient());
		myWebChromeClient = new MyWebChromeClient();
		guide_detail_web.setWebChromeClient(myWebChromeClient);
		// Exposes JSInterface to page script under the name "hugs"; re-added on every resume.
		guide_detail_web.addJavascriptInterface(new JSInterface(), "hugs");
		guide_detail_add.setOnClickListener(this);
		main_btn_enlarge.setOnClickListener(this);
		main_btn_shrink.setOnClickListener(this);
		guide_detail_web.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!onTouch) {
					onTouch = true;
				}
				// Returning false lets the WebView still handle the touch for scrolling and links.
				return false;
			}
		});
	}

	final class MyWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Closes the loading dialog once any page finishes, including pages loaded after the
			// first.
			proDialog.dismiss();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Shows the failing address and error text but leaves the activity open.
			Toast.makeText(getApplicationContext(), "页面加载失败..." + failingUrl+ description, Toast.LENGTH_SHORT).show();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	final class JSInterface {
		private Handler handler = new Handler();
		private int flag = 0;

		/**
		 * Lets page script write messages to the log under the "hugs" tag.
		 */
		public final void debugout(String info) {
			Log.i("hugs", info);
		}
	}

	final class MyWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;
		/**
		 * Passed by the two-argument onShowCustomView; the three-argument version forces landscape
		 * whatever value it receives.
		 */
		private int mOriginalOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			boolean ret = false;
			// A non-empty alert is shown in MyDialog; cancelling the result and returning true
			// marks it handled, so the page's script continues. An empty message falls back to
			// default handling.
			if (message.length() != 0) {
				MyDialog b = new MyDialog(context);
				b.setTitle("提示信息");
				b.setMessage(message);
				b.setPositiveButton("确定", null);
				b.show();
				result.cancel();
				ret = true;
			}
			return ret;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				JsResult result) {
			Log.i("confirm:", message);
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message,
				String defaultValue, JsPromptResult result) {
			Log.i("prompt:", message);
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public boolean onJsTimeout() {
			return super.onJsTimeout();
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Delegates to the three-argument version, so both entry points share one full-screen
			// path.
			onShowCustomView(view,mOriginalOrientation, callback);
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onShowCustomView(View view, int requestedOrientation,
				CustomViewCallback callback) {
			// A second video while one is already full screen is refused at once through its
			// callback.
			if (mCustomView != null) {
				callback.onCustomViewHidden();
			} else {
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				mFullscreenContainer.addView(view);
				mCustomView = view;
				mCustomViewCallback = callback;
				mFullscreenContainer.setVisibility(View.VISIBLE);
				mFullscreenContainer.bringToFront();
				// Container and fields are set before going full screen, so onHideCustomView and
				// onBackPressed see mCustomView set.
				setFullScreen();
			}
		}

		@Override
		public void onHideCustomView() {
			
			if (mCustomView != null) {
				// Reverses onShowCustomView: portrait again, the page is told the view is hidden,
				// the container is emptied and mCustomView cleared.
				if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				mCustomViewCallback.onCustomViewHidden();
				mFullscreenContainer.removeView(mCustomView);
				mFullscreenContainer.setVisibility(View.GONE);
				mCustomView = null;
				quitFullScreen();
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// The progress view is inflated once and reused for every later video.
			if (xprogressvideo == null) {
				LayoutInflater inflater = LayoutInflater.from(HealthGuide_DetailActivity.this);
				xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
			}
			return xprogressvideo;
		}
	}

	public void hideCustomView() {
		// Delegates to the chrome client, so it must only run after setListeners has created it.
		myWebChromeClient.onHideCustomView();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/**
	 * 设置全屏
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); // 设置全屏
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
	}

	/**
	 * 退出全屏
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		// Clears only the full-screen bit from the window flags, keeping all others.
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(false);
	}
	//返回键监听
	@Override
	public void onBackPressed() {
		// Back leaves full-screen video only in landscape with a video shown; otherwise it closes
		// the activity.
		if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE&&mCustomView!=null) {
			hideCustomView();
		}else{
			finish();
		}
	}

	// 按钮点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.guide_detail_return:
			finish();
			break;
		// 减小字号
		case R.id.main_btn_shrink:
			// Going below 1 is clamped back to 1 by refreshUI.
			fontSize--;
			refreshUI();
			break;

		// 增大字号
		case R.id.main_btn_enlarge:
			// Example: at step 5 this gives 6, and refreshUI clamps it back to 5 (LARGEST).
			fontSize++;
			refreshUI();
			break;
		// 跳转到工作室专家咨询页
		case R.id.guide_detail_add:
			// Opens the studio page with the studio ID that came with this activity's intent.
			Intent chooseintent = new Intent(this, StudioViewer.class);
			chooseintent.putExtra("studioId", studioId);
			startActivity(chooseintent);
			break;
		}
	}
	
	// 字号大小
	@SuppressLint("NewApi")
	private void refreshUI() {
		// Clamping first keeps fontSize in 1..5, so the switch below always matches a case.
		if (fontSize > 5) {
			fontSize = 5;
		}
		if (fontSize < 1) {
			fontSize = 1;
		}
		switch (fontSize) {
		case 1:
			settings.setTextSize(WebSettings.TextSize.SMALLEST);
			break;
		case 2:
			settings.setTextSize(WebSettings.TextSize.SMALLER);
			break;
		case 3:
			settings.setTextSize(WebSettings.TextSize.NORMAL);
			break;
		case 4:
			settings.setTextSize(WebSettings.TextSize.LARGER);
			break;
		case 5:
			settings.setTextSize(WebSettings.TextSize.LARGEST);
			break;
		}

	}
}

/*
 * Each time this activity resumes, it requests the full news tag list for a fixed account and
 * prints the successful response. Each request builder fills a HashMap and wraps it in a MyParcel.
 * It hands that, with a remote method name and a number, to an anonymous AsyncHttp whose execute()
 * starts the call. onResume runs testUserTag; testTitle pages news titles for one tag name, and
 * testContent fetches one article by its id.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.event.TestEvent;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class TestHealthInfoActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_main);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		testUserTag();
	}
	
	public void onEvent(TestEvent test)
	{
	}
	private void testTitle(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("tagName","高血压");
		// Page numbering starts at 1, with ten titles per page.
		map.put("pagenum",1);
		map.put("pagesize", 10);
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileNewsTitle",parm,2)
		{
			
			@Override
			public void onFail(Object reult) {
			}
			
			@Override
			public void onSuccess(Object reult) {
				System.out.println(reult);
			}
		};
		ah.execute();
	}
	private void testUserTag(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName","test_user");
		map.put("pwd","PASSWORD_PLACEHOLDER");
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		// Unlike the other two requests in this file, this one passes 3 as the third AsyncHttp
		// argument.
		AsyncHttp ah = new AsyncHttp("mobileNewsTagAll",parm,3)
		{
			
			@Override
			public void onFail(Object reult) {
			}
			@Override
			public void onSuccess(Object reult) {
				System.out.println(reult);
			}
		};
		ah.execute();
	}
	
	private void testContent(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The article is picked only by this newsid; no account fields are sent.
		map.put("newsid","f93ab856-3f7e-4ecd-b0fa-270bc7fa0d87");
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileNewsContent",parm,2)
		{
			
			@Override
			public void onFail(Object reult) {
			}
			
			@Override
			public void onSuccess(Object reult) {
				System.out.println(reult);
			}
		};
		ah.execute();
	}
}

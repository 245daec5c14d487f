/*
 * Each time this activity resumes, it fetches one fixed consultation by id over AsyncHttp and
 * prints the successful result to standard output. Each of the three private request builders
 * works the same way. It fills a HashMap of named parameters, wraps it in a MyParcel, and passes
 * it with a remote method name and a number to an anonymous AsyncHttp subclass. execute() then
 * starts the call. onResume runs getMessageInfo.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;

public class TestConsultationActivity extends AppActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disease_main);
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		// This runs on every resume, so coming back to the screen sends the request again.
		getMessageInfo();
	}
	/**
	 * Asks for the first page of the consultation list, ten entries per page; pagenum and pagesize
	 * go in as integers, not strings.
	 */
	private void getMessageList(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName","test_user");
		map.put("pwd","PASSWORD_PLACEHOLDER");
		map.put("pagenum",1);
		map.put("pagesize", 10);
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileGetConsultationList",parm,2)
		{
			
			@Override
			public void onFail(Object reult) {
			}
			
			// Only a successful result is printed; onFail has an empty body.
			@Override
			public void onSuccess(Object reult) {
				System.out.println(reult);
			}
		};
		ah.execute();
	}
	private void getMessageInfo(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName","test_user");
		map.put("pwd","PASSWORD_PLACEHOLDER");
		map.put("consultationId","e9302994-2590-4c8a-bbba-afba81262e8e");
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileGetConsultationById",parm,2)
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
	/**
	 * Sends a reply to the same fixed consultation id that getMessageInfo reads, with the text
	 * under the key constants.
	 */
	private void addMessageInfo(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName","test_user");
		map.put("pwd","PASSWORD_PLACEHOLDER");
		map.put("consultationId","e9302994-2590-4c8a-bbba-afba81262e8e");
		map.put("constants","testtsttststtstst");
		MyParcel parm = new MyParcel();
		parm.setMap(map);

		AsyncHttp ah = new AsyncHttp("mobileAddConsultationReply",parm,2)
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

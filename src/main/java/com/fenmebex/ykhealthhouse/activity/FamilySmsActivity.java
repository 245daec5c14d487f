/*
 * Loads the user's kinship list from the server and shows it in a ListView. onCreate builds the
 * views and adapter first, then reads the stored user name and decrypted password and calls
 * PullTo, which sends them as the "mobileKinships" request. On success the shared list is cleared
 * and refilled from the JSON reply and the adapter redraws, or a dialog asks the user to add a
 * friend when none was parsed.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.adapter.FriendListAdapter;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UtilDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.activity.RoboActivity;

/**
 * 短信
 *
 */
public class FamilySmsActivity extends RoboActivity implements View.OnClickListener{
	ImageButton ib_common_return;
	ListView listView;
	FriendListAdapter adapter;
	/**
	 * Same list object the adapter receives in intiView; PullTo changes it in place so the adapter
	 * sees the new rows.
	 */
	ArrayList< Friend> list = new ArrayList<Friend>();
	private SharedPreferencesUtil sp;
	String userName,pwd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before PullTo, whose success handler uses adapter.
		intiView();
		sp = SharedPreferencesUtil.getInstance(this);
		userName = sp.getString("userName", "");
		// The stored password is decrypted before it goes into the request.
		pwd =new String(Encryption.Decrypt(sp.getString("pwd",""))).toString();
		PullTo();
	}

	/**
	 * The lock only covers building and starting the request; the reply is handled later in
	 * onSuccess.
	 */
	private synchronized void PullTo() {
		HashMap<String, java.lang.Object> map = new HashMap<String, java.lang.Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		AsyncHttp ah1 = new AsyncHttp("mobileKinships",parm,0){

			@Override
			public void onFail(java.lang.Object reult) {
				
			}

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(java.lang.Object reult) {
				Map<String, java.lang.Object> resultMap = (Map<String, java.lang.Object>)reult;
				String statuStr = (String) resultMap.get("statu");
				
				// statu must be a decimal string within byte range or parseByte throws; values
				// other than 0 and 1 fall through the switch with no effect.
				byte status = Byte.parseByte(statuStr);
				switch( status ){
				case 0:
					Toast.makeText(FamilySmsActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Cleared before parsing so a repeated pull replaces rows instead of appending
					// duplicates.
					list.clear();
					String content = (String) resultMap.get("kinships");
					System.out.println("kinships           "+content);
					// A JSONException, including a missing key, ends the loop; friends added
					// before it stay in the list.
					try {
						JSONArray array = new JSONArray(content);
						for( int i=0;i<array.length(); i++){
							JSONObject json =array.getJSONObject(i);
							System.out.println("JSONObject           "+json.toString());
							Friend friend = new Friend(); 
							friend.setUserId(json.getString("userId").toString());
							friend.setIsOnline(json.getString("isOnline"));
							friend.setKingShipTypestr(json.getString("kinshipTypeStr"));
							friend.setKinshipName(json.getString("kinshipName"));
							friend.setLastLoginTime(json.getString("lastLoginTime"));
							friend.setMeasureDate(json.getString("measureDate"));
							friend.setMobilePhone(json.getString("mobilePhone"));
							friend.setNickName(json.getString("nickName"));
							friend.setOnlineWay(json.getString("onlineWay"));
							friend.setPhotoUrl(json.getString("photoUrl"));
							friend.setSex(json.getString("sex"));
							friend.setIdcard(json.getString("idCard"));
							list.add(friend);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With no friend parsed a dialog prompts to add one; otherwise the adapter
					// redraws from the refilled list.
					if(list.size() == 0){
						UtilDialog.createDialog(FamilySmsActivity.this, "您还未添加亲友,请先添加亲友").show();
					}else{
						adapter.notifyDataSetChanged();
					}
					break;
					
				}
			
				
			}
			
		};
		ah1.execute();
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		//返回按钮
		case R.id.ib_common_return:
			finish();
			break;
		}
	}
	public void intiView(){
		setContentView(R.layout.family_list_sms);
		ib_common_return=(ImageButton) findViewById(R.id.ib_common_return);
		ib_common_return.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.lv_family_listview1);
		
		adapter=new FriendListAdapter(this,list,0);
		listView.setAdapter(adapter);
	}
}

/*
 * Shows a paged, pull-to-refresh list of service teams for the hospital id passed in the launching
 * intent, and opens a member-list dialog or a clause dialog for a chosen team. onCreate reads the
 * stored credentials in init, wires the listeners and adapter in initView, then getIntentData
 * stores hospitalId and calls refresh on the list. The refresh listener requests page 1, and the
 * load-more listener requests the next page. getDatas posts one request per page, and its
 * callbacks fill the shared list field that the anonymous adapter draws from. isLoadMore, set
 * before each request, tells the callback whether to replace the rows or append to them.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.SignClausDialog;
import com.fenmebex.ykhealthhouse.UIHealper.SignStudioDialog;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.StringUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务团队签约
 * 
 */
public class SignStudioActivity extends Activity {
	private String hospitalId,pwd,userName;
	/**
	 * pagenum counts the pages asked for by load-more; pagesize is sent with each request and
	 * compared with the reply size to decide whether more pages remain.
	 */
	private int pagenum=1,pagesize=10;
	private ViewStub vsLoadView;
	private Button empty;
	private boolean isLoadMore;
    /**
     * Rows shown by the adapter, one map per team taken from the reply's "studios" entry.
     */
    private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
    private PullToRefreshListView listView;
    private BaseAdapter adapter=new BaseAdapter() {
		
    	@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@SuppressWarnings("unchecked")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated once and reused through the ViewHolder kept in the view's tag.
			if(convertView==null){
				convertView=View.inflate(getBaseContext(), R.layout.sign_studio_item, null);
				holder=new ViewHolder();
				holder.name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.studio=(TextView) convertView.findViewById(R.id.tv_studio);
				holder.specialty=(TextView) convertView.findViewById(R.id.tv_specialty);
				holder.iv_head=(ImageView) convertView.findViewById(R.id.iv_head);
				holder.btn_ckcy=convertView.findViewById(R.id.btn_ckcy);
				holder.btn_ckxy=convertView.findViewById(R.id.btn_ckxy);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			Map<String, Object> map=list.get(position);
			final String expertName=(String) map.get("expertName");
			String studioName=(String) map.get("serviceTeamName");
			String serviceTemIntro=(String) map.get("serviceTeamIntro");
			// A team without a name is labelled after its leader, so expertName "Li" gives
			// "Li的服务团队".
			if(StringUtil.isEmpty(studioName)){
				studioName=expertName+"的服务团队";
			}
			if(StringUtil.isEmpty(serviceTemIntro)){
				serviceTemIntro="";
			}
			holder.name.setText(Html.fromHtml("<font color=\"#222222\">团队队长："+"</font>"+expertName));
			holder.specialty.setText(Html.fromHtml("<font color=\"#555555\">团队简介："+"</font>"+serviceTemIntro));
			String photoUrl=(String) map.get("photoUrl");
			ImageLoader.getInstance().displayImage(photoUrl, holder.iv_head);
			List<Map<String,String>> experts=(List<Map<String,String>>) map.get("experts");
			// The headcount is the leader plus the members, so three entries in experts show
			// "(4人)".
			int count=1;
			// The members and team name ride on the button's tags, so the click handler reads the
			// values of the row it is bound to now, not the row it was first built for.
			holder.btn_ckcy.setTag(experts);
			if(experts!=null){
				count+=experts.size();
			}
			holder.studio.setText(Html.fromHtml(studioName+"<font color=\"#444444\">("+count+"人)</font>"));
			holder.btn_ckcy.setTag(R.id.auto_focus, studioName);
			holder.btn_ckcy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					List<Map<String,String>> list=null;
					Object obj = v.getTag();
					if(obj!=null&&obj instanceof List<?>){
						list=(List<Map<String, String>>) obj;
					}
					showExpertsDialog((String)v.getTag(R.id.auto_focus),list);
				}
			});
			holder.btn_ckxy.setTag(map.get("studioId"));
			holder.btn_ckxy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点查看协议
					showClausDialog((String) v.getTag());
				}
			});
			// The studio id is stored under a separate key because the row's plain tag already
			// holds the ViewHolder.
			convertView.setTag(R.id.auto_focus, map.get("studioId"));
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//点条目进入行为条款
					showClausDialog((String) v.getTag(R.id.auto_focus));
				}
			});
			return convertView;
		}
	};
    private SignStudioDialog signStudioDialog=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_studio);
		init();
		initView();
		// This call must come after initView, because it uses listView and the refresh it starts
		// sends hospitalId as adminCenterId.
		getIntentData(getIntent());
	}
	private void init() {
		SharedPreferencesUtil sp=SharedPreferencesUtil.getInstance(this);
		// If Decrypt returns null, pwd stays null and is sent as null in every request.
		byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
		if(decrypt!=null){
			this.pwd=new String(decrypt);
		}
		userName=sp.getString("userName", "");
	}
	private void initView() {
		final Activity that=this;
		findViewById(R.id.ib_common_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				that.finish();
			}
		});
    	empty=(Button) findViewById(R.id.empty);
        vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
        listView=(PullToRefreshListView) findViewById(R.id.listView);
        // The loading stub is shown until the first response or failure hides it.
        if(!vsLoadView.isShown()){vsLoadView.inflate();}
        empty.setVisibility(View.GONE);
        vsLoadView.setVisibility(View.VISIBLE);
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				isLoadMore=false;
				getDatas(1);
			}
        });
        listView.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				isLoadMore=true;
				// The counter is advanced before the request and is not rolled back when the
				// request fails.
				pagenum++;
				getDatas(pagenum);
			}
		});
		listView.setAdapter(adapter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		getIntentData(intent);
	}
	/**处理传入的信息*/
	private void getIntentData(Intent intent){
		hospitalId = intent.getStringExtra("hospitalId");
		listView.refresh();
	}
	/**
	 * The parameter hides the pagenum field, so the page sent is the one passed in: 1 for a
	 * refresh, the advanced counter for load-more.
	 */
	private void getDatas(int pagenum) {
		HashMap<String, Object> map=new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		map.put("adminCenterId", hospitalId);
		map.put("pagenum", pagenum);
		map.put("pagesize", pagesize);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileInfoPageStudioListByAdminCenterId",parm,1) {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				Map<String,Object> map=(Map<String, Object>) result;
				Object object = map.get("studios");
				// A reply counts as a success only when statu is "1" and a studios list is
				// present.
				if(map!=null && "1".equals(map.get("statu")) && object != null){
					List<Map<String, Object>> newlist =(List<Map<String, Object>>) object;
					if(newlist.size()>0){
						// A refresh replaces the rows; it resets the page counter only when
						// it returned rows. The field is qualified because the pagenum parameter
						// hides it.
						if(!isLoadMore){
							list.clear();
							SignStudioActivity.this.pagenum=1;
						}
						list.addAll(newlist);
						adapter.notifyDataSetChanged();
					}else{
						// An empty page on load-more leaves the shown rows unchanged; an empty
						// page on refresh clears them and shows the empty message.
						if(!isLoadMore){
							list.clear();
							adapter.notifyDataSetChanged();
							empty.setText("没有服务团队");
							empty.setVisibility(View.VISIBLE);
						}
					}
					// A page shorter than pagesize marks the end, so 7 rows with pagesize 10 pass
					// true and no further loads follow.
					if(newlist.size()<pagesize){
						listView.onLoadMoreComplete(true);
					}else{
						listView.onLoadMoreComplete(false);
					}
				}else{
					// A reply that arrives without statu "1" or without studios is reported as a
					// failed request, and further loading is stopped.
					empty.setText("网络请求失败");
					empty.setVisibility(View.VISIBLE);
					listView.onLoadMoreComplete(true);
				}
				// Both reply paths end the refresh animation and hide the loading view.
				listView.onRefreshComplete();
				vsLoadView.setVisibility(View.GONE);
			}
			@Override
			public void onFail(Object result) {
				// A transport failure reports no network, stops further loading, and ends the
				// refresh and loading states.
				empty.setText("无网络服务");
				empty.setVisibility(View.VISIBLE);
				listView.onRefreshComplete();
				listView.onLoadMoreComplete(true);
				vsLoadView.setVisibility(View.GONE);
			}
		}.execute();
	}
	private class ViewHolder{
		public TextView name;
		public TextView studio;
		public TextView specialty;
		public ImageView iv_head;
		public View btn_ckcy;
		public View btn_ckxy;
	}
	/**服务团队成员列表*/
	private void showExpertsDialog(String studioName,List<Map<String, String>> list) {
		// The member dialog is created once and then reused for every team.
		if(signStudioDialog==null)
			signStudioDialog=new SignStudioDialog(SignStudioActivity.this);
		signStudioDialog.showList(studioName,list);
	}
	private void showClausDialog(String studioId){
		 // A new clause dialog is built on each click and receives the hospital, the studio and
		 // the stored credentials.
		 SignClausDialog dialog=new SignClausDialog(SignStudioActivity.this,hospitalId,studioId,userName,pwd);
		 dialog.show();
	}
}

/*
 * Shows the doctor and package passed in the Intent, lets the user write an evaluation and submits
 * it through ComboService, and shows evaluations already on record. init must run initData and
 * initIntent before initView, setDoc and reShowView, because those read the stored login, the
 * extras and the bound views. The flags isPEval and isDEval decide which sections are visible,
 * whether the personal score can be changed, and whether getData asks for existing evaluations. An
 * EvalInfoEvent rebuilds the doctor and personal evaluation lists while keeping the user's input.
 * An EvalCommitEvent with status 1 switches the page to the appended-evaluation mode and fetches
 * the lists again.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ComboService;
import com.fenmebex.ykhealthhouse.event.EvalCommitEvent;
import com.fenmebex.ykhealthhouse.event.EvalInfoEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.ScoreView;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class ComboEvaluateActivity extends AppActivity {
	/**context**/
	private Context mContext;
	/**layoutInflater**/
	private LayoutInflater inflater;
	/**返回键**/
	private ImageButton eval_return;
	/**评价提交**/
	private TextView toeval;
	/**页面标题**/
	private TextView eval_title;
	/**套餐名称**/
	private TextView combo_name;
	/**医生头像**/
	private CycleImageView head;
	/**医生名**/
	private TextView name;
	/**医生年龄**/
	private TextView age;
	/**服务类型**/
	private TextView service_type;	
	/**工作室id**/
	private String studioId;
	/**工作室服务包id**/
	private String bizId;
	/**套餐名**/
	private String comboName;
	/**医生头像url**/
	private String headUrl;
	/**医生名**/
	private String docName;
	/**医生年龄**/
	private String docAge;
	/**追加评价标识**/
	private int  isAdditional;
	/**服务类型**/
	private String serviceType;
	
	/**评价内容**/
	private String evalContent;
	/**评价分数**/
	private int evalScore=1;
	/**用户请求**/
	private ComboService comboService;
	/**sharedpreferences**/
	private SharedPreferencesUtil sp;	
	/**登陆密码**/
	private String pwd;
	/**登陆用户名**/
	private String userName;
	/**主观满意度**/
	private ScoreView personScore;
	/**客观满意度**/
	private ScoreView doctorScore;	
	private LinearLayout doctorEval;
	private LinearLayout evaluate_doctor;
	private LinearLayout personEval;
	private LinearLayout evaluate_person;	
	private CheckBox anonymous;
	/**是否是客观评价**/
	private boolean isDEval;
	/**是否是主观评价**/
	private boolean isPEval;
	private EditText content;
	/**匿名标识**/
	private boolean anonymity=false;
	/**自觉满意度选框**/
	private CheckBox checkBox0;
	private CheckBox checkBox1;
	private CheckBox checkBox2;
	private CheckBox checkBox3;
	/**
	 * Each box appends its phrase at the same index plus a full-width comma, e.g. checking box 0
	 * then box 2 gives "态度非常好，回复很即时，"; unchecking removes nothing, and checking a box again
	 * appends its phrase again.
	 */
	private String[] checkListStr={"态度非常好","解答的非常专业","回复很即时","回复无帮助"};
	/**医生评分说明**/
	private LinearLayout ll_doctorScore;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comboevaluate);
		init();
	}
	/**
	 * setDoc and reShowView need the views from initView and the values from initIntent, so this
	 * order has to be kept.
	 */
	private void init() {
		initData();
		initIntent();
		initView();
		setDoc();
		reShowView();
		getData();
	}
	private void initData() {
		mContext=this;
		sp=SharedPreferencesUtil.getInstance(AppApplication.getContext());
		// If Decrypt returns null, pwd stays null and both the fetch and the submit send null.
		byte[] temp=Encryption.Decrypt(sp.getString("pwd", ""));
		if(temp!=null){
			pwd=new String(temp);
		}
		userName=sp.getString("userName", "");	
		inflater=LayoutInflater.from(mContext);
		comboService=new ComboService();
	}
	
	/**获得传递过来的参数**/
	private void initIntent(){
		Intent i=getIntent();//得到Intent对象
		
		studioId=i.getStringExtra("studioId");
		bizId=i.getStringExtra("bizId");
		comboName=i.getStringExtra("comboName");
		headUrl=i.getStringExtra("headUrl");
		docName=i.getStringExtra("docName");
		docAge=i.getStringExtra("docAge");
		serviceType=i.getStringExtra("serviceType");
		isPEval=i.getBooleanExtra("isPEval", false);
		isDEval=i.getBooleanExtra("isDEval", false);
	}
	
	/**设置医生信息**/
	private void setDoc(){
		combo_name.setText(comboName);
		name.setText(docName);
		age.setText(docAge+"岁");
		service_type.setText(serviceType);		
		ImageLoader.getInstance().displayImage(headUrl, head);
	}	
	
	/**显示页面**/
	private void reShowView(){
		// Called again after each fetch and each successful submit, so the page mode can change
		// without recreating the activity.
		evalContent="";
		content.setText("");
		anonymous.setChecked(false);
		// Unchecking does not fire the append branch of the checkbox listeners, so clearing adds
		// no text.
		checkBox0.setChecked(false);
		checkBox1.setChecked(false);
		checkBox2.setChecked(false);
		checkBox3.setChecked(false);
		// Once an evaluation exists, the page shows both lists, locks the personal score, hides
		// the anonymity box and marks the next submission as appended (isAdditional 1).
		if(isPEval){			
			eval_title.setText("评价详情");
			personScore.setAvailable(false);//设为不可点击
			doctorEval.setVisibility(View.VISIBLE);
			personEval.setVisibility(View.VISIBLE);
			evaluate_person.setVisibility(View.VISIBLE);
			anonymous.setVisibility(View.GONE);
			isAdditional=1;
		}else{
			// For a first evaluation the personal list is hidden and isAdditional is 0; the doctor
			// section is shown only when isDEval is set.
			eval_title.setText("添加评价");
			personScore.setAvailable(true);//设为可点击
			personEval.setVisibility(View.GONE);
			evaluate_person.setVisibility(View.GONE);
			if(isDEval){
				doctorEval.setVisibility(View.VISIBLE);
			}else{
				doctorEval.setVisibility(View.GONE);
			}
			isAdditional=0;
		}
	}
	/**获得评价信息**/
	private void getData(){
		
			// With both flags false nothing is fetched, so neither list is filled.
			if(isDEval||isPEval){
				comboService.getEvalInfo(userName, pwd,bizId);
			}	
		
	}
	
	private void initView() {
		findView();
		initreturn();//返回操作
		initToeval();//提交评论
		initCheck();
	}
	private void findView() {
		eval_return=(ImageButton) findViewById(R.id.eval_return);
		eval_title=(TextView) findViewById(R.id.eval_title);
		toeval=(TextView) findViewById(R.id.toeval);
		combo_name=(TextView) findViewById(R.id.combo_name);
		head=(CycleImageView) findViewById(R.id.head);
		name=(TextView) findViewById(R.id.name);
		age=(TextView) findViewById(R.id.age);
		service_type=(TextView) findViewById(R.id.service_type);
		doctorEval=(LinearLayout) findViewById(R.id.doctorEval);
		ll_doctorScore=(LinearLayout) findViewById(R.id.ll_doctorScore);
		doctorScore=(ScoreView) findViewById(R.id.doctorScore);
		doctorScore.setAvailable(false);
		evaluate_doctor=(LinearLayout) findViewById(R.id.evaluate_doctor);
		personEval=(LinearLayout) findViewById(R.id.personEval);
		personScore=(ScoreView) findViewById(R.id.personScore);
		evaluate_person=(LinearLayout) findViewById(R.id.evaluate_person);
		anonymous=(CheckBox) findViewById(R.id.anonymous);
		content=(EditText) findViewById(R.id.content);
		/**自觉满意度选框**/
		checkBox0 =(CheckBox) findViewById(R.id.checkBox0);
		checkBox1 =(CheckBox) findViewById(R.id.checkBox1);
		checkBox2 =(CheckBox) findViewById(R.id.checkBox2);
		checkBox3 =(CheckBox) findViewById(R.id.checkBox3);
	}
	
	/**返回**/
	private void initreturn() {
		eval_return.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	
	private void initToeval(){
		toeval.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// The text is trimmed, so input made only of whitespace counts as empty and
				// produces the toast instead of a request.
				evalContent=content.getText().toString().trim();
				evalScore=personScore.getScore();
				if(!TextUtils.isEmpty(evalContent)){
					// isAdditional comes from the last reShowView and anonymity from the checkbox
					// listener, so both reflect the mode and the box as they are at the moment of
					// the tap.
					comboService.commitEval(userName, pwd, studioId, bizId, isAdditional, 4, evalContent, evalScore, anonymity);
				}else{
					Toast.makeText(mContext, "评价内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	/**初始化checkbox**/
	private void initCheck(){
		anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				// Tracks the box on every change, so the submit call never reads the checkbox
				// itself.
				anonymity=arg1;
			}
		});
		
		checkBox0.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					content.append(checkListStr[0]+"，");
				}
			}
		});
		
		checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					content.append(checkListStr[1]+"，");
				}
			}
		});
		
		checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					content.append(checkListStr[2]+"，");
				}
			}
		});
		
		checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if(arg1){
					content.append(checkListStr[3]+"，");
				}
			}
		});
	}
	
	/**查看评价事件**/
	@SuppressWarnings("unchecked")
	public void onEvent(EvalInfoEvent event){
		HashMap<String,Object> map=event.getMap();
		if (map!=null) {
			String statuStr=(String) map.get("statu");	
			// Byte.parseByte throws NumberFormatException when "statu" is missing or not a number;
			// only 1 is handled, and any other value leaves the page unchanged.
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 1:
				ArrayList<HashMap<String, Object>> docList=(ArrayList<HashMap<String, Object>>) map.get("studioEvalList");
				ArrayList<HashMap<String, Object>> perList=(ArrayList<HashMap<String, Object>>) map.get("myEvalList");
				// Both lists are rebuilt before reShowView runs, so when isPEval is false
				// reShowView hides the personal section again and makes the personal score
				// editable.
				resetDocEval(docList);
				resetPerEval(perList);				
				String typed=content.getText().toString();
				boolean anon=anonymous.isChecked();
				boolean c0=checkBox0.isChecked();
				boolean c1=checkBox1.isChecked();
				boolean c2=checkBox2.isChecked();
				boolean c3=checkBox3.isChecked();
				reShowView();
				// Input entered before the response arrived is put back. The text is set last so
				// phrases appended by the checkbox listeners are replaced by it.
				anonymous.setChecked(anon);
				checkBox0.setChecked(c0);
				checkBox1.setChecked(c1);
				checkBox2.setChecked(c2);
				checkBox3.setChecked(c3);
				content.setText(typed);
				break;
			}
		}
	}
	
	/**提交评价事件**/
	public void onEvent(EvalCommitEvent event){
		HashMap<String,Object> map=event.getMap();
		if(map!=null){
			String statuStr=(String) map.get("statu");			
			byte statu = Byte.parseByte(statuStr);
			switch (statu) {
			case 1:
				// Setting this flag makes the following reShowView clear the input and switch to
				// appended-evaluation mode.
				isPEval=true;
				reShowView();
				// The fetch is made directly rather than through getData, so it happens even when
				// isDEval was false.
				comboService.getEvalInfo(userName, pwd,bizId);
				break;
			}
		}
	}
	
	/**重置doc评价**/
	private void resetDocEval(ArrayList<HashMap<String,Object>> docList){
		evaluate_doctor.removeAllViews();
		doctorEval.setVisibility(View.VISIBLE);
		doctorScore.setAvailable(false);				
		// The section's score comes from the first entry only, and every entry, including the
		// first, becomes a row.
		if(docList.size()>0){			
			int evalScore=Integer.parseInt(docList.get(0).get("evalScore").toString());
			doctorScore.setScore(evalScore);
			for (int i = 0; i < docList.size(); i++) {					
				View v=createEvalView(docList.get(i));
				evaluate_doctor.addView(v);
			}
		}else{//医生评分没出结果
			// No code shown makes this score note visible again, so it stays hidden for the rest
			// of this activity.
			ll_doctorScore.setVisibility(View.GONE);
			View v=createEmptyEvalView();
			evaluate_doctor.addView(v);
		}
	}
	
	/**重置per评价**/
	private void resetPerEval(ArrayList<HashMap<String,Object>> perList){
		evaluate_person.removeAllViews();
		personEval.setVisibility(View.VISIBLE);
		personScore.setAvailable(false);				
		evaluate_person.setVisibility(View.VISIBLE);
		if(perList.size()>0){			
			// As with the doctor list, only the first entry's "evalScore" sets the score; toString
			// lets the value arrive as either a number or a string.
			int evalScore=Integer.parseInt(perList.get(0).get("evalScore").toString());
			personScore.setScore(evalScore);
			for (int i = 0; i < perList.size(); i++) {					
				View v=createEvalView(perList.get(i));
				evaluate_person.addView(v);
			}
		}else{
        View v=createEmptyEvalView();
        evaluate_person.addView(v);
		}
	}
	
	/**创建view**/
	private View createEvalView(HashMap<String,Object> hashMap){
		// Passing a null parent means layout parameters on the item's root are not applied when it
		// is added.
		View v=inflater.inflate(R.layout.eval_content_item, null);
		TextView content_t=(TextView) v.findViewById(R.id.content_t);
		TextView content=(TextView) v.findViewById(R.id.content);
		TextView time=(TextView) v.findViewById(R.id.time);
		// These locals shadow the fields of the same names, so building a row never changes the
		// activity's own content view or submission state.
		int isAdditional=Integer.parseInt(hashMap.get("isAdditional").toString());
		String evalContent=(String) hashMap.get("evalContent");
		String evalTime=(String) hashMap.get("evalTime");
		// 0 is labelled as a first evaluation and 1 as an appended one; any other value keeps the
		// label text set in the layout.
		switch (isAdditional) {
		case 0:				
			content_t.setText("初次评价：");
			break;
		case 1:
			content_t.setText("追加评价：");
			break;
	    }			
		content.setText(evalContent);
		time.setText(evalTime);
		return v;
	}
	
	/**创建空数据View**/
	private View createEmptyEvalView(){
		View v=inflater.inflate(R.layout.eval_content_empty, null);
		return v;
	  }
}

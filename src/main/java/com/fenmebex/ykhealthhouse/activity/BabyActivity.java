/*
 * Shows the signed-in guardian's children in a pull-to-refresh list and lets the user delete a
 * child or link one to a doctor's studio. init reads the user name, id and decrypted password from
 * shared preferences, and every request sends them. onResume calls listView.refresh(); the refresh
 * listener runs getDatas, whose callback replaces babyList and redraws the adapter. A long-press
 * on a row opens a confirm dialog that calls deleteBaby, which refreshes the list on success.
 * Tapping a row's add view opens a bottom dialog that starts the scan or counseling screen with
 * that child's member id.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BabyActivity extends Activity {
    /**
     * Rows from the server's "CHILDREN_LIST", shared by getDatas and the adapter; a successful
     * load clears it before adding the new rows, so no duplicates build up.
     */
    private ArrayList<HashMap<String, String>> babyList;
	private PullToRefreshListView listView;
	private Button empty;
	private ViewStub vsLoadView;
	/**
	 * Kept in a field so the deleteBaby callbacks can dismiss it; each long-press replaces it with
	 * a new dialog, so they close the most recent one.
	 */
	private MyDialog babyDeleteDialog;

	/**
	 * Read once in init and sent with every request; pwd stays null when decryption returns null.
	 */
	private String pwd,userId,userName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby);
		// init must run first because the adapter's getCount reads babyList, and initView attaches
		// that adapter to the list.
		init();
		initView();
	}

	private void init(){
        babyList = new ArrayList<HashMap<String,String>>();
        // 读取本地数据
        SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());
        byte[] decrypt = Encryption.Decrypt(sp.getString("pwd", ""));
        if(decrypt != null){
            pwd = new String(decrypt);
        }
        
        userId = sp.getString("userId", "");
        userName = sp.getString("userName", "");
	}
	
	private void initView(){
	    initListView();
		findViewById(R.id.btn_add_baby).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyActivity.this,AddBabyActivity.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.ib_common_return).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initListView(){
	    empty = (Button) findViewById(R.id.empty);
	    vsLoadView = (ViewStub) findViewById(R.id.vs_loadView);
	    listView = (PullToRefreshListView) findViewById(R.id.listView);
        // A ViewStub can be inflated only once, so the check guards inflate(); after inflation
        // setVisibility on the stub acts on the inflated loading view.
        if (!vsLoadView.isShown()) {
            vsLoadView.inflate();
        }
        vsLoadView.setVisibility(View.VISIBLE);
        // getDatas is reached only through this listener, both from a pull gesture and from the
        // refresh() call in onResume.
        listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDatas();
            }
        });
        listView.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any earlier message before reloading, so a stale "no data" or error text does not
		// sit over the list during the new request.
		empty.setVisibility(View.GONE);
		listView.refresh();
	}
	
	
	/**
	 * Sends userName and pwd and handles three outcomes: statu "1" with rows replaces the list;
	 * statu "1" with a null or empty list clears it and shows the no-records text; any other statu
	 * or a null result shows the failure text but leaves the old rows in place.
	 */
	private void getDatas(){
	    HashMap<String, Object> map = new HashMap<String, Object>();
	    map.put("userName", userName);
        map.put("pwd", pwd);
        MyParcel parm = new MyParcel();
        parm.setMap(map);
	    new AsyncHttp("mobileGuardianChildrens",parm,1) {
            @SuppressWarnings("unchecked") // 不安全的类型转换
            @Override
            public void onSuccess(Object reult) {
                HashMap<String, Object> map = (HashMap<String, Object>) reult;
                if (map != null && "1".equals(map.get("statu"))) {
                    ArrayList<HashMap<String, String>> list = (ArrayList<HashMap<String, String>>) map
                            .get("CHILDREN_LIST");
                    if (list != null && list.size() > 0) {
                        babyList.clear();
                        babyList.addAll(list);
                        adapter.notifyDataSetChanged();
                        empty.setVisibility(View.GONE);
                    } else {
                        babyList.clear();
                        adapter.notifyDataSetChanged();
                        empty.setText("亲，这里没有宝宝记录。");
                        empty.setVisibility(View.VISIBLE);
                    }
                } else {
                    empty.setText("网络请求失败");
                    empty.setVisibility(View.VISIBLE);
                }
                // Both branches end by stopping the refresh indicator and hiding the loading view,
                // so the list is usable whatever the server answered.
                listView.onRefreshComplete();
                vsLoadView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(Object reult) {
                empty.setText("无网络服务");
                empty.setVisibility(View.VISIBLE);
                listView.onRefreshComplete();
                vsLoadView.setVisibility(View.GONE);
            }
        }.execute();
	}

	/**
	 * A field initializer, so it exists before onCreate; getItem and getItemId are not used, and
	 * rows are read from babyList by position.
	 */
	private BaseAdapter adapter =  new BaseAdapter() {

        @Override
        public int getCount() {
            return babyList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches child views only for a new row; recycled rows reuse the
            // ViewHolder stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(BabyActivity.this, R.layout.baby_item, null);
                holder = new ViewHolder();
                holder.baby_age = (TextView) convertView.findViewById(R.id.baby_age);
                holder.baby_name = (TextView) convertView.findViewById(R.id.baby_name);
                holder.baby_haed = (ImageView) convertView.findViewById(R.id.baby_haed);
                holder.baby_studio = (TextView) convertView.findViewById(R.id.baby_studio);
                holder.baby_studio_add = (TextView) convertView.findViewById(R.id.baby_studio_add);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Map<String, String> map = babyList.get(position);
            String age = map.get("BIRTHDAY");
            String name = map.get("NAME");
            String time = map.get("CREATE_TIME");
            String PHOTO_URL = map.get("PHOTO_URL");
            String sex = map.get("SEX");
            String GUARDIAN_TYPE = map.get("GUARDIAN_TYPE");
            // Sets the avatar chosen by the "SEX" value first, so a recycled row never keeps
            // another child's photo while ImageLoader fetches PHOTO_URL into the same view.
            if ("女".equals(sex)) {
                holder.baby_haed.setImageResource(R.drawable.baby_women);
            } else {
                holder.baby_haed.setImageResource(R.drawable.baby_man);
            }
            ImageLoader.getInstance().displayImage(PHOTO_URL, holder.baby_haed);
            holder.baby_age.setText(age);
            holder.baby_name.setText(name);
            String EXPERT_NAMES = map.get("EXPERT_NAMES");
            if (TextUtils.isEmpty(EXPERT_NAMES)) {
                holder.baby_studio.setText("您还没给宝宝关联医生");
            } else {
                holder.baby_studio.setText(EXPERT_NAMES);
            }
            // Reset on every bind because a recycled view may still be expanded from an earlier
            // row.
            holder.baby_studio.setLines(1);
            // 点击在单行与多行显示之间切换
            holder.baby_studio.setOnClickListener(new OnClickListener() {
                // Each bind creates a new listener with flag true, matching the one-line state
                // just set; first tap expands, second collapses.
                Boolean flag = true;

                @Override
                public void onClick(View arg0) {
                    if (flag) {
                        flag = false;
                        ((TextView) arg0).setSingleLine(flag);
                    } else {
                        flag = true;
                        ((TextView) arg0).setLines(1);
                    }
                }
            });
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            String guardianId = map.get("GUARDIAN_ID");
            String personMemberId = map.get("PERSON_MEMBER_ID");
            // New listeners are made on every bind so they hold this row's name and ids, not those
            // of the row the view showed before.
            convertView.setOnLongClickListener(new BabyDeleteListener(name, guardianId, personMemberId));
            holder.baby_studio_add.setVisibility(View.VISIBLE);
            holder.baby_studio_add.setOnClickListener(new BabyAddStudioListener(personMemberId));
            return convertView;
        }
        
    };

	class ViewHolder {
		public TextView baby_age; // 出生年龄
		public TextView baby_name; // 姓名
		public ImageView baby_haed; // 头像
		public TextView baby_studio;// 工作室
		public TextView baby_studio_add;
	}

	/**
	 * 孩子删除事件
	 */
	class BabyDeleteListener implements OnLongClickListener {
        /**
         * Values captured when the row was bound, used for the confirm text and the delete
         * request.
         */
        private String name; 
        private String guardianId;
        private String personMemberId;

        public BabyDeleteListener(String name, String guardianId,
                String personMemberId) {
            super();
            this.name = name;
            this.guardianId = guardianId;
            this.personMemberId = personMemberId;
        }

        @Override
		public boolean onLongClick(View v) {
			babyDeleteDialog = new MyDialog(BabyActivity.this);
			babyDeleteDialog.setTitle(" 提示：");
			babyDeleteDialog.setContent("您将要删除宝宝 " + name);
			babyDeleteDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String childrenUserId = personMemberId;
							deleteBaby(childrenUserId,guardianId);
						}
					});
			babyDeleteDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							babyDeleteDialog.dismiss();
						}
					});
			babyDeleteDialog.show();
			// Returning true consumes the long-press, so the row's click listener does not also
			// fire.
			return true;
		}
	}
	
	/**
	 * 删除孩子
	 * @param childrenUserId 宝宝数据库ID
	 * @param guardianId 关联表ID
	 */
	private void deleteBaby(String childrenUserId,String guardianId){
        // Sends both the guardian's and the child's ids plus guardianId, the link record passed in
        // from the row, along with the stored credentials.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("guardianUserId", userId);
        map.put("childrenUserId", childrenUserId);
        map.put("guardianId", guardianId);
        map.put("userName", userName);
        map.put("pwd", pwd);
	    MyParcel parm = new MyParcel();
	    parm.setMap(map);
		new AsyncHttp("mobileDeleteChildrens",parm, 0) {
            @Override
            public void onSuccess(Object reult) {
                @SuppressWarnings("unchecked")
                Map<String,String> map = (Map<String, String>) reult;
                String statuStr = map != null ? map.get("statu") : null;
                // statu must parse as a byte. A missing or non-numeric value counts as failure.
                // Values other than 0 and 1 show no message but still close
                // the dialog.
                byte statu;
                try {
                    // For example "1" gives 1 (success) and "2" falls to default, while "300" is
                    // out of byte range and, like null, throws and becomes 0.
                    statu = Byte.parseByte(statuStr);
                } catch (NumberFormatException e) {
                    statu = 0;
                }
                switch (statu) {
                    // 失败
                    case 0:
                    {
                        Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                    }
                        break;
                    // 成功
                    case 1:
                    {
                        Toast.makeText(getApplicationContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        // Reloads through the refresh listener, so the deleted child disappears
                        // only once getDatas returns.
                        listView.refresh();
                    }
                        break;
                    default:
                        break;
                }
                // Runs after every status value, so the confirm dialog closes whether or not the
                // delete worked.
                babyDeleteDialog.dismiss();
            }

            @Override
            public void onFail(Object reult) {
                Toast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                babyDeleteDialog.dismiss();
            }
        }.execute();
	}

	/**
	 * 添加工作室 弹出为菜单，菜单选项协商，扫码！！！
	 */
	class BabyAddStudioListener implements OnClickListener {
		private String personMemberId;
		/**
		 * Built lazily on the first tap and reused afterwards; since the adapter makes a new
		 * listener on each bind, a rebound row builds a fresh dialog.
		 */
		private Dialog dialog;

		public BabyAddStudioListener(String personMemberId) {
			super();
			this.personMemberId = personMemberId;
		}

		@Override
		public void onClick(View v) {
			if (dialog == null) {
				dialog = new Dialog(BabyActivity.this);
				View view = LayoutInflater.from(BabyActivity.this).inflate(
						R.layout.byba_take_studio, null);
				// 扫码
				view.findViewById(R.id.menu1).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								Intent intent = new Intent(
										getApplicationContext(),
										CaptureActivity.class);
								intent.putExtra("personMemberId",
										personMemberId);
								startActivity(intent);
								// The dialog is closed after startActivity so it is gone when the
								// user comes back to this screen.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
				// 面拜
				view.findViewById(R.id.menu2).setOnClickListener(
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent toCounseling = new Intent(
										BabyActivity.this,
										CounselingActivity.class);
								toCounseling.putExtra("personMemberId",
										personMemberId);
								startActivity(toCounseling);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
				// 取消
				view.findViewById(R.id.cancel).setOnClickListener(
						new OnClickListener() {
							public void onClick(View v) {
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
				dialog.setContentView(view);
				// Clearing the decor padding and setting MATCH_PARENT width with bottom gravity
				// makes the menu span the screen edge to edge as a bottom sheet.
				Window win = dialog.getWindow();
				win.getDecorView().setPadding(0, 0, 0, 0);
				WindowManager.LayoutParams lp = win.getAttributes();
				lp.width = WindowManager.LayoutParams.MATCH_PARENT;
				lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(lp);
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(R.style.YkOptionsMenu);
			}
			dialog.show();
		}

	}
}

/*
 * Renders a list of Friend records in two row layouts. Entries whose isChildren flag is anything
 * but "0" get a child card (baby_item) with linked experts and an add button. "0" entries get a
 * family-member card (family_concern_list2) with share toggles, a record action and a chat action.
 * Each layout has its own holder class, and a recycled view is reused only when its tag is the
 * matching holder type. Click listeners capture the row position and read the shared list when
 * tapped, starting activities through the adapter's context. The share toggles call setPermission,
 * which sends the change asynchronously and reports the result with a toast.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.CounselingActivity;
import com.fenmebex.ykhealthhouse.activity.FamilyRecordActivity;
import com.fenmebex.ykhealthhouse.activity.FamilySendSmsActivity;
import com.fenmebex.ykhealthhouse.entity.Friend;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FriendAccountListAdapter extends BaseAdapter{
	public static final int HEAD_IMG = 10008;
	Handler handler;
	/**
	 * Overwritten on every family-row bind; it only carries the URL from getView to the
	 * displayImage call there.
	 */
	private String photoUrl;
	Context context;
	ArrayList<Friend> list;
	private SharedPreferencesUtil sp;
	// 1 默认进入查看页面
	private int type = 1;
	/**
	 * Set only by the four-argument constructor; otherwise it stays null.
	 */
	public String isHaveArchive;//是否提示有档案

	/**
	 * The list is held by reference, so changes made to it appear after notifyDataSetChanged.
	 */
	public FriendAccountListAdapter(Context context,
			ArrayList<Friend> list,int type) {
		this.type=type;
		this.context = context;
		this.list = list;
	}
	public FriendAccountListAdapter(Context context,
			ArrayList<Friend> list,int type,String isHaveArchive) {
		this.type=type;
		this.context = context;
		this.list = list;
		this.isHaveArchive=isHaveArchive;
	}

	@Override
	public int getCount() {
		// The list must be non-null; both branches return its size.
		return list.size() == 0 ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Any isChildren value other than "0", null included, takes the child-card branch.
		if (!"0".equals(list.get(position).getIsChildren())) {
			ViewHolder holder;
			// The instanceof check keeps a recycled family-card view from being cast to the child
			// holder; a mismatched view is replaced by a fresh inflate.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = View.inflate(context, R.layout.baby_item, null);
				holder = new ViewHolder();
				holder.baby_age = (TextView) convertView
						.findViewById(R.id.baby_age);
				holder.baby_name = (TextView) convertView
						.findViewById(R.id.baby_name);
				holder.baby_studio = (TextView) convertView
						.findViewById(R.id.baby_studio);
				holder.baby_studio_add = (TextView) convertView
						.findViewById(R.id.baby_studio_add);
				holder.baby_haed = (ImageView) convertView
						.findViewById(R.id.baby_haed);
				convertView.setTag(holder);
			}
			Friend f = list.get(position);
			holder.baby_age.setText(f.getBIRTHDAY());

			// A non-empty nickname wins; otherwise the kinship name is shown as it is, even when
			// empty.
			if(list.get(position).getNickName()!=null&&!list.get(position).getNickName().equals("")){
				holder.baby_name.setText(f.getNickName());
			}else {
				holder.baby_name.setText(f.getKinshipName());
			}
			
			String EXPERT_NAMES = f.getChildrenExperts();
			// With no linked experts, a prompt asking the user to link a doctor is shown instead.
			if (TextUtils.isEmpty(EXPERT_NAMES)) {
				holder.baby_studio.setText("您还没给宝宝关联医生");
			} else {
				holder.baby_studio.setText(EXPERT_NAMES);
			}
			holder.baby_studio.setSingleLine(false);
			String PHOTO_URL = f.getPhotoUrl();

			// Universal Image Loader fetches the photo asynchronously and sets it on the ImageView
			// when it is ready.
			ImageLoader.getInstance().displayImage(PHOTO_URL, holder.baby_haed);

			holder.baby_studio_add.setVisibility(View.VISIBLE);
			// A new listener on each bind ties the button to this child's user id; it opens the
			// bottom dialog built in BabyAddStudioListener.
			holder.baby_studio_add.setOnClickListener(new BabyAddStudioListener(f.getUserId()));
		} else {
			final Hodler hodler;
			if (convertView != null && convertView.getTag() instanceof Hodler) {
				hodler = (Hodler) convertView.getTag();
			} else {
				hodler = new Hodler();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.family_concern_list2, null);
				hodler.photoUrl = (ImageView) convertView.findViewById(R.id.family_img);
				hodler.isOnline = (TextView) convertView.findViewById(R.id.is_online);
				hodler.ll_record_share = (LinearLayout) convertView.findViewById(R.id.ll_record_share);
				hodler.ll_record_noshare = (LinearLayout) convertView.findViewById(R.id.ll_record_noshare);
				hodler.lastLoginTime = (TextView) convertView
						.findViewById(R.id.family_concern_lasttime);

				hodler.measureDate= (TextView) convertView
						.findViewById(R.id.family_concern_reflush);

				hodler.is_image=(LinearLayout) convertView 
						.findViewById(R.id.is_image);
				hodler.family_person_name=(TextView) convertView 
						.findViewById(R.id.family_person_name);
				hodler.iv_record_share = (ImageView) convertView.findViewById(R.id.iv_record_share);
				hodler.iv_record_noshare = (ImageView) convertView.findViewById(R.id.iv_record_noshare);
				//添加视频通话
				
				hodler.is_online_image =(ImageView) convertView
						.findViewById(R.id.is_online_image);
				hodler.is_online=(TextView) convertView
						.findViewById(R.id.is_online);
				hodler.is_online_tx=(TextView) convertView
						.findViewById(R.id.is_online_tx);
				hodler.tv_account=(TextView) convertView
						.findViewById(R.id.tv_account);
				hodler.start_chat=(LinearLayout) convertView
						.findViewById(R.id.start_chat);
				hodler.start_record=(LinearLayout) convertView
						.findViewById(R.id.start_record);
				//享档案   这字是否显示
				hodler.tv_share=(TextView)convertView
						.findViewById(R.id.tv_share);
				hodler.ll_share=(LinearLayout)convertView
						.findViewById(R.id.ll_share);
				convertView.setTag(hodler);
			}
			
			// The name falls back from nickname to kinship name to mobile phone, each with two
			// leading spaces.
			if(list.get(position).getNickName()!=null&&!list.get(position).getNickName().equals("")){
				hodler.family_person_name.setText("  "+list.get(position).getNickName());
			}else if(list.get(position).getKinshipName()!=null&&!list.get(position).getKinshipName().equals("")){
				hodler.family_person_name.setText("  "+list.get(position).getKinshipName());
			}else{
				hodler.family_person_name.setText("  "+list.get(position).getMobilePhone());
			}
			// 时间格式过长  未做处理
			hodler.lastLoginTime.setText(list.get(position).getLastLoginTime());
			hodler.measureDate.setText(list.get(position).getMeasureDate());
			// The account line shows only when a phone is present; INVISIBLE keeps its space in
			// the layout.
			if(!TextUtils.isEmpty(list.get(position).getMobilePhone())){
				hodler.tv_account.setVisibility(View.VISIBLE);
				hodler.tv_account.setText("  "+list.get(position).getMobilePhone());
			}else{
				hodler.tv_account.setVisibility(View.INVISIBLE);
			}
			// Clearing the image first keeps a recycled row from showing the previous friend's
			// photo while the new one loads.
			hodler.photoUrl.setImageResource(0);
			hodler.photoUrl.setTag(position);
			list.get(position).getUserId();
			photoUrl = list.get(position).getPhotoUrl();
			ImageLoader.getInstance().displayImage(photoUrl, hodler.photoUrl);
			
			// getStareStatus must be non-null; "1" selects the shared icon, and any other value
			// selects the not-shared icon.
			if(list.get(position).getStareStatus().equals("1")){
				hodler.iv_record_share.setSelected(true);
				hodler.iv_record_noshare.setSelected(false);
			}else{
				hodler.iv_record_share.setSelected(false);
				hodler.iv_record_noshare.setSelected(true);
			}
			//点击享档案
			hodler.is_image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// No screen hands this adapter a callback, so the tap does nothing then.
					if (backTo != null) {
						backTo.back(list.get(position).getUserId(),
								list.get(position).getKinshipName(),
								list.get(position).getKingShipTypestr());
					}
				}
			});
			
	
			//完善记录   跳转到完善记录界面
			hodler.start_record.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens FamilyRecordActivity with this friend's user id under "otherUserId".
					Intent intent = new Intent(context, FamilyRecordActivity.class);
					intent.putExtra("otherUserId", list.get(position).getUserId());
					context.startActivity(intent);
				}
			});
			//共享档案
			hodler.ll_record_share.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The icons switch before the request is sent; shareStatus "1" asks the server
					// to share.
					hodler.iv_record_share.setSelected(true);
					hodler.iv_record_noshare.setSelected(false);
					setPermission(list.get(position).getUserId(), list.get(position).getPersonKinshipId(), "1");
				}
			});
			//取消共享档案
			hodler.ll_record_noshare.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					hodler.iv_record_share.setSelected(false);
					hodler.iv_record_noshare.setSelected(true);
					// shareStatus "2" asks the server to stop sharing.
					setPermission(list.get(position).getUserId(), list.get(position).getPersonKinshipId(), "2");
				}
			});

			// The chat listener is cleared first because the view may be recycled; only the
			// offline case below installs a new one.
			hodler.start_chat.setOnClickListener(null);
			switch (type) {
			case 1:
				//默认进入查看页面
				if(list.get(position).getIsVideoOnline().equals("1")){
					hodler.is_online_tx.setTextColor(context.getResources().getColor(R.color.green));
					hodler.family_person_name.setTextColor(context.getResources().getColor(R.color.black));
					hodler.is_online.setText("视频通话");
					hodler.is_online_image.setImageResource(R.drawable.family_bk_video);
				}else if(list.get(position).getIsVideoOnline().equals("0")){

					hodler.is_online_tx.setTextColor(context.getResources().getColor(R.color.gray));
					hodler.family_person_name.setTextColor(context.getResources().getColor(R.color.gray));
					hodler.is_online.setText("发送短信");
					hodler.is_online_image.setImageResource(R.drawable.family_bk_msg);
					//发短信
					hodler.start_chat.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context, FamilySendSmsActivity.class);
							intent.putExtra("phone", list.get(position).getMobilePhone());
							intent.putExtra("name", list.get(position).getKinshipName());
							intent.putExtra("shipstr", list.get(position).getKingShipTypestr());
							//添加修改备注名
							intent.putExtra("nickName", list.get(position).getNickName());
							context.startActivity(intent);
						}
					});
				}
				break;
				default:
					break;
			}
		}
		return convertView;
	}
	/**
	 * Builds the request from the stored login: the user name and the stored password passed
	 * through Encryption.Decrypt, with an empty password when that returns null. The kinship id is
	 * sent only when userId is non-empty; personKinshipId and shareStatus are always sent.
	 */
	private void setPermission(String userId, String personKinshipId, final String shareStatus) {
		sp = new SharedPreferencesUtil();
		String userName = sp.getString("userName", "");
		String pwd = "";
		byte[] decrypt1= Encryption.Decrypt(sp.getString("pwd","")); 	//解密密码
		if (decrypt1!=null) {
			pwd = new String(decrypt1);
		}
		final HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("userName", userName);
		map.put("pwd", pwd);
		if (!TextUtils.isEmpty(userId)) {
			map.put("kinshipId", userId);
		}
		map.put("personKinshipId",personKinshipId);
		map.put("shareStatus", shareStatus);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		// AsyncHttp receives the "mobileKinShipArchives" method name and the parameter parcel; its
		// callbacks are overridden here, and execute() starts the request.
		AsyncHttp ah = new AsyncHttp("mobileKinShipArchives", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
				@SuppressWarnings("unchecked")
				String statuStr = ((Map<String,String>)reult).get("statu");
				byte status = Byte.parseByte(statuStr);
				switch (status) {
				case 0:
					Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if ("1".equals(shareStatus)) {
						Toast.makeText(context, "已共享档案", Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "已取消共享档案", Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
			@Override
			public void onFail(Object reult) {
				Toast.makeText(context, "设置失败", Toast.LENGTH_SHORT).show();
			}
		};
		ah.execute();
	}

	/**
	 * Callback through which the share-archive tap passes the chosen friend's user id, kinship
	 * name and kinship type text to the host.
	 */
	public interface BackToDieaseActivity {
		public void back(String userId, String kinshipName, String kingShipTypestr);
	}

	/**
	 * Package-visible callback field, read only by the share-archive tap listener.
	 */
	BackToDieaseActivity backTo;

	/**
	 * 关注
	 */
	class Hodler {
		/**
		 * View cache for the family card; isOnline and is_online both point to the same is_online
		 * view.
		 */
		ImageView photoUrl,iv_record_share,iv_record_noshare;
		TextView isOnline,kinshipName,kinshipType,tv_share;
		LinearLayout ll_record_share,ll_record_noshare,is_image,start_record,start_chat,ll_share;
		TextView lastLoginTime,measureDate,family_person_name,is_online,is_online_tx,tv_account;
		ImageView is_online_image;
	}

	/**
	 * One instance is created per bind, so its dialog is built on the first click and reused for
	 * later clicks on that listener. Each menu entry passes personMemberId to its activity and
	 * then dismisses the dialog.
	 */
	class BabyAddStudioListener implements View.OnClickListener {
		private Dialog dialog;
		private String personMemberId;
		public BabyAddStudioListener(String personMemberId) {
			super();
			this.personMemberId = personMemberId;
		}

		@Override
		public void onClick(View v) {
			if (dialog == null) {
				dialog = new Dialog(context);
				View view = LayoutInflater.from(context).inflate(R.layout.byba_take_studio, null);
				// 二维码扫描方法
				view.findViewById(R.id.menu1).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The scan option opens CaptureActivity with the member id.
						Intent intent = new Intent(context, CaptureActivity.class);
						intent.putExtra("personMemberId", personMemberId);
						context.startActivity(intent);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				// 咨询添加方法
				view.findViewById(R.id.menu2).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The counseling option opens CounselingActivity with the same member id.
						Intent toCounseling = new Intent(context, CounselingActivity.class);
						toCounseling.putExtra("personMemberId", personMemberId);
						context.startActivity(toCounseling);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				// 取消按钮
				view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
				dialog.setContentView(view);
				Window win = dialog.getWindow();
				// Zero decor padding, MATCH_PARENT width and bottom gravity make the dialog a
				// full-width bottom sheet, animated by the YkOptionsMenu style.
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

	/**
	 * View cache for the child card; getView checks for this tag type before reusing a recycled
	 * view.
	 */
	class ViewHolder {
		public TextView baby_age;
		public TextView baby_name;
		public TextView baby_studio;
		public TextView baby_studio_add;// 添加咨询功能
		public ImageView baby_haed;
	}

}

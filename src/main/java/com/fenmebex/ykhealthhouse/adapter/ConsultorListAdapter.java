/*
 * Binds a list of server maps to studio_card_itme rows through a recycled ViewHolder, with textOf
 * turning absent or "null" values into blank text. Every getView call sets the photo and 关注
 * listeners again, capturing that row's studioId and expertId, so a recycled row acts on its
 * current position. The 关注 button is disabled on tap and enabled again in both callbacks of
 * mobileAddRelationShip, so it cannot be tapped again while a reply is pending. setList only swaps
 * the reference, so the rows change only after notifyDataSetChanged is called.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.activity.StudioViewer;
import com.fenmebex.ykhealthhouse.http.AsyncHttp;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.wheelview.CycleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of consultants (studios) as mobileSearchStudio and mobileFindDoctor return them: photo,
 * name, type, studio and hospital. A tap on the photo opens the studio. Built for a baby
 * (babyPersonId set), each row also offers 关注, which makes the baby a member of that studio.
 */
public class ConsultorListAdapter extends BaseAdapter {

	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Null or empty hides 关注. userName and pwd are sent only by addBabyStudio, so the two-argument
	 * constructor leaves all three null.
	 */
	private String babyPersonId;
	private String userName;
	private String pwd;

	public ConsultorListAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	public ConsultorListAdapter(Context context, List<HashMap<String, Object>> list, String babyPersonId,
			String userName, String pwd) {
		this(context, list);
		this.babyPersonId = babyPersonId;
		this.userName = userName;
		this.pwd = pwd;
	}

	public void setList(List<HashMap<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// size is called on the list directly, so the list given to the constructor or to setList
		// must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.studio_card_itme, null);
			holder = new ViewHolder();
			holder.iv_pic = (CycleImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_grade = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.tv_studio = (TextView) convertView.findViewById(R.id.tv_studio);
			holder.tv_hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tv_add_baby = (TextView) convertView.findViewById(R.id.tv_add_baby);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		HashMap<String, Object> studio = list.get(position);
		// Both ids are cast to String, so the server must send them as strings or leave them out;
		// any other type throws ClassCastException here.
		final String studioId = (String) studio.get("studioId");
		final String expertId = (String) studio.get("expertId");
		holder.tv_name.setText(textOf(studio, "expertName"));
		holder.tv_grade.setText(textOf(studio, "expertTypeName"));
		holder.tv_studio.setText(textOf(studio, "studioName"));
		holder.tv_hospital.setText(textOf(studio, "orgHospital"));
		// ImageLoader is initialised in AppApplication.onCreate, and displayImage relies on that
		// having run.
		ImageLoader.getInstance().displayImage((String) studio.get("photoUrl"), holder.iv_pic);

		holder.iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, StudioViewer.class);
				// The context may be an application context, which needs a new task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("studioId", studioId);
				intent.putExtra("expertId", expertId);
				context.startActivity(intent);
			}
		});

		// Rows without a baby hide the button. Baby rows show it and enable it on every bind,
		// because a recycled view may still be disabled from another row's pending request.
		if (TextUtils.isEmpty(babyPersonId)) {
			holder.tv_add_baby.setVisibility(View.GONE);
		} else {
			holder.tv_add_baby.setVisibility(View.VISIBLE);
			holder.tv_add_baby.setEnabled(true);
			final TextView addBaby = holder.tv_add_baby;
			holder.tv_add_baby.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					addBaby.setEnabled(false);
					addBabyStudio(studioId, addBaby);
				}
			});
		}
		return convertView;
	}

	/**
	 * The value as text; missing values and the server's "null" show as blank.
	 */
	private String textOf(HashMap<String, Object> studio, String key) {
		Object value = studio.get(key);
		// For example, an absent key or the string "null" gives "", and the number 5 gives "5"
		// through toString.
		if (value == null || "null".equals(value.toString())) {
			return "";
		}
		return value.toString();
	}

	/**
	 * Makes the baby a member of the studio, as the QR scan does for a baby.
	 */
	private void addBabyStudio(String studioId, final TextView button) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("personMemberId", babyPersonId);
		map.put("studioId", studioId);
		map.put("userName", userName);
		map.put("pwd", pwd);
		MyParcel parm = new MyParcel();
		parm.setMap(map);
		new AsyncHttp("mobileAddRelationShip", parm, 0) {
			@Override
			public void onSuccess(Object reult) {
				// The button is enabled again before statu is checked, so it comes back after any
				// reply. "1" means success, "2" means already a member, and anything else,
				// including a null reply map, counts as failure.
				button.setEnabled(true);
				@SuppressWarnings("unchecked")
				HashMap<String, Object> map = (HashMap<String, Object>) reult;
				String statu = map == null ? null : (String) map.get("statu");
				if ("1".equals(statu)) {
					Toast.makeText(context, "关注医生成功", Toast.LENGTH_SHORT).show();
				} else if ("2".equals(statu)) {
					Toast.makeText(context, "宝宝已经是该医生的会员", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "关注医生失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFail(Object reult) {
				button.setEnabled(true);
				Toast.makeText(context, "无网络服务", Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}

	class ViewHolder {
		CycleImageView iv_pic;
		TextView tv_name;
		TextView tv_grade;
		TextView tv_studio;
		TextView tv_hospital;
		TextView tv_add_baby;
	}
}

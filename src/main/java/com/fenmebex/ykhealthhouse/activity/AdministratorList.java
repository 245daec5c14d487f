/*
 * Shows a paged list of contacts fetched with the user name and decrypted password read from
 * shared preferences, and opens a message screen for the row the user taps. Refresh and load-more
 * listeners ask ContractListService for a page, and the reply comes back on the EventBus as a
 * ContractListEvent handled in onEvent, which merges pages into the one list it shares with
 * ContractAdapter. The list view's refresh is requested in onResume, after the listeners are
 * attached. Scroll state saved in onPause is restored by onEvent once enough pages have been
 * reloaded.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.application.AppApplication;
import com.fenmebex.ykhealthhouse.appservice.ContractListService;
import com.fenmebex.ykhealthhouse.event.ContractListEvent;
import com.fenmebex.ykhealthhouse.utils.Encryption;
import com.fenmebex.ykhealthhouse.utils.MyParcel;
import com.fenmebex.ykhealthhouse.utils.SharedPreferencesUtil;
import com.fenmebex.ykhealthhouse.utils.UIHelper;
import com.fenmebex.ykhealthhouse.view.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

/**
 * 管理师列表
 */
public class AdministratorList extends RoboActivity implements View.OnClickListener
{

	@InjectView(R.id.lv_admin_list)
	private PullToRefreshListView lv_admin_list;
	@InjectView(R.id.iv_reseach_icon)
	private ImageView iv_reseach_icon;
	@InjectView(R.id.vsLoadView)
	private ViewStub vsLoadView;
	private RotateAnimation animationUp;

	@InjectView(R.id.ib_message_return)
	private ImageButton ib_message_return;
	@InjectView(R.id.btn_message_list)
	private Button btn_message_list;
	@InjectView(R.id.et_reserach_content)
	private EditText et_reserach_content;

	/**
	 * Built in onCreate over the activity's own list, so list and the adapter's list are the same
	 * object; onEvent relies on this when it clears and appends.
	 */
	private ContractAdapter adapter;
	/**
	 * One-based page index; onRefresh resets it to 1, onLoadMore bumps it, and onEvent steps it
	 * back after an empty reply.
	 */
	private int pageNum = 1;
	private int pageSize = 15;
	private String userName;
	private String pwd;
	/**
	 * Scroll state taken in onPause: first visible row, that row's pixel offset from the top, and
	 * how many rows were loaded.
	 */
	private int position = 0;
	private int size = 0;
	private int top = 0;
	private boolean isReturn = false;

	private final String TAG = getClass().getSimpleName();

	private SharedPreferencesUtil sp;

	private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

	private ContractListService contractListService;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_administrator_list);

		try
		{
			EventBus.getDefault().register(this);
		} catch (Exception e)
		{
			Log.i(TAG, getClass().getSimpleName() + "    registerEventBus    error");
		}

		sp = SharedPreferencesUtil.getInstance(AppApplication.getContext());

		if (contractListService == null)
		{
			contractListService = new ContractListService();

		}
		userName = sp.getString("userName", "");

		// The stored password is decrypted here; if Decrypt gives null, pwd stays null and is
		// still sent with every request.
		byte[] pwdByte = Encryption.Decrypt(sp.getString("pwd", ""));

		if (pwdByte != null)
		{
			pwd = new String(pwdByte);
		}

		if (!vsLoadView.isShown())
		{
			vsLoadView.inflate();
		}

		contractListService = new ContractListService();
		adapter = new ContractAdapter(list);
		lv_admin_list.setAdapter(adapter);

		initAnimation();
	}

	/**
	 * Returns a label relative to now: "今天" or "昨天" plus the time when the moment falls today or
	 * yesterday, a weekday name when it falls earlier in the current week, and the input string
	 * unchanged otherwise.
	 */
	public String trunTimeFormat(String time)
	{
		String[] week = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期天" };
		SimpleDateFormat formatAll = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar calendarCurrent = Calendar.getInstance();
		Date parsetime = null;
		try
		{
			parsetime = formatAll.parse(time);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		Calendar calendarReceive = Calendar.getInstance();
		calendarReceive.setTime(parsetime);

		Calendar today = Calendar.getInstance();
		today.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		Calendar yestoday = Calendar.getInstance();
		yestoday.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DAY_OF_MONTH) - 1, 0, 0, 0);

		Calendar currentWeek = Calendar.getInstance();
		// Subtracting DAY_OF_WEEK (Sunday is 1) and adding one lands on the week's Sunday, e.g. on
		// Wednesday the 10th (day 4) it gives 10 - 4 + 1 = 7; lenient Calendar rolls a zero or
		// negative day back into the previous month.
		currentWeek.set(calendarCurrent.get(Calendar.YEAR), calendarCurrent.get(Calendar.MONTH), calendarCurrent.get(Calendar.DATE) - calendarCurrent.get(Calendar.DAY_OF_WEEK) + 1, 0, 0, 0);

		if (calendarReceive.after(today))
		{
			// 今天
			time = "今天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);

		} else if (calendarReceive.before(today) && calendarReceive.after(yestoday))
		{
			// 昨天
			time = "昨天  " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		} else if (calendarCurrent.get(Calendar.DAY_OF_WEEK) > 2 && calendarReceive.before(yestoday) && calendarReceive.after(currentWeek))
		{
			// 本周
			time = week[(calendarReceive.get(Calendar.DAY_OF_WEEK) + 5) % 7] + " " + new SimpleDateFormat("HH:mm:ss").format(parsetime);
		}
		return time;
	}

	public void login()
	{
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		iv_reseach_icon.setOnClickListener(this);
		ib_message_return.setOnClickListener(this);
		btn_message_list.setOnClickListener(this);
		// Listeners are set again on each resume; a refresh always restarts from page one.
		lv_admin_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				pageNum = 1;
				contractListService.getContractList(userName, pwd, pageNum, pageSize);
			}
		});
		lv_admin_list.setOnLoadListener(new PullToRefreshListView.OnLoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				pageNum = pageNum + 1;
				contractListService.getContractList(userName, pwd, pageNum, pageSize);
			}
		});
		lv_admin_list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				int i = 0;
				// Clearing every true flag before setting the tapped one keeps at most one row
				// checked.
				boolean[] list = adapter.getCheckedList();
				for (boolean b : list)
				{
					if (b)
						adapter.setCheckedList(i, false);
					i++;
				}
				// The clicked position is shifted down by one to index the adapter's rows and its
				// checked array.
				adapter.setCheckedList(position - 1, true);
				adapter.notifyDataSetChanged();
				List<HashMap<String, String>> list2 = adapter.getList();

				if (list2 != null)
				{
					final HashMap<String, String> receiver = list2.get(position - 1);

					Intent toSendSMStoAdmin = new Intent(getApplicationContext(), SendSMSToAdmin.class);
					Bundle bundle = new Bundle();
					// The tapped row's map travels as the "receiver" entry of a MyParcel stored
					// under "bundleContractList" inside the "intentBundle" extra, with the
					// credentials as separate extras.
					MyParcel parm = new MyParcel();
					HashMap<String, Object> contractListMap = new HashMap<String, Object>();

					contractListMap.put("receiver", receiver);

					parm.setMap(contractListMap);
					bundle.putParcelable("bundleContractList", parm);
					toSendSMStoAdmin.putExtra("intentBundle", bundle);
					toSendSMStoAdmin.putExtra("userName", userName);
					toSendSMStoAdmin.putExtra("pwd", pwd);

					startActivity(toSendSMStoAdmin);
				}

			}
		});

		lv_admin_list.refresh();

	}

	private void initAnimation()
	{
		// One full turn about the view's center every 500 ms.
		animationUp = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animationUp.setDuration(500);
		animationUp.setRepeatCount(Animation.INFINITE); // 循环播放
		animationUp.setInterpolator(new LinearInterpolator()); // 线性
	}

	/**
	 * Called by EventBus for each ContractListEvent; a "statu" of "1" marks a successful reply
	 * whose rows are under "receivers".
	 */
	public void onEvent(ContractListEvent event)
	{
		vsLoadView.setVisibility(View.GONE);
		boolean fullPage = false;
		HashMap<String, Object> map = event.getMap();
		if (map != null && "1".equals(map.get("statu")))
		{
			ArrayList receivers = (ArrayList)map.get("receivers");
			if (receivers != null && receivers.size() != 0)
			{
				int receiverSize = receivers.size();
				// A page counts as full when it holds at least pageSize rows; only then does the
				// scroll restore below keep loading.
				fullPage = receiverSize >= pageSize;
				ArrayList<HashMap<String, String>> newList = (ArrayList<HashMap<String, String>>)map.get("receivers");
				if (pageNum == 1)
				{
					// Page one replaces the rows rather than appending, so a pull-to-refresh never
					// duplicates earlier pages.
					list.clear();
				}
				list.addAll(newList);
				// setList rebuilds the checked array at the new length, so any row marked by a tap
				// loses its mark when a page arrives.
				adapter.setList(list);
				// The list view checks the adapter count on layout, so every change is notified.
				adapter.notifyDataSetChanged();

				lv_admin_list.onRefreshComplete();
				// A short page, e.g. 9 of 15 rows, passes true to onLoadMoreComplete; a full page
				// passes false.
				if (receiverSize < pageSize)
				{
					lv_admin_list.onLoadMoreComplete(true);
				} else
				{
					lv_admin_list.onLoadMoreComplete(false);
				}
			} else
			{
				if (pageNum == 1)
				{
					lv_admin_list.setEmptyContent("无签约或关注的管理师");
				} else
				{
					// An empty later page rolls the counter back, so after asking for page 3 and
					// getting nothing, the next load-more asks for page 3 again.
					pageNum--;
				}
				lv_admin_list.onRefreshComplete();

				lv_admin_list.onLoadMoreComplete(true);
			}
		} else
		{
			lv_admin_list.setEmptyContent("网络请求失败");
		}
		// After returning to this screen, onResume's refresh starts again from page one, so pages
		// are loaded one by one until the list is back to the size saved in onPause or a reply
		// brings no full page. Only then is the list scrolled to the saved row and pixel offset.
		if (isReturn)
		{
			// With 45 rows saved, each full 15-row page triggers another load until the list
			// reaches 45; the scroll position is then set.
			if (fullPage && adapter.getList().size() < size)
			{
				lv_admin_list.loadMore();
			} else
			{

				isReturn = false;
				adapter.notifyDataSetChanged();
				lv_admin_list.setSelectionFromTop(position, top);
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		switch (v.getId())
		{
			case R.id.ib_message_return:
				UIHelper.hideKeyboard(AdministratorList.this, getCurrentFocus());
				AdministratorList.this.finish();
				break;
			case R.id.btn_message_list:
				intent = new Intent(getApplicationContext(), ShortMessageActivity.class);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		isReturn = true;
		View v = lv_admin_list.getChildAt(0);
		// getChildAt(0) is the first row on screen, so its top is the pixel offset used with
		// setSelectionFromTop; with no children the offset is 0.
		top = (v == null) ? 0 : v.getTop();
		position = lv_admin_list.getFirstVisiblePosition();
		// Setting isReturn makes onEvent treat the next replies as a restore of this size and
		// position.
		size = adapter.getList().size();
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	class ContractAdapter extends BaseAdapter
	{

		private List<HashMap<String, String>> list;
		/**
		 * One flag per row, recreated at the list's length on construction and on each setList;
		 * getView reads it by position, so it must stay as long as the list.
		 */
		private boolean[] ischeckedList;

		public ContractAdapter(List list)
		{
			this.list = list;
			ischeckedList = new boolean[list.size()];
		}

		public boolean[] getCheckedList()
		{
			return ischeckedList;
		}

		public void setCheckedList(int index, boolean flags)
		{
			ischeckedList[index] = flags;
		}

		@Override
		public int getCount()
		{
			return list == null ? 0 : list.size();
		}

		public void setList(List list)
		{
			if (list == null)
				return;
			this.list = list;
			ischeckedList = new boolean[list.size()];
		}

		public List<HashMap<String, String>> getList()
		{
			return list;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			final ViewHolder holder;
			if (convertView == null)
			{
				convertView = View.inflate(AdministratorList.this, R.layout.sms_administrator_list_item, null);
				holder = new ViewHolder();

				holder.tv_doc_header = (ImageView)convertView.findViewById(R.id.docotor_header);
				holder.tv_admin_grade = (TextView)convertView.findViewById(R.id.tv_admin_grade);
				holder.tv_admin_name = (TextView)convertView.findViewById(R.id.tv_admin_name);
				holder.tv_from_hospital = (TextView)convertView.findViewById(R.id.tv_from_hospital);
				holder.chb_img = (CheckBox)convertView.findViewById(R.id.chb_img);

				convertView.setTag(holder);

			} else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			// Each row is a map keyed by "photoUrl", "receiverTypeName", "name", "orgHospital" and
			// "expertId".
			final Map<String, String> receiver = list.get(position);

			ImageLoader.getInstance().displayImage(receiver.get("photoUrl"), holder.tv_doc_header);
			holder.tv_admin_grade.setText(receiver.get("receiverTypeName"));
			holder.tv_admin_name.setText(receiver.get("name"));
			holder.chb_img.setChecked(ischeckedList[position]);
			String hospital = receiver.get("orgHospital");
			// The text "null" stands for a missing hospital and is shown as a blank.
			if (hospital.equals("null"))
			{
				holder.tv_from_hospital.setText(" ");
			} else
			{
				holder.tv_from_hospital.setText(hospital);
			}

			// A new listener is attached on each bind so a recycled view opens the profile of the
			// row it now shows.
			holder.tv_doc_header.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent toDoctorInfo = new Intent(AdministratorList.this, DoctorInfoDetail.class);
					toDoctorInfo.putExtra("userName", userName);
					toDoctorInfo.putExtra("expertId", receiver.get("expertId"));
					toDoctorInfo.putExtra("pwd", pwd);
					startActivity(toDoctorInfo);
				}
			});

			return convertView;
		}

	}

	/**
	 * Holds one row's views and is stored as the row view's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder
	{
		CheckBox chb_img;
		ImageView tv_doc_header;
		TextView tv_from_hospital;
		TextView tv_admin_grade;
		TextView tv_admin_name;
	}
}

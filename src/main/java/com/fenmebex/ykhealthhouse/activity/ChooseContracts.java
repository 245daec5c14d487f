/*
 * Lets the user pick message receivers from a list passed in a Parcelable. The picks are kept as
 * two parallel strings: names joined by ";" and receiver ids joined by ",". onCreate seeds both
 * strings from the caller's "names" and "ids" extras and pre-ticks the rows whose name appears
 * among those names. Each row tap then adds or removes that receiver's name and id and updates the
 * count. Confirm returns both strings with result code 200; cancel returns 300 with no extras.
 */
package com.fenmebex.ykhealthhouse.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fenmebex.ykhealthhouse.R;
import com.fenmebex.ykhealthhouse.utils.MyParcel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseContracts extends Activity implements View.OnClickListener {
	private TextView tv_cancel_choose, tv_sure_choose, tv_how_many;
	private ListView lv_chosed;
	private List<HashMap<String, String>> list;
	private ContractListAdapter adapter;
	/**
	 * Indexed like list; the adapter reads each row's checkbox state only from this array.
	 */
	boolean[] isChecked;
	private int chooseNum = 0;
	/**
	 * The names and ids strings must stay in step: every add and every remove edits both, using
	 * ";" and "," as their separators.
	 */
	private StringBuffer sbName = new StringBuffer();
	private StringBuffer sbReceiverId = new StringBuffer();
	private String fromEditnames;
	private String fromEditids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_contract_list);
		findView();
		Intent formEditMessage = getIntent();
		fromEditnames = formEditMessage.getStringExtra("names");
		fromEditids = formEditMessage.getStringExtra("ids");
		sbName.append(fromEditnames);
		sbReceiverId.append(fromEditids);
		Bundle bundle = formEditMessage.getBundleExtra("intentBundle");
		// The intent must carry "names" and an "intentBundle" holding "bundleContractList"; the
		// map entry "contractList" is cast unchecked to a list of string maps.
		MyParcel parcelable = bundle.getParcelable("bundleContractList");
		list = (List<HashMap<String, String>>) parcelable.getMap().get("contractList");
		isChecked = new boolean[list.size()];
		int poi = 0;
		for (HashMap<String, String> m : list) {
			String[] splitNames = fromEditnames.split(";");

			// Each matching token ticks the row and increments chooseNum, so a name listed twice
			// is counted twice.
			for (String name : splitNames) {
				if (name.equals(m.get("name"))) {
					isChecked[poi] = true;
					chooseNum++;
				}
			}
			poi++;
		}
		tv_how_many.setText("已选择" + chooseNum + "人");
		adapter = new ContractListAdapter(list);
		lv_chosed.setAdapter(adapter);
	}

	private void findView() {
		tv_cancel_choose = (TextView) findViewById(R.id.tv_cancel_choose);
		tv_sure_choose = (TextView) findViewById(R.id.tv_sure_choose);
		tv_how_many = (TextView) findViewById(R.id.tv_how_many);
		lv_chosed = (ListView) findViewById(R.id.lv_chosed);
	}

	/**
	 * Splits with limit -1 so trailing empty parts survive. It drops every part whose trimmed text
	 * equals token but keeps the separators, so removing "B" from "A;B;C" gives "A;;C"; the caller
	 * then collapses the double separator.
	 */
	private static String removeToken(String joined, String token, String sep) {
		String[] parts = joined.split(sep, -1);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(sep);
			}
			if (!parts[i].trim().equals(token)) {
				sb.append(parts[i]);
			}
		}
		return sb.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The listeners are set again on every resume, each time replacing the earlier ones.
		tv_cancel_choose.setOnClickListener(this);
		tv_sure_choose.setOnClickListener(this);
		lv_chosed.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			int length = list.size();

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				HashMap<String, String> receivers = list.get(position);
				boolean checked = isChecked[position];
				if (checked) {
					isChecked[position] = false;
					((CheckBox) view.findViewById(R.id.ckb_selector))
							.setChecked(false);
					chooseNum--;
					tv_how_many.setText("已选择" + chooseNum + "人");
					// Removal only runs when the joined string contains the name as a substring.
					if (sbName.toString().contains(receivers.get("name"))) {
						String newNames = removeToken(sbName.toString(),
								receivers.get("name"), ";");
						// Collapses empty or space-only slots, then strips leading and trailing
						// separators but keeps a lone one; e.g. removing "A" from "A;B" gives
						// ";B", which becomes "B".
						while (newNames.contains(";;") || newNames.contains("; ;")) {
							newNames = newNames.replace(";;", ";").replace("; ;", ";");
						}
						while (newNames.startsWith(";")) {
							if (newNames.length() > 1) {
								newNames = newNames.substring(1,
										newNames.length());
							} else {
								break;
							}
						}
						while (newNames.endsWith(";")) {
							if (newNames.length() > 1) {
								newNames = newNames.substring(0,
										newNames.length() - 1);
							} else {
								break;
							}
						}
						sbName.delete(0, sbName.length());
						sbName.append(newNames);
					}
					if (sbReceiverId.toString().contains(
							receivers.get("receiverId"))) {
						String newIds = removeToken(sbReceiverId.toString(),
								receivers.get("receiverId"), ",");
						while (newIds.contains(",,") || newIds.contains(", ,")) {
							newIds = newIds.replace(",,", ",").replace(", ,", ",");
						}
						while (newIds.startsWith(",")) {
							if (newIds.length() > 1) {
								newIds = newIds.substring(1, newIds.length());
							} else {
								break;
							}
						}
						while (newIds.endsWith(",")) {
							if (newIds.length() > 1) {
								newIds = newIds.substring(0, newIds.length() - 1);
							} else {
								break;
							}
						}
						sbReceiverId.delete(0, sbReceiverId.length());
						sbReceiverId.append(newIds);
					}
					// A one-character names string is treated as a leftover separator and clears
					// both the names and the ids.
					if (sbName.length() == 1) {
						sbName.delete(0, sbName.length());
						sbName.append("");
						sbReceiverId.delete(0, sbReceiverId.length());
						sbReceiverId.append("");
					}
				} else {
					isChecked[position] = true;
					chooseNum++;
					((CheckBox) view.findViewById(R.id.ckb_selector))
							.setChecked(true);
					String name = receivers.get("name");
					String receiverIdL = receivers.get("receiverId");
					// A length above 1 means an entry already exists, so the name and id go after
					// a separator; e.g. "A" with "1" plus B and "2" becomes "A;B" and "1,2".
					// Otherwise they start the strings.
					if (sbName.length() > 1) {
						sbName.append(";" + name);
						sbReceiverId.append("," + receiverIdL);
					} else {
						sbName.append(name);
						sbReceiverId.append(receiverIdL);
					}
					tv_how_many.setText("已选择" + chooseNum + "人");
				}
				// Redraws the list so every visible row reads isChecked again, keeping recycled
				// views in line.
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent backToEditMessage;
		switch (v.getId()) {
		case R.id.tv_cancel_choose:
			backToEditMessage = new Intent(this,SendMessage.class);
			setResult(300, backToEditMessage);
			finish();
			break;
		case R.id.tv_sure_choose:
			backToEditMessage = new Intent(this,SendMessage.class);
			String name = sbName.toString();
			String receiverId = sbReceiverId.toString();
			backToEditMessage.putExtra("names", sbName.toString());
			backToEditMessage.putExtra("ids", sbReceiverId.toString());
			setResult(200, backToEditMessage);
			finish();
			break;
		}

	}

	/**
	 * Shares the activity's list and takes each row's checkbox state from isChecked; getItem and
	 * getItemId supply no data.
	 */
	class ContractListAdapter extends BaseAdapter {

		private List<Map<String, String>> list;

		public ContractListAdapter(List list) {
			this.list = list;
		}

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			// Inflates a row once and caches its views in a ViewHolder tag, so recycled rows skip
			// the lookups.
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.contract_item_checkbox, null);
				holder = new ViewHolder();
				holder.tv_doctor_grade = (TextView) convertView
						.findViewById(R.id.tv_doctor_technicalTitle);
				holder.tv_doctor_name = (TextView) convertView
						.findViewById(R.id.tv_doctor_name);
				holder.tv_hospital = (TextView) convertView
						.findViewById(R.id.tv_hospital);
				holder.ckb_selector = (CheckBox) convertView
						.findViewById(R.id.ckb_selector);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map<String, String> receiver = list.get(position);
			holder.tv_doctor_grade.setText(receiver.get("receiverTypeName"));
			holder.tv_doctor_name.setText(receiver.get("name"));
			holder.tv_hospital.setText(receiver.get("orgName"));
			holder.ckb_selector.setChecked(isChecked[position]);
			return convertView;
		}
	}

	class ViewHolder {
		TextView tv_doctor_grade;
		TextView tv_doctor_name;
		TextView tv_hospital;
		CheckBox ckb_selector;
	}
}

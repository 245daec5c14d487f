/*
 * Lets SimpleAdapter bind the from/to columns, then puts a click listener on each returned row.
 * The listener starts DiseaseInfoActivity with that row's DISEASE_ID. It is set again on every
 * getView, so a recycled row opens the disease at its current position.
 */
package com.fenmebex.ykhealthhouse.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.fenmebex.ykhealthhouse.activity.DiseaseInfoActivity;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the disease search, bound like a SimpleAdapter. A tap on a row opens the disease's
 * page with its DISEASE_ID.
 */
public class DiseaseResearchAdapter extends SimpleAdapter {

	private Context context;
	private List<HashMap<String, Object>> data;

	public DiseaseResearchAdapter(Context context, List<HashMap<String, Object>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Read at bind time from the same list the superclass binds, so each row must store its id
		// as a String under DISEASE_ID.
		final String diseaseId = (String) data.get(position).get("DISEASE_ID");
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DiseaseInfoActivity.class);
				intent.putExtra("DISEASE_ID", diseaseId);
				context.startActivity(intent);
			}
		});
		return view;
	}
}

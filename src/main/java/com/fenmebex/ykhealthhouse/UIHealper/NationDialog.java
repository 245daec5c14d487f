/*
 * Lists the strings of R.array.nation_array in a title-less, full-width window at the bottom of
 * the screen. A row tap dismisses the dialog and passes that row's string to the abstract
 * onChange, so each caller supplies the handling in a subclass. The array read in onCreate feeds
 * both the adapter and the click lookup.
 */
package com.fenmebex.ykhealthhouse.UIHealper;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenmebex.ykhealthhouse.R;

/**
 * Bottom dialog listing the nations of R.array.nation_array. A tap on one closes the dialog and
 * hands its name to onChange, which subclasses implement.
 */
public abstract class NationDialog extends Dialog {

	public NationDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_nation);

		// One array backs both the adapter and the lookup below, so a row's position is its index
		// here.
		final String[] nations = getContext().getResources().getStringArray(R.array.nation_array);
		ListView lvNation = (ListView) findViewById(R.id.lv_nation);
		lvNation.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_nation_item,
				R.id.tv_nation_item, nations));
		lvNation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				onChange(nations[position]);
			}
		});

		Window win = getWindow();
		// Cleared so the MATCH_PARENT width reaches both screen edges.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);
		win.setWindowAnimations(R.style.YkOptionsMenu);
	}

	public abstract void onChange(String nation);
}

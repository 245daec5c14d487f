/*
 * Shows a single full-screen button, and each click builds a dialog with two cyclic wheels: the
 * left one is filled from DayAndTimeUtils.getStringDayArray and the right one from getHourArray. A
 * change listener on the left wheel splits its positions into three bands. When the wheel crosses
 * from one band to the next in either direction, the listener calls the matching remend method on
 * the shared utility and refills category_str1. Confirming writes both chosen strings to the
 * button. Both dialog buttons clear category_str1, and the next click fills it again.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenmebex.ykhealthhouse.UIHealper.MyDialog;
import com.fenmebex.ykhealthhouse.utils.DayAndTimeUtils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * Demo class
 * 
 * 第一项为日期
 * 第二项为时分
 */
public class MainActivity extends Activity {

	private Button btn;
	/**
	 * Marks which band (0–29, 30–59 or 60–89) the left wheel is in. After every update exactly one
	 * entry is true, and each transition check requires the current band's flag.
	 */
	private boolean[] threeSectorStatus = new boolean[3];
	
	
	{
		threeSectorStatus[0] =true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		btn = new Button(this);
		setContentView(btn);
		btn.setOnClickListener(listener);
		
		
	}
	
	
	private View.OnClickListener listener = new View.OnClickListener () {



		// Shared by onClick and the change listener for as long as this listener object lives, so
		// every remend call acts on the same instance.
		DayAndTimeUtils dayAndTimeUtils = new DayAndTimeUtils();
		
		// Reassigned on every click and on every band crossing, so the confirm handler indexes
		// whichever array the field holds at that moment.
		public  String[] category_str1 ;
		public  String[] category_str2 ;

		@Override
		public void onClick(View v) {

			// 获取日期
			category_str1 = dayAndTimeUtils.getStringDayArray(0, Calendar.getInstance());
			// Puts the band back to 0 for each new dialog, because the previous dialog may have
			// left it at band 1 or 2.
			Arrays.fill(threeSectorStatus, false);
			threeSectorStatus[0] = true;
			
			// 获取时间
			category_str2 = dayAndTimeUtils.getHourArray();
			
			
			MyDialog dialog = new MyDialog(MainActivity.this);
			dialog.setTitle("消费类别：");
			LinearLayout ll = new LinearLayout(MainActivity.this);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			final WheelView category1 = new WheelView(MainActivity.this);
			
			category1.setVisibleItems(5);
			// Cyclic, so scrolling past one end wraps to the other. A wrap from the last band to
			// the first is caught by the 60–89 to 0–29 checks below.
			category1.setCyclic(true);
			category1.setAdapter(new ArrayWheelAdapter<String>(category_str1));
			
			
			final WheelView category2 = new WheelView(MainActivity.this);
			category2.setVisibleItems(5);
			category2.setCyclic(true);
			category2.setAdapter(new ArrayWheelAdapter<String>(category_str2));

			// 设置权重
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			lp.gravity = Gravity.LEFT;
			// Both wheels get the same weight, so they share the spare width evenly. lp2 also adds
			// a 10px gap before the right wheel.
			lp.weight = 0.6f;
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

			lp2.weight = 0.6f;
			lp2.gravity = Gravity.RIGHT;
			lp2.leftMargin = 10;


			ll.addView(category1, lp);
			ll.addView(category2, lp2);

			category1.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {

					// 滚轮位置分为三段 (0-30, 30-60, 60-90)，跨段时重新计算日期
					if (oldValue >= 0 && oldValue < 30 && newValue >= 30
							&& newValue < 60 && threeSectorStatus[0]) {
						// Example: a move from 29 to 30 while band 0 is active runs this block,
						// refills the array with count 3 and leaves only threeSectorStatus[1]
						// true. A later move from 30 to 31 then matches none of the checks.
						dayAndTimeUtils.remendAfterThreeSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(3, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[1] = true;
					}

					if (oldValue >= 30 && oldValue < 60 && newValue >= 60
							&& newValue < 90 && threeSectorStatus[1]) {
						dayAndTimeUtils.remendAfterOneSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(1, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[2] = true;
					}

					// Forward wrap, for example 89 to 0 on the cyclic wheel, which returns the
					// wheel to band 0.
					if (oldValue >= 60 && oldValue < 90 && newValue >= 0
							&& newValue < 30 && threeSectorStatus[2]) {
						dayAndTimeUtils.remendAfterTwoSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(2, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[0] = true;
					}

					// Backward crossings mirror the forward ones and use the Before variants. Each
					// check pairs one old band with one new band, so at most one block runs per
					// change.
					if (oldValue >= 0 && oldValue < 30 && newValue >= 60
							&& newValue < 90 && threeSectorStatus[0]) {
						dayAndTimeUtils.remendBeforeTwoSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(2, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[2] = true;
					}

					if (oldValue >= 60 && oldValue < 90 && newValue >= 30
							&& newValue < 60 && threeSectorStatus[2]) {
						dayAndTimeUtils.remendBeforeOneSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(1, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[1] = true;
					}

					if (oldValue >= 30 && oldValue < 60 && newValue >= 0
							&& newValue < 30 && threeSectorStatus[1]) {
						dayAndTimeUtils.remendBeforeThreeSector();
						category_str1 = dayAndTimeUtils.getStringDayArray(3, null);
						Arrays.fill(threeSectorStatus, false);
						threeSectorStatus[0] = true;
					}

					// 设置第二列的数据
					category2.setAdapter(new ArrayWheelAdapter<String>(
							category_str2));
					
					// After every move of the left wheel, the right wheel gets a fresh adapter and
					// jumps to item 10, which discards any time chosen earlier.
					category2.setCurrentItem(10);

				}

			});

			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// getCurrentItem indexes into the arrays the fields hold now, so the
							// date text comes from the most recent refill of category_str1.
							String cat1 = category_str1[category1.getCurrentItem()];
							String cat2 = category_str2[category2.getCurrentItem()];
							btn.setText(cat1 + ">>" + cat2);
							dialog.dismiss();
						
							// Cleared here and on cancel, which drops the array between dialogs.
							// The next onClick assigns a fresh one before any wheel is built.
							category_str1 = null;
							
							
						}
					});

			dialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							
							category_str1= null;
						}
					});

			dialog.setContentView(ll);
			dialog.show();
		}
		
		
	};
	
}

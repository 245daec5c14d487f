/*
 * Draws a blood glucose line chart on a View: six grid lines labelled 0 to 18.5 in steps of 3.7,
 * short x ticks every 30, then one line of readings with blue diamond markers, value labels and
 * time strings below. setAdapter supplies two parallel string lists, and onDraw reads them on
 * every draw, keeping only the last seven entries when more are given. Each reading maps to y =
 * HEIGHT - value*10/2, and the i-th point sits at x = 45 + i*30, both through DensityUtil.dp2px.
 */
package com.fenmebex.ykhealthhouse.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BloodSugarStatistic extends View {

	private Paint mPaint = new Paint();
	private Canvas canvas;
	/**
	 * HEIGHT is the bottom grid line, where a reading of 0 sits; at 5 units per reading, 3.7 lands
	 * at 102.5 - 18.5 = 84, the next line up, and 18.5 lands at 10, the top line.
	 */
	private static final float HEIGHT = 102.5f;
	private Context context;
	/** 血液中葡萄糖含量 */
	private List<String> sugarList;
	/** 测量时间 */
	private List<String> timeList;

	/**
	 * Every constructor turns on anti-aliasing and keeps the context for the DensityUtil.dp2px
	 * calls in onDraw.
	 */
	public BloodSugarStatistic(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint.setAntiAlias(true);// 开启抗锯齿
		this.context = context;
	}

	public BloodSugarStatistic(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);// 开启抗锯齿
		this.context = context;
	}

	public BloodSugarStatistic(Context context) {
		super(context);
		mPaint.setAntiAlias(true);// 开启抗锯齿
		this.context = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setAntiAlias(true);// 开启抗锯齿
		this.canvas = canvas;
		mPaint.setColor(Color.BLACK);// 为画笔设置颜色
		// 画表格
		// 横线y坐标
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 10f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 10f), mPaint);
		// Grid rows are 18.5 apart, from 10 to 102.5, and span x 27 to 240; one row equals 3.7 of
		// reading.
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 28.5f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 28.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 47f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 47f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 65.5f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 65.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 84f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 84f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 102.5f), mPaint);
		// Labels are right-aligned at x 25, just left of the grid, with baselines 4 below their
		// lines.
		mPaint.setTextAlign(Align.RIGHT);
		mPaint.setTextSize(18f);
		mPaint.setStrokeWidth(1);
		canvas.drawText("18.5", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 14f), mPaint);
		canvas.drawText("14.8", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 32.5f), mPaint);
		canvas.drawText("11.1", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 51f), mPaint);
		canvas.drawText("7.4", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 69.5f), mPaint);
		canvas.drawText("3.7", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 88f), mPaint);
		canvas.drawText("0", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 106.5f), mPaint);
		// 竖线
		canvas.drawLine(DensityUtil.dp2px(context, 60f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 60f), DensityUtil.dp2px(context, 105.5f), mPaint);
		// Ticks every 30 from 60 to 240 hang 3 below the bottom line; points at 45 + i*30 fall
		// midway between them, e.g. 75 between 60 and 90.
		canvas.drawLine(DensityUtil.dp2px(context, 90f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 90f), DensityUtil.dp2px(context, 105.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 120f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 120f), DensityUtil.dp2px(context, 105.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 150f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 150f), DensityUtil.dp2px(context, 105.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 180f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 180f), DensityUtil.dp2px(context, 105.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 210f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 210f), DensityUtil.dp2px(context, 105.5f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 102.5f),
				DensityUtil.dp2px(context, 240f), DensityUtil.dp2px(context, 105.5f), mPaint);
		// 直角坐标系
		// 计算画每个点的位置
		if (sugarList != null && timeList != null) {
			// Trimming happens only when the sizes agree; nine readings become indices 2 to 8, and
			// because the fields are reassigned to the subList views, later draws see the seven.
			if (sugarList.size() != timeList.size()) {
				new RuntimeException("传入的数据有误");
			} else if (sugarList.size() > 7) {
				sugarList = sugarList.subList(sugarList.size() - 7, sugarList.size());
				timeList = timeList.subList(timeList.size() - 7, timeList.size());
			}
			// Previous point, carried across iterations so that each segment joins point i-1 to
			// point i.
			float preSugarPointX = 0f, preSugarPointY = 0f;
			List<String[]> allDayRecordList = new ArrayList<String[]>();
			for (int i = 0; i < timeList.size(); i++) {
				String sugarRecord = sugarList.get(i);
				String recordTime = timeList.get(i);
				String[] oneDaySugarRecord = { sugarRecord, recordTime };
				allDayRecordList.add(oneDaySugarRecord);
				// Index 0 only records the start; each later step draws a segment of width 2.
				// Example: i=2 with "7.4" ends at x 45 + 60 = 105, y 102.5 - 37 = 65.5, the grid
				// line labelled 7.4.
				if (i > 0) {
					// 画线
					// 画血糖指数的线
					mPaint.setStrokeWidth(2);
					mPaint.setColor(Color.parseColor("#4F81BD"));
					canvas.drawLine(preSugarPointX, preSugarPointY, DensityUtil.dp2px(context, 45 + i * 30), DensityUtil.dp2px(context, HEIGHT - Float.parseFloat(sugarRecord) * 10 / 2), mPaint);
					
					preSugarPointX = DensityUtil.dp2px(context, 45 + i * 30);
					preSugarPointY = DensityUtil.dp2px(context, HEIGHT - Float.parseFloat(sugarRecord) * 10 / 2);
				} else {
					// 记录血糖指数线的起点
					preSugarPointX = DensityUtil.dp2px(context, 45);
					preSugarPointY = DensityUtil.dp2px(context, HEIGHT - Float.parseFloat(sugarRecord) * 10 / 2);
				}
			}
			// A second pass draws the markers and value labels after all segments, so they sit on
			// top, in plain blue rather than the line color.
			for (int i = 0; i < timeList.size(); i++) {
				// 画血糖指数的点
				float highX = DensityUtil.dp2px(context, 45 + i * 30);
				float highY = DensityUtil.dp2px(context, HEIGHT - Float.parseFloat(allDayRecordList.get(i)[0]) * 10 / 2);
				mPaint.setColor(Color.BLUE);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setTextSize(15f);
				mPaint.setStyle(Style.FILL);
				canvas.drawText(allDayRecordList.get(i)[0], highX, highY - 8, mPaint);
				Path path = new Path();
				path.moveTo(highX, highY - 5);
				path.lineTo(highX + 3, highY);
				path.lineTo(highX, highY + 5);
				path.lineTo(highX - 3, highY);
				path.close();
				canvas.drawPath(path, mPaint);
				// Switches to black fill at size 16 for the time label, which goes at y 110, below
				// the ticks that end at 105.5.
				mPaint.setColor(Color.BLACK);
				mPaint.setStyle(Style.FILL);
				mPaint.setTextSize(16f);
				mPaint.setStrokeWidth(1);
				// 画日期
				mPaint.setTextAlign(Align.CENTER);
				canvas.drawText(allDayRecordList.get(i)[1], DensityUtil.dp2px(context, 45 + i * 30), DensityUtil.dp2px(context, 110), mPaint);
			}
		}
	}
	
	/**
	 * Stores the list references for the next onDraw; each sugar entry must parse with
	 * Float.parseFloat.
	 */
	public void setAdapter(List<String> sugarList, List<String> timeList){
		this.sugarList = sugarList;
		this.timeList = timeList;
	}
}

/*
 * Draws a blood pressure line chart on a View: a fixed grid with y labels from 30 to 240, short x
 * ticks, then a blue line of high values with diamond markers and a red line of low values with
 * ring markers, each point labelled with its value and with a time string underneath. setAdapter
 * supplies three parallel string lists, and onDraw reads them on every draw; when more than seven
 * entries are given, only the last seven are plotted. Each value is parsed as a float and mapped
 * to y = HEIGTH - value*5/6, the i-th point sits at x = MARGIN_LEFT + i*25, and both coordinates
 * pass through DensityUtil.dp2px.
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

public class BloodPressStatistics extends View {

	/**
	 * Shared paint whose color, style, alignment, text size and stroke width are changed
	 * throughout onDraw, so each draw call depends on the settings left by the steps before it.
	 */
	private Paint mPaint = new Paint();
	private Canvas canvas;
	/**
	 * HEIGTH is the y where a value of zero would sit, and MARGIN_LEFT is the x of the first
	 * point; with the 5/6 scale a value of 240 lands at 210 - 200 = 10, the top grid line, and 30
	 * lands at 210 - 25 = 185, the bottom one.
	 */
	private static final float HEIGTH = 210, MARGIN_LEFT = 42.5f;
	/**
	 * Kept for the DensityUtil.dp2px calls that place every coordinate in onDraw.
	 */
	private Context context;
	/** 高压血压值(mmhg) */
	private List<String> pressHighList;
	/** 低压血压值(mmhg) */
	private List<String> pressLowList;
	/** 测量时间 */
	private List<String> timeList;
	
	/**
	 * Both constructors turn on anti-aliasing and keep the context; this two-argument form is the
	 * one Android uses when the view is inflated from layout XML.
	 */
	public BloodPressStatistics(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setAntiAlias(true);// 开启抗锯齿
		this.context = context;
	}

	public BloodPressStatistics(Context context) {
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
		// 竖线x坐标
		canvas.drawLine(DensityUtil.dp2px(context, 30f), DensityUtil.dp2px(context, 10f), DensityUtil.dp2px(context, 30f), DensityUtil.dp2px(context, 188f), mPaint);// 竖线x坐标
		// The line above is the full-height y axis at 30; these are 3-unit ticks hanging below the
		// bottom grid line every 25 from 55 to 205, so each point at 42.5 + i*25 falls midway
		// between two ticks, e.g. 67.5 between 55 and 80.
		canvas.drawLine(DensityUtil.dp2px(context, 55f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 55f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 80f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 80f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 105f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 105f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 130f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 130f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 155f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 155f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 180f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 180f), DensityUtil.dp2px(context, 188f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 188f), mPaint);
		// 横线y坐标
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 10f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 10f), mPaint);
		// Grid rows every 25 from 10 to 185; under the 5/6 scale one row equals 30 of pressure,
		// matching the step between the labels.
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 35f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 35f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 60f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 60f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 85f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 85f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 110f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 110f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 135f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 135f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 160f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 160f), mPaint);
		canvas.drawLine(DensityUtil.dp2px(context, 27f), DensityUtil.dp2px(context, 185f), DensityUtil.dp2px(context, 205f), DensityUtil.dp2px(context, 185f), mPaint);
		// Labels are right-aligned at x 25 so they end just left of the axis, with each baseline 4
		// below its grid line, e.g. "120" at 114 for the line at 110.
		mPaint.setTextAlign(Align.RIGHT);
		// Text size and stroke width are set as raw values, while all positions go through
		// DensityUtil.dp2px.
		mPaint.setTextSize(18f);
		mPaint.setStrokeWidth(1);
		canvas.drawText("240", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 14f), mPaint);
		canvas.drawText("210", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 39f), mPaint);
		canvas.drawText("180", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 64f), mPaint);
		canvas.drawText("150", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 89f), mPaint);
		canvas.drawText("120", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 114f), mPaint);
		canvas.drawText("90", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 139f), mPaint);
		canvas.drawText("60", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 164f), mPaint);
		canvas.drawText("30", DensityUtil.dp2px(context, 25f), DensityUtil.dp2px(context, 189f), mPaint);
		// 直角坐标系
		// 计算画每个点的位置
		if(pressHighList != null && pressLowList != null && timeList != null){
			// When the sizes agree and exceed seven, each field is reassigned to a subList view of
			// its last seven entries, so ten readings keep indices 3 to 9, and later draws see the
			// trimmed lists.
			if(pressHighList.size() == timeList.size() && pressLowList.size() == timeList.size()){
				if(pressHighList.size() > 7){
					pressHighList = pressHighList.subList(pressHighList.size() - 7, pressHighList.size());
					pressLowList = pressLowList.subList(pressLowList.size() - 7, pressLowList.size());
					timeList = timeList.subList(timeList.size() - 7, timeList.size());
				}
			} else{
				new RuntimeException("传入的数据有误");
			}
			// Holds high, low and time for each index as one array, so the second loop can place
			// markers and labels from it.
			List<String[]> allDayRecordList = new ArrayList<String[]>();
			// Coordinates of the previous point, carried across iterations so that each segment
			// runs from point i-1 to point i.
			float preHighPointX = 0f;
			float preHighPointY = 0f;
			float preLowPointX = 0f;
			float preLowPointY = 0f;
			for(int i = 0; i < timeList.size(); i++){
				String highPress = pressHighList.get(i);
				String lowPress = pressLowList.get(i);
				String recordTime =  timeList.get(i);
				String[] oneDayRecord = {highPress, lowPress, recordTime};
				allDayRecordList.add(oneDayRecord);
				// Index 0 only records the start points; from index 1 on, each step draws the blue
				// high segment, then the red low segment, and moves the previous point forward.
				// Example: i=1 with high "150" ends at x 42.5 + 25 = 67.5, y 210 - 125 = 85.
				if(i > 0){
					// 画线
					// 画高压的线
					mPaint.setStrokeWidth(2);
					mPaint.setColor(Color.BLUE);
					canvas.drawLine(preHighPointX, preHighPointY, DensityUtil.dp2px(context, MARGIN_LEFT + i * 25), DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(highPress) * 5 / 6), mPaint);
					
					preHighPointX = DensityUtil.dp2px(context, MARGIN_LEFT + i * 25);
					preHighPointY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(highPress) * 5 / 6);
					
					// 画低压的线
					mPaint.setColor(Color.RED);
					canvas.drawLine(preLowPointX, preLowPointY, DensityUtil.dp2px(context, MARGIN_LEFT + i * 25), DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(lowPress) * 5 / 6), mPaint);
					
					preLowPointX = DensityUtil.dp2px(context, MARGIN_LEFT + i * 25);
					preLowPointY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(lowPress) * 5 / 6);
				} else {
					// 记录高压线的起点
					preHighPointX = DensityUtil.dp2px(context, MARGIN_LEFT);
					preHighPointY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(highPress) * 5 / 6);
					
					// 记录低压线的起点
					preLowPointX = DensityUtil.dp2px(context, MARGIN_LEFT);
					preLowPointY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(lowPress) * 5 / 6);
				}
			}
			// A second pass draws the markers and labels after all segments, so they sit on top of
			// the lines.
			for(int i = 0; i < timeList.size(); i++){
				// 画高压的点
				float highX = DensityUtil.dp2px(context, MARGIN_LEFT + i * 25);
				float highY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(allDayRecordList.get(i)[0]) * 5 / 6);
				mPaint.setColor(Color.BLUE);
				mPaint.setTextAlign(Align.CENTER);
				mPaint.setTextSize(15f);
				mPaint.setStyle(Style.FILL);
				// The value text sits 8 above the point, and the diamond spans 3 either side and 5
				// above and below; these offsets are added after DensityUtil.dp2px, unlike the
				// point position itself.
				canvas.drawText(allDayRecordList.get(i)[0], highX, highY - 8,  mPaint);
				Path path = new Path(); 
				path.moveTo(highX, highY - 5); 
				path.lineTo(highX + 3, highY); 
				path.lineTo(highX, highY + 5);
				path.lineTo(highX - 3, highY);
				path.close(); 
				canvas.drawPath(path, mPaint); 
				
				// 画低压的点
				float lowX = DensityUtil.dp2px(context, MARGIN_LEFT + i * 25);
				float lowY = DensityUtil.dp2px(context, HEIGTH - Float.parseFloat(allDayRecordList.get(i)[1]) * 5 / 6);
				mPaint.setColor(Color.RED);
				mPaint.setTextSize(15f);
				mPaint.setStrokeWidth(1);
				canvas.drawText(allDayRecordList.get(i)[1], lowX, lowY - 8,  mPaint);
				// The low marker is a ring: a stroked red circle of radius 3, then a white fill of
				// radius 2.5 that covers the line ends inside it.
				mPaint.setStyle(Style.STROKE);
				canvas.drawCircle(lowX, lowY, 3, mPaint);
				mPaint.setStyle(Style.FILL);
				mPaint.setColor(Color.WHITE);
				canvas.drawCircle(lowX, lowY, 2.5f, mPaint);
				// Switches to black fill at size 16 for the time label.
				mPaint.setColor(Color.BLACK);
				mPaint.setStyle(Style.FILL);
				mPaint.setTextSize(16f);
				mPaint.setStrokeWidth(1);
				// 画日期
				mPaint.setTextAlign(Align.CENTER);
				// Time labels are centred under each point at y 195, below the ticks that end at
				// 188.
				canvas.drawText(allDayRecordList.get(i)[2], DensityUtil.dp2px(context, MARGIN_LEFT + i * 25), DensityUtil.dp2px(context, 195),  mPaint);
			}
		}
	}
	
	/**
	 * Stores the list references for the next onDraw; every high and low entry must parse with
	 * Float.parseFloat, or drawing throws NumberFormatException.
	 */
	public void setAdapter(List<String> pressHighList, 
			List<String> pressLowList, List<String> timeList, Canvas canvas){
		this.pressHighList = pressHighList;
		this.pressLowList = pressLowList;
		this.timeList = timeList;
	}
}

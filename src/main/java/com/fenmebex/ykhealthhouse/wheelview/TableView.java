/*
 * Draws a line chart on an eight-by-eight grid: x and y axes with arrowheads, tick marks and
 * horizontal gridlines. When arr is set, it also draws a thick red polyline of arr with a value
 * label at each point and a thin red polyline of Randomsugar. Both series share one scale of one y
 * unit per grid row, and value i sits in column i+1. The arrays come from the first constructor or
 * from setArray. The AttributeSet constructor leaves them null, so only the axes are drawn until
 * setArray supplies data.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class TableView extends View {
	Context context;
	float[] arr;
	float[] Randomsugar;

	public TableView(Context context, float[] arr, float[] Randomsugar) {
		super(context);
		this.context = context;
		this.arr = arr;
		this.Randomsugar = Randomsugar;

	}

	public TableView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Stores the arrays for the next draw; this method does not request a redraw itself.
	 */
	public void setArray(float[] arr, float[] Randomsugar) {

		this.arr = arr;

		this.Randomsugar = Randomsugar;

	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.BLACK);
		// One eighth of the view in each direction, by integer division, so a width of 805 gives
		// 100 and leaves 5px over. Ticks, gridlines and points are placed in multiples of these,
		// shifted 10px right to clear the y axis at x=10.
		int avergeX = getWidth() / 8;
		int avergeY = getHeight() / 8;
		canvas.drawLine(10, (getHeight() - dp(10)), getWidth() - dp(10),
				getHeight() - dp(10), paint);
		// Seven ticks at columns 1 to 7, each rising dp(5) above the x axis, which itself sits
		// dp(10) above the bottom edge.
		canvas.drawLine(avergeX + 10, getHeight() - dp(10), avergeX + 10,
				getHeight() - dp(15), paint);
		canvas.drawLine(avergeX * 2 + 10, getHeight() - dp(10), avergeX * 2 + 10,
				getHeight() - dp(15), paint);
		canvas.drawLine(avergeX * 3 + 10, getHeight() - dp(10), avergeX * 3 + 10,
				getHeight() - dp(15), paint);
		canvas.drawLine(avergeX * 4 + 10, getHeight() - (dp(10)), avergeX * 4 + 10,
				getHeight() - (dp(15)), paint);
		canvas.drawLine(avergeX * 5 + 10, getHeight() - (dp(10)), avergeX * 5 + 10,
				getHeight() - (dp(15)), paint);
		canvas.drawLine(avergeX * 6 + 10, getHeight() - (dp(10)), avergeX * 6 + 10,
				getHeight() - (dp(15)), paint);
		canvas.drawLine(avergeX * 7 + 10, getHeight() - dp(10), avergeX * 7 + 10,
				getHeight() - dp(15), paint);
		// Two strokes run from near the right end back to column 7.5, one dp(5) above the axis and
		// one dp(5) below it, forming the arrowhead.
		canvas.drawLine(avergeX * 8 + 10 - dp(10), getHeight() - dp(10),
				avergeX * 7.5f + 10, getHeight() - dp(15), paint);
		canvas.drawLine(avergeX * 8 + 10 - dp(10), getHeight() - dp(10),
				avergeX * 7.5f + 10, getHeight() - dp(5), paint);
		canvas.drawLine(10, getHeight() - dp(10), 10, 0, paint);
		// Full-width gridlines for rows 1 to 6, measured from the view's bottom edge rather than
		// from the x axis.
		canvas.drawLine(10, getHeight() - avergeY, getWidth(), getHeight()
				- avergeY, paint);
		canvas.drawLine(10, getHeight() - avergeY * 2, getWidth(), getHeight()
				- avergeY * 2, paint);
		canvas.drawLine(10, getHeight() - avergeY * 3, getWidth(), getHeight()
				- avergeY * 3, paint);
		canvas.drawLine(10, getHeight() - avergeY * 4, getWidth(), getHeight()
				- avergeY * 4, paint);
		canvas.drawLine(10, getHeight() - avergeY * 5, getWidth(), getHeight()
				- avergeY * 5, paint);
		canvas.drawLine(10, getHeight() - avergeY * 6, getWidth(), getHeight()
				- avergeY * 6, paint);
		// Row 7 gets only a dp(5) stub. The next two lines draw the y-axis arrowhead from the top
		// edge down to row 7.5.
		canvas.drawLine(10, getHeight() - avergeY * 7, dp(5) + 10, getHeight()
				- avergeY * 7, paint);
		canvas.drawLine(10, getHeight() - avergeY * 8, 10 - dp(5), getHeight()
				- avergeY * 7.5f, paint);
		canvas.drawLine(10, getHeight() - avergeY * 8, dp(5) + 10, getHeight()
				- avergeY * 7.5f, paint);
		paint.setColor(Color.RED);
		paint.setStrokeWidth(3f);
		paint.setStyle(Paint.Style.STROKE);
		if (arr != null) {
			Path path = new Path();
			// A point's y is the x axis minus value times the row height. With height 800 and
			// density 2, avergeY is 100 and dp(10) is 20, so arr[0] = 5.5 lands at 800 - 20 - 550
			// = 230.
			path.moveTo(avergeX + 10, getHeight() - dp(10)
					- (arr[0] * avergeY));
			Path Randompath = new Path();
			// Randomsugar is indexed with the same i as arr, so whenever arr is set it must be
			// non-null and at least as long as arr.
			Randompath.moveTo(avergeX + 10, getHeight() - dp(10)
					- (Randomsugar[0] * avergeY));
			System.out.println("长度   " + arr.length);
			Paint paint1 = new Paint();

			paint1.setTypeface(Typeface.DEFAULT_BOLD);
			paint1.setTextSize(20);
			paint1.setColor(Color.BLACK);

			Paint paint2 = new Paint();

			paint2.setStrokeWidth(1);
			paint2.setColor(Color.RED);
			paint2.setStyle(Paint.Style.STROKE);

			// Each label is placed dp(20) left of its point. Its baseline is measured from the
			// bottom edge rather than from the axis, so the label sits dp(10) below the point.
			canvas.drawText(arr[0] + "mmol/L", avergeX + 10 - dp(20),
					(int) (getHeight() - (arr[0] * avergeY)), paint1);

			// Starts at 1 because moveTo already placed point 0. Each pass adds one segment to
			// each path, a y-axis number at row i, and a column caption under column i.
			for (int i = 1; i < arr.length; i++) {

				path.lineTo((i + 1) * avergeX + 10, getHeight() - dp(10)
						- (arr[i] * avergeY));
				Randompath.lineTo((i + 1) * avergeX + 10, getHeight() - dp(10)
						- (Randomsugar[i] * avergeY));
				canvas.drawText(arr[i] + "mmol/L", (i + 1) * avergeX + 10
						- dp(20), (int) (getHeight() - (arr[i] * avergeY)),
						paint1);
				canvas.drawText(i + "", 20, getHeight() - (i * avergeY), paint1);
				canvas.drawText("第" + i + "次", i * avergeX + 10, getHeight(),
						paint1);
			}
			// The row 7 and column 7 captions are drawn once here regardless of arr's length. For
			// example, with 7 values the loop covers 1 to 6 and these lines complete the scale.
			canvas.drawText("7", 20, getHeight() - (avergeY * 7), paint1);
			canvas.drawText("第7次", avergeX * 7 + 10, getHeight(), paint1);

			// Randompath is drawn first, so the thicker arr path lies on top of it.
			canvas.drawPath(Randompath, paint2);
			canvas.drawPath(path, paint);
		}
		super.onDraw(canvas);
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel. At density 1.5, dp(5) gives (int)(7.5
	 * + 0.5) = 8 and dp(10) gives (int)15.5 = 15.
	 */
	public int dp(float dpValue) {
		float scale = getContext().getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}

/*
 * Pops up a vertical volume slider above a given view, with four snap positions from level 0 at
 * the top to level 3 at the bottom. show sets the level, places the window and starts a one-second
 * handler tick that dismisses it after three ticks, and every touch on the slider resets that
 * count. Dragging moves the knob freely. On release, determineLevel snaps the knob to the nearest
 * level and reports that level to OnVolumeListener only if it differs from the old one.
 */
package com.fenmebex.ykhealthhouse.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fenmebex.ykhealthhouse.utils.DensityUtil;

public class VolumeAdjust extends PopupWindow
{
	public static final int LEVEL_MAX = 0;
	public static final int LEVEL_BIG = 1;
	public static final int LEVEL_LOW = 2;
	public static final int LEVEL_MIN = 3;
	private Volume conentView;
	private OnVolumeListener mListener;
	private static final int INVISIBLE_VIEW = 0x01;
	/**
	 * Seconds since the last show or touch, shared by the outer window and the inner view's
	 * handler; reaching 3 dismisses the window.
	 */
	private int elapsedSeconds = 0;

	public interface OnVolumeListener
	{
		public void onChange(int level);
	}

	public VolumeAdjust(Activity context)
	{
		conentView = new Volume(context);
		// 设置弹出窗体的View
		this.setContentView(conentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);

		this.setOutsideTouchable(true);
		this.update();
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}

	public void show(View parent, int lelel)
	{
		conentView.setLevel(lelel);
		elapsedSeconds = 0;
		this.update();
		if (!this.isShowing())
		{
			int[] location = new int[2];
			parent.getLocationOnScreen(location);
			// Centers the slider horizontally over the parent and puts its bottom 5 px above the
			// parent's top edge.
			int x = location[0] + (parent.getWidth() - conentView.trackWidth) / 2;
			int y = location[1] - conentView.height - 5;
			this.showAtLocation(parent, Gravity.NO_GRAVITY, x, y);
			// The timer starts only on first display; a repeat call while showing just resets the
			// count to 0.
			conentView.aSpanInvisibleView();
		}
	}

	@Override
	public void dismiss()
	{
		if (this.isShowing())
			super.dismiss();
	}

	public void setOnVolumeListener(OnVolumeListener listener)
	{
		mListener = listener;
	}

	class Volume extends View implements View.OnTouchListener
	{
		private Paint mPaint;
		private int mLevel = LEVEL_MAX;
		private float mPosition;
		private int height;
		private int width;
		private int trackWidth;
		private boolean isMove;
		@SuppressLint("HandlerLeak")
		private Handler mHandle = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if (INVISIBLE_VIEW == msg.what)
				{
					// Reschedules itself each second until three ticks pass with no reset, then
					// closes the popup.
					elapsedSeconds++;
					if (elapsedSeconds < 3)
						mHandle.sendEmptyMessageDelayed(INVISIBLE_VIEW, 1000);
					else
						dismiss();

				}
			};
		};

		private Context context;

		public Volume(Context context)
		{
			super(context);
			this.context = context;
			init();
		}

		public Volume(Context context, AttributeSet attrs)
		{
			super(context, attrs);
			this.context = context;
			init();
		}

		public Volume(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);
			this.context = context;
			init();
		}

		private void init()
		{
			setOnTouchListener(this);
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			isMove = false;
			mListener = null;
			trackWidth = DensityUtil.dp2px(context, 40);
			width = DensityUtil.dp2px(context, 20);
			// The track is six knob widths tall; with width 40 px the height is 240 px.
			height = width * 6;
			mPosition = getPosition();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			setMeasuredDimension(trackWidth, height);
		}

		@Override
		protected void onDraw(Canvas canvas)
		{
			super.onDraw(canvas);
			int color;
			mPaint.setAntiAlias(true);// 抗锯齿
			int center = trackWidth / 2;
			// Track half-width is 0.3 of the knob width; radius2 adds a 2 px grey border around
			// the white inner track and is reused below as the knob radius.
			int radius = width * 6 / 20;
			int radius2 = radius + 2;
			int left = center - radius;
			int right = center + radius;
			int left2 = center - radius2;
			int right2 = center + radius2;
			int bottom = height - radius2;
			// 画背景
			color = 0xffcbcdd0;
			mPaint.setColor(color);
			canvas.drawRect(left2, radius2, right2, bottom, mPaint);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawCircle(center, radius2, radius2, mPaint);
			canvas.drawCircle(center, bottom, radius2, mPaint);
			color = 0xffffffff;
			mPaint.setColor(color);
			canvas.drawRect(left, radius2, right, bottom, mPaint);
			canvas.drawCircle(center, radius2, radius, mPaint);

			// 画下半部分
			radius2 = width / 2;
			color = 0xff2cb6f7;
			mPaint.setColor(color);
			// The blue fill runs from the knob down to the bottom cap, so a lower knob (higher
			// level number) shows less fill.
			canvas.drawRect(left, mPosition, right, bottom, mPaint);
			canvas.drawCircle(center, bottom, radius, mPaint);

			// 画点
			mPaint.setStyle(Paint.Style.FILL);
			color = 0xffcecfcf;
			mPaint.setColor(color);
			canvas.drawCircle(center, mPosition, radius2, mPaint);// 外圈
			color = 0xffecece6;
			mPaint.setColor(color);
			canvas.drawCircle(center, mPosition, radius2 * 8 / 10, mPaint);// 中间
			color = 0xff48b6a6;
			mPaint.setColor(color);
			canvas.drawCircle(center, mPosition, radius2 * 7 / 20, mPaint);// 小圈
		}

		public void setLevel(int level)
		{
			mLevel = level;
			mPosition = getPosition();
			invalidate();
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			float y = event.getY();
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				elapsedSeconds = 0;
				isMove = true;
				break;
			case MotionEvent.ACTION_UP:
				elapsedSeconds = 0;
				if (isMove)
				{
					isMove = false;
					determineLevel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				elapsedSeconds = 0;
				if (isMove)
				{
					// Ignores moves under 5 px from the knob and clamps y to the span between the
					// level 0 and level 3 positions, 20 to 170 px when width is 40.
					if (Math.abs(y - mPosition) > 5)
					{
						if (y < width / 2)
						{
							y = width / 2;
						} else
						{
							float l = height * 0.75f - width / 4;
							if (y > l)
								y = l;
						}
						mPosition = y;
						invalidate();
					}
				}
				break;
			}
			return true;
		}

		/**
		 * get position y
		 * 
		 * @return y
		 */
		private int getPosition()
		{
			// Knob centre for mLevel: with width 40 and height 240 the levels sit at 20, 70, 120
			// and 170 px.
			return (height - width) * mLevel / 4 + width / 2;
		}

		public void aSpanInvisibleView()
		{
			// Removing pending ticks first keeps a single timer chain running.
			mHandle.removeMessages(INVISIBLE_VIEW);
			mHandle.sendEmptyMessageDelayed(INVISIBLE_VIEW, 1000);
		}

		private void determineLevel()
		{
			int oldValue = mLevel;
			// Boundaries fall halfway between level positions: with width 40, valueOfPix is 50 and
			// start is 45, so y below 45 gives level 0, 45 to 94 level 1, 95 to 144 level 2, and
			// anything lower level 3.
			int valueOfPix = (height - width) / 4;
			int start = (width + valueOfPix) / 2;
			int distance = (int) (mPosition - start);
			int level;
			if (distance < 0)
			{
				level = 0;
			} else
			{
				int c = distance / valueOfPix;
				if (c == 0)
					level = LEVEL_BIG;
				else if (c == 1)
					level = LEVEL_LOW;
				else
					level = LEVEL_MIN;
			}
			if (mListener != null && oldValue != level)
			{
				mListener.onChange(level);
			}
			mLevel = level;
			// Snaps the knob to the chosen level's exact position.
			mPosition = getPosition();
			invalidate();
		}
	}
}

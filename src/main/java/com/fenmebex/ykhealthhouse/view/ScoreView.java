/*
 * Shows ten stars as a 1 to 10 rating that the user sets by tapping or dragging along the row.
 * init scales both star images to 15 dp wide and fixes the view's size from them. onDraw paints
 * lit stars up to the score and unlit ones after. Touches map x to a star number and pass it
 * through the clamping public setScore, which repaints and notifies the listener only on a change.
 */
package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.fenmebex.ykhealthhouse.R;

public class ScoreView extends View implements View.OnTouchListener
{
	// 评分监听器
	public interface OnScoreChangeListener
	{
		public void onScoreChanged(int score);
	}

	private OnScoreChangeListener listener = null;
	private int score;
	private Bitmap bitmap1;// 点亮
	private Bitmap bitmap2;// 熄灭
	private int starWidth;// 星宽
	private int width;
	private int height;
	private int margin;// 间隔
	private boolean isMove;
	private boolean isAvailable;
	private Context context = null;

	public ScoreView(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public ScoreView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		init();
	}

	public ScoreView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init()
	{
		score = 1;
		isMove = false;
		isAvailable = true;
		// 获得密度
		float density = context.getResources().getDisplayMetrics().density;
		Resources resources = context.getResources();
		bitmap1 = BitmapFactory.decodeResource(resources, R.drawable.score_view1);
		bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.score_view2);
		// Scale factor that makes a star 15 dp wide whatever the image's pixel width: density 2
		// and a 60 px image give 0.5, so a 30 px star.
		float scale = 15 * density / bitmap1.getWidth();// 放大scale倍
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
		bitmap2 = Bitmap.createBitmap(bitmap2, 0, 0, bitmap2.getWidth(), bitmap2.getHeight(), matrix, true);
		starWidth = bitmap1.getWidth();
		margin = (int) (5 * density + 0.5f);
		// Ten stars plus a margin on each side: with 30 px stars and a 10 px margin the width is
		// 320 px. onMeasure reports this size whatever the parent asks.
		width = starWidth * 10 + margin * 2;
		height = bitmap1.getHeight() + margin * 2;
		setOnTouchListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int i = 0;
		while (i < score)
		{
			canvas.drawBitmap(bitmap1, starWidth * i + margin, margin, null);
			i++;
		}
		while (i < 10)
		{
			canvas.drawBitmap(bitmap2, starWidth * i + margin, margin, null);
			i++;
		}
	}

	public void setAvailable(boolean isAvailable)
	{
		this.isAvailable = isAvailable;
	}

	public void setScore(int score)
	{
		// Clamps to 1..10, so the score never drops below one star; an unchanged value neither
		// repaints nor calls the listener.
		if (score < 1)
			score = 1;
		score = (score > 10) ? 10 : score;
		if (score != this.score)
		{
			this.score = score;
			invalidate();
			if (listener != null)
			{
				listener.onScoreChanged(this.score);
			}
		}
	}

	public int getScore()
	{
		return this.score;
	}

	public void setOnScoreChangeListener(OnScoreChangeListener l)
	{
		listener = l;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if (isAvailable)
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				isMove = true;
				setScore(event.getX(), event.getY());
				break;
			case MotionEvent.ACTION_MOVE:
				if (isMove)
				{
					setScore(event.getX(), event.getY());
				}
				break;
			case MotionEvent.ACTION_UP:
				if (isMove)
				{
					isMove = false;
					setScore(event.getX(), event.getY());
				}
				break;
			}
		}
		// Consumes every event, even when disabled, so this view keeps receiving the rest of the
		// gesture.
		return true;
	}

	private void setScore(float x, float y)
	{
		if (y > 0 && y < height && x > 0 && x < width)
		{
			// Star number from x: with a 10 px margin and 30 px stars, x = 75 gives 65/30 + 1 =
			// 3.17, truncated to 3. A touch inside the left margin gives 0, which setScore raises
			// to 1.
			this.setScore((int) ((x - margin) / starWidth + 1));
		} else
		{
			isMove = false;
		}
	}

}

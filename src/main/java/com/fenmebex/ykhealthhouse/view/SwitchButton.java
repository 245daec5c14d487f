package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn as a rounded track with a round thumb, on the right when checked. A tap
 * toggles it; the checked state and its listener come from CompoundButton.
 */
public class SwitchButton extends CompoundButton {

	private static final int TRACK_ON_COLOR = 0xFF4CD964;
	private static final int TRACK_OFF_COLOR = 0xFFCCCCCC;
	private static final int THUMB_COLOR = 0xFFFFFFFF;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public SwitchButton(Context context) {
		super(context);
		setClickable(true);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		// Without a button drawable nothing else redraws the view.
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (52 * density) + getPaddingLeft() + getPaddingRight();
		int height = (int) (30 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float radius = track.height() / 2;
		paint.setColor(isChecked() ? TRACK_ON_COLOR : TRACK_OFF_COLOR);
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = track.height() / 12;
		float thumbRadius = radius - inset;
		float cx = isChecked() ? track.right - radius : track.left + radius;
		paint.setColor(THUMB_COLOR);
		canvas.drawCircle(cx, track.centerY(), thumbRadius, paint);
	}
}

/*
 * Draws the scan overlay from CameraManager's framing rect, used as view coordinates: four mask
 * bands around the frame, an L-shaped mark at each corner, and a line that steps down the frame.
 * Each draw schedules a redraw of the frame area 20 ms later, which keeps the line moving.
 */
package com.fenmebex.ykhealthhouse.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.fenmebex.ykhealthhouse.zxing.camera.CameraManager;

/**
 * 盖在相机预览上的取景框: 框外半透明遮罩, 框的四角, 框内上下移动的扫描线.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xFF00FF00;
	private static final int LASER_COLOR = 0xFF00FF00;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int laserTop = -1;

	public ViewfinderView(Context context) {
		super(context);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager cameraManager = CameraManager.get();
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		int width = getWidth();
		int height = getHeight();

		paint.setColor(MASK_COLOR);
		// Top and bottom bands span the full width, and the side bands only the frame's height, so
		// no area is painted twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		// Example: a 675-pixel frame gives marks 67 long and 13 thick; the thickness never drops
		// below 4.
		int cornerLength = frame.width() / 10;
		int cornerWidth = Math.max(4, cornerLength / 5);
		paint.setColor(CORNER_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// The starting value -1 is below frame.top, so the line restarts at the top; it moves 5
		// pixels per draw and restarts once it would pass bottom - 2, which leaves room for its
		// 2-pixel height.
		if (laserTop < frame.top || laserTop > frame.bottom - 2) {
			laserTop = frame.top;
		} else {
			laserTop += 5;
		}
		paint.setColor(LASER_COLOR);
		canvas.drawRect(frame.left + cornerWidth, laserTop, frame.right - cornerWidth, laserTop + 2, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** 重新画取景框 (开始扫码时) */
	public void drawViewfinder() {
		laserTop = -1;
		invalidate();
	}
}

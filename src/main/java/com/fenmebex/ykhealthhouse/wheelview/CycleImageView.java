/*
 * Draws the current drawable as a filled circle with a border ring. onDraw first turns the
 * drawable into a bitmap, then builds a shader whose matrix scales and centres that bitmap over
 * the inner circle, fills the circle, and finally strokes the ring outside it. The two setters
 * call invalidate only when the value really changes.
 */
package com.fenmebex.ykhealthhouse.wheelview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Round avatar: the picture is cropped to the largest centred circle that fits the view, with
 * an optional ring of borderWidth pixels in borderColor around it.
 */
public class CycleImageView extends ImageView {

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw; setScale resets it before each new scale and translation.
	 */
	private final Matrix shaderMatrix = new Matrix();

	private int borderWidth = 0;
	private int borderColor = Color.WHITE;

	public CycleImageView(Context context) {
		super(context);
	}

	public CycleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CycleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setBorderWidth(int borderWidth) {
		if (this.borderWidth != borderWidth) {
			this.borderWidth = borderWidth;
			invalidate();
		}
	}

	public void setBorderColor(int borderColor) {
		if (this.borderColor != borderColor) {
			this.borderColor = borderColor;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: a 100x80 content area gives an outer radius of 40.
		float outerRadius = Math.min(contentWidth, contentHeight) / 2f;
		if (outerRadius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + contentWidth / 2f;
		float cy = getPaddingTop() + contentHeight / 2f;
		// Example: radius 40 with a 4 px border gives 36. The value is clamped at 0 when the
		// border is wider than the radius.
		float innerRadius = Math.max(0, outerRadius - borderWidth);

		// Scales the bitmap to cover the inner circle and centres it, like CENTER_CROP.
		float diameter = innerRadius * 2;
		// Example: a 72 px diameter and a 144x96 bitmap give max(0.5, 0.75) = 0.75, so the short
		// side fills the circle and the long side is cropped.
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		// postTranslate runs after the scale, so it moves the scaled bitmap's centre onto (cx,
		// cy).
		shaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		bitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, innerRadius, bitmapPaint);

		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			// A stroke is centred on its path. Example: radius 40 and border 4 give a path at 38,
			// so the ring covers 36 to 40, just outside the picture.
			canvas.drawCircle(cx, cy, outerRadius - borderWidth / 2f, borderPaint);
		}
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Colour and shape drawables have no size of their own; one pixel holds a colour.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		// A size of -1 here would make createBitmap throw, so it is raised to 1.
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}

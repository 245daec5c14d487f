package com.fenmebex.ykhealthhouse.UIHealper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that draws a 2-pixel underline along its bottom edge after the normal drawing, in one
 * colour when focused and another when not, with a new Paint made on every draw.
 */
public class MyIdEditText extends EditText {
	public MyIdEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint=new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setFakeBoldText(true);
		paint.setStrokeWidth(2);
		if (this.isFocused()) {
			paint.setColor(Color.parseColor("#c5c8cc"));
		}else{
			paint.setColor(Color.parseColor("#eeeff0"));
		}
		// The line is drawn after super.onDraw, so it sits on top of the field's own background
		// and text.
		super.onDraw(canvas);
		//画下滑线
		canvas.drawLine(0, this.getHeight() - 1, this.getWidth() - 1, this.getHeight() - 1, paint);
	}
}

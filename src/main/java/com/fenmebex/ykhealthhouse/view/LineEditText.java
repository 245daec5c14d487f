package com.fenmebex.ykhealthhouse.view;

import android.content.Context;
import android.util.AttributeSet;

import com.fenmebex.ykhealthhouse.UIHealper.MyEditText;

/**
 * Form field with a line along its bottom; the line comes from MyEditText.
 */
public class LineEditText extends MyEditText {

	public LineEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

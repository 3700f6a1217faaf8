/*
 * Adds nothing to TextView; it only gives layouts a separate view type and keeps the inflation
 * constructor.
 */
package com.qualabex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 列表条目中显示产品名称的TextView
 */
public class CustomTextView extends TextView {

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}

/*
 * A single-line text view set to marquee mode that reports itself as always focused, so its text
 * keeps scrolling.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line title that scrolls as a marquee without needing the focus.
 */
public class SCMarqueeTextView extends TextView
{
	// 由布局创建
	public SCMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// A repeat limit of -1 keeps the marquee scrolling without end.
		setMarqueeRepeatLimit(-1);
	}
	
	//跑马灯只在获得焦点时滚动，这里始终视为已获得焦点
	@Override
	public boolean isFocused() {
		return true;
	}
}

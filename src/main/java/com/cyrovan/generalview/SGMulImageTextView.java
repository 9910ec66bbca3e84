/*
 * Shows a counter such as "3  / 10": the one-based current position in one color, and the slash
 * and total in another. Every setter that changes the index, count or colors rebuilds the whole
 * spanned text through updateCurText. As a result the view starts out showing "1  / 0".
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class SGMulImageTextView extends TextView {
	private int m_nTotalImageTextColor = 0xFFFFFFFF;
	private int m_nCurImageTextColor = 0xFFF7A562;
	
	private Context m_context = null;
	
	/**
	 * Zero-based; the text shows it plus one.
	 */
	private int m_nCurShowIndex = 0;// [0, n)
	private int m_nImageCount = 0;

	public SGMulImageTextView (Context context) {
		super(context);

		init(context);
	}
	
	public SGMulImageTextView (Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public SGMulImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init(context);
	}
	
	private void init(Context context) {
		m_context = context;

		updateCurText();
	}
	
	private void updateCurText() {
		// 五 / 十
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(String.format("%d ", m_nCurShowIndex + 1));
		int nTmpStart = 0;
		// The first span ends after the index and its trailing space, so the slash and total take
		// the other color.
		int nTmpEnd = style.length();
		style.append(String.format(" / %d", m_nImageCount));
		style.setSpan(new ForegroundColorSpan(m_nCurImageTextColor), nTmpStart, nTmpEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		nTmpStart = nTmpEnd;
		nTmpEnd = style.length();
		style.setSpan(new ForegroundColorSpan(m_nTotalImageTextColor), nTmpStart, nTmpEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		setText(style);
	}
	
	/**
	 * This overload is separate from TextView's setTextColor(int); the two spans take precedence
	 * over the view's text color.
	 */
	public void setTextColor(int nTotalImageTextColor, int nCurImageTextColor) {
		m_nTotalImageTextColor = nTotalImageTextColor;
		m_nCurImageTextColor = nCurImageTextColor;

		updateCurText();
	}

	public void SetImageCount(int nCount) {
		if (m_nImageCount != nCount) {
			m_nImageCount = nCount;
			
			updateCurText();
		}
	}
	public int GetImageCount() {
		return m_nImageCount;
	}
	/**
	 * Unlike SetImageCount, this always rebuilds the text.
	 */
	public void AddOneImage() {
		m_nImageCount++;
		
		updateCurText();
	}
	public void SetCurImageIndex(int nImageIndex) {
		if (m_nCurShowIndex != nImageIndex) {
			m_nCurShowIndex = nImageIndex;

			updateCurText();
		}
	}
	public int GetCurImageIndex() {
		return m_nCurShowIndex;
	}
}

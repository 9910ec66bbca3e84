/*
 * Provides an EditText that draws its own placeholder text in a fixed grey whenever the field is
 * empty. The drawing area, the paint and the multi-line layout are all created lazily on the first
 * draws and then reused. setBKText only rebuilds a layout that already exists; otherwise onDraw
 * builds one when it first needs it.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.InputType;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

public class SGBackgroundEditText  extends EditText
{
	private Context m_context = null;
	
	/**
	 * Placeholder text; when it is null or empty, nothing extra is drawn.
	 */
	private String m_strBKText = null;
	
	private Rect m_rectBK = null;
	private TextPaint m_bkTxtPaint = null;
	private StaticLayout m_txtLayout = null;
	
	private int   m_nTextColor = 0xFFA7A7A7;
	
	
	public SGBackgroundEditText(Context context) {
		super(context);
		init(context);
	}
	public SGBackgroundEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SGBackgroundEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		m_context = context;
	}
	
	/**
	 * Passing null keeps the previous layout, but onDraw then draws nothing because the text check
	 * fails first.
	 */
	public void setBKText(String strBKText) {
		m_strBKText = strBKText;
		if (m_txtLayout != null && m_strBKText != null) {
			m_txtLayout = new StaticLayout(m_strBKText, m_bkTxtPaint, m_rectBK.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		
		// The area is computed once from the size at the first draw and kept afterwards. It is
		// inset by 20 px on the left and right and 1 px on the top and bottom.
		if (m_rectBK == null) {
			m_rectBK = new Rect(0,0,getWidth(),getHeight());
			m_rectBK.inset(20, 1);
		}
		
		String strText = getText().toString();
		
		if (strText.isEmpty()) {
			if (m_strBKText != null && !m_strBKText.isEmpty()) {
				if (m_bkTxtPaint == null) {
					// The paint copies the widget's text size at first creation, so later
					// setTextSize calls do not reach the placeholder.
					m_bkTxtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
					m_bkTxtPaint.setTextSize(getTextSize());
					m_bkTxtPaint.setTypeface(Typeface.DEFAULT);
					m_bkTxtPaint.setTextAlign(Paint.Align.LEFT);
					m_bkTxtPaint.setColor(m_nTextColor);
				}
				
				// Single-line fields centre the text vertically. With top 1, bottom 99, fm.top -20
				// and fm.bottom 5, the integer sum (98-5-20)/2 gives 36, so the baseline is
				// 1+36+20 = 57.
				if ((getInputType() & InputType.TYPE_TEXT_FLAG_MULTI_LINE) == 0) {
					Paint.FontMetricsInt fm = m_bkTxtPaint.getFontMetricsInt();
					float fBaseLineY = m_rectBK.top + (m_rectBK.bottom-m_rectBK.top-fm.bottom+fm.top)/2 - fm.top;
					canvas.drawText(m_strBKText, m_rectBK.left, fBaseLineY, m_bkTxtPaint);
				}
				else {
					if (m_txtLayout == null) {
						m_txtLayout = new StaticLayout(m_strBKText, m_bkTxtPaint, m_rectBK.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
					}
					
					int nPaddingTop = getPaddingTop();
					
					// The layout draws at the origin, so the canvas is shifted to the area's left
					// edge and below the top padding.
					canvas.translate(m_rectBK.left, m_rectBK.top+nPaddingTop);
					m_txtLayout.draw(canvas);
				}
			}
		}
	}
}

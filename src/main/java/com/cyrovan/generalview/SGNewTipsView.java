/*
 * A badge that draws a filled circle with a count centred in it, and draws nothing when the count
 * is 0. setTipCount caps the number at 99 and requests a redraw. onDraw sizes the circle from the
 * view width and places the text baseline using font metrics.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.cyrovan.generalutils.SeanUtil;

public class SGNewTipsView extends View {
	private Paint m_paintTipBK = new Paint();
	private Paint m_paintTip = new Paint();// 数字
	private Paint.FontMetrics m_TipFontMetrics = new Paint.FontMetrics();
	
	private int m_nTipCount = 0;
	
	private int m_bkColor = 0xFFFF0000;
	private int m_textColor = 0xFFFFFFFF;
	
	public SGNewTipsView(Context context) {
		super(context);

		init(context);
	}
	
	public SGNewTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}
	
	public SGNewTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		init(context);
	}
	
	/**
	 * Only updates the paints; the new colors show on the next redraw.
	 */
	public void setColors(int nBKColor, int nTextColor) {
		m_bkColor = nBKColor;
		m_textColor = nTextColor;
		
		m_paintTipBK.setColor(m_bkColor);
		
		m_paintTip.setColor(m_textColor);
	}
	
	private void init(Context context) {
		m_paintTipBK.setColor(m_bkColor);
		m_paintTip.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		m_paintTip.setColor(m_textColor);
		m_paintTip.setTypeface(Typeface.DEFAULT);
		m_paintTip.setTextAlign(Paint.Align.CENTER);
		m_paintTip.setAntiAlias(true);
		
		// The size 11 is passed through SeanUtil.dip2px and then
		// SeanUtil.GetScaleTextSizeOfThisMobile.
		float fTextSize = SeanUtil.GetScaleTextSizeOfThisMobile(SeanUtil.dip2px(context, 11));
		m_paintTip.setTextSize(fTextSize);
	}
	
	public void setTipCount(int nTipCount) {
		m_nTipCount = nTipCount;
		// Only values above 99 are clamped; negative counts pass through and are drawn, since
		// onDraw skips only 0.
		if (m_nTipCount > 99) {
			m_nTipCount = 99;
		}
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (m_nTipCount == 0) return;
		
		// 生成整个提示圆点
		{
			int nWidth = getWidth();
			int nHeight = getHeight();
			int nCoordinateX = (int) (nWidth / 2f + 0.5f);
			int nCoordinateY = (int) (nHeight / 2f + 0.5f);
			// The radius comes from the width alone, so the circle fits vertically only when the
			// height is at least the width.
			int nRadius = (int) (nWidth / 2f + 0.5f);
			
			// 画背景圆
			canvas.drawCircle(nCoordinateX, nCoordinateY, nRadius, m_paintTipBK);
			
			// 画文字
			m_paintTip.getFontMetrics(m_TipFontMetrics);
			float textHeight = m_TipFontMetrics.bottom - m_TipFontMetrics.ascent;
			// Example: height 40, ascent -10 and bottom 3 give textHeight 13 and textY 13.5 + 13 -
			// 3 = 23.5, so the glyphs span 13.5 to 26.5, centred in 40.
			float textY = (nHeight - textHeight)/2.0f + textHeight - m_TipFontMetrics.bottom;//先居中找baseLine坐标，再求Y坐标
			canvas.drawText(String.valueOf(m_nTipCount), nCoordinateX, textY, m_paintTip);
		}
	}
}

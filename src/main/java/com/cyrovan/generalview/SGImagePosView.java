/*
 * Draws a centred row of page-indicator marks, one per image, using the selected bitmap at the
 * current index and the normal bitmap elsewhere. Mark size and spacing are fixed fractions of the
 * screen size from SGContextFactory. ResetSize recomputes the left offset to centre the row in the
 * parent width when the count changes.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cyrovan.generalhandler.SGContextFactory;

public class SGImagePosView extends View
{
	private int m_nCurShowIndex = 0 ;
	private int m_nImageCount = 0 ;
	
	private Bitmap m_bmpNormalSign = null ;
	private Bitmap m_bmpSelSign = null ;
	
	private float m_fSignXSize = 0.0f ;
	private float m_fSignYSize = 0.0f ;
	private float m_fSignHorDiff = 0.0f ;
	private float m_fSignXOffset = 0.0f ;
	
	/**
	 * 0 means unset, in which case getParentWidth falls back to the screen width.
	 */
	private int m_nParentWidth = 0 ;

	/**
	 * Spans the whole normal bitmap; the selected bitmap is drawn through this same source rect.
	 */
	private Rect m_rcBmp = null ;
	private Rect m_rcDraw = null ;
	
	private final float IMAGEPOS_SIGN_WIDTH_SCALE = 0.0319f ;
	private final float IMAGEPOS_SIGN_HEIGHT_SCALE = 0.0184f ;
	private final float IMAGEPOS_SING_HORDIFF_SCALE = 0.0086f ;
	
	public SGImagePosView(Context context, Bitmap normalBmp, Bitmap selBmp)
	{
		super(context);
		init(context, normalBmp, selBmp) ;
	}
	
	public SGImagePosView(Context context, AttributeSet attrs, int defStyle, Bitmap normalBmp, Bitmap selBmp)
	{
		super(context, attrs, defStyle);
		init(context, normalBmp, selBmp) ;
	}
	
	public SGImagePosView(Context context, AttributeSet attrs, Bitmap normalBmp, Bitmap selBmp)
	{
		super(context, attrs);
		init(context, normalBmp, selBmp) ;
	}

	public void setParentWidth(int nParentWidth)
	{
		m_nParentWidth = nParentWidth ;
	}

	public int getParentWidth()
	{
		return ((0 == m_nParentWidth) ? (int)SGContextFactory.getScreenWidth() : m_nParentWidth) ;
	}

	private void ResetSize()
	{
		// A count of 0 leaves visibility and offset as they were; a single image hides the row but
		// keeps its layout space.
		if (0 != m_nImageCount)
		{
			if (m_nImageCount > 1)
			{
				setVisibility(View.VISIBLE) ;
			}
			else
			{
				setVisibility(View.INVISIBLE) ;
			}
			// Screen width 1000 gives mark width 31.9 and gap 8.6; 3 marks total 3*31.9+2*8.6 =
			// 112.9, so a parent of 1000 gives offset 443.55.
			float fTotalWidth = m_nImageCount * m_fSignXSize + (m_nImageCount - 1) * m_fSignHorDiff ;
			m_fSignXOffset = (getParentWidth() - fTotalWidth) / 2.0f ;
			invalidate() ;
		}
	}
	
	public float GetSignHeight()
	{
		return m_fSignYSize ;
	}

	private void init(Context context, Bitmap normalBmp, Bitmap selBmp)
	{
		m_rcBmp = new Rect() ;
		m_rcDraw = new Rect() ;
		
		m_bmpNormalSign = normalBmp ;
		m_bmpSelSign = selBmp ;
		
		// normalBmp must be non-null here.
		m_rcBmp.set(0, 0, m_bmpNormalSign.getWidth(), m_bmpNormalSign.getHeight()) ;
		
		m_fSignXSize = SGContextFactory.getScreenWidth()*IMAGEPOS_SIGN_WIDTH_SCALE ;
		m_fSignYSize = SGContextFactory.getScreenHeight()*IMAGEPOS_SIGN_HEIGHT_SCALE ;
		m_fSignHorDiff = SGContextFactory.getScreenWidth()*IMAGEPOS_SING_HORDIFF_SCALE ;
	}
	
	public void SetImageCount(int nCount)
	{
		if (m_nImageCount != nCount)
		{
			m_nImageCount = nCount ;
			ResetSize() ;
		}
	}
	
	public int GetImageCount()
	{
		return m_nImageCount ;
	}

	/**
	 * Unlike SetImageCount, always recomputes the offset and redraws.
	 */
	public void AddOneImage()
	{
		++m_nImageCount ;
		ResetSize() ;
	}
	
	/**
	 * The index isn't range-checked; a value outside 0..count-1 highlights no mark.
	 */
	public void SetCurImageIndex(int nImageIndex)
	{
		if (m_nCurShowIndex != nImageIndex)
		{
			m_nCurShowIndex = nImageIndex ;
			invalidate() ;
		}
	}
	
	public int GetCurImageIndex()
	{
		return m_nCurShowIndex ;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas) ;
		
		float fXOffset = m_fSignXOffset ;
		for (int nIndex = 0; nIndex < m_nImageCount; ++nIndex)
		{
			// Adding 0.5 before the int cast rounds each edge; offset 443.55 and width 31.9 give a
			// first mark from 444 to 475.
			m_rcDraw.set((int)(fXOffset+0.5f), 0, (int)(m_fSignXSize+fXOffset+0.5f), (int)(m_fSignYSize+0.5f)) ;
			
			if (nIndex == m_nCurShowIndex)
			{
				canvas.drawBitmap(m_bmpSelSign, m_rcBmp, m_rcDraw, null) ;
			}
			else
			{
				canvas.drawBitmap(m_bmpNormalSign, m_rcBmp, m_rcDraw, null) ;
			}
			
			fXOffset += m_fSignXSize+m_fSignHorDiff ;
		}
	}
}

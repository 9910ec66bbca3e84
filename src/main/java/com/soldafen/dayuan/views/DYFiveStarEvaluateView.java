/*
 * Draws a five-star rating bar from a double count and, when editable, lets the user set a
 * whole-star rating by touching a star. m_bMayChange selects one of two modes: editable mode
 * spreads square stars evenly across the width and rounds the count to whole stars, while display
 * mode packs stars from the left and can show half stars. Star size, spacing and margin are
 * computed on the first onDraw and then kept, so the mode must be set before the view first draws.
 * isInItem uses the same position formula as drawing to hit-test touches.
 */
package com.soldafen.dayuan.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;

public class DYFiveStarEvaluateView extends View
{
	/**
	 * Current rating; touches store whole values from 1 to 5, while SetCurSeledStarCount accepts
	 * any value, including fractions for display mode.
	 */
	private double m_dCurSeledStartCount = 0;		//0~EVALUATE_MAX_STAR_COUNT
	private final int EVALUATE_MAX_STAR_COUNT = 5;
	
	private Rect m_rcView = new Rect();
	private Rect m_rcBmp = new Rect();
	private Rect m_rcTmp = new Rect();
	private int m_nSingleStarWidth = 0;
	private int m_nSingleStarHeight = 0;
	private int m_nStarHorInterval = 0;
	private int m_nStarTopMargin = 0;
	/**
	 * Painted behind the stars only in editable mode; SetBkColor does not trigger a redraw by
	 * itself.
	 */
	private int m_bkColor = 0;
	private boolean m_bMayChange = true;
	private boolean m_bStyle = true;
	
    public DYFiveStarEvaluateView(Context context)
    {
        super(context);
        init(context);
    }

    public DYFiveStarEvaluateView(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        init(context);
    }

    public DYFiveStarEvaluateView(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context)
    {
    	m_bkColor = DYMainActivity.m_mainActivity.getResources().
    			getColor(R.drawable.fivestar_evaluate_bk_color);
    }
    
    public void SetCurSeledStarCount(double dStarCount)
    {
    	m_dCurSeledStartCount = dStarCount;
    	invalidate();
    }
    
    public double GetCurSeledStarCount()
    {
    	return m_dCurSeledStartCount;
    }
    
    public void SetBkColor(int bkColor)
    {
    	m_bkColor = bkColor;
    }
    
    /*******
     * Attention this function must be called before setting StarCount!!
     */
    public void SetMayChange(boolean bChange)
    {
    	m_bMayChange = bChange;
    }
    
    public void SetImageStyle(boolean bStyle)
    {
    	m_bStyle = bStyle;
    }
    
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);

        Bitmap bmpEmptyStar = null, bmpFullStar = null, bmpHalfStar = null;
        if(m_bMayChange)
        {
			bmpEmptyStar = DYGeneralImageRes.get().getEmptyFiveStarBitmapImage();
			bmpFullStar = DYGeneralImageRes.get().getFullFiveStarBitmapImage();
        }
        else 
        {
			bmpEmptyStar = DYGeneralImageRes.get().getShowEmptyFiveStarBitmapImage();
			bmpFullStar = DYGeneralImageRes.get().getShowFullFiveStarBitmapImage();
			bmpHalfStar = DYGeneralImageRes.get().getShowHalfFiveStarBitmapImage();
        }
        
        // Geometry is computed once, while the star width is still zero, and is reused by every
        // later draw and by isInItem.
        if(m_nSingleStarWidth == 0)
        {
        	m_rcView.set(0, 0, getWidth(), getHeight());
        	// The empty star's size becomes the source rectangle for every star bitmap drawn, full
        	// and half ones included.
        	m_rcBmp.set(0, 0, bmpEmptyStar.getWidth(), bmpEmptyStar.getHeight());
        	
        	if(m_bMayChange)
        	{
        		m_nSingleStarHeight = getHeight();
        		// Square stars fill the height, and the leftover width is split into six equal
        		// gaps, one before each star and one after the last; e.g. width 500 and height 60
        		// give stars of 60 and gaps of (int)(200 / 6.0 + 0.5) = 33.
        		m_nSingleStarWidth = m_nSingleStarHeight;
            	//calc the interval between two stars
            	m_nStarHorInterval = (int)((getWidth() - m_nSingleStarWidth * 
            			EVALUATE_MAX_STAR_COUNT) / 
            			(EVALUATE_MAX_STAR_COUNT + 1.0f) + 0.5f);
            	//not need the top margin
            	m_nStarTopMargin = 0;
        	}
        	else 
        	{
            	//no interval between two stars
            	m_nStarHorInterval = 0;
            	
        		//calc the size of a star
        		m_nSingleStarHeight = getHeight();
        		// Stars keep the full height when five fit side by side; e.g. height 30 in width
        		// 200 gives 30-pixel stars packed from the left with 50 pixels spare.
        		if(m_nSingleStarHeight * EVALUATE_MAX_STAR_COUNT <= getWidth()) {
            		m_nSingleStarWidth = m_nSingleStarHeight;
        		}
        		else 
        		{
            		// Otherwise the five stars share the width and are centred vertically; e.g.
            		// width 200 and height 60 give 40-pixel stars with a top margin of (int)(20 /
            		// 2.0 + 0.5) = 10.
            		m_nSingleStarWidth = getWidth() / EVALUATE_MAX_STAR_COUNT;
            		m_nSingleStarHeight = m_nSingleStarWidth;	//height is not must be full height
            		m_nStarTopMargin = (int)((getHeight() - m_nSingleStarHeight) / 
            				2.0f + 0.5f);
        		}
        	}
        }
        
        if(m_bMayChange)
        {
        	canvas.drawColor(m_bkColor);
        	// Rounds to the nearest whole star, so 2.5 shows three full stars and 2.4 shows two.
        	int nSeledStarCount = (int)(0.5 + m_dCurSeledStartCount);
        	for(int i = 0; i < nSeledStarCount; i++) 
        	{
            	// Star i runs from (i+1) gaps plus i stars to (i+1) gaps plus (i+1) stars; with
            	// gaps of 33 and stars of 60, star 0 covers 33 to 93 and star 4 covers 405 to 465.
            	m_rcTmp.set((i + 1) * m_nStarHorInterval + m_nSingleStarWidth * i,
            			m_nStarTopMargin,
            			(i + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpFullStar, m_rcBmp, m_rcTmp, null);
        	}
        	for(int i = nSeledStarCount; i < EVALUATE_MAX_STAR_COUNT; i++)
        	{
            	m_rcTmp.set((i + 1) * m_nStarHorInterval + m_nSingleStarWidth * i,
            			m_nStarTopMargin,
            			(i + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpEmptyStar, m_rcBmp, m_rcTmp, null);
        	}
        }
        else
        {
        	// The whole part is drawn as full stars, then the fraction decides one more star and
        	// the rest are empty: 3.8 gives four full stars, 3.3 gives three full and a half, 3.2
        	// gives three full.
        	int nFullStarCount = (int)m_dCurSeledStartCount;
        	for(int i = 0; i < nFullStarCount; i++) 
        	{
            	m_rcTmp.set((i + 1) * m_nStarHorInterval + m_nSingleStarWidth * i,
            			m_nStarTopMargin,
            			(i + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpFullStar, m_rcBmp, m_rcTmp, null);
        	}
        	int nEmptyStarIndex = nFullStarCount;
        	double fRemainStarValue = m_dCurSeledStartCount - nFullStarCount;
        	if(fRemainStarValue >= 0.75) 
        	{
        		//it's one full Star
            	m_rcTmp.set((nFullStarCount + 1) * m_nStarHorInterval + m_nSingleStarWidth * nFullStarCount,
            			m_nStarTopMargin,
            			(nFullStarCount + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpFullStar, m_rcBmp, m_rcTmp, null);
            	nEmptyStarIndex++;
        	}
        	else if(fRemainStarValue >= 0.25)
        	{
        		//it's one half star
            	m_rcTmp.set((nFullStarCount + 1) * m_nStarHorInterval + m_nSingleStarWidth * nFullStarCount,
            			m_nStarTopMargin,
            			(nFullStarCount + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpHalfStar, m_rcBmp, m_rcTmp, null);
            	nEmptyStarIndex++;
        	}
        	//draw empty star
        	for(int i = nEmptyStarIndex; i < EVALUATE_MAX_STAR_COUNT; i++) 
        	{
            	m_rcTmp.set((i + 1) * m_nStarHorInterval + m_nSingleStarWidth * i,
            			m_nStarTopMargin,
            			(i + 1) * (m_nStarHorInterval + m_nSingleStarWidth),
            			m_nStarTopMargin + m_nSingleStarHeight);
            	canvas.drawBitmap(bmpEmptyStar, m_rcBmp, m_rcTmp, null);
        	}
        }
    }
    
    /**
     * Returns the index of the star containing the point, or -1 for gaps and for points below the
     * stars; the vertical test starts at 0 and ignores the top margin, which is zero in editable
     * mode, the only mode where touches reach here.
     */
    private int isInItem(float fX, float fY)
    {
    	for(int i = 0; i < EVALUATE_MAX_STAR_COUNT; i++)
    	{
    		//laod from left to right
        	int nLeft = (i + 1) * m_nStarHorInterval + m_nSingleStarWidth * i;
        	int nRight = (i + 1) * (m_nStarHorInterval + m_nSingleStarWidth);
        	if(fX >= nLeft && fX <= nRight) {
        		if(fY >= 0 && fY <= m_nSingleStarHeight) {
        			return i;	//find it
        		}
        	}
    	}
    	return -1;	//not find item
    }
    
    /**
     * Display-mode views pass events on to View, and multi-touch is refused; down, move and up are
     * all treated alike, so dragging across the bar updates the rating as it goes, and returning
     * true keeps the following events coming.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
    	boolean bRet = true;
    	if(!m_bMayChange) {
    		return super.onTouchEvent(event);
    	}
    	
    	if (event.getPointerCount() != 1) {
            return false;
        }
    	
    	float px = event.getX();
		float py = event.getY();
		boolean bNeedRedraw = false;
		int nItemIndex = -1;
		
		{	//Down Event or Move Event
			nItemIndex = isInItem(px, py);
			if (nItemIndex >= 0)
			{
				// Turns the zero-based index into a rating, so touching star index 1 sets two
				// stars; a touch in a gap leaves the rating unchanged.
				nItemIndex++; 
				// The comparison is made as a double, so a fractional value set from code is
				// replaced by the first touch on any star.
				if(nItemIndex != m_dCurSeledStartCount) 
				{
					m_dCurSeledStartCount = nItemIndex;
					bNeedRedraw = true;
				}
			}
		}
		
		if (bNeedRedraw)
		{
			invalidate();
		}
		return bRet;
    }
}

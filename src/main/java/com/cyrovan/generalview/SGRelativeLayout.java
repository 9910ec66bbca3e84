/*
 * A RelativeLayout that reports size changes to an optional listener and stops touch dispatch
 * unless it has been marked as showing. The showing flag starts false, so setShowing(true) must be
 * called before any child gets touches. A lock guards the flag so it can be written on one thread
 * and read during dispatch on another.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.concurrent.locks.ReentrantLock;

public class SGRelativeLayout extends RelativeLayout
{
	/**
	 * Holds one listener at most. Setting a new one replaces the old one, and null turns the
	 * callbacks off.
	 */
	private RelativeLayoutSizeChangeListener m_sizeChangeAndTouchListener = null;
	
	private boolean m_bShowing = false;
	private ReentrantLock m_lockShowState = new ReentrantLock();
	
	public SGRelativeLayout(Context context)
	{
		super(context);
	}
	
	public SGRelativeLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public SGRelativeLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setSizeChangeListener(RelativeLayoutSizeChangeListener sizeChangeListener)
	{
		m_sizeChangeAndTouchListener = sizeChangeListener;
	}
	
	public void setShowing(boolean bShowing)
	{
		m_lockShowState.lock();
		m_bShowing = bShowing;
		m_lockShowState.unlock();
	}
	
	public boolean isShowing()
	{
		m_lockShowState.lock();
		boolean bShowing = m_bShowing;
		m_lockShowState.unlock();
		
		return bShowing;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// The superclass runs first so the layout has its new size before the listener is told.
		super.onSizeChanged(w, h, oldw, oldh);
		
		if(null != m_sizeChangeAndTouchListener)
		{
			m_sizeChangeAndTouchListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Touches are ignored while the layout is not showing
		if(!isShowing())
		{
			// Returning false on the down event also means the rest of that gesture is not
			// delivered to this layout.
			return false;
		}
		
		return super.dispatchTouchEvent(ev);
	}

	public interface RelativeLayoutSizeChangeListener
	{
		public void onSizeChanged(int w, int h, int oldw, int oldh); 
	}
}

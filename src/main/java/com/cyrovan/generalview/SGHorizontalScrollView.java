/*
 * A HorizontalScrollView that snaps to whole-width pages and tells a listener when the page
 * changes. Touches go to an optional forward view; otherwise they go to a GestureDetector, whose
 * only active callback is onFling. When the detector doesn't consume the event, ACTION_DOWN
 * records the start position and page. ACTION_UP then picks a page edge from how far the scroll
 * has passed a page boundary. Both paths animate by posting delayed scrollTo messages to mHandler
 * in 50-pixel steps 10 ms apart, then a delayed next/prev notification; ACTION_DOWN clears the
 * queue so a new touch stops an animation in progress.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class SGHorizontalScrollView extends HorizontalScrollView implements GestureDetector.OnGestureListener
{
	/**
	 * Callbacks arrive through mHandler after a snap lands on a different page, or when the
	 * content end is reached with end notification on.
	 */
	public interface OnSGHorizontalScrollListener
	{
		void showNextPage() ;
		void showPrevPage() ;
	}
	
	/**
	 * X of the last ACTION_DOWN, used at ACTION_UP to tell drag direction and to skip releases
	 * where X did not change.
	 */
	private float m_fScrollDownXPos = 0 ;
	/**
	 * scrollX at ACTION_DOWN; if it is unchanged at ACTION_UP, the release goes to the superclass
	 * untouched.
	 */
	private int m_nScrollXPos = 0 ;
	private OnSGHorizontalScrollListener m_listener = null ;
	/**
	 * When true, releasing or flinging leftward at the right end of the content fires showNextPage
	 * even though nothing scrolls.
	 */
	private boolean m_bNeedNotifyToEnd = false ;
	
	private final int SCROLL_ITEM_MOVE_PIXEL = 50 ;
	private final int SCROLL_ITEM_MOVE_TIMEINTERVAL = 10 ;
	/**
	 * Fraction of the width a drag must pass a page boundary to change page: with 1/4 and width
	 * 800, a leftward drag needs an offset above 200 to go forward.
	 */
	private float m_nScrollPageChangeOffsetScale = 1.0f/4.0f ;
	
	private GestureDetector m_gestureDetector = null ;
	/**
	 * Page at ACTION_DOWN, by integer division of scrollX by width; compared with the target page
	 * to decide whether to notify.
	 */
	private int m_nCurPageIndex = 0 ;
	
	/**
	 * When set, every touch event is handed to this view, and this one neither scrolls nor snaps.
	 */
	private View m_forwardView = null ;
	
	private final int MSG_HORIZONTALSCROLL_SCROLLTO = 1 ;
	private final int MSG_HORIZONTALSCROLL_SHOWNEXT = 2 ;
	private final int MSG_HORIZONTALSCROLL_SHOWPREV = 3 ;
	
	/**
	 * Scroll steps and notifications are queued here so they run spaced in time;
	 * removeCallbacksAndMessages(null) cancels all of them at once.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case MSG_HORIZONTALSCROLL_SCROLLTO:
			{
				// arg1 carries the absolute x target; y stays 0.
				scrollTo(msg.arg1, 0);
			}break ;
			case MSG_HORIZONTALSCROLL_SHOWNEXT:
			{
				if (null != m_listener)
				{
					m_listener.showNextPage() ;
				}
			}break ;
			case MSG_HORIZONTALSCROLL_SHOWPREV:
			{
				if (null != m_listener)
				{
					m_listener.showPrevPage() ;
				}
			}break ;
			}
			return true ;
		}
	}) ;
	
	public SGHorizontalScrollView(Context context)
	{
		super(context);
		init(context) ;
	}
	
	public SGHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context) ;
	}
	
	public SGHorizontalScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context) ;
	}
	
	/**
	 * Fading edges and scroll bars are turned off; the detector reports to this view so onFling
	 * can snap pages.
	 */
	protected void init(Context context)
	{
		this.setHorizontalFadingEdgeEnabled(false) ;
		this.setVerticalFadingEdgeEnabled(false) ;
		
		this.setHorizontalScrollBarEnabled(false) ;
		this.setVerticalScrollBarEnabled(false) ;
		
		m_gestureDetector = new GestureDetector(context, this) ;
	}
	
	public void setNotifyToEnd(boolean bNotify)
	{
		m_bNeedNotifyToEnd = bNotify ;
	}
	
	public void setForwardView(View view)
	{
		m_forwardView = view ;
	}
	
	/**
	 * Read on every ACTION_UP, so a change applies from the next release.
	 */
	public void setChangePageOffsetScale(float fScale)
	{
		m_nScrollPageChangeOffsetScale = fScale ;
	}
	
	public void RegisterListener(OnSGHorizontalScrollListener listener)
	{
		this.m_listener = listener ;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// Stays false on the paths that schedule a snap, and those paths skip the superclass, so
		// its own fling never runs on top of the snap.
		boolean bHandled = false ;
		
		if (null != m_forwardView)
		{
			bHandled = m_forwardView.dispatchTouchEvent(ev) ;
		}
		else if (!m_gestureDetector.onTouchEvent(ev))
		{
			if (ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				// Drops any queued steps or notifications so old scrollTo messages don't fight the
				// new touch.
				mHandler.removeCallbacksAndMessages(null) ;
				m_fScrollDownXPos = ev.getX() ;
				m_nScrollXPos = getScrollX() ;
				// Integer division: width 800 and scrollX 1700 give page 2.
				m_nCurPageIndex = getScrollX() / getWidth() ;
			}
			else if (MotionEvent.ACTION_UP == ev.getAction() && m_fScrollDownXPos != ev.getX())
			{
				int nX = getScrollX() ;
				int nWindowWidth = getWidth() ;
				View view = getChildAt(0) ;
				// The content's right edge is showing, so there is no snap; the superclass still
				// gets the release.
				if (view.getWidth() == (nX+nWindowWidth))
				{
					if (m_bNeedNotifyToEnd)
					{
						mHandler.sendEmptyMessage(MSG_HORIZONTALSCROLL_SHOWNEXT) ;
					}
					
					return super.dispatchTouchEvent(ev)  ;
				}
				else if (nX != m_nScrollXPos)
				{
					// Distance past the left edge of the current page; 0 means already aligned, so
					// nothing is scheduled.
					int nXOffset = nX % nWindowWidth ;
					if (0 != nXOffset)
					{
						// Finger ended at or left of its start, so the content moved forward.
						if (ev.getX() <= m_fScrollDownXPos)
						{
							if ((null != view) && (view.getWidth() == (nX+nWindowWidth)))
							{
								return bHandled ;
							}
							if (nXOffset > (int)(m_nScrollPageChangeOffsetScale * nWindowWidth))
							{
								int nTimes = 0 ;
								// Width 800 and nX 1300 give target 1600: steps 1300 to 1550 go
								// out at 0–50 ms, 1600 at 70 ms, and the notification at 80 ms.
								int nAimPos = ((nX / nWindowWidth) + 1) * nWindowWidth ;
								for (int nLoop = nX; nLoop < nAimPos; nLoop += SCROLL_ITEM_MOVE_PIXEL)
								{
									Message msg = new Message() ;
									msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
									msg.arg1 = nLoop ;
									mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
									++nTimes ;
								}
								Message msg = new Message() ;
								msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
								msg.arg1 = nAimPos ;
								mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
								
								// Notify only if the target lies past the page recorded at
								// ACTION_DOWN.
								if ((nAimPos / nWindowWidth) > m_nCurPageIndex)
								{
									mHandler.sendEmptyMessageDelayed(MSG_HORIZONTALSCROLL_SHOWNEXT, (nTimes+2) * SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
								}
							}
							else
							{
								int nTimes = 0 ;
								// Below the threshold, slide back to the current page's start with
								// no notification.
								int nAimPos = (nX / nWindowWidth) * nWindowWidth ;
								
								for (int nLoop = nX; nLoop > nAimPos; nLoop -= SCROLL_ITEM_MOVE_PIXEL)
								{
									Message msg = new Message() ;
									msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
									msg.arg1 = nLoop ;
									mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
									++nTimes ;
								}
								Message msg = new Message() ;
								msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
								msg.arg1 = nAimPos ;
								mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
							}
						}
						else	// -->
						{
							// Already at the left edge; there is no earlier page to show.
							if (nX == 0)
							{
								return bHandled ;
							}

							// With scale 1/4 and width 800, an offset under 600 means more than
							// 200 px of the earlier page is showing, so snap back to that page's
							// start.
							if (nXOffset < (int)((1.0f - m_nScrollPageChangeOffsetScale) * nWindowWidth))
							{
								int nTimes = 0 ;
								int nAimPos = (nX / nWindowWidth) * nWindowWidth ;
								
								for (int nLoop = nX; nLoop > nAimPos; nLoop -= SCROLL_ITEM_MOVE_PIXEL)
								{
									Message msg = new Message() ;
									msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
									msg.arg1 = nLoop ;
									mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
									++nTimes ;
								}
								Message msg = new Message() ;
								msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
								msg.arg1 = nAimPos ;
								mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
								
								// Notify only if the target lies before the page recorded at
								// ACTION_DOWN.
								if ((nAimPos / nWindowWidth) < m_nCurPageIndex)
								{
									mHandler.sendEmptyMessageDelayed(MSG_HORIZONTALSCROLL_SHOWPREV, (nTimes+2) * SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
								}
							}
							else
							{
								int nTimes = 0 ;
								// Otherwise the drag was too short and the view returns forward to
								// the next boundary.
								int nAimPos = ((nX / nWindowWidth) + 1) * nWindowWidth ;
								for (int nLoop = nX; nLoop < nAimPos; nLoop += SCROLL_ITEM_MOVE_PIXEL)
								{
									Message msg = new Message() ;
									msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
									msg.arg1 = nLoop ;
									mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
									++nTimes ;
								}
								Message msg = new Message() ;
								msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
								msg.arg1 = nAimPos ;
								mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
							}
						}
					}
				}
				else
				{
					// scrollX hasn't moved since ACTION_DOWN, so the release is handled normally.
					return super.dispatchTouchEvent(ev) ;
				}
				
				return bHandled ;
			}
			
			// Other actions, and releases at the same X as the press, get normal scrolling.
			bHandled = super.dispatchTouchEvent(ev) ;
		}
		
		return bHandled ;
	}

	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e)
	{
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e)
	{
		
	}

	/**
	 * A horizontal fling moves one full page in its direction with no threshold, returning true so
	 * dispatchTouchEvent skips the drag snap; a mostly vertical fling returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		boolean bHandled = false ;
		
		if (Math.abs(velocityX) < Math.abs(velocityY))
		{
			
		}
		else
		{
			int nX = getScrollX() ;
			int nWindowWidth = getWidth() ;
			
			// Finger moved left: go to the next page, or just notify at the content end.
			if (e1.getX() > e2.getX())
			{
				View view = getChildAt(0) ;
				if ((null != view) && (view.getWidth() == (nX+nWindowWidth)))
				{
					if (m_bNeedNotifyToEnd)
					{
						mHandler.sendEmptyMessage(MSG_HORIZONTALSCROLL_SHOWNEXT) ;
					}
					bHandled = true ;
				}
				else
				{
					int nTimes = 0 ;
					int nAimPos = ((nX / nWindowWidth) + 1) * nWindowWidth ;
					for (int nLoop = nX; nLoop < nAimPos; nLoop += SCROLL_ITEM_MOVE_PIXEL)
					{
						Message msg = new Message() ;
						msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
						msg.arg1 = nLoop ;
						mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
						++nTimes ;
					}
					Message msg = new Message() ;
					msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
					msg.arg1 = nAimPos ;
					mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
					
					if ((nAimPos / nWindowWidth) > m_nCurPageIndex)
					{
						mHandler.sendEmptyMessageDelayed(MSG_HORIZONTALSCROLL_SHOWNEXT, (nTimes+2) * SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
					}
					bHandled = true ;
				}
			}
			else if (e1.getX() < e2.getX())
			{
				// At scrollX 0 a rightward fling returns false and falls to the drag path.
				if (nX != 0)
				{
					int nTimes = 0 ;
					// Floors to the current page start: width 800 and nX 1700 give 1600.
					int nAimPos = (nX / nWindowWidth) * nWindowWidth ;
					
					for (int nLoop = nX; nLoop > nAimPos; nLoop -= SCROLL_ITEM_MOVE_PIXEL)
					{
						Message msg = new Message() ;
						msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
						msg.arg1 = nLoop ;
						mHandler.sendMessageDelayed(msg, nTimes*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
						++nTimes ;
					}
					Message msg = new Message() ;
					msg.what = MSG_HORIZONTALSCROLL_SCROLLTO ;
					msg.arg1 = nAimPos ;
					mHandler.sendMessageDelayed(msg, (nTimes+1)*SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
					
					if ((nAimPos / nWindowWidth) < m_nCurPageIndex)
					{
						mHandler.sendEmptyMessageDelayed(MSG_HORIZONTALSCROLL_SHOWPREV, (nTimes+2) * SCROLL_ITEM_MOVE_TIMEINTERVAL) ;
					}
					bHandled = true ;
				}
			}
		}
		
		return bHandled ;
	}
}

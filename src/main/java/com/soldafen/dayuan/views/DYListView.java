/*
 * Adds pull-down-to-refresh and pull-up-to-load-more to a ListView: a header sits hidden above the
 * first row and a footer can be appended after the last. onScroll arms the header path when the
 * top row is visible and the footer path when the last row is visible; onTouchEvent then moves one
 * shared state field through PULL, RELEASE, REFRESHING and DONE, and the two changeXViewByState
 * methods redraw the header or footer to match. Releasing past the threshold, or with fling
 * triggering on, letting the footer settle past it, fires the listener. The caller must later call
 * DoRefreshComplete or DoRefreshFailed, because REFRESHING blocks every further transition. The
 * footer path needs ShowFooterView first, since that both adds the footer and sets the screen
 * offset its position is compared against.
 */
package com.soldafen.dayuan.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.brasarel.util.GeneralUtil;
import com.cyrovan.generalutils.SeanUtil;

public class DYListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Each callback runs at most once per gesture, when a pull past the threshold ends; nothing
	 * runs when no listener has been set.
	 */
	public interface OnRefreshListener {
		public void onPullDownRefresh();
		public void onPullUpRefresh();
	}
	
	/**
	 * Header and footer share these codes through the single m_curListViewState field, so only one
	 * of them can be mid-pull at a time. RELEASE means pulled past the threshold, PULL means
	 * pulled but not yet far enough.
	 */
	private static final int LISTVIEW_STATE_RELEASE_To_REFRESH = 0;
	private static final int LISTVIEW_STATE_PULL_To_REFRESH = 1;
	private static final int LISTVIEW_STATE_RELEASE_To_MORE = 2;
	private static final int LISTVIEW_STATE_PULL_To_MORE = 3;
	private static final int LISTVIEW_STATE_REFRESHING = 4;
	private static final int LISTVIEW_STATE_DONE = 5;
	
	/**
	 * Finger travel is divided by this before comparing with the header height. With 2, a 60 px
	 * header reaches RELEASE only after a 120 px drag.
	 */
	private static final int LISTVIEW_REFRESHHEIGHT_TO_HEADERHEIGHT_RATIO = 2;
	private static final int LISTVIEW_REFRESHHEIGHT_TO_FOOTERHEIGHT_RATIO = 1;
	
	private LinearLayout m_headerLayout = null;
	private TextView m_textHeaderTips = null;
	private TextView m_textHeaderLastUpdateDate = null;
	private ImageView m_imageViewHeaderArrow = null;
	private ImageView m_imageViewHeaderRefresh = null;
	private Animation m_commonRotateAnim = null;
	
	private LinearLayout m_footerLayout = null;
	private TextView m_textFooterTips = null;
	
	/**
	 * Measured once in init; a top padding of minus this value keeps the header fully above the
	 * list.
	 */
	private int m_nHeaderContentHeight = 0;
	private int m_nFooterContentHeight = 0;
	/**
	 * Screen y at which the footer top rests, set by ShowFooterView. The footer paths compute
	 * offset minus the footer's current top, which is how far it has been pulled up.
	 */
	private int m_nFooterViewTopOffset = 0;
	private boolean m_bShowFooterView = false;
	private boolean m_bShowHeaderView = true;
	/**
	 * Subtracted from the footer offset in ShowFooterView, so it must be set before that call to
	 * count.
	 */
	private int m_nPaddingBottom = 0;
	/**
	 * Starts as 6 dp and is turned into pixels in init. The load-more threshold is the footer
	 * height minus this edge, so a pull slightly short of full height still counts.
	 */
	private int m_nFooterEdge = 6;

	private RotateAnimation m_arrowRotateAnim = null;
	private RotateAnimation m_arrowReverseRotateAnim = null;
	
	/**
	 * Y of the touch that began the current gesture; m_bIsRecoredStartY makes sure it is recorded
	 * only once until ACTION_UP clears it.
	 */
	private int m_nPullStartYPos = 0;
	private int m_curListViewState = LISTVIEW_STATE_DONE;
	/**
	 * Set on entering RELEASE so that the next move back to PULL plays the reverse arrow
	 * animation.
	 */
	private boolean m_bIsHeaderArrowNeedBack = false;
	private boolean m_bIsFooterArrowNeedBack = false;
	private boolean m_bShowRefreshDate = true;
	/**
	 * When true, a scroll that comes to rest with the footer pulled far enough starts loading
	 * without needing a touch release.
	 */
	private boolean m_bFlingTriggerRefresh = true;
	private boolean m_bIsRecoredStartY = false;
	private OnRefreshListener m_refreshListener = null;
	/**
	 * Armed by onScroll when the top row or the last row is on screen; onTouchEvent ignores pulls
	 * while its flag is false.
	 */
	private boolean m_bIsNeedPullDownRefresh = false;
	private boolean m_bIsNeedPullUpRefresh = false;
	
	private String m_strPullRefresh = null;
	private String m_strReleaseRefresh = null;
	private String m_strRefreshing = null;
	private String m_strPullLoadMore = null;
	private String m_strLoadingMore = null;
	
	public DYListView(Context context) {
		super(context);
		init(context);
	}
	
	public DYListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The tip text is applied at once as well, because the header shows this text in both the PULL
	 * and DONE states.
	 */
	public void setPullRefresh(String strPullRefresh)
	{
		m_strPullRefresh = strPullRefresh;
		if (m_textHeaderTips != null)
		{
			m_textHeaderTips.setText(m_strPullRefresh);
		}
	}
	
	public void setReleaseRefresh(String strReleaseRefresh)
	{
		m_strReleaseRefresh = strReleaseRefresh;
	}
	
	public void setRefreshing(String strRefreshing)
	{
		m_strRefreshing = strRefreshing;
	}
	
	public void setPullLoadMore(String strPullLoadMore)
	{
		m_strPullLoadMore = strPullLoadMore;
		if (m_textFooterTips != null)
		{
			m_textFooterTips.setText(m_strPullLoadMore);
		}
	}
	
	public void setLoadingMore(String strLoadingMore)
	{
		m_strLoadingMore = strLoadingMore;
	}
	
	/**
	 * The amount is added to the footer's current bottom padding, so repeated calls add up.
	 */
	public void setPaddingBottom(int nPaddingBottom)
	{
		m_nPaddingBottom = nPaddingBottom;
		if (m_footerLayout != null)
		{
			m_footerLayout.setPadding(m_footerLayout.getPaddingLeft(), m_footerLayout.getPaddingTop(), m_footerLayout.getPaddingRight(), m_footerLayout.getPaddingBottom() + nPaddingBottom);
		}
	}
	
	public void setFlingTriggerRefresh(boolean bRefresh)
	{
		m_bFlingTriggerRefresh = bRefresh;
	}
	
	/**
	 * Loads the default strings and inflates the header, which is hidden with negative padding and
	 * added as a non-selectable item. It also inflates the footer without adding it and builds the
	 * two arrow flip animations.
	 */
	private void init(Context context)
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		
		m_strPullRefresh = context.getResources().getString(R.string.str_pull_refresh);
		m_strReleaseRefresh = context.getResources().getString(R.string.str_release_refresh);
		m_strRefreshing = context.getResources().getString(R.string.str_refershing);
		m_strPullLoadMore = context.getResources().getString(R.string.str_pull_more);
		m_strLoadingMore = context.getResources().getString(R.string.str_loading_more);
		
		m_headerLayout = (LinearLayout) inflater.inflate(R.layout.layout_common_list_header_view, null);
		m_textHeaderTips = (TextView) m_headerLayout.findViewById(R.id.general_list_header_txt_tip);
		m_textHeaderLastUpdateDate = (TextView) m_headerLayout.findViewById(R.id.general_list_header_txtdate);
		m_imageViewHeaderArrow = (ImageView) m_headerLayout.findViewById(R.id.general_list_header_arrow_imgview);
		m_imageViewHeaderArrow.setImageBitmap(DYGeneralImageRes.get().getListRefreshArrowImage());
		m_imageViewHeaderRefresh = (ImageView) m_headerLayout.findViewById(R.id.general_list_header_refresh_imgview);
		m_imageViewHeaderRefresh.setImageBitmap(DYGeneralImageRes.get().getListRefreshImage());
		
		// The header is not attached yet, so it is measured by hand; layout would not have given
		// it a height at this point.
		measureView(m_headerLayout);
		m_nHeaderContentHeight = m_headerLayout.getMeasuredHeight();
		
		// Loaded with the main activity as context; this one animation serves as the header
		// spinner and is also started and cancelled by the footer states.
		m_commonRotateAnim = AnimationUtils.loadAnimation(DYMainActivity.m_mainActivity, R.anim.common_rotate_anim);
		
		// hide the header above the list until it is pulled down
		m_headerLayout.setPadding(0, m_nHeaderContentHeight * -1, 0, 0);
		m_headerLayout.invalidate();
		addHeaderView(m_headerLayout, null, false);
		
		m_footerLayout = (LinearLayout) inflater.inflate(R.layout.layout_common_list_footer_view, null);
		m_textFooterTips = (TextView) m_footerLayout.findViewById(R.id.general_list_footer_txt_tip);
		
		// Only measured here; the footer joins the list when ShowFooterView is called.
		measureView(m_footerLayout);
		m_nFooterContentHeight = m_footerLayout.getMeasuredHeight();

		// Adding 0.5 before the int cast rounds the converted edge to the nearest pixel instead of
		// truncating.
		m_nFooterEdge = (int)(SeanUtil.dip2px(context, m_nFooterEdge) + 0.5f);
		
		setOnScrollListener(this);
		
		// Flips the arrow 180 degrees about its centre in 200 ms; fillAfter keeps it pointing up
		// until the reverse animation runs.
		m_arrowRotateAnim = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_arrowRotateAnim.setInterpolator(new LinearInterpolator());
		m_arrowRotateAnim.setDuration(200);
		m_arrowRotateAnim.setFillAfter(true);
		
		m_arrowReverseRotateAnim = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		m_arrowReverseRotateAnim.setInterpolator(new LinearInterpolator());
		m_arrowReverseRotateAnim.setDuration(200);
		m_arrowReverseRotateAnim.setFillAfter(true);
		
		m_curListViewState = LISTVIEW_STATE_DONE;
		m_bIsNeedPullDownRefresh = false;
		m_bIsNeedPullUpRefresh = false;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (m_bShowFooterView == true && m_bIsNeedPullUpRefresh == true)
		{
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
			{
				int[] tmpLocation = new int[2];
				m_footerLayout.getLocationOnScreen(tmpLocation);
				if (m_bFlingTriggerRefresh == true)
				{
					int nDiff = m_nFooterViewTopOffset - tmpLocation[1];
					if (nDiff >= m_nFooterContentHeight - m_nFooterEdge && m_curListViewState != LISTVIEW_STATE_REFRESHING)
					{
						m_footerLayout.setVisibility(View.VISIBLE);
						m_curListViewState = LISTVIEW_STATE_REFRESHING;
						changeFooterViewByState();
						
						DoListPullUpRefresh();
					}
				}
				else
				{
					// With fling triggering off, the footer is only made visible; loading then
					// waits for a release in onTouchEvent.
					m_footerLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (m_bShowHeaderView == true)
		{
			if (firstVisibleItem == 0)
			{
				m_bIsNeedPullDownRefresh = true;
			}
			else
			{
				if (m_bIsNeedPullDownRefresh == true)
				{
					m_bIsNeedPullDownRefresh = false;
					
					if (m_curListViewState != LISTVIEW_STATE_REFRESHING)
					{
						m_curListViewState = LISTVIEW_STATE_DONE;
					}
				}
			}
		}
		
		if (m_bShowFooterView == true)
		{
			// The last row is visible when the first visible index plus the visible count reaches
			// the total; for example 5 + 5 >= 10.
			if ((firstVisibleItem + visibleItemCount) >= totalItemCount)
			{
				m_bIsNeedPullUpRefresh = true;
			}
			else
			{
				if (m_bIsNeedPullUpRefresh == true)
				{
					m_bIsNeedPullUpRefresh = false;
					
					m_curListViewState = LISTVIEW_STATE_DONE;
				}
			}
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (m_bShowHeaderView == true && m_bIsNeedPullDownRefresh == true)
		{
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Only the first DOWN of a gesture sets the start point. ACTION_MOVE also
					// records it, which covers a gesture that began before the path was armed.
					if (m_bIsRecoredStartY == false)
					{
						m_bIsRecoredStartY = true;
						m_nPullStartYPos = (int) ev.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					// Releasing short of the threshold only hides the header again; releasing from
					// RELEASE pins it open and fires the listener. After the first branch the
					// state is DONE, so the second cannot also match.
					if (m_curListViewState != LISTVIEW_STATE_REFRESHING)
					{
						if (m_curListViewState == LISTVIEW_STATE_PULL_To_REFRESH)
						{
							m_curListViewState = LISTVIEW_STATE_DONE;
							changeHeaderViewByState();
						}
						if (m_curListViewState == LISTVIEW_STATE_RELEASE_To_REFRESH)
						{
							m_curListViewState = LISTVIEW_STATE_REFRESHING;
							changeHeaderViewByState();
							
							DoListPullDownRefresh();
						}
					}
	
					// Cleared on every release so the next gesture records a fresh start point.
					m_bIsRecoredStartY = false;
					m_bIsHeaderArrowNeedBack = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) ev.getY();
					if (m_bIsRecoredStartY == false)
					{
						m_bIsRecoredStartY = true;
						m_nPullStartYPos = tempY;
					}
					
					if (m_curListViewState != LISTVIEW_STATE_REFRESHING && m_bIsRecoredStartY == true)
					{
						// The state checks run one after another, so a single move can take DONE
						// to PULL and then set that state's padding in the same event.
						if (m_curListViewState == LISTVIEW_STATE_RELEASE_To_REFRESH)
						{
							// Keeps the list pinned at its top row while the header grows under
							// the finger.
							setSelection(0);
							
							// Example with a 60 px header: a 100 px drag gives 50, which is below
							// 60, so the state drops back to PULL. A drag at or above the start
							// point gives DONE.
							if ((((tempY - m_nPullStartYPos) / LISTVIEW_REFRESHHEIGHT_TO_HEADERHEIGHT_RATIO) < m_nHeaderContentHeight) && (tempY - m_nPullStartYPos) > 0)
							{
								m_curListViewState = LISTVIEW_STATE_PULL_To_REFRESH;
								changeHeaderViewByState();
							} 
							else if (tempY - m_nPullStartYPos <= 0)
							{
								m_curListViewState = LISTVIEW_STATE_DONE;
								changeHeaderViewByState();
							}
						}
	
						if (m_curListViewState == LISTVIEW_STATE_PULL_To_REFRESH)
						{
							setSelection(0);
							
							// With a 60 px header this fires once the drag reaches 120 px, since
							// 120 / 2 >= 60.
							if (((tempY - m_nPullStartYPos) / LISTVIEW_REFRESHHEIGHT_TO_HEADERHEIGHT_RATIO) >= m_nHeaderContentHeight)
							{
								m_curListViewState = LISTVIEW_STATE_RELEASE_To_REFRESH;
								m_bIsHeaderArrowNeedBack = true;
								changeHeaderViewByState();
							} 
							else if (tempY - m_nPullStartYPos <= 0)
							{
								m_curListViewState = LISTVIEW_STATE_DONE;
								changeHeaderViewByState();
							}
						}
	
						if (m_curListViewState == LISTVIEW_STATE_DONE)
						{
							if (tempY - m_nPullStartYPos > 0)
							{
								m_curListViewState = LISTVIEW_STATE_PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}
	
						if (m_curListViewState == LISTVIEW_STATE_PULL_To_REFRESH)
						{
							// Example: header 60 and drag 80 give a padding of -60 + 40 = -20, so
							// 40 px of the header show.
							m_headerLayout.setPadding(0, m_nHeaderContentHeight * -1 + (tempY - m_nPullStartYPos) / LISTVIEW_REFRESHHEIGHT_TO_HEADERHEIGHT_RATIO, 0, 0);
						}
	
						if (m_curListViewState == LISTVIEW_STATE_RELEASE_To_REFRESH)
						{
							// The same formula as PULL; past the threshold the padding turns
							// positive, so the header keeps sliding down with the finger.
							m_headerLayout.setPadding(0, (tempY - m_nPullStartYPos) / LISTVIEW_REFRESHHEIGHT_TO_HEADERHEIGHT_RATIO - m_nHeaderContentHeight, 0, 0);
						}
					}
					break;
			}
		}
		else if (m_bIsNeedPullUpRefresh == true)
		{
			// The footer path measures the footer's screen position rather than finger travel,
			// because the footer moves with the list's own scrolling.
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (m_bIsRecoredStartY == false)
					{
						m_bIsRecoredStartY = true;
						m_nPullStartYPos = (int) ev.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					if (m_curListViewState != LISTVIEW_STATE_REFRESHING)
					{
						if (m_curListViewState == LISTVIEW_STATE_PULL_To_MORE)
						{
							m_curListViewState = LISTVIEW_STATE_DONE;
							changeFooterViewByState();
						}
						else if (m_curListViewState == LISTVIEW_STATE_RELEASE_To_MORE)
						{
							m_curListViewState = LISTVIEW_STATE_REFRESHING;
							changeFooterViewByState();
							
							DoListPullUpRefresh();
						}
					}
	
					m_bIsRecoredStartY = false;
					m_bIsFooterArrowNeedBack = false;
					break;
				case MotionEvent.ACTION_MOVE:
					int tempY = (int) ev.getY();
					if (m_bIsRecoredStartY == false)
					{
						m_bIsRecoredStartY = true;
						m_nPullStartYPos = tempY;
					}
					
					if (m_curListViewState != LISTVIEW_STATE_REFRESHING && m_bIsRecoredStartY == true)
					{
						if (m_curListViewState == LISTVIEW_STATE_RELEASE_To_MORE)
						{
							int[] tmpLocation = new int[2];
							m_footerLayout.getLocationOnScreen(tmpLocation);
							// A difference below the threshold means the footer slipped back, so
							// the state returns to PULL. A footer top at or below its resting
							// offset ends the pull entirely.
							int nDiff = m_nFooterViewTopOffset - tmpLocation[1];
							if (nDiff < m_nFooterContentHeight - m_nFooterEdge)
							{
								m_curListViewState = LISTVIEW_STATE_PULL_To_MORE;
								changeFooterViewByState();
							}
							else
							{
								if (tmpLocation[1] >= m_nFooterViewTopOffset)
								{
									m_curListViewState = LISTVIEW_STATE_DONE;
									changeFooterViewByState();
								}
							}
						}
	
						if (m_curListViewState == LISTVIEW_STATE_PULL_To_MORE)
						{
							int[] tmpLocation = new int[2];
							m_footerLayout.getLocationOnScreen(tmpLocation);
							int nDiff = m_nFooterViewTopOffset - tmpLocation[1];
							// Crossing the threshold from PULL arms the release and marks the
							// footer for the reverse-text case.
							if (nDiff >= m_nFooterContentHeight - m_nFooterEdge)
							{
								m_curListViewState = LISTVIEW_STATE_RELEASE_To_MORE;
								m_bIsFooterArrowNeedBack = true;
								changeFooterViewByState();
							}
							else
							{
								if (tmpLocation[1] >= m_nFooterViewTopOffset)
								{
									m_curListViewState = LISTVIEW_STATE_DONE;
									changeFooterViewByState();
								}
							}
						}
	
						if (m_curListViewState == LISTVIEW_STATE_DONE)
						{
							int[] tmpLocation = new int[2];
							m_footerLayout.getLocationOnScreen(tmpLocation);
							// Any rise of the footer above its resting point begins a pull-up.
							if (tmpLocation[1] < m_nFooterViewTopOffset)
							{
								m_footerLayout.setVisibility(View.VISIBLE);
								m_curListViewState = LISTVIEW_STATE_PULL_To_MORE;
								changeFooterViewByState();
							}
						}
					}
					break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Redraws the header for the current state. PULL and RELEASE show the arrow and tip.
	 * REFRESHING swaps the arrow for a spinning image and pins the header open. DONE hides the
	 * header again and resets the arrow.
	 */
	private void changeHeaderViewByState() {
		switch (m_curListViewState) {
			case LISTVIEW_STATE_RELEASE_To_REFRESH:
				m_commonRotateAnim.cancel();
				m_imageViewHeaderRefresh.clearAnimation();
				m_imageViewHeaderArrow.setVisibility(View.VISIBLE);
				m_imageViewHeaderRefresh.setVisibility(View.GONE);
				m_textHeaderTips.setVisibility(View.VISIBLE);
				if (m_bShowRefreshDate)
				{
					m_textHeaderLastUpdateDate.setVisibility(View.VISIBLE);
				}
				m_imageViewHeaderArrow.clearAnimation();
				// The arrow is cleared first so the flip always starts from upright.
				m_imageViewHeaderArrow.startAnimation(m_arrowRotateAnim);
	
				m_textHeaderTips.setText(m_strReleaseRefresh);
				break;
			case LISTVIEW_STATE_PULL_To_REFRESH:
				m_commonRotateAnim.cancel();
				m_imageViewHeaderRefresh.clearAnimation();
				m_imageViewHeaderRefresh.setVisibility(View.GONE);
				m_textHeaderTips.setVisibility(View.VISIBLE);
				if (m_bShowRefreshDate)
				{
					m_textHeaderLastUpdateDate.setVisibility(View.VISIBLE);
				}
				m_imageViewHeaderArrow.clearAnimation();
				m_imageViewHeaderArrow.setVisibility(View.VISIBLE);
				// The reverse flip plays only when coming back from RELEASE; otherwise
				// clearAnimation has already left the arrow upright.
				if (m_bIsHeaderArrowNeedBack == true)
				{
					m_bIsHeaderArrowNeedBack = false;
					m_imageViewHeaderArrow.clearAnimation();
					m_imageViewHeaderArrow.startAnimation(m_arrowReverseRotateAnim);
					
					m_textHeaderTips.setText(m_strPullRefresh);
				} 
				else
				{
					m_textHeaderTips.setText(m_strPullRefresh);
				}
				break;
			case LISTVIEW_STATE_REFRESHING:
				// Zero padding holds the header at its natural height for the whole refresh,
				// whatever the finger does.
				m_headerLayout.setPadding(0, 0, 0, 0);
				
				m_imageViewHeaderRefresh.setVisibility(View.VISIBLE);
				m_imageViewHeaderRefresh.clearAnimation();
				// The spinner is attached with setAnimation and started by startNow on the shared
				// animation, so later cancel calls elsewhere stop it.
				m_imageViewHeaderRefresh.setAnimation(m_commonRotateAnim);
				m_commonRotateAnim.startNow();
				m_imageViewHeaderArrow.clearAnimation();
				m_imageViewHeaderArrow.setVisibility(View.GONE);
				m_textHeaderTips.setText(m_strRefreshing);
				if (m_bShowRefreshDate)
				{
					m_textHeaderLastUpdateDate.setVisibility(View.VISIBLE);
				}
				break;
			case LISTVIEW_STATE_DONE:
				m_headerLayout.setPadding(0, m_nHeaderContentHeight * -1, 0, 0);
				
				m_commonRotateAnim.cancel();
				m_imageViewHeaderRefresh.clearAnimation();
				m_imageViewHeaderRefresh.setVisibility(View.GONE);
				m_imageViewHeaderArrow.clearAnimation();
				// The arrow bitmap is set again here, so every finished pull starts from the same
				// image.
				m_imageViewHeaderArrow.setImageBitmap(DYGeneralImageRes.get().getListRefreshArrowImage());
				m_imageViewHeaderArrow.setVisibility(View.VISIBLE);
				m_textHeaderTips.setText(m_strPullRefresh);
				if (m_bShowRefreshDate)
				{
					m_textHeaderLastUpdateDate.setVisibility(View.VISIBLE);
				}
				break;
		}
	}
	
	/**
	 * The footer has only a text tip: the states swap its text and start or cancel the shared
	 * rotation animation.
	 */
	private void changeFooterViewByState() {
		switch (m_curListViewState) {
			case LISTVIEW_STATE_RELEASE_To_MORE:
				m_commonRotateAnim.cancel();
				m_textFooterTips.setVisibility(View.VISIBLE);
				break;
			case LISTVIEW_STATE_PULL_To_MORE:
				m_commonRotateAnim.cancel();
				m_textFooterTips.setVisibility(View.VISIBLE);
				if (m_bIsFooterArrowNeedBack == true)
				{
					m_bIsFooterArrowNeedBack = false;
					
					m_textFooterTips.setText(m_strPullLoadMore);
				}
				else
				{
					m_textFooterTips.setText(m_strPullLoadMore);
				}
				break;
			case LISTVIEW_STATE_REFRESHING:
				m_commonRotateAnim.startNow();
				m_textFooterTips.setText(m_strLoadingMore);
				break;
			case LISTVIEW_STATE_DONE:
				m_commonRotateAnim.cancel();
				m_textFooterTips.setText(m_strPullLoadMore);
				break;
		}
	}

	// measures a view that is not yet attached so its height is known
	private void measureView(View child) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
		int lpHeight = params.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
	
	/**
	 * Setting the listener also arms pull-down at once, so the header works before the first
	 * onScroll call.
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		m_refreshListener = refreshListener;
		m_bIsNeedPullDownRefresh = true;
	}

	/**
	 * Call this when the listener's work ends. It updates the last-update text from the server
	 * time, returns both header and footer to DONE, and disarms pull-up until the list next
	 * reaches the bottom.
	 */
	public void DoRefreshComplete() {
		m_curListViewState = LISTVIEW_STATE_DONE;
		if (m_bShowRefreshDate)
		{
			m_textHeaderLastUpdateDate.setText(String.format("%s%s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_last_update), GeneralUtil.TranslateShortDateTimeToStr(SysConfigInfo.get().getServerNowDate())));
		}
		changeHeaderViewByState();
		changeFooterViewByState();
		m_bIsNeedPullUpRefresh = false;
	}
	
	/**
	 * Same reset as completion, but the last-update text is left unchanged.
	 */
	public void DoRefreshFailed() {
		m_curListViewState = LISTVIEW_STATE_DONE;
		changeHeaderViewByState();
		changeFooterViewByState();
		m_bIsNeedPullUpRefresh = false;
	}
	
	private void DoListPullDownRefresh() {
		if (m_refreshListener != null) {
			m_refreshListener.onPullDownRefresh();
		}
	}
	
	private void DoListPullUpRefresh() {
		if (m_refreshListener != null) {
			m_refreshListener.onPullUpRefresh();
		}
	}
	
	/**
	 * This takes a BaseAdapter, so it overloads the ListAdapter version of ListView.setAdapter;
	 * only calls whose argument is typed as a BaseAdapter pass through it.
	 */
	public void setAdapter(BaseAdapter adapter) {
        m_textHeaderLastUpdateDate.setText(String.format("%s%s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_last_update), GeneralUtil.TranslateShortDateTimeToStr(SysConfigInfo.get().getServerNowDate())));
        super.setAdapter(adapter);
    }
	
	/**
	 * False stops onScroll and onTouchEvent from running the header path at all.
	 */
	public void ShowHeaderView(boolean bShow)
	{
		m_bShowHeaderView = bShow;
	}
	
	/**
	 * nYOffset is relative to the list; adding the list's current screen y and subtracting the
	 * bottom padding turns it into a screen y. Example: list at 100, offset 900, padding 50 gives
	 * 950. Calls while the footer is already shown change nothing.
	 */
	public void ShowFooterView(int nYOffset)
	{
		if (m_bShowFooterView == false)
		{
			int[] tmpLocation = new int[2];
			this.getLocationOnScreen(tmpLocation);
			m_nFooterViewTopOffset = nYOffset - m_nPaddingBottom + tmpLocation[1];
			m_bShowFooterView = true;

			addFooterView(m_footerLayout, null, false);
		}
	}
	
	public boolean isShowingFooterView()
	{
		return m_bShowFooterView;
	}
	
	/**
	 * The stored offset stays, but ShowFooterView recomputes it the next time the footer is added.
	 */
	public void HideFooterView()
	{
		if (m_bShowFooterView == true)
		{
			m_bShowFooterView = false;

			removeFooterView(m_footerLayout);
		}
	}
	
	/**
	 * Turning the date on also refreshes its text from the current server time before showing it.
	 */
	public void SetShowRefreshData(boolean bShowRefreshDate)
	{
		m_bShowRefreshDate = bShowRefreshDate;
		if (m_bShowRefreshDate)
		{
			m_textHeaderLastUpdateDate.setText(String.format("%s%s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_last_update), GeneralUtil.TranslateShortDateTimeToStr(SysConfigInfo.get().getServerNowDate())));
			m_textHeaderLastUpdateDate.setVisibility(View.VISIBLE);
		}
		else
		{
			m_textHeaderLastUpdateDate.setVisibility(View.GONE);
		}
	}
}

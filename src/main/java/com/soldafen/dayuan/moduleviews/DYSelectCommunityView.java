/*
 * Shows a screen that lists communities, loaded page by page over HTTP, and lets the user pick
 * one. createModuleView builds and sizes the layout, and afterShowModuleView posts a delayed init
 * message. All loading then runs through mHandler: pull-down gestures reload page 0, pull-up
 * gestures request the next page, and each HTTP result comes back as a message that either
 * replaces or extends the shared community list. The list is guarded by m_lockCommuData and read
 * by the adapter. A lock-guarded refresh flag lets only one request run at a time and drops
 * results that arrive when no request is pending.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectCommunityView extends DYBaseModuleView {

	/**
	 * Derived from the class hash; returned by getModuleViewID so the view manager can address
	 * this screen, as this class does with DYSelectBuildingView.ID_MODULE_VIEW.
	 */
	public final static int ID_MODULE_VIEW = DYSelectCommunityView.class
			.hashCode();

	private SGRelativeLayout m_commuRoot = null;
	
	
	/**
	 * Fraction of the screen width given to each row's name text; on a 1080 px wide screen, 0.7 *
	 * 1080 + 0.5 = 756.5, truncated to 756 px.
	 */
	private float m_fNameWidthScale = 0.7f;
	private int m_nListItemNameWidth = 0;
	
	private RelativeLayout m_layoutParent = null;
	private DYListView m_listCommuView = null;
	/**
	 * Null until the first successful page arrives and after refreshCommuData clears it; readers
	 * treat null as an empty list.
	 */
	private List<SCCommunityBaseInfo> m_listCommuData = null;
	private CommunityListAdapter m_listItemAdapter = null;
	/**
	 * Guards m_listCommuData, which the handler writes and the adapter reads.
	 */
	private ReentrantLock m_lockCommuData = new ReentrantLock();
	
	/**
	 * Index of the last page that returned entries; the next-page request asks for this value plus
	 * one.
	 */
	private int m_nCurPageIndex = 0;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * True while a request started by this view is pending; result messages are dropped when it is
	 * false.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private void setRefreshState(boolean bIsRefreshing)
	{
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	private boolean IsRefreshing()
	{
		m_lockRefreshState.lock();
		boolean bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * Delay in milliseconds before the init message runs after the view is shown.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	
	private final int MSG_COMMUVIEW_INITLISTDATA = 1;
	private final int MSG_COMMUVIEW_GETCOMMU_FINISHED = 2;
	private final int MSG_COMMUVIEW_GETCOMMU_FAILED = 3;
	private final int MSG_COMMUVIEW_LOADNEXTPAGE = 21;
	private final int MSG_COMMUVIEW_REFRESH = 22;
	
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if (0 == infoID)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}

	@Override
	public void createModuleView(Context context) {
		// Inflated without a parent; the returned root is what getModuleView hands out.
		m_commuRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_moduleview_selectcommu, null);
		
		m_nListItemNameWidth = (int)(m_fNameWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		//titleBar
    	m_titleBar = (SGBarView)m_commuRoot.findViewById(R.id.communityview_titlebar);
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
    	// The title bar takes 8.33% of the screen height; with 1920 px, 159.936 + 0.5 rounds down
    	// to 160 px.
    	layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
    	m_titleBar.setLayoutParams(layoutParams);
    	
    	m_titleBar.InitParams(1, m_BarItemListener);
    	m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_select_community));
    	
    	m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
    	m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
    	m_titleBar.AddBarItem(m_backItem, 1);

    	//layout
    	m_layoutParent = (RelativeLayout)m_commuRoot.findViewById(R.id.communityview_list_layout);
    	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutParent.getLayoutParams();
    	// The top margin equals the title bar height, so the list starts just below it and fills
    	// the remaining 91.67%: 1920 * 0.9167 + 0.5 gives 1760 px, and 160 + 1760 = 1920.
    	layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
    	layoutParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
    	m_layoutParent.setLayoutParams(layoutParam);
    	
    	m_listCommuView = (DYListView)m_commuRoot.findViewById(R.id.communityview_list);
    	m_listItemAdapter = new CommunityListAdapter(DYMainActivity.m_mainActivity);
    	m_listCommuView.setAdapter(m_listItemAdapter);
    	
    	m_listCommuView.setFlingTriggerRefresh(false);
		m_listCommuView.SetShowRefreshData(true);
		
		// Both gestures only post messages, so the refresh-flag checks and request starts all
		// happen inside mHandler.
		m_listCommuView.setonRefreshListener(new DYListView.OnRefreshListener() {
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_COMMUVIEW_REFRESH);
			}
			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_COMMUVIEW_LOADNEXTPAGE);
				
			}
		});
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_commuRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_commuRoot.setShowing(true);
		//bottom group not valid
		DYSwitchViewManager.get().setBottomValid(false);
		
		m_titleBar.AfterShow();
		
		//set back item
		if (SysConfigInfo.get().getCurCommuID() <= 0)
		{
			m_backItem.HideItem();
		}
		else
		{
			m_backItem.ShowItem();
		}
		
		//have a run to init the data
		mHandler.sendEmptyMessageDelayed(MSG_COMMUVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
		
	}

	@Override
	public void afterHideModuleView() {
		m_commuRoot.setShowing(false);
		m_titleBar.AfterHide();
	}

	@Override
	public void forceRefresh() {
	}

	/**
	 * When a request is already pending, this only hides the dialog. Otherwise it clears the list
	 * so the adapter shows nothing, and sets the flag before sending so the result passes the
	 * handler's check. If the request cannot be queued, it resets the flag and redraws the
	 * now-empty list.
	 */
	private void refreshCommuData()
	{
		if (IsRefreshing())
		{
			DoLoadLogoHide();
		}
		else
		{
			DoLoadLogoShow(m_waitingGetCommusDlgListener, 0);
			m_lockCommuData.lock();
			m_listCommuData = null;
			m_lockCommuData.unlock();
			setRefreshState(true);
			if (!DoGetCommunityData(0))
			{
				setRefreshState(false);
				DoLoadLogoHide();
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
		
	}
	
	@Override
	//true if backPressed processed, otherwise will be processed forword
	public boolean backBtnPressed() {
		// Returning false passes the back press on to the caller.
		return false;
	}
	
	/**
	 * Returns 0 when no list is held.
	 */
	private int GetCommunityCount()
	{
		int nRet = 0;
		m_lockCommuData.lock();
		if (null != m_listCommuData)
		{
			nRet = m_listCommuData.size();
		}
		m_lockCommuData.unlock();
		return nRet;
	}
	
	/**
	 * Returns null for a missing list or an out-of-range index, which DoEnteryCommunity checks
	 * for.
	 */
	private SCCommunityBaseInfo GetOneCommunityByIndex(int nIndex)
	{
		SCCommunityBaseInfo commuInfo = null;
		m_lockCommuData.lock();
		if ((null != m_listCommuData) && (nIndex>=0 && nIndex<m_listCommuData.size()))
		{
			commuInfo = m_listCommuData.get(nIndex);
		}
		m_lockCommuData.unlock();
		return commuInfo;
	}
	
	/**
	 * Fills the configured URL template with the page index, so the template must take exactly one
	 * integer argument. An invalid URL is caught by the URL constructor and makes this return
	 * false. It also returns false when the worker refuses the mission, and true only when the
	 * mission is queued.
	 */
	private boolean DoGetCommunityData(int nPageIndex)
	{
		boolean bStarted = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCommunityList(), nPageIndex);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index travels with the mission and comes back as msg.arg1, so the handler
			// knows which page was answered.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {}
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed)
					{
						// Decodes the response bytes with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_COMMUVIEW_GETCOMMU_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)(mission.getUserParam());
						mHandler.sendMessage(msg);
					}
					else
					{
						// Failure and cancellation both end up in the same FAILED handling.
						mHandler.obtainMessage(MSG_COMMUVIEW_GETCOMMU_FAILED, null)
							.sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_COMMUVIEW_GETCOMMU_FAILED, null)
							.sendToTarget();
				}});
			
			if (SCHttpWorker.get().addMission(mission, 0))
			{
	    		bStarted = true;
	    	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bStarted;
	}

	private Handler mHandler = new Handler(new Handler.Callback() {
	    @SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
	    	switch (msg.what)
	    	{
	    	case MSG_COMMUVIEW_INITLISTDATA:
	    		if (GetCommunityCount() <= 0)
	    		{
	    			refreshCommuData();
	    		}
	    		else
	    		{
	    			m_listItemAdapter.notifyDataSetChanged();
	    		}
	    		break;
	    	case MSG_COMMUVIEW_GETCOMMU_FINISHED:
	    		// Handles replies that arrive when no request is pending: they are ignored and
	    		// leave the list untouched.
	    		if (!IsRefreshing())	//have refresh data, discard this operation
	    		{
	    			return false;
	    		}
	    		// A null parse result or an unsuccessful server status falls through to the
	    		// failure branch below.
	    		SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)msg.obj);
	    		if (retData != null && retData.isSuccessfulReturn())
	    		{
	    			List<SCCommunityBaseInfo> listCommus = 
	    					(List<SCCommunityBaseInfo>)(retData.getObjectData());
	    			// Handles an empty page in one of three ways. If the requested page is past
	    			// the current one, the end has been reached: for example, current 2 and
	    			// requested 3 shows the last-page toast and hides the footer. If the requested
	    			// page is not past the current one and the current page is not 0, the reply
	    			// counts as a failure. If both are 0, there are no communities at all.
	    			if (listCommus.size() <= 0)
	    			{
	    				if (m_nCurPageIndex < msg.arg1)
	    				{
	    					ToastUtil.shortShow(R.string.str_last_page_now);
	    					DoLoadLogoHide();
	    					setRefreshState(false);
	    					m_listCommuView.DoRefreshComplete();
	    					m_listCommuView.HideFooterView();
	    					return true;
	    				}
	    				else
	    				{
	    					if (m_nCurPageIndex != 0)
	    					{
	    						ToastUtil.shortShow(R.string.str_fail_get_communities);
		    					DoLoadLogoHide();
		    					setRefreshState(false);
		    					m_listCommuView.DoRefreshFailed();
		    					return false;
	    					}
	    					else
	    					{
	    						ToastUtil.shortShow(R.string.str_no_communites);
		    					DoLoadLogoHide();
		    					setRefreshState(false);
		    					m_listCommuView.DoRefreshComplete();
		    					m_listCommuView.HideFooterView();
		    					return true;
	    					}
	    				}
	    			}
	    			// The page index advances only on a non-empty page. Page 0, or any page when no
	    			// list is held yet, replaces the list with the parsed one, and later pages are
	    			// appended to that same list object.
	    			m_nCurPageIndex = msg.arg1;
	    			m_lockCommuData.lock();
	    			if (m_nCurPageIndex == 0 || null == m_listCommuData)
	    			{
	    				m_listCommuData = listCommus;
	    			}
	    			else
	    			{
	    				m_listCommuData.addAll(listCommus);
	    			}
	    			m_lockCommuData.unlock();
	    			m_listItemAdapter.notifyDataSetChanged();
	    			m_listCommuView.DoRefreshComplete();
	    			DoLoadLogoHide();
	    			setRefreshState(false);
	    			// Pages with fewer than 30 entries hide the footer.
	    			final int COMMU_MINCOUNT_SHOWFOOTERVIEW = 30;
	    			if (listCommus.size() >= COMMU_MINCOUNT_SHOWFOOTERVIEW)
	    			{
	    				float fYOffset = SGContextFactory.getScreenHeight();
		    			// The footer offset is the screen height minus the title bar: 1920 -
		    			// 159.936 + 0.5 gives 1760 px.
		    			fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
		    			m_listCommuView.ShowFooterView((int)(fYOffset + 0.5f));
	    			}
	    			else
	    			{
	    				m_listCommuView.HideFooterView();
	    			}
	    			// After a page-0 load, the list scrolls back to the first row.
	    			if (GetCommunityCount() > 0 && (m_nCurPageIndex == 0))
	    			{
	    				m_listCommuView.setSelection(0);
	    			}
	    		}
	    		else
	    		{
	    			ToastUtil.shortShow(R.string.str_fail_get_communities);
	    			DoLoadLogoHide();
	    			setRefreshState(false);
	    			m_listCommuView.DoRefreshFailed();
	    			return false;
	    		}
	    		
	    		
	    		break;
	    	case MSG_COMMUVIEW_GETCOMMU_FAILED:
	    		if (!IsRefreshing())	//have refresh data, discard this operation
	    		{
	    			return false;
	    		}
	    		// Redraws because refreshCommuData may already have emptied the list before the
	    		// failure.
	    		m_listItemAdapter.notifyDataSetChanged();
	    		m_listCommuView.DoRefreshFailed();
	    		DoLoadLogoHide();
	    		setRefreshState(false);
	    		ToastUtil.shortShow(R.string.str_fail_get_communities);
	    		break;
	    	case MSG_COMMUVIEW_LOADNEXTPAGE:
	    		// Ignored while another request is pending; with m_nCurPageIndex at 0 this
	    		// requests page 1.
	    		if (!IsRefreshing())
	    		{
	    			DoLoadLogoShow(m_waitingGetCommusDlgListener, 0);
	    			setRefreshState(true);
	    			if (!DoGetCommunityData(m_nCurPageIndex + 1))
	    			{
	    				DoLoadLogoHide();
	    				setRefreshState(false);
	    				m_listCommuView.DoRefreshFailed();
	    			}
	    		}
	    		break;
	    	case MSG_COMMUVIEW_REFRESH:
	    		// Unlike refreshCommuData, this keeps the current list on screen until page 0
	    		// arrives and replaces it.
	    		if (!IsRefreshing())
	    		{
	    			DoLoadLogoShow(m_waitingGetCommusDlgListener, 0);
	    			setRefreshState(true);
	    			if (!DoGetCommunityData(0))
	    			{
	    				DoLoadLogoHide();
	    				setRefreshState(false);
	    				m_listCommuView.DoRefreshFailed();
	    			}
	    		}
	    		break;
	    	}
			return true;
		}

	});
	
	/**
	 * When the room-select environment reports 2, the choice is stored there and the building view
	 * opens. Otherwise the choice becomes the current community and the home view is shown.
	 */
	private void DoEnteryCommunity(int nIndex)
	{
		SCCommunityBaseInfo commuInfo = GetOneCommunityByIndex(nIndex);
		if (null != commuInfo)
		{
			if (2 == DYRoomSelectManager.get().getEnvironment())
			{
				DYRoomSelectManager.get().setSelectedCommuInfo(commuInfo);
				DYSwitchViewManager.get().ShowBrotherModuleView(DYSelectBuildingView.ID_MODULE_VIEW, true);
			}
			else
			{
				SysConfigInfo.get().setCurCommuInfo(commuInfo);
				DYSwitchViewManager.get().ShowHomeView(true);
			}
		}
	}

	/**
	 * Row count and row contents come from the shared list, read under its lock.
	 */
	private class CommunityListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		public CommunityListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GetCommunityCount();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are not exposed; rows are bound directly by position in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CommunityListViewHolder holder;
			// New rows are inflated once, and the name width and arrow image are set only at that
			// point; recycled rows reuse the holder stored in the tag.
			if (null == convertView)
			{
				holder = new CommunityListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_noicon_select_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.noicon_select_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.noicon_select_list_item_name_text);
				holder.imgRightArrow = (ImageView)convertView.findViewById(R.id.noicon_select_list_item_rightarrow);
				holder.bottomDivider = (TextView)convertView.findViewById(R.id.noicon_select_list_item_bottom_divider);
				
				//update name width
				RelativeLayout.LayoutParams nameLayoutParams = 
						(RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
				nameLayoutParams.width = m_nListItemNameWidth;
				holder.nameText.setLayoutParams(nameLayoutParams);

				
				holder.imgRightArrow.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (CommunityListViewHolder)convertView.getTag();
			}
			
			// Only the final row shows the bottom divider; recycled rows must reset it both ways.
			if (position == (GetCommunityCount() - 1))
			{
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			
			// The lock is held while the row is read and its name is set.
			m_lockCommuData.lock();
			SCCommunityBaseInfo commuInfo = 
					(SCCommunityBaseInfo)m_listCommuData.get(position);
			final int nTmpCurIndex = position;
			// The click listener is replaced on every bind with the current position, so a
			// recycled row opens the entry it now shows.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DoEnteryCommunity(nTmpCurIndex);
				}});
			holder.nameText.setText(commuInfo.getCommuName());
			m_lockCommuData.unlock();
			
			return convertView;
		}
	}
	
	private final class CommunityListViewHolder
	{
		public RelativeLayout itemLayout;
		public TextView nameText;
		public ImageView imgRightArrow;
		public TextView bottomDivider;
	}
	
	/**
	 * Only a touch on the back item acts; the other callbacks are empty.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarTitleTouched() {
			
		}
	};
	
	/**
	 * Cancelling the loading dialog leaves the screen through the view manager's back handling.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetCommusDlgListener = new DYWaitingDialog.DYWaitingListener() {
		
		@Override
		public void waitingFinished() {
			
		}
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
			
		}
	};
}

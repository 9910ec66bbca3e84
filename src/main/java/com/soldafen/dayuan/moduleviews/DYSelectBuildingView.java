/*
 * Shows a paged, pull-to-refresh list of building names for the current community, and when a row
 * is tapped it stores that building and moves on to the unit selection view. Pull gestures and
 * forceRefresh start an HTTP request through DoGetBuildingData. The request's listener posts the
 * outcome to mHandler, which parses the reply, replaces or extends the shared building list, and
 * updates the footer and refresh state. The list is read by the adapter through lock-guarded
 * helpers, and m_bIsRefreshing keeps a new request from starting while one is flagged and makes
 * the handler drop replies once it is cleared. createModuleView must run before the show, hide and
 * back callbacks, because they use the views it looks up.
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
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectBuildingView extends DYBaseModuleView
{
	public static final int ID_MODULE_VIEW = DYSelectBuildingView.class.hashCode();
	
	private SGRelativeLayout	m_buildingRoot = null;
	/**
	 * Fraction of the screen width given to each row's name text; on a 1080-pixel-wide screen,
	 * 0.7*1080+0.5 = 756.5, which truncates to 756 pixels.
	 */
	private float				m_fNameWidthScale = 0.7f; 
	private int					m_nListItemNameWidth = 0;
	private RelativeLayout		m_layoutParent = null;
	private DYListView			m_listBuildingView = null;
	/**
	 * Null until a page arrives, and set back to null by refreshBuildingData and backBtnPressed;
	 * every access in this class holds m_lockBuildingData.
	 */
	private List<String>		m_listBuildingData = null;
	private BuildingListAdapter	m_listItemAdapter = null;
	private ReentrantLock		m_lockBuildingData = new ReentrantLock();
	/**
	 * Page index of the last non-empty page merged into the list; next-page loads ask for this
	 * value plus one.
	 */
	private int					m_nCurPageIndex = 0;
	
	private SGBarView			m_titleBar = null;
	private SGBarView.SGBarItem	m_backItem = null;
	
	/**
	 * Set when a request is started and cleared when its reply or failure is handled; replies that
	 * arrive while it is false are ignored.
	 */
	private boolean				m_bIsRefreshing = false;
	private ReentrantLock		m_lockRefreshState = new ReentrantLock();
	private DYWaitingDialog		m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Every read and write of the refresh flag goes through this setter and IsRefreshing, each
	 * holding m_lockRefreshState.
	 */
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
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id for the dialog text.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if (infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context)
	{
		m_buildingRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectbuilding, null);
		
		// Computed once here and applied to the name text of each newly inflated row in getView.
		m_nListItemNameWidth = (int) (m_fNameWidthScale*SGContextFactory.getScreenWidth() + 0.5f);
		
		m_titleBar = (SGBarView)m_buildingRoot.findViewById(R.id.buildingview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// The title bar takes 8.33% of the screen height; on a 1920-pixel screen, 1920*0.0833+0.5
		// = 160.44, giving 160.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight()*0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_select_building));

		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		m_layoutParent = (RelativeLayout)m_buildingRoot.findViewById(R.id.buildingview_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_layoutParent.getLayoutParams();
		// The list area starts just under the title bar, using the same formula, and takes the
		// rest of the height: 1920*0.9167+0.5 truncates to 1760, and 160+1760 = 1920.
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight()*0.0833f + 0.5f);
		layoutParam.height = (int) (0.9167f*SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutParent.setLayoutParams(layoutParam);

		m_listBuildingView = (DYListView)m_buildingRoot.findViewById(R.id.buildingview_list);
		m_listItemAdapter = new BuildingListAdapter(DYMainActivity.m_mainActivity);
		m_listBuildingView.setAdapter(m_listItemAdapter);
		m_listBuildingView.setFlingTriggerRefresh(false);
		m_listBuildingView.SetShowRefreshData(true);
		// Gestures only post messages, so every request start goes through the handler's check of
		// the refresh flag.
		m_listBuildingView.setonRefreshListener(new DYListView.OnRefreshListener() {
			@Override
			public void onPullDownRefresh() 
			{
				mHandler.sendEmptyMessage(MSG_BUILDINGVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh() 
			{
				mHandler.sendEmptyMessage(MSG_BUILDINGVIEW_LOADNEXTPAGE);
			}			
		});
	}

	@Override
	public int getModuleViewID() 
	{
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() 
	{
		return m_buildingRoot;
	}

	@Override
	public void afterShowModuleView() 
	{
		m_buildingRoot.setShowing(true);
		
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		
		// With no current community id, there is nothing to go back to, so the back item is
		// hidden.
		if (SysConfigInfo.get().getCurCommuID() <= 0)
			m_backItem.HideItem();
		else
			m_backItem.ShowItem();
		
		// After the delay, this only redraws whatever list is already held; it starts no request.
		mHandler.sendEmptyMessageDelayed(MSG_BUILDINGVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() 
	{
		m_buildingRoot.setShowing(false);
		
		m_titleBar.AfterHide();
	}

	@Override
	public void forceRefresh() 
	{
		refreshBuildingData();
	}

	/**
	 * Delay in milliseconds before the list is redrawn after the view is shown.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_BUILDINGVIEW_INITLISTDATA = 1;
	private final int MSG_BUILDINGVIEW_GETBUILDING_FINISHED = 2;
	private final int MSG_BUILDINGVIEW_GETBUILDING_FAILED	= 3;
	private final int MSG_BUILDINGVIEW_LOADNEXTPAGE = 21;
	private final int MSG_BUILDINGVIEW_REFRESH = 22;
	/**
	 * Handles the view's internal messages: redrawing on show, request results and failures, and
	 * the two pull gestures.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
			case MSG_BUILDINGVIEW_INITLISTDATA:
				InitListData();
				break;
			
			case MSG_BUILDINGVIEW_GETBUILDING_FINISHED:
				{
					// A reply that arrives after the flag was cleared, for example by a cancelled
					// or failed load, is discarded.
					if (!IsRefreshing())
						return false;
					
					final String strHtml = (String)msg.obj;				
					final SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(strHtml);
					// An unparsable reply or a reply without success status is treated as a failed
					// load, and the current list is kept.
					if (retData == null || !retData.isSuccessfulReturn())
					{
						ToastUtil.shortShow(R.string.str_fail_get_buildinges);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listBuildingView.DoRefreshFailed();
						
						return false;
					}
					
					@SuppressWarnings("unchecked")
					List<String> listBuildings = (List<String>)retData.getObjectData();
					// msg.arg1 is the page the request asked for. With current page 2, an empty
					// page 3 means the last page was reached. An empty page 0 while on page 2
					// counts as a failure. An empty page 0 while on page 0 means there are no
					// buildings.
					if (listBuildings.size() <= 0)
					{
						if (m_nCurPageIndex < msg.arg1)
						{					
							ToastUtil.shortShow(R.string.str_last_page_now);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listBuildingView.DoRefreshComplete();
							m_listBuildingView.HideFooterView();

							return true;
						}
						
						if (m_nCurPageIndex != 0)
						{
							ToastUtil.shortShow(R.string.str_fail_get_buildinges);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listBuildingView.DoRefreshFailed();
							return false;
						}else{
							ToastUtil.shortShow(R.string.str_no_buildinges);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listBuildingView.DoRefreshComplete();
							m_listBuildingView.HideFooterView();
						}
						return true;
					}
					
					// Page 0, or a list emptied by a reset, replaces the data; any later page is
					// appended to it.
					m_nCurPageIndex = msg.arg1;
					m_lockBuildingData.lock();
					if (m_nCurPageIndex == 0 || m_listBuildingData == null)
						m_listBuildingData = listBuildings;
					else
						m_listBuildingData.addAll(listBuildings);
					
					m_lockBuildingData.unlock();
					
					m_listItemAdapter.notifyDataSetChanged();
					m_listBuildingView.DoRefreshComplete();
					DoLoadLogoHide();
					setRefreshState(false);
					
					// A full page may be followed by more data, so offer the footer for loading the next one
					if (listBuildings.size() >= 30)
					{
						// The footer offset is the screen height minus the title bar:
						// 1920-159.94+0.5 truncates to 1760.
						float fYOffset = SGContextFactory.getScreenHeight();
						fYOffset -= (SGContextFactory.getScreenHeight() * 0.0833f);
						m_listBuildingView.ShowFooterView((int)(fYOffset + 0.5f));
					}
					else
					{
						m_listBuildingView.HideFooterView();
					}
					
					// Only a fresh first page scrolls the list back to the top; appended pages
					// keep the scroll position.
					if (GetBuildingCount() > 0 && m_nCurPageIndex == 0)
						m_listBuildingView.setSelection(0);
				}
				break;
				
			case MSG_BUILDINGVIEW_GETBUILDING_FAILED:
				if (!IsRefreshing())
					return false;
				
				// A failed or cancelled request leaves the held list as it was and only redraws
				// it.
				m_listItemAdapter.notifyDataSetChanged();
				m_listBuildingView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_buildinges);
				break;
				
			case MSG_BUILDINGVIEW_LOADNEXTPAGE:
				if (!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetBuildingsDlgListener, 0);
					setRefreshState(true);
					// If the request cannot be queued, the dialog and the flag are undone at once,
					// because no reply message will come.
					if (!DoGetBuildingData(m_nCurPageIndex+1))
					{
						DoLoadLogoHide();
						setRefreshState(false);
						m_listBuildingView.DoRefreshFailed();
					}
				}
				break;
				
			case MSG_BUILDINGVIEW_REFRESH:
				if (!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetBuildingsDlgListener, 0);
					setRefreshState(true);
					// Unlike refreshBuildingData, a pull-down keeps the old list on screen until
					// page 0 arrives.
					if (!DoGetBuildingData(0))
					{
						DoLoadLogoHide();
						setRefreshState(false);
						m_listBuildingView.DoRefreshFailed();
					}
				}
				break;
			}
			
			return true;
		}
	});
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) 
		{
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {}

		@Override
		public void onBarTitleTouched() {}		
	};
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetBuildingsDlgListener = new DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished() {}

		@Override
		public void waitingCanceled() 
		{
			// Cancelling the loading dialog leaves this view through the normal back path.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
		
	};
	
	/**
	 * Only redraws the list when data is already held; it never starts a request.
	 */
	private void InitListData()
	{
		m_lockBuildingData.lock();
		if (m_listBuildingData != null)
		{
			m_lockBuildingData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			m_lockBuildingData.unlock();
		}
	}
	
	private void refreshBuildingData()
	{
		// While a refresh is flagged, only the dialog is hidden and no second request is started.
		if (IsRefreshing())
		{
			DoLoadLogoHide();
		}
		else
		{
			DoLoadLogoShow(m_waitingGetBuildingsDlgListener, 0);
			m_lockBuildingData.lock();
			// The list is cleared before page 0 is requested, so the rows stay empty until the
			// reply is handled.
			m_listBuildingData = null;
			m_lockBuildingData.unlock();
			setRefreshState(true);
			if (!DoGetBuildingData(0))
			{
				setRefreshState(false);
				DoLoadLogoHide();
				// When queueing fails, the adapter is notified so the cleared list is drawn as
				// empty.
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean backBtnPressed() 
	{
		// Drops the held buildings and installs a fresh adapter built from the application
		// context, so the list is empty when the view is shown again.
		m_lockBuildingData.lock();
		m_listBuildingData = null;
		m_lockBuildingData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new BuildingListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listBuildingView.setAdapter(m_listItemAdapter);
		m_listBuildingView.HideFooterView();
		
		return false;
	}
	
	/**
	 * Returns 0 when no list is held.
	 */
	private int GetBuildingCount()
	{
		int nRet = 0;
		m_lockBuildingData.lock();
		if (m_listBuildingData != null)
			nRet = m_listBuildingData.size();
		m_lockBuildingData.unlock();
		
		return nRet;
	}
		
	/**
	 * Returns null when no list is held or nIndex is out of range; DoSelectedBuilding ignores taps
	 * in either case.
	 */
	private String GetOneBuildingByIndex(int nIndex)
	{
		String buildInfo = null;
		
		m_lockBuildingData.lock();
		if (m_listBuildingData != null && nIndex >= 0 && nIndex < m_listBuildingData.size())
		{
			buildInfo = m_listBuildingData.get(nIndex);
		}
		m_lockBuildingData.unlock();
		
		return buildInfo;
	}
	
	/**
	 * Fills the building-list URL template with a community id and the page index, and queues the
	 * request. The page index travels as the mission's user parameter, so the handler gets it back
	 * in msg.arg1. Returns true only when the URL parses and the worker accepts the mission; the
	 * result arrives later through mHandler.
	 */
	private boolean DoGetBuildingData(int nPageIndex)
	{
		boolean bResult = false;
		String strHttpAddr;
		
		// Environment 2 takes the community chosen in the room selector, and any other value takes
		// the configured current community.
		if (2 == DYRoomSelectManager.get().getEnvironment())
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetBuildingList(), DYRoomSelectManager.get().getSelectedCommuID(), nPageIndex);
		}
		else
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetBuildingList(), SysConfigInfo.get().getCurCommuID(), nPageIndex);
		}
		
		SCHttpMission mission = new SCHttpMission();
		try 
		{
			// Building a URL checks the address; a malformed one throws, is caught below, and the
			// method returns false.
			URL httpurl = new URL(strHttpAddr);   
			mission.setHttpUrl(httpurl.toString());
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) 
				{}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize)
				{}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) 
				{
					if (succesed)
					{
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						
						Message msg = new Message();
						msg.what = MSG_BUILDINGVIEW_GETBUILDING_FINISHED;
						msg.obj = strInfo;
						// Unboxes the Integer page index stored by setUserParam above.
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);	
					}
					else
					{
						mHandler.obtainMessage(MSG_BUILDINGVIEW_GETBUILDING_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) 
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_BUILDINGVIEW_GETBUILDING_FAILED, null).sendToTarget();
				}});
			
			if (SCHttpWorker.get().addMission(mission, 0))
		    {
		    	bResult = true;
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * Stores the tapped building, then opens the unit view as a sibling view in environment 2 and
	 * as a child view otherwise.
	 */
	private void DoSelectedBuilding(int nIndex)
	{
		String buildingInfo = GetOneBuildingByIndex(nIndex);
		if (buildingInfo != null)
		{
			if (2 == DYRoomSelectManager.get().getEnvironment())
			{
				DYRoomSelectManager.get().setSelectedBuildingInfo(buildingInfo);
				DYSwitchViewManager.get().ShowBrotherModuleView(DYSelectUnitView.ID_MODULE_VIEW, true);
			}
			else
			{
				DYRoomSelectManager.get().setSelectedBuildingInfo(buildingInfo);
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectUnitView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private final class BuildingListViewHolder
	{
        public RelativeLayout   itemLayout;
        public TextView			nameText;
        public ImageView		imgRightArrow;
        public TextView			bottomDivider;
	}
	
	/**
	 * Rows are counted from the shared list. getItem and getItemId return fixed values, and taps
	 * are handled by each row's click listener instead.
	 */
	private class BuildingListAdapter extends BaseAdapter
	{
		private LayoutInflater			mInflater = null;
		
		public BuildingListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return GetBuildingCount();
		}

		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
	        BuildingListViewHolder holder = null;
	        
	        // A row is inflated and set up only when no recycled view is given; a recycled row
	        // reuses its holder.
	        if (convertView == null) 
	        {
	        	holder = new BuildingListViewHolder();
	        	convertView = mInflater.inflate(R.layout.layout_noicon_select_list, null);
	            
	            holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.noicon_select_list_item_layout);
	            holder.nameText = (TextView)convertView.findViewById(R.id.noicon_select_list_item_name_text);
	            holder.imgRightArrow = (ImageView)convertView.findViewById(R.id.noicon_select_list_item_rightarrow);
	            holder.bottomDivider = (TextView)convertView.findViewById(R.id.noicon_select_list_item_bottom_divider);
	            
	            RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams)holder.nameText.getLayoutParams();
	            nameLayoutParams.width = m_nListItemNameWidth;
	            holder.nameText.setLayoutParams(nameLayoutParams);	
	            
	            holder.imgRightArrow.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());

	            convertView.setTag(holder);        
	        }
	        else
	        {
	            holder = (BuildingListViewHolder) convertView.getTag();
	        }
	        
	        // Only the last row shows its bottom divider.
	        if (position == GetBuildingCount() - 1)
	        {
	        	holder.bottomDivider.setVisibility(View.VISIBLE);
	        }
	        else
	        {
	        	holder.bottomDivider.setVisibility(View.GONE);
	        }
	        
	        // The lock is held while the entry is read and the text is set. The row shows the
	        // community name, a space and the building string. The click listener keeps the
	        // position, and the building is looked up by that index when the row is tapped.
	        m_lockBuildingData.lock();
	        String buildingInfo = m_listBuildingData.get(position);
	        final int nTmpCurIndex = position;
	        holder.itemLayout.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) 
				{
					DoSelectedBuilding(nTmpCurIndex);
				}});
	        
	        if (2 == DYRoomSelectManager.get().getEnvironment())
	        	holder.nameText.setText(String.format("%s %s", DYRoomSelectManager.get().getSelectedCommuName(), buildingInfo));
	        else
	        	holder.nameText.setText(String.format("%s %s", SysConfigInfo.get().getCurCommuName(), buildingInfo));
	        m_lockBuildingData.unlock();
			
			return convertView;
		}
		
	}
}

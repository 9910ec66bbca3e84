/*
 * Shows a paged list of discounted products fetched over HTTP, with one icon per row that is
 * downloaded and cached. Pull-down, forceRefresh and pull-up requests all end in doGetCheapData,
 * which queues an HTTP mission whose listener posts the outcome to mHandler. The handler parses
 * the JSON, replaces or extends m_listCheapData and refreshes the adapter and footer. While
 * binding a row, the adapter calls updateCheapIcon, which tracks per-URL download state and hands
 * new downloads to DownloadImgHandler; the download listener then redraws the rows that are still
 * on screen. Shared maps and the list are each guarded by their own ReentrantLock, and
 * m_bIsRefreshing keeps one list request outstanding at a time.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYCheapView extends DYBaseModuleView {

	/**
	 * Returned by getModuleViewID so the view switcher can address this module, as the detail
	 * view's ID is used in ShowDetailProduct.
	 */
	public static final int ID_MODULE_VIEW = DYCheapView.class.hashCode();
	
	private SGRelativeLayout m_cheapRoot = null;
	/**
	 * Both logo scales multiply the screen width, so the icon box is square while they are equal.
	 */
	private float m_fLogoImgWidthScale = 0.25f;
	private float m_fLogoImgHeightScale = 0.25f;
	private float m_fSignImgWidthScale = 0.2f;	//标记图标边长比例
	/**
	 * Pixel sizes computed once in createModuleView; e.g. a 1080 px wide screen gives
	 * 0.25*1080+0.5 = 270.5, truncated to 270.
	 */
	private int m_nLogoImgWidth = 0;
	private int m_nLogoImgHeight = 0;
	private int m_nSignImgWidth = 0;
	
	private RelativeLayout m_layoutList = null;
	private DYListView m_listCheapView = null;
	/**
	 * Loaded items, or null when nothing is loaded; read and written only under m_lockCheapData.
	 */
	private List<SCCheapInfo> m_listCheapData = null;
	private CheapListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockCheapData = new ReentrantLock();
	/**
	 * Last page that came back non-empty; pull-up requests the page after it.
	 */
	private int m_nCurPageIndex = 0;
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * Set before a list request is sent and cleared when its result is handled; results arriving
	 * while it is false are dropped.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Row position to icon view for rows that wait on a download, so the download listener can
	 * redraw them.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Download mission ID, taken from the icon URL's hashCode, mapped to that URL; an entry exists
	 * only while the download is pending.
	 */
	private Map<Long, String> m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-space top and bottom of the list area, the bounds used by isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Row position to the row view last bound for it; guarded by m_lockItemView.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Icon URL to its download status and to the row positions waiting on it.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockIconInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();	
	
	/**
	 * Delay in milliseconds between showing the view and re-binding any list already held.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	
	private final int MSG_CHEAPVIEW_INITLISTDATA = 1;
	private final int MSG_CHEAPVIEW_GETDATA_FINISHED = 2;
	private final int MSG_CHEAPVIEW_GETDATA_FAILED = 3;
	private final int MSG_CHEAPVIEW_LOADNEXTPAGE = 21;
	private final int MSG_CHEAPVIEW_REFRESH = 22;
	
	/**
	 * Both accessors go through m_lockRefreshState so the flag is read and written as one step.
	 */
	private void setRefreshState(boolean bIsRefreshing)
	{
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing()
	{
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * A Handler built without a Looper runs on the looper of the thread that constructs this view,
	 * so HTTP callbacks reach UI code only by posting messages here. The return value only tells
	 * Handler whether the callback consumed the message.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			boolean bRet = true;
			switch(msg.what)
			{
			case MSG_CHEAPVIEW_INITLISTDATA:
				InitListData();
				break;
				
			case MSG_CHEAPVIEW_GETDATA_FINISHED:
				// A result that arrives after back was pressed, or after the request state was
				// reset, is ignored.
				if(!IsRefreshing())
				{
					bRet = false;
					break;
				}
				
				// msg.obj holds the response body and msg.arg1 the page that was requested.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson( (String)msg.obj );
				if(retData != null && retData.isSuccessfulReturn())
				{
					List<SCCheapInfo> listCheaps = (List<SCCheapInfo>)retData.getObjectData();
					
					// An empty page has three outcomes. With current page 2 and page 3 requested,
					// it reports the last page. With current page 0 and page 0 requested, it
					// reports no products. With current page 2 and page 0 requested by a refresh,
					// it reports a failure and keeps the old list.
					if(listCheaps.size() <= 0)
					{
						if(m_nCurPageIndex < msg.arg1)
						{
							ToastUtil.shortShow(R.string.str_last_page_now);
							
							DoLoadLogoHide();
							setRefreshState(false);
					        m_listCheapView.DoRefreshComplete();
					        m_listCheapView.HideFooterView();
					        
							bRet = true;
							break;
						}
						else if(0 == m_nCurPageIndex)
						{
							ToastUtil.shortShow(R.string.str_no_cheap_products);
							
							DoLoadLogoHide();
							setRefreshState(false);
					        m_listCheapView.DoRefreshComplete();
					        m_listCheapView.HideFooterView();
					      
					    	bRet = true;
							break;
						}
						else
						{
							ToastUtil.shortShow(R.string.str_fail_get_cheap_products);
							
							DoLoadLogoHide();
							setRefreshState(false);
							m_listCheapView.DoRefreshFailed();
							
							bRet = false;
							break;
						}
					}
					
					// The page index advances only on a non-empty page, so an empty next page can
					// be asked for again.
					m_nCurPageIndex = msg.arg1;
					
					m_lockCheapData.lock();
					// Page 0, or any page while no list is held, replaces the list; later pages
					// append to it.
					if(0 == m_nCurPageIndex || m_listCheapData == null)
					{
						m_listCheapData = listCheaps;
					}
					else
					{
						m_listCheapData.addAll(listCheaps);
					}
					m_lockCheapData.unlock();
					
					// The adapter reads the count through GetActivityCount, so it picks up the new
					// or extended list.
					m_listItemAdapter.notifyDataSetChanged();
			        m_listCheapView.DoRefreshComplete();
			        
			        DoLoadLogoHide();
			        setRefreshState(false);
			        
			        // A page of 15 or more items may have more after it, so the footer is shown.
			        // On a 1920 px tall screen the footer offset is 1920-0.0833*1920 = 1760.06,
			        // plus 0.5, truncated to 1760.
			        if(listCheaps.size() >= 15)
			        {
			        	float fYOffset = SGContextFactory.getScreenHeight();
						fYOffset -= 0.0833f*SGContextFactory.getScreenHeight();
			        	m_listCheapView.ShowFooterView((int)(fYOffset+0.5f));
			        }
			        else
			        {
			        	m_listCheapView.HideFooterView();
			        }
			        
			        if(GetActivityCount() > 0)
			        {
			        	// Only a fresh first page scrolls back to the top; appended pages keep the
			        	// scroll position.
			        	if(0 == m_nCurPageIndex)
			        	{
			        		m_listCheapView.setSelection(0);
			        	}
			        }
			        
					break;
				}
				else
				{
					// Reached when the body did not parse or the server did not report success.
					ToastUtil.shortShow(R.string.str_fail_get_cheap_products);
					
					DoLoadLogoHide();
					setRefreshState(false);
			        m_listCheapView.DoRefreshFailed();
			        
					bRet = false;
					break;
				}
				
			// Posted for transport failures and cancelled missions; it carries no page, so the
			// list and page index stay as they are.
			case MSG_CHEAPVIEW_GETDATA_FAILED:
				if(!IsRefreshing())
				{
					bRet = false;
					break;
				}
				
				m_listItemAdapter.notifyDataSetChanged();
		        m_listCheapView.DoRefreshFailed();
		        
		        DoLoadLogoHide();
		        setRefreshState(false);
		        
		        ToastUtil.shortShow(R.string.str_fail_get_cheap_products);
				break;
				
			case MSG_CHEAPVIEW_LOADNEXTPAGE:
				// The busy flag is set before the request, so another pull while waiting does
				// nothing until the result is handled.
				if(!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetCheapsDlgListener,0);
					setRefreshState(true);
					
					boolean bRet2 = doGetCheapData(m_nCurPageIndex+1);
					// If the worker did not accept the mission, the dialog and busy flag are
					// undone at once, because no callback will come.
					if(!bRet2)
					{
						DoLoadLogoHide();
						setRefreshState(false);
						
						m_listCheapView.DoRefreshFailed();
					}
				}
				break;
				
			case MSG_CHEAPVIEW_REFRESH:
				// Pull-down asks for page 0; the handler then replaces the list instead of
				// appending.
				if(!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetCheapsDlgListener,0);
					setRefreshState(true);
					
					boolean bRet2 = doGetCheapData(0);	//第0页
					if(!bRet2)
					{
						DoLoadLogoHide();
						setRefreshState(false);
						
						m_listCheapView.DoRefreshFailed();
					}
				}
				break;
			};
			
			return bRet;
		}
	});
	
	/**
	 * Only the back item reacts; the other bar events are ignored.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}

		@Override
		public void onBarTitleTouched() {
			
		}}; 	
		
	private DYWaitingDialog.DYWaitingListener m_waitingGetCheapsDlgListener = new DYWaitingDialog.DYWaitingListener(){
	
		@Override
		public void waitingFinished() {
			
		}

		// Cancelling the loading dialog leaves the module through the same path as the back
		// button.
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}};
		
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener,int infoID) {
		if(0 == infoID)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,DYMainActivity.m_mainActivity.getResources().getString(infoID));
		
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}

	/**
	 * Inflates the layout and sizes it in fractions of the screen. The title bar takes 0.0833 of
	 * the height and the list takes the 0.9167 below it. On a 1920 px screen that is 160 + 1760 =
	 * 1920, filling the height.
	 */
	@Override
	public void createModuleView(Context context) {
		m_cheapRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_cheap, null);
   		
		m_nLogoImgWidth = (int)(m_fLogoImgWidthScale*SGContextFactory.getScreenWidth()+0.5f);
		m_nLogoImgHeight = (int)(m_fLogoImgHeightScale*SGContextFactory.getScreenWidth()+0.5f);
		m_nSignImgWidth = (int)(m_fSignImgWidthScale*SGContextFactory.getScreenWidth()+0.5f);
		
   		m_titleBar = (SGBarView) m_cheapRoot.findViewById(R.id.cheap_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(0.0833f*SGContextFactory.getScreenHeight()+0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_grouppurchase));	//设置Title串
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutList = (RelativeLayout) m_cheapRoot.findViewById(R.id.cheap_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
		layoutParam.topMargin = (int)(0.0833f*SGContextFactory.getScreenHeight()+0.5f);
		layoutParam.height = (int)(0.9167f*SGContextFactory.getScreenHeight()+0.5f);
		m_layoutList.setLayoutParams(layoutParam);
		
		// getLocationOnScreen includes the status bar, so its height is added to give bounds in
		// the same coordinates.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_listCheapView = (DYListView) m_cheapRoot.findViewById(R.id.cheap_view_list);
		m_listItemAdapter = new CheapListAdapter(DYMainActivity.m_mainActivity);
		m_listCheapView.setAdapter(m_listItemAdapter);
		
		// The refresh callbacks only post messages, so requests start from mHandler and share its
		// busy-flag checks.
		m_listCheapView.setFlingTriggerRefresh(false);
		m_listCheapView.SetShowRefreshData(true);
		m_listCheapView.setonRefreshListener(new DYListView.OnRefreshListener(){

			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_CHEAPVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_CHEAPVIEW_LOADNEXTPAGE);
			}});
	}

	@Override
	public int getModuleViewID() {
		return this.ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_cheapRoot;
	}

	/**
	 * Disables the bottom bar and schedules InitListData; the view only re-binds data it already
	 * holds and does not fetch here.
	 */
	@Override
	public void afterShowModuleView() {
		m_cheapRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		mHandler.sendEmptyMessageDelayed(MSG_CHEAPVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() {
		m_cheapRoot.setShowing(false);
		
		m_titleBar.AfterHide();
	}

	@Override
	public void forceRefresh() {
		refreshCheapData();
	}
	
	/**
	 * Re-notifies the adapter only when a list is held. The lock is released before notifying.
	 */
	private void InitListData()
	{
		m_lockCheapData.lock();
		if( m_listCheapData != null )
		{
			m_lockCheapData.unlock();
			
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			m_lockCheapData.unlock();
		}
	}
	
	/**
	 * Full reload. If a request is already in flight it just hides the dialog and returns.
	 * Otherwise it empties the download map, icon cache and row views before asking for page 0.
	 * Old download callbacks then find no mission entry and change nothing.
	 */
	private void refreshCheapData()
	{
		if(IsRefreshing())
		{
			DoLoadLogoHide();
			return ;
		}
		
		ClearWaitingDownloadMission();
		ClearIconInfo();
		ClearItemView();
		
		DoLoadLogoShow(m_waitingGetCheapsDlgListener,0);
		
		m_lockCheapData.lock();
		m_listCheapData = null;
		m_lockCheapData.unlock();
		
		m_listItemAdapter.notifyDataSetChanged();
		
		setRefreshState(true);
		
		boolean bRet =  doGetCheapData(0);	//第0页
		// The mission was not queued, so the busy flag and dialog are reset and the now-empty list
		// is shown.
		if(!bRet)
		{
			setRefreshState(false);
			DoLoadLogoHide();
			
			m_listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Drops the list and all icon and row tracking, and installs a fresh adapter built on the
	 * application context. The busy flag is cleared, so a late list response is ignored by the
	 * handler.
	 */
	@Override
	public boolean backBtnPressed() {
		ClearWaitingDownloadMission();
		
		m_lockCheapData.lock();
		m_listCheapData = null;
		m_lockCheapData.unlock();
		
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();//清空原有数据
		
		m_listItemAdapter = null;
		
		m_listItemAdapter = new CheapListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listCheapView.setAdapter(m_listItemAdapter);
		
		m_listCheapView.HideFooterView();
		
		setRefreshState(false);
		
		return false;
	}
	
	/**
	 * Item count for the adapter; 0 while no list is held.
	 */
	private int GetActivityCount()
	{
		int nRet = 0;
		
		m_lockCheapData.lock();
		if(m_listCheapData != null)
			nRet = m_listCheapData.size();
		m_lockCheapData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null for an out-of-range index or when no list is held, so click handlers on stale
	 * rows do nothing.
	 */
	private SCCheapInfo GetOneCheapByIndex(int nIndex)
	{
		SCCheapInfo cheapInfo = null;
		
		m_lockCheapData.lock();
		if(m_listCheapData != null && nIndex >= 0 && nIndex < m_listCheapData.size())
			cheapInfo = m_listCheapData.get(nIndex);
		m_lockCheapData.unlock();
		
		return cheapInfo;
	}
	
	/**
	 * Builds the request URL from the configured format, the current user ID and the page number.
	 * The page is kept as the mission's user param and comes back as msg.arg1. Returns true only
	 * if SCHttpWorker accepted the mission; a malformed URL is caught and yields false.
	 */
	private boolean doGetCheapData(int nPageIndex) {
		boolean bRet = false;
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCheapList(), 
				SysConfigInfo.get().GetCurUserID(),
				nPageIndex);
		
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			
			mission.setHttpUrl(httpurl.toString());
			mission.setUserParam(nPageIndex);//记录请求的页码
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) 
					{		
						// Decodes the body with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						
						Message msg = new Message();
						msg.what = MSG_CHEAPVIEW_GETDATA_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else{
						mHandler.obtainMessage(MSG_CHEAPVIEW_GETDATA_FAILED, null).sendToTarget();
						
						return;
					}
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
				}

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {					
				}

				// A cancelled mission is reported the same way as a failed one.
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_CHEAPVIEW_GETDATA_FAILED, null).sendToTarget();
				}});
			
			if(SCHttpWorker.get().addMission(mission, 0) == true)
			{
				bRet = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	/**
	 * Decides what the icon view shows from the per-URL status: 0 not yet downloaded, 1
	 * downloading, 2 downloaded, any other value shows the logo. A status entry is created the
	 * first time a URL is seen. m_lockIconInfo is taken before m_lockDownloadMission, the same
	 * order the download listener uses.
	 */
	private void updateCheapIcon(int nPosition, SGCustomLoadImageView imgView, String strIconAddr)
	{
		if(strIconAddr != null && !strIconAddr.isEmpty())
		{
			m_lockIconInfo.lock();
			
			DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
			if(iconInfo == null)
			{
				iconInfo = new DYUserHeadBmpInfo();
				m_mapIconInfo.put(strIconAddr, iconInfo);
			}
			
			int nStatus = iconInfo.getDownloadStatus();
			switch(nStatus)
			{
			case 0:	//尚未下载
				{
					m_lockDownloadMission.lock();
					
					if( m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode()) == null )
					{
						m_mapItemIconImageView.put(nPosition, imgView);
						
						// The local file name is the text after the last slash, e.g. "a/b.png"
						// gives "b.png". A URL without a slash is marked 3 and shows the logo.
						int nFileNameIndex = strIconAddr.lastIndexOf("/");
						if(nFileNameIndex >= 0)
						{
							String strFileName = strIconAddr.substring(nFileNameIndex+1);	//存储的文件名

							String strLocalDir = String.format("%s/%s",DYCacheFactory.get().getThumbImageCacheRoot(),
									"/property");
							
							DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
							mission.setMissionID(strIconAddr.hashCode());
							mission.setHttpAddr(strIconAddr);
							mission.setLocalDir(strLocalDir);
							mission.setLocalName(strFileName);
							mission.setListener(m_iconImgDownloadListener);
							
							// The result code sets the status. 0 means queued: the status becomes
							// 1 and the position and mission are recorded. 1 means the file is
							// already local: the status becomes 2 and the path is taken from the
							// view. -1 sets status 3 and 2 sets status 4.
							int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
							if(nRetStatus == 0)
							{
								iconInfo.setDownloadStatus(1);
								iconInfo.addIndexToList(nPosition);
								
								m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
							}
							else if(-1 == nRetStatus)
							{
								iconInfo.setDownloadStatus(3);
							}
							else if(1 == nRetStatus)
							{
								//本地已存在
								iconInfo.setDownloadStatus(2);
								iconInfo.setHeadLocalFile( imgView.GetCustomImagePath() );
							}
							else if(2 == nRetStatus)
							{
								iconInfo.setDownloadStatus(4);
							}
						}
						else
						{
							iconInfo.setDownloadStatus(3);
							
							//此处的imgView一定是可见的
							imgView.setDrawMode(4);
							imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
							imgView.invalidate();
						}
					}
					
					m_lockDownloadMission.unlock();
				}
				break;
			case 1:	//下载中
				{
					// A download is already running, so this row shows the logo and adds its
					// position, letting the completion callback update it too.
					m_lockDownloadMission.lock();
					
					m_mapItemIconImageView.put(nPosition, imgView);
					
					imgView.setDrawMode(4);
					imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
					imgView.invalidate();
					
					iconInfo.addIndexToList(nPosition);
					
					m_lockDownloadMission.unlock();
				}
				break;
			case 2:	//下载完成
				{
					//此处的imgView一定是可见的
					imgView.setDrawMode(3);
					imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
					imgView.AfterShow();
				}
				break;
			default:
				{
					//此处的imgView一定是可见的
					imgView.setDrawMode(4);
					
					Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
					
					// The bitmap is only replaced, and the view only invalidated, when it differs
					// from what is already shown.
					if(bmp != imgView.getImage())
					{
						imgView.setImage( bmp );
						imgView.invalidate();
					}
				}
				break;
			}
			
			m_lockIconInfo.unlock();
		}
		else
		{
			//此处的imgView一定是可见的
			imgView.setDrawMode(4);
			
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
				
			if(bmp != imgView.getImage())
			{
				imgView.setImage( bmp );
				imgView.invalidate();
			}
		}
	}
	
	/**
	 * Stores the chosen item in DYPropertyShowManager before opening the detail module.
	 */
	private void ShowDetailProduct(int nIndex)
	{
		SCCheapInfo cheapInfo = GetOneCheapByIndex(nIndex);
    	if(cheapInfo != null)
    	{
    		DYPropertyShowManager.get().setCurCheapInfo(cheapInfo);
    		DYSwitchViewManager.get().ShowChildModuleView(DYCheapDetailView.ID_MODULE_VIEW, true);
    	}
	}
	
	/**
	 * Forgets pending missions and their views. Downloads still running then find no entry when
	 * they finish.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearIconInfo()
	{
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Clears each tracked row's icon bitmap before dropping the row map, so recycled rows do not
	 * show an icon from the old list.
	 */
	private void ClearItemView()
	{
		m_lockItemView.lock();
		for(int i=0; i < m_mapItemView.size(); i++)
		{
			View view = m_mapItemView.valueAt(i);
			CheapListViewHolder holder = (CheapListViewHolder)view.getTag();
			holder.imgIcon.ReloadImageBitmap(null);
		}
				
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * A row counts as visible only when its index is below the list's last visible position and
	 * its screen span overlaps the list area. With bounds 220 to 2140, a row at top 180 with
	 * height 100 ends at 280 > 220, so it is visible. Rows with no recorded view are not visible.
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bRet = false;
		
		if(nItem < m_listCheapView.getLastVisiblePosition())
		{
			m_lockItemView.lock();
			View itemView = m_mapItemView.get(nItem);
			if(itemView == null)
			{
				m_lockItemView.unlock();
				return false;
			}
			
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			
			int nViewHeight = itemView.getHeight();
			
			int nViewTop = location[1];
			int nViewBottom = nViewTop + nViewHeight;
			
			if( nViewTop < m_nListViewTopPos )
			{
				if(nViewBottom > m_nListViewTopPos)
					bRet = true;
			}
			else if(nViewTop < m_nListViewBottomPos)
			{
				bRet = true;
			}
			
			m_lockItemView.unlock();
		}
		
		return bRet;
	}
	
	/**
	 * Refuses emptied or expired items with a toast, emptied checked first. Guests are sent to
	 * login, with 24 recorded as the module to return to; logged-in users go to the order view.
	 * The item is stored in DYPropertyShowManager in both cases.
	 */
	private void doBuy(int nIndex)
	{
		SCCheapInfo cheapInfo = GetOneCheapByIndex(nIndex);
		if(cheapInfo != null)
		{
			if(1 == cheapInfo.getEmptied())
			{
				ToastUtil.shortShow(R.string.str_emptied_cannot_buy);
				return ;
			}
			
			if(1 == cheapInfo.getExpired())
			{
				ToastUtil.shortShow(R.string.str_expired_cannot_buy);
				return ;
			}
			
			DYPropertyShowManager.get().setCurCheapInfo(cheapInfo);
			
			if(SysConfigInfo.get().IsCurGuestUser())		
			{
				ToastUtil.longShow(R.string.str_login_before_newcheaporder);
				
				DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(24);	//登录后返回的模块
				
				DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
			}
			else	//一定要登陆其才能进入
			{
				DYSwitchViewManager.get().ShowChildModuleView(DYNewCheapOrderView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	/**
	 * Rows are addressed only by position: getItem returns null and getItemId returns 0.
	 */
	private  class CheapListAdapter extends BaseAdapter{

		 private LayoutInflater mInflater;
		 
		 public CheapListAdapter(Context context) {
			 mInflater = LayoutInflater.from(context);  
		 }

		@Override
		public int getCount() {
			return GetActivityCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			CheapListViewHolder holder = null;  
  
            // A new row is inflated, sized and styled once, and its holder is stored in the tag.
            // Recycled rows reuse the holder from the tag.
            if (convertView == null) {  
                holder = new CheapListViewHolder();    
                convertView = mInflater.inflate(R.layout.layout_cheap_product_list, null);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.cheap_product_list_item_bklayout);
                holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.cheap_product_list_item_icon_layout);
                holder.imgIcon = (SGCustomLoadImageView) convertView.findViewById(R.id.cheap_product_list_item_iconimg);
                holder.layoutSign = (RelativeLayout) convertView.findViewById(R.id.cheap_product_list_item_signlayout);
                holder.imgSign = (SGImageView) convertView.findViewById(R.id.cheap_product_list_item_signimg);
                holder.signText = (TextView) convertView.findViewById(R.id.cheap_product_list_item_signtxt);
                holder.dateText = (TextView) convertView.findViewById(R.id.cheap_product_list_item_datetxt);
                holder.nameText = (TextView) convertView.findViewById(R.id.cheap_product_list_item_name_text);
                holder.priceText = (TextView) convertView.findViewById(R.id.cheap_product_list_item_price_text);
                holder.orgPriceText = (TextView) convertView.findViewById(R.id.cheap_product_list_item_originalprice_text);
                
                holder.txtBuyNow = (TextView) convertView.findViewById(R.id.cheap_product_list_item_buynow);
                
                holder.imgIcon.setDrawMode(4);
                holder.imgIcon.ReloadImageBitmap( DYGeneralImageRes.get().getLogoImageBitmap() );	//默认使用logo图，后面会动态更新
                
                LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)holder.iconLayout.getLayoutParams();
                iconParams.width = m_nLogoImgWidth;
                iconParams.height = m_nLogoImgHeight;
                holder.iconLayout.setLayoutParams(iconParams);
                
                RelativeLayout.LayoutParams signParams = (RelativeLayout.LayoutParams)holder.layoutSign.getLayoutParams();
                signParams.width = m_nSignImgWidth;
                signParams.height = m_nSignImgWidth;
                holder.layoutSign.setLayoutParams(signParams);
                
                holder.imgSign.setHeadImage();
                holder.imgSign.setBorderColor( DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.cheap_view_list_item_sign_bk_color) );
                holder.imgSign.setBorderWidth(1);
                holder.imgSign.setHeadFillColor( DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.cheap_view_list_item_sign_bk_color) );
                
                // Original price is drawn struck through, with anti-aliasing kept on.
                holder.orgPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
                
                convertView.setTag(holder);  
            }
            else{
            	holder = (CheapListViewHolder)convertView.getTag();
            }
            
            m_lockItemView.lock();
            // Maps this position to the row being bound. A position that used this view before
            // keeps its entry until ClearItemView runs.
            if(convertView != m_mapItemView.get(position))
            {
            	 m_mapItemView.put(position, convertView);
            }
            m_lockItemView.unlock();
            
            // The position is tagged on the icon so onFinished can check the view still shows that
            // row before drawing into it.
            holder.imgIcon.setTag(R.id.cheap_product_list_item_iconimg, position);
            final int nIndex = position;
            // Listeners are reset on every bind, because a recycled row must act on its new
            // position.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShowDetailProduct(nIndex);
				}});
            
            holder.txtBuyNow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doBuy(nIndex);
				}
            });
            
            // Held for the whole bind; the list is non-null here because getCount is 0 without
            // one.
            m_lockCheapData.lock();
            
            final SCCheapInfo cheapInfo = m_listCheapData.get(position);	
           
            holder.nameText.setText(cheapInfo.getCheapName());
            holder.priceText.setText(DYUtils.getMoneyStandardString(cheapInfo.getUnitPrice()));
            
            // Original price is shown only when present and non-empty.
            if(cheapInfo.getOriginalPrice() != null && cheapInfo.getOriginalPrice().length() > 0)
            {
            	holder.orgPriceText.setVisibility(View.VISIBLE);
            	holder.orgPriceText.setText(DYUtils.getMoneyStandardString(cheapInfo.getOriginalPrice()));
            }
            else
            {
            	holder.orgPriceText.setVisibility(View.GONE);
            }
            
            String strIconAddr = cheapInfo.getCheapIconAddr();
            
            updateCheapIcon(position, holder.imgIcon, strIconAddr);
            
            int nEmptied = cheapInfo.getEmptied();
			int nExpired = cheapInfo.getExpired();
			// Emptied takes precedence over expired. The remaining-time text is shown only when
			// neither applies and an end date exists.
			if(1 == nEmptied)
			{
				holder.layoutSign.setVisibility(View.VISIBLE);
				holder.dateText.setVisibility(View.GONE);
				holder.signText.setText(R.string.str_emptied);
			}
			else if(1 == nExpired)
			{
				holder.layoutSign.setVisibility(View.VISIBLE);
				holder.dateText.setVisibility(View.GONE);
				holder.signText.setText(R.string.str_expired);
			}
			else
			{
				holder.layoutSign.setVisibility(View.GONE);
					
				if(cheapInfo.getEndDate() != null)
				{
					holder.dateText.setVisibility(View.VISIBLE);
					holder.dateText.setText(DYUtils.getRemainDateDescByDate(cheapInfo.getEndDate()));
				}
				else
					holder.dateText.setVisibility(View.GONE);
			}
    			
            m_lockCheapData.unlock();

			return convertView;
		}
		 
	}
	
	/**
	 * Both callbacks look up the URL by mission ID. If the entry is gone because a refresh or back
	 * press cleared it, nothing but the removal happens. Otherwise they set the status and redraw
	 * those waiting positions that are still visible. The entry is removed afterwards, so a later
	 * bind of that URL relies on its status rather than on this map.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

				@Override
				public void onFailed(long lMissionID) {
					m_lockIconInfo.lock();
					m_lockDownloadMission.lock();
					
					String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
					if(strHttpFile != null)
					{
						DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
						if(iconInfo != null)
						{
							iconInfo.setDownloadStatus(3);
						}
						
						List<Integer> listIndex = iconInfo.getIndexList();
						if(listIndex != null)
						{
							for(Integer nPosition : listIndex)
							{
								if(isListItemVisible(nPosition))
								{
									//此处的imgView一定是可见的
									SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
		    						if(imgView != null)
		    						{
		    							imgView.setDrawMode(4);
		    							imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
		    							imgView.invalidate();
		    						}
								}
							}
						}

					}
					
					m_mapDownloadIconMissionToHttp.remove(lMissionID);
					m_lockDownloadMission.unlock();
					m_lockIconInfo.unlock();
				}

				@Override
				public void onFinished(long lMissionID, String strImagePath) {
					m_lockIconInfo.lock();
					m_lockDownloadMission.lock();
					
					String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
					if(strHttpFile != null)
					{
						DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
						if(iconInfo != null)
						{
							iconInfo.setDownloadStatus(2);
							iconInfo.setHeadLocalFile(strImagePath);
						}
						
						List<Integer> listIndex = iconInfo.getIndexList();
						if(listIndex != null)
						{
							for(Integer nPosition : listIndex)
							{
								if(isListItemVisible(nPosition))
								{
									//此处的imgView一定是可见的
		    						SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
		    						// Skips views recycled to another position since the download
		    						// started, so a finished icon is not drawn into the wrong row.
		    						if(imgView != null && nPosition.equals(imgView.getTag(R.id.cheap_product_list_item_iconimg)))
		    						{
		    							imgView.setDrawMode(3);
		    							imgView.SetCustomImage(0, strImagePath, 7);
		    							imgView.AfterShow();
		    						}
								}
							}
						}
					}
					
					m_mapDownloadIconMissionToHttp.remove(lMissionID);
					m_lockDownloadMission.unlock();
					m_lockIconInfo.unlock();
				}
		
			};
	 
	/**
	 * Row widgets cached in each row view's tag; ClearItemView reads imgIcon through it.
	 */
	private final class CheapListViewHolder{ 
		public LinearLayout itemLayout;
		public RelativeLayout iconLayout;
	    public SGCustomLoadImageView imgIcon;
	    public RelativeLayout layoutSign;
	    public SGImageView imgSign;
        public TextView signText;
        public TextView dateText;
        public TextView nameText;
        public TextView priceText;
        public TextView orgPriceText;
	    public TextView txtBuyNow;
	} 

}

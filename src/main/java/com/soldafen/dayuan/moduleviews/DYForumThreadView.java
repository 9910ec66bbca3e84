/*
 * Shows a paged list of forum threads fetched from the server, and lets the user open a thread,
 * its author, its pictures, its praisers or a reply, praise a thread, or start a new one. HTTP
 * missions post their results as messages to mHandler, whose callback swaps in a new page, updates
 * the refresh and praise flags and drives the pull-to-refresh list. ThreadListAdapter.getView
 * binds each row under m_lockThreadData and queues avatar and thumbnail downloads. The two
 * download listeners map mission IDs back to row positions and repaint only rows that
 * isListItemVisible reports on screen. The thread list, avatar states, row views and mission maps
 * are reset together when a new page arrives or the module is left.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYPraiseUserHeadBmpInfo;
import com.soldafen.dayuan.basedata.DYThumbBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPraiseUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYReplyManager;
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
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYForumThreadView extends DYBaseModuleView{

	/**
	 * The module ID is the class's identity hash code, so it is fixed within one process but may
	 * differ between runs; getModuleViewID returns it and ShowPraiseUsers passes it on as the
	 * parent ID.
	 */
	public static final int ID_MODULE_VIEW = DYForumThreadView.class.hashCode();
	
	//界面相关
	private SGRelativeLayout     						            m_forumRoot = null;
	
	// 主题列表
	private DYListView 									        m_listThreadView = null;
	/**
	 * The current page of threads; null means no page is loaded, and the adapter then reports a
	 * count of 0. A new page replaces this list as a whole and is never appended to it.
	 */
	private List<SCForumThreadBaseInfo> 				        m_listThreadData = null;
	private ThreadListAdapter 						  	            m_listItemAdapter = null;
	/**
	 * Guards m_listThreadData. getView holds it for the whole row bind, and wherever locks nest it
	 * is taken before the thumbnail, avatar and mission locks.
	 */
	private ReentrantLock 								        m_lockThreadData = new ReentrantLock();
	
	/**
	 * Avatar side length as a fraction of screen width: on a 1080-pixel-wide screen, 1080 × 0.0972
	 * + 0.5 = 105.48, which truncates to 105 pixels.
	 */
	private final float                                         m_fItemHeadWidthScale = (float)(0.0972); 
	private int                                                 m_nItemHeadWidth = 0;
	
	/**
	 * Zero-based index of the page on screen. It is set only when a fetched page has at least one
	 * thread, so an empty response never moves it.
	 */
	private int                                                 m_nCurPageIndex = 0;
	
	//标题栏
	private SGBarView                                           m_titleBar = null;
	private SGBarView.SGBarItem                                 m_backItem = null;
	private SGBarView.SGBarItem                                 m_postItem = null;
	
	//是否正在刷新
	private boolean                                             m_bIsRefreshing = false;
	/**
	 * Lock for m_bIsRefreshing. The flag is true from the moment a page request is queued until
	 * its result or failure message is handled. While it is set, new load requests are ignored;
	 * while it is clear, arriving page results are dropped.
	 */
	private ReentrantLock									    m_lockRefreshState = new ReentrantLock();
	
	//是否正在点赞
	private boolean                                             m_bIsPraising = false;
	/**
	 * Lock for m_bIsPraising, which is set while a praise request is in flight so that repeated
	 * taps send only one request.
	 */
	private ReentrantLock									    m_lockPraiseState = new ReentrantLock();
	
	//列表中是否显示图像  非wifi环境下折叠显示
	private boolean                                             m_bShowPic = true;
	
	// ListView可见内容区域
	private int                                                 m_nListViewTopPos = 0;
	/**
	 * Screen-space vertical bounds of the list area. They are computed once in createModuleView
	 * and compared with row positions from getLocationOnScreen in isListItemVisible.
	 */
	private int                                                 m_nListViewBottomPos = 0;
	
	//下载中的图像控件映射
	private SparseArray<SGCustomLoadImageView>                  m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Like the author map above, these map a row position to the view showing the first or second
	 * praiser's avatar, so a finished avatar download can find where to draw.
	 */
	private SparseArray<SGCustomLoadImageView>                  m_mapItemPraiseUser1ImageView = new SparseArray<SGCustomLoadImageView>();
	private SparseArray<SGCustomLoadImageView>                  m_mapItemPraiseUser2ImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Row position to thumbnail view; filled in getView and read by m_thumbImgDownloadListener.
	 */
	private SparseArray<SGCustomLoadImageView>                  m_mapItemThumbImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Thumbnail mission ID to row position. An entry is added when a download is queued, and
	 * either listener callback removes it.
	 */
	private Map<Long, Integer>                                  m_mapDownloadMissionToPosition = new HashMap<Long, Integer>(); //位置和下载任务的映射表
	/**
	 * Avatar mission ID to avatar address, which lets m_headImgDownloadListener find the matching
	 * state in m_mapHeadInfo.
	 */
	private Map<Long, String>                                   m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>(); //下载任务到http地址的映射
	/**
	 * Guards the view maps and both mission maps. Where it nests with m_lockHeadInfo or
	 * m_lockThumbInfo, it is taken after them.
	 */
	private ReentrantLock									    m_lockDownloadMission = new ReentrantLock();
	
	//当前显示的列表项
	private SparseArray<View>                                   m_mapItemView = new SparseArray<View>();
	/**
	 * Guards m_mapItemView. It is taken last, inside isListItemVisible, even while the mission
	 * lock is held.
	 */
	private ReentrantLock										m_lockItemView = new ReentrantLock();
	
	//当前显示的主题的缩略图信息
	private List<DYThumbBmpInfo>                                m_listThumbInfo = new ArrayList<DYThumbBmpInfo>();
	/**
	 * Holds one entry per thread in m_listThreadData, in the same order, so a row position indexes
	 * both lists; it is rebuilt each time a page arrives.
	 */
	private ReentrantLock 								        m_lockThumbInfo = new ReentrantLock();
	
	//头像映射表  所有列表项目中显示的用户头像(用户头像 点赞用户1 点赞用户2)
	private Map<String, DYPraiseUserHeadBmpInfo>                m_mapHeadInfo = new HashMap<String, DYPraiseUserHeadBmpInfo>();
	/**
	 * Guards m_mapHeadInfo, which keeps one download state per distinct avatar address, shared by
	 * every row and slot that shows that address.
	 */
	private ReentrantLock 									    m_lockHeadInfo = new ReentrantLock();
	
	//进度等待对话框
	private DYWaitingDialog 								    m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds between afterShowModuleView and the MSG_FORUMVIEW_INITLISTDATA rebind.
	 */
	private final int                                           TIMEINTERVAL_INITLISTDATA = 260;
	
	/**
	 * Message codes for mHandler. The HTTP callbacks send the finished and failed codes; the
	 * list's refresh listener sends the page codes.
	 */
	private final int                                           MSG_FORUMVIEW_INITLISTDATA = 1;
	private final int                                           MSG_FORUMVIEW_GETTHREAD_FINISHED = 2;
	private final int                                           MSG_FORUMVIEW_GETTHREAD_FAILED = 3;
	private final int                                           MSG_FORUMVIEW_REQUESTPRAISE_FINISHED = 4;
	private final int                                           MSG_FORUMVIEW_REQUESTPRAISE_FAILED = 5;
	private final int                                           MSG_FORUMVIEW_LOADNEXTPAGE = 15;
	private final int                                           MSG_FORUMVIEW_LOADPREVPAGE = 16;
	
	// 主线程Handler 用于处理消息
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		// Runs on the thread whose looper mHandler was bound to when this view was constructed, so
		// list and widget updates from HTTP callbacks all pass through here.
		public boolean handleMessage(Message msg) 
		{	
			switch(msg.what)
			{
			case MSG_FORUMVIEW_INITLISTDATA:
			{
				InitListData();
			}
			break;
			// Handles a fetched page: msg.obj carries the raw response text and msg.arg1 the page
			// index that was requested.
			case MSG_FORUMVIEW_GETTHREAD_FINISHED:
			{
				// 如果没在刷新则丢弃消息
				if(!IsRefreshing())
					return false;
				
				String strRetData = (String)msg.obj;
				@SuppressWarnings("unchecked")
				SCBaseServerData cretData = (SCBaseServerData)JsonUtil.ParseCommonJson(strRetData);
				// A parse failure or an unsuccessful server return falls through to the else
				// branch, which ends the refresh as failed and keeps the old page.
				if(cretData!=null && cretData.isSuccessfulReturn())
				{
					List<SCForumThreadBaseInfo> listThreads = (List<SCForumThreadBaseInfo>)cretData.getObjectData();
					if(listThreads == null)
					{
						ToastUtil.shortShow(R.string.str_fail_get_forum_threads);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listThreadView.DoRefreshFailed();
						return false;
					}
					else 
					{
						// Traced with the current page at 2. A non-empty page 3 sets the index to
						// 3. An empty page 3 keeps page 2 and reports the last page. An empty page
						// 1 counts as a failure. Only an empty page while on page 0 clears the
						// list and shows the no-threads toast.
						int nCount = listThreads.size();
						if(nCount > 0)
						{
							//下面是获取成功取得数据 则先设置当前页号
							m_nCurPageIndex = msg.arg1;
						}
						else 
						{
							// 请求的页号大于当前页号却返回0条数据 说明已是最后一页
							if(m_nCurPageIndex < msg.arg1)
							{
								// The previous page stays on screen; only the dialog, the refresh
								// flag and the footer change, and true is returned because the
								// response itself was valid.
								ToastUtil.shortShow(R.string.str_last_page_now);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listThreadView.DoRefreshComplete();
								m_listThreadView.HideFooterView();
								return true;
							}
							
							// 当前不是第0页却返回0条数据 则不正常 进入异常流程
							if(m_nCurPageIndex != 0)
							{
								ToastUtil.shortShow(R.string.str_fail_get_forum_threads);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listThreadView.DoRefreshFailed();
								return false;
							}
								
							//收到0条数据 则提示暂时无主题
							ToastUtil.shortShow(R.string.str_no_threads);
						}
						
						//清空等待的下载任务 以及缩略图信息  图标等资源
						ClearWaitingDownloadMission();
						// The pending mission maps were cleared just before this, so callbacks for
						// the old page find no position and leave the new rows alone.
						m_lockThreadData.lock();
						m_listThreadData = listThreads;
						m_lockThreadData.unlock();						
						// Avatar states and the row-view map belong to the old page's positions,
						// so they are dropped before the adapter rebinds.
						ClearHeadInfo();
						ClearItemView();
						
						// 设置每条主题缩略图列表
						ClearThumbInfo();
						// Builds the thumbnail list in step with listThreads. getView indexes it
						// by row position, so both lists must be the same length before
						// notifyDataSetChanged.
						m_lockThumbInfo.lock();
						
						for(SCForumThreadBaseInfo tmpThreadInfo : listThreads)
						{
							m_listThumbInfo.add(new DYThumbBmpInfo(tmpThreadInfo.getPicAddr()));
						}
						
						m_lockThumbInfo.unlock();
						
						m_listItemAdapter.notifyDataSetChanged();
						m_listThreadView.DoRefreshComplete();
						DoLoadLogoHide();
						setRefreshState(false);
						// The footer is shown only when the page held at least 15 threads. Its
						// offset equals the list height, for example 0.9167 × 1920 + 0.5, which
						// truncates to 1760 on a 1920-pixel screen.
						if(nCount >= 15)
						{
							float fYOffset = 0.9167f*(float)SGContextFactory.getScreenHeight();
							m_listThreadView.ShowFooterView((int)(fYOffset+0.5f));
						}
						else 
						{
							m_listThreadView.HideFooterView();
						}
						
						if(0 == m_nCurPageIndex)
							m_listThreadView.SetShowRefreshData(true);
						else
							m_listThreadView.SetShowRefreshData(false);
						
						//设置列表默认显示项目为第0条记录以显示最新的结果
						if(GetThreadCount() > 0)
							m_listThreadView.setSelection(0);
					}
				}
				else
				{
					ToastUtil.shortShow(R.string.str_fail_get_forum_threads);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listThreadView.DoRefreshFailed();
					return false;
				}
			}
			break;
			// Covers both transport failure and cancellation. It is ignored when no refresh is
			// pending; otherwise it ends the refresh and leaves the shown page untouched.
			case MSG_FORUMVIEW_GETTHREAD_FAILED:
			{
				if(!IsRefreshing())
					return false;
				
				m_listThreadView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_forum_threads);
			}
			break;
			// Handles a praise response. Every exit path clears the praise flag so that the next
			// tap can send a new request.
			case MSG_FORUMVIEW_REQUESTPRAISE_FINISHED:
			{
				String strRetData = (String)msg.obj;
				@SuppressWarnings("unchecked")
				SCBaseServerData cretData = (SCBaseServerData)JsonUtil.ParseCommonJson(strRetData);
				if(cretData == null)
				{
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					return false;
				}
				
				if(!cretData.isSuccessfulReturn())
				{
					// Return code -19 gets its own toast, str_praised_thread; any other failure
					// code shows the generic praise-failure toast.
					if(-19 == cretData.getRetCode())
						ToastUtil.shortShow(R.string.str_praised_thread);
					else 
						ToastUtil.shortShow(R.string.str_request_praised_failed);
					
					setPraiseState(false);
					return false;
				}
				
				SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)cretData.getObjectData();
				if(retInfo == null)
				{
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					return false;
				}
				
				// A response for a user other than the current one is dropped without a toast, and
				// the counts stay unchanged.
				if(!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID()))
				{
					setPraiseState(false);
					return false;
				}
				
				UpdateThreadPraiseInfo(retInfo);
				setPraiseState(false);
			}
			break;
			case MSG_FORUMVIEW_REQUESTPRAISE_FAILED:
				{
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					DoLoadLogoHide();
				}
			break;
			// Pull-up requests the page after the current one. If the mission cannot be queued,
			// the flag is cleared and the list is told the refresh failed.
			case MSG_FORUMVIEW_LOADNEXTPAGE:
			{
				// 判断当前是否已经在刷新
				if(IsRefreshing())
					break;
				
				setRefreshState(true);
				if(!DoGetThreadData(m_nCurPageIndex+1))
				{
					setRefreshState(false);
					m_listThreadView.DoRefreshFailed();
				}
			}
			break;
			case MSG_FORUMVIEW_LOADPREVPAGE:
			{
				// 判断当前是否已经在刷新
				if(IsRefreshing())
					break;
				
				// 加载上一页 已是第0页时重新加载第0页
				int nPageIndex = m_nCurPageIndex;
				// Pull-down example: from page 2 it requests page 1, and from page 0 it reloads
				// page 0.
				if(nPageIndex > 0)
					nPageIndex--;
				
				setRefreshState(true);
				if(!DoGetThreadData(nPageIndex))
				{
					setRefreshState(false);
					m_listThreadView.DoRefreshFailed();
				}
			}
			break;
				default:
					break;
			}
			
			return true;
		}
	});
	
	private SGBarView.OnBarItemListener                         m_BarItemListener = new SGBarView.OnBarItemListener(){
		
		@Override
		public void onBarTitleTouched() {
			
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}
		
		// The back item returns to the previous module; the post item opens the new-thread editor,
		// or login for guests.
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
			else if(item == m_postItem)
			{
				DoWriteNewForumThread();
			}
		}
	};
	
	/**
	 * Rebinds the list after the view is shown, but only when a page is already loaded. The lock
	 * is released before notifying, so it is not held across the rebind.
	 */
	private void InitListData()
	{
		// 判断数据是否存在
		m_lockThreadData.lock();
		if(m_listThreadData != null)
		{
			m_lockThreadData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else 
		{	
			m_lockThreadData.unlock();
		}
	}
	
	/**
	 * The flag accessors wrap a plain boolean in its own lock, so the setters and getters used by
	 * the handler, the click paths and the refresh paths all go through the same lock.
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
	
	private void setPraiseState(boolean bIsPraising)
	{
		m_lockPraiseState.lock();
		m_bIsPraising = bIsPraising;
		m_lockPraiseState.unlock();
	}
	
	private boolean IsPraising()
	{
		m_lockPraiseState.lock();
		boolean bIsPraising = m_bIsPraising;
		m_lockPraiseState.unlock();
		
		return bIsPraising;
	}
	
	//显示等待图标的回调接口
	private DYWaitingDialog.DYWaitingListener m_waitingGetThreadsDlgListener = new DYWaitingDialog.DYWaitingListener(){
		public void waitingFinished() {
		}
		
		// Cancelling the waiting dialog leaves this module instead of only closing the dialog.
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed(); // 点取消 意味着退到上层
		}
	};
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID. The dialog is always started on the main activity.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if(0 == infoID)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else 
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}

	/**
	 * Sizes the title bar and the list from the screen height. On a 1920-pixel screen the bar is
	 * 0.0833 × 1920 + 0.5, which truncates to 160 pixels; the list starts 160 pixels down and is
	 * 1760 pixels tall. The list, adapter and title bar fields used by the other methods are
	 * created here.
	 */
	@Override
	public void createModuleView(Context context) 
	{
		m_forumRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_forum, null);
		
		m_titleBar = (SGBarView)m_forumRoot.findViewById(R.id.forumview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height =(int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_recommend));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_postItem = new SGBarView.SGBarItem(context);
		m_postItem.SetImageID(R.drawable.sc_post_new_icon);
		m_titleBar.AddBarItem(m_postItem, 3);
		
		// 留出右边空余边
		m_titleBar.SetPaddingRight(0.0217f);
		
		// Computed before the adapter exists, because getView sizes every newly inflated row's
		// avatar with it.
		m_nItemHeadWidth = (int)(SGContextFactory.getScreenWidth()*m_fItemHeadWidthScale+0.5f);
		
		RelativeLayout listLayout = (RelativeLayout)m_forumRoot.findViewById(R.id.forumview_list_layout);
		RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams)listLayout.getLayoutParams();
		listParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		listParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		listLayout.setLayoutParams(listParam);
		
		// 列表在屏幕上的可见区域 用于判断列表项是否可见
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + listParam.topMargin;
		// With a 60-pixel status bar and a 160-pixel top margin, the visible band runs from 220 to
		// 220 + 1760 = 1980.
		m_nListViewBottomPos = m_nListViewTopPos + listParam.height; 
		
		m_listThreadView = (DYListView)m_forumRoot.findViewById(R.id.forumview_list);
		m_listItemAdapter = new ThreadListAdapter(DYMainActivity.m_mainActivity);
		m_listThreadView.setAdapter(m_listItemAdapter);
		// Pull gestures post messages instead of fetching directly, so every load goes through the
		// refresh-flag checks in mHandler.
		m_listThreadView.setFlingTriggerRefresh(false);
        m_listThreadView.setonRefreshListener(new DYListView.OnRefreshListener() {
        	public void onPullDownRefresh() 
        	{
				mHandler.sendEmptyMessage(MSG_FORUMVIEW_LOADPREVPAGE);
        	}
			
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_FORUMVIEW_LOADNEXTPAGE);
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
		return m_forumRoot;
	}

	/**
	 * When the only-on-Wi-Fi picture setting equals 1, thumbnails are shown only on Wi-Fi;
	 * otherwise they are always shown. getView reads the flag, so the change takes effect on the
	 * next bind, which the delayed INITLISTDATA message triggers.
	 */
	@Override
	public void afterShowModuleView() 
	{
		if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting())
		{
			if(!SeanUtil.isWifi(DYMainActivity.m_mainActivity))
				m_bShowPic = false;
			else
				m_bShowPic = true;
		}
		else 
		{
			m_bShowPic = true;
		}
		
		m_forumRoot.setShowing(true);
		
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		
		// 设置列表初始数据
		mHandler.sendEmptyMessageDelayed(MSG_FORUMVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() 
	{
		m_forumRoot.setShowing(false);	
		m_titleBar.AfterHide();
	}
	
	/**
	 * Leaving the module drops the page, the avatar states, the row views and the pending mission
	 * maps, then binds a fresh adapter, so the next visit starts empty. Both flags are cleared, so
	 * page results still in flight are dropped when they arrive.
	 */
	@Override
	public boolean backBtnPressed() 
	{
		ClearWaitingDownloadMission();
		m_lockThreadData.lock();
		m_listThreadData = null;
		m_lockThreadData.unlock();
		
		ClearHeadInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_mapItemPraiseUser1ImageView.clear();
		m_mapItemPraiseUser2ImageView.clear();
		m_lockDownloadMission.unlock();
		
		//重新创建列表的Adapter
		m_listItemAdapter = null;
		m_listItemAdapter = new ThreadListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listThreadView.setAdapter(m_listItemAdapter);
		m_listThreadView.HideFooterView();
		
		setRefreshState(false);
		setPraiseState(false);
		return false;
	}
	
	/**
	 * Environment 1 titles the list as recommended threads and environment 2 as the user's own
	 * threads; the same values pick the request URL in DoGetThreadData. The waiting dialog is
	 * shown first, and refreshThreadData hides it at once if a load is already running.
	 */
	@Override
	public void forceRefresh()
	{
		if(1 == DYPropertyShowManager.get().getCurEnvironment())
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_recommend));
		}
		else if(2 == DYPropertyShowManager.get().getCurEnvironment())
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_forumthread));
		}
		
		m_titleBar.invalidate();
		
		DoLoadLogoShow(m_waitingGetThreadsDlgListener, 0); // 加载前 显示正在等待图标
		
		refreshThreadData();
	}
	
	/**
	 * Reloads from page 0. It clears the same state as backBtnPressed, binds a new adapter and
	 * requests page 0. The waiting dialog stays up until mHandler handles the result or failure.
	 */
	private void refreshThreadData()
	{
		if(IsRefreshing())
		{
			DoLoadLogoHide();
		}
		else 
		{
			//清空等待的下载任务 以及缩略图信息
			ClearWaitingDownloadMission();
			
			m_lockThreadData.lock();
			m_listThreadData = null;
			m_lockThreadData.unlock();
			
			ClearHeadInfo();
			ClearItemView();
			
			m_listItemAdapter.notifyDataSetChanged();
			
			m_lockDownloadMission.lock();
			m_mapItemHeadImageView.clear();
			m_mapItemPraiseUser1ImageView.clear();
			m_mapItemPraiseUser2ImageView.clear();
			m_lockDownloadMission.unlock();
			
			//重新创建列表的Adapter
			m_listItemAdapter = null;
			m_listItemAdapter = new ThreadListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
			m_listThreadView.setAdapter(m_listItemAdapter);
			m_listThreadView.HideFooterView();
			
			// The flag is set before queuing so the IsRefreshing check in mHandler accepts the
			// result; it is cleared again if queuing fails.
			setRefreshState(true);
			if(!DoGetThreadData(0))
			{
				setRefreshState(false);
				DoLoadLogoHide();
			}
		}
	}
	
	/**
	 * Returns 0 while no page is loaded, and the adapter reports this value as its count.
	 */
	private int GetThreadCount()
	{
		int nRet = 0;
		m_lockThreadData.lock();
		if(m_listThreadData != null)
			nRet = m_listThreadData.size();
		
		m_lockThreadData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null for an index outside the current page or when no page is loaded. Every click
	 * path below checks for null, so a stale index does nothing.
	 */
	private SCForumThreadBaseInfo GetOneThreadByIndex(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = null;
		m_lockThreadData.lock();
		
		if(m_listThreadData != null && nIndex >= 0 && nIndex < m_listThreadData.size())
		{
			threadInfo = m_listThreadData.get(nIndex);
		}
		
		m_lockThreadData.unlock();
		
		return threadInfo;
	}
	
	/**
	 * Applies a successful praise locally instead of refetching. It finds the thread whose ID
	 * matches the response key: for example, a count of 4 becomes 5, the former first praiser
	 * moves to slot 2, the current user takes slot 1, and the me-praised mark is set. Only the
	 * first match changes, and the list rebinds only if a match was found.
	 */
	private void UpdateThreadPraiseInfo(SCUserOperateRetInfo praiseInfo)
	{
		if(praiseInfo != null)
		{
			boolean bFound = false;
			m_lockThreadData.lock();
			if(m_listThreadData != null)
			{
				for(SCForumThreadBaseInfo info : m_listThreadData)		
				{
					if(info.getThreadID().equals(praiseInfo.getKeyID()))
					{
						// 更新点赞数量
						info.setPraisedCount(info.getPraisedCount().intValue()+1);
						// 更新点赞用户信息 1变2 新变1
						info.setPraisedUserID2(info.getPraisedUserID1());
						info.setPraisedUserHeadAddr2(info.getPraisedUserHeadAddr1());
						
						SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
						info.setPraisedUserID1(curUser.getUserid());
						info.setPraisedUserHeadAddr1(curUser.getHeadPath());
						
						//更新是否自己点赞
						info.setMePraised(1);
						
						bFound = true;
						break;
					}
				}
			}
			
			m_lockThreadData.unlock();
			
			if(bFound)
				m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Builds the page URL from the community ID, the user ID and the page index, queues an HTTP
	 * mission and returns whether it was queued. The page index travels as the mission's user
	 * parameter and comes back in msg.arg1. Any exception while building or queuing is printed and
	 * the method returns false.
	 */
	private boolean DoGetThreadData(int nPageIndex)
	{
		boolean bResult = false;
		
		String strHttpAddr = "";
		if(1 == DYPropertyShowManager.get().getCurEnvironment())
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetForumThreadList(), 
					    SysConfigInfo.get().getCurCommuID(), SysConfigInfo.get().GetCurUserID(), nPageIndex);
		}
		else if(2 == DYPropertyShowManager.get().getCurEnvironment())
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetMyForumThreadsURL(), SysConfigInfo.get().getCurCommuID(),
					    SysConfigInfo.get().GetCurUserID(), nPageIndex);
		}
		
		SCHttpMission mission = new SCHttpMission();	
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setUserParam(nPageIndex);
			
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) 
				{
					
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if(succesed)
					{
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						
						Message msg = new Message();
						msg.what = MSG_FORUMVIEW_GETTHREAD_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else 
					{
						mHandler.obtainMessage(MSG_FORUMVIEW_GETTHREAD_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancellation is reported exactly like a failed download.
					mHandler.obtainMessage(MSG_FORUMVIEW_GETTHREAD_FAILED, null).sendToTarget();
				}
			});
			
			// The return value says only whether the worker accepted the mission; the outcome
			// arrives later through the listener.
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * The thread is stored as the current forum thread before the post view is shown as a child
	 * module.
	 */
	private void DoShowDetail(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
		if(threadInfo == null)
			return;
		
		// 设置当前主题后切换至详情界面
		DYPropertyShowManager.get().setCurForumThread(threadInfo);
		
		DYSwitchViewManager.get().ShowChildModuleView(DYForumPostView.ID_MODULE_VIEW, true);
	}
	
	/**
	 * If the author is the current user, the user's own info view opens. For any other author, the
	 * author is stored in DYOtherUserManager first and the other-user view opens.
	 */
	private void DoShowAuthorInfo(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
		if(threadInfo == null)
			return;
		
		if(threadInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID()))
		{
			DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
		}
		else 
		{
			DYOtherUserManager.get().setOtherUser(threadInfo.getAuthorID(), threadInfo.getAuthorAlias(), threadInfo.getAuthorHeadAddr());
			DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * The attachment settings are all set before the switch; the selection index is getPicIndex()
	 * minus one, so 1 becomes 0.
	 */
	private void DoShowAtta(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
		if(threadInfo == null)
			return;
		
		//设置当前显示的位置
		DYAttachInfoManager.get().SetAttachType(1);
		DYAttachInfoManager.get().SetSwitchAttachType(1);
		DYAttachInfoManager.get().SetAttachSelIndex(threadInfo.getPicIndex()-1);
		DYAttachInfoManager.get().SetAttachThreadID(threadInfo.getThreadID());
		
		// 切换至图集浏览
		DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
	}
	
	/**
	 * Guests are sent to login with module code 5 recorded, and no praise request is made.
	 */
	private void DoClickPraise(int nIndex)
	{
		if(SysConfigInfo.get().IsCurGuestUser())
		{
			ToastUtil.longShow(R.string.str_login_before_praise);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(5);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else 
		{
			DoRealPraise(nIndex);
		}
	}
	
	/**
	 * The praise flag is set before queuing so that a second tap returns early; if queuing fails,
	 * the flag is cleared at once and a toast is shown.
	 */
	private void DoRealPraise(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
		if(threadInfo == null)
			return;
		
		// 防止UI快速点击
		if(IsPraising())
			return;
		
		setPraiseState(true);
		if(!DoRequestPraise(threadInfo.getThreadID()))
		{
			ToastUtil.shortShow(R.string.str_failed_praised);
			setPraiseState(false);
		}
	}
	
	/**
	 * Formats the praise URL from the thread ID and the current user ID, marks the mission as
	 * request type 2 and queues it. The response goes to MSG_FORUMVIEW_REQUESTPRAISE_FINISHED; a
	 * failure or cancellation goes to MSG_FORUMVIEW_REQUESTPRAISE_FAILED.
	 */
	private boolean DoRequestPraise(long lThreadID)
	{
		boolean bResult = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfPraiseForumThread(), lThreadID, SysConfigInfo.get().GetCurUserID());		
		SCHttpMission mission = new SCHttpMission();	
		
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) 
				{
					
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if(succesed)
					{
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_FORUMVIEW_REQUESTPRAISE_FINISHED, strInfo).sendToTarget();
					}
					else 
					{
						mHandler.obtainMessage(MSG_FORUMVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) 
				{
					mHandler.obtainMessage(MSG_FORUMVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bResult;
	}
	
	/**
	 * Guests are sent to login with module code 4 recorded; logged-in users go to the new-thread
	 * editor.
	 */
	private void DoWriteNewForumThread()
	{
		if(SysConfigInfo.get().IsCurGuestUser())
		{
			ToastUtil.longShow(R.string.str_login_before_newforumthread);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(4);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else 
		{
			DYSwitchViewManager.get().ShowChildModuleView(DYPostNewForumThreadView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Hands this module's ID, the thread ID and the thread itself to DYPraiseUserManager before
	 * opening the praise-user list.
	 */
	private void ShowPraiseUsers(int nIndex)
	{
		SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
		if(threadInfo==null)
			return;
		
		//设置参数
		DYPraiseUserManager.get().setParentModuleViewID(getModuleViewID());
		DYPraiseUserManager.get().setKeyID(threadInfo.getThreadID());
		DYPraiseUserManager.get().setKeyObj(threadInfo);
		DYSwitchViewManager.get().ShowChildModuleView(DYPraiseUserView.ID_MODULE_VIEW, true);
	}
	
	/**
	 * Fills imgView with the avatar at strHeadAddr; nType picks the slot: 0 for the author, 1 for
	 * the first praiser, 2 for the second. An empty address gets the default bitmap, which is set
	 * only if the view shows something else. Otherwise the shared state in m_mapHeadInfo decides:
	 * 0 queues a download, 1 records this position for later painting, 2 draws the cached file,
	 * and any other state shows the default.
	 */
	private void UpdateUserHead(int nPosition, int nType, SGCustomLoadImageView imgView, String strHeadAddr)
	{
		if(strHeadAddr==null || strHeadAddr.isEmpty())
		{
			//设置默认头像
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			
			return;
		}		
		
		// 加同步锁 避免线程同步问题
		m_lockHeadInfo.lock();
		
		DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if(headInfo == null)
		{
			headInfo = new DYPraiseUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		
		int nStatus = headInfo.getDownloadStatus();
		switch(nStatus)
		{
		// The view is recorded before queuing so that the finished-download callback can find it
		// by position.
		case 0: //未下载 添加至下载列表
        {
        	m_lockDownloadMission.lock();
        	if(m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) != null)
        	{
        		m_lockDownloadMission.unlock();
        		break;
        	}
        	
        	// 先存放控件引用映射
        	switch(nType)
	    	{
	    	case 0:
	    		m_mapItemHeadImageView.put(nPosition, imgView);
	    		break;
	    	case 1:
	    		m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
	    		break;
	    	case 2:
	    		m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
	    		break;
	    	}
    		
			// The cache file name is the text after the last slash; an address ending in /a/b.jpg
			// is cached as b.jpg under the head directory.
			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
			if(nFileNameIndex >= 0)
			{
				String strFileName = strHeadAddr.substring(nFileNameIndex+1);
				String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
				mission.setMissionID(strHeadAddr.hashCode());
				mission.setHttpAddr(strHeadAddr);
				mission.setLocalDir(strLocalDir);					
				mission.setLocalName(strFileName);
				mission.setListener(m_headImgDownloadListener);
				
				// The return code sets the new state: 0 means queued (state 1, position recorded,
				// mission mapped), -1 means it failed before (state 3), 1 means already cached
				// (state 2, path read from the view), and 2 means the file does not exist (state
				// 4).
				int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
				if(0 == nRetStatus)
				{
					// 添加任务至任务列表成功
					headInfo.setDownloadStatus(1); //设置状态为正在下载					
						
					switch(nType)
			    	{
			    	case 0:
			    		headInfo.addIndexToList(nPosition);
			    		break;
			    	case 1:
			    		headInfo.addPraiseUser1IndexToList(nPosition);
			    		break;
			    	case 2:
			    		headInfo.addPraiseUser2IndexToList(nPosition);
			    		break;
			    	}
					
					// Only queued missions are mapped, so the head listener recognises nothing
					// else.
					m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
				}
				else if(-1 == nRetStatus)
				{
					// 原文件下载失败 无需重试
					headInfo.setDownloadStatus(3);
				}
				else if(1 == nRetStatus)
				{
					// 缓存文件存在 直接更新
					headInfo.setDownloadStatus(2); 
					headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
				}
				else if(2 == nRetStatus)
				{
					// 文件不存在
					headInfo.setDownloadStatus(4);
				}
			}
			else 
			{
				// URL地址中没有文件名 无法下载
				headInfo.setDownloadStatus(3);
				
				// 设置默认头像
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
			}
			m_lockDownloadMission.unlock();
        }
		break;
		// Another row has already started this download. This position is added to the slot's
		// index list, and the default avatar is shown until the callback repaints it.
		case 1: //正在下载
		{
			m_lockDownloadMission.lock();
			switch(nType)
	    	{
	    	case 0:
				m_mapItemHeadImageView.put(nPosition, imgView);
				
				headInfo.addIndexToList(nPosition);
	    		break;
	    	case 1:
				m_mapItemPraiseUser1ImageView.put(nPosition, imgView);
				
				headInfo.addPraiseUser1IndexToList(nPosition);
	    		break;
	    	case 2:
	    		m_mapItemPraiseUser2ImageView.put(nPosition, imgView);
				
	    		headInfo.addPraiseUser2IndexToList(nPosition);
	    		break;
	    	}
			
			// 设置默认头像
			imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			imgView.invalidate();
			m_lockDownloadMission.unlock();
		}
		break;
		// The cached file is loaded into the view directly; no mission is involved.
		case 2: //已下载
		{
			imgView.setDrawMode(1);
			imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
			imgView.AfterShow();
		}
		break;
		default: //下载失败 文件不存在或状态出错
		{
			//设置默认头像
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
		break;
		}
		
		m_lockHeadInfo.unlock();
	}
	
	/**
	 * Drops the pending avatar views and both mission maps, so later callbacks for old missions
	 * find nothing and change no rows.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_mapItemPraiseUser1ImageView.clear();
		m_mapItemPraiseUser2ImageView.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapDownloadMissionToPosition.clear();
		m_lockDownloadMission.unlock();
	}
	
	/**
	 * The thumbnail callbacks take m_lockThumbInfo and then m_lockDownloadMission, the same order
	 * as getView, and always remove the mission from the position map before returning.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener()
	{
		@Override
		public void onFailed(long lMissionID) 
		{
			// 图标下载失败 更新缓存信息 显示默认的Logo图片
			m_lockThumbInfo.lock();
			m_lockDownloadMission.lock();
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
	    	// A position beyond the current thumbnail list is ignored.
	    	if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size())
	    	{
	    		DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
	    		if(thumbInfo!=null)
	    			thumbInfo.setDownloadStatus(3);
	    		
	    		// 判断Item当前是否显示在当前可视范围内
	    		if(isListItemVisible(position))
	    		{
	    			// Only rows on screen are repainted; an off-screen row picks up the new state
	    			// from m_listThumbInfo the next time getView binds it.
	    			SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position);
	    			if(imgView != null)
	    			{
	    				imgView.setDrawMode(4);
	    				imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
	    			}
	    		}
	    	}
	    	
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockThumbInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) 
		{
			m_lockThumbInfo.lock();
			m_lockDownloadMission.lock();
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
	    	if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size())
	    	{
	    		DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
	    		if(thumbInfo!=null)
	    		{
	    			thumbInfo.setDownloadStatus(2);
	    			thumbInfo.setLocalFile(strImagePath);
	    		}
	    		
	    		// 判断Item当前是否显示在当前可视范围内
	    		if(isListItemVisible(position))
	    		{
	    			SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position);
	    			if(imgView != null)
	    			{
	    				// 先隐藏 设置图片后再重新显示
	    				imgView.AfterHide();
	    				// The view is hidden before the new path is set and shown again
	    				// afterwards, matching getView's reload path.
	    				imgView.setDrawMode(3);
	    				imgView.SetCustomImage(0, strImagePath, 8);
	    				imgView.AfterShow();
	    			}
	    		}
	    	}
			
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockThumbInfo.unlock();
		}
	};
	
	/**
	 * The avatar callbacks resolve the mission to an address, update that address's shared state,
	 * and then repaint every visible position listed for each of the three slots.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() 
	{
		@Override
		public void onFinished(long lMissionID, String strImagePath) 
		{
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null)
				{
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				// 需查找图片是否在可视范围内
				List<Integer> listIndex = headInfo.getIndexList();
				// These positions were recorded by UpdateUserHead while the download was pending;
				// each one is checked for visibility on its own.
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setDrawMode(3);
			    				imgView.SetCustomImage(0, strImagePath, 7);
			    				imgView.AfterShow();
			    			}
						}
					}
				}
				
				listIndex = headInfo.getPraiseUser1IndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setDrawMode(3);
			    				imgView.SetCustomImage(0, strImagePath, 7);
			    				imgView.AfterShow();
			    			}
						}
					}
				}
				
				listIndex = headInfo.getPraiseUser2IndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setDrawMode(3);
			    				imgView.SetCustomImage(0, strImagePath, 7);
			    				imgView.AfterShow();
			    			}
						}
					}
				}			
			}
			
			// The mission is removed whether or not its address was found, so the map keeps only
			// pending downloads.
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
		
		@Override
		public void onFailed(long lMissionID) 
		{
			// On failure the state becomes 3, so later binds show the default avatar without
			// retrying.
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null)
				{
					headInfo.setDownloadStatus(3);
				}
				
				// 需查找图片是否在可视范围内
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
			    			SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			    				imgView.invalidate();
			    			}
			    		}
					}
				}
				
				listIndex = headInfo.getPraiseUser1IndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
			    			SGCustomLoadImageView imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			    				imgView.invalidate();
			    			}
			    		}
					}
				}
				
				listIndex = headInfo.getPraiseUser2IndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)			
					{
						if(isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
			    			if(imgView != null)
			    			{
			    				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			    				imgView.invalidate();
			    			}
						}
					}
				}
			}
			
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();		
			m_lockHeadInfo.unlock();
		}
	};
	
	private void ClearHeadInfo()
	{
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	private void ClearThumbInfo()
	{
		m_lockThumbInfo.lock();
		m_listThumbInfo.clear();
		m_lockThumbInfo.unlock();
	}
	
	private void ClearItemView()
	{
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * Uses the row view last bound to the position; a row counts as visible if it overlaps the
	 * band from m_nListViewTopPos to m_nListViewBottomPos. With a band of 220 to 1980, a row at
	 * 200 that is 100 pixels tall ends at 300, past 220, so it is visible. A row at 2000 is not
	 * above 1980, so it is hidden. An unbound position is never visible.
	 */
	private boolean isListItemVisible(int nItem)
	{	
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if(itemView == null)
		{
			m_lockItemView.unlock();
			return false; // 不存在返回不可见
		}
			
		int[] location = new int[2];
		itemView.getLocationOnScreen(location);
		int nViewHeight = itemView.getHeight();
		int nViewTop = location[1];
		
		boolean bRet = false;
		if(nViewTop < m_nListViewTopPos)
			bRet = (nViewTop + nViewHeight) > m_nListViewTopPos;
		else
			bRet = nViewTop < m_nListViewBottomPos;
		
		m_lockItemView.unlock();
		
		return bRet;
	}
	
	/**
	 * Guests are sent to login with module code 6 recorded. For others, the thread is stored as
	 * the reply target with type 1 before the reply view opens.
	 */
	private void DoClickReply(int nIndex)
	{
		if(SysConfigInfo.get().IsCurGuestUser())
		{
			ToastUtil.longShow(R.string.str_login_before_reply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(6);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else 
		{
			SCForumThreadBaseInfo threadInfo = GetOneThreadByIndex(nIndex);
			if(threadInfo != null)
			{
				DYReplyManager.get().setCurReplyData(1, threadInfo.getThreadID(), threadInfo);
				DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
			}
		}
	}
		
	// 项目列表适配器
	private class ThreadListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public ThreadListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			// The count follows the thread list directly, so calling notifyDataSetChanged after
			// replacing or nulling m_listThreadData is enough to resize the list.
			return GetThreadCount();
		}

		@Override
		public Object getItem(int position) 
		{
			// Rows read their thread from m_listThreadData by position, so item and ID lookups are
			// not used.
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return 0;
		}

		/**
		 * Binds the row at position from m_listThreadData while holding m_lockThreadData
		 * throughout; inside it, m_lockThumbInfo and then m_lockDownloadMission are taken, in that
		 * order.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ThreadListViewHolder holder;
			// A new row is inflated once, its child views are cached in a holder, its avatars are
			// made round and the author avatar is sized to m_nItemHeadWidth; a recycled row reuses
			// the holder stored in its tag.
			if (convertView == null) 
			{
				holder=new ThreadListViewHolder();  
				convertView = mInflater.inflate(R.layout.layout_forum_thread_list, null);
				
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.forumthread_list_item_bklayout);
				
				holder.imgHead = (SGCustomLoadImageView)convertView.findViewById(R.id.forumthread_list_item_title_head_img);
				holder.txtName = (TextView)convertView.findViewById(R.id.forumthread_list_item_title_info_name_text);
				holder.txtDate = (TextView)convertView.findViewById(R.id.forumthread_list_item_title_info_date_text);
				holder.imgHasAttach = (ImageView)convertView.findViewById(R.id.forumthread_list_item_hasattach_img);
				
				holder.txtSubject = (TextView)convertView.findViewById(R.id.forumthread_list_item_subject_text);
				holder.txtContent = (TextView)convertView.findViewById(R.id.forumthread_list_item_content_text);
				holder.thumbImgLayout = (RelativeLayout)convertView.findViewById(R.id.forumthread_list_item_thumbimg_layout);
				holder.thumbImg = (SGCustomLoadImageView)convertView.findViewById(R.id.forumthread_list_item_thumbimg_img);
				
				holder.btnPraiseLayout = (RelativeLayout)convertView.findViewById(R.id.forumthread_list_item_btn_praise);
				holder.imgPraise = (ImageView)convertView.findViewById(R.id.forumthread_list_item_btn_praise_img);
				holder.btnPraiseCount = (TextView)convertView.findViewById(R.id.forumthread_list_item_btn_praise_text);
				
				holder.btnReplyLayout = (RelativeLayout)convertView.findViewById(R.id.forumthread_list_item_btn_reply);
				holder.imgReply = (ImageView)convertView.findViewById(R.id.forumthread_list_item_btn_reply_img);
				holder.txtReplyCount = (TextView)convertView.findViewById(R.id.forumthread_list_item_btn_reply_text);
				
				holder.browsedImgIcon = (ImageView)convertView.findViewById(R.id.forumthread_list_item_browse_iconimg);
				holder.txtBrowsedCount = (TextView)convertView.findViewById(R.id.forumthread_list_item_browse_count);
				
				holder.layoutPraised = (LinearLayout)convertView.findViewById(R.id.forumthread_list_item_praiseuser_layout);
				holder.praisedImgIcon = (ImageView)convertView.findViewById(R.id.forumthread_list_item_praiseduser_iconimg);
				holder.praisedUserImg1 = (SGCustomLoadImageView)convertView.findViewById(R.id.forumthread_list_item_praiseuser_head_img1);
				holder.praisedUserImg2 = (SGCustomLoadImageView)convertView.findViewById(R.id.forumthread_list_item_praiseuser_head_img2);
				holder.txtPraisedCount = (TextView)convertView.findViewById(R.id.forumthread_list_item_praiseuser_count);
							
				// 圆形头像控件
				holder.imgHead.setHeadImage();
				holder.praisedUserImg1.setHeadImage();
				holder.praisedUserImg2.setHeadImage();
				
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imgHead.getLayoutParams();
				params.width = m_nItemHeadWidth;
				params.height = m_nItemHeadWidth;
				holder.imgHead.setLayoutParams(params);
				
				holder.imgHasAttach.setImageBitmap(DYGeneralImageRes.get().getHasAttachImageBitmap());
				holder.imgReply.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
				holder.browsedImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
				holder.praisedImgIcon.setImageBitmap(DYGeneralImageRes.get().getPraiseCountImageBitmap());
								
				convertView.setTag(holder);
			}
			else
			{
				holder = (ThreadListViewHolder)convertView.getTag();
			}
			
			// bItemViewChanged is true when this view was not the one mapped to this position
			// before, for example a recycled view moving from row 3 to row 9. In that case,
			// thumbnail state 2 reloads from file instead of decoding into the same view.
			boolean bItemViewChanged = false;
			m_lockItemView.lock();
			if(convertView != m_mapItemView.get(position)) // 该位置的列表项控件发生变化
			{
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
				bItemViewChanged = true;
			}
			m_lockItemView.unlock();
			
			m_lockThreadData.lock();
			SCForumThreadBaseInfo threadInfo = m_listThreadData.get(position);
			// The click listeners capture this position, so a click after a page swap looks up
			// whatever thread now sits at that index.
			final int nIndex = position; // 点击响应中使用的列表位置
			
			holder.itemLayout.setVisibility(View.VISIBLE);
			holder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					DoShowDetail(nIndex);
				}
			});
			
			holder.imgHead.setOnClickListener(new View.OnClickListener()
			{	
				@Override
				public void onClick(View v) 
				{
					DoShowAuthorInfo(nIndex);
				}
			});

			// The author avatar uses slot 0.
			UpdateUserHead(position, 0, holder.imgHead, threadInfo.getAuthorHeadAddr());
			
			holder.txtName.setText(threadInfo.getAuthorAlias());
			holder.txtDate.setText(DYUtils.getDateTimeDescByDate(threadInfo.getLastPostDate()));
			
			//主题
			String strTmpSubject = threadInfo.getSubject();
			if(strTmpSubject!=null && !strTmpSubject.isEmpty())
			{
				holder.txtSubject.setVisibility(View.VISIBLE);
				holder.txtSubject.setText(strTmpSubject);
			}
			else
			{
				holder.txtSubject.setVisibility(View.GONE);
			}
			
			//内容
			String strContent = threadInfo.getContent(); 
			if(strContent!=null && !GeneralUtil.IsEmptyString(strContent))
			{
				holder.txtContent.setVisibility(View.VISIBLE);
				
				// 把换行改成空格 使内容在列表中连续显示
				strContent = strContent.replace("\n", " ");
				holder.txtContent.setText(strContent);
			}
			else
			{
				holder.txtContent.setVisibility(View.GONE);
			}
			
			//缩略图
			String strThumbAddr = threadInfo.getPicAddr();
			if(strThumbAddr!=null && !strThumbAddr.isEmpty()) //有缩略图情况下
			{
				// When pictures are off, the attachment icon replaces the thumbnail area and no
				// download is queued.
				if(!m_bShowPic) // 非wifi环境不显示图像 代之以一个图标
				{
					holder.thumbImgLayout.setVisibility(View.GONE);
					holder.imgHasAttach.setVisibility(View.VISIBLE);
				}
				else 
				{
					holder.imgHasAttach.setVisibility(View.GONE);
					// The thumbnail box size comes from the thread's picture width and height,
					// scaled for this device.
					int nThumbWidth = SeanUtil.GetScaleWidthofThisMobile(threadInfo.getPicWidth());
					int nThumbHeight = SeanUtil.GetScaleHeightofThisMobile(threadInfo.getPicHeight());
					
					LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams)holder.thumbImgLayout.getLayoutParams();
					thumbParams.width = nThumbWidth;
					thumbParams.height = nThumbHeight;
					holder.thumbImgLayout.setLayoutParams(thumbParams);
					holder.thumbImgLayout.setVisibility(View.VISIBLE);
					
					// 根据缩略图的下载状态 下载或显示图片
			    	m_lockThumbInfo.lock(); // 注意加锁顺序 防止死锁
			    	// The same position indexes the thumbnail list that was built alongside the
			    	// thread list.
			    	DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
	
			    	switch(thumbInfo.getDownloadStatus())
			    	{
			    	case 0: //未下载 添加至下载列表
			    	{
			    		m_lockDownloadMission.lock();
			    		// The mission ID is the thumbnail address's hashCode, and
			    		// m_mapDownloadMissionToPosition links that ID to this position for the
			    		// listener.
			    		if(m_mapDownloadMissionToPosition.get(strThumbAddr.hashCode()) == null)
				    	{
			    			//做好控件引用映射
			    			m_mapItemThumbImageView.put(position, holder.thumbImg);
			    			
				    		int nFileNameIndex = strThumbAddr.lastIndexOf("/");
							if(nFileNameIndex >= 0)
							{
								String strFileName = strThumbAddr.substring(nFileNameIndex+1);
								String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
								DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
								mission.setMissionID(strThumbAddr.hashCode());
								mission.setHttpAddr(strThumbAddr);
								mission.setLocalDir(strLocalDir);					
								mission.setLocalName(strFileName);
								mission.setListener(m_thumbImgDownloadListener);

								// The return codes match the avatar case: 0 queued, -1 failed
								// before, 1 already cached, 2 file does not exist.
								int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, holder.thumbImg);
								if(0 == nRetStatus)//添加任务至任务列表成功
								{
									thumbInfo.setDownloadStatus(1); //设置状态为正在下载
									m_mapDownloadMissionToPosition.put(mission.getMissionID(), position);	
								}
								else if(-1 == nRetStatus)// 原文件下载失败 无需重试
								{
									thumbInfo.setDownloadStatus(3);
								}
								else if(1 == nRetStatus)// 缓存文件存在 直接更新
								{
									thumbInfo.setDownloadStatus(2); 
									thumbInfo.setLocalFile(holder.thumbImg.GetCustomImagePath());
								}
								else if(2 == nRetStatus)// 文件不存在
								{
									thumbInfo.setDownloadStatus(4);
								}
							}
							else
							{
								// URL地址中没有文件名 无法下载
								holder.thumbImg.setDrawMode(4);
								holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
								thumbInfo.setDownloadStatus(3);
							}
				    	}
			    		m_lockDownloadMission.unlock();
			    	}
					break;
					// A download is pending, so only the view now at this position is recorded;
					// the callback then paints that view even if it was recycled.
					case 1: //正在下载
					{
						// 记录下控件引用
						m_lockDownloadMission.lock();
						m_mapItemThumbImageView.put(position, holder.thumbImg);
						m_lockDownloadMission.unlock();
					}
					break;
					// If both the file and the view are unchanged, the file is decoded straight
					// into the view; otherwise the view is hidden, given the path and shown again.
					case 2: //已下载
					{
						String strTmpLocalFile = thumbInfo.getLocalFile();
						// 图片和显示控件都没变 则直接重新设置图像
						if(strTmpLocalFile.equals(holder.thumbImg.GetCustomImagePath()) && !bItemViewChanged)
						{
							holder.thumbImg.setDrawMode(3);
							Bitmap bmp = SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8);
							holder.thumbImg.setImage(bmp);
						}
						else // 否则通过读取文件重新设置给显示控件
						{
							// 先隐藏 设置图片后再重新显示
							holder.thumbImg.AfterHide();
							holder.thumbImg.setDrawMode(3);
							holder.thumbImg.SetCustomImage(0, strTmpLocalFile, 8);
							holder.thumbImg.AfterShow();
						}
					}
					break;
			    	// Failed or missing thumbnails fall back to the logo bitmap.
			    	case 3: //下载失败
			    	case 4: //文件不存在
		    		{
		    			holder.thumbImg.setDrawMode(4);
						holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
		    		}
					break;
		    		default:
		    			break;
			    	}
			    	m_lockThumbInfo.unlock();
			    	
			    	holder.thumbImg.setOnClickListener(new View.OnClickListener()
		    		{
	    				@Override
	    				public void onClick(View v) 
	    				{
	    					DoShowAtta(nIndex);
	    				}
		    		});
				}
			}
			else //没有缩略图时 整个缩略图区域隐藏
			{
				holder.thumbImgLayout.setVisibility(View.GONE);
				holder.imgHasAttach.setVisibility(View.GONE);
			}
						
			//浏览数
			holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), threadInfo.getOpenCount()));
			
			//点赞信息
			holder.layoutPraised.setOnClickListener(new View.OnClickListener()
    		{		
				@Override
				public void onClick(View v) 
				{
					ShowPraiseUsers(nIndex);
				}
    		});
			
			// The praiser strip appears only when the count is positive, the second avatar only
			// when a second praiser exists, and the count text only above 2. For example, 2
			// praises show two heads with no number, and 5 show two heads and 5.
			if(threadInfo.getPraisedCount() <= 0)
			{
				holder.layoutPraised.setVisibility(View.GONE);
			}
			else
			{
				holder.layoutPraised.setVisibility(View.VISIBLE);
				
				if(threadInfo.getPraisedUserID1() != null)
				{
					holder.praisedUserImg1.setVisibility(View.VISIBLE);
					// Slot 1 positions are kept apart from slot 2, so an address shared by both
					// slots repaints both.
					UpdateUserHead(position, 1, holder.praisedUserImg1, threadInfo.getPraisedUserHeadAddr1());
					
					holder.praisedUserImg1.setOnClickListener(new View.OnClickListener()
		    		{				
						@Override
						public void onClick(View v) 
						{
							ShowPraiseUsers(nIndex);
						}
		    		});
					
					if(threadInfo.getPraisedUserID2() != null)
					{
						holder.praisedUserImg2.setVisibility(View.VISIBLE);
						UpdateUserHead(position, 2, holder.praisedUserImg2, threadInfo.getPraisedUserHeadAddr2());
						
						holder.praisedUserImg2.setOnClickListener(new View.OnClickListener()
			    		{							
							@Override
							public void onClick(View v) 
							{
								ShowPraiseUsers(nIndex);
							}
			    		});
					}
					else
					{
						holder.praisedUserImg2.setVisibility(View.GONE);
					}
				}
				else
				{
					holder.praisedUserImg1.setVisibility(View.GONE);
				}
				
				if(threadInfo.getPraisedCount() > 2)
				{
					holder.txtPraisedCount.setText(String.format("%d", threadInfo.getPraisedCount()));
					holder.txtPraisedCount.setVisibility(View.VISIBLE);
				}
				else 
				{
					holder.txtPraisedCount.setVisibility(View.GONE);
				}			
			}
			
			holder.btnPraiseLayout.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					DoClickPraise(nIndex);
				}
    		});
			
			// At zero the button shows the praise label, otherwise the count; the icon switches
			// once the current user has praised.
			if(threadInfo.getPraisedCount() <= 0)
				holder.btnPraiseCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
			else
				holder.btnPraiseCount.setText(String.format("%d", threadInfo.getPraisedCount()));
			
			if(threadInfo.getMePraised() > 0)
			{
				holder.imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
			}				
			else
			{
				holder.imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
			}
			
			holder.btnReplyLayout.setOnClickListener(new View.OnClickListener()
    		{
				@Override
				public void onClick(View v) 
				{
					DoClickReply(nIndex);
				}
    		});
			
			// At zero the reply button shows the reply label, otherwise the post count.
			if(threadInfo.getPostCount() <= 0)
			{
				holder.txtReplyCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
			}
			else 
			{
				holder.txtReplyCount.setText(String.format("%d", threadInfo.getPostCount()));
			}
				
			// Released only after every field is bound, so a page swap on another thread waits
			// until this row is complete.
			m_lockThreadData.unlock();
			
			return convertView;
		}		
	}

	// ListView对应的显示 控件字典
	private final class ThreadListViewHolder
	{
		/**
		 * The holder caches a row's child views so that recycled rows skip findViewById.
		 */
		public LinearLayout itemLayout; // 对应层
		
		public SGCustomLoadImageView imgHead; //用户头像
		public TextView txtName;
		public TextView txtDate;
		/**
		 * Shown in place of the thumbnail when pictures are turned off.
		 */
		public ImageView imgHasAttach; //有缩略图时不显示该有附件图标
		
		public TextView txtSubject;
		public TextView txtContent;
		public RelativeLayout thumbImgLayout;
		public SGCustomLoadImageView thumbImg; //缩略图
		
		public RelativeLayout btnPraiseLayout;
		public ImageView imgPraise;
		public TextView btnPraiseCount;
		
		public RelativeLayout btnReplyLayout;
		public ImageView imgReply;
		public TextView txtReplyCount;
		
		public ImageView browsedImgIcon;
		public TextView txtBrowsedCount;
		
		public LinearLayout layoutPraised;
		public ImageView praisedImgIcon;
		
		/**
		 * These are slots 1 and 2 for UpdateUserHead.
		 */
		public SGCustomLoadImageView praisedUserImg1;
		public SGCustomLoadImageView praisedUserImg2;
		public TextView txtPraisedCount;
	}
}

/*
 * Shows a paged list of announcements under a title bar and an image banner, and opens the detail
 * view for a tapped row. Pulling the list, a forced refresh or a first show leads to
 * DoGetAnnouData, which queues an HTTP request carrying its page index; the request listener posts
 * a finished or failed message to m_jHandler, which parses the JSON and then replaces or extends
 * the list and notifies the adapter. The refresh flag is set before each request and cleared when
 * its result is handled, and results that arrive while it is false are dropped. Each row's icon
 * comes from UpdateAnnounceIcon, whose downloads report back through m_iconImgDownloadListener,
 * which redraws only rows still on screen. Separate ReentrantLocks guard the announcement list,
 * the refresh flag, the row map, the icon info map and the pending download maps.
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
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYHomeBannerView;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYAnnounceView extends DYBaseModuleView
{
	// 标识ID
	public static final int ID_MODULE_VIEW = DYAnnounceView.class.hashCode();
	
	// 参数成员
	private SGRelativeLayout m_annouRoot = null;
	
	/**
	 * Icon side as a fraction of screen width; on a 1080 px wide screen createModuleView gives
	 * (int)(0.1528 * 1080 + 0.5) = 165 px.
	 */
	private float m_fLogoImgWidthScale = 0.1528f;
	private int m_nLogoImgWidth = 0;
	
	private DYHomeBannerView	m_imgBanner = null;	// 顶部图片广告栏容器
	
	private RelativeLayout m_layoutParent = null;
	private DYListView m_listAnnounceView = null;
	/**
	 * Null until the first page arrives and again after a refresh or back press. Page 0 replaces
	 * it and later pages are appended to it. Read and write it only while holding
	 * m_lockAnnounceData.
	 */
	private List<SCAnnounceInfo> m_listAnnounceData = null;
	private AnnounceListAdapter	m_listItemAdapter = null;
	private ReentrantLock	m_lockAnnounceData = new ReentrantLock();
	
	/**
	 * Last page index whose non-empty result was accepted; loading the next page asks for this
	 * value plus one.
	 */
	private int m_nCurPageIndex = 0;
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * True from queuing a request until its result is handled, so that a second pull does not
	 * queue a duplicate and late results are ignored.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock	m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Row position to the icon view waiting for a download; the download callbacks look views up
	 * here. Guarded by m_lockDownloadMission.
	 */
	private SparseArray<SGCustomLoadImageView> 	m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Download mission ID to the icon address it fetches, so a callback that only gets the ID can
	 * find the icon info entry.
	 */
	private Map<Long, String> 					m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock	 					m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen y range of the list area, set in createModuleView and used by isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	
	/**
	 * Row position to the view last bound to it in getView; one view is kept under a single
	 * position.
	 */
	private SparseArray<View> 	m_mapItemView = new SparseArray<View>();
	private ReentrantLock	 	m_lockItemView = new ReentrantLock();
	
	/**
	 * Icon address to its download status, local file and the positions that wait for it.
	 */
	private Map<String, DYUserHeadBmpInfo>	m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock			m_lockIconInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	// 常量成员
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	/**
	 * Message codes handled by m_jHandler.
	 */
	private final int MSG_ANNOUVIEW_INITLISTDATA = 1;
	private final int MSG_ANNOUVIEW_GETANNOU_FINISHED = 2;
	private final int MSG_ANNOUVIEW_GETANNOU_FAILED = 3;
	private final int MSG_ANNOUVIEW_LOADNEXTPAGE = 21;
	private final int MSG_ANNOUVIEW_REFRESH = 22;
	
	// 构造函数
	public DYAnnounceView()
	{
		
	}
	
	/**
	 * @Title: setRefreshState
	 * @Description: 设置刷新状态
	 * @param bIsRefreshing	true表示正在刷新状态，false表示非刷新状态
	 * @return void
	 */
	private void setRefreshState(boolean bIsRefreshing)
	{
		// Guarded because the flag is read and written through both IsRefreshing and
		// setRefreshState.
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	/**
	 * @Title: IsRefreshing
	 * @Description: 查询是否正在刷新
	 * @return 	true表示正在处理刷新
	 */
	private boolean IsRefreshing()
	{
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * @Title: DoLoadLogoShow
	 * @Description: 显示加载进度窗口
	 * @return void	无返回值
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		// A zero resource ID selects the default loading text.
		if (infoID == 0)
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
	
	/**
	 * @Title: DoLoadLogoHide
	 * @Description: 隐藏加载进度窗口
	 * @return void 无返回值
	 */
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	//----------- DYBaseModuleView的相关接口实现 --------------------

	@Override
	public void createModuleView(Context context) 
	{
		// The returned root is kept and handed out by getModuleView.
		m_annouRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_announce, null);
		m_nLogoImgWidth = (int)(m_fLogoImgWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		
		// 导航栏
		m_titleBar = (SGBarView)m_annouRoot.findViewById(R.id.announceview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Layout fractions of screen height: title bar 8.33%, banner 29.48% starting below the
		// bar, list from 37.81% (8.33 + 29.48) for the remaining 62.19%. On a 1920 px screen this
		// gives 160, 566, a list top of 726 and a list height of 1194.
		layoutParams.height 	= (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_announce_board));
		// 添加返回项
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), 
								  DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		// 公告Banner栏
		m_imgBanner = (DYHomeBannerView)m_annouRoot.findViewById(R.id.announceview_banner);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_imgBanner.getLayoutParams();
		layoutParams1.topMargin	= (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParams1.height	= (int)(SGContextFactory.getScreenHeight() * 0.2948f + 0.5f);
		m_imgBanner.setLayoutParams(layoutParams1);
		m_imgBanner.initBanners(2);
		
		// ListView 公告列表
		m_layoutParent = (RelativeLayout)m_annouRoot.findViewById(R.id.announceview_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutParent.getLayoutParams();
		layoutParam.topMargin	= (int)(SGContextFactory.getScreenHeight() * 0.3781f + 0.5f);
		layoutParam.height 		= (int)(SGContextFactory.getScreenHeight() * 0.6219f + 0.5f);
		m_layoutParent.setLayoutParams(layoutParam);
		
		// getLocationOnScreen measures from the top of the screen, so the status bar height is
		// added to the list's top margin to compare in the same coordinates.
		m_nListViewTopPos = (int)(SGContextFactory.getStatusBarHeight()) + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_listAnnounceView = (DYListView)m_annouRoot.findViewById(R.id.announceview_list);
		m_listItemAdapter = new AnnounceListAdapter(DYMainActivity.m_mainActivity);
		m_listAnnounceView.setAdapter(m_listItemAdapter);
		m_listAnnounceView.setFlingTriggerRefresh(false);
		m_listAnnounceView.SetShowRefreshData(true);
		// Pull callbacks only post messages, so requests start from m_jHandler and the refresh
		// flag check there decides whether to act.
		m_listAnnounceView.setonRefreshListener(new DYListView.OnRefreshListener()
		{
			@Override
			public void onPullDownRefresh()
			{
				m_jHandler.sendEmptyMessage(MSG_ANNOUVIEW_REFRESH);
			}
			
			@Override
			public void onPullUpRefresh() 
			{
				m_jHandler.sendEmptyMessage(MSG_ANNOUVIEW_LOADNEXTPAGE);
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
		return m_annouRoot;
	}

	@Override
	public void afterShowModuleView() 
	{
		// Marks the root as visible, then restarts bar and banner work.
		m_annouRoot.setShowing(true);
		
		DYSwitchViewManager.get().setBottomValid(false);
		
		m_titleBar.AfterShow();
		m_imgBanner.afterShow();
		m_imgBanner.startAutoScroll();
		// The list is notified 260 ms after showing instead of at once; InitListData does nothing
		// while no data is loaded.
		m_jHandler.sendEmptyMessageDelayed(MSG_ANNOUVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() 
	{
		m_annouRoot.setShowing(false);
		
		m_titleBar.AfterHide();
		m_imgBanner.afterHide();
		// Clearing the flag while hidden makes m_jHandler drop any result that arrives afterwards.
		setRefreshState(false);
	}

	@Override
	public void forceRefresh() 
	{
		refreshAnnounceData();
	}

	/**
	 * @Title: InitListData
	 * @Description: 初始化设置ListView数据
	 * @return void 无返回值
	 */
	private void InitListData()
	{
		// The lock is released on both branches before notifying, so the adapter's getView can
		// take it again.
		m_lockAnnounceData.lock();
		if (m_listAnnounceData != null)
		{
			m_lockAnnounceData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
		{
			m_lockAnnounceData.unlock();
		}
	}
	
	/**
	 * @Title: refreshAnnounceData
	 * @Description: 重新刷新公告数据
	 * @return void 无返回值
	 */
	private void refreshAnnounceData()
	{
		// A refresh already in progress keeps running; only the waiting dialog is hidden.
		if (IsRefreshing())
		{
			// 在已经处理刷新请求的处理
			DoLoadLogoHide();
		}
		else
		{
			// 取消此前所有的下载任务
			ClearWaitingDownloadMission();
			
			// 清空此前的下载任务图标数据
			ClearIconInfo();
			// Pending downloads, icon info and row views are cleared first so old callbacks and
			// cached positions cannot touch the new list.
			ClearItemView();
			
			// 显示等待框
			DoLoadLogoShow(m_waitingGetAnnousDlgListener, 0);
			
			// 清空此前的数据，更新ListView即可实现刷新目的
			m_lockAnnounceData.lock();
			// Setting the list to null makes getCount return 0, which empties the visible list
			// until the new page arrives.
			m_listAnnounceData = null;
			m_lockAnnounceData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
			
			// The flag must be set before queuing, or the finished message would be ignored.
			setRefreshState(true);
			// If the request cannot be queued, the flag and dialog are rolled back so a later pull
			// can retry.
			if (!DoGetAnnouData(0))
			{
				setRefreshState(false);
				DoLoadLogoHide();
				m_listItemAdapter.notifyDataSetChanged();				
			}
		}
	}

	@Override
	public boolean backBtnPressed() 
	{// 返回按键
		// 取消此前所有的下载任务
		ClearWaitingDownloadMission();
		
		// Drops all loaded data and downloads so the next show starts from an empty list.
		m_lockAnnounceData.lock();
		m_listAnnounceData = null;
		m_lockAnnounceData.unlock();
		
		// 清空此前的下载任务图标数据
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		// A fresh adapter built on the application context replaces the old one on the list view.
		m_listItemAdapter = new AnnounceListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listAnnounceView.setAdapter(m_listItemAdapter);
		m_listAnnounceView.HideFooterView();
		
		return false;
	}

	/**
	 * @Title: GetAnnounceCount
	 * @Description: 获取公告数据个数
	 * @return int	公告数量
	 */
	private int GetAnnounceCount()
	{
		// Returns 0 while no data is loaded, which is how the adapter shows an empty list.
		int nRet = 0;
		m_lockAnnounceData.lock();
		if (m_listAnnounceData != null) nRet = m_listAnnounceData.size();
		m_lockAnnounceData.unlock();
		return nRet;
		
	}
	
	/**
	 * @Title: GetOneAnnounceByIndex
	 * @Description: 根据索引值返回公告数据
	 * @param nIndex	索引值
	 * @return SCAnnounceInfo	公告数据对象，返回null表示获取失败
	 */
	private SCAnnounceInfo GetOneAnnounceByIndex(int nIndex)
	{
		SCAnnounceInfo annouInfo = null;
		m_lockAnnounceData.lock();
		// Out-of-range indexes and a null list both give null instead of throwing.
		if (m_listAnnounceData != null && nIndex >= 0 && nIndex < m_listAnnounceData.size())
		{
			annouInfo = m_listAnnounceData.get(nIndex);
		}
		m_lockAnnounceData.unlock();
		return annouInfo;
	}
	
	/**
	 * @Title: DoGetAnnouData
	 * @Description: 将获取公告数据的请求加入网络任务队列，结果通过Handler消息返回
	 * @param nPageIndex	公告数据指定页码 [起始值为0]
	 * @return boolean	true表示请求加入成功，false表示失败。
	 */
	private boolean DoGetAnnouData(int nPageIndex)
	{
		boolean bAddOk = false;
		
		// The address template is filled with the current community ID, the current user ID, the
		// constant 1 and the zero-based page index.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetAnnounceList(), 
										   SysConfigInfo.get().getCurCommuID(), 
										   SysConfigInfo.get().GetCurUserID(), 
										   1, nPageIndex);
		
		SCHttpMission mission = new SCHttpMission();
		try
		{
			// A malformed address throws here and is caught below, so the method returns false
			// without queuing.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index travels with the mission and comes back as arg1 of the finished
			// message, so the handler knows which page the data belongs to.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener()
			{
				@Override
				public void onHttpMissionStart(SCHttpMission mission)
				{
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize)
				{
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
				{
					// The body is turned into a String and parsed later on the handler.
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_ANNOUVIEW_GETANNOU_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						m_jHandler.sendMessage(msg);
					}
					else
					{
						// Failure and cancel both post the same failed message.
						m_jHandler.obtainMessage(MSG_ANNOUVIEW_GETANNOU_FAILED, null).sendToTarget();						
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					m_jHandler.obtainMessage(MSG_ANNOUVIEW_GETANNOU_FAILED, null).sendToTarget();
				}
			});
			
			// 将请求加入到列表中
			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bAddOk = true;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return bAddOk;
	}
	
	/**
	 * @Title: UpdateAnnounceIcon
	 * @Description: 更新公告图标
	 * @param nPosition		[in]公告信息项的位置索引
	 * @param strIconAddr	[in]公告图标网络地址
	 * @return void 无返回值
	 */
	private void UpdateAnnounceIcon(int nPosition, SGCustomLoadImageView imgView, String strIconAddr)
	{
		// An empty or null address skips the download logic and shows the default logo.
		if (strIconAddr != null && !strIconAddr.isEmpty())
		{
			int nStatus = 0;
			// The icon info lock is taken before the download lock, the same order the download
			// callbacks use.
			m_lockIconInfo.lock();
			// Rows sharing an address share one info entry, so a single download serves all of
			// them.
			DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
			if (iconInfo == null)
			{
				iconInfo = new DYUserHeadBmpInfo();
				m_mapIconInfo.put(strIconAddr, iconInfo);
			}
										
			nStatus = iconInfo.getDownloadStatus();
			// Status values used here: 0 not yet queued, 1 downloading, 2 downloaded, 3 failed, 4
			// already queued elsewhere. Status 3 and 4 fall into the default branch.
			switch (nStatus)
			{
			case 1:
				{// 图标正在下载当中
					m_lockDownloadMission.lock();
					// The position is registered on the info entry so the finish or fail callback
					// can redraw this row; the logo stands in until then.
					m_mapItemIconImageView.put(nPosition, imgView);			
					imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
					imgView.invalidate();
					iconInfo.addIndexToList(nPosition);
					m_lockDownloadMission.unlock();
				}
				break;
				
			case 2:
				{// 图标已经下载好，直接显示即可
					// A downloaded icon is drawn straight from its local file.
					imgView.setDrawMode(1);
					imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
					imgView.AfterShow();
				}
				break;
				
			default:
				{// 图标下载失败或其他状态，显示默认图标
					Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
					// Comparing the bitmap reference avoids a redundant invalidate when the logo
					// is already shown.
					if (bmp != imgView.getImage())
					{
						imgView.setImage(bmp);
						imgView.invalidate();
					}				
				}
				break;
			
			case 0:
				{// 尚未下载，加入下载
					m_lockDownloadMission.lock();
					if (m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode()) == null)
					{						
						m_mapItemIconImageView.put(nPosition, imgView);
						
						// The local file name is the text after the last slash; an address ending
						// in a/b/logo.png gives logo.png.
						int nFileNameIndex = strIconAddr.lastIndexOf("/");
						if (nFileNameIndex >= 0)
						{// 网络地址有效
							
							String strFileName = strIconAddr.substring(nFileNameIndex + 1);
							String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
							DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
							// The mission ID is the hash of the address, which is the key the
							// callbacks use to find it in m_mapDownloadIconMissionToHttp.
							mission.setMissionID(strIconAddr.hashCode());
							mission.setHttpAddr(strIconAddr);
							mission.setLocalDir(strLocalDir);
							mission.setLocalName(strFileName);
							mission.setListener(m_iconImgDownloadListener);
													
							// 将下载任务添加到下载列表中
							int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
							// Return codes from AddMissionToList: 0 queued, -1 rejected, 1 file
							// already present, 2 skipped because it is already queued.
							if (nRetStatus == 0)
							{// 加入成功						
								iconInfo.setDownloadStatus(1);
								iconInfo.addIndexToList(nPosition);														
								m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
							}
							else if (nRetStatus == -1)
							{// 加入失败
								iconInfo.setDownloadStatus(3);
							}
							else if (nRetStatus == 1)
							{// 图像已经存在，直接显示
								iconInfo.setDownloadStatus(2);
								// When the file already exists, the path the image view now holds
								// becomes the cached local file.
								iconInfo.setHeadLocalFile(imgView.GetCustomImagePath());
							}
							else if (nRetStatus == 2)
							{// 跳过加入，说明已经在下载队列中了，后续可等待下载完成后显示。
								iconInfo.setDownloadStatus(4);
							}
						}
						else
						{// 网络地址无效，显示错误图像
							// An address without any slash is marked failed and shows the logo.
							iconInfo.setDownloadStatus(3);
							imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
							imgView.invalidate();
						}
					}
					m_lockDownloadMission.unlock();
				}
				break;				
			}
			// Unlocked here for every status branch, after all of them.
			m_lockIconInfo.unlock();
		}
		else
		{// 不存在有效地址，显示默认图标
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if (bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}	
	}
	
	/**
	 * @Title: ShowDetailAnnounce
	 * @Description: 显示公告详情
	 * @param nIndex	[in]公告在列表中的索引值
	 * @return void 无返回值
	 */
	private void ShowDetailAnnounce(int nIndex)
	{
		// Rows whose index is no longer in the list do nothing when tapped.
		SCAnnounceInfo annouInfo = GetOneAnnounceByIndex(nIndex);
		if (annouInfo != null)
		{
			// The chosen announcement is handed to the property manager before switching, so the
			// detail view can read it when it opens.
			DYPropertyShowManager.get().setAnnounceShowInfo(annouInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYAnnouDetailView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * @Title: ClearWaitingDownloadMission
	 * @Description: 清空等待下载的任务
	 * @return void 无返回值
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		// Forgets pending missions and their waiting views; a callback for a forgotten mission
		// finds no address and only removes its ID.
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	/**
	 * @Title: ClearIconInfo
	 * @Description: 清空已下载的图标信息
	 * @return void 无返回值
	 */
	private void ClearIconInfo()
	{
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	/**
	 * @Title: ClearItemView
	 * @Description: 清空Item视图
	 * @return void 无返回值
	 */
	private void ClearItemView()
	{
		m_lockItemView.lock();
		AnnounceListViewHolder holder;
		for(int i = 0;i < m_mapItemView.size();i++)
		{
			// Each tracked row has a holder tag because getView sets it when the view is created.
			holder = (AnnounceListViewHolder)m_mapItemView.valueAt(i).getTag();
			// The icon bitmap is released before the map is emptied.
			holder.imgIcon.ReloadImageBitmap(null);
		}
		m_mapItemView.clear();
		 
		m_lockItemView.unlock();
	}
	
	/**
	 * @Title: isListItemVisible
	 * @Description: 返回指定项的可视化状态
	 * @param nItem	项索引
	 * @return boolean	true表示可视，false表示不可视
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bBool = false;
		// Only positions before the list's last visible position are checked; others are reported
		// as not visible.
		if (nItem < m_listAnnounceView.getLastVisiblePosition())
		{
			m_lockItemView.lock();
			
			View itemView = m_mapItemView.get(nItem);
			if (itemView == null)
			{
				m_lockItemView.unlock();
				return bBool;
			}
			
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			int nViewHeight = itemView.getHeight();
			int nViewTop = location[1];
			// A row starting above the list top is visible if its bottom is below the top; with a
			// top of 726, a row at 700 with height 100 ends at 800 and counts. A row at or below
			// the top is visible only if it starts above the bottom, so a row at 1950 with a
			// bottom of 1920 does not.
			if (nViewTop < m_nListViewTopPos)
			{
				bBool = (nViewTop + nViewHeight) > m_nListViewTopPos;
			}
			else
			{
				bBool = (nViewTop < m_nListViewBottomPos);
			}
						
			m_lockItemView.unlock();
		}
			
		return bBool;
	}
	
	//********************* 适配器的ListView数据显示部分 ****************
    private final class AnnounceListViewHolder 
    {    	
    	/**
    	 * View references found once per inflated row and reused through the view tag.
    	 */
    	public RelativeLayout itemLayout 	= null;	// 容器
    	public RelativeLayout iconLayout 	= null;	// 图标容器
    	public LinearLayout infoLayout 		= null;	// 信息容器
        public SGCustomLoadImageView imgIcon= null;	// 图标
        public TextView nameText 			= null;	// 通知主题
        public TextView descText 			= null;	// 通知描述
        public TextView dateText 			= null;	// 通知时间
        public TextView bottomDivider 		= null;	// 底部分隔线
    }
    
    /**
     * Items come straight from the shared announcement list; getItem and getItemId are not used by
     * this view.
     */
    private class AnnounceListAdapter extends BaseAdapter 
    {  
        private LayoutInflater mInflater = null;
        
        // 构造
        public AnnounceListAdapter(Context context) 
        {  
            this.mInflater = LayoutInflater.from(context);  
        }  
  
        // 获取项数
        @Override  
        public int getCount() 
        {  
            // Reads the count under the data lock, so a null list shows as empty.
            return GetAnnounceCount();  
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
        	AnnounceListViewHolder holder = null;  
            // New rows get the logo placeholder, a square icon area of m_nLogoImgWidth and an info
            // block shifted right by that width.
            if (convertView == null)
            {  
            	holder = new AnnounceListViewHolder();  
                 
            	convertView = mInflater.inflate(R.layout.layout_announce_list, null);
            	holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.announce_list_item_bklayout);
            	holder.iconLayout = (RelativeLayout)convertView.findViewById(R.id.announce_list_item_icon_layout);
            	holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.announce_list_item_info_layout);
            	holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.announce_list_item_iconimg);
                holder.nameText = (TextView)convertView.findViewById(R.id.announce_list_item_name_text);
                holder.descText = (TextView)convertView.findViewById(R.id.announce_list_item_desc_text);
                holder.dateText = (TextView)convertView.findViewById(R.id.announce_list_item_date_text);
                holder.bottomDivider = (TextView)convertView.findViewById(R.id.announce_list_item_bottom_divider);
                
                holder.imgIcon.setDrawMode(4);
                holder.imgIcon.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
                
                RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)holder.iconLayout.getLayoutParams();
                iconParams.width = m_nLogoImgWidth;
                iconParams.height = m_nLogoImgWidth;
                holder.iconLayout.setLayoutParams(iconParams);
                
                RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
                infoParams.leftMargin = iconParams.width;
                holder.infoLayout.setLayoutParams(infoParams);
                
                convertView.setTag(holder);  
            }
            else
            {  
                holder = (AnnounceListViewHolder)convertView.getTag();
            }  
            
            // Rows are recorded by position for visibility checks. A recycled view is stored under
            // its new position, and its old key is removed.
            m_lockItemView.lock();
            if (convertView != m_mapItemView.get(position))
            {
            	DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
            	m_mapItemView.put(position, convertView);
            }
            m_lockItemView.unlock();
                      
            // The position is copied into a final local so the click listener opens the row it was
            // bound for.
            final int nIndex = position;
            holder.itemLayout.setOnClickListener(new View.OnClickListener() 
        	{
				@Override
				public void onClick(View v) 
				{
					ShowDetailAnnounce(nIndex);
				}
			}); 
            
            // 获取当前项数据填充
            m_lockAnnounceData.lock();
            // getCount is non-zero only while the list is non-null, so the list is present
            // whenever rows are requested. The lock stays held through the icon update below.
            SCAnnounceInfo annouInfo = m_listAnnounceData.get(position);            
            holder.nameText.setText(annouInfo.getSubject());
            holder.descText.setText(annouInfo.getContent());
            holder.dateText.setText(DYUtils.getDateDescByDate(annouInfo.getDtPub()));

            // 处理图标
            String strIconAddr = SysConfigInfo.get().getCurCommuLogo();
            
            // Every row uses the current community logo as its icon address, so all rows share one
            // icon info entry and one download.
            UpdateAnnounceIcon(position, holder.imgIcon, strIconAddr);
            
            m_lockAnnounceData.unlock();
            
            return convertView;  
        }  
    }
    
    // ---------- 导航Bar栏 Item监听事件 ----------
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) 
		{
			
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) 
		{
			
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) 
		{
			// Only the back item reacts, and it goes through the switch manager's back handling,
			// which in turn reaches backBtnPressed.
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() 
		{
			
		}
	};
	
	// ------------------- 获取公告数据等待处理 ---------------------------
	private DYWaitingDialog.DYWaitingListener m_waitingGetAnnousDlgListener = new DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished() 
		{

		}

		@Override
		public void waitingCanceled() 
		{
			// Cancelling the waiting dialog leaves this view the same way the back button does.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}	
	};
	
	// -------------------- 公告图标下载监听 ----------------------
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = 
			new DownloadImgHandler.ImageDownloadHandleListener() 
	{
		@Override
		public void onFailed(long lMissionID) 
		{
			// Same lock order as UpdateAnnounceIcon, icon info first, then downloads.
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (strHttpFile != null)
			{
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (iconInfo != null)
				{// 设置下载失败状态
					// Status 3 sends later rows for this address to the default branch, which
					// shows the logo.
					iconInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (listIndex != null)
				{					
					for (Integer nPosition : listIndex)
					{
						// Only rows still on screen are redrawn; rows scrolled away get their icon
						// when getView binds them again.
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (imgView != null)
							{// 显示失败图标
								imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
			}
			
			// 清除该下载任务
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath)
		{
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (strHttpFile != null)
			{
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (iconInfo != null)
				{// 设置下载成功状态
					// The local path is stored so rows bound later draw the file directly through
					// status 2.
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (listIndex != null)
				{
					for (Integer nPosition : listIndex)
					{
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (imgView != null)
							{// 显示获取到的图标
								// Draw mode 3 is set here, while rows bound after the download use
								// mode 1 in UpdateAnnounceIcon.
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
			}
			
			// 清除该下载任务
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}					
	};
	
    // ********************* 处理Handler消息  ****************
    private Handler m_jHandler = new Handler(new Handler.Callback() 
    {
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch (msg.what)
			{
			case MSG_ANNOUVIEW_INITLISTDATA:
				{
					InitListData();
				}
				break;
				
			case MSG_ANNOUVIEW_GETANNOU_FINISHED:
				{
					// Results arriving after a hide or after a request was given up are dropped
					// here.
					if (!IsRefreshing())
					{// 非刷新状态，不必处理此消息
						return false;
					}
					
					@SuppressWarnings("unchecked")
					SCBaseServerData<List<SCAnnounceInfo>> retData = (SCBaseServerData<List<SCAnnounceInfo>>)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData != null && retData.isSuccessfulReturn())
					{
						List<SCAnnounceInfo> listAnnous = retData.getObjectData();
						// An empty page has three meanings. A page above the current one (current
						// 2, asked 3) means the last page was passed. Page 0 while the current
						// page is not 0 is treated as a failure and keeps the current index. Page
						// 0 with current 0 means there are no announcements.
						if (listAnnous.size() <= 0)
						{// 无有效公告信息
							if (m_nCurPageIndex < msg.arg1)
							{
								ToastUtil.shortShow(R.string.str_last_page_now);
								
								DoLoadLogoHide();
								setRefreshState(false);
								m_listAnnounceView.DoRefreshComplete();
								m_listAnnounceView.HideFooterView();
							}
							else if (m_nCurPageIndex != 0)
							{
								ToastUtil.shortShow(R.string.str_fail_get_announces);
								
								DoLoadLogoHide();
								setRefreshState(false);
								m_listAnnounceView.DoRefreshFailed();
								return false;
							}
							else
							{
								ToastUtil.shortShow(R.string.str_no_announce);
								
								DoLoadLogoHide();
								setRefreshState(false);
								m_listAnnounceView.DoRefreshComplete();
								m_listAnnounceView.HideFooterView();
							}
							break;
						}
						
						// Only non-empty pages advance the current page index.
						m_nCurPageIndex = msg.arg1;
						
						// 更新数据展示
						m_lockAnnounceData.lock();
						// Page 0 or a cleared list replaces the data; any other page is appended.
						if (m_nCurPageIndex == 0 || m_listAnnounceData == null)
						{// 覆盖更新
							m_listAnnounceData = listAnnous;
						}
						else
						{// 追加
							m_listAnnounceData.addAll(listAnnous);
						}
						m_lockAnnounceData.unlock();
						
						m_listItemAdapter.notifyDataSetChanged();
						m_listAnnounceView.DoRefreshComplete();
						DoLoadLogoHide();
						setRefreshState(false);						
						// A page of at least 15 items suggests more may follow, so the footer is
						// shown at the screen height minus the title bar; on a 1920 px screen 1920
						// - 159.94 + 0.5 gives 1760.
						if (listAnnous.size() >= 15)
						{
							float fYOffset = SGContextFactory.getScreenHeight();
							fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
							m_listAnnounceView.ShowFooterView((int)(fYOffset + 0.5f));
						}
						else
						{
							m_listAnnounceView.HideFooterView();
						}
							
						// After loading the first page, the list scrolls back to its top.
						if (GetAnnounceCount() > 0 && m_nCurPageIndex == 0)
						{
							m_listAnnounceView.setSelection(0);
						}
					}
					else
					{// 获取公告数据失败
						ToastUtil.shortShow(R.string.str_fail_get_announces);
						
						DoLoadLogoHide();
						setRefreshState(false);
						m_listAnnounceView.DoRefreshFailed();
						return false;
					}
				}
				break;
				
			case MSG_ANNOUVIEW_GETANNOU_FAILED:
				{
					if (!IsRefreshing())
					{// 非刷新状态，不必处理此消息
						return false;
					}
					
					// Notifying the adapter redraws the list in whatever state it now holds, such
					// as empty after refreshAnnounceData.
					m_listItemAdapter.notifyDataSetChanged();
					m_listAnnounceView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					
					ToastUtil.shortShow(R.string.str_fail_get_announces);
				}
				break;
				
			case MSG_ANNOUVIEW_LOADNEXTPAGE:
				{
					if (!IsRefreshing())
					{
						DoLoadLogoShow(m_waitingGetAnnousDlgListener, 0);
						setRefreshState(true);
						// The next page is the last accepted index plus one; a pull while a
						// request is in flight is ignored.
						if (!DoGetAnnouData(m_nCurPageIndex + 1))
						{
							DoLoadLogoHide();
							setRefreshState(false);
							m_listAnnounceView.DoRefreshFailed();
						}
					}
				}
				break;
				
			case MSG_ANNOUVIEW_REFRESH:
				{
					if (!IsRefreshing())
					{
						DoLoadLogoShow(m_waitingGetAnnousDlgListener, 0);
						setRefreshState(true);
						// Unlike refreshAnnounceData, this keeps the current rows on screen until
						// page 0 arrives and replaces them.
						if (!DoGetAnnouData(0))
						{
							DoLoadLogoHide();
							setRefreshState(false);
							m_listAnnounceView.DoRefreshFailed();
						}
					}
				}
				break;
			}
			
			return true;
		}
	});
}

/*
 * Shows a paged list of user activities, lets the user open, apply to or reply to an activity, and
 * lazily downloads author heads, applicant heads and thumbnails for the rows. forceRefresh and the
 * pull-to-refresh callbacks start an HTTP mission through DoGetActivityData. Its listener only
 * posts messages to mHandler, which parses the JSON, swaps in the new page, rebuilds the per-row
 * thumbnail records and notifies the adapter. getView binds each row and queues image downloads,
 * recording which position and view wait for which mission, so the download listeners can repaint
 * only rows still on screen. createModuleView must run first, because it builds the list, the
 * adapter and the layout positions that the rest depend on.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYApplicantHeadBmpInfo;
import com.soldafen.dayuan.basedata.DYThumbBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYApplicantManager;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYReplyManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.DYDownloadImgMissionItem;
import com.soldafen.dayuan.handler.DownloadImgHandler.ImageDownloadHandleListener;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One module view in the view switcher; the switcher drives it through createModuleView,
 * afterShowModuleView, forceRefresh, afterHideModuleView and backBtnPressed.
 */
public class DYUserActivityView extends DYBaseModuleView {
	/**
	 * Taken from the class object's hashCode. getModuleViewID returns it, and ShowApplicants hands
	 * it to DYApplicantManager as the parent view ID.
	 */
	public static final int ID_MODULE_VIEW = DYUserActivityView.class.hashCode();
	
	//显示区域
	private SGRelativeLayout m_activityRoot = null;
	/**
	 * Pull-to-refresh list. Pulling down loads the previous page, pulling up loads the next one,
	 * and its footer is shown only after a full page.
	 */
	private DYListView m_listActivityView = null;
	//数据
	private List<SCUserActivityBaseInfo> m_listActivityData = null;
	//UI组件操作相关
	private ActivityListAdapter m_listItemAdapter = null;

	/**
	 * Guards m_listActivityData. A null list means no page is loaded, and GetActivityCount then
	 * reports 0 rows.
	 */
	private ReentrantLock m_lockActivityData = new ReentrantLock(); //活动数据
	
	/**
	 * Author head side as a fraction of screen width. For a 1080 px wide screen, 1080 × 0.0972 +
	 * 0.5 = 105.476, which truncates to 105 px.
	 */
	private final float m_fItemHeadWidthScale = 0.0972f;
	/**
	 * Set once in createModuleView and applied as both width and height of each inflated row's
	 * author head.
	 */
	private int m_nItemHeadWidth = 0;
	
	//当前列表显示的页面索引
	private int m_nCurPageIndex = 0;
	
	//标题栏
	private SGBarView m_titleBar = null;
	/**
	 * m_BarItemListener compares touched items against these two by identity.
	 */
	private SGBarItem m_backItem = null;
	private SGBarItem m_postItem = null;
	
	//标志
	private boolean m_bIsRefreshing = false;
	/**
	 * m_bIsRefreshing lets only one list request run at a time. The handler drops any list result
	 * that arrives while the flag is false, for example after backBtnPressed has cleared it.
	 */
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	/**
	 * DoRealApply checks this flag before starting a new apply request, and every apply outcome in
	 * mHandler clears it.
	 */
	private boolean m_bIsApplying = false;
	private ReentrantLock m_lockApplyState = new ReentrantLock();
	
	//网络连接模式
	private boolean m_bShowPic = true;
	
	//布局参数
	private int m_nListViewTopPos = 0;
	/**
	 * Top and bottom of the list area in screen coordinates, including the status bar.
	 * isListItemVisible compares row positions against them.
	 */
	private int m_nListViewBottomPos = 0;
	
	//图像链
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Position-to-view maps for the two applicant head slots; the head download listener reads
	 * them.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemApplicant1ImageView = new SparseArray<SGCustomLoadImageView>();
	private SparseArray<SGCustomLoadImageView> m_mapItemApplicant2ImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Position-to-view map for thumbnails. The adapter fills it and the thumbnail download
	 * listener reads it.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemThumbImageView = new SparseArray<SGCustomLoadImageView>();
	//缩略图下载任务ID与位置的映射表
	private Map<Long, Integer> m_mapDownloadMissionToPosition = new HashMap<Long, Integer>();
	//头像下载任务ID与Http文件的映射表
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	//下载任务的同步锁
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
    //View链
    private SparseArray<View> m_mapItemView = new SparseArray<View>();
	/**
	 * Guards m_mapItemView, which maps each list position to the row view last bound to it.
	 */
	private ReentrantLock m_lockItemView = new ReentrantLock();
    //缩略图信息
	private List<DYThumbBmpInfo> m_listThumbInfo = new ArrayList<DYThumbBmpInfo>();
	/**
	 * Guards m_listThumbInfo. That list holds one entry per activity in list order, so a row
	 * position indexes both lists alike.
	 */
	private ReentrantLock m_lockThumbInfo = new ReentrantLock();
	//头像信息
	private Map<String, DYApplicantHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYApplicantHeadBmpInfo>();
	/**
	 * Guards m_mapHeadInfo. It is keyed by head URL, so every row showing the same head shares one
	 * download state.
	 */
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	//等待对话框
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	//消息常量
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	/**
	 * Message codes handled by mHandler. The init message is posted with the 260 ms delay declared
	 * just above.
	 */
	private final int MSG_ACTIVITYVIEW_INITLISTDATA = 1;
	private final int MSG_ACTIVITYVIEW_GETACTIVITY_FINISHED = 2;
	private final int MSG_ACTIVITYVIEW_GETACTIVITY_FAILED = 3;
	private final int MSG_ACTIVITYVIEW_REQUESTAPPLY_FINISHED = 4;
	private final int MSG_ACTIVITYVIEW_REQUESTAPPLY_FAILED = 5;
	/**
	 * Next and previous page loads, posted by the list's pull-up and pull-down callbacks.
	 */
	private final int MSG_ACTIVITYVIEW_LOADNEXTPAGE = 15;
	private final int MSG_ACTIVITYVIEW_LOADPREVPAGE = 16;
	
	//消息操作
	private Handler mHandler = new Handler(new Handler.Callback(){
		// The Handler is built without an explicit Looper, so these callbacks run on the looper of
		// the thread that created this view. HTTP callbacks post here instead of touching views
		// directly.
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MSG_ACTIVITYVIEW_INITLISTDATA:
				InitListData();
				break;
			// A page arrived. msg.obj holds the response body and msg.arg1 holds the page index
			// that was requested.
			case MSG_ACTIVITYVIEW_GETACTIVITY_FINISHED:
			{
				// Drops late responses once refreshing has been cleared, so a reset view is not
				// filled with old data.
				if(!IsRefreshing()) return false;
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null || !retData.isSuccessfulReturn()){
					ToastUtil.shortShow(R.string.str_fail_get_activitis);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listActivityView.DoRefreshFailed();
					return false;
				}
				@SuppressWarnings("unchecked")
				List<SCUserActivityBaseInfo> listActivities = (List<SCUserActivityBaseInfo>)
						retData.getObjectData();
				if(listActivities == null){
					ToastUtil.shortShow(R.string.str_fail_get_activitis);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listActivityView.DoRefreshFailed();
					return false;
				}
				// An empty page has three outcomes. Example with current page 2: a request for
				// page 3 that comes back empty means the last page was reached, so the old rows
				// stay and the footer hides. A request for page 1 that comes back empty counts as
				// a failure. Only when the current page is 0 does an empty result fall through and
				// show an empty list.
				if(listActivities.size() <= 0){
					if(m_nCurPageIndex < (int)msg.arg1){
						ToastUtil.shortShow(R.string.str_last_page_now);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listActivityView.DoRefreshComplete();
						m_listActivityView.HideFooterView();
						return true;
					}
					else if(m_nCurPageIndex != 0){
						ToastUtil.shortShow(R.string.str_fail_get_activitis);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listActivityView.DoRefreshFailed();
						return false;
					}
				}
		//更新当前页码
		m_nCurPageIndex = (int)msg.arg1;
		//刷新用户活动
		ClearWaitingDownloadMission(); //清除下载任务
		// The download maps were cleared just above. Callbacks from the old page's missions
		// therefore find no position and cannot paint over the new rows.
		m_lockActivityData.lock();
		m_listActivityData = listActivities;
		if(m_listActivityData.size() <= 0)
			ToastUtil.shortShow(R.string.str_no_activitis);
		m_lockActivityData.unlock();
		// Head states, row views and thumbnail states are all keyed by position or URL from the
		// old page, so they are cleared before the new list is bound.
		ClearHeadInfo(); //清除头像的下载信息
		ClearItemView(); //清除缓存的item
		ClearThumbInfo(); //清除下载缓存信息
		//初始化缩略图链
		m_lockThumbInfo.lock();
		// Builds one thumbnail record per activity, in the same order as the list. getView then
		// reads m_listThumbInfo.get(position) directly.
		for(SCUserActivityBaseInfo tmpActivityInfo:listActivities)
			m_listThumbInfo.add(new DYThumbBmpInfo(tmpActivityInfo.getPicAddr()));
		m_lockThumbInfo.unlock();
		// Notifies the adapter only after both lists are rebuilt, because getView reads them by
		// the same position.
		m_listItemAdapter.notifyDataSetChanged();
		m_listActivityView.DoRefreshComplete();
		DoLoadLogoHide();
		setRefreshState(false);
		//显示刷新显示区域
		if(listActivities.size() >= 15){
			// The footer is shown only when the page holds at least 15 items. Its offset equals
			// the list height, e.g. 1920 × 0.9167 + 0.5 → 1760 px.
			float fYOffset = SGContextFactory.getScreenHeight() * 0.9167f; 
			m_listActivityView.ShowFooterView((int)(fYOffset+0.5f));
		}
		else
			m_listActivityView.HideFooterView();
		// The pull-down refresh header shows refresh data only on the first page.
		if(m_nCurPageIndex == 0)
			m_listActivityView.SetShowRefreshData(true);
		else
			m_listActivityView.SetShowRefreshData(false);
		// Jumps to the top of the newly loaded page whenever it has rows.
		if(GetActivityCount() > 0)
			m_listActivityView.setSelection(0);
			}
				break;
			// The HTTP mission failed or was cancelled. Like a success, this is ignored when no
			// refresh is in progress.
			case MSG_ACTIVITYVIEW_GETACTIVITY_FAILED:
			{
				if(!IsRefreshing()) return false;
				m_listActivityView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_activitis);
			}
				break;
			// Apply response. Every exit path clears the apply flag so another apply can start.
			case MSG_ACTIVITYVIEW_REQUESTAPPLY_FINISHED:
			{
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null){
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				if(!retData.isSuccessfulReturn()){
					// Return code -92 gets its own message; every other failure code gets the
					// generic apply-failed toast.
					if(-92 == retData.getRetCode())
						ToastUtil.shortShow(R.string.str_applied_thread);
					else
						ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
				if(retInfo == null){
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				// Ignores a result whose user differs from the current user, so the local list
				// only gains the current user's own apply.
				if(!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())){
					setApplyState(false);
					return false;
				}
				// Updates the loaded list in place instead of refetching the page.
				UpdateActivityApplyInfo(retInfo);
				setApplyState(false);
			}
				break;
			case MSG_ACTIVITYVIEW_REQUESTAPPLY_FAILED:
				ToastUtil.shortShow(R.string.str_request_apply_failed);
				setApplyState(false);
				DoLoadLogoHide();
				break;
			// Requests the page after the current one. If the mission cannot be queued, the flag
			// is reset and the list leaves its refreshing state.
			case MSG_ACTIVITYVIEW_LOADNEXTPAGE:
				if(!IsRefreshing()){
					setRefreshState(true);
					if(!DoGetActivityData(m_nCurPageIndex+1)){
						setRefreshState(false);
						m_listActivityView.DoRefreshFailed();
					}
				}
				break;
			case MSG_ACTIVITYVIEW_LOADPREVPAGE:
				if(!IsRefreshing()){
					// Page 0 stays 0, so pulling down on the first page reloads it. Example:
					// current page 3 requests page 2.
					int nPageIndex = m_nCurPageIndex;
					if(nPageIndex > 0) nPageIndex--;
					setRefreshState(true);
					if(!DoGetActivityData(nPageIndex)){
						setRefreshState(false);
						m_listActivityView.DoRefreshFailed();
					}
				}
				break;
			default:
				break;
			}
			// True marks the message as handled. The early returns above only change this return
			// value; they do not stop later messages.
			return true;
		}
	});
	
	/**
	 * Does nothing; the views are built later in createModuleView.
	 */
	public DYUserActivityView(){
		
	}
	
	//初始化列表数据
	private void InitListData(){
		// Runs shortly after the view is shown. It re-notifies the adapter only when a list is
		// already loaded, and releases the lock before notifying.
		m_lockActivityData.lock();
		if(m_listActivityData != null){
			m_lockActivityData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
			m_lockActivityData.unlock();
	}
	
	//设置刷新状态
	private void setRefreshState(boolean bIsRefreshing){
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	//检查是否正在刷新
	private boolean IsRefreshing(){
		// Reads the flag under its lock, because HTTP callbacks and the handler share it.
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	//设置申请状态
	private void setApplyState(boolean bIsApplying){
		m_lockApplyState.lock();
		m_bIsApplying = bIsApplying;
		m_lockApplyState.unlock();
	}
	//检查申请状态
	private boolean IsApplying(){
		boolean bIsApplying = false;
		m_lockApplyState.lock();
		bIsApplying = m_bIsApplying;
		m_lockApplyState.unlock();
		return bIsApplying;
	}

	//显示加载进度
	private void DoLoadLogoShow(DYWaitingListener waitingListener,int infoID){
		// An infoID of 0 selects the default loading text; any other value is used as a string
		// resource ID.
		if(infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity,true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity,true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	//隐藏加载进度
	private void DoLoadLogoHide(){
		m_waitingDlg.stop();
	}
	
	/******************************************重载的抽象方法**************************************************/
	//创建模块显示视图
	public void createModuleView(Context context){
		// Inflates with no parent. The layout params used below therefore come from the layout
		// file itself.
		m_activityRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_useractivity, null);
		//标题栏
		m_titleBar = (SGBarView)m_activityRoot.findViewById(R.id.useractivity_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes about 8.33% of screen height, e.g. 1920 × 0.0833 + 0.5 = 160.436 →
		// 160 px.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		// The back item goes into slot 1 and the post item into slot 3 of the bar.
		m_titleBar.InitParams(3, m_BarItemListener);
		m_titleBar.SetTitle("");
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		m_postItem = new SGBarView.SGBarItem(context);
		m_postItem.SetImageID(R.drawable.sc_post_new_icon);
		m_titleBar.AddBarItem(m_postItem, 3);
		m_titleBar.SetPaddingRight(0.0217f);
		//头像大小
		m_nItemHeadWidth = (int)(SGContextFactory.getScreenWidth() * m_fItemHeadWidthScale + 0.5f);
		//活动列表
		RelativeLayout listLayout = (RelativeLayout)m_activityRoot.findViewById(R.id.useractivity_view_list_layout);
		// The list starts right below the title bar and takes the remaining 91.67% of the height.
		// On a 1920 px screen that is a top of 160 and a height of 1760.
		RelativeLayout.LayoutParams listParam = (RelativeLayout.LayoutParams)listLayout.getLayoutParams();
		listParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f+0.5f);
		listParam.height = (int)(SGContextFactory.getScreenHeight()*0.9167f+0.5f);
		listLayout.setLayoutParams(listParam);
		// Adds the status bar height because row positions are later read with
		// getLocationOnScreen. With a 72 px status bar the list spans 232 to 1992.
		m_nListViewTopPos = (int)(SGContextFactory.getStatusBarHeight()) + listParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + listParam.height;
		m_listActivityView = (DYListView)m_activityRoot.findViewById(R.id.useractivity_view_list);
		m_listItemAdapter = new ActivityListAdapter(DYMainActivity.m_mainActivity);
		// Fling gestures are excluded from triggering a refresh; only pulls do.
		m_listActivityView.setAdapter(m_listItemAdapter);
		//滑动不用触发刷新
		m_listActivityView.setFlingTriggerRefresh(false);
		//实现接口
		m_listActivityView.setonRefreshListener(new DYListView.OnRefreshListener () {
			@Override
			public void onPullDownRefresh() {
				// Both callbacks only post messages, so the page logic and the refresh flag checks
				// run on the handler thread.
				mHandler.sendEmptyMessage(MSG_ACTIVITYVIEW_LOADPREVPAGE);
			}
			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_ACTIVITYVIEW_LOADNEXTPAGE);
			}
		});
	}
	
	//获取模块视图ID
	public int getModuleViewID(){
		return ID_MODULE_VIEW;
	}
	//获取模块视图
	public View getModuleView(){
		return m_activityRoot;
	}
	
	//在显示模块视图后
	public void afterShowModuleView(){
		// Pictures are hidden when the wifi-only picture setting equals 1 and the device is not on
		// wifi. This is re-read on every show, and getView consults m_bShowPic for each row.
		if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() 
			&& !SeanUtil.isWifi(DYMainActivity.m_mainActivity))
			m_bShowPic = false;
		else
			m_bShowPic = true;
		m_activityRoot.setShowing(true);
		// The switcher's bottom bar is marked invalid while this view is showing.
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		// Re-notifies the adapter after a delay so rows rebind once the view is on screen.
		mHandler.sendEmptyMessageDelayed(MSG_ACTIVITYVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}
	
	//在隐藏模块视图后
	public void afterHideModuleView(){
		m_activityRoot.setShowing(false);
		//隐藏标题栏上使用的控件
		m_titleBar.AfterHide();
	}
	
	//响应后退键按下
	public boolean backBtnPressed(){
		// Resets the view to an empty state: pending download bookkeeping, list data, head states,
		// row views and head view maps are dropped. A fresh adapter bound to the application
		// context then replaces the old one.
		ClearWaitingDownloadMission(); //清除下载任务
		m_lockActivityData.lock();
		m_listActivityData = null;
		m_lockActivityData.unlock();
		ClearHeadInfo(); //清除头像的下载信息
		ClearItemView(); //清除缓存的item
		m_listItemAdapter.notifyDataSetChanged();
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_mapItemApplicant1ImageView.clear();
		m_mapItemApplicant2ImageView.clear();
		m_lockDownloadMission.unlock();
		// A new adapter is installed rather than reused, so the list holds no rows from the
		// discarded data.
		m_listItemAdapter = null;
		m_listItemAdapter = new ActivityListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listActivityView.setAdapter(m_listItemAdapter);
		m_listActivityView.HideFooterView();
		// Both flags are cleared so late HTTP results are dropped by the handler's IsRefreshing
		// check.
		setRefreshState(false);
		setApplyState(false);
		return false;
	}
	
	//强制刷新显示
	public void forceRefresh(){
		// The title depends on environment and activity type. Any value not handled here leaves
		// the previous title in place.
		if(1 == DYPropertyShowManager.get().getCurEnvironment()){
			if(1 == DYPropertyShowManager.get().getCurUserActivityType())
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_mommy));
			else if(2 == DYPropertyShowManager.get().getCurUserActivityType())
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_exercise));
		}
		else if(2 == DYPropertyShowManager.get().getCurEnvironment())
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_activity));
		m_titleBar.invalidate();
		// The waiting dialog goes up before the request. Cancelling it navigates back through
		// m_waitingGetActivitiesDlgListener.
		DoLoadLogoShow(m_waitingGetActivitiesDlgListener, 0);
		refreshActivityData();
	}
	
	//刷新活动数据
	private void refreshActivityData(){
		// If a request is already running, this only hides the dialog just shown; no second
		// request is started.
		if(IsRefreshing()) DoLoadLogoHide();
		else{
			// Performs the same reset as backBtnPressed, then always requests page 0.
			ClearWaitingDownloadMission(); //清除下载任务
			m_lockActivityData.lock();
			m_listActivityData = null;
			m_lockActivityData.unlock();
			ClearHeadInfo(); //清除头像的下载信息
			ClearItemView(); //清除缓存的item
			m_listItemAdapter.notifyDataSetChanged();
			m_lockDownloadMission.lock();
			m_mapItemHeadImageView.clear();
			m_mapItemApplicant1ImageView.clear();
			m_mapItemApplicant2ImageView.clear();
			m_lockDownloadMission.unlock();
			m_listItemAdapter = null;
			m_listItemAdapter = new ActivityListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
			m_listActivityView.setAdapter(m_listItemAdapter);
			m_listActivityView.HideFooterView();
			setRefreshState(true);
			// If the mission could not be queued, the flag and the dialog are cleared here because
			// no callback will ever arrive.
			if(!DoGetActivityData(0)){
				setRefreshState(false);
				DoLoadLogoHide();
			}
		}
	}
	
	//获取活动的数量
	private int GetActivityCount(){
		// Returns 0 when no list is loaded. The adapter's getCount uses this.
		int nRet = 0;
		m_lockActivityData.lock();
		if(m_listActivityData != null) nRet = m_listActivityData.size();
		m_lockActivityData.unlock();
		return nRet;
	}
	
	//获取指定索引的活动
	private SCUserActivityBaseInfo GetOneActivityByIndex(int nIndex){
		// Returns null for a missing list or an index outside it. Every caller checks for null
		// before navigating.
		SCUserActivityBaseInfo activityInfo = null;
		m_lockActivityData.lock();
		if(m_listActivityData != null){
			if(nIndex >= 0 && nIndex < m_listActivityData.size())
				activityInfo = m_listActivityData.get(nIndex);
		}
		m_lockActivityData.unlock();
		return activityInfo;
	}
	
	//更新活动报名信息
	private void UpdateActivityApplyInfo(SCUserOperateRetInfo applyInfo){
		// Finds the activity whose ID equals the returned key ID. It raises the apply count,
		// shifts applicant slot 1 into slot 2, puts the current user in slot 1 and marks the
		// activity as applied. Example: count 4 with applicants A and B becomes count 5 with the
		// current user and A.
		if(applyInfo == null) return;
		boolean bFound = false;
		m_lockActivityData.lock();
		if(m_listActivityData != null){
			for(SCUserActivityBaseInfo info: m_listActivityData){
				if(info.getActivityID().equals(applyInfo.getKeyID())){
					info.setApplyCount(info.getApplyCount() + 1);
					info.setApplyUserHeadAddr2(info.getApplyUserHeadAddr1());
					info.setApplyUserID2(info.getApplyUserID1());
					//更新当前用户的报名信息
					SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
					info.setApplyUserID1(curUser.getUserid());
					info.setApplyUserHeadAddr1(curUser.getHeadPath());
					info.setMeApplied(1);
					bFound = true;
					break;
				}
			}
		}
		m_lockActivityData.unlock();
		// Rows are rebound only when an activity matched.
		if(bFound) m_listItemAdapter.notifyDataSetChanged();
	}
	
	//获取活动列表数据
	private boolean DoGetActivityData(int nPageIndex){
		// Picks the URL template by environment. For any other environment the address stays
		// empty, new URL throws, the exception is caught, and false is returned.
		boolean bResult = false;
		String strHttpAddr = "";
		if(1 == DYPropertyShowManager.get().getCurEnvironment())
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUserActivityList(),
					SysConfigInfo.get().getCurCommuID(), SysConfigInfo.get().GetCurUserID(),
					DYPropertyShowManager.get().getCurUserActivityType(),nPageIndex);
		else if(2 == DYPropertyShowManager.get().getCurEnvironment())
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetMyActivitiesURL(),
					SysConfigInfo.get().getCurCommuID(), SysConfigInfo.get().GetCurUserID(),nPageIndex);
		//构造任务
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The requested page travels with the mission and comes back as msg.arg1. The handler
			// therefore stores the page that was asked for, not whatever page is current at reply
			// time.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener(){
				public void onHttpMissionStart(SCHttpMission mission){
				}
				public void onHttpMissionWorking(SCHttpMission mission,int filesize,int readsize){
				}
				public void onHttpMissionDone(SCHttpMission mission,boolean succesed){
					if(succesed){
						// Decodes the response bytes with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_ACTIVITYVIEW_GETACTIVITY_FINISHED;
						msg.obj = strInfo;
						// The user parameter was set as an int above, so the cast back to Integer
						// holds for missions made here.
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else{
						//通知任务失败
						mHandler.obtainMessage(MSG_ACTIVITYVIEW_GETACTIVITY_FAILED,null).sendToTarget();
					}
				}	
				public void onHttpMissionCancel(SCHttpMission mission){
					mHandler.obtainMessage(MSG_ACTIVITYVIEW_GETACTIVITY_FAILED,null).sendToTarget();
				}
			});
			// True only when the worker accepts the mission. Callers then rely on the listener to
			// clear the refresh flag.
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}
	
	//显示详细内容
	private void DoShowDetail(int nIndex){
		// Hands the activity to DYPropertyShowManager before switching, so the detail view can
		// read it.
		SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		if(activityInfo != null){
			DYPropertyShowManager.get().setCurUserActivity(activityInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYUserActivityPostView.ID_MODULE_VIEW, true);
		}
	}
	
	//显示作者资料
	private void DoShowAuthorInfo(int nIndex){
		SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		if(activityInfo != null){
			// The author's own head opens the user's own info view. Any other author is first
			// stored in DYOtherUserManager and then shown in the other-user view.
			if(activityInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID()))
				DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
			else{
				DYOtherUserManager.get().setOtherUser(activityInfo.getAuthorID(),
						activityInfo.getAuthorAlias(),
						activityInfo.getAuthorHeadAddr());
				DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	//显示附件
	private void DoShowAtta(int nIndex){
		SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		if(activityInfo != null){
			DYAttachInfoManager.get().SetAttachType(4);
			DYAttachInfoManager.get().SetSwitchAttachType
			(1);
			// Passes the activity's picture index minus one as the selected attachment index.
			DYAttachInfoManager.get().SetAttachSelIndex(activityInfo.getPicIndex()-1);
			DYAttachInfoManager.get().SetAttachThreadID(activityInfo.getActivityID());
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	//响应申请事件
	private void doClickApply(int nIndex){
		// Guests are told to log in and sent to the login view. A module marker is stored first so
		// login knows which module started it.
		if(SysConfigInfo.get().IsCurGuestUser()){
			ToastUtil.longShow(R.string.str_login_before_apply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(13);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else
			DoRealApply(nIndex);
	}
	
	//实际进行申请的处理
	private void DoRealApply(int nIndex){
		SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		// Does nothing when the row has no activity or an apply is already flagged as running.
		if(activityInfo != null && !IsApplying()){
			if(!DoRequestApply(activityInfo.getActivityID())){
				ToastUtil.shortShow(R.string.str_request_apply_failed);
				setApplyState(false);
			}
		}
	}
	
	//发起申请请求
	private boolean DoRequestApply(long lActivityID){
		boolean bResult = false;
		// The apply URL is built from the activity ID and current user ID and is sent with request
		// type 2.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfApplyUserActivity(), lActivityID,
				SysConfigInfo.get().GetCurUserID());
		//构造任务
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener(){
				public void onHttpMissionStart(SCHttpMission mission){
				}
				public void onHttpMissionWorking(SCHttpMission mission,int filesize,int readsize){
				}
				public void onHttpMissionDone(SCHttpMission mission,boolean succesed){
					if(succesed){
						String strInfo = new String(mission.getHttpData());
						// Results only travel as messages, so the apply flag and the list are
						// changed on the handler thread.
						mHandler.obtainMessage(MSG_ACTIVITYVIEW_REQUESTAPPLY_FINISHED,strInfo).sendToTarget();
					}
					else
						//通知任务失败
						mHandler.obtainMessage(MSG_ACTIVITYVIEW_REQUESTAPPLY_FAILED,null).sendToTarget();
				}	
				public void onHttpMissionCancel(SCHttpMission mission){
					//通知任务失败
					mHandler.obtainMessage(MSG_ACTIVITYVIEW_REQUESTAPPLY_FAILED,null).sendToTarget();
				}
			});
			// Returns false when the worker rejects the mission; DoRealApply then shows the
			// failure toast.
			if(SCHttpWorker.get().addMission(mission, 0))
				bResult = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}

	//撰写新的活动
	private void DoWriteNewActivity(){
		// Same guest check as applying, with a different module marker, before opening the
		// new-activity view.
		if(SysConfigInfo.get().IsCurGuestUser()){
			ToastUtil.longShow(R.string.str_login_before_newuseractivity);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(12);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else
			DYSwitchViewManager.get().ShowChildModuleView(DYPostNewUserActivityView.ID_MODULE_VIEW, true);
	}
	
	//响应点击申请人（空实现）
	@SuppressWarnings("unused")
	private void doClickApplicant(long lApplicantID){
	}
	
	//跳转到申请人列表
	private void ShowApplicants(int nIndex){
		// This view's ID, the activity ID and the activity object go to DYApplicantManager before
		// the applicant view is shown.
		SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
		if(activityInfo != null){
			DYApplicantManager.get().setParentModuleViewID(getModuleViewID());
			DYApplicantManager.get().setKeyID(activityInfo.getActivityID());
			DYApplicantManager.get().setKeyObj(activityInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYApplicantView.ID_MODULE_VIEW, true);
		}
	}
	
	//更新头像，nType: 0作者头像，1申请者头像1，2申请者头像2
	private void UpdateUserHead(int nPosition, int nType, SGCustomLoadImageView imgView, String strHeadAddr){
		// Loads a head into imgView, where nType picks the author slot (0) or applicant slot 1 or
		// 2. A null or empty address shows the default head, and repaints only when the view holds
		// a different bitmap.
		if(strHeadAddr == null || strHeadAddr.isEmpty()){
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage()){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			return;
		}
		m_lockHeadInfo.lock();
		// One state record per head URL, created on first use, so rows sharing a head share its
		// download.
		DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if(headInfo == null){
			headInfo = new DYApplicantHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		// Status 0 queues a download. Status 1 registers this view to be painted when the download
		// ends. Status 2 loads the cached local file. Any other status shows the default head.
		int nStatus = headInfo.getDownloadStatus();
		switch(nStatus){
		case 0:
		{
			m_lockDownloadMission.lock();
			// Checks the pending head mission map before queuing anything.
			if(null == m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode())){
				//将界面组件放入映射表	
				switch(nType){
				case 0:
					m_mapItemHeadImageView.put(nPosition, imgView);
					break;
				case 1:
					m_mapItemApplicant1ImageView.put(nPosition, imgView);
					break;
				case 2:
					m_mapItemApplicant2ImageView.put(nPosition, imgView);
					break;
				}
				//从头像下载地址中获取头像名和本机存储目录
				int nFileNameIndex = strHeadAddr.lastIndexOf("/");
				// An address without '/' has no file name; it is marked as status 3 and the
				// default head is shown.
				if(nFileNameIndex >= 0){
					String strFileName = strHeadAddr.substring(nFileNameIndex+1);
					// Heads are cached under the thumbnail cache root in a head subfolder, using
					// the URL's last path segment as the file name.
					String strLocalDir = String.format("%s/%s", 
							DYCacheFactory.get().getThumbImageCacheRoot(),
							"/head");
					//构建任务
					DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
					// The mission ID is the URL's hashCode widened to long. The listener maps that
					// ID back to the URL through m_mapDownloadHeadMissionToHttp.
					mission.setMissionID(strHeadAddr.hashCode());
					mission.setHttpAddr(strHeadAddr);
					mission.setLocalDir(strLocalDir);
					mission.setLocalName(strFileName);
					mission.setListener(m_headImgDownloadListener);
					//开始下载
					int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission,imgView);
					if(nRetStatus == 0){
						//更新下载状态
						headInfo.setDownloadStatus(1);
						//在头像信息中添加会话列表索引与视图图片的关系
						switch(nType){
						case 0:
							headInfo.addIndexToList(nPosition);
							break;
						case 1:
							headInfo.addApplicant1IndexToList(nPosition);
							break;
						case 2:
							headInfo.addApplicant2IndexToList(nPosition);
							break;
						}
						//将下载任务的ID和地址信息加入进去
						m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
					}
					else if(-1 == nRetStatus)
						headInfo.setDownloadStatus(3);
					else if(1 == nRetStatus){
						//更新状态
						headInfo.setDownloadStatus(2);
						headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
					}
					else if(2 == nRetStatus)
						headInfo.setDownloadStatus(4);
				}
				else
				{
					headInfo.setDownloadStatus(3);
					Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
					imgView.setImage(bmp);
					imgView.invalidate();
				}
			}
			m_lockDownloadMission.unlock();
		}
			break;
		// A download is already running, so the view and position are registered for the listener
		// and the default head shows meanwhile.
		case 1:
		{
			m_lockDownloadMission.lock();
			//将界面组件放入映射表	
			switch(nType){
			case 0:
				m_mapItemHeadImageView.put(nPosition, imgView);
				headInfo.addIndexToList(nPosition);
				break;
			case 1:
				m_mapItemApplicant1ImageView.put(nPosition, imgView);
				headInfo.addApplicant1IndexToList(nPosition);
				break;
			case 2:
				m_mapItemApplicant2ImageView.put(nPosition, imgView);
				headInfo.addApplicant2IndexToList(nPosition);
				break;
			}
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			imgView.setImage(bmp);
			imgView.invalidate();
			m_lockDownloadMission.unlock();
		}
			break;
		// The file is already local and is loaded straight into the view.
		case 2:
		{
			//直接读入本地文件
			imgView.setDrawMode(1);
			imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
			imgView.AfterShow();
		}
			break;
		default:
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage()){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			break;
		}
		// The head lock is held for the whole method, so a listener cannot change this head's
		// status partway through the switch.
		m_lockHeadInfo.unlock();
	}
	
	//清除等待中的下载任务
	private void ClearWaitingDownloadMission(){
		// Clears only the bookkeeping maps. Missions already queued still call back later, but
		// they find no position or URL and paint nothing.
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_mapItemApplicant1ImageView.clear();
		m_mapItemApplicant2ImageView.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapDownloadMissionToPosition.clear();
		m_lockDownloadMission.unlock();
	}
	//清除用户头像信息
	private void ClearHeadInfo(){
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	//清除缩略图信息
	private void ClearThumbInfo(){
		m_lockThumbInfo.lock();
		m_listThumbInfo.clear();
		m_lockThumbInfo.unlock();
	}
	//清除缓存的列表显示的Item
	private void ClearItemView(){
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	//检查指定索引的列表内容是否可见
	private boolean isListItemVisible(int nItem){
		boolean bVisible = false;
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if(itemView == null){
			m_lockItemView.unlock();
			return false;
		}
		int[] location = new int[2];
		itemView.getLocationOnScreen(location);
		int nViewHeight = itemView.getHeight();
		int nViewTop = location[1];
		if(nViewTop < m_nListViewTopPos)
			bVisible = (nViewTop + nViewHeight > m_nListViewTopPos);
		else
			bVisible = (nViewTop < m_nListViewBottomPos);
		m_lockItemView.unlock();
		return bVisible;
	}
	
	//响应回复活动的动作
	private void DoClickReply(int nIndex){
		// Guests are sent to login with their own module marker. Logged-in users get the reply
		// view, prepared with type 3, the activity ID and the activity.
		if(SysConfigInfo.get().IsCurGuestUser()){
			ToastUtil.longShow(R.string.str_login_before_reply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(14);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else{
			SCUserActivityBaseInfo activityInfo = GetOneActivityByIndex(nIndex);
			if(activityInfo != null){
				DYReplyManager.get().setCurReplyData(3
					, activityInfo.getActivityID() , activityInfo);
				DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	/**********************************适配器部分*************************************/
	private class ActivityListAdapter extends BaseAdapter{
	    private LayoutInflater mInflater;
		
		public ActivityListAdapter(Context context){
			// The inflater comes from the context passed in: the activity at creation, the
			// application context after a reset.
			this.mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count follows the loaded list and is 0 when none is loaded.
			return GetActivityCount();
		}
		@Override
		public Object getItem(int arg0) {
			// Item and ID are unused. Rows are read by position from m_listActivityData instead.
			return null;
		}
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ActivityListViewHolder holder;
			// Inflates and looks up child views only when there is no recycled row; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				holder = new ActivityListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_useractivity_list, null);
		        holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.useractivity_list_item_bklayout);
		        holder.imgHead = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_list_item_title_head_img);
		        holder.txtName = (TextView)convertView.findViewById(R.id.useractivity_list_item_title_info_name_text);
		        holder.txtDate = (TextView)convertView.findViewById(R.id.useractivity_list_item_title_info_date_text);
		        //是否有附件
		        holder.imgHasAttach = (ImageView)convertView.findViewById(R.id.useractivity_list_item_hasattach_img);
		        //活动类型，说明
		        holder.txtType = (TextView)convertView.findViewById(R.id.useractivity_list_item_type_text);
		        holder.txtSubject = (TextView)convertView.findViewById(R.id.useractivity_list_item_subject_text);
		        holder.txtContent = (TextView)convertView.findViewById(R.id.useractivity_list_item_content_text);
		        //缩略图
		        holder.thumbImgLayout = (RelativeLayout)convertView.findViewById(R.id.useractivity_list_item_thumbimg_layout);
		        holder.thumbImg = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_list_item_thumbimg_img);
				//申请按钮
				holder.btnApplyLayout = (RelativeLayout)convertView.findViewById(R.id.useractivity_list_item_btn_apply);		        
				holder.imgApply = (ImageView)convertView.findViewById(R.id.useractivity_list_item_btn_apply_img);
				holder.btnApplyCount = (TextView)convertView.findViewById(R.id.useractivity_list_item_btn_apply_text);
				//回复按钮
				holder.btnReplyLayout = (RelativeLayout)convertView.findViewById(R.id.useractivity_list_item_btn_reply);		        
				holder.imgReply = (ImageView)convertView.findViewById(R.id.useractivity_list_item_btn_reply_img);
				holder.txtReplyCount = (TextView)convertView.findViewById(R.id.useractivity_list_item_btn_reply_text);
		        
				//浏览数信息
				holder.browseCountImgIcon = (ImageView)convertView.findViewById(R.id.useractivity_list_item_browse_count_iconimg);
				holder.txtBrowsedCount = (TextView)convertView.findViewById(R.id.useractivity_list_item_browse_count);
				//申请者信息
				holder.layoutApplied = (LinearLayout)convertView.findViewById(R.id.useractivity_list_item_applicant_layout);
				holder.appliedImgIcon = (ImageView)convertView.findViewById(R.id.useractivity_list_item_applicant_iconimg);
				holder.applicantImg1 = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_list_item_applicant_head_img1);
				holder.applicantImg2 = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_list_item_applicant_head_img2);
				holder.txtAppliedCount = (TextView)convertView.findViewById(R.id.useractivity_list_item_applicant_count);
				
				//初始化资源
				holder.imgHead.setHeadImage();
				holder.applicantImg1.setHeadImage();
				holder.applicantImg2.setHeadImage();
				  
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imgHead.getLayoutParams();
				// The author head is forced square at the width computed in createModuleView.
				params.width = m_nItemHeadWidth;
				params.height = m_nItemHeadWidth;
				holder.imgHead.setLayoutParams(params);
				holder.imgHasAttach.setImageBitmap(DYGeneralImageRes.get().getHasAttachImageBitmap());
				//回复资源
				holder.imgReply.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
				//浏览资源
				holder.browseCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());//初始化资源
				//参与者资源
				holder.appliedImgIcon.setImageBitmap(DYGeneralImageRes.get().getApplyCountImageBitmap());
	            convertView.setTag(holder);
			} else {
				holder = (ActivityListViewHolder)convertView.getTag();
			}
			
			//记录itemview
			boolean bItemViewChanged = false;
			m_lockItemView.lock();
			// When a position gets a different row view, DYUtils.removeOtherPositions is given the
			// map, the view and the position before the view is stored. bItemViewChanged then
			// forces a full thumbnail reload below.
			if(convertView != m_mapItemView.get(position)){
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
				bItemViewChanged = true;
			}
			m_lockItemView.unlock();
			
			// The activity lock is held until the end of binding, so the handler cannot swap the
			// list while a row reads it. getCount is 0 for a null list, so binding needs a loaded
			// list.
			m_lockActivityData.lock();
			final SCUserActivityBaseInfo activityInfo = m_listActivityData.get(position);
			// Click listeners capture the index, not the activity, and look it up again when
			// clicked. After a page swap the click therefore reaches the new page's activity.
			final int nIndex = position;
			holder.itemLayout.setVisibility(View.VISIBLE);
			//点击时弹出整个活动
			holder.itemLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DoShowDetail(nIndex);
				}
			});
			
			//作者头像
			holder.imgHead.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DoShowAuthorInfo(nIndex);
				}
			});
			UpdateUserHead(position,0,holder.imgHead,
					activityInfo.getAuthorHeadAddr());
			//用户名,活动发表日期
			holder.txtName.setText(activityInfo.getAuthorAlias());
			holder.txtDate.setText(DYUtils.getDateTimeDescByDate(activityInfo.getLastPostDate()));

			//活动类型
			if(1 == DYPropertyShowManager.get().getCurEnvironment())
				holder.txtType.setVisibility(View.GONE);
			else{
				holder.txtType.setVisibility(View.VISIBLE);
				holder.txtType.setText(DYUtils.GetActivityOwnForumDesc(activityInfo.getOwnForum()));
			}
			//活动主题
			String strTmpSubject = activityInfo.getSubject();
			if(strTmpSubject != null && !strTmpSubject.isEmpty()){
				holder.txtSubject.setVisibility(View.VISIBLE);
				holder.txtSubject.setText(strTmpSubject);
			}
			else
				holder.txtSubject.setVisibility(View.GONE);
			//活动内容
			String strContent = activityInfo.getContent();
			if(strContent == null || GeneralUtil.IsEmptyString(strContent))
				holder.txtContent.setVisibility(View.GONE);
			else{
				holder.txtContent.setVisibility(View.VISIBLE);
				// Newlines become spaces so the content shows as running text in the row.
				strContent = strContent.replace("\n", " ");
				holder.txtContent.setText(strContent);
			}
			//是否有附件的显示
			String strThumbAddr = activityInfo.getPicAddr();
			if(strThumbAddr != null && !strThumbAddr.isEmpty()){
				//配置为不显示图像
				if(!m_bShowPic){
					holder.thumbImgLayout.setVisibility(View.GONE);
					holder.imgHasAttach.setVisibility(View.VISIBLE);
				}
				else{
					holder.imgHasAttach.setVisibility(View.GONE);
					//缩略图显示，根据宽度进行缩放
					int nThumbWidth = SeanUtil.GetScaleWidthofThisMobile(activityInfo.getPicWidth());
					int nThumbHeight = SeanUtil.GetScaleHeightofThisMobile(activityInfo.getPicHeight());
					
					LinearLayout.LayoutParams thumbParams = 
							(LinearLayout.LayoutParams)holder.thumbImgLayout.getLayoutParams();
					thumbParams.width = nThumbWidth;
					thumbParams.height = nThumbHeight;
					holder.thumbImgLayout.setLayoutParams(thumbParams);
					holder.thumbImgLayout.setVisibility(View.VISIBLE);
					//加载显示
					m_lockThumbInfo.lock();
					// Reads the record at the same position, relying on m_listThumbInfo being
					// built one-per-activity in list order.
					DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
					switch(thumbInfo.getDownloadStatus()){
					case 0:
					{
						//尚未下载
						m_lockDownloadMission.lock();
						//检查是否已经在等待列表中
						if(m_mapDownloadMissionToPosition.get(strThumbAddr.hashCode()) == null){
							//将界面组件放入映射表	
							m_mapItemThumbImageView.put(position, holder.thumbImg);
							//从图片的下载地址中获取图片名
							int nFileNameIndex = strThumbAddr.lastIndexOf("/");
							if(nFileNameIndex >= 0){
								String strFileName = strThumbAddr.substring(nFileNameIndex+1);
								String strLocalDir = String.format("%s/%s", 
										DYCacheFactory.get().getThumbImageCacheRoot(),
										"/general");
								//构建任务
								DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
								// As for heads, the mission ID is the URL's hashCode. Here it is
								// mapped to the row position for the thumbnail listener.
								mission.setMissionID(strThumbAddr.hashCode());
								mission.setHttpAddr(strThumbAddr);
								mission.setLocalDir(strLocalDir);
								mission.setLocalName(strFileName);
								mission.setListener(m_thumbImgDownloadListener);
								//开始下载
								int nRetStatus = 
										DownloadImgHandler.get().AddMissionToList(mission,holder.thumbImg);
								// Same return codes as for heads: 0 queued, -1 status 3, 1 already
								// local (status 2, taking the view's current image path), 2 status
								// 4.
								if(nRetStatus == 0){
									//更新下载状态
									thumbInfo.setDownloadStatus(1);
									//将下载任务的ID和位置信息加入进去
									m_mapDownloadMissionToPosition.put(mission.getMissionID(), position);
								}
								else if(-1 == nRetStatus){
									//更新状态
									thumbInfo.setDownloadStatus(3);
								}
								else if(1 == nRetStatus){
									//更新状态
									thumbInfo.setDownloadStatus(2);
									thumbInfo.setLocalFile(holder.thumbImg.GetCustomImagePath());
								}
								else if(2 == nRetStatus)
									thumbInfo.setDownloadStatus(4);
							}
							else
							{
								//更新状态
								holder.thumbImg.setDrawMode(4);
								holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
								thumbInfo.setDownloadStatus(3);
							}
						}
						m_lockDownloadMission.unlock();
					}
						break;
					// A download is pending, so only the view is registered for the listener to
					// paint.
					case 1:
					{
						m_lockDownloadMission.lock();
						//将界面组件放入映射表	
						m_mapItemThumbImageView.put(position, holder.thumbImg);
						m_lockDownloadMission.unlock();
					}
						break;
					case 2:
					{
						String strTmpLocalFile = thumbInfo.getLocalFile();
						// When the view already holds this file and the row view did not change,
						// the bitmap is decoded again directly. Otherwise the view goes through a
						// full hide, set and show reload.
						if(strTmpLocalFile.equals(holder.thumbImg.GetCustomImagePath())
							&& !bItemViewChanged){
							holder.thumbImg.setDrawMode(3);
							holder.thumbImg.setImage(SGImageFactory.get().decodeResourceBySafeMode
									(strTmpLocalFile, 8));
						}
						else{
							holder.thumbImg.AfterHide();
							holder.thumbImg.setDrawMode(3);
							holder.thumbImg.SetCustomImage(0,
								strTmpLocalFile,
								8);
							holder.thumbImg.AfterShow();
						}
					}
						break;
					// Statuses 3 and 4 both show the logo bitmap in place of the thumbnail.
					case 3:
					{
						//更新状态
						holder.thumbImg.setDrawMode(4);
						holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
					}
						break;
					case 4:
					{
						//更新状态
						holder.thumbImg.setDrawMode(4);
						holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
					}
						break;
					default:
						break;
					}
					m_lockThumbInfo.unlock();
					//点击时显示附件
					holder.thumbImg.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							DoShowAtta(nIndex);
						}
					});
				}	
			}
			else{
				holder.thumbImgLayout.setVisibility(View.GONE);
				holder.imgHasAttach.setVisibility(View.GONE);
			}
			//浏览数
			holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count),
					activityInfo.getOpenCount()));
			//申请者信息
			holder.layoutApplied.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ShowApplicants(nIndex);
				}
			});
			//头像是否可见
			if(activityInfo.getApplyCount() <= 0)
				holder.layoutApplied.setVisibility(View.GONE);
			else{
				holder.layoutApplied.setVisibility(View.VISIBLE);
				if(activityInfo.getApplyUserID1() != null){
					holder.applicantImg1.setVisibility(View.VISIBLE);
					UpdateUserHead(position,1,
							holder.applicantImg1,
							activityInfo.getApplyUserHeadAddr1());
					//加入事件监听
					holder.applicantImg1.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							ShowApplicants(nIndex);
						}
					});
					if(activityInfo.getApplyUserID2() != null){
						holder.applicantImg2.setVisibility(View.VISIBLE);
						UpdateUserHead(position,2,holder.applicantImg2,
								activityInfo.getApplyUserHeadAddr2());
						//加入事件监听
						holder.applicantImg2.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								ShowApplicants(nIndex);
							}
						});
					}
					else
						holder.applicantImg2.setVisibility(View.GONE);
				}
				else
					holder.applicantImg1.setVisibility(View.GONE);
				//超过两个头像显示人数
				if(activityInfo.getApplyCount() > 2){
					// The number is added when more than two applicants exist, since only two
					// heads fit. Example: 5 applicants show two heads and "5".
					holder.txtAppliedCount.setText(String.format("%d",activityInfo.getApplyCount()));
					holder.txtAppliedCount.setVisibility(View.VISIBLE);
				}
				else
					holder.txtAppliedCount.setVisibility(View.GONE);
			}
			//申请
			holder.btnApplyLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					doClickApply(nIndex);
				}
			});
			
			// The apply button shows the word apply at 0 applicants and otherwise the count. Its
			// icon reflects whether the current user has applied.
			if(activityInfo.getApplyCount() <= 0)
				holder.btnApplyCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_apply));
			else
				holder.btnApplyCount.setText(String.format("%d",activityInfo.getApplyCount()));
			if(activityInfo.getMeApplied() > 0)
				holder.imgApply.setImageBitmap(DYGeneralImageRes.get().getAppliedIconImageBitmap());
			else
				holder.imgApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
			
			//回复
			holder.btnReplyLayout.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					DoClickReply(nIndex);
				}
			});
			
			// Same rule for replies: a label at 0, the post count otherwise.
			if(activityInfo.getPostCount() <= 0)
				holder.txtReplyCount.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
			else
				holder.txtReplyCount.setText(String.format("%d",activityInfo.getPostCount()));
			
			m_lockActivityData.unlock();
			return convertView;
		}
	}
	
	//聚合布局
	private final class ActivityListViewHolder {
		/**
		 * Child views looked up once per inflated row and kept in its tag, so recycled rows skip
		 * findViewById.
		 */
		public LinearLayout itemLayout; //整个条目的显示
		public SGCustomLoadImageView imgHead; //用户头像
		public TextView txtName; //用户名
		public TextView txtDate; //日期
		//是否有附件
		public ImageView imgHasAttach;
		//活动类型
		public TextView txtType;
		//条目主题
		public TextView txtSubject;
		//条目内容
		public TextView txtContent;
		//缩略图的上层显示
		public RelativeLayout thumbImgLayout;
		//缩略图
		public SGCustomLoadImageView thumbImg;
		//申请按钮
		public RelativeLayout btnApplyLayout;
		//申请state Icon
		public ImageView imgApply;
		//参与人数
		public TextView btnApplyCount;
		//回复按钮
		public RelativeLayout btnReplyLayout;
		//回复Icon
		public ImageView imgReply;
		//回复数
		public TextView txtReplyCount;
		
		//浏览计数
		public ImageView browseCountImgIcon;
		public TextView txtBrowsedCount;
		//申请者信息
		public LinearLayout layoutApplied;
		public ImageView appliedImgIcon; //申请者图标
		public SGCustomLoadImageView applicantImg1; //申请者头像1
		public SGCustomLoadImageView applicantImg2; //申请者头像2
		public TextView txtAppliedCount; //申请者人数
	}
	
	/**
	 * Back goes through the switcher's back handling, and post opens the new-activity flow. Title
	 * touches and touch in/out do nothing.
	 */
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		@Override
		public void onBarItemTouchOut(SGBarItem item) {
		}
		@Override
		public void onBarItemTouchIn(SGBarItem item) {
		}
		@Override
		public void onBarItemTouched(SGBarItem item) {
			if(item == m_backItem)
				DYSwitchViewManager.get().DoBackBtnPressed();
			else if(item == m_postItem)
				DoWriteNewActivity();
		}
		@Override
		public void onBarTitleTouched() {
			
		}
	};
	
	//等待对话框的消息
	private DYWaitingListener m_waitingGetActivitiesDlgListener = new DYWaitingListener() {
		@Override
		public void waitingFinished() {
		}
		@Override
		public void waitingCanceled() {
			// Cancelling the loading dialog leaves this view as if back was pressed.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	//缩略图下载情况的监听器
	private ImageDownloadHandleListener m_thumbImgDownloadListener = new ImageDownloadHandleListener(){
		// Thumbnail download failed. Locks are taken thumbnail first, then download mission, in
		// the same order as getView.
		@Override
		public void onFailed(long lMissionID) {
			m_lockThumbInfo.lock();
			m_lockDownloadMission.lock();
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
			// The bound check guards against a callback whose position lies past a list replaced
			// meanwhile by a shorter one.
			if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()){
				DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
				if(thumbInfo != null) 
					thumbInfo.setDownloadStatus(3);
				// Only visible rows are repainted now. Other rows pick up status 3 the next time
				// getView binds them.
				if(isListItemVisible(position)){
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get((int)position);
					if(imgView != null){
						imgView.setDrawMode(4);
						imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
					}
				}
			}
			// The mission entry is removed in every case, so a later getView may queue this URL
			// again.
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockThumbInfo.unlock();
		}
		@Override
		public void onFinished(long lMissionID,String strImagePath) {
			// Thumbnail downloaded. The record becomes status 2 with the saved path, so later
			// binds load the file directly.
			m_lockThumbInfo.lock();
			m_lockDownloadMission.lock();
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
			if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()){
				DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
				if(thumbInfo != null){
					thumbInfo.setDownloadStatus(2);
					thumbInfo.setLocalFile(strImagePath);
				}
				// Repaints a visible row with a full hide, set and show reload of the new file.
				if(isListItemVisible(position)){
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get((int)position);
					if(imgView != null){
						imgView.AfterHide();
						imgView.setDrawMode(3);
						imgView.SetCustomImage(0,strImagePath,8);
						imgView.AfterShow();
					}
				}
			}
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockThumbInfo.unlock();
		}
	};
	
	//下载头像情况的监听器
	private ImageDownloadHandleListener m_headImgDownloadListener = new ImageDownloadHandleListener(){
		@Override
		public void onFailed(long lMissionID) {
			// Head download failed. The URL's state becomes status 3, and every visible position
			// registered under author, applicant 1 or applicant 2 falls back to the default head.
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null){
				DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null) headInfo.setDownloadStatus(3);
				//列表中使用该头像的其他位置也需要刷新
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
				listIndex = headInfo.getApplicant1IndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemApplicant1ImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
				listIndex = headInfo.getApplicant2IndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemApplicant2ImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
			}
			// Removing the entry ends this mission's bookkeeping whatever the outcome.
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
		@Override
		public void onFinished(long lMissionID,String strImagePath) {
			// Head downloaded. The state becomes status 2 with the local path, and every visible
			// registered view in all three slots loads the file.
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null){
				DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null){
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0,strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
				listIndex = headInfo.getApplicant1IndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemApplicant1ImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0,strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
				listIndex = headInfo.getApplicant2IndexList();
				if(listIndex != null){
					for(Integer nPosition:listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemApplicant2ImageView.get((int)nPosition);
							if(imgView != null){
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0,strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
			}
			// The mission entry is dropped; later binds use status 2 and the stored path instead.
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
	};
}

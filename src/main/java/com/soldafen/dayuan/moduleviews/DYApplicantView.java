/*
 * Shows a paged list of applicants for the key ID held by DYApplicantManager, each row with a head
 * image, alias and date. forceRefresh clears state and requests page 0, while pull-down and
 * pull-up gestures post messages to mHandler, which calls DoGetUserData. The HTTP listener posts
 * the JSON reply back, and mHandler parses it to replace or append m_listUserData.
 * ApplicantListAdapter binds rows and calls UpdateUserHead to queue head downloads, whose
 * callbacks repaint only rows that isListItemVisible finds on screen. Several ReentrantLocks guard
 * the shared lists and maps, and m_bIsRefreshing keeps a new page request from starting while one
 * is pending.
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
import com.soldafen.dayuan.envi.DYApplicantManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCOperatorInfo;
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

/**
 * Module view driven by the switch-view manager; its lifecycle hooks toggle the root's showing
 * state, the title bar and the list's visibility.
 */
public class DYApplicantView extends DYBaseModuleView{

	/**
	 * Identifier returned by getModuleViewID, taken from the class object's hash code, so it is
	 * fixed within one run of the app.
	 */
	public final static int ID_MODULE_VIEW = DYApplicantView.class.hashCode();
	private SGRelativeLayout m_applicantRoot = null;
	
	/**
	 * Size ratios used in createModuleView: the row height scales by screen height, the other
	 * three by screen width.
	 */
	private final float m_fListItemHeightScale = 0.088f;
	private final float m_fListItemImageWidthScale = 0.1111f;
	private final float m_fListItemTextLeftMarginScale = 0.1667f;
	private final float m_fListItemTextWidthScale = 0.4817f;
	/**
	 * Pixel sizes derived from the ratios above in createModuleView; they stay 0 until then, and
	 * the adapter reads them whenever it inflates a new row.
	 */
	private int m_nListItemHeight = 0;
	private int m_nListItemImageWidth = 0;
	private int m_nListItemImageTopMargin = 0;
	private int m_nListItemTextLeftMargin = 0;
	private int m_nListItemTextWidth = 0;
	
	private RelativeLayout m_layoutListParent = null;
    private DYListView m_listUserView = null;
	/**
	 * Applicant rows for every page loaded so far; null before the first load and after a reset.
	 * The adapter and the handler both read it, so access goes through m_lockUserData.
	 */
	private List<SCOperatorInfo> m_listUserData = null;
	private ApplicantListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockUserData = new ReentrantLock();
	
	/**
	 * Updated only after a page returns rows, so a failed next-page request retries the same
	 * index.
	 */
	private int m_nCurPageIndex = 0;		// 申请人页面索引
	
	private SGBarView m_titleBar = null;
    private SGBarView.SGBarItem m_backItem = null;
	
    /**
     * True from the moment a page request is queued until its reply or failure is handled; reply
     * messages that arrive while it is false are dropped.
     */
    private boolean m_bIsRefreshing = false;
    private ReentrantLock m_lockRefreshState = new ReentrantLock();
    
	/**
	 * Head image view for each list position waiting on a download, read by the download callbacks
	 * and guarded by m_lockDownloadMission.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Maps a pending head download's mission ID to the head URL it fetches, so the callbacks can
	 * find that URL's DYUserHeadBmpInfo.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-space top and bottom of the list area, computed in createModuleView and compared
	 * against in isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Latest row view bound at each position, filled in getView.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	/**
	 * Download status, local file path and waiting positions for each head URL, shared by every
	 * row that shows the same URL.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
    
    // message definition
 	private final int TIMEINTERVAL_APPLICANTVIEW_RESETLIST = 260;	// 申请人信息列表刷新间隔260毫秒
 	/**
 	 * RESETLIST is posted by afterShowAnimation, the GETUSER codes by the HTTP listener in
 	 * DoGetUserData, and REFRESH and LOADNEXTPAGE by the list's pull listeners.
 	 */
 	private final int MSG_APPLICANTVIEW_RESETLIST = 1;
 	private final int MSG_APPLICANTVIEW_GETUSER_FINISHED = 2;
 	private final int MSG_APPLICANTVIEW_GETUSER_FAILED = 3;
 	private final int MSG_APPLICANTVIEW_REFRESH = 11;		// 下拉刷新标识
 	private final int MSG_APPLICANTVIEW_LOADNEXTPAGE = 12;	// 载入更多标识

 	/**
 	 * Handler bound to the looper of the thread that builds this view, so list data and widgets
 	 * change on that thread while HTTP callbacks only post messages to it.
 	 */
 	private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
		public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_APPLICANTVIEW_RESETLIST:
            	m_listItemAdapter.notifyDataSetChanged();
                break;
            case MSG_APPLICANTVIEW_GETUSER_FINISHED:
            {
            	// A reply that arrives after backBtnPressed cleared the refresh state is ignored,
            	// so it cannot refill a list that was reset.
            	if (false == IsRefreshing())
            	{
            		return false;
            	}
            	
                // The reply body is parsed into a generic server envelope; a null result or a
                // non-success flag is treated as a failed load.
                @SuppressWarnings("unchecked")
				SCBaseServerData<List<SCOperatorInfo>> retData = (SCBaseServerData<List<SCOperatorInfo>>)
                									JsonUtil.ParseCommonJson((String)msg.obj);
                if (null == retData || false == retData.isSuccessfulReturn())
                {
                	ToastUtil.shortShow(R.string.str_fail_get_applicant);
                	DoLoadLogoHide();
                	setRefreshState(false);
                	m_listUserView.DoRefreshFailed();
                	return false;
                }
                
                List<SCOperatorInfo> listUsers = retData.getObjectData();
                if (null == listUsers)
                {
                	ToastUtil.shortShow(R.string.str_fail_get_applicant);
                	DoLoadLogoHide();
                	setRefreshState(false);
                	m_listUserView.DoRefreshFailed();
                	return false;
                }
                
                if (0 >= listUsers.size())
                {
                	// msg.arg1 is the page index that was requested. An empty reply for a page
                	// past the current one means there are no more pages, so only the footer is
                	// hidden; an empty first page or reload counts as a failure. For example, with
                	// page 2 loaded, an empty reply for page 3 shows the last-page toast.
                	if (m_nCurPageIndex < msg.arg1)
                	{
                		ToastUtil.shortShow(R.string.str_last_page_now);
                    	DoLoadLogoHide();
                    	setRefreshState(false);
                    	m_listUserView.DoRefreshComplete();
                    	m_listUserView.HideFooterView();
                		break;
                	}
                	else
                	{
                		ToastUtil.shortShow(R.string.str_fail_get_applicant);
                    	DoLoadLogoHide();
                    	setRefreshState(false);
                    	m_listUserView.DoRefreshFailed();
                		return false;
                	}
                }
                
                // The index is stored only after a non-empty page, so next-page requests continue
                // from the last page that had rows.
                m_nCurPageIndex = msg.arg1;
                
            	m_lockUserData.lock();
                // Page 0 replaces the list, so a pull-down refresh drops earlier pages, and every
                // later page is appended. The replace branch also covers the first load, when
                // m_listUserData is null.
                if (0 != m_nCurPageIndex)
                {
                	m_listUserData.addAll(listUsers);
                }
                else
                {
                	m_listUserData = listUsers;
                }
                m_lockUserData.unlock();
                m_listItemAdapter.notifyDataSetChanged();
                
                m_listUserView.DoRefreshComplete();
            	DoLoadLogoHide();
            	setRefreshState(false);
            	
            	// A page of 15 or more rows keeps the load-more footer, and a shorter page hides
            	// it. The footer height is 0.9167 of the screen height, e.g. 0.5 + 0.9167 × 1920 =
            	// 1760.56, giving 1760 px.
            	if (listUsers.size() >= 15)
            	{
            		int nFooterY = (int)(0.5f + ApplicantListViewHolder.FOOTER_VIEW_HEIGHT_SCALE * SGContextFactory.getScreenHeight());
            		m_listUserView.ShowFooterView(nFooterY);
            	}
            	else
            	{
            		m_listUserView.HideFooterView();
            	}
            }
            	break;
            case MSG_APPLICANTVIEW_GETUSER_FAILED:
            {
            	// Dropped once the refresh state was cleared, as with a successful reply.
            	if (false == IsRefreshing())
            	{
            		return false;
            	}
            	
            	m_listUserView.DoRefreshFailed();
            	DoLoadLogoHide();
            	setRefreshState(false);
            	ToastUtil.shortShow(R.string.str_fail_get_applicant);
            }
            	break;
            case MSG_APPLICANTVIEW_REFRESH:
            	// Pull-down reloads from page 0. If the request cannot be queued, the flag is
            	// reset at once so a later pull can retry.
            	if (false == IsRefreshing())
            	{
            		setRefreshState(true);
                	if (false == DoGetUserData(0, DYApplicantManager.get().getKeyID()))
                	{
                		setRefreshState(false);
                		m_listUserView.DoRefreshFailed();
                	}
            	}
            	break;
            case MSG_APPLICANTVIEW_LOADNEXTPAGE:
            	// Pull-up requests the page after m_nCurPageIndex, e.g. page 3 when pages 0 to 2
            	// are loaded.
            	if (false == IsRefreshing())
            	{
            		setRefreshState(true);
                	if (false == DoGetUserData(m_nCurPageIndex + 1, DYApplicantManager.get().getKeyID()))
                	{
                		setRefreshState(false);
                		m_listUserView.DoRefreshFailed();
                	}
            	}
            	break;
            default:
                break;
            }
            
            return true;
        }
    });
 	
 	/**
 	 * Lock-guarded setter for m_bIsRefreshing, called from the handler and from the lifecycle
 	 * methods.
 	 */
 	private void setRefreshState(boolean bIsRefreshing)
 	{
 		m_lockRefreshState.lock();
 		this.m_bIsRefreshing = bIsRefreshing;
 		m_lockRefreshState.unlock();
 	}
 	
 	private boolean IsRefreshing()
 	{
 		boolean bRet = false;
 		m_lockRefreshState.lock();
 		bRet = this.m_bIsRefreshing;
 		m_lockRefreshState.unlock();
 		
 		return bRet;
 	}
	
	/**
	 * Child views of one row, kept in the row's tag so a recycled row skips findViewById.
	 */
	private final class ApplicantListViewHolder {
	    public RelativeLayout itemLayout;
		public SGCustomLoadImageView headImage;
		public TextView nameText;
		public TextView dateText;
		public TextView itemDivider;
		public TextView bottomDivider;

		/**
		 * Footer height as a share of screen height, the same share createModuleView gives the
		 * list area.
		 */
		public final static float FOOTER_VIEW_HEIGHT_SCALE = 0.9167f;
	}
	
	/**
	 * Number of loaded applicants, or 0 while m_listUserData is null; this is the adapter's count.
	 */
	private int GetUserCount()
	{
		int nRet = 0;
		m_lockUserData.lock();
        if (null != m_listUserData)
        {
        	nRet = m_listUserData.size();
        }
        m_lockUserData.unlock();
        
        return nRet;
	}
	
	/**
	 * Returns the applicant at nIndex, or null when the list is null or the index is past its end.
	 */
	private SCOperatorInfo GetApplicantByIndex(int nIndex)
	{
		SCOperatorInfo ret = null;
		m_lockUserData.lock();
		if (null != m_listUserData
	    	&& nIndex < m_listUserData.size())
	    {
			ret = m_listUserData.get(nIndex);
	    }
		m_lockUserData.unlock();
		
		return ret;
	}
	
	/**
	 * Only the back item reacts, and it hands the back action to the switch-view manager.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem) {

            if (barItem == m_backItem)
            {
    			DYSwitchViewManager.get().DoBackBtnPressed();
            }
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {

		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {

		}

		@Override
		public void onBarTitleTouched() {

			
		}

	};
	
	/**
	 * Passed to the loading dialog that forceRefresh shows.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetApplicantDlgListener = new DYWaitingDialog.DYWaitingListener() {
		
		@Override
		public void waitingFinished() {
			
		}
		
		@Override
		public void waitingCanceled() {
			
			// 取消请求申请人数据,直接回退
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	/**
	 * Shows the cancelable waiting dialog. An infoID of 0 uses the dialog's default text; any
	 * other value is looked up as a string resource.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener,
														int infoID)
    {
    	if (0 == infoID)
    	{
    		m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
    	}
    	else
    	{
    		m_waitingDlg.start(DYMainActivity.m_mainActivity, 
    						   true,
    						   waitingListener, 
    						   DYMainActivity.m_mainActivity.getResources().getString(infoID));
    	}
    }
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	/**
	 * Inflates the layout and sizes its parts by screen ratios. The title bar takes 0.0833 of the
	 * screen height and the list area the remaining 0.9167, placed just below it.
	 */
	@Override
	public void createModuleView(Context context) {

		m_applicantRoot = (SGRelativeLayout)LayoutInflater.from(context)
												.inflate(R.layout.layout_moduleview_applicants, null);
		
	    // 初始化标题栏
	    m_titleBar = (SGBarView)m_applicantRoot.findViewById(R.id.applicants_view_titlebar);
	    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
	    layoutParams.height = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
	    m_titleBar.setLayoutParams(layoutParams);
	    m_titleBar.InitParams(m_BarItemListener);
	    m_backItem = new SGBarView.SGBarItem(context);
	    m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), 
	    		DYGeneralImageRes.get().getBackImage());
	    m_titleBar.AddBarItem(m_backItem, 1);
	    
	    m_layoutListParent = (RelativeLayout)m_applicantRoot.findViewById(R.id.applicants_view_list_layout);
	    RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
	    layoutParam.topMargin = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
	    layoutParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
	    m_layoutListParent.setLayoutParams(layoutParam);
	    // The list's screen top adds the status bar height to its margin, because
	    // getLocationOnScreen in isListItemVisible counts from the screen top. E.g. with a 1920 px
	    // screen and a 72 px status bar: margin 160, top 232, height 1760, bottom 1992.
	    m_nListViewTopPos = (int)(SGContextFactory.getStatusBarHeight()) + layoutParam.topMargin;
	    m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
	    
	    m_nListItemHeight = (int)(this.m_fListItemHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
	    m_nListItemImageWidth = (int)(this.m_fListItemImageWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
	    m_nListItemTextLeftMargin = (int)(this.m_fListItemTextLeftMarginScale * SGContextFactory.getScreenWidth() + 0.5f);
	    m_nListItemTextWidth = (int)(this.m_fListItemTextWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
	    // Centers the square head image in the row. E.g. on a 1920 x 1080 screen: row height 169,
	    // image width 120, top margin (169 - 120) / 2 + 0.5 = 25.
	    m_nListItemImageTopMargin = (int)((m_nListItemHeight - m_nListItemImageWidth) / 2.0f + 0.5f);
        m_listUserView = (DYListView)m_applicantRoot.findViewById(R.id.applicants_view_list);
        // 初始化适配器
        m_listItemAdapter = new ApplicantListAdapter(DYMainActivity.m_mainActivity);
        m_listUserView.setAdapter(m_listItemAdapter);
        m_listUserView.setFlingTriggerRefresh(false);
        // Pull gestures only post messages; the handler decides whether a request may start.
        m_listUserView.setonRefreshListener(new DYListView.OnRefreshListener() {
			
			@Override
			public void onPullDownRefresh() {
				
				mHandler.sendEmptyMessage(MSG_APPLICANTVIEW_REFRESH);
			}
			
			@Override
			public void onPullUpRefresh() {
				
				mHandler.sendEmptyMessage(MSG_APPLICANTVIEW_LOADNEXTPAGE);
			}
        });
	}

	@Override
	public int getModuleViewID() {
		
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		
		return this.m_applicantRoot;
	}

	@Override
	public void afterShowModuleView() {
		
		this.m_applicantRoot.setShowing(true);
		
		// 不可点击底部Bar
		DYSwitchViewManager.get().setBottomValid(false);
		this.m_titleBar.AfterShow();
	}

	@Override
	public void afterShowAnimation() {
		
		// The list is made visible only after the show animation, then redrawn after the delay.
		m_listUserView.setVisibility(View.VISIBLE);
        // 初始化listview显示
        if (GetUserCount() >= 0)
        {
			mHandler.sendEmptyMessageDelayed(MSG_APPLICANTVIEW_RESETLIST, 
											TIMEINTERVAL_APPLICANTVIEW_RESETLIST);
        }
	}

	@Override
	public void afterHideModuleView() {
		
		this.m_applicantRoot.setShowing(false);
		this.m_titleBar.AfterHide();
		m_listUserView.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean backBtnPressed() {

		// Leaving the view drops pending head missions and clears the refresh flag so late replies
		// are ignored. It then empties every cache and installs a fresh adapter built on the
		// application context.
		ClearWaitingDownloadMission();
		setRefreshState(false);
		
		m_lockUserData.lock();
		m_listUserData = null;
		m_lockUserData.unlock();
		ClearHeadInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new ApplicantListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listUserView.setAdapter(m_listItemAdapter);
        m_listUserView.HideFooterView();
        m_titleBar.SetTitle("");
        m_titleBar.invalidate();
		
		return false;
	}

	@Override
	public void forceRefresh() {
		
		// A reload is not started while a page request is pending.
		if (IsRefreshing())
    	{
    		return ;
    	}
		
		// Resets the same state as backBtnPressed, except the refresh flag, before deciding
		// whether to load.
		ClearWaitingDownloadMission();
		
		m_lockUserData.lock();
		m_listUserData = null;
		m_lockUserData.unlock();
		ClearHeadInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new ApplicantListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        m_listUserView.setAdapter(m_listItemAdapter);
        m_listUserView.HideFooterView();
        
		// With no applicants the server is not queried and the list stays empty. In both cases the
		// title shows the count through the str_applicant_count format.
		int nApplyCount = DYApplicantManager.get().getApplyCount();
		if (nApplyCount > 0)
		{
			DoLoadLogoShow(m_waitingGetApplicantDlgListener, R.string.str_loading_data);
			setRefreshState(true);
			m_nCurPageIndex = 0;	// 默认重新加载第一页
	    	// If queuing fails, the dialog and refresh flag are reset here, because no reply
	    	// message will come.
	    	if (false == DoGetUserData(0, DYApplicantManager.get().getKeyID()))
	    	{
	    		setRefreshState(false);
	    		DoLoadLogoHide();
	    	}
		}
		else
		{
			m_lockUserData.lock();
			m_listUserData = null;
			m_lockUserData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
			m_listUserView.HideFooterView();
		}
		
		m_titleBar.SetTitle(String.format(
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_applicant_count),
					nApplyCount));
		m_titleBar.invalidate();
	}
	
	/**
	 * Builds the page URL by formatting the manager's URL pattern with the key ID and page index,
	 * then queues an HTTP mission. Returns true only if the worker accepted the mission; a
	 * malformed URL or any other exception returns false. The page index travels as the mission's
	 * user param and comes back as msg.arg1.
	 */
	private boolean DoGetUserData(int nPageIndex, 
									long lThreadID)
    {
    	boolean bRet = false;
    	
    	String strHttpAddr = String.format(DYApplicantManager.get().getHttpUrlAddr(), 
    												lThreadID, nPageIndex);
    	SCHttpMission mission = new SCHttpMission();
    	
        try {

            URL httpurl = new URL(strHttpAddr);
            
            // 组装发送HTTP数据
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(nPageIndex);
            mission.setMissionListener(new SCMissionListener() {
    			
    			@Override
    			public void onHttpMissionWorking(SCHttpMission paramSCHttpMission, int arg1,
    						int arg2) {

    			}
    			
    			@Override
    			public void onHttpMissionStart(SCHttpMission paramSCHttpMission) {

    			}
    			
    			@Override
    			public void onHttpMissionDone(SCHttpMission paramSCHttpMission, boolean paramBoolean) {
    				
    				if (paramBoolean)
    				{
    					// The body is decoded with the platform's default charset and passed to
    					// the handler as the message object.
    					String strInfo = new String(paramSCHttpMission.getHttpData());
    					Message msg = new Message();
    					msg.what = MSG_APPLICANTVIEW_GETUSER_FINISHED;
    					msg.obj = strInfo;
    					msg.arg1 = (Integer)paramSCHttpMission.getUserParam();
    					mHandler.sendMessage(msg);
    				}
    				else
    				{
    					mHandler.obtainMessage(MSG_APPLICANTVIEW_GETUSER_FAILED, 
								null)
		    				.sendToTarget();
    				}
    			}
    			
    			@Override
    			public void onHttpMissionCancel(SCHttpMission paramSCHttpMission) {

    				// A cancelled mission is handled the same way as a failed one.
    				mHandler.obtainMessage(MSG_APPLICANTVIEW_GETUSER_FAILED, 
											null)
	    				.sendToTarget();
    			}
    		});
            
            // 将HTTP任务加入任务列表
            if (SCHttpWorker.get().addMission(mission, 0))
            {
            	bRet = true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    	
		return bRet;
    }
	
	/**
	 * Opens the applicant's profile: the own-info view when the ID matches the current user,
	 * otherwise the other-user view after storing that user's ID, alias and head URL. Does nothing
	 * for an index past the end of the list.
	 */
	private void DoViewUser(int nIndex)
	{
		SCOperatorInfo userInfo = GetApplicantByIndex(nIndex);
		if (null != userInfo)
		{
			// 查看申请人,如果申请人是当前用户,则去我的信息页面
			if (userInfo.getUserID().equals(
					SysConfigInfo.get().GetCurUserID()))
			{
				DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
			}
			else
			{
				DYOtherUserManager.get().setOtherUser(userInfo.getUserID(), userInfo.getUserAlias(), userInfo.getUserHeadAddr());
        		DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	/**
	 * Adapter that counts and binds rows straight from m_listUserData through the view's locked
	 * helpers.
	 */
	private class ApplicantListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public ApplicantListAdapter(Context context) {
			
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			
			return DYApplicantView.this.GetUserCount();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}
		
		/**
		 * Inflates and sizes a row on first use, or takes the holder from a recycled row, then
		 * binds dividers, click target, head image and text for the position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			ApplicantListViewHolder holder = null;
			if (convertView == null) {
				holder = new ApplicantListViewHolder();
				convertView = this.mInflater.inflate(R.layout.layout_applicant_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.applicantview_list_item_layout);
				holder.headImage = (SGCustomLoadImageView)convertView.findViewById(R.id.applicantview_list_item_image);
				holder.nameText = (TextView)convertView.findViewById(R.id.applicantview_list_item_name_text);
				holder.dateText = (TextView)convertView.findViewById(R.id.applicantview_list_item_date_text);
				holder.itemDivider = (TextView)convertView.findViewById(R.id.applicantview_list_item_divider);
				holder.bottomDivider = (TextView)convertView.findViewById(R.id.applicantview_list_item_bottom_divider);
				
				// Sizes come from the pixel values computed in createModuleView, so that method
				// must have run first.
				LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				layoutParams.height = DYApplicantView.this.m_nListItemHeight;
				holder.itemLayout.setLayoutParams(layoutParams);
				
				RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) holder.headImage.getLayoutParams();
				headLayoutParams.topMargin = DYApplicantView.this.m_nListItemImageTopMargin;
				headLayoutParams.width = DYApplicantView.this.m_nListItemImageWidth;
				headLayoutParams.height = DYApplicantView.this.m_nListItemImageWidth;
				holder.headImage.setLayoutParams(headLayoutParams);
				
				RelativeLayout.LayoutParams nameLayoutParams = (RelativeLayout.LayoutParams) holder.nameText.getLayoutParams();
				nameLayoutParams.leftMargin = DYApplicantView.this.m_nListItemTextLeftMargin;
				nameLayoutParams.width = DYApplicantView.this.m_nListItemTextWidth;
				holder.nameText.setLayoutParams(nameLayoutParams);
	        	
				// New rows start with the default head bitmap until UpdateUserHead sets the real
				// one.
				holder.headImage.setHeadImage();
				holder.headImage.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			    convertView.setTag(holder);
			} else {
				holder = (ApplicantListViewHolder)convertView.getTag();
			}
			
			// The top divider is hidden on the first row and the bottom divider shown only on the
			// last, so the list is framed once at each end.
			if (position == 0)
			{
				holder.itemDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.itemDivider.setVisibility(View.VISIBLE);
			}
			
			if (position == (DYApplicantView.this.GetUserCount() - 1))
			{
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			
			m_lockItemView.lock();
			// Position-to-view entries let download callbacks test whether a row is on screen.
			// Because views are recycled, a view's earlier positions are dropped when it is bound
			// again, so each view stays recorded only under the position it currently shows.
			DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
			if (convertView != m_mapItemView.get(position))	// 缓存ListItem
			{
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			// The user-data lock is held across UpdateUserHead, so the order here is user data,
			// then head info, then download missions. The download callbacks take head info before
			// download missions, the same relative order.
			m_lockUserData.lock();
			
			SCOperatorInfo userInfo = (SCOperatorInfo)m_listUserData.get(position);
			
			// The click listener captures the position rather than the applicant, so DoViewUser
			// looks the row up again at click time.
			final int nTmpCurIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					
					DoViewUser(nTmpCurIndex);
				}
			});
			
			UpdateUserHead(position, holder.headImage, userInfo.getUserHeadAddr());
			holder.nameText.setText(userInfo.getUserAlias());
			holder.dateText.setText(DYUtils.getDateDescByDate(userInfo.getOperateDate()));
		    
			m_lockUserData.unlock();
			
			return convertView;
		}
	}
	
	// 更新用户头像
	private void UpdateUserHead(int nPosition, 
			SGCustomLoadImageView imgView, 
			String strHeadAddr)
	{
		// Picks the head image by the URL's cached status. A null or empty URL, or status 3, shows
		// the default head. Status 0 queues a download, 1 adds this position to the running
		// download's waiting list, 2 draws the cached local file, and 4 shows the default head for
		// now.
		if (null == strHeadAddr
			|| strHeadAddr.isEmpty())
		{
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if (bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}

			return ;
		}
		
		// One DYUserHeadBmpInfo per URL, created with status 0 the first time the URL is seen.
		m_lockHeadInfo.lock();
		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if (null == headInfo)
		{
			headInfo = new DYUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		
		int nStatus = headInfo.getDownloadStatus();
		switch (nStatus)
		{
			case 0:
			{
				m_lockDownloadMission.lock();
				if (null == m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()))
				{
					m_mapItemHeadImageView.put(nPosition, imgView);
					// The local file name is the URL's last path segment, e.g. ".../a/b.jpg" gives
					// "b.jpg", stored under the thumbnail cache's head folder. A URL with no slash
					// is marked 3 and shows the default head.
					int nFileNameIndex = strHeadAddr.lastIndexOf("/");
					if (nFileNameIndex >= 0)
					{
						String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
						//获取本地目录
						String strLocalDir =String.format("%s/%s", 
														DYCacheFactory.get().getThumbImageCacheRoot(),
														"/head");
						
						DownloadImgHandler.DYDownloadImgMissionItem mission = 
								new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID(strHeadAddr.hashCode());
						mission.setHttpAddr(strHeadAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_headImgDownloadListener);
						
			            // The handler's return code sets the status: 0 gives 1, records the
			            // position and maps the mission for the callbacks; -1 gives 3; 1 gives 2,
			            // with the path read from the image view; 2 gives 4.
			            int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
			            
			            if (0 == nRetStatus)
			            {
			            	headInfo.setDownloadStatus(1);
			            	headInfo.addIndexToList(nPosition);
			            	m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
			            }
			            else if (-1 == nRetStatus)
			        	{
			            	headInfo.setDownloadStatus(3);
			        	}
			        	else if (1 == nRetStatus)
			        	{
			        		headInfo.setDownloadStatus(2);
			        		headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
			        	}
			        	else if (2 == nRetStatus)
			        	{
			        		headInfo.setDownloadStatus(4);
			        	}
					}
					else
					{
						headInfo.setDownloadStatus(3);
						imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
						imgView.invalidate();
					}
				}
				m_lockDownloadMission.unlock();
				break;
			}
			// While a download is running, this position is added to the URL's waiting list and
			// shows the default head until a callback repaints it.
			case 1:
			{
				m_lockDownloadMission.lock();
				m_mapItemHeadImageView.put(nPosition, imgView);
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				headInfo.addIndexToList(nPosition);
				m_lockDownloadMission.unlock();
				
				break;
			}
			case 4:
			{
				// 临时显示为用户头像
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage())
				{
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
			case 2:
			{
				// The cached file is drawn with draw mode 1, unlike the mode 3 that the download
				// callback uses.
				imgView.setDrawMode(1);
				imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
				break;
			}
			case 3:
			default:
			{
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage())
				{
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
		}
		
		m_lockHeadInfo.unlock();
	}
	
	/**
	 * Both callbacks lock head info, then download missions, the same order as UpdateUserHead.
	 * They set the URL's status and repaint each waiting position still on screen; rows that are
	 * off screen pick up the new status when they are next bound.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = 
			new DownloadImgHandler.ImageDownloadHandleListener() {
		
		@Override
		public void onFailed(long lMissionID) {
			
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
        	String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
        	if (null != strHttpFile)
        	{
        		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
        		if (null != headInfo)
        		{
        			headInfo.setDownloadStatus(3);
        		}
        		
        		
				List<Integer> listIndex = headInfo.getIndexList();
				if (null != listIndex)
				{
					for (int nPosition : listIndex)
					{
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if (null != imgView)
							{
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
        	}
        	
        	// The mission entry is removed whether or not its URL was found.
        	m_mapDownloadHeadMissionToHttp.remove(lMissionID);
        	
        	m_lockDownloadMission.unlock();
        	m_lockHeadInfo.unlock();
		}
		
		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
        	String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
        	if (null != strHttpFile)
        	{
        		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
        		if (null != headInfo)
        		{
        			headInfo.setDownloadStatus(2);
        			headInfo.setHeadLocalFile(strImagePath);
        		}
        		
				List<Integer> listIndex = headInfo.getIndexList();
				if (null != listIndex)
				{
					for (int nPosition : listIndex)
					{
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if (null != imgView)
							{
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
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
	
	/**
	 * Forgets pending missions and the position-to-image map; callbacks for earlier missions then
	 * find no URL and only remove their absent entry.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemHeadImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearHeadInfo()
	{
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	private void ClearItemView()
	{
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * Reports whether the row last bound at nItem overlaps the list area on screen; a position
	 * with no recorded view counts as hidden. A row starting above the list counts if its bottom
	 * passes the list top, otherwise if its top is above the list bottom. E.g. with top 232 and
	 * bottom 1992, a 169 px row at 200 is visible (369 > 232) and one at 2000 is not.
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bVisible = false;
		
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if (null == itemView)
		{
			m_lockItemView.unlock();
			return bVisible;
		}
		
		int [] location = new int [2];
		itemView.getLocationOnScreen( location );
		
		int nViewHeight = itemView.getHeight();
		int nViewTop = location[1];
		
		if (nViewTop < m_nListViewTopPos)
		{
			bVisible = ((nViewTop + nViewHeight) > m_nListViewTopPos);
		}
		else
		{
			bVisible = (nViewTop < m_nListViewBottomPos);
		}
		
		m_lockItemView.unlock();
		
		return bVisible;
	}
}

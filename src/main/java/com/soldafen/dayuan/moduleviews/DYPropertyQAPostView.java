/*
 * Shows one property Q&A thread as a pull-to-refresh list: the row whose post is flagged first is
 * drawn as the host post, with the thread subject, up to five attachment thumbnails and an open
 * count, and every other row is drawn as a reply. Pull gestures and forceRefresh post messages to
 * mHandler, which calls DoGetPostData to queue an HTTP request; the request's callback posts the
 * JSON back to mHandler, where page 0 replaces the list and later pages are appended. The adapter
 * then binds rows and starts head and attachment image downloads. The download listeners record
 * each result in shared status maps and redraw a row only if isListItemVisible says it is on
 * screen. m_bIsRefreshing allows one fetch at a time, and the shared maps are guarded by separate
 * ReentrantLocks that are always taken in the order post data, then attachment or head info, then
 * download maps.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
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
import com.soldafen.dayuan.basedata.DYDetailAttaBmpInfo;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYReplyManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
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
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCPropertyQAPostInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYPropertyQAPostView extends DYBaseModuleView {

	/**
	 * Identity hash of the class object, so the ID stays the same for the life of the process but
	 * is not a fixed constant.
	 */
	final public static int ID_MODULE_VIEW = DYPropertyQAPostView.class.hashCode();	

	private SGRelativeLayout m_QAPostRoot = null;
	/**
	 * Fraction of screen height given to the bottom reply bar; the reply bar's top margin, the
	 * list height and the footer offset are all derived from it, so the bar ends flush with the
	 * bottom edge.
	 */
	private float m_fBottomBarHeightScale = 0.0784F;
    private RelativeLayout	m_layoutListParent = null;
	private DYListView m_listPostView = null;
	/**
	 * Posts loaded so far, page after page; null before the first successful fetch and again after
	 * back or a forced refresh. Read and written only under m_lockPostData.
	 */
	private List<SCPropertyQAPostInfo> m_listPostData = null;
	private QAPostsListAdapter m_listItemAdapter	= null;
	private ReentrantLock m_lockPostData = new ReentrantLock();
	
    /**
     * Recomputed on each showing from the wifi-only picture setting; getView passes it to the
     * downloader when it first requests an attachment thumbnail, while a tap on a thumbnail uses
     * the overload without it.
     */
    private boolean m_bShowPic = true;
    /**
     * Last page merged into m_listPostData; a pull-up asks for this value plus one, and it changes
     * only when a fetched page is non-empty.
     */
    private int m_nCurPageIndex = 0;
    /**
     * Head image view for each list position, read by m_headImgDownloadListener to redraw rows
     * waiting on a head download.
     */
    private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView 	= new SparseArray<SGCustomLoadImageView>();
    /**
     * Attachment view keyed by a packed long: attachment index in the high 32 bits, list position
     * in the low 32 bits.
     */
    private Map<Long, SGCustomLoadImageView>	m_mapItemHostImageView 	= new HashMap<Long, SGCustomLoadImageView>();
	/**
	 * Download mission ID (the hash of the attachment URL) to the packed index/position key; an
	 * entry lives only while that download is pending.
	 */
	private Map<Long, Long> m_mapDownloadMissionToPosition = new HashMap<Long, Long>();
	/**
	 * Head download mission ID (the hash of the head URL) to the URL, so the listener can find the
	 * matching m_mapHeadInfo entry.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards the four download maps above; taken after m_lockAttaInfo or m_lockHeadInfo, never
	 * before them.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-space top and bottom of the list area, set in createModuleView and compared against
	 * row positions in isListItemVisible.
	 */
	private int 	m_nListViewTopPos = 0;
	private int 	m_nListViewBottomPos = 0;	
	/**
	 * Row view last bound to each position; download callbacks use it to decide whether the row is
	 * still on screen.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Size, URL, local file and download status of each attachment of the current thread; rebuilt
	 * only when page 0 arrives and nulled on reset.
	 */
	private DYDetailAttaBmpInfo	m_attaInfo = null;
	private ReentrantLock m_lockAttaInfo = new ReentrantLock();
	/**
	 * Download state of each head URL plus the positions waiting on it, so rows by the same author
	 * share one download.
	 */
	private Map<String, DYUserHeadBmpInfo>		m_mapHeadInfo	=	new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	private SGBarView       m_titleBar = null;
	private SGBarItem       m_backItem = null;
	private RelativeLayout  m_btnReply = null;
	private ImageView		m_imageReply = null;
	private TextView        m_txtReply = null;
	
	private final float		m_fbottomBtnImgWidthScale = 0.0556F;
	private final float		m_fbottomBtnImgHeightScale = 0.0320F;

	/**
	 * Gap in dp above each attachment slot.
	 */
	private final int m_nBrowseImgVerDiff = 5;
	
	/**
	 * Set when a fetch is started and cleared once its result is handled; pull gestures and
	 * forceRefresh do nothing while it is set, and results that arrive while it is clear are
	 * dropped.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	private void setRefreshState(boolean bIsRefreshing) {
		this.m_lockRefreshState.lock();
		this.m_bIsRefreshing = bIsRefreshing;
		this.m_lockRefreshState.unlock();
	}
	private boolean IsRefreshing() {
		this.m_lockRefreshState.lock();
		boolean bIsRefreshing = this.m_bIsRefreshing;
		this.m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
    /**
     * Yields 0 when no list is loaded, so the adapter reports an empty list instead of failing.
     */
    private int GetPostCount() {
    	int nRet = 0;
    	m_lockPostData.lock();
    	if ( m_listPostData != null ) {
    		nRet = m_listPostData.size();
    	}
    	m_lockPostData.unlock();
    	return nRet;
    }
    
	private DYWaitingDialog	m_waitingDlg = new DYWaitingDialog();
	/**
	 * An infoID of 0 shows the dialog with its default text; any other value is looked up as a
	 * string resource.
	 */
	private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID) {
		if ( 0 == infoID ) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);	
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}		
	}
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * Empties all four download maps at once; listener callbacks for downloads still in flight
	 * then find no entry and change nothing.
	 */
	private void ClearWaitingDownloadMission() {
		m_lockDownloadMission.lock();
		m_mapDownloadMissionToPosition.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemHeadImageView.clear();
		m_mapItemHostImageView.clear();
		m_lockDownloadMission.unlock();
	}
    
    /**
     * Inflates the layout and sizes the title bar, reply bar and list from screen fractions, then
     * records the list's screen bounds for the visibility checks.
     */
    @Override
	public void createModuleView(Context context) {

		m_QAPostRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_qa_post, null);
		
		//标题栏
		m_titleBar = (SGBarView)m_QAPostRoot.findViewById(R.id.qapostview_titlebar);
    	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// 8.33 % of screen height, rounded; on a 1920 px tall screen 159.9 + 0.5 truncates to 160.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_module_qa_detail));
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		//底部回复按钮
		m_btnReply = (RelativeLayout)m_QAPostRoot.findViewById(R.id.qapostview_btn_reply);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_btnReply.getLayoutParams();
		// The top margin puts the bar's top at (1 - 0.0784) of the height: with 1920 px that is
		// 1769 and the height 151, ending at 1920.
		layoutParams1.topMargin = (int)(SGContextFactory.getScreenHeight()*(1.0f - m_fBottomBarHeightScale) + 0.5f);
		layoutParams1.height = (int)(SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5f);
		m_btnReply.setLayoutParams(layoutParams1);
		m_btnReply.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DoClickCommentThread();
			}
		});
		m_imageReply = (ImageView)m_QAPostRoot.findViewById(R.id.qapostview_btn_reply_img);
		LinearLayout.LayoutParams layoutParamImgComment = (LinearLayout.LayoutParams)m_imageReply.getLayoutParams();
		layoutParamImgComment.width = (int)(SGContextFactory.getScreenWidth() * m_fbottomBtnImgWidthScale + 0.5f);
		layoutParamImgComment.height = (int)(SGContextFactory.getScreenHeight() * m_fbottomBtnImgHeightScale + 0.5f);
		m_imageReply.setLayoutParams(layoutParamImgComment);
		m_imageReply.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
		m_txtReply = (TextView)m_QAPostRoot.findViewById(R.id.qapostview_btn_reply_text);
		
		m_layoutListParent = (RelativeLayout)m_QAPostRoot.findViewById(R.id.qapostview_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// The list fills what lies between the title bar and the reply bar: 0.9167 - 0.0784 =
		// 0.8383, so 1610 px on a 1920 px screen.
		layoutParam.height = (int)(SGContextFactory.getScreenHeight() * (0.9167f - m_fBottomBarHeightScale) + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);
		// getLocationOnScreen counts from the top of the display, so the status bar height is
		// added; with a 60 px status bar the list spans 220 to 1830.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		//ForumPosts列表初始化
		m_listPostView = (DYListView)m_QAPostRoot.findViewById(R.id.qapostview_list);
		m_listItemAdapter = new QAPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext()); 
		m_listPostView.setAdapter(m_listItemAdapter);
		m_listPostView.setFlingTriggerRefresh(true);
		// Both gestures only post a message, so the fetch starts from mHandler, where the refresh
		// flag is checked and set.
		m_listPostView.setonRefreshListener(
				new  DYListView.OnRefreshListener(){
					@Override
					public void onPullDownRefresh() {
						mHandler.sendEmptyMessage(MSG_QAPOSTVIEW_REFRESH);
					}
					@Override
					public void onPullUpRefresh() {
						mHandler.sendEmptyMessage(MSG_QAPOSTVIEW_LOADNEXTPAGE);
					}
				}
		);		
	}

	/**
	 * Delay in ms before the list is re-notified after the show animation.
	 */
	private final int TIMEINTERVAL_FORUMPOSTVIEW_RESETLIST = 100;
	private final int MSG_QAPOSTVIEW_RESETLIST = 1;
	private final int MSG_QAPOSTVIEW_GETPOST_FINISHED	= 2;
	private final int MSG_QAPOSTVIEW_GETPOST_FAILED = 3;
	private final int MSG_QAPOSTVIEW_REFRESH			= 31;
	private final int MSG_QAPOSTVIEW_LOADNEXTPAGE	= 32;
	/**
	 * Every change to the post list, page index and refresh flag happens here; the Handler uses
	 * the Looper of the thread that builds this view, and returning false hands the message to the
	 * Handler's own empty handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				switch(msg.what) {
				case MSG_QAPOSTVIEW_RESETLIST:
					InitListData();
					break;
				case MSG_QAPOSTVIEW_GETPOST_FINISHED:
					{
						// A response that arrives while no fetch is marked active is ignored.
						if ( !IsRefreshing() ) {
							return false;
						}
						// A response that cannot be parsed or reports no success ends the fetch as
						// failed: toast, dialog hidden, flag cleared and the list's refresh state
						// reset.
						SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
						if ( retData == null || !retData.isSuccessfulReturn() ) {
							ToastUtil.shortShow(R.string.str_fail_get_qa_posts);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listPostView.DoRefreshFailed();
							return false;
						}

						List<SCPropertyQAPostInfo> listPosts = (List<SCPropertyQAPostInfo>)retData.getObjectData();
						if ( listPosts == null ) {
							ToastUtil.shortShow(R.string.str_fail_get_qa_posts);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listPostView.DoRefreshFailed();
							return false;
						}
						
						// An empty page after a pull-up means the end was reached: with page 2
						// loaded and page 3 requested, 2 < 3 shows the last-page toast and hides
						// the footer; an empty page 0 is treated as a failure.
						if ( listPosts.size() <= 0 ) {
							if ( m_nCurPageIndex < msg.arg1 ) {
								ToastUtil.shortShow(R.string.str_last_page_now);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listPostView.DoRefreshComplete();
								m_listPostView.HideFooterView();
								return true;
							}
							else {
								ToastUtil.shortShow(R.string.str_fail_get_qa_posts);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listPostView.DoRefreshFailed();
								return false;
							}
						}
						// Taken from arg1, the page index that DoGetPostData stored as the
						// mission's user parameter.
						m_nCurPageIndex = msg.arg1;
						
						//替换数据
						m_lockPostData.lock();
						// Later pages are appended; page 0, or any page when no list exists,
						// replaces the list and drops download, attachment, head and row state,
						// since their positions refer to the old list.
						if ( m_nCurPageIndex != 0 && m_listPostData != null ) {
							m_listPostData.addAll(listPosts);
						}
						else {
							ClearWaitingDownloadMission();
							ClearAttaInfo();
							ClearHeadInfo();
							ClearItemView();
							m_listPostData = listPosts;
						}
						m_lockPostData.unlock();
						SCPropertyQABaseInfo curQA = DYPropertyShowManager.get().getCurPropertyQAInfo();
						// Only page 0 counts as a new open of the thread, and only then is the
						// attachment info rebuilt from the thread's addresses and sizes.
						if ( m_nCurPageIndex == 0) {
							//更新浏览人数
							curQA.setOpenCount(curQA.getOpenCount()+1);
							//刷新层持有者图片
							m_lockAttaInfo.lock();
							m_attaInfo = new DYDetailAttaBmpInfo(curQA.getAttaAddrs(), curQA.getAttaSizes());
							m_lockAttaInfo.unlock();
						}
				        m_listItemAdapter.notifyDataSetChanged();
				        m_listPostView.DoRefreshComplete();
				        
						// A page of 15 or more posts shows the load-more footer at 0.8383 of
						// screen height (1610 px on a 1920 px screen); a shorter page hides it.
						if ( listPosts.size() >= 15 ) {
							float fYOffset = (1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight();
							fYOffset -= 0.0833f*SGContextFactory.getScreenHeight();
							m_listPostView.ShowFooterView((int)(fYOffset+0.5f));
						}
						else {
					    	m_listPostView.HideFooterView();
						}
						
						if ( m_nCurPageIndex == 0) {
							m_listPostView.SetShowRefreshData(true);
						}
						else {
							m_listPostView.SetShowRefreshData(false);
						}
						
						//隐藏等待框
						DoLoadLogoHide();
						setRefreshState(false);
						
						// After a fresh page 0 the list is scrolled back to the first row.
						if ( m_nCurPageIndex == 0 && GetPostCount() > 0 ) {
							m_listPostView.setSelection(0);
						}
					}
					break;
				case MSG_QAPOSTVIEW_GETPOST_FAILED:
					if ( !IsRefreshing() ) {
						return false;
					}
					m_listPostView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					ToastUtil.shortShow(R.string.str_fail_get_qa_posts);
					break;
				// Page 0 is requested only if no fetch is active; if it cannot be queued, the flag
				// is cleared at once so the next gesture can retry.
				case MSG_QAPOSTVIEW_REFRESH:
					if ( !IsRefreshing() ) {
						setRefreshState(true);
						if ( !DoGetPostData(0) ) {
							setRefreshState(false);
							m_listPostView.DoRefreshFailed();
						}
					}
					break;
				// Requests the page after the last one merged; m_nCurPageIndex is not advanced
				// until a non-empty result arrives.
				case MSG_QAPOSTVIEW_LOADNEXTPAGE:
					if ( !IsRefreshing() ) {
						setRefreshState(true);
						if ( !DoGetPostData(m_nCurPageIndex+1) ) {
							setRefreshState(false);
							m_listPostView.DoRefreshFailed();
						}
					}
					break;
				default:
					break;
				}
				return true;
			}
		}
	);
	
	/**
	 * 点击论坛标题Item处理器
	 */
    private OnBarItemListener m_BarItemListener = new  OnBarItemListener(){
		@Override
		public void onBarItemTouchIn(SGBarItem barItem) {
		}
		@Override
		public void onBarItemTouchOut(SGBarItem barItem) {
		}
		@Override
		public void onBarItemTouched(SGBarItem barItem) {
			if ( barItem == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();	
			}
		}
		@Override
		public void onBarTitleTouched() {
		}
    };
	
    /**
     * The lock is released before notifying, so the adapter's getCount and getView can take it
     * again.
     */
    private void InitListData() {
    	m_lockPostData.lock();
    	if ( m_listPostData != null ) {
    		m_lockPostData.unlock();
    		m_listItemAdapter.notifyDataSetChanged();
    	}
    	else {
    		m_lockPostData.unlock();
    	}
    }

    @Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
    
	@Override
	public View getModuleView() {
		return m_QAPostRoot;
	}

	@Override
	public void afterShowModuleView() {
    	// Pictures are withheld only when the wifi-only setting is 1 and the device is not on
    	// wifi.
    	if ( 1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() && !SeanUtil.isWifi(DYMainActivity.m_mainActivity) ) {
    		m_bShowPic = false;
    	}
    	else {
    		m_bShowPic = true;
    	}
		m_QAPostRoot.setShowing(true);
		//设置底部栏
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		//根据数据进行显示
		SCPropertyQABaseInfo qaInfo = DYPropertyShowManager.get().getCurPropertyQAInfo();
        // The reply button shows the reply count, or the plain reply label when there is no thread
        // or no replies.
        if ( qaInfo == null) {
            m_txtReply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));        	
        }
        else if ( qaInfo.getPostCount() <= 0 ) {
            m_txtReply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));        	
        }
        else {
            m_txtReply.setText(String.format("%d",qaInfo.getPostCount()));
        }
	}
	@Override
	public void afterShowAnimation() {
		// GetPostCount is never negative, so this posts the delayed list reset on every showing.
		if ( GetPostCount() >= 0 ) {
			mHandler.sendEmptyMessageDelayed(MSG_QAPOSTVIEW_RESETLIST, TIMEINTERVAL_FORUMPOSTVIEW_RESETLIST);
		}
	}

	@Override
	public void afterHideModuleView() {
		m_QAPostRoot.setShowing(false);
		m_titleBar.AfterHide();
	}

	/**
	 * Clears all list, image and row state and installs a fresh adapter, so the next showing
	 * starts from an empty list; the refresh flag and page index are left as they are.
	 */
	@Override
	public boolean backBtnPressed() {
		//删除正在等待和Post相关的图片下载信息
		ClearWaitingDownloadMission();
		//删除列表数据
		m_lockPostData.lock();
		m_listPostData = null;
		m_lockPostData.unlock();
		ClearAttaInfo();
		ClearHeadInfo();
		ClearItemView();
		//设置到初始状态
		m_listItemAdapter.notifyDataSetChanged();
		// The old adapter is notified first so the list redraws empty, then a new adapter replaces
		// it.
		m_listItemAdapter = null;
		m_listItemAdapter = new QAPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listPostView.setAdapter(m_listItemAdapter);
    	m_listPostView.HideFooterView();
		return false;
	}

	/**
	 * Performs the same reset as backBtnPressed, then fetches page 0 behind a cancelable waiting
	 * dialog; it does nothing while a fetch is in progress.
	 */
	@Override
	public void forceRefresh() {
		//强制刷新内容，处理类似于backBtnPressed
		if ( IsRefreshing() ) {
			return;
		}
		//删除正在等待和Post相关的图片下载信息
		ClearWaitingDownloadMission();
		//删除列表数据
		m_lockPostData.lock();
		m_listPostData = null;
		m_lockPostData.unlock();
		ClearAttaInfo();
		ClearHeadInfo();
		ClearItemView();
		//设置到初始状态
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new QAPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext()); 
		m_listPostView.setAdapter(m_listItemAdapter);
    	m_listPostView.HideFooterView();
    	
		//刷新数据
		DoLoadLogoShow(m_waitingGetPostsDlgListener, R.string.str_loading_data);
		setRefreshState(true);
    	m_nCurPageIndex = 0;
    	// If the request cannot be queued, the flag and the dialog are dropped at once, because no
    	// callback will come to clear them.
    	if ( !DoGetPostData(0)) {
    		setRefreshState(false);
    		DoLoadLogoHide();
		}
	}
    
	/**
	 * 回帖获取对话框监听器
	 */
	private DYWaitingListener 		m_waitingGetPostsDlgListener = new DYWaitingListener(){
		@Override
		public void waitingFinished() {
		}
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();	
		}
	};
	
	/**
	 * 获取回帖
	 * @param nPageIndex : 回复贴的第几页
	 * @return 请求是否成功加入下载队列
	 */
	private boolean DoGetPostData(int nPageIndex) {

		boolean bRet = false;
		// A page 0 request drops all pending download records first, since the list they point
		// into is about to be replaced.
		if (nPageIndex == 0) {
			ClearWaitingDownloadMission();
		}

		//问答ID,页号
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPropertyQAPostList(), 
											DYPropertyShowManager.get().getCurPropertyQAID(),
											nPageIndex);

		//http mission
		SCHttpMission mission = new SCHttpMission();
		try {
			// Building a URL checks the formatted address; a malformed one throws, is caught
			// below, and the method returns false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index rides along with the mission and comes back as arg1 of the finished
			// message.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
				}
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// The callback does no view work itself: it hands the body or a failure to
					// mHandler, which does all list and flag changes.
					if (succesed) {
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what	= MSG_QAPOSTVIEW_GETPOST_FINISHED;
						msg.obj		= strInfo;
						msg.arg1	= (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else {
						// A failed mission and a cancelled one both post the same failure message.
						mHandler.obtainMessage(MSG_QAPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_QAPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
				}
			});
			// Only a successful add counts; a false return or an exception leaves bRet false, and
			// the caller then clears the refresh flag.
			if ( SCHttpWorker.get().addMission(mission, 0) ) {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Views of one recycled row, holding both the host section and the reply section; getView
	 * shows one section and hides the other.
	 */
	private final class ForumPostListViewHolder {
		public LinearLayout 				hostLayout;
		public LinearLayout 				replyLayout;
		
		public SGCustomLoadImageView		imgHostHead;
		public TextView						txtHostName;
		public TextView						txtHostDate;
		public TextView						txtHostSubject;
		public TextView						txtHostContent;
		public LinearLayout					hostBrowseImgLayout;
		public RelativeLayout[]				hostBrowseImgsLayout = null;
		public SGCustomLoadImageView[]		hostBrowseImgs	= null;
		public TextView						txtBrowsedCount;
		public ImageView					browsedCountImgIcon;
		
		public SGCustomLoadImageView      	imgReplyHead;
		public TextView                   	txtReplyName;
		public TextView                   	txtReplyDate;
		public TextView                   	txtReplyContent;
		public TextView					    txtReplyBottomDivider;
	}
	
	/**
	 * 根据该资源画帖子响应列表Item
	 */
	private class QAPostsListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		public QAPostsListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * Builds five attachment slots, each a frame holding an image view; every frame starts at
		 * 0x0 and is sized later from the attachment info.
		 */
		private void initHostBrowseLayout(ForumPostListViewHolder holder) {
			holder.hostBrowseImgsLayout = new RelativeLayout[5];
			holder.hostBrowseImgs	= new SGCustomLoadImageView[5];
			for (int i = 0; i < 5; i++) {
				holder.hostBrowseImgsLayout[i] = new RelativeLayout(DYMainActivity.m_mainActivity);
				LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(0, 0);
				// The gap is converted from dp to px; at density 3.0, 5 dp gives 15 px, and 15 +
				// 0.5 truncates to 15.
				float nVerDiff = SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_nBrowseImgVerDiff);
				imgLayoutParam.topMargin = (int)(nVerDiff + 0.5f);
				holder.hostBrowseImgsLayout[i].setLayoutParams(imgLayoutParam);

				//设置背景色，这样在不显示图片的时候能显示出背景色
				holder.hostBrowseImgsLayout[i].setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.loadingimg_bk_color));
				holder.hostBrowseImgLayout.addView(holder.hostBrowseImgsLayout[i]);
				
				holder.hostBrowseImgs[i]	= new SGCustomLoadImageView(DYMainActivity.m_mainActivity);
				holder.hostBrowseImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				holder.hostBrowseImgs[i].setDrawMode(4);
				holder.hostBrowseImgsLayout[i].addView(holder.hostBrowseImgs[i]);
			}
		}
		
		@Override
		public int getCount() {
			return GetPostCount();
		}
		@Override
		public Object getItem(int nPosition) {
			return null;
		}
		@Override
		public long getItemId(int nPosition) {
			return 0;
		}		
		/**
		 * Binds one post to a row, drawing it as host or reply, and starts any head or attachment
		 * download the row needs; holds m_lockPostData for the whole bind.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			SCPropertyQABaseInfo curQA = DYPropertyShowManager.get().getCurPropertyQAInfo();
			ForumPostListViewHolder holder;
			if (convertView == null) {
				holder 	= 	new ForumPostListViewHolder();
				convertView	=	mInflater.inflate(R.layout.layout_property_qa_post_list, null);
				
				holder.hostLayout			= (LinearLayout)convertView.findViewById(R.id.qapost_list_host_item_layout);
				
				holder.imgHostHead			= (SGCustomLoadImageView)convertView.findViewById(R.id.qapost_list_host_item_title_head_img);
				holder.txtHostName			= (TextView)convertView.findViewById(R.id.qapost_list_host_item_title_info_name_text);
				holder.txtHostDate			= (TextView)convertView.findViewById(R.id.qapost_list_host_item_title_info_date_text);
				
				holder.txtHostSubject		= (TextView)convertView.findViewById(R.id.qapost_list_host_item_subject_text);
				
				holder.txtHostContent 		= (TextView)convertView.findViewById(R.id.qapost_list_host_item_content_text);
				holder.hostBrowseImgLayout	= (LinearLayout)convertView.findViewById(R.id.qapost_list_host_item_browseimg_layout);				
				
				holder.browsedCountImgIcon	= (ImageView)convertView.findViewById(R.id.qapost_list_host_item_browsecount_iconimg);
				holder.txtBrowsedCount 		= (TextView)convertView.findViewById(R.id.qapost_list_host_item_browse_count_text);
				
				initHostBrowseLayout(holder);
				
				holder.replyLayout         	= (LinearLayout)convertView.findViewById(R.id.qapost_list_reply_item_layout);
				holder.imgReplyHead        	= (SGCustomLoadImageView)convertView.findViewById(R.id.qapost_list_reply_item_title_head_img);
				holder.txtReplyName        	= (TextView)convertView.findViewById(R.id.qapost_list_reply_item_title_info_name_text);
				holder.txtReplyDate        	= (TextView)convertView.findViewById(R.id.qapost_list_reply_item_title_info_date_text);
				holder.txtReplyContent     	= (TextView)convertView.findViewById(R.id.qapost_list_reply_item_content_text);
				holder.txtReplyBottomDivider= (TextView)convertView.findViewById(R.id.qapost_list_reply_item_bottom_divider);
	
				holder.imgHostHead.setHeadImage();
				holder.imgReplyHead.setHeadImage();
				
				holder.browsedCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
				
				convertView.setTag(holder);
				//记录层主附件图片控件
				m_lockDownloadMission.lock();
				// Only a freshly inflated row for position 0 registers its five attachment views,
				// under keys (slot << 32) | 0.
				for (long nTmp = 0; nTmp < 5; nTmp ++) {
					Long lIndex = (nTmp<<32) | position;
					if ( position == 0 ) {
						m_mapItemHostImageView.put(lIndex, holder.hostBrowseImgs[(int)nTmp]);
					}
				}
				m_lockDownloadMission.unlock();
			} else {
				holder = (ForumPostListViewHolder) convertView.getTag();
			}
			
			//设置为强制刷新，防止图片停住
			boolean bItemViewChanged = false;
			m_lockItemView.lock();
			// bItemViewChanged becomes true when this position is now drawn by a different view
			// than last time; the status-2 attachment case then forces a full reload.
			if ( convertView != m_mapItemView.get(position) ) {
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
				bItemViewChanged = true;
			}
			m_lockItemView.unlock();
			
			//最后一项显示底部分隔线
            if ( GetPostCount()-1 == position ) {
            	holder.txtReplyBottomDivider.setVisibility(View.VISIBLE);
            }
            else {
            	holder.txtReplyBottomDivider.setVisibility(View.GONE);
            }
			//绑定数据,层主或者回帖数据
			m_lockPostData.lock();
			SCPropertyQAPostInfo postInfo = m_listPostData.get(position);
			final SCPropertyQAPostInfo curPostInfo = postInfo;
			// A post flagged 1 is drawn as the host section, and any other value as a reply.
			if ( 1 == postInfo.getIsFirst() ) {
				
				//记载层主数据
				holder.hostLayout.setVisibility(View.VISIBLE);
				holder.replyLayout.setVisibility(View.GONE);
				
				//层主头像
				holder.imgHostHead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DoShowAuthorInfo(curPostInfo);
					}
				});
				UpdateUserHead(position, holder.imgHostHead, postInfo.getAuthorHeadAddr());
				//层主信息
				holder.txtHostName.setText(postInfo.getAuthorAlias());
				String strLastUpdateDate = DYUtils.getDateDescByDate(postInfo.getPubDate());
				holder.txtHostDate.setText(strLastUpdateDate);
				
				//层主主题
				String strSubject = curQA.getSubject();
				if ( strSubject == null || strSubject.isEmpty() ) {
					holder.txtHostSubject.setVisibility(View.GONE);
				}
				else {
					holder.txtHostSubject.setVisibility(View.VISIBLE);
					holder.txtHostSubject.setText(strSubject);
				}
				
				//层主内容
				String strHostContent = postInfo.getPostContent();
				if ( GeneralUtil.IsEmptyString(strHostContent) ) {
					holder.txtHostContent.setVisibility(View.GONE);
				}
				else {
					holder.txtHostContent.setVisibility(View.VISIBLE);
					holder.txtHostContent.setText(strHostContent);
				}
				
				//Item中的ATTA
				if ( curQA.getAttaCount() > 0 ) {
					holder.hostBrowseImgLayout.setVisibility(View.VISIBLE);
					m_lockAttaInfo.lock();
					if (m_attaInfo != null) {
						// Slots are indexed directly by attachment index, and the holder has five
						// of them.
						for (int nAttaIndex = 0; nAttaIndex < m_attaInfo.getAttaCount(); nAttaIndex++) {
							RelativeLayout tmpLayout = holder.hostBrowseImgsLayout[nAttaIndex];
							Point ptImage = m_attaInfo.getAttaSize(nAttaIndex);
							final String strAttaHttpFile = m_attaInfo.getHttpFile(nAttaIndex);
							if ( ptImage != null && strAttaHttpFile != null ) {
								tmpLayout.setVisibility(View.VISIBLE);
								final LinearLayout.LayoutParams imgLayoutParam = (LinearLayout.LayoutParams)tmpLayout.getLayoutParams();
								// Each slot takes the pixel size stored for that attachment, and
								// slots without a size or URL are hidden.
								imgLayoutParam.width = ptImage.x;
								imgLayoutParam.height = ptImage.y;
								tmpLayout.setLayoutParams(imgLayoutParam);
								
								final SGCustomLoadImageView tmpImgView = holder.hostBrowseImgs[nAttaIndex];
								//加入到下载列表
								final Long lIndex = (((long)nAttaIndex)<<32) | position;
								final int nTmpAttaIndex = nAttaIndex;
								// A tap on a thumbnail with status 4 starts its download; a tap
								// with any other status opens the attachment viewer at that index.
								tmpImgView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										m_lockAttaInfo.lock();
										// The attachment lock is held while the download lock is
										// taken, the same order the download listeners use.
										if ( 4 == m_attaInfo.getDownloadStatus(nTmpAttaIndex) ) {
											m_lockDownloadMission.lock();
											if ( m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null ) {
												m_mapItemHostImageView.put(lIndex, tmpImgView);
												//下载图片
												int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
												if ( nFileNameIndex >= 0 ) {
													//文件名
													String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
													//文件夹
													String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
													DownloadImgHandler.DYDownloadImgMissionItem mission 
														= new DownloadImgHandler.DYDownloadImgMissionItem();
													mission.setMissionID(strAttaHttpFile.hashCode());
													mission.setHttpAddr(strAttaHttpFile);
													mission.setLocalDir(strLocalDir);
													mission.setLocalName(strFileName);
													mission.setListener(m_thumbHostImgDownloadListener);
													// The downloader's result picks the new status: 0
													// marks it pending (1) and records the mission, -1
													// marks failure (3), 1 marks it ready (2) using the
													// path the view already holds, and 2 marks it as
													// waiting for a tap (4).
													int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView);
													if ( nRetStatus == 0 ) {
														//加入Hash队列，以便显示进度
														m_attaInfo.setDownloadStatus(nTmpAttaIndex, 1);
														m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
													}
													else if ( -1 == nRetStatus ) {
														m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
													}
													else if ( 1 == nRetStatus ) {
														m_attaInfo.setDownloadStatus(nTmpAttaIndex, 2);
														m_attaInfo.setLocalFile(nTmpAttaIndex, tmpImgView.GetCustomImagePath());
													}
													else if (2 == nRetStatus ) {
														m_attaInfo.setDownloadStatus(nTmpAttaIndex, 4);
													}
												}
												else {
													// A URL without a slash cannot give a file name, so
													// the slot shows the logo and is marked failed.
													tmpImgView.setDrawMode(4);
													tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
												}
											}
											m_lockDownloadMission.unlock();
											m_lockAttaInfo.unlock();										
										} else {
											m_lockAttaInfo.unlock();
											DoShowAtta(nTmpAttaIndex);
										}										
									}
								});
								
								//防止图片状态失效
								int nStatus = m_attaInfo.getDownloadStatus(nAttaIndex);
								switch(nStatus) {
									// Status 0 means no download has been tried yet; the request
									// is the same as the tap path but also passes m_bShowPic.
									case 0:
										m_lockDownloadMission.lock();
										if ( m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null ) {
											m_mapItemHostImageView.put(lIndex, tmpImgView);
											//下载图片
											int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
											if ( nFileNameIndex >= 0 ) {
												//文件名
												String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
												//文件夹
												String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
												DownloadImgHandler.DYDownloadImgMissionItem mission 
													= new DownloadImgHandler.DYDownloadImgMissionItem();
												mission.setMissionID(strAttaHttpFile.hashCode());
												mission.setHttpAddr(strAttaHttpFile);
												mission.setLocalDir(strLocalDir);
												mission.setLocalName(strFileName);
												mission.setListener(m_thumbHostImgDownloadListener);
												int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView, m_bShowPic);
												if ( nRetStatus == 0 ) {
													//加入Hash队列，以便显示进度
													m_attaInfo.setDownloadStatus(nAttaIndex, 1);
													m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
												}
												else if ( -1 == nRetStatus ) {
													m_attaInfo.setDownloadStatus(nAttaIndex, 3);
												}
												else if ( 1 == nRetStatus ) {
													m_attaInfo.setDownloadStatus(nAttaIndex, 2);
													m_attaInfo.setLocalFile(nAttaIndex, tmpImgView.GetCustomImagePath());
												}
												else if (2 == nRetStatus ) {
													m_attaInfo.setDownloadStatus(nAttaIndex, 4);
												}
											}
											else {
												tmpImgView.setDrawMode(4);
												tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
												m_attaInfo.setDownloadStatus(nAttaIndex, 3);
											}
										}
										m_lockDownloadMission.unlock();
										break;
									// A pending download just re-registers the current view, so
									// its listener draws into the view now shown at this position.
									case 1:
										m_lockDownloadMission.lock();
										m_mapItemHostImageView.put(lIndex, tmpImgView);
										m_lockDownloadMission.unlock();
										break;
									// A finished download reloads from the local file when the
									// view shows a different path or was reassigned; otherwise the
									// file is decoded straight into the view.
									case 2:
										String strTmpLocalFile = m_attaInfo.getLocalFile(nAttaIndex);
										if ( !strTmpLocalFile.equals(tmpImgView.GetCustomImagePath()) ||
											 bItemViewChanged ) {
											tmpImgView.AfterHide();
											tmpImgView.setDrawMode(3);
											tmpImgView.SetCustomImage(0, strTmpLocalFile, 8);
											tmpImgView.AfterShow();
										}
										else {
											tmpImgView.setDrawMode(3);
											tmpImgView.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
										}
										break;
									// Status 3 shows the logo and status 4 shows the tap-to-load
									// image.
									case 3:
										tmpImgView.setDrawMode(4);
										tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
										break;
									case 4:
										tmpImgView.setDrawMode(4);
										tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getClickImageBitmap());
										break;
								}
							}
							else {
								tmpLayout.setVisibility(View.GONE);
							}
						}
					}
					//其余的Layout隐藏起来(上面的更新会占据整个区域)
					for (int nAttaIndex = m_attaInfo.getAttaCount(); nAttaIndex < 5; nAttaIndex++) {
						holder.hostBrowseImgsLayout[nAttaIndex].setVisibility(View.GONE);
					}
					m_lockAttaInfo.unlock();
				}
				else {
					holder.hostBrowseImgLayout.setVisibility(View.GONE);
				}
				//浏览人数
				holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), curQA.getOpenCount()));
			}
			else {
				// Reply rows show date and time, while the host row shows only the date.
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.hostLayout.setVisibility(View.GONE);
				
				//回帖头像
				UpdateUserHead(position, holder.imgReplyHead, postInfo.getAuthorHeadAddr());
				holder.imgReplyHead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DoShowAuthorInfo(curPostInfo);
					}
				});
				//回帖基本信息
				holder.txtReplyName.setText(postInfo.getAuthorAlias());
				String strLastUpdateDate = DYUtils.getDateTimeDescByDate(postInfo.getPubDate()); 
				holder.txtReplyDate.setText(strLastUpdateDate);
				
				//回帖内容
				String strReplyContent = postInfo.getPostContent();
				if ( GeneralUtil.IsEmptyString(strReplyContent)) {
					holder.txtReplyContent.setVisibility(View.GONE);
				}
				else {
					holder.txtReplyContent.setVisibility(View.VISIBLE);
					holder.txtReplyContent.setText(strReplyContent);
				}
				
			}
			m_lockPostData.unlock();
			return convertView;
		}
	}
	
    /**
     * thumb Image下载完成回调
     */
    private ImageDownloadHandleListener m_thumbHostImgDownloadListener = new ImageDownloadHandleListener(){
		public void onFailed(long lMissionID) {
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param != null) {
				// The low 32 bits give the position and bits 32-63 the attachment index: key
				// 8589934592 decodes to position 0, index 2.
				int nPosition = (int) (param & 0xFFFFFFFF);
				int nAttaIndex = (int) ((param & 0xFFFFFFFF00000000L) >> 32);
				//设置状态
				if (m_attaInfo != null) {  //有可能在其它地方进入该ITEM，辅助Info已经被擦除
					m_attaInfo.setDownloadStatus(nAttaIndex, 3);	
					// 提示下载失败，更改下载状态
					if ( isListItemVisible(nPosition) ) {
						SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
						if ( imgView != null ) {
							imgView.setDrawMode(4);
							imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
						}
					}
				}
			}
			// The pending record is removed whether or not it matched, so the same URL can be
			// requested again.
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param != null) {
				int nPosition = (int) (param & 0xFFFFFFFF);
				int nAttaIndex = (int) ((param & 0xFFFFFFFF00000000L) >> 32);
				//设置状态
				if (m_attaInfo != null) {  //有可能在其它地方进入该ITEM，辅助Info已经被擦除
					m_attaInfo.setDownloadStatus(nAttaIndex, 2); // 完成下载，更改下载状态
					m_attaInfo.setLocalFile(nAttaIndex, strImagePath);
					if ( isListItemVisible(nPosition) ) {
						//更换图片属性
						SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
						if ( imgView != null ) {
							imgView.AfterHide();
							imgView.setDrawMode(3);
							imgView.SetCustomImage(0, strImagePath, 8);
							imgView.AfterShow();
						}
					}
				}
			}
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}
	};

    /**
     * 头像下载完成回调
     */
    private ImageDownloadHandleListener m_headImgDownloadListener = new ImageDownloadHandleListener(){
		public void onFailed(long lMissionID) {
			
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if ( strHttpFile != null ) {
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if ( headInfo != null ) {
					headInfo.setDownloadStatus(3);
				}
				// The positions come from the head info, filled each time a row joined the pending
				// download.
				List<Integer> listIndex = headInfo.getIndexList();
				if ( listIndex != null ) {
					for ( Integer nPosition : listIndex ) {
						if ( isListItemVisible(nPosition) ) {
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition.intValue());		
							if ( imgView != null ) {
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
		public void onFinished(long lMissionID, String strImagePath) {
			
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if ( strHttpFile != null ) {
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if ( headInfo != null ) {
					headInfo.setDownloadStatus(2);	
					headInfo.setHeadLocalFile(strImagePath);
				}
				List<Integer> listIndex = headInfo.getIndexList();
				if ( listIndex != null ) {
					for ( Integer nPosition : listIndex ) {
						if ( isListItemVisible(nPosition) ) {
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition.intValue());
									// The row's view is drawn from the downloaded file and shown.
									if ( imgView != null ) {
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
	 * Draws a user head into a row: an empty address shows the default head, otherwise the per-URL
	 * state decides whether to download, wait, draw the file or fall back.
	 */
	private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr) {
		
		if ( strHeadAddr == null || strHeadAddr.isEmpty() ) {
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			// The default bitmap is set only when it differs from the current one, avoiding a
			// needless redraw.
			if ( bmp != imgView.getImage() ) {
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
		else {
			
			m_lockHeadInfo.lock();
			DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
			// State is created on first sight of a URL, so rows sharing an author head share one
			// entry and one download.
			if ( headInfo == null ) {
				headInfo = new DYUserHeadBmpInfo();
				m_mapHeadInfo.put(strHeadAddr, headInfo);
			}
			
			int nStatus = headInfo.getDownloadStatus();
			switch(nStatus) {
			// Status 0 queues the download once, registers this position's view, and records the
			// mission against the URL so the listener can find it.
			case 0:
				m_lockDownloadMission.lock();
				//加入到下载列表
				if ( m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) == null ) {
					m_mapItemHeadImageView.put(nPosition, imgView);
					//下载图片
					int nFileNameIndex = strHeadAddr.lastIndexOf("/");
					if ( nFileNameIndex >= 0 ) {
						//文件名
						String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
						//文件夹
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
						DownloadImgHandler.DYDownloadImgMissionItem mission 
							= new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID(strHeadAddr.hashCode());
						mission.setHttpAddr(strHeadAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_headImgDownloadListener);
						// Results follow the attachment mapping: 0 pending, -1 failed, 1 ready at
						// the view's current path, 2 set to status 4.
						int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
						if ( nRetStatus == 0 ) {
							//加入Hash队列，以便显示进度
							headInfo.setDownloadStatus(1);
							headInfo.addIndexToList(nPosition);
							m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
						}
						else if ( -1 == nRetStatus ) {
							headInfo.setDownloadStatus(3);
						}
						else if ( 1 == nRetStatus ) {
							headInfo.setDownloadStatus(2);
							headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
						}
						else if (2 == nRetStatus ) {
							headInfo.setDownloadStatus(4);
						}
					}
					else {
						headInfo.setDownloadStatus(3); 
						imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
						imgView.invalidate();
					}
				}
				m_lockDownloadMission.unlock();
				break;
			// While a download is pending, each further row using the URL joins the waiting list
			// and shows the default head until it ends.
			case 1:
				m_lockDownloadMission.lock();
				m_mapItemHeadImageView.put(nPosition, imgView);
				headInfo.addIndexToList(nPosition);
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				m_lockDownloadMission.unlock();
				break;
			// A downloaded head is drawn from its local file.
			case 2:
				imgView.setDrawMode(1);
				imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
				break;
			case 3:
			default:
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if ( bmp != imgView.getImage() ) {
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
			
			m_lockHeadInfo.unlock();
		}
	}

	/**
	 * Guests are sent to the login view after the return module is recorded; signed-in users get
	 * reply data set for the current thread and the reply view.
	 */
	private void DoClickCommentThread() {
    	//回帖需要先登录
    	if ( SysConfigInfo.get().IsCurGuestUser() ) {
        	ToastUtil.longShow(R.string.str_login_before_reply);
        	DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(21);
        	DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
    	}
    	else {
    		//设置回复数据
    		SCPropertyQABaseInfo qaInfo = DYPropertyShowManager.get().getCurPropertyQAInfo();
    		if ( qaInfo != null ) {
    			DYReplyManager.get().setCurReplyData(6, qaInfo.getQaID(), qaInfo);
    			//显示回复信息
    			DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
    		}
    	}
	}
	
	/**
	 * A tap on one's own head opens the own-profile view; any other author is recorded with alias
	 * and head and opened in the other-user view.
	 */
	private void DoShowAuthorInfo(SCPropertyQAPostInfo postInfo) {
		if ( postInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID()) ) {
			//显示自己信息
			DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
		}
		else {
			//显示其他人信息
			DYOtherUserManager.get().setOtherUser(postInfo.getAuthorID(), postInfo.getAuthorAlias(), postInfo.getAuthorHeadAddr());
			DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
		}
	}

	/**
	 * Sets the attachment viewer to this thread and the tapped index, then opens it; nothing
	 * happens when no thread is current.
	 */
	private void DoShowAtta(int nAttaIndex) {
    	//显示附件
		SCPropertyQABaseInfo qaInfo = DYPropertyShowManager.get().getCurPropertyQAInfo();
		if ( qaInfo != null ) {
			DYAttachInfoManager.get().SetAttachType(9);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(nAttaIndex);  //针对层主和Post
			DYAttachInfoManager.get().SetAttachThreadID(qaInfo.getQaID());
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	private void ClearAttaInfo() {
		m_lockAttaInfo.lock();
		m_attaInfo = null;
		m_lockAttaInfo.unlock();
	}
	
	private void ClearHeadInfo() {
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	private void ClearItemView() {
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * A row counts as visible when it overlaps the list area: with the area at 220-1830, a 100 px
	 * row at y 180 ends at 280 > 220 and is visible, while one at y 1830 is not.
	 */
	private boolean isListItemVisible(int nItem) {
		boolean bVisible;
		
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		// A position with no recorded row view counts as not visible.
		if ( itemView == null ) {
			m_lockItemView.unlock();
			bVisible = false;
		}
		else {
			int[] location = new int[2]; 
			itemView.getLocationOnScreen(location); //获取在当前屏幕内的绝对坐标 
			
			//判断是否与列表区域相交
			int nViewHeight = itemView.getHeight();
			int nViewTop = location[1];
			if ( nViewTop < m_nListViewTopPos ) {
				bVisible = ((nViewTop + nViewHeight) > m_nListViewTopPos);
			}
			else {
				bVisible = (nViewTop < m_nListViewBottomPos);
			}
			m_lockItemView.unlock();
		}
		return bVisible;
	}

	/**
	 * Appends the new reply to the end of the loaded list, using the current user's alias, gender
	 * and head thumbnail instead of the posted ones; does nothing for null.
	 */
	public void AddNewPost(SCPropertyQAPostInfo postInfo) {
		if (postInfo != null) {
			m_lockPostData.lock();
			SCPropertyQAPostInfo newPost = new SCPropertyQAPostInfo();
			newPost.setPostID(postInfo.getPostID());
			newPost.setQaID(postInfo.getQaID());
			newPost.setAuthorID(postInfo.getAuthorID());
			newPost.setAuthorAlias(SysConfigInfo.get().GetCurUserAlias());
			newPost.setAuthorGender(SysConfigInfo.get().GetCurUserGender());
			newPost.setAuthorHeadAddr(SysConfigInfo.get().GetCurUserHeadThumbAddr());
			newPost.setPostContent(postInfo.getPostContent());
			newPost.setPubDate(postInfo.getPubDate());
			// Marked as not first, so getView draws it as a reply row.
			newPost.setIsFirst(0);
			newPost.setPostDeleted(0);
			m_listPostData.add(newPost);
			m_lockPostData.unlock();
			//更新回复数显示
			SCPropertyQABaseInfo qaInfo = DYPropertyShowManager.get().getCurPropertyQAInfo();
			if ( qaInfo != null ) {
				// The button shows the thread's post count as it stands in the current thread
				// info.
				m_txtReply.setText(String.format("%d",qaInfo.getPostCount()));
			}
		}
	}
}

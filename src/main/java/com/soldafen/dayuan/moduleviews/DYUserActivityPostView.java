/*
 * Shows one user activity as a list of posts: the first post renders as a host card with the
 * activity's time, place, cost, thumbnails and applicant heads, later posts as replies, and a
 * bottom bar holds apply and comment buttons. Page fetches run through SCHttpWorker and come back
 * as messages to mHandler, which parses the JSON, replaces the list on page 0 or appends later
 * pages, and refreshes the adapter. Thumbnails and heads load through DownloadImgHandler, whose
 * listeners use status codes and mission-to-view maps to redraw only rows still on screen.
 * ReentrantLocks guard each piece of shared state. forceRefresh starts a page-0 load and
 * backBtnPressed discards the cached state.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYApplicantHeadBmpInfo;
import com.soldafen.dayuan.basedata.DYDetailAttaBmpInfo;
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
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.bean.SCUserActivityPostInfo;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Overrides the DYBaseModuleView hooks createModuleView, afterShowModuleView, afterShowAnimation,
 * afterHideModuleView, backBtnPressed and forceRefresh; createModuleView must run before the
 * others, because every other method uses the views it binds.
 */
public class DYUserActivityPostView extends DYBaseModuleView {
	/**
	 * Returned by getModuleViewID and handed to DYApplicantManager as the parent view. It comes
	 * from the Class object's identity hashCode, so it stays fixed within one process run but is
	 * not a constant across runs.
	 */
	public static final int ID_MODULE_VIEW = DYUserActivityPostView.class.hashCode();

	/** 主对象 */
	private SGRelativeLayout m_activityPostRoot = null;
	
	/**
	 * Bottom bar height as a fraction of screen height. The list height, the bar's top margin and
	 * the footer offset all derive from it; on a 1920-pixel screen the bar is 151 px tall and
	 * starts at y 1769.
	 */
	private float m_fBottomBarHeightScale = 0.0784f;

	private RelativeLayout m_layoutListParent = null;
	private DYListView m_listPostView = null;
	/**
	 * Posts in display order. It is null until the first page arrives and again after back or
	 * forceRefresh. Every read and write happens while m_lockPostData is held, and getView indexes
	 * it directly by list position.
	 */
	private List<SCUserActivityPostInfo> m_listPostData = null;
	/**
	 * Replaced by backBtnPressed and forceRefresh; calling setAdapter with a new adapter also
	 * makes the ListView discard its recycled rows.
	 */
	private ActivityPostsListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockPostData = new ReentrantLock();
	
	/**
	 * False when the only-Wi-Fi picture setting is on and the device is not on Wi-Fi. It is set in
	 * afterShowModuleView and passed to the automatic thumbnail download in getView, but not to
	 * the tap-triggered one.
	 */
	private boolean m_bShowPic = true;
	
	/**
	 * Index of the last page loaded. It moves forward only when a fetch returns posts,
	 * forceRefresh resets it to 0, and the next-page request asks for this value plus one.
	 */
	private int m_nCurPageIndex = 0; //从0开始
	
	/**
	 * Position to head image view waiting on a head download, with one map per slot type: post
	 * author, first applicant and second applicant. UpdateUserHead fills these maps and
	 * m_headImgDownloadListener reads them.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	private SparseArray<SGCustomLoadImageView> m_mapItemApplicant1ImageView = new SparseArray<SGCustomLoadImageView>();
	private SparseArray<SGCustomLoadImageView> m_mapItemApplicant2ImageView = new SparseArray<SGCustomLoadImageView >();
	/**
	 * Thumbnail image views keyed by the packed value (attachment index << 32) | position;
	 * attachment 1 at position 0 has the key 4294967296.
	 */
	private Map<Long, SGCustomLoadImageView> m_mapItemHostImageView = new HashMap<Long, SGCustomLoadImageView>();
	/**
	 * Download mission ID to the packed attachment/position key, which tells the thumbnail
	 * listener both which attachment status to update and which row to redraw.
	 */
	private Map<Long, Long> m_mapDownloadMissionToPosition = new HashMap<Long, Long>();
	/**
	 * Head download mission ID to head image address, which is the key into m_mapHeadInfo.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards the six maps above; ClearWaitingDownloadMission empties all six together.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Vertical bounds of the list area in screen coordinates. createModuleView sets them and
	 * isListItemVisible compares against them.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Position to the row view currently bound to it. Download callbacks use it to test whether a
	 * position is still on screen before touching its views.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Per-attachment address, size, download status and local file for the activity's images. It
	 * is null until a page-0 result rebuilds it, and every later page-0 load rebuilds it again.
	 */
	private DYDetailAttaBmpInfo m_attaInfo = null;
	private ReentrantLock m_lockAttaInfo = new ReentrantLock();
	
	/**
	 * Head download state keyed by head image address. Every row showing the same head shares one
	 * record, so one download serves all of them.
	 */
	private Map<String, DYApplicantHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYApplicantHeadBmpInfo>();
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	/** 标题栏 */
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	private LinearLayout m_bottomLayout = null;
	private RelativeLayout m_btnApply = null;
	private ImageView m_imageApply = null;
	private TextView m_txtApply = null;
	private RelativeLayout m_btnComment = null;
	private ImageView m_imageComment = null;
	private TextView m_txtComment = null;
	
	/**
	 * Bottom button icon size as fractions of screen width and height; on a 1080x1920 screen this
	 * gives 60 x 61 px.
	 */
	private final float m_fbottomBtnImgWidthScale = 0.0556f;
	private final float m_fbottomBtnImgHeightScale = 0.032f;
	
	/**
	 * Vertical gap above each thumbnail slot, in dp; initHostBrowseLayout converts it to pixels.
	 */
	private final int m_nBrowseImgVerDiff = 5;
	
	/**
	 * Set while a page fetch is outstanding. The refresh and next-page messages do nothing while
	 * it is set, and result messages that arrive after it is cleared are dropped.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Set while an apply request is outstanding, so further taps on apply do not send a second
	 * request.
	 */
	private boolean m_bIsApplying = false;
	private ReentrantLock m_lockApplyState = new ReentrantLock();
	
	/**
	 * Dialog shown during the first page load started by forceRefresh; cancelling it navigates
	 * back through m_waitingGetPostsDlgListener.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds before the reset message posted by afterShowAnimation runs
	 * InitListData.
	 */
	private final int TIMEINTERVAL_ACTIVITYPOSTVIEW_RESETLIST = 100;
	/**
	 * Message codes for mHandler. Each finished/failed pair is posted from the callbacks of an
	 * HTTP mission.
	 */
	private final int MSG_ACTIVITYPOSTVIEW_RESETLIST = 1;
	private final int MSG_ACTIVITYPOSTVIEW_GETPOST_FINISHED = 2;
	private final int MSG_ACTIVITYPOSTVIEW_GETPOST_FAILED = 3;
	private final int MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FINISHED = 4;
	private final int MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FAILED = 5;
	
	/**
	 * Posted by the list view's pull-down and pull-up listeners.
	 */
	private final int	MSG_ACTIVITYPOSTVIEW_REFRESH = 31;
	private final int	MSG_ACTIVITYPOSTVIEW_LOADNEXTPAGE = 32;
	
	/**
	 * Built without an explicit Looper, so it binds to the Looper of the thread that constructs
	 * this view. All message handling, and every UI change made inside it, runs on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// The return value only decides whether Handler falls back to its own handleMessage;
			// each case acts through the state it sets.
			switch (msg.what) {
			// Posted with a delay from afterShowAnimation; it repaints the list if posts are
			// already loaded.
			case MSG_ACTIVITYPOSTVIEW_RESETLIST: {
				InitListData();
			}
			break;
			
			case MSG_ACTIVITYPOSTVIEW_GETPOST_FINISHED: {
				// A result that arrives after back or forceRefresh has cleared the refresh flag is
				// ignored.
				if(!IsRefreshing()) {
					return false;
				}
				// The body is JSON text from the mission queued by DoGetPostData, and arg1 carries
				// the page index that was requested.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null || !retData.isSuccessfulReturn()) {
					ToastUtil.shortShow(R.string.str_fail_get_activity_posts);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listPostView.DoRefreshFailed();
					return false;
				}
				
				@SuppressWarnings("unchecked")
				List<SCUserActivityPostInfo> listPosts = (List<SCUserActivityPostInfo>)retData.getObjectData();
				if(listPosts == null) {
					ToastUtil.shortShow(R.string.str_fail_get_activity_posts);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listPostView.DoRefreshFailed();
					return false;
				}
					
				// An empty page means either the end of the list or a failure. If the requested
				// page is past the last loaded one, for example page 3 requested with page 2
				// loaded, it is the last page: the footer is hidden and the index stays at 2. An
				// empty page 0 counts as a failure.
				if(listPosts.size() <= 0) {
					if(m_nCurPageIndex < msg.arg1) {
						ToastUtil.shortShow(R.string.str_last_page_now);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listPostView.DoRefreshComplete();
						m_listPostView.HideFooterView();
						return true;
					} else {
						ToastUtil.shortShow(R.string.str_fail_get_activity_posts);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listPostView.DoRefreshFailed();
					}
					return false;
				}
						
				// The page index advances only here, after a non-empty result.
				m_nCurPageIndex = msg.arg1;
				m_lockPostData.lock();
				// Later pages are appended. Page 0 replaces the list, and first drops every
				// pending download mapping, the attachment and head state and the row mapping,
				// because all of them are keyed by positions that no longer match the new list.
				if(m_nCurPageIndex != 0) {
					m_listPostData.addAll(listPosts);
				} else {
					ClearWaitingDownloadMission();
					ClearAttaInfo();
					ClearHeadInfo();
					ClearItemView();
					m_listPostData = listPosts;
				}
				
				m_lockPostData.unlock();
						
				// A page-0 result counts as one more open of the activity and rebuilds the
				// attachment info from the activity's attachment addresses and sizes. Later pages
				// keep the existing attachment state.
				SCUserActivityBaseInfo curActivity = DYPropertyShowManager.get().getCurUserActivity();
				if(m_nCurPageIndex == 0) {
					curActivity.setOpenCount(Integer.valueOf(curActivity.getOpenCount().intValue() + 1));
					
					m_lockAttaInfo.lock();
					m_attaInfo=new DYDetailAttaBmpInfo(curActivity.getAttaAddrs(), curActivity.getAttaSizes());
					m_lockAttaInfo.unlock();
				}
				m_listItemAdapter.notifyDataSetChanged();
											
				m_listPostView.DoRefreshComplete();
				// A page of 15 or more posts suggests there are more, so the load-more footer is
				// shown at 0.8383 of the screen height. On a 1920-pixel screen that is 1769.47 -
				// 159.94 = 1609.54, which rounds to 1610.
				if(listPosts.size() >= 15) { //接近1页
					float fYOffset = (1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight();
					fYOffset -= 0.0833f * SGContextFactory.getScreenHeight();
					m_listPostView.ShowFooterView((int)(0.5f + fYOffset));
				} else {
					m_listPostView.HideFooterView();
				}
				
				// SetShowRefreshData is turned on only for page-0 results.
				if(m_nCurPageIndex == 0) {
					m_listPostView.SetShowRefreshData(true);
				} else {
					m_listPostView.SetShowRefreshData(false);
				}
				
				DoLoadLogoHide();
				setRefreshState(false);
						
				// After every successful load, including an appended page, the list scrolls back
				// to the first row.
				if(GetPostCount() > 0) {
					m_listPostView.setSelection(0);
				}
			}
			break;
			
			// Posted when the mission fails or is cancelled. It is also ignored when no fetch is
			// pending.
			case MSG_ACTIVITYPOSTVIEW_GETPOST_FAILED: {
				if(!IsRefreshing()) {
					return false;
				}
				
				m_listPostView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_activity_posts);
			}
			break;
			
			case MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FINISHED: {
				// Every failure path in the apply response clears the applying flag, so the apply
				// button works again.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null) {
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				
				if(!retData.isSuccessfulReturn()) {
					// Return code -92 shows the already-applied message instead of the generic
					// failure message.
					if(-92 == retData.getRetCode()) {
						ToastUtil.shortShow(R.string.str_applied_thread);
					} else {
						ToastUtil.shortShow(R.string.str_request_apply_failed);
					}
					setApplyState(false);
					return false;
				}
				
				SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
				if(retInfo == null) {
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				
				// A reply that names another user only clears the flag and changes nothing else.
				if(!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())) {
					setApplyState(false);
					return false;
				}
					
				// Updates the shared activity record locally instead of fetching it again: the
				// apply count goes up by one, the activity is marked as applied, and the current
				// user goes into applicant slot 1 while the old slot 1 moves to slot 2. With slots
				// A and B, the result is the current user and A; B is no longer shown.
				SCUserActivityBaseInfo curActivityInfo = DYPropertyShowManager.get().getCurUserActivity();
				curActivityInfo.setApplyCount(Integer.valueOf(curActivityInfo.getApplyCount().intValue()+1));
				curActivityInfo.setMeApplied(Integer.valueOf(1));
										
				m_txtApply.setText(String.format("%d", curActivityInfo.getApplyCount()));
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getAppliedIconImageBitmap());
										
				SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
				curActivityInfo.setApplyUserID2(curActivityInfo.getApplyUserID1());
				curActivityInfo.setApplyUserHeadAddr2(curActivityInfo.getApplyUserHeadAddr1());
										
				curActivityInfo.setApplyUserID1(curUser.getUserid());
				curActivityInfo.setApplyUserHeadAddr1(curUser.getHeadPath());
				setApplyState(false);
				
				// Redraws the host card so its applicant heads and count match the new slots.
				m_listItemAdapter.notifyDataSetChanged();
			}
			break;
			
			case MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FAILED: {
				ToastUtil.shortShow(R.string.str_request_apply_failed);
				setApplyState(false);
			}
			break;
			
			// Pull-down always reloads from page 0. The flag is set before the request so a second
			// pull is ignored, and it is cleared again if the mission could not be queued.
			case MSG_ACTIVITYPOSTVIEW_REFRESH:
				if(!IsRefreshing()) {	
					setRefreshState(true);
					if(!DoGetPostData(0)) {
						setRefreshState(false);
						m_listPostView.DoRefreshFailed();
					}
				}
				
				break;
					
			// Pull-up asks for the page after the last loaded one; m_nCurPageIndex itself changes
			// only when that page comes back with posts.
			case MSG_ACTIVITYPOSTVIEW_LOADNEXTPAGE:	{
				if(!IsRefreshing()) {
					setRefreshState(true);
							
					if(!DoGetPostData(m_nCurPageIndex + 1)) {
						setRefreshState(false);
						m_listPostView.DoRefreshFailed();
					}
				}
			}
			break;
			}
			
			return true;
		}
	});
	
	/**
	 * Only the back item does anything; it goes through the switch manager's back handling.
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
			if(item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() {
		}
	};
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetPostsDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {

		}
		
		@Override
		public void waitingCanceled() {
			// Cancelling the first-load dialog leaves the view, the same as pressing back.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Handles thumbnail download results. Each callback finds the mission's packed key, records
	 * status 2 (done) or 3 (failed) on the attachment, and redraws the thumbnail only if its row
	 * is visible. The mission entry is removed whether or not it was found. Locks are taken
	 * attachment first, then download missions, the same order getView uses.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbHostImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		@Override
		public void onFailed(long lMissionID) {
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if(param != null) {
				// Unpacks the key: the low 32 bits are the position and the high 32 bits are the
				// attachment index, so key 4294967303 gives position 7 and attachment 1.
				int nPosition = (int)(param & 0xFFFFFFFFL);
				int nAttaIndex = (int)((param & 0xFFFFFFFF00000000L) >> 32);
				if(m_attaInfo != null) {
					m_attaInfo.setDownloadStatus(nAttaIndex, 3);
					
					if(isListItemVisible(nPosition)) {
						SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
						if(imgView != null) {
							// Draw mode 4 with the logo bitmap is the failed-image look that
							// getView also uses for status 3.
							imgView.setDrawMode(4);
							imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
						}
					}
				}
			}
			
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if(param != null) {
				int nPosition = (int)(param & 0xFFFFFFFFL);
				// Same unpacking as onFailed; the shift alone is enough because positions and
				// attachment indexes are non-negative.
				int nAttaIndex = (int)(param >> 32);
				if(m_attaInfo != null) {
					m_attaInfo.setDownloadStatus(nAttaIndex, 2);
					m_attaInfo.setLocalFile(nAttaIndex, strImagePath);
					
					if(isListItemVisible(nPosition)) {
						SGCustomLoadImageView imgView = m_mapItemHostImageView.get(param);
						if(imgView != null) {
							// The hide, set, show sequence makes the view load the new file; 8 is
							// the same code getView passes for thumbnails.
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
	 * Handles head download results. One head address can appear in several rows and slots, so
	 * each callback walks the three position lists recorded by UpdateUserHead and updates every
	 * view that is still visible. It locks head info before download missions, the same order
	 * UpdateUserHead uses.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		@Override
		public void onFailed(long lMissionID) {
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null) {				
				DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null) {
					headInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if(imgView != null) {
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
				
				listIndex = headInfo.getApplicant1IndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemApplicant1ImageView.get(nPosition);
							if(imgView != null) {
								imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
				
				listIndex = headInfo.getApplicant2IndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemApplicant2ImageView.get(nPosition);
							if(imgView != null) {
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

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null) {
				DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null) {
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if(imgView != null) {
								imgView.setDrawMode(3);
								// 7 is the code UpdateUserHead also passes when it loads head
								// images.
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
				
				listIndex = headInfo.getApplicant1IndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemApplicant1ImageView.get(nPosition);
							if(imgView != null) {
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
				
				listIndex = headInfo.getApplicant2IndexList();
				if(listIndex != null) {
					for(Integer nPosition : listIndex) {
						if(isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemApplicant2ImageView.get(nPosition);
							if(imgView != null) {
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
	 * All reads and writes of the refresh flag go through this setter and IsRefreshing, each under
	 * m_lockRefreshState; the apply flag pair below works the same way.
	 */
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing() {
		m_lockRefreshState.lock();
		boolean bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	private void setApplyState(boolean bIsApplying) {
		m_lockApplyState.lock();
		m_bIsApplying = bIsApplying;
		m_lockApplyState.unlock();
	}
	
	private boolean IsApplying() {
		m_lockApplyState.lock();
		boolean bIsApplying = m_bIsApplying;
		m_lockApplyState.unlock();
		return bIsApplying;
	}	
	
	/**
	 * Size of the post list, or 0 while the list is null. The adapter's getCount uses this value,
	 * so a null list shows as an empty list.
	 */
	private int GetPostCount() {
		int nRet = 0;
		
		m_lockPostData.lock();
		if(m_listPostData != null) {
			nRet = m_listPostData.size();
		}
		m_lockPostData.unlock();
		
		return nRet;
	}	
	
	/**
	 * An infoID of 0 shows the dialog with no text; any other value is shown as the dialog's
	 * message string.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if(infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}	
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * Forgets every pending download mapping and every registered image view, so download results
	 * that arrive later find no entry and redraw nothing. Attachment and head status are left
	 * alone.
	 */
	private void ClearWaitingDownloadMission() {
		m_lockDownloadMission.lock();
		m_mapDownloadMissionToPosition.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemHeadImageView.clear();
		m_mapItemApplicant1ImageView.clear();
		m_mapItemApplicant2ImageView.clear();
		m_mapItemHostImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	public DYUserActivityPostView() {
		
	}

	@Override
	public void createModuleView(Context context) {
		// Inflates with no parent; getModuleView hands out this root.
		m_activityPostRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_useractivity_post, null);
		
		{
			m_titleBar = (SGBarView)m_activityPostRoot.findViewById(R.id.useractivity_postview_titlebar);
	       	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
			// The title bar is 0.0833 of the screen height, 160 px on a 1920-pixel screen. The
			// list's top margin uses the same fraction, so the list starts directly under the bar.
			layoutParams.height = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
	       	m_titleBar.setLayoutParams(layoutParams);
	       	m_titleBar.InitParams(m_BarItemListener);
	       	m_titleBar.SetTitle("");
	       
	       	m_backItem = new SGBarView.SGBarItem(context);
	       	m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
			m_titleBar.AddBarItem(m_backItem, 1);
		}
		
       	m_bottomLayout = (LinearLayout)m_activityPostRoot.findViewById(R.id.useractivity_postview_btns_layout);
       	RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_bottomLayout.getLayoutParams();
		// The bottom bar is pinned to the last 0.0784 of the screen through its top margin: on a
		// 1920-pixel screen, top 1769 and height 151.
		layoutParams1.topMargin = (int)((1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
       	m_bottomLayout.setLayoutParams(layoutParams1);
		
       	m_btnApply = (RelativeLayout)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_apply);
       	m_btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoClickApply();
			}
		});
       	m_imageApply = (ImageView)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_apply_img);
       	LinearLayout.LayoutParams layoutParamImgApply = (LinearLayout.LayoutParams)m_imageApply.getLayoutParams();
       	layoutParamImgApply.width = (int)(m_fbottomBtnImgWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
       	layoutParamImgApply.height = (int)(m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
       	m_imageApply.setLayoutParams(layoutParamImgApply);
       	m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
       	m_txtApply = (TextView)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_apply_text);
       	
		m_btnComment = (RelativeLayout)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_comment);
       	m_btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoClickCommentThread();
			}
		});
       	m_imageComment = (ImageView)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_comment_img);
       	LinearLayout.LayoutParams layoutParamImgComment = (LinearLayout.LayoutParams)m_imageComment.getLayoutParams();
       	layoutParamImgComment.width = (int)(m_fbottomBtnImgWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
       	layoutParamImgComment.height = (int)(m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
       	m_imageComment.setLayoutParams(layoutParamImgComment);
       	m_imageComment.setImageBitmap(DYGeneralImageRes.get().getReplyIconImageBitmap());
       	m_txtComment = (TextView)m_bottomLayout.findViewById(R.id.useractivity_postview_btn_comment_text);
       	
       	m_layoutListParent = (RelativeLayout)m_activityPostRoot.findViewById(R.id.useractivity_postview_list_layout);
       	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
		// The list fills the space between the title bar and the bottom bar: 0.9167 - 0.0784 =
		// 0.8383 of the screen height, or 1610 px on a 1920-pixel screen.
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)((0.9167f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
       	m_layoutListParent.setLayoutParams(layoutParam);
       	
       	// Adds the status bar height to turn the list's window bounds into screen coordinates,
       	// because isListItemVisible compares them with getLocationOnScreen values. A status bar of
       	// 60 gives a top of 220 and a bottom of 1830.
       	m_nListViewTopPos = (int)(SGContextFactory.getStatusBarHeight()) + layoutParam.topMargin;
       	m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
       	
       	m_listPostView = (DYListView)m_activityPostRoot.findViewById(R.id.useractivity_postview_list);
		m_listItemAdapter = new ActivityPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listPostView.setAdapter(m_listItemAdapter);
		
		// Both pull directions post a message instead of loading directly, so the refresh-flag
		// checks run inside mHandler.
		m_listPostView.setFlingTriggerRefresh(true);
		m_listPostView.setonRefreshListener(new DYListView.OnRefreshListener() {
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_ACTIVITYPOSTVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_ACTIVITYPOSTVIEW_LOADNEXTPAGE);
			}
		});
	}
	
	/**
	 * Notifies the adapter only when posts exist. The lock is released before notifying, so
	 * getView takes it fresh for each row.
	 */
	private void InitListData() {
		m_lockPostData.lock();
		if(m_listPostData != null) {
			m_lockPostData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		} else {
			m_lockPostData.unlock();
		}
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_activityPostRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// Pictures are turned off only when the only-Wi-Fi setting equals 1 and the device is not
		// on Wi-Fi. This is checked again every time the view is shown.
		if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)) {
			m_bShowPic = false;
		} else {
			m_bShowPic = true;
		}
		
		m_activityPostRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		
		// With no current activity, the buttons show plain labels. Otherwise apply shows the count
		// when it is above 0, the apply icon shows whether the user already applied, and comment
		// shows the post count when it is above 0.
		SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
		if(activityInfo == null) {
			m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
			m_txtApply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_apply));
			m_txtComment.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
		} else {		
			if(activityInfo.getApplyCount().intValue() <= 0) {
				m_txtApply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_apply));
			} else {
				m_txtApply.setText(String.format("%d", activityInfo.getApplyCount()));
			}
			
			if(activityInfo.getMeApplied().intValue() > 0) {
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getAppliedIconImageBitmap());
			} else {
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
			}
			
			if(activityInfo.getPostCount().intValue() <= 0) {
				m_txtComment.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_reply));
			} else {
				m_txtComment.setText(String.format("%d", activityInfo.getPostCount()));
			}	
		}		
	}
	
	@Override
	public void afterShowAnimation() {
		// Schedules the list repaint 100 ms after the show animation.
		if(GetPostCount() >= 0) {
			mHandler.sendEmptyMessageDelayed(MSG_ACTIVITYPOSTVIEW_RESETLIST, TIMEINTERVAL_ACTIVITYPOSTVIEW_RESETLIST);
		}
	}
	
	@Override
	public void afterHideModuleView() {
		m_activityPostRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	@Override
	public boolean backBtnPressed() {
		// Clears the refresh flag first, so mHandler drops any result still in flight. It then
		// discards the posts, download mappings and attachment, head and row state, installs a
		// fresh adapter and returns false.
		setRefreshState(false);
		ClearWaitingDownloadMission();
		m_lockPostData.lock();
		m_listPostData = null;
		m_lockPostData.unlock();
		
		ClearAttaInfo();
		ClearHeadInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		
		m_listItemAdapter = null;
		m_listItemAdapter = new ActivityPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listPostView.setAdapter(m_listItemAdapter);
		m_listPostView.HideFooterView();
				
		return false;
	}
	
	@Override
	public void forceRefresh() {
		// The title depends on environment 1 with activity type 1 or 2, or on environment 2; any
		// other combination keeps the previous title.
		if(1 == DYPropertyShowManager.get().getCurEnvironment()) {
			if(1 == DYPropertyShowManager.get().getCurUserActivityType()) {
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_mommy_detail));
			} else if(2 == DYPropertyShowManager.get().getCurUserActivityType()) {
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_neighbour_exercise_detail));
			}	
		} else if(2 == DYPropertyShowManager.get().getCurEnvironment()) {			
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_activity_detail));
		}
		
		m_titleBar.invalidate();
		
		// Skips the reload entirely while a fetch is pending. Otherwise it resets all state as
		// backBtnPressed does, then requests page 0 behind the waiting dialog.
		if(!IsRefreshing()) {
			ClearWaitingDownloadMission();
			
			m_lockPostData.lock();
			m_listPostData = null;
			m_lockPostData.unlock();
			ClearAttaInfo();
			ClearHeadInfo();
			ClearItemView();
			
			m_listItemAdapter.notifyDataSetChanged();
			
			m_listItemAdapter = null;
			m_listItemAdapter = new ActivityPostsListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
			m_listPostView.setAdapter(m_listItemAdapter);
			m_listPostView.HideFooterView();
			
			DoLoadLogoShow(m_waitingGetPostsDlgListener, R.string.str_loading_data);
			setRefreshState(true);
			
			m_nCurPageIndex = 0;
			// If the mission could not be queued, the flag and the dialog are undone at once,
			// since no result message will arrive.
			if(!DoGetPostData(0)) {
				setRefreshState(false);
				DoLoadLogoHide();
			}		
		}	
	}
	
	/**
	 * Queues a mission for one page of posts and returns whether SCHttpWorker accepted it; the
	 * result arrives later as a message to mHandler. A request for page 0 first drops pending
	 * download mappings.
	 */
	private boolean DoGetPostData(int nPageIndex) {
		boolean bSuccess = false;
		
		if(nPageIndex == 0) {
			ClearWaitingDownloadMission();
		}
		
		// The URL template from SysConfigInfo takes the activity ID and the zero-based page index.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUserActivityPostList(), DYPropertyShowManager.get().getCurUserActivityID(), nPageIndex);
		
		final SCHttpMission mission = new SCHttpMission();
		try {
			// Constructing a URL checks the address; a malformed one throws, is caught below and
			// makes the method return false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index travels with the mission, so the response handler knows which page it
			// holds even if m_nCurPageIndex has changed in the meantime.
			mission.setUserParam(Integer.valueOf(nPageIndex));
			
			mission.setMissionListener(new SCMissionListener() {	
				@Override
				public void onHttpMissionWorking(SCHttpMission httpMission,
						int filesize, int readsize) {
					
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission httpMission) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission httpMission, boolean succesed) {
					if (succesed) {
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());

						Message msg = new Message();
						msg.what = MSG_ACTIVITYPOSTVIEW_GETPOST_FINISHED;
						msg.obj = (Object) strInfo;	
						msg.arg1 = ((Integer)mission.getUserParam()).intValue();
						mHandler.sendMessage(msg);
					} else {
						mHandler.obtainMessage(MSG_ACTIVITYPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission httpMission) {
					mHandler.obtainMessage(MSG_ACTIVITYPOSTVIEW_GETPOST_FAILED, null).sendToTarget();
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	/**
	 * Holds the row's child views so getView looks them up once per inflated row. Each row
	 * contains both the host and reply layouts, and getView shows one and hides the other.
	 */
	private final class ActivityPostListViewHolder {
		public LinearLayout hostLayout;
		public SGCustomLoadImageView imgHostHead;
		public TextView txtHostName;
		public TextView txtHostDate;
		public TextView txtHostOwnForum;
		public TextView txtHostSubject;
		public TextView txtActivityDate;
		public TextView txtActivityAddr;
		public TextView txtActivityCost;
		public TextView txtHostContent;
		public LinearLayout hostBrowseImgLayout;
		/**
		 * The five thumbnail slots are built in code by initHostBrowseLayout, not taken from the
		 * layout file.
		 */
		public RelativeLayout[] hostBrowseImgsLayout;
		public SGCustomLoadImageView[] hostBrowseImgs;
		public ImageView browsedCountImgIcon;
		public TextView txtBrowsedCount;
		public LinearLayout hostApplicantLayout;
		public ImageView hostAppliedImgIcon;
		public SGCustomLoadImageView hostApplicantImg1;
		public SGCustomLoadImageView hostApplicantImg2;
		public TextView txtHostAppliedCount;
			
		public LinearLayout replyLayout;
		public SGCustomLoadImageView imgReplyHead;
		public TextView txtReplyName;
		public TextView txtReplyDate;
		public TextView txtReplyContent;
		
		public TextView txtReplyBottomDivider;
	}
	
	private class ActivityPostsListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ActivityPostsListAdapter(Context context){
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GetPostCount();
		}

		/**
		 * Rows read m_listPostData directly, so no item object or distinct item ID is provided.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Creates the five thumbnail containers with zero size; getView later sizes each one from
		 * the attachment's stored dimensions. Each container holds an image view that fills it and
		 * starts in draw mode 4.
		 */
		private void initHostBrowseLayout(ActivityPostListViewHolder holder) {
			holder.hostBrowseImgsLayout = new RelativeLayout[5];
			holder.hostBrowseImgs = new SGCustomLoadImageView[5];
			
			for(int i = 0; i < 5; i++) {
				holder.hostBrowseImgsLayout[i] = new RelativeLayout(DYMainActivity.m_mainActivity);
				LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(0, 0);
				imgLayoutParam.topMargin = (int)(SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_nBrowseImgVerDiff) + 0.5f);
				holder.hostBrowseImgsLayout[i].setLayoutParams(imgLayoutParam);
				holder.hostBrowseImgsLayout[i].setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.loadingimg_bk_color));
				holder.hostBrowseImgLayout.addView(holder.hostBrowseImgsLayout[i]);
				
				holder.hostBrowseImgs[i] = new SGCustomLoadImageView(DYMainActivity.m_mainActivity);
				// -1 is MATCH_PARENT, so the image fills its container.
				holder.hostBrowseImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
				holder.hostBrowseImgs[i].setDrawMode(4);
				holder.hostBrowseImgsLayout[i].addView(holder.hostBrowseImgs[i]);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The host card takes its activity data from the shared current activity, not from the
			// post.
			SCUserActivityBaseInfo curActivity = DYPropertyShowManager.get().getCurUserActivity();
			ActivityPostListViewHolder holder = null;
			// A new row is inflated and its views bound into a holder; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				holder = new ActivityPostListViewHolder();

				convertView = mInflater.inflate(R.layout.layout_useractivity_post_list, null);
				
				holder.hostLayout = (LinearLayout)convertView.findViewById(R.id.useractivity_post_list_host_item_layout);
				holder.imgHostHead = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_post_list_host_item_title_head_img);
				holder.txtHostName = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_title_info_name_text);
				holder.txtHostDate = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_title_info_date_text);
				holder.txtHostOwnForum = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_type_text);
				holder.txtHostSubject = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_subject_text);
				holder.txtActivityDate = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_activitytime_text);
				holder.txtActivityAddr = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_activityaddr_text);
				holder.txtActivityCost = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_activitycost_text);
				holder.txtHostContent = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_content_text);
				holder.hostBrowseImgLayout = (LinearLayout)convertView.findViewById(R.id.useractivity_post_list_host_item_browseimg_layout);
				holder.browsedCountImgIcon = (ImageView)convertView.findViewById(R.id.useractivity_post_list_host_item_browsecount_iconimg);
				holder.txtBrowsedCount = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_browse_count_text);
				
				holder.hostApplicantLayout = (LinearLayout)convertView.findViewById(R.id.useractivity_post_list_host_item_applicant_layout);
				holder.hostAppliedImgIcon = (ImageView)convertView.findViewById(R.id.useractivity_post_list_host_item_applicant_iconimg);
				holder.hostApplicantImg1 = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_post_list_host_item_applicant_head_img1);
				holder.hostApplicantImg2 = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_post_list_host_item_applicant_head_img2);
				holder.txtHostAppliedCount = (TextView)convertView.findViewById(R.id.useractivity_post_list_host_item_applicant_count);
				initHostBrowseLayout(holder);
				
				holder.replyLayout = (LinearLayout)convertView.findViewById(R.id.useractivity_post_list_reply_item_layout);
				holder.imgReplyHead = (SGCustomLoadImageView)convertView.findViewById(R.id.useractivity_post_list_reply_item_title_head_img);
				holder.txtReplyName = (TextView)convertView.findViewById(R.id.useractivity_post_list_reply_item_title_info_name_text);
				holder.txtReplyDate = (TextView)convertView.findViewById(R.id.useractivity_post_list_reply_item_title_info_date_text);
				holder.txtReplyContent = (TextView)convertView.findViewById(R.id.useractivity_post_list_reply_item_content_text);
				holder.txtReplyBottomDivider = (TextView)convertView.findViewById(R.id.useractivity_post_list_reply_item_bottom_divider);
				
				// Head image views are switched to head mode once per inflated row.
				holder.imgHostHead.setHeadImage();
				holder.imgReplyHead.setHeadImage();
				holder.hostApplicantImg1.setHeadImage();
				holder.hostApplicantImg2.setHeadImage();
				holder.browsedCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
				holder.hostAppliedImgIcon.setImageBitmap(DYGeneralImageRes.get().getApplyCountImageBitmap());
				
				convertView.setTag(holder);
				
				// Registers thumbnail views under packed keys only when a new row is created for
				// position 0. For other positions, registration happens in the status switch below
				// or when a thumbnail is tapped.
				m_lockDownloadMission.lock();
				for(long nTmp = 0; nTmp < 5; nTmp++) {
					Long lIndex = (nTmp << 32) | (long)position;
					
					if(position == 0) {
						m_mapItemHostImageView.put(lIndex, holder.hostBrowseImgs[(int)nTmp]);
					}
				}
				m_lockDownloadMission.unlock();
			} else {
				holder = (ActivityPostListViewHolder)convertView.getTag();
			}
			
			// Becomes true when this position was last bound to a different view or never bound;
			// status-2 thumbnails then take the full reload path.
			boolean bItemViewChanged = false;
			m_lockItemView.lock();
			if(convertView != m_mapItemView.get(position)) {
				// DYUtils.removeOtherPositions receives the map, this view and the position, and
				// then the position is mapped to this view, which isListItemVisible later reads.
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView); 
				bItemViewChanged = true;
			}
			m_lockItemView.unlock();
			
			// The bottom divider shows only on the last row.
			if(GetPostCount() - 1 == position) {
				holder.txtReplyBottomDivider.setVisibility(View.VISIBLE);
			} else {
				holder.txtReplyBottomDivider.setVisibility(View.GONE);
			}
							
			// The post-data lock is held until the end of the method, so appends cannot shift the
			// list while this row is bound. The attachment, head and mission locks are taken
			// inside it.
			m_lockPostData.lock();
			final SCUserActivityPostInfo curPostInfo = m_listPostData.get(position);
			
			// isFirst equal to 1 marks the host post; any other value renders the post as a reply.
			if(1 == curPostInfo.getIsFirst().intValue()) {
				holder.hostLayout.setVisibility(View.VISIBLE);
				holder.replyLayout.setVisibility(View.GONE);
				
				{// 显示主贴用户信息
					holder.imgHostHead.setOnClickListener(new View.OnClickListener() {		
						@Override
						public void onClick(View v) {
							DoShowAuthorInfo(curPostInfo);
						}
					});
					
					// Slot type 0 registers the view as a post-author head.
					UpdateUserHead(position, 0, holder.imgHostHead, curPostInfo.getAuthorHeadAddr());
					
					holder.txtHostName.setText(curPostInfo.getAuthorAlias());
					
					String strLastUpdateDate = DYUtils.getDateDescByDate(curPostInfo.getPubDate());					
					holder.txtHostDate.setText(strLastUpdateDate);
					
					// The forum label is hidden in environment 1; in any other environment it
					// shows the activity's forum description.
					if(1 == DYPropertyShowManager.get().getCurEnvironment()) {
						holder.txtHostOwnForum.setVisibility(View.GONE);					
					} else {
						holder.txtHostOwnForum.setVisibility(View.VISIBLE);
						holder.txtHostOwnForum.setText(DYUtils.GetActivityOwnForumDesc(curActivity.getOwnForum().intValue()));
					}
					
					String strActivityDate = DYUtils.convertDateToDayTime(curActivity.getActivityDate());
					holder.txtActivityDate.setText(strActivityDate);
					
					String strActivityAddr = curActivity.getActivityAddr();
					if(GeneralUtil.IsEmptyString(strActivityAddr)) {
						holder.txtActivityAddr.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_addr));
					} else {
						holder.txtActivityAddr.setText(strActivityAddr);
					}
					
					String strActivityCost = curActivity.getActivityCost();
					if(GeneralUtil.IsEmptyString(strActivityCost)) {
						holder.txtActivityCost.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_cost));
					} else {
						holder.txtActivityCost.setText(strActivityCost);
					}
					
					String strSubject = curActivity.getSubject();
					if((strSubject != null) && !strSubject.isEmpty()) {
						holder.txtHostSubject.setVisibility(View.VISIBLE);
						holder.txtHostSubject.setText(strSubject);
					} else {
						holder.txtHostSubject.setVisibility(View.GONE);
					}
					
					String strHostContent = curPostInfo.getPostContent();
					if(GeneralUtil.IsEmptyString(strHostContent)) {
						holder.txtHostContent.setVisibility(View.GONE);
					} else {
						holder.txtHostContent.setVisibility(View.VISIBLE);
						holder.txtHostContent.setText(strHostContent);
					}
					
					// The thumbnail area shows only when the activity reports pictures. While the
					// attachment info is still null, the per-attachment loop is skipped.
					if(curActivity.getPicCount().intValue() > 0) {
						holder.hostBrowseImgLayout.setVisibility(View.VISIBLE);
						
						RelativeLayout tmpLayout = null;
						Point ptImage = null;
						
						m_lockAttaInfo.lock();
						if(m_attaInfo != null) {//显示图片																			
							// Uses the attachment index as the index into the holder's five slots,
							// so it relies on the attachment count being at most five.
							for(int i = 0; i < m_attaInfo.getAttaCount(); i++) {
								tmpLayout = holder.hostBrowseImgsLayout[i];
								ptImage = m_attaInfo.getAttaSize(i);
								final String strAttaHttpFile = m_attaInfo.getHttpFile(i);
								
								// An attachment without a size or an address is hidden.
								if(ptImage != null && strAttaHttpFile != null) {
									tmpLayout.setVisibility(View.VISIBLE);
									
									LinearLayout.LayoutParams imgLayoutParam = (LinearLayout.LayoutParams)tmpLayout.getLayoutParams();
									// The container size comes straight from the stored attachment
									// size in pixels.
									imgLayoutParam.width = ptImage.x;
									imgLayoutParam.height = ptImage.y;
									tmpLayout.setLayoutParams(imgLayoutParam);
									
									final SGCustomLoadImageView tmpImgView = holder.hostBrowseImgs[i];
									// Packed key (attachment index << 32) | position; attachment 2
									// at position 4 gives 8589934596.
									final Long lIndex = (((long)i) << 32) | (long)position;
									final int nTmpAttaIndex = i;
									// Tapping a thumbnail in the waiting-for-tap status starts its
									// download now; tapping one in any other status opens the
									// attachment viewer at this index.
									tmpImgView.setOnClickListener(new View.OnClickListener() {							
										@Override
										public void onClick(View v) {
											m_lockAttaInfo.lock();

											// status 4: waiting for a click to start the download
											if(4 == m_attaInfo.getDownloadStatus(nTmpAttaIndex)) {
												m_lockDownloadMission.lock();
				
												if(m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null) {														
													m_mapItemHostImageView.put(lIndex, tmpImgView);
														
													int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
													if(nFileNameIndex >= 0) {
														String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
															
														String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
															
														DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
														mission.setMissionID(strAttaHttpFile.hashCode());
														mission.setHttpAddr(strAttaHttpFile);
														mission.setLocalDir(strLocalDir);
														mission.setLocalName(strFileName);
														mission.setListener(m_thumbHostImgDownloadListener);
															
														// Maps the handler's return value to a status: 0
														// means queued (status 1, with the mission tracked),
														// -1 failed (3), 1 already on disk (2, with the path
														// taken from the view), and 2 leaves it waiting for
														// a tap (4).
														int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView);
														if(nRetStatus == 0) {
															m_attaInfo.setDownloadStatus(nTmpAttaIndex, 1);
															m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
														} else if(-1 == nRetStatus) {
															m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
														} else if(1 == nRetStatus) {
															m_attaInfo.setDownloadStatus(nTmpAttaIndex, 2);
															m_attaInfo.setLocalFile(nTmpAttaIndex, tmpImgView.GetCustomImagePath());
														} else if(2 == nRetStatus) {
															m_attaInfo.setDownloadStatus(nTmpAttaIndex, 4);
														}														
													} else {//显示错误图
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
									
									// Status codes used throughout: 0 not started, 1 downloading,
									// 2 on disk, 3 failed, 4 waiting for a tap.
									int nStatus = m_attaInfo.getDownloadStatus(i);
									switch(nStatus) {
									// Not started: registers the view, builds a mission whose ID
									// is the address hash and whose local name is the last path
									// segment of the address, stored in the thumbnail cache, and
									// queues it. Unlike the tap path, this call passes m_bShowPic
									// to the handler.
									case 0:
										m_lockDownloadMission.lock();
										if(m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null) {										
											m_mapItemHostImageView.put(lIndex, tmpImgView);
																		
											int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
											if(nFileNameIndex >= 0) {
												String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);																			
												
												String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
																			
												DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
												mission.setMissionID(strAttaHttpFile.hashCode());
												mission.setHttpAddr(strAttaHttpFile);
												mission.setLocalDir(strLocalDir);
												mission.setLocalName(strFileName);
												mission.setListener(m_thumbHostImgDownloadListener);
																			
												int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView, m_bShowPic);
												if(nRetStatus == 0) {
													m_attaInfo.setDownloadStatus(i, 1);
													m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
												} else if(-1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 3);
												} else if(1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 2);
													m_attaInfo.setLocalFile(i, tmpImgView.GetCustomImagePath());
												} else if(2 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 4);
												}
											} else {//显示错误图
												tmpImgView.setDrawMode(4);
												tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
												
												m_attaInfo.setDownloadStatus(i, 3);
											}
										}
										m_lockDownloadMission.unlock();															
										break;
										
									// Downloading: only registers the view again under its key, so
									// the listener redraws this recycled row when the file
									// arrives.
									case 1:
										m_lockDownloadMission.lock();
										m_mapItemHostImageView.put(lIndex, tmpImgView);
										m_lockDownloadMission.unlock();
										break;
										
									case 2:
										String strTmpLocalFile = m_attaInfo.getLocalFile(i);
										
										// If the view already shows this file and the row was not
										// rebound, the bitmap is only decoded again through
										// decodeResourceBySafeMode. Otherwise the view runs the
										// full hide, set, show reload.
										if(strTmpLocalFile.equals(tmpImgView.GetCustomImagePath()) && !bItemViewChanged) {
											tmpImgView.setDrawMode(3);
											tmpImgView.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
										} else {
											tmpImgView.AfterHide();
											tmpImgView.setDrawMode(3);																				
											tmpImgView.SetCustomImage(0, strTmpLocalFile, 8);
											tmpImgView.AfterShow();
										}
										break;
										
									// Failed shows the logo placeholder; waiting for a tap shows
									// the click-prompt bitmap.
									case 3:
										tmpImgView.setDrawMode(4);
										tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
										break;
												
									case 4:
										tmpImgView.setDrawMode(4);
										tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getClickImageBitmap());
										break;
									}
								} else {
									tmpLayout.setVisibility(View.GONE);
								}
							}
						}
						
						// Slots beyond the attachment count are hidden, so a recycled row shows no
						// leftover thumbnails.
						for(int i = m_attaInfo.getAttaCount(); i < 5; i++) {
							holder.hostBrowseImgsLayout[i].setVisibility(View.GONE);
						}
						m_lockAttaInfo.unlock();							
					} else {
						holder.hostBrowseImgLayout.setVisibility(View.GONE);
					}
					
					// The open count shown here includes the local increase made on each page-0
					// load.
					holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), curActivity.getOpenCount()));
					
					// The applicant area is hidden when nobody has applied. The second head shows
					// only when the first one exists, and the numeric count shows only when it
					// exceeds 2, the number of head slots.
					if(curActivity.getApplyCount().intValue() <= 0) {
						holder.hostApplicantLayout.setVisibility(View.GONE);
					} else {
						holder.hostApplicantLayout.setVisibility(View.VISIBLE);
						
						Long lApplicant1ID = curActivity.getApplyUserID1();
						if(lApplicant1ID != null) {
							holder.hostApplicantImg1.setVisibility(View.VISIBLE);						
							// Slot types 1 and 2 register these views in the applicant maps, so a
							// shared head download updates them along with any author heads.
							UpdateUserHead(position, 1, holder.hostApplicantImg1, curActivity.getApplyUserHeadAddr1());
							holder.hostApplicantImg1.setOnClickListener(new View.OnClickListener() {								
								@Override
								public void onClick(View v) {
									DoShowApplicants();
								}
							});
							
							Long lApplicant2ID = curActivity.getApplyUserID2();
							if(lApplicant2ID != null) {
								holder.hostApplicantImg2.setVisibility(View.VISIBLE);
								UpdateUserHead(position, 2, holder.hostApplicantImg2, curActivity.getApplyUserHeadAddr2());											
								holder.hostApplicantImg2.setOnClickListener(new View.OnClickListener() {								
									@Override
									public void onClick(View v) {
										DoShowApplicants();
									}
								});
							} else {
								holder.hostApplicantImg2.setVisibility(View.GONE);
							}
						} else {
							holder.hostApplicantImg1.setVisibility(View.GONE);
						}
								
						if(curActivity.getApplyCount().intValue() > 2) {
							holder.txtHostAppliedCount.setText(String.format("%d", curActivity.getApplyCount()));
							holder.txtHostAppliedCount.setVisibility(View.VISIBLE);
						} else {
							holder.txtHostAppliedCount.setVisibility(View.GONE);
						}
						
						holder.hostApplicantLayout.setOnClickListener(new View.OnClickListener() {						
							@Override
							public void onClick(View v) {
								DoShowApplicants();
							}
						});
					}
				}
			} else {
				// A reply row shows the author's head, name, date and content; the content view is
				// hidden when the content is empty.
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.hostLayout.setVisibility(View.GONE);
				
				{//显示回帖用户信息
					UpdateUserHead(position, 0, holder.imgReplyHead, curPostInfo.getAuthorHeadAddr());
					
					holder.imgReplyHead.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DoShowAuthorInfo(curPostInfo);
						}
					});
					holder.txtReplyName.setText(curPostInfo.getAuthorAlias());
					
					// Replies use DYUtils.getDateTimeDescByDate, while the host card uses
					// getDateDescByDate.
					String strLastUpdateDate = DYUtils.getDateTimeDescByDate(curPostInfo.getPubDate());
					holder.txtReplyDate.setText(strLastUpdateDate);
					
					String strReplyContent = curPostInfo.getPostContent();
					if(GeneralUtil.IsEmptyString(strReplyContent)) {
						holder.txtReplyContent.setVisibility(View.GONE);
					} else {
						holder.txtReplyContent.setVisibility(View.VISIBLE);
						holder.txtReplyContent.setText(strReplyContent);
					}
				}
			}
			m_lockPostData.unlock();
			
			return convertView;
		}
		
	}
	
	/**
	 * Shows the head image for one slot in a row, starting or joining a shared download keyed by
	 * the address. nType selects the slot: 0 is the post author, 1 the first applicant and 2 the
	 * second applicant. getView calls it with m_lockPostData held; it takes m_lockHeadInfo and
	 * then m_lockDownloadMission.
	 */
	private void UpdateUserHead(int nPosition, int nType, SGCustomLoadImageView imgView, String strHeadAddr) {
		// With no address, shows the default head, set only if the view is not already showing it,
		// so no extra redraw happens.
		if((null == strHeadAddr) || strHeadAddr.isEmpty()) {
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
    		if(bmp != imgView.getImage()) {
    			imgView.setImage(bmp);
    			imgView.invalidate();
    		}
    		
    		return;
		}
	       	
		m_lockHeadInfo.lock();
       	DYApplicantHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
       	// The first time an address is seen, a status record is created for it at status 0.
       	if(headInfo == null) {
       		headInfo = new DYApplicantHeadBmpInfo();
       		m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
       	
       	int nStatus = headInfo.getDownloadStatus();
    	switch(nStatus) {
    	// Not started: registers the view for its slot and queues a head download into the head
    	// cache. The row position is added to the slot's list only when the mission is queued
    	// (return value 0), so the listener knows which rows to update.
    	case 0:
    		m_lockDownloadMission.lock();
    		if(m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) == null) {
    			switch(nType) {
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
    			
    			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
    			if(nFileNameIndex >= 0) {
    				String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
    				String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
    				
    				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
    				mission.setMissionID(strHeadAddr.hashCode());
    				mission.setHttpAddr(strHeadAddr);
    				mission.setLocalDir(strLocalDir);
    				mission.setLocalName(strFileName);
    				mission.setListener(m_headImgDownloadListener);
        			
    				int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
    				if(nRetStatus == 0) {
    					headInfo.setDownloadStatus(1);
    					
    					switch(nType) {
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
    					
    					m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
    				} else if(-1 == nRetStatus) {
    					headInfo.setDownloadStatus(3);
    				} else if(1 == nRetStatus) {
    					headInfo.setDownloadStatus(2);
    					headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
    				} else if(2 == nRetStatus) {
    					headInfo.setDownloadStatus(4);
    				}
    			} else {//显示错误图
    				headInfo.setDownloadStatus(3);
    				
					imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
					imgView.invalidate();
    			}
    		}
    		m_lockDownloadMission.unlock();
    		
    		break;
    		
    	// Downloading: adds this row to the waiting lists and shows the default head until the
    	// listener replaces it.
    	case 1:
    		m_lockDownloadMission.lock();
    		
    		switch(nType) {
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
    		
			imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			imgView.invalidate();
	        
    		m_lockDownloadMission.unlock();
    		
    		break;
    		
    	// On disk: loads the image from the local file in draw mode 1.
    	case 2:
    		imgView.setDrawMode(1);
    		imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
    		imgView.AfterShow();
    		break;
    		
    	// Failed or any other status: shows the default head.
    	default: {
    		Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
    		if(bmp != imgView.getImage()) {
    			imgView.setImage(bmp);
    			imgView.invalidate();
    		}
    		break;
    	}
    	}
    	m_lockHeadInfo.unlock();
	}
	
	private void DoClickApplicant(long lUserID) {
		
	}
	
	private void DoClickApply() {
		// A guest is sent to the login view, with 15 passed to setModuleBeforeLogin.
		if(SysConfigInfo.get().IsCurGuestUser()) {//当前为游客方式登录注册
			ToastUtil.longShow(R.string.str_login_before_apply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(15);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		} else {
			DoRealApply();
		}
	}
	
	/**
	 * Does nothing when there is no current activity and tells the user when they have already
	 * applied. Otherwise it sends one request at a time; if queuing fails, the flag is cleared and
	 * a failure toast is shown.
	 */
	private void DoRealApply() {
		SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
		if(activityInfo != null) {
			if(activityInfo.getMeApplied().intValue() >= 1) {
				ToastUtil.shortShow(R.string.str_applied_thread);
			} else {
				if(!IsApplying()) {
					setApplyState(true);
					if(!DoRequestApply(activityInfo)) {
						setApplyState(false);
						ToastUtil.shortShow(R.string.str_request_apply_failed);
					}
				}	
			}
		}	
	}
	
	/**
	 * Builds the apply URL from the activity ID and the current user ID, sets request type 2 and
	 * queues the mission. The body or a failure is delivered to mHandler; the return value only
	 * says whether the mission was queued.
	 */
	private boolean DoRequestApply(SCUserActivityBaseInfo activityInfo) {
		boolean bSuccess = false;
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfApplyUserActivity(), activityInfo.getActivityID(), SysConfigInfo.get().GetCurUserID());
		
		final SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener() {	
				@Override
				public void onHttpMissionWorking(SCHttpMission httpMission,
						int filesize, int readsize) {
					
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission httpMission) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission httpMission, boolean succesed) {
					if (succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission httpMission) {
					mHandler.obtainMessage(MSG_ACTIVITYPOSTVIEW_REQUESTAPPLY_FAILED, null).sendToTarget();
				}
			});
			
			if(SCHttpWorker.get().addMission(mission, 0))
				bSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSuccess;
	}
	
	/**
	 * Uses the same guest check as applying, with 16. A signed-in user gets the reply view
	 * prepared with type 4 and the current activity.
	 */
	private void DoClickCommentThread() {
		if(SysConfigInfo.get().IsCurGuestUser()) {//当前为游客方式登录注册
			ToastUtil.longShow(R.string.str_login_before_reply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(16);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		} else {
			SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
			if(activityInfo != null) {
				DYReplyManager.get().setCurReplyData(4, activityInfo.getActivityID(), activityInfo);
				DYSwitchViewManager.get().ShowChildModuleView(DYGeneralReplyView.ID_MODULE_VIEW, true);
			}	
		}
	}
	
	/**
	 * Tapping the current user's own head opens their own profile view; any other author opens the
	 * other-user view, seeded with the post's author ID, alias and head address.
	 */
	private void DoShowAuthorInfo(SCUserActivityPostInfo postInfo) {
		if(postInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID())) {
			DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
		} else {
			DYOtherUserManager.get().setOtherUser(postInfo.getAuthorID(), postInfo.getAuthorAlias(), postInfo.getAuthorHeadAddr());
			DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Gives the applicant manager this view's ID and the activity before switching to the
	 * applicant list.
	 */
	private void DoShowApplicants() {
		SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
		
		if(activityInfo != null) {
			DYApplicantManager.get().setParentModuleViewID(getModuleViewID());
			DYApplicantManager.get().setKeyID(activityInfo.getActivityID());
			DYApplicantManager.get().setKeyObj(activityInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYApplicantView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Gives the attachment manager type 4, switch type 2, the tapped index and the activity ID,
	 * then opens the attachment view.
	 */
	private void DoShowAtta(int nAttaIndex) {
		SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
		
		if(activityInfo != null) {
			DYAttachInfoManager.get().SetAttachType(4);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(nAttaIndex);
			DYAttachInfoManager.get().SetAttachThreadID(activityInfo.getActivityID());
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Cleared on reload and on back; the next page-0 result rebuilds it.
	 */
	private void ClearAttaInfo() {
		m_lockAttaInfo.lock();
		m_attaInfo = null;
		m_lockAttaInfo.unlock();
	}
	
	/**
	 * Forgets every head's status, so heads are fetched or reloaded from scratch the next time
	 * they are bound.
	 */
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
	 * A position counts as visible when its recorded row view overlaps the list's band on screen.
	 * With bounds 220 and 1830, a row with top 150 and height 100 is visible (250 > 220), and a
	 * row with top 1830 is not. A position with no mapped view is never visible.
	 */
	private boolean isListItemVisible(int nItem) {
		boolean bVisible = true;
		
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if(itemView == null) {
			m_lockItemView.unlock();
			
			bVisible = false;
		} else {
	        int[] location = new int[2];
	        // Screen coordinates, matching how the bounds were computed.
	        itemView.getLocationOnScreen(location);
	        
	        int nViewHeight = itemView.getHeight();
	        int nViewTop = location[1];
	        
	        if(nViewTop < m_nListViewTopPos) {
	        	bVisible = (nViewTop + nViewHeight) > m_nListViewTopPos;
	        } else {
	        	bVisible = (nViewTop < m_nListViewBottomPos);
	        }
		
	        m_lockItemView.unlock();
		}
        
        return bVisible;
	}
	
	/**
	 * Appends a reply the current user just posted without fetching again. The IDs, content and
	 * date are copied, but the alias, gender and head come from the current user's settings, and
	 * isFirst 0 makes it render as a reply. Requires a loaded post list; the adapter is not
	 * notified here.
	 */
	public void AddNewPost(SCUserActivityPostInfo postInfo) {
		if(postInfo == null) {
			return;
		}
		
		m_lockPostData.lock();
		
		SCUserActivityPostInfo newPost = new SCUserActivityPostInfo();
		newPost.setPostID(postInfo.getPostID());
		newPost.setActivityID(postInfo.getActivityID());
		newPost.setAuthorID(postInfo.getAuthorID());
		newPost.setAuthorAlias(SysConfigInfo.get().GetCurUserAlias());
		newPost.setAuthorGender(SysConfigInfo.get().GetCurUserGender());
		newPost.setAuthorHeadAddr(SysConfigInfo.get().GetCurUserHeadThumbAddr());
		newPost.setPostContent(postInfo.getPostContent());
		newPost.setPubDate(postInfo.getPubDate());
		newPost.setIsFirst(0);    	
		newPost.setPostDeleted(0);
			
		m_listPostData.add(newPost);
		m_lockPostData.unlock();
		
		//修改回贴数量
		SCUserActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurUserActivity();
		// The comment label shows the activity's post count as it is currently stored.
		if(activityInfo != null) {							
			m_txtComment.setText(String.format("%d", activityInfo.getPostCount()));
		}
	}
}

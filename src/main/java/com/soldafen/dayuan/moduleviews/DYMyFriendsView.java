/*
 * Shows the signed-in user's friend list: it loads rows from the local database, refreshes them
 * from the server when the server's list timestamp is newer, downloads head images for each row
 * and lets the user open a chat, view a profile or delete a friend. Pull-down refresh and
 * forceRefresh start a chain of HTTP missions; each mission posts its result to mHandler, whose
 * cases run the next step, and every branch of the chain ends in doRefreshFriendListFromLocal. The
 * adapter reads m_listUserData under m_lockUserData. It also records each row view by position so
 * that head-download callbacks can update only the rows still on screen. State shared between the
 * handler, the download listener and the adapter is guarded by one ReentrantLock per structure.
 * Where two locks are held together, m_lockHeadInfo is taken before m_lockDownloadMission.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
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
import com.soldafen.dayuan.basedata.DYLocalFriendData;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPrivateMsgManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCFriendBaseInfo;
import com.brasarel.bean.SCRemoveFriendRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGNewTipsView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYMyFriendsView extends DYBaseModuleView
{
	/**
	 * Module identifier handed to the view switcher; it comes from the class object's hash code,
	 * so it is fixed for the run of the process but is not a stable constant across runs.
	 */
	public static final int ID_MODULE_VIEW = DYMyFriendsView.class.hashCode();
	/**
	 * Root view inflated in createModuleView and returned by getModuleView; its showing flag is
	 * toggled by the show and hide callbacks.
	 */
	private SGRelativeLayout m_friendsRoot = null;
	
	/**
	 * Head image side as a fraction of screen width; on a 1080-pixel-wide screen it gives
	 * (int)(1080 * 0.1111 + 0.5) = 120 pixels, stored in m_nListItemImageWidth.
	 */
	private final float m_fListItemImageWidthScale = (float)0.1111;
	private int m_nListItemImageWidth = 0;
	
	// 列表
	private RelativeLayout m_layoutListParent = null;
	/**
	 * Pull-to-refresh list; its pull-down callback posts MSG_FRIENDVIEW_FRIEND_REFRESH rather than
	 * refreshing directly.
	 */
	private DYListView m_listUserView = null;
	/**
	 * Friend rows for the current user, or null after backBtnPressed; replaced wholesale by
	 * doRefreshFriendListFromLocal and shrunk by removeFriendFromList, always under
	 * m_lockUserData.
	 */
	private List<DYLocalFriendData> m_listUserData = null;
	/**
	 * Replaced with a fresh adapter after each local reload and on back, so the list view rebuilds
	 * every row from scratch.
	 */
	private FriendListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockUserData = new ReentrantLock();
	
	// 标题栏
	private SGBarView m_titleBar = null;
	
	// 顶部按钮
	private SGBarView.SGBarItem m_backItem = null;
	
	// 刷新状态锁
	private boolean m_bIsRefreshing = false;
	/**
	 * Guards m_bIsRefreshing, which is true from refreshFriendUserData until
	 * doRefreshFriendListFromLocal; server replies that arrive while it is false are ignored by
	 * the handler.
	 */
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	// 删除好友状态锁
	private boolean m_bIsDeletingFriend = false;
	/**
	 * Guards m_bIsDeletingFriend, which blocks a second delete request and the long-click menu
	 * while one delete is outstanding.
	 */
	private ReentrantLock m_lockDeleteFriendState = new ReentrantLock();
	
	// 列表项长按锁
	private boolean m_bLongClickLocked = false;
	/**
	 * Guards m_bLongClickLocked; despite the name it also blocks row taps, being set by a tap or
	 * an open long-click menu and cleared on menu dismiss or when the view is shown again.
	 */
	private ReentrantLock m_lockLongClickLockState = new ReentrantLock();
	
	// 下载队列
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Maps a head download mission ID to the HTTP address it fetches, so that the download
	 * listener, which only receives the mission ID, can find the matching entry in m_mapHeadInfo.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards both m_mapDownloadHeadMissionToHttp and m_mapItemHeadImageView (position to head
	 * image view), which are cleared together.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	// 列表项ID与位置信息
	private int m_nListViewTopPos = 0;
	/**
	 * Screen-space top and bottom of the list area, set in createModuleView; isListItemVisible
	 * compares row positions on screen against this band.
	 */
	private int m_nListViewBottomPos = 0;
	/**
	 * Row view currently bound to each list position, filled by the adapter's getView and read by
	 * isListItemVisible.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	// 头像信息
	private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	// Handler
	private final int TIMEINTERVAL_FRIENDVIEW_RESETLIST = 260;
	private final int MSG_FRIENDVIEW_RESETLIST = 1;
	private final int MSG_FRIENDVIEW_GOTNEWMSG = 2;
	private final int MSG_FRIENDVIEW_FRIEND_REFRESH = 3;
	private final int MSG_FRIENDVIEW_FRIENDLISTSTATE_GOT = 4;
	private final int MSG_FRIENDVIEW_FRIENDLISTSTATE_FAILED = 5;
	private final int MSG_FRIENDVIEW_FRIENDLIST_GOT = 6;
	private final int MSG_FRIENDVIEW_FRIENDLIST_FAILED = 7;
	private final int MSG_FRIENDVIEW_REMOVEFRIEND_FINISHED = 11;
	private final int MSG_FRIENDVIEW_REMOVEFRIEND_FAILED = 12;
	/**
	 * The Handler is built without an explicit Looper, so it uses the Looper of the thread that
	 * constructs the view; HTTP callbacks post here, which moves every server result, database
	 * update and list change onto that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch(msg.what)
			{
				case MSG_FRIENDVIEW_RESETLIST:
					// The null check is made under the lock; the lock is released before notifying
					// because notifyDataSetChanged calls back into getCount and getView, which
					// take the same lock.
					m_lockUserData.lock();
					if(m_listUserData != null)
					{
						m_lockUserData.unlock();
						m_listItemAdapter.notifyDataSetChanged();;
					}
					else
					{
						m_lockUserData.unlock();
					}
					break;
				case MSG_FRIENDVIEW_GOTNEWMSG:
				{
					doRefreshFriendListFromLocal();
					break;
				}
				case MSG_FRIENDVIEW_FRIEND_REFRESH:
				{
					refreshFriendUserData();
					break;
				}
				case MSG_FRIENDVIEW_FRIENDLISTSTATE_GOT:
				{
					// A state reply that comes after the refresh has already finished (for example
					// after a local reload) is dropped so it cannot start a second server fetch.
					if(!IsRefreshing())
						return false;
					
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if((null == retData)||(!retData.isSuccessfulReturn()))
					{
						doRefreshFriendListFromLocal();
						break;
					}
					
					// Compares the stored list timestamp with the server's; only a strictly newer
					// server value triggers a full download, so equal timestamps (e.g. both 500)
					// go straight to the local reload.
					long lLocalTimeStamp = DYLocalDBHandler.get().getFriendListTimestamp(SysConfigInfo.get().GetCurUserID());
					long lServerTimeStamp = (Long)retData.getObjectData();
					if(lLocalTimeStamp < lServerTimeStamp)
					{
						// If the list request cannot be queued, the refresh ends with the local
						// data so the waiting dialog and refresh state are cleared.
						boolean bSucced = doRequestFriendListFromServer(lServerTimeStamp);
						if(!bSucced)
							doRefreshFriendListFromLocal();
					}
					else
						doRefreshFriendListFromLocal();
					break;
				}
				case MSG_FRIENDVIEW_FRIENDLISTSTATE_FAILED:
				{
					doRefreshFriendListFromLocal();
					break;
				}
				case MSG_FRIENDVIEW_FRIENDLIST_GOT:
				{
					// Same guard as the state reply: a list reply outside a refresh is discarded.
					if(!IsRefreshing())
						return false;
					
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if((null == retData)||(!retData.isSuccessfulReturn()))
					{
						doRefreshFriendListFromLocal();
						doRefreshFriendListFromLocal();
						break;
					}
					
					// 解码时间戳（高32位在arg1，低32位在arg2）
					long lTimestamp = (long)msg.arg1;
					lTimestamp <<= 32;
					lTimestamp |= ((long)msg.arg2 & 0xFFFFFFFFL);
					List<SCFriendBaseInfo> listFriends = (List<SCFriendBaseInfo>)retData.getObjectData();
					// The stored timestamp advances only when every friend row was written, so a
					// failed write leaves the old timestamp and the next refresh downloads the
					// list again.
					boolean bSucced = DYLocalDBHandler.get().updateAllFriends(SysConfigInfo.get().GetCurUserID(), listFriends);
					if(bSucced)
						DYLocalDBHandler.get().updateFriendListTimestamp(SysConfigInfo.get().GetCurUserID(), lTimestamp);
					doRefreshFriendListFromLocal();
					break;
				}
				case MSG_FRIENDVIEW_FRIENDLIST_FAILED:
				{
					doRefreshFriendListFromLocal();
					break;
				}
				case MSG_FRIENDVIEW_REMOVEFRIEND_FINISHED:
				{
					// Runs when the delete HTTP mission succeeded at transport level; the JSON
					// body still decides whether the server performed the removal.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if((null == retData)||(!retData.isSuccessfulReturn()))
					{
						DoLoadLogoHide();
						setDeleteFriendState(false);
						ToastUtil.shortShow(R.string.str_failed_delete_friend);
						return false;
					}
					SCRemoveFriendRetInfo retInfo = (SCRemoveFriendRetInfo)retData.getObjectData();
					// The reply must name the current user; a reply for another account only
					// clears the busy state and changes neither the database nor the list.
					if((retInfo.getUser() == null)||(!retInfo.getUser().equals(SysConfigInfo.get().GetCurUserID())))
					{
						DoLoadLogoHide();
						setDeleteFriendState(false);
						return false;
					}
					
					// Removes the friend locally and stores the server's new list timestamp, so
					// the next refresh does not fetch the list again just because of this
					// deletion.
					DYLocalDBHandler.get().removeFriend(retInfo.getUser(), retInfo.getFriend());
					DYLocalDBHandler.get().updateFriendListTimestamp(retInfo.getUser(), retInfo.getLastTimestamp());
					DoLoadLogoHide();
					setDeleteFriendState(false);
					
					ToastUtil.shortShow(R.string.str_finished_delete_friend);
					// Updates the visible list in place rather than reloading from the database.
					removeFriendFromList(retInfo.getFriend());
					break;
				}
				case MSG_FRIENDVIEW_REMOVEFRIEND_FAILED:
				{
					DoLoadLogoHide();
					setDeleteFriendState(false);
					ToastUtil.shortShow(R.string.str_failed_delete_friend);
					break;
				}
				default:
					break;
			}
			return true;
		}	
	});
	
	// 标题栏响应事件
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
		}
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
		}
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item is handled; the other bar callbacks are deliberately empty.
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		@Override
		public void onBarTitleTouched() {
		}		
	};
	
	// 模态等待对话框
	private DYWaitingDialog.DYWaitingListener m_waitingListener = new com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished() {
		}
		@Override
		public void waitingCanceled() {
			// Cancelling the loading dialog leaves the view entirely, through the same path as the
			// back button.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Called by the image downloader when a head download ends; both callbacks look up the address
	 * by mission ID, update the shared status and then repaint only the positions that are still
	 * visible on screen. Positions that have scrolled away pick up the new status the next time
	 * getView binds them.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener()
	{
		@Override
		public void onFailed(long lMissionID) 
		{
			// Locks are taken in the same order as in UpdateUserHead (head info, then download
			// mission) so the two paths cannot deadlock against each other.
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null)
				{
					// Status 3 is the failed state; UpdateUserHead then shows the default head for
					// this address without retrying.
					headInfo.setDownloadStatus(3);
				}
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
								// Failed rows fall back to the shared default head bitmap.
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
		public void onFinished(long lMissionID, String strImagePath) 
		{
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null)
				{
					// Status 2 with a local file path lets later bindings load the cached file
					// directly, without queuing a new download.
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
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
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();;
							}
						}
					}
				}
			}
			// The mission entry is removed whether or not the address was found, so the map does
			// not keep finished missions.
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
	};
	
	/**
	 * The flag setters and getters below each copy a boolean under its own lock, so HTTP threads
	 * and the UI thread see a consistent value.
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
	
	private void setDeleteFriendState(boolean bIsDeleting)
	{
		m_lockDeleteFriendState.lock();
		m_bIsDeletingFriend = bIsDeleting;
		m_lockDeleteFriendState.unlock();
	}
	
	private boolean isDeletingFriend()
	{
		boolean bRet = false;
		m_lockDeleteFriendState.lock();
		bRet = m_bIsDeletingFriend;
		m_lockDeleteFriendState.unlock();
		return bRet;
	}

	private void setLongClickLockState(boolean bLocked)
	{
		m_lockLongClickLockState.lock();
		m_bLongClickLocked = bLocked;
		m_lockLongClickLockState.unlock();
	}
	
	private boolean isLongClickLocked()
	{
		boolean bRet = false;
		m_lockLongClickLockState.lock();
		bRet = m_bLongClickLocked;
		m_lockLongClickLockState.unlock();
		return bRet;
	}
	
	/**
	 * Item count for the adapter; returns 0 while the list is null, e.g. after back, so the list
	 * shows no rows instead of failing.
	 */
	private int GetUserCount()
	{
    	int nRet = 0;
    	m_lockUserData.lock();
    	if(m_listUserData != null)
    	{
    		nRet = m_listUserData.size();
    	}
    	m_lockUserData.unlock();
    	return nRet;
	}
	
	/**
	 * Starts a cancelable modal dialog; an infoID of 0 selects the generic loading-data text, any
	 * other value is used as a string resource ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if(infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	public DYMyFriendsView()
	{
	}
	
	@Override
	public void createModuleView(Context context) 
	{
    	// The title bar and list heights are derived from screen height: on a 1920-pixel screen
    	// the bar is (int)(1920 * 0.0833 + 0.5) = 160 and the list is (int)(0.9167 * 1920 + 0.5) =
    	// 1760.
    	m_friendsRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_friends, null);
    	
    	// 标题栏
    	m_titleBar = (SGBarView) m_friendsRoot.findViewById(R.id.friends_view_titlebar);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
        layoutParams.height = (int) ( SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        m_titleBar.SetTitle((DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_friends)));
        m_titleBar.InitParams(m_BarItemListener);
        m_backItem = new SGBarView.SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);
    	
    	// 列表
    	m_layoutListParent = (RelativeLayout) m_friendsRoot.findViewById(R.id.friends_view_list_layout);
    	RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
    	layoutParam.topMargin = (int) ( SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
    	layoutParam.height = (int)((1 - 0.0833f) * SGContextFactory.getScreenHeight() + 0.5f);
    	m_layoutListParent.setLayoutParams(layoutParam);
    	
    	// The list band is measured in screen coordinates, so the status bar height is added to
    	// the top margin to match the values getLocationOnScreen returns in isListItemVisible.
    	m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
    	m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
    	
    	// 头像大小
    	m_nListItemImageWidth = (int) ( SGContextFactory.getScreenWidth() * m_fListItemImageWidthScale + 0.5f);
    	m_listUserView = (DYListView) m_friendsRoot.findViewById(R.id.friends_view_list);
    	m_listItemAdapter = new FriendListAdapter(DYMainActivity.m_mainActivity);
    	m_listUserView.setAdapter(m_listItemAdapter);
    	// Only pull-down refresh is used; fling refresh is off and the footer is hidden, and the
    	// pull-up callback does nothing.
    	m_listUserView.setFlingTriggerRefresh(false);
    	m_listUserView.HideFooterView();
    	m_listUserView.setonRefreshListener(new DYListView.OnRefreshListener() 
        {
        	@Override
    		public void onPullDownRefresh() {
        		mHandler.sendEmptyMessage(MSG_FRIENDVIEW_FRIEND_REFRESH);
    		}
        	@Override
    		public void onPullUpRefresh() {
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
		return m_friendsRoot;
	}

	@Override
	public void afterShowModuleView() 
	{
		// Re-enables row taps and the long-click menu each time the view comes back, since tapping
		// a row leaves them locked while the chat view is shown.
		setLongClickLockState(false);
		m_friendsRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
	}

	@Override
	public void afterShowAnimation() 
	{
		m_listUserView.setVisibility(View.VISIBLE);
		// Repaints the list shortly after the show animation ends, through the handler's
		// reset-list case.
		if(GetUserCount() >= 0)
		{
			mHandler.sendEmptyMessageDelayed(MSG_FRIENDVIEW_RESETLIST, 
					TIMEINTERVAL_FRIENDVIEW_RESETLIST);
		}
	}

	@Override
	public void afterHideModuleView() 
	{
		m_friendsRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_listUserView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Drops all per-session data (download bookkeeping, friend list, head states, row map) and
	 * installs a new empty adapter, so the next visit starts without stale rows; returns false to
	 * the caller.
	 */
	@Override
	public boolean backBtnPressed() 
	{
		ClearWaitingDownloadMission();
		
		m_lockUserData.lock();
		m_listUserData = null;
		m_lockUserData.unlock();
		
		ClearHeadInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new FriendListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listUserView.setAdapter(m_listItemAdapter);
		return false;
	}

	@Override
	public void forceRefresh() 
	{
		refreshFriendUserData();
	}
	
	/**
	 * Starts the refresh chain only when no refresh is running and returns whether it started;
	 * head and row maps are cleared first because the rows will be rebuilt by a new adapter.
	 */
	private boolean refreshFriendUserData()
	{
		boolean bRet = false;
		// 如果没在刷新就刷新
		if(!IsRefreshing())
		{
			DoLoadLogoShow(m_waitingListener, 0);
			ClearWaitingDownloadMission();
			ClearHeadInfo();;
			ClearItemView();
			
			setRefreshState(true);
			// If the timestamp request cannot even be queued, the local data is shown immediately
			// so the dialog does not stay open.
			boolean bSucced = doRequestFriendListTimestamp();
			if(!bSucced)
				doRefreshFriendListFromLocal();
			bRet = true;
		}
		return bRet;
	}
	
	// 获取时间戳供刷新时参考
	private boolean doRequestFriendListTimestamp()
	{
		boolean bRet = false;
		// The user ID is substituted into the configured URL pattern; building a URL object first
		// makes a malformed address throw, which the catch turns into a false return.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetFriendDataTimestamp(), SysConfigInfo.get().GetCurUserID());
		SCHttpMission mission = new SCHttpMission();
        try
        {
    		URL httpurl = new URL(strHttpAddr);
        	mission.setHttpUrl(httpurl.toString());
        	mission.setMissionListener(new SCMissionListener() 
        	{
                @Override
                public void onHttpMissionStart(final SCHttpMission mission) 
                {
        			// 这里不需要处理
                }

                @Override
                public void onHttpMissionWorking(final SCHttpMission mission, int filesize, int readsize) 
                {
                	// 这里也不需要处理
                }

                @Override
                public void onHttpMissionDone(final SCHttpMission mission, boolean succesed) 
                {
                	if(succesed)
                	{
                    	String strInfo = new String(mission.getHttpData());
                    	// The reply body is passed as a String in msg.obj; the handler parses it
                    	// on its own thread.
                    	mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLISTSTATE_GOT, strInfo).sendToTarget();
                	}
                	else
                	{
                		mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLISTSTATE_FAILED, null).sendToTarget();
                	}
                }

                @Override
                public void onHttpMissionCancel(final SCHttpMission mission) 
                {
                	// Cancellation is treated the same as a failed request, ending the refresh
                	// with local data.
                	mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLISTSTATE_FAILED, null).sendToTarget();
                }
        	});
        	boolean bSucced = SCHttpWorker.get().addMission(mission, 0);
        	if(bSucced)
        		bRet = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return bRet;
	}
	
	// 从服务器更新好友列表
	private boolean doRequestFriendListFromServer(long lTimeStamp)
	{
		boolean bRet = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetFriendList(), SysConfigInfo.get().GetCurUserID());
		SCHttpMission mission = new SCHttpMission();
        try
        {
    		URL httpurl = new URL(strHttpAddr);
        	mission.setHttpUrl(httpurl.toString());
        	// The server timestamp travels with the mission so it can be stored once the list has
        	// been saved.
        	mission.setUserParam(lTimeStamp);
        	mission.setMissionListener(new SCMissionListener() 
        	{
                @Override
                public void onHttpMissionStart(final SCHttpMission mission) 
                {
        			// 这里不需要处理
                }

                @Override
                public void onHttpMissionWorking(final SCHttpMission mission, int filesize, int readsize) 
                {
                	// 这里也不需要处理
                }

                @Override
                public void onHttpMissionDone(final SCHttpMission mission, boolean succesed) 
                {
                	if(succesed)
                	{
                    	String strInfo = new String(mission.getHttpData());
                    	Long lTimeStamp = (Long)(mission.getUserParam());
						// Splits the 64-bit timestamp into the message's two int arguments: the
						// high word goes in arg1 and the low word in arg2, recombined in the
						// handler's list-received case.
						mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLIST_GOT, (int)((lTimeStamp&0xFFFFFFFF00000000l) >> 32), 
								(int)(lTimeStamp&0x00000000FFFFFFFFl), strInfo).sendToTarget();
                	}
                	else
                	{
                		mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLIST_FAILED, null).sendToTarget();
                	}
                }

                @Override
                public void onHttpMissionCancel(final SCHttpMission mission) 
                {
                	mHandler.obtainMessage(MSG_FRIENDVIEW_FRIENDLIST_FAILED, null).sendToTarget();
                }
        	});
        	boolean bSucced = SCHttpWorker.get().addMission(mission, 0);
        	if(bSucced)
        		bRet = true;
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
        return bRet;
	}
	
	// 从本地数据库更新好友列表
	private void doRefreshFriendListFromLocal()
	{
		// Ends every refresh path: reloads the rows from the database under the lock (the returned
		// list must not be null), shows a toast when it is empty, clears the refresh flag, closes
		// the dialog and stops the pull-to-refresh animation.
		m_lockUserData.lock();
		m_listUserData = DYLocalDBHandler.get().getFriendList(SysConfigInfo.get().GetCurUserID());
		if(m_listUserData.size() <= 0)
			ToastUtil.shortShow(R.string.str_no_friends);
		m_lockUserData.unlock();
		setRefreshState(false);
		DoLoadLogoHide();
		m_listUserView.DoRefreshComplete();
		
		// A new adapter, rather than a data-changed notification, forces the list to rebuild every
		// row, matching the cleared row and head maps.
		m_listItemAdapter = null;
		m_listItemAdapter = new FriendListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
    	m_listUserView.setAdapter(m_listItemAdapter);
	}
	
	/**
	 * Returns null for an index beyond the current list or while the list is null, so callbacks
	 * bound to rows that no longer exist do nothing.
	 */
	private DYLocalFriendData getFriendDataByIndex(int nIndex)
	{
		DYLocalFriendData ret = null;
		
		m_lockUserData.lock();
		if((m_listUserData != null)&&(nIndex < m_listUserData.size()))
			ret = m_listUserData.get(nIndex);
		m_lockUserData.unlock(); 
		
		return ret;
	}
	
	/**
	 * Passes the friend's ID, alias, gender and head address to the private message manager, opens
	 * the chat view and resets the unread counter shown in the row.
	 */
	private void doChatWithUser(int nIndex)
	{
		DYLocalFriendData friend = getFriendDataByIndex(nIndex);
		if(friend != null)
		{
			DYPrivateMsgManager.get().setToUserID(friend.getFriendID());
			DYPrivateMsgManager.get().setToUserNickname(friend.getFriendAlias());
			DYPrivateMsgManager.get().setToUserGender(friend.getFriendGender());
			DYPrivateMsgManager.get().setToUserHeadAddr(friend.getFriendHeadAddr());
			DYPrivateMsgManager.get().setParentViewID(this.getModuleViewID());
			DYPropertyShowManager.get().setCurChatFriend(friend);
			DYSwitchViewManager.get().ShowChildModuleView(DYPrivateMessageView.ID_MODULE_VIEW);
			friend.setUnreadCount(0);
			m_listItemAdapter.notifyDataSetChanged();
		}
	}
	
	// 更新用户头像
	private void UpdateUserHead(int nPosition, final SGCustomLoadImageView imgView, String strHeadAddr)
	{
		// A null or empty address skips all download bookkeeping and just shows the default head.
		if((strHeadAddr != null)&&(!strHeadAddr.isEmpty()))
		{
			m_lockHeadInfo.lock();
			DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
			if(headInfo == null)
			{
				headInfo = new DYUserHeadBmpInfo();
				m_mapHeadInfo.put(strHeadAddr, headInfo);
			}
			int nStatus = headInfo.getDownloadStatus();
			// Status 0 starts a download, 1 means a download is queued and this position is added
			// to its waiters, 2 loads the cached file, and 3 and any other value show the default
			// head.
			switch(nStatus)
			{
				case 0:
				{
					// 检查是否在下载队列中
					m_lockDownloadMission.lock();
					if(m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) == null)
					{
						// The image view is registered under its position before queuing, so the
						// download listener can find it when the mission ends.
						m_mapItemHeadImageView.put(nPosition, imgView);
						// The file name is the text after the last slash; an address with no slash
						// is marked failed at once.
						int nFileNameIndex = strHeadAddr.lastIndexOf("/");
						if(nFileNameIndex >= 0)
						{
							String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
							String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(),
									"/head");
							DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
							// The mission ID is the address's hash code, so two rows with the same
							// head address produce the same ID.
							mission.setMissionID(strHeadAddr.hashCode());
							mission.setHttpAddr(strHeadAddr);
							mission.setLocalDir(strLocalDir);
							mission.setLocalName(strFileName);
							mission.setListener(m_headImgDownloadListener);
							// The downloader's return value decides the status: 0 queued, -1 could
							// not be queued, 1 already on disk (the view was filled by the call),
							// 2 mapped to status 4.
							int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
							if(nRetStatus == 0)
							{
								// 初始状态，添加到下载队列
								headInfo.setDownloadStatus(1);
								// 添加到映射上
								headInfo.addIndexToList(nPosition);
								// Only a newly queued mission is recorded, keyed by its ID, for
								// the listener's lookup.
								m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
							}
							else if(-1 == nRetStatus)
							{
								// 添加到下载队列出现问题
								headInfo.setDownloadStatus(3);
							}
							else if(1 == nRetStatus)
							{
								// 已经下载好了，这时imgView已经被设置好了
								headInfo.setDownloadStatus(2);
								headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
							}
							else if(2 == nRetStatus)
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
				case 1:
				{
					m_lockDownloadMission.lock();
					// 添加索引就可以了
					m_mapItemHeadImageView.put(nPosition, imgView);
					// While the shared download is pending, this row shows the default head and
					// waits in the index list to be repainted by the listener.
					imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
					imgView.invalidate();
					headInfo.addIndexToList(nPosition);
					m_lockDownloadMission.unlock();
					break;
				}
				case 2:
				{
					// The file is already cached, so the view loads it directly from the stored
					// local path.
					imgView.setDrawMode(1);
					imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
					imgView.AfterShow();
					break;
				}
				case 3:
				// 已经报告失败了，显示默认头像
				default:
				{
					Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
					// Comparing against the current bitmap avoids a needless invalidate when a
					// recycled row already shows the default head.
					if(bmp != imgView.getImage())
					{
						imgView.setImage(bmp);
						imgView.invalidate();
					}
					break;
				}
			}
			m_lockHeadInfo.unlock();
		}
		else
		{
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
	}
	
	/**
	 * Forgets pending missions and their image views; any download still running then finds no
	 * address in the listener and changes no row.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemHeadImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	// 清除所有头像信息
	private void ClearHeadInfo()
	{
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	// 清除所有列表项信息
	private void ClearItemView()
	{
		m_lockItemView.lock();
		m_mapItemView.clear();		
		m_lockItemView.unlock();
	}
	
	/**
	 * Returns true when any part of the row overlaps the list band. With a band of 100 to 900, a
	 * row at top 80 with height 50 is visible (80 + 50 > 100), while a row at top 950 is not (950
	 * is not below 900).
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bVisible = false;
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		// A position with no recorded row view has never been bound, or was cleared, and counts as
		// not visible.
		if(itemView == null)
	    {
			m_lockItemView.unlock();
			return false;
	    }
		
    	int[] location = new int[2];
    	itemView.getLocationOnScreen(location);
    	int nViewHeight = itemView.getHeight();
    	int nViewTop = location[1];
    	if(nViewTop < m_nListViewTopPos)
    	{
    		bVisible = (nViewTop + nViewHeight > m_nListViewTopPos);
    	}
    	else
    	{
    		bVisible = (nViewTop < m_nListViewBottomPos);
    	}
    	
		m_lockItemView.unlock();
		
		return bVisible;
	}
	
	/**
	 * Ignores a second delete while one is pending; the dialog and busy flag are set before the
	 * request so a quick repeat sees them.
	 */
	private void doDeleteFriend(long lFriendID)
	{
		if(isDeletingFriend())
			return;
		
		DoLoadLogoShow(null, R.string.str_sending_data);
		setDeleteFriendState(true);
		boolean bSucced = doRequestDeleteFriend(lFriendID);
		// When the request cannot be queued, the busy state and dialog are undone here, since no
		// handler message will arrive.
		if(!bSucced)
		{
			setDeleteFriendState(false);
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_delete_friend);
		}
	}
	
	private boolean doRequestDeleteFriend(long lFriendID)
	{
		boolean bRet = false;
		// The URL pattern takes the current user ID and the friend ID, and the mission is sent
		// with request type 4.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfAddRemoveFriend(), SysConfigInfo.get().GetCurUserID(), lFriendID);
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(4);
			mission.setMissionListener(new SCMissionListener()
			{
				public void onHttpMissionStart(final SCHttpMission mission)
				{
					// 这里不需要处理
				}
				
				public void onHttpMissionDone(final SCHttpMission mission, boolean succesed) 
				{
					
					if(succesed)
					{
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_FRIENDVIEW_REMOVEFRIEND_FINISHED, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_FRIENDVIEW_REMOVEFRIEND_FAILED, null).sendToTarget();
					}
				}
				
				public void onHttpMissionCancel(final SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_FRIENDVIEW_REMOVEFRIEND_FAILED, null).sendToTarget();
				}
				
				public void onHttpMissionWorking(final SCHttpMission mission, int filesize, int readsize) 
				{
				}
			});
			boolean bSucced = SCHttpWorker.get().addMission(mission, 0);
			if(bSucced)
				bRet = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * The rows after the removed friend move up one position, so the position-keyed head, download
	 * and row maps are cleared before the list changes.
	 */
	private void removeFriendFromList(long lFriendID)
	{
		ClearWaitingDownloadMission();
		ClearHeadInfo();
		ClearItemView();
		m_lockUserData.lock();
		if(m_listUserData != null)
		{
			for(int nIndex = 0; nIndex < m_listUserData.size(); ++nIndex)
			{
				DYLocalFriendData friendInfo = m_listUserData.get(nIndex);
				// Removes only the first row with a matching friend ID; IDs are compared with
				// equals against the boxed long.
				if((friendInfo != null)&&(friendInfo.getFriendID().equals(lFriendID)))
				{
					m_listUserData.remove(nIndex);
					break;
				}
			}
		}
		m_lockUserData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
	}
	
	private boolean doLongClickItem(final DYLocalFriendData info)
	{
		boolean bRet = false;
		// The menu opens only when the friend is known and no delete is pending; the lock set here
		// is released when the dialog is dismissed, whichever way that happens.
		if((info != null)&&(!isDeletingFriend()))
		{
			setLongClickLockState(true);
			DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
			dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_operation));
			dialog.setRadioVisible(false);
			List<String> listItems = new ArrayList<String>();
			listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_delete_friend));
			dialog.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() 
			{
		        @Override
		        public void onClick(DialogInterface dialog, int which) 
		        {
		            // The menu has one entry, so index 0 is the delete action.
		            if(which==0)
		            {
		            	doDeleteFriend(info.getFriendID());
		            }
		        }
					
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					setLongClickLockState(false);
				}
			});
			dialog.show();
			bRet = true;
		}
		return bRet;
	}
	
	/**
	 * Entry point for new-message events; posting to the handler reloads the rows, with their
	 * unread counts, from the database on the handler thread.
	 */
	public void RecvedNewMsg()
	{
		mHandler.sendEmptyMessage(MSG_FRIENDVIEW_GOTNEWMSG);
	}
	
    /**
     * Binds friend rows to recycled row views; count and row data come from the enclosing view
     * under its locks.
     */
    private class FriendListAdapter extends BaseAdapter
    {
    	 private LayoutInflater mInflater;
    	 
    	 public FriendListAdapter(Context context)
    	 {
    		 this.mInflater = LayoutInflater.from(context);
    	 }
    	 
         /**
          * Delegates to GetUserCount, which returns 0 while the list is null.
          */
         public int getCount() 
         {
         	return DYMyFriendsView.this.GetUserCount();
         }

         @Override
         public Object getItem(int position) 
         {
             // Rows are read straight from m_listUserData by position, so getItem and getItemId
             // are not used and return placeholders.
             return null;
         }

         @Override
         public long getItemId(int position) 
         {
         	return 0;
         }

         public View getView(int position, View convertView, ViewGroup parent) 
         {
         	// 自定义视图
         	FriendListViewHolder holder = null;
         	// A new row view is inflated only when the list offers none to recycle; the holder
         	// keeps the looked-up child views in the tag so recycled rows skip findViewById.
         	if (convertView == null) 
         	{
         		holder = new FriendListViewHolder();  
         		// 获取list_item布局文件的视图  
         		convertView = mInflater.inflate(R.layout.layout_myfriend_list, null);
         		
         		// 主布局
         		holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.myfriendview_list_item_layout);
         		 // 获取控件对象  
                 holder.headImage = (SGCustomLoadImageView)convertView.findViewById(R.id.myfriendview_list_item_image);
                 // 获取控件对象  
                 holder.nameText = (TextView)convertView.findViewById(R.id.myfriendview_list_item_name_text);    
                 
                 holder.tipView = (SGNewTipsView)convertView.findViewById(R.id.myfriendview_list_item_tip_image);
                 // 获取最新聊天内容日期的控件对象
                 holder.txtDate = (TextView)convertView.findViewById(R.id.myfriendview_list_item_date_text);
                 // 获取最新聊天内容的控件对象
                 holder.txtContent = (TextView)convertView.findViewById(R.id.myfriendview_list_item_content_text);
                 // 上面的分割线
                 holder.topDivider = (TextView)convertView.findViewById(R.id.myfriendview_list_item_top_divider);
                 // 下面的分割线
                 holder.bottomDivider = (TextView)convertView.findViewById(R.id.myfriendview_list_item_bottom_divider);
                 
                 // 设置图片大小
                 LinearLayout.LayoutParams headLayoutParams = (LinearLayout.LayoutParams)holder.headImage.getLayoutParams();
                 // The head image is square, sized from the screen-width fraction computed in
                 // createModuleView.
                 headLayoutParams.width = m_nListItemImageWidth;
                 headLayoutParams.height = m_nListItemImageWidth;
                 holder.headImage.setLayoutParams(headLayoutParams);
                 // 默认显示默认头像
                 holder.headImage.setHeadImage();
                 // 设置convertView视图对应的tag对象  
                 convertView.setTag(holder);  
         	} 
         	else {  
                  //从convertView的tag属性中获取ViewHolder对象  
                  holder = (FriendListViewHolder) convertView.getTag();  
         	}  
         	
         	// Only the first row hides its top divider and only the last row shows a bottom
         	// divider; with three friends, position 0 has no top line and position 2 has a bottom
         	// line.
         	if(position == 0)
         	{
         		holder.topDivider.setVisibility(View.GONE);
         	}
         	else
         	{
         		holder.topDivider.setVisibility(View.VISIBLE);
         	}
         	
         	if(position == (DYMyFriendsView.this.GetUserCount() - 1))
         	{
         		holder.bottomDivider.setVisibility(View.VISIBLE);
         	}
         	else
         	{
         		holder.bottomDivider.setVisibility(View.GONE);
         	}
         	
         	// A recycled view now belongs to a new position; it is re-registered so
         	// isListItemVisible checks the row actually on screen, and the helper gets the map,
         	// the view and the position before the put.
         	DYMyFriendsView.this.m_lockItemView.lock();
         	if(convertView != DYMyFriendsView.this.m_mapItemView.get(position))
			{
				// 把视图加入映射队列中
				DYUtils.removeOtherPositions(DYMyFriendsView.this.m_mapItemView, convertView, position);
				DYMyFriendsView.this.m_mapItemView.put(position, convertView);
			}
			DYMyFriendsView.this.m_lockItemView.unlock();
         	
         	// The lock is held for the rest of binding, across the head update, so the row cannot
         	// be removed or replaced mid-bind; getView is only called for positions below
         	// getCount, which keeps the get in range.
         	DYMyFriendsView.this.m_lockUserData.lock();
         	final DYLocalFriendData friend = DYMyFriendsView.this.m_listUserData.get(position);
         	// Listeners are rebuilt on every bind and capture this position and friend, so a
         	// recycled view always acts on its current row.
         	final int nTmpCurIndex = position;
         	holder.itemLayout.setOnClickListener(new View.OnClickListener()
         	{
         		@Override
         		public void onClick(View v) 
         		{
         			// The first tap sets the lock before opening the chat, so further taps are
         			// ignored until the view is shown again.
         			if(!isLongClickLocked())
         			{
         				setLongClickLockState(true);
         	         	doChatWithUser(nTmpCurIndex);
         			}
         		}
         	});
         	
         	holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					doLongClickItem(friend);
					return true;
				}
			});
         	
            // 设置头像
         	DYMyFriendsView.this.UpdateUserHead(position, holder.headImage, friend.getFriendHeadAddr());
         	// 响应头像的点击事件
         	holder.headImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) 
				{
					// Tapping the head opens the friend's profile view instead of the chat.
					DYOtherUserManager.get().setOtherUser(friend.getFriendID(), friend.getFriendAlias(), friend.getFriendHeadAddr());
					DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
				}
			});
         	
         	// 设置昵称
         	holder.nameText.setText(friend.getFriendAlias());
         	// 设置新消息提醒
         	holder.tipView.setTipCount(friend.getUnreadCount());
         	// 设置最新消息时间
         	if((friend.getLastChatDate() != null)&&(friend.getLastChatDate() > 0))
         	{
         		holder.txtDate.setVisibility(View.VISIBLE);
         		holder.txtDate.setText(DYUtils.getChatDateDescByData(new Date(friend.getLastChatDate())));
         	}
         	else
         	{
         		holder.txtDate.setVisibility(View.GONE);
         	}
         	// 设置最新聊天内容
         	if(GeneralUtil.IsEmptyString(friend.getLastChatContent()))
         	{
         		holder.txtContent.setVisibility(View.GONE);
         	}
         	else
         	{
                 holder.txtContent.setVisibility(View.VISIBLE);
                 // Newlines are turned into spaces so the latest message preview stays on one
                 // line.
                 String strContent = friend.getLastChatContent().replace("\n", " ");
         		holder.txtContent.setText(strContent);
         	}
         	
         	DYMyFriendsView.this.m_lockUserData.unlock();
         	
         	return convertView;
         }
    }
    
    // holder类  
    private final class FriendListViewHolder
    {
    	// 主布局
    	public LinearLayout itemLayout;
         // 头像对象
         public SGCustomLoadImageView headImage;
         // 昵称显示
         public TextView nameText;
         // 新消息提示
         public SGNewTipsView tipView;
         // 最新消息时间
         public TextView txtDate;
         // 最新聊天内容
         public TextView txtContent;
         // 上面分割线
         public TextView topDivider;
         // 下面分割线
         public TextView bottomDivider;
    }
}

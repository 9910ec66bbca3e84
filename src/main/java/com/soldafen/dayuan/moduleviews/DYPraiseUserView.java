/*
 * Shows a paged, pull-to-refresh list of the users who praised an item, under a title bar whose
 * back button leaves the view. forceRefresh resets the list and requests page 0 over HTTP.
 * Pull-down and pull-up gestures post messages to mHandler, which starts page requests. Replies
 * come back as messages tagged with their page index and a request serial, so replies from an
 * abandoned request are dropped. The adapter reads m_listUserData under its lock and, per row,
 * UpdateUserHead either shows a head image already on disk or starts a download whose listener
 * repaints the recorded rows still on screen.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPraiseUserManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.DYDownloadImgMissionItem;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYListView.OnRefreshListener;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCOperatorInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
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

public class DYPraiseUserView extends DYBaseModuleView
{
	/**
	 * Built from the class object's hash code, so it is fixed only for the life of the process and
	 * is used as the key by which the view switcher finds this module.
	 */
	public static final int ID_MODULE_VIEW = DYPraiseUserView.class.hashCode();
	
	private SGRelativeLayout m_praiseUsersRoot = null;
	/**
	 * Fractions of screen height or width, turned into pixel sizes once in createModuleView and
	 * then applied to every newly inflated row.
	 */
	private final float m_fListItemHeightScale = 0.088f;
	private final float m_fListItemImageWidthScale = 0.1111f;
	private final float m_fListItemTextLeftMarginScale = 0.1667f;
	private final float m_fListItemTextWidthScale = 0.4817f;
	/**
	 * Pixel sizes from createModuleView; they stay 0 until it has run, so getView must not be
	 * reached before it.
	 */
	private int m_nListItemHeight = 0;
	private int m_nListItemImageWidth = 0;
	private int m_nListItemImageTopMargin = 0;
	private int m_nListItemTextLeftMargin = 0;
	private int m_nListItemTextWidth = 0;
	private RelativeLayout m_layoutListParent = null;
	private DYListView m_listUserView = null;
	/**
	 * Holds the rows of every loaded page; null means nothing is loaded, which GetUserCount
	 * reports as 0. Guarded by m_lockUserData.
	 */
	private List<SCOperatorInfo> m_listUserData = null;
	private PraiseUserListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockUserData = new ReentrantLock();
	/**
	 * Index of the last page that came back with data; a pull-up asks for this plus one.
	 */
	private int m_nCurPageIndex = 0;
	
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	
	/**
	 * True while a page request is in flight; the message cases check it so only one request runs
	 * at a time.
	 */
	private boolean m_bIsRefreshing = false;
	/**
	 * Bumped by backBtnPressed; each request captures the value it started with, and a reply
	 * carrying an older value is ignored.
	 */
	private int m_nRequestSerial = 0;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Maps a row position to the head image view last bound there, so a finished download can
	 * repaint that row.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Maps a download mission ID to the head image address it fetches; cleared whenever the list
	 * is reset.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	/**
	 * Screen Y range of the list area, set in createModuleView and used by isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Maps a row position to the row view currently showing it; guarded by m_lockItemView.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	/**
	 * Download state per head image address, shared by every row that uses the same address. Where
	 * both locks are taken, m_lockHeadInfo is taken before m_lockDownloadMission; keep that order
	 * to avoid deadlock.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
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
	 * Returns 0 rather than failing when no data is loaded, so the adapter shows an empty list.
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
	 * Returns null for an index past the end or when no list is loaded.
	 */
	private SCOperatorInfo GetPraiseUserByIndex(int nIndex)
	{
		SCOperatorInfo ret = null;
		m_lockUserData.lock();
		if (null != m_listUserData && nIndex < m_listUserData.size())
		{
			ret = m_listUserData.get(nIndex);
		}
		m_lockUserData.unlock();
		return ret;
	}
	
	/**
	 * Delay in milliseconds before the adapter is told to redraw after the show animation.
	 */
	private final int TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST = 260;
	private final int MSG_PRAISEUSERVIEW_RESETLIST = 1;
	private final int MSG_PRAISEUSERVIEW_GETREPLY_FINISHED = 2;
	private final int MSG_PRAISEUSERVIEW_GETREPLY_FAILED = 3;
	private final int MSG_PRAISEUSERVIEW_REFRESH = 11;
	private final int MSG_PRAISEUSERVIEW_LOADNEXTPAGE = 12;
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that builds this
	 * object, and every case below runs on that thread, including those posted from HTTP
	 * callbacks.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() 
    {	
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case MSG_PRAISEUSERVIEW_RESETLIST:
				{
					DYPraiseUserView.this.m_listItemAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_PRAISEUSERVIEW_GETREPLY_FINISHED:
				{
					// arg2 carries the request serial and arg1 the requested page index, both set
					// in DoGetUserData's listener.
					if (msg.arg2 != m_nRequestSerial || !IsRefreshing())
					{
						return false;
					}
					SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
					if (null != retData && retData.isSuccessfulReturn())
					{
						List<SCOperatorInfo> listPraiseUsers = (List<SCOperatorInfo>) retData.getObjectData();
						if (null == listPraiseUsers)
						{
							//非正常返回
							ToastUtil.shortShow(R.string.str_fail_get_praiseuser);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listUserView.DoRefreshFailed();
							return false;
						}
						// An empty page means different things: with the current page at 2 and a
						// reply for page 3, it is the end of the data, so the footer is hidden and
						// the state reset. An empty reply to a page-0 refresh is treated as a
						// failure.
						if (listPraiseUsers.size() <= 0)
						{
							//没有数据返回
							if (m_nCurPageIndex < msg.arg1)
							{
								//上拉加载，没进入下一页
								ToastUtil.shortShow(R.string.str_last_page_now);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listUserView.DoRefreshComplete();
								m_listUserView.HideFooterView();
								return true;
							}
							//非正常返回
							ToastUtil.shortShow(R.string.str_fail_get_praiseuser);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listUserView.DoRefreshFailed();
							return false;
						}
						//正常有数据返回
						m_nCurPageIndex = msg.arg1;
						m_lockUserData.lock();
						// Page 0 replaces the whole list; any later page is appended to what is
						// already there.
						if (0 != m_nCurPageIndex)
						{
							//非第一页，加载更多
							m_listUserData.addAll(listPraiseUsers);
						}
						else
						{
							//第一页，刷新
							m_listUserData = listPraiseUsers;
						}
						m_lockUserData.unlock();
						m_listItemAdapter.notifyDataSetChanged();
						m_listUserView.DoRefreshComplete();
						DoLoadLogoHide();
						setRefreshState(false);
						// A page of 15 or more rows is taken to mean more may follow. On a
						// 1920-pixel-high screen the footer offset is 0.9167 × 1920 + 0.5, giving
						// 1760, the same as the list area's height.
						if (listPraiseUsers.size() >= 15)
						{
							//如果加载到15个，则支持上拉加载更多
							float fYOffset = 0.9167f * SGContextFactory.getScreenHeight();
							m_listUserView.ShowFooterView((int)(fYOffset + 0.5f));
						}
						else
						{
							m_listUserView.HideFooterView();
						}
					}
					else
					{
						ToastUtil.shortShow(R.string.str_fail_get_praiseuser);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listUserView.DoRefreshFailed();
						return false;
					}
				}
				break;
			// Sent both for an HTTP failure and for a cancelled mission.
			case MSG_PRAISEUSERVIEW_GETREPLY_FAILED:
				{
					if (msg.arg2 != m_nRequestSerial || !IsRefreshing())
					{
						return false;
					}
					m_listUserView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					ToastUtil.shortShow(R.string.str_fail_get_praiseuser);
				}
				break;
			case MSG_PRAISEUSERVIEW_REFRESH:
				{
					// Ignored while a request is in flight. If the request cannot even be queued,
					// the state is reset at once because no reply will come.
					if (!IsRefreshing())
					{
						setRefreshState(true);
						//刷新
						if (!DoGetUserData(0, DYPraiseUserManager.get().getKeyID()))
						{
							setRefreshState(false);
							m_listUserView.DoRefreshFailed();
						}
					}
				}
				break;
			case MSG_PRAISEUSERVIEW_LOADNEXTPAGE:
				{
					if (!IsRefreshing())
					{
						setRefreshState(true);
						//加载下一页
						if (!DoGetUserData(m_nCurPageIndex + 1, DYPraiseUserManager.get().getKeyID()))
						{
							setRefreshState(false);
							m_listUserView.DoRefreshFailed();
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
    });
	
	private OnBarItemListener m_BarItemListener = new OnBarItemListener()
	{
		@Override
		public void onBarItemTouchIn(SGBarItem aItem)
		{
			
		}
		@Override
		public void onBarItemTouchOut(SGBarItem aItem)
		{
			
		}
		@Override
		public void onBarItemTouched(SGBarItem aItem)
		{
			// The back item is the only bar item that reacts.
			if (aItem == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		@Override
		public void onBarTitleTouched()
		{
			
		}
	};
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	private DYWaitingListener m_waitingGetPriaseUserDlgListener = new DYWaitingListener()
	{
		@Override
		public void waitingFinished()
		{
		}
		@Override
		public void waitingCanceled()
		{
			// Cancelling the loading dialog leaves the view, as the back button does.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * An infoID of 0 shows the dialog with no message text; any other value is read as a string
	 * resource.
	 */
	private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID)
	{
		if (0 == infoID)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	@Override
	public void createModuleView(Context context)
	{
		// Must run before any other lifecycle method, since they all use the views found here.
		m_praiseUsersRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_praiseusers, null);
		m_titleBar = (SGBarView) m_praiseUsersRoot.findViewById(R.id.praiseusers_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) m_titleBar.getLayoutParams();
		// The title bar takes 0.0833 of the screen height and the list area starts right below it
		// with 0.9167, so the two together fill the screen height. On a 1920-pixel screen that
		// gives 160 and 1760 pixels.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutListParent = (RelativeLayout) m_praiseUsersRoot.findViewById(R.id.praiseusers_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutListParent.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);
		
		// The status bar height is added because isListItemVisible compares against
		// getLocationOnScreen, which counts from the top of the screen.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		// On a 1080×1920 screen: row height 0.088 × 1920 + 0.5 gives 169, image side 0.1111 × 1080
		// + 0.5 gives 120, and the image top margin (169 − 120) / 2 + 0.5 gives 25, which centres
		// the image vertically.
		m_nListItemHeight = (int)(m_fListItemHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_nListItemImageWidth = (int)(m_fListItemImageWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nListItemTextLeftMargin = (int)(m_fListItemTextLeftMarginScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nListItemTextWidth = (int)(m_fListItemTextWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_nListItemImageTopMargin = (int)((m_nListItemHeight - m_nListItemImageWidth) / 2.0f + 0.5f);
		
		m_listUserView = (DYListView) m_praiseUsersRoot.findViewById(R.id.praiseusers_view_list);
		m_listItemAdapter = new PraiseUserListAdapter(DYMainActivity.m_mainActivity);
		m_listUserView.setAdapter(m_listItemAdapter);
		// Pull gestures are the only triggers for refreshing; each one only posts a message, so
		// the request starts on the handler's thread.
		m_listUserView.setFlingTriggerRefresh(false);
		m_listUserView.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onPullDownRefresh()
			{
				mHandler.sendEmptyMessage(MSG_PRAISEUSERVIEW_REFRESH);
			}
			
			@Override
			public void onPullUpRefresh()
			{
				mHandler.sendEmptyMessage(MSG_PRAISEUSERVIEW_LOADNEXTPAGE);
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
		return m_praiseUsersRoot;
	}

	@Override
	public void afterShowModuleView()
	{
		m_praiseUsersRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
	}
	
	@Override
	public void afterShowAnimation()
	{
		m_listUserView.setVisibility(View.VISIBLE);
		// A count can never be negative, so the delayed redraw is posted every time the animation
		// ends.
		if (GetUserCount() >= 0)
		{
			mHandler.sendEmptyMessageDelayed(MSG_PRAISEUSERVIEW_RESETLIST, TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST);
		}
	}

	@Override
	public void afterHideModuleView()
	{
		m_praiseUsersRoot.setShowing(false);
		m_titleBar.AfterHide();
		m_listUserView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the view for its next showing. Bumping the serial makes any reply still in flight
	 * fail the serial check, and a fresh adapter replaces the old one so no recycled rows survive.
	 */
	@Override
	public boolean backBtnPressed()
	{
		ClearWaitingDownloadMission();
		m_nRequestSerial++;
		setRefreshState(false);
		
		m_lockUserData.lock();
		m_listUserData = null;
		m_lockUserData.unlock();
		ClearHeadInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new PraiseUserListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listUserView.setAdapter(m_listItemAdapter);
		m_listUserView.HideFooterView();
		
		m_titleBar.SetTitle("");
		
		m_titleBar.invalidate();
		return false;
	}
	
	@Override
	public void forceRefresh()
	{
		// Does nothing while a request is in flight, so a second call cannot start a duplicate
		// request.
		if (IsRefreshing())
		{
			return;
		}
		ClearWaitingDownloadMission();
		
		m_lockUserData.lock();
		m_listUserData = null;
		m_lockUserData.unlock();
		ClearHeadInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new PraiseUserListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listUserView.setAdapter(m_listItemAdapter);
		m_listUserView.HideFooterView();
		
		int nPraiseCount = DYPraiseUserManager.get().getPraiseCount();
		
		// With a praise count of 0 no request is made and the list stays empty. The title still
		// shows the count.
		if (nPraiseCount > 0)
		{
			DoLoadLogoShow(m_waitingGetPriaseUserDlgListener, R.string.str_loading_data);
			setRefreshState(true);
			m_nCurPageIndex = 0;
			// If the mission cannot be queued, no reply will ever close the dialog, so it is
			// closed here.
			if (!DoGetUserData(0, DYPraiseUserManager.get().getKeyID()))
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
		
		m_titleBar.SetTitle(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise_user_count), nPraiseCount));
		
		m_titleBar.invalidate();
	}
	
	/**
	 * Fills the manager's URL pattern with the thread ID and page index, in that order. Returns
	 * true only when the HTTP worker accepts the mission; a malformed URL or any other exception
	 * makes it return false.
	 */
	private boolean DoGetUserData(int nPageIndex, long lThreadID)
	{
		boolean bResult = false;
		String strHttpAddr = String.format(DYPraiseUserManager.get().getHttpUrlAddr(), lThreadID, nPageIndex);
		SCHttpMission mission = new SCHttpMission();
		// Captured now so a reply can be matched against the serial that was current when its
		// request began.
		final int nSerial = m_nRequestSerial;
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index travels with the mission and comes back as arg1, so the handler knows
			// which page a reply belongs to.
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
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
	                	msg.what = MSG_PRAISEUSERVIEW_GETREPLY_FINISHED;
	                	msg.obj = strInfo;
	                	msg.arg2 = nSerial;
	                	// Unboxing the user parameter relies on setUserParam having been given an
	                	// int above.
	                	msg.arg1 = (Integer) mission.getUserParam(); 
						mHandler.sendMessage(msg);
					}
					else
					{
						mHandler.obtainMessage(MSG_PRAISEUSERVIEW_GETREPLY_FAILED, 0, nSerial, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_PRAISEUSERVIEW_GETREPLY_FAILED, 0, nSerial, null).sendToTarget();
				}
            });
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
	 * The signed-in user opens their own info view; any other user is first registered with
	 * DYOtherUserManager and then shown in the other-user view.
	 */
	private void DoViewUser(int nIndex)
	{
		SCOperatorInfo userInfo = GetPraiseUserByIndex(nIndex);
		if (null != userInfo)
		{
			if (userInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID()))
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
	 * Picks the image by the address's download state. Status values set by this class: 1 while a
	 * download is queued, 2 when a local file is known, and 3 or 4 when no download can be used;
	 * the default branch shows the placeholder for 3, 4 and any other value. A null or empty
	 * address gets the placeholder straight away.
	 */
	private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr)
	{
		if (null == strHeadAddr || strHeadAddr.isEmpty())
		{
			//用户没有设置头像
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			// Comparing the bitmap first avoids a redraw when the placeholder is already shown.
			if (bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			return;
		}
		
		m_lockHeadInfo.lock();
		int nStatus;
		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if (null == headInfo)
		{
			headInfo = new DYUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		nStatus = headInfo.getDownloadStatus();
		switch (nStatus)
		{
		// Only when no mission is recorded for the address's hash code is a new download set up;
		// the view is registered first so the listener can find it by position.
		case 0:
			{
				m_lockDownloadMission.lock();
				if (null == m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()))
				{
					m_mapItemHeadImageView.put(nPosition, imgView);
					
					// The part after the last slash becomes the local file name. An address with
					// no slash gets status 3 and keeps the placeholder.
					int nFileNameIndex = strHeadAddr.lastIndexOf("/");
					
					if (nFileNameIndex >= 0)
					{
						String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
						
						DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
						mission.setMissionID(strHeadAddr.hashCode());
				    	mission.setHttpAddr(strHeadAddr);
				    	mission.setLocalDir(strLocalDir);
				    	mission.setLocalName(strFileName);
				    	mission.setListener(m_headImgDownloadListener);
				    	
				    	// Return codes handled: 0 queued (the row and mission are recorded for the
				    	// listener), 1 the file is already local and its path is read from the
				    	// view, -1 and 2 map to statuses 3 and 4.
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
			}
			break;
		// A download for this address is already running, so this row only joins its position list
		// and shows the placeholder until the listener repaints it.
		case 1:
			{
				m_lockDownloadMission.lock();
				m_mapItemHeadImageView.put(nPosition, imgView);
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				headInfo.addIndexToList(nPosition);
				m_lockDownloadMission.unlock();
			}
			break;
		// Loads the head straight from the cached local file.
		case 2:
			{
				imgView.setDrawMode(1);
				imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
        		imgView.AfterShow();
			}
			break;
		default:
			{
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage())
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
	 * Both callbacks map the mission ID back to its address, update that address's state, repaint
	 * each recorded position that is still on screen, and then drop the mission. They take the two
	 * locks in the same order as UpdateUserHead.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener()
	{
		@Override
		public void onFailed(long lMissionID)
		{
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
					for (Integer nPosition : listIndex)
					{
						// Positions that have scrolled off are skipped; getView will call
						// UpdateUserHead again when they come back and will then find the new
						// status.
						if (isListItemVisible((int)nPosition))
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
			if (null != strHttpFile)
			{
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if (null != headInfo)
				{
					// Storing the path lets later rows with the same address take the status-2
					// branch and skip downloading.
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = headInfo.getIndexList();
				if (null != listIndex)
				{
					for (Integer nPosition : listIndex)
					{
						if (isListItemVisible((int)nPosition))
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
	 * The download map and the position-to-view map are cleared together because the listener
	 * needs both entries to repaint a row.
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
	 * Returns true when any part of the row overlaps the list area. With the list top at 235 (75
	 * status bar + 160), a row at top 200 with height 169 ends at 369, past 235, so it counts as
	 * visible. A position with no recorded row view returns false.
	 */
	private boolean isListItemVisible(int nItem)
	{
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if (null == itemView)
		{
			m_lockItemView.unlock();
			return false;
		}
		
		int[] location = new int[2];  
		itemView.getLocationOnScreen(location);
		int nViewHeight = itemView.getHeight();
		int nViewTop = location[1];
		boolean bVisible = false;
		if (nViewTop < m_nListViewTopPos)
		{
			if ((nViewTop + nViewHeight) > m_nListViewTopPos)
			{
				bVisible = true;
			}
		}
		else 
		{
			if (nViewTop < m_nListViewBottomPos)
			{
				bVisible = true;
			}
		}
		m_lockItemView.unlock();
		return bVisible;
	}
	
	/**
	 * Caches the child views of one inflated row so a recycled row skips the findViewById calls.
	 */
	private final class PraiseUserListViewHolder
    {
		public RelativeLayout	itemLayout;
        public SGCustomLoadImageView headImage;
        public TextView nameText;
        public TextView dateText;
        public TextView itemDivider;
        public TextView bottomDivider;
    }
	
	private class PraiseUserListAdapter extends BaseAdapter
    {
		private LayoutInflater mInflater;

		public PraiseUserListAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return GetUserCount();
		}

		/**
		 * Rows are reached through GetPraiseUserByIndex, so no item object or ID is given out
		 * here.
		 */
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
		public View getView(final int position , View convertView , ViewGroup parent)
		{
			PraiseUserListViewHolder holder;
			// Sizing is done only on inflation; recycled rows keep the sizes and the placeholder
			// head set here.
			if (convertView == null)
			{
				holder = new PraiseUserListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_praiseuser_list, null);
				holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.praiseuserview_list_item_layout);
				holder.headImage = (SGCustomLoadImageView) convertView.findViewById(R.id.praiseuserview_list_item_image);
				holder.nameText = (TextView) convertView.findViewById(R.id.praiseuserview_list_item_name_text);
				holder.dateText = (TextView) convertView.findViewById(R.id.praiseuserview_list_item_date_text);
				holder.itemDivider = (TextView) convertView.findViewById(R.id.praiseuserview_list_item_divider);
	        	holder.bottomDivider = (TextView) convertView.findViewById(R.id.praiseuserview_list_item_bottom_divider);
	        	
	        	LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
				layoutParams.height = m_nListItemHeight;
				holder.itemLayout.setLayoutParams(layoutParams);
				
	        	RelativeLayout.LayoutParams headLayoutParams = (RelativeLayout.LayoutParams) holder.headImage.getLayoutParams();
	        	headLayoutParams.topMargin = m_nListItemImageTopMargin;
	        	headLayoutParams.width = m_nListItemImageWidth;
	        	headLayoutParams.height = m_nListItemImageWidth;
	        	holder.headImage.setLayoutParams(headLayoutParams);
	        	
	        	RelativeLayout.LayoutParams nameLayoutParams = (LayoutParams) holder.nameText.getLayoutParams();
	        	nameLayoutParams.leftMargin = m_nListItemTextLeftMargin;
	        	nameLayoutParams.width = m_nListItemTextWidth;
	        	holder.nameText.setLayoutParams(nameLayoutParams);
	        	
				holder.headImage.setHeadImage();
				holder.headImage.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				convertView.setTag(holder);
			}
			else
			{
				holder = (PraiseUserListViewHolder)convertView.getTag();
			}
			
			// The first row hides its top divider and only the last row shows a bottom divider, so
			// neighbouring rows never draw two dividers.
			if (0 == position)
			{
				holder.itemDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.itemDivider.setVisibility(View.VISIBLE);
			}
			if (position == (GetUserCount() - 1))
			{
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			
			m_lockItemView.lock();
			// A recycled row view may still be listed under its old position. It is handed to
			// DYUtils.removeOtherPositions before being stored here, so isListItemVisible finds it
			// under the position it now shows.
			if (convertView != m_mapItemView.get(position))
			{
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			// The user-data lock is held while UpdateUserHead takes the head-info and download
			// locks, giving the order user data, then head info, then download mission.
			m_lockUserData.lock();
			SCOperatorInfo userInfo = m_listUserData.get(position);
			// The click handler is rebuilt each time because a recycled row shows a different
			// position.
			final int nTmpCurIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DoViewUser(nTmpCurIndex);
				}
			});
			UpdateUserHead(position, holder.headImage, userInfo.getUserHeadAddr());
			holder.nameText.setText(userInfo.getUserAlias());
			String strPraiseDate = DYUtils.getDateDescByDate(userInfo.getOperateDate());
			holder.dateText.setText(strPraiseDate);
			m_lockUserData.unlock();
			
			return convertView;
		}
    }
}

/*
 * Shows a one-to-one private chat screen: a title bar with a back item, a pull-to-refresh message
 * list and a send bar with a length-limited text box and a send button. Messages for the partner
 * held by DYPrivateMsgManager are read page by page from DYLocalDBHandler into m_listMsgData,
 * which PrivateMsgListAdapter renders while UpdateUserHead loads each row's head image through
 * DownloadImgHandler. Incoming messages, pull-down paging, the delayed list reset and layout-size
 * changes all travel as Messages to mHandler, so list data and widgets are changed on the
 * handler's thread. Sending builds a DYPrivateMessage, hands it to UserChatHandler, stores it
 * locally and appends it to the list. Several maps keyed by list position are guarded by separate
 * ReentrantLocks and are cleared whenever rows shift or the screen is left.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYLocalFriendData;
import com.soldafen.dayuan.basedata.DYPrivateMessage;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPrivateMsgManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.DYDownloadImgMissionItem;
import com.soldafen.dayuan.handler.DownloadImgHandler.ImageDownloadHandleListener;
import com.soldafen.dayuan.handler.UserChatHandler;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYListView.OnRefreshListener;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.GeneralUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGLimitLenghtEditText;
import com.cyrovan.generalview.SGRelativeLayout;
import com.cyrovan.generalview.SGRelativeLayout.RelativeLayoutSizeChangeListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYPrivateMessageView extends DYBaseModuleView {
	/**
	 * Module identifier handed to the view switcher, taken from the class object's hash code.
	 */
	public final static int ID_MODULE_VIEW = DYPrivateMessageView.class.hashCode();
	
	private SGRelativeLayout m_privateMsgRoot = null;
	
	/**
	 * Send button width as a fraction of screen width; the text box gets the remaining fraction
	 * minus edge spacing.
	 */
	private final float m_fSendBtnWidthScale = 0.1667f;
	private final float m_fSendBtnHeightScale = 0.0889f;
	/**
	 * Edge spacing in dip; three of these are taken from the text box width.
	 */
	private final int m_nSendMsgEdgeWidth = 8;
	
	private RelativeLayout m_layoutListParent = null;
	private DYListView m_listMsgView = null;
	private List<DYPrivateMessage> m_listMsgData = new ArrayList<DYPrivateMessage>();
	private PrivateMsgListAdapter m_listItemAdapter = null;
	/**
	 * Guards m_listMsgData, which is read by the adapter and changed by sending, receiving and
	 * paging.
	 */
	private ReentrantLock m_lockMsgData = new ReentrantLock();
	
	private LinearLayout m_layoutSendMsg = null;
	private SGLimitLenghtEditText m_editMsg = null;
	private Button m_btnSend = null;
	/**
	 * Zero-based page passed to the database query; reset by InitList and raised by each
	 * pull-down.
	 */
	private int m_nCurPageIndex = 0;
	/**
	 * Set when a layout shrink is taken as the soft keyboard appearing; cleared by a touch on the
	 * list or a layout grow.
	 */
	private boolean m_bShowingKeyboard = false;
	
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	
	/**
	 * Head image views keyed by list position, so a finished download can repaint the rows that
	 * requested it; guarded by m_lockDownloadMission.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Maps a download mission id to the head address it fetches, so the download callbacks can
	 * find the DYUserHeadBmpInfo for that address.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-coordinate top and bottom of the list area, compared against getLocationOnScreen
	 * results in isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	
	/**
	 * Row views keyed by the position they were last bound to, used to test whether a position is
	 * still on screen.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/*
	 * 头像数据管理，用来保存头像相关的信息
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>();
	/**
	 * Guards m_mapHeadInfo; always taken before m_lockDownloadMission in this class.
	 */
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	/**
	 * Minimum gap in milliseconds between consecutive messages before a date line is considered
	 * for the later one.
	 */
	private final int TIMEINTEVAL_SHOW_MSGDATE = 60000;
	/**
	 * Delay in milliseconds between the show animation ending and the list being reloaded.
	 */
	private final int TIMEINTERVAL_PRIVATEMSGVIEW_RESETLIST = 100;
	
	/*-----------------------Message id--------------------------------*/
	private final int MSG_PRIVATEMSGVIEW_RESETLIST = 1;
	/*列表下拉消息*/
	private final int MSG_PRIVATEMSGVIEW_LOADPREVPAGE = 11;
	/*接收到的新消息*/
	private final int MSG_PRIVATEMSGVIEW_GOTNEWMSG = 12;
	/*改变List位置消息*/
	private final int MSG_PRIVATEMSGVIEW_CHANGELISTPOS = 13;
	
	/**
	 * Handler built without a Looper, so it uses the Looper of the thread that constructs this
	 * view, and every case below runs there.
	 */
	private Handler mHandler = new Handler(new Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Each case is posted by a listener or public method of this class; handling them here
			// serializes list and widget updates.
			switch (msg.what) {
			case MSG_PRIVATEMSGVIEW_RESETLIST:
				// Reloads the first page, then sets the bottom padding to the now measured send
				// bar height.
				InitList();
				updateListPadding();
				break;

			case MSG_PRIVATEMSGVIEW_LOADPREVPAGE:
				// Raising the page index before loading makes DoGetMsgData fetch the next older
				// page and prepend it; DoRefreshComplete then ends the pull-down indicator.
				m_nCurPageIndex++;
				DoGetMsgData();
				m_listMsgView.DoRefreshComplete();
				break;
				
			case MSG_PRIVATEMSGVIEW_GOTNEWMSG:
				DYPrivateMessage newMsg = (DYPrivateMessage) msg.obj;
				// Messages from anyone other than the current chat partner are dropped here
				// without being stored in the list.
				if (!newMsg.getFromUserID().equals(DYPrivateMsgManager.get().getToUserID())) {
					return true;
				}
				/*添加新消息*/
				m_lockMsgData.lock();
				m_listMsgData.add(newMsg);
				m_lockMsgData.unlock();
				// Adapter is notified after the lock is released, so getView can take
				// m_lockMsgData itself.
				m_listItemAdapter.notifyDataSetChanged();
				m_listMsgView.setSelection(m_listMsgView.getBottom() + 1);
				
				// The message has been seen on this screen, so the partner's unread count is
				// reset.
				DYLocalDBHandler.get().ClearUnreadMsgCount(DYPrivateMsgManager.get().getToUserID());
				
                /*修改当前聊天对象属性*/
				DYLocalFriendData friend = DYPropertyShowManager.get().getCurChatFriend();
				// Keeps the current chat friend's last date and content in step with the newly
				// shown message.
				if (friend != null) {
					friend.setLastChatDate(newMsg.getSendDate());
					friend.setLastChatContent(newMsg.getMsgContent());
				}
				break;
				
			case MSG_PRIVATEMSGVIEW_CHANGELISTPOS:
				// Zero means the size change came from the first layout pass and is ignored by the
				// test below.
				int nViewHeight = msg.arg1;
				/*改变List位置*/
				if (m_layoutSendMsg != null && nViewHeight > 0) {
					updateListPadding();
				}
				break;
			}
			return true;
		}
	});
	
	/*标题栏点击事件*/
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		
		@Override
		public void onBarItemTouchOut(SGBarItem Item) {
		}
		
		@Override
		public void onBarItemTouchIn(SGBarItem Item) {
		}
		
		@Override
		public void onBarItemTouched(SGBarItem Item) {
			if (Item == m_backItem) {
			    DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarTitleTouched() {
		}
	};
	
	/*Layout大小改变事件*/
	private RelativeLayoutSizeChangeListener m_sizeChangeListener = new RelativeLayoutSizeChangeListener() {
		
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			// A fresh Message leaves arg1 at 0, which is what happens when oldh is 0 and no
			// keyboard state can be inferred.
			Message msg = new Message();
			msg.what = MSG_PRIVATEMSGVIEW_CHANGELISTPOS;
			if (oldh > 0) {
                // Height shrinking is read as keyboard shown and arg1 carries the new height;
                // growth or an equal height is read as keyboard hidden and carries the screen
                // height, so both give a positive arg1.
                if (h < oldh) {
                    /*认为键盘显示状态*/
            	    m_bShowingKeyboard = true;
                    msg.arg1 = h;
				}
                else {
                    /*认为键盘隐藏状态*/
                	msg.arg1 = (int) SGContextFactory.getScreenHeight();
                	m_bShowingKeyboard = false;
				}
			}
			mHandler.sendMessage(msg);
		}
	};
	
	/*头像下载事件*/
	private ImageDownloadHandleListener m_headImgDownloadListener = new ImageDownloadHandleListener() {
		
		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			// Takes the head-info lock before the mission lock, the same order UpdateUserHead
			// uses.
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();

			// The mission id maps back to the HTTP address, which keys the shared head info for
			// every row showing that user.
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null) {
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if (headInfo != null) {
					// Status 2 marks the head as downloaded so later binds in UpdateUserHead load
					// the local file directly.
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				// Each position that asked for this head while it was downloading is repainted,
				// but only if its row is still on screen.
				List<Integer> listIndex = (headInfo != null) ? headInfo.getIndexList() : null;
				if (listIndex != null) {
					for (Integer nPosition : listIndex) {
						if (!isListItemVisible(nPosition)) {
							continue;
						}
						SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
						if (imgView != null) {
							imgView.setDrawMode(3);
							imgView.SetCustomImage(0, strImagePath, 7);
							imgView.AfterShow();
						}
					}
				}
			}
			
            // The mission entry is removed whether or not it was found, so each mission id is
            // handled once.
            m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
		
		@Override
		public void onFailed(long lMissionID) {
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();

			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null) {
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if (headInfo != null) {
					// Status 3 sends later binds for this address to the default-head branch of
					// UpdateUserHead.
					headInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = (headInfo != null) ? headInfo.getIndexList() : null;
				if (listIndex != null) {
					for (Integer nPosition : listIndex) {
						if (!isListItemVisible(nPosition)) {
							continue;
						}
						SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
						if (imgView != null) {
							// Visible rows waiting on the failed download get the stock head
							// bitmap.
							imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
							imgView.invalidate();
						}
					}
				}
			}
			
            m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
	};
	
	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#createModuleView()
	 */
	@Override
	public void createModuleView(Context context) {
		// Root is an SGRelativeLayout so its size-change callback can drive the keyboard and
		// padding logic.
		m_privateMsgRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_privatemessage, null);
		m_privateMsgRoot.setSizeChangeListener(m_sizeChangeListener);
		
		m_titleBar = (SGBarView) m_privateMsgRoot.findViewById(R.id.sendprivatemsg_view_titlebar);
		LayoutParams layoutParams = (LayoutParams) m_titleBar.getLayoutParams();
		// Title bar height is 0.0833 of screen height, rounded: for a 1920-pixel screen 159.9 +
		// 0.5 truncates to 160.
		layoutParams.height = (int) ((SGContextFactory.getScreenHeight() * 0.0833f) + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutListParent = (RelativeLayout) m_privateMsgRoot.findViewById(R.id.sendprivatemsg_view_listlayout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_layoutListParent.getLayoutParams();
		// List area starts under the title bar and takes the remaining 0.9167 of screen height,
		// 1760 for a 1920-pixel screen.
		layoutParam.topMargin = (int) ((SGContextFactory.getScreenHeight() * 0.0833f) + 0.5f);
		layoutParam.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);
		// Status bar height is added so these positions match the screen coordinates returned by
		// getLocationOnScreen.
		m_nListViewTopPos = (int) SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_layoutSendMsg = (LinearLayout) m_privateMsgRoot.findViewById(R.id.sendprivatemsg_view_sendmsg_layout);
		
		m_editMsg = (SGLimitLenghtEditText) m_layoutSendMsg.findViewById(R.id.sendprivatemsg_view_sendmsg_content_edit);
		m_editMsg.setMaxLength(200);
		m_editMsg.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		LinearLayout.LayoutParams editParams = (LinearLayout.LayoutParams) m_editMsg.getLayoutParams();
		// Text box width is the non-button share of screen width minus three edge spacings: for
		// 1080 pixels and 3 pixels per dip, 900 - 72 = 828.
		editParams.width = (int) ((SGContextFactory.getScreenWidth() * (1.0f - m_fSendBtnWidthScale)) + 0.5f) 
				- (int) (SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_nSendMsgEdgeWidth * 3) + 0.5f); 
		m_editMsg.setLayoutParams(editParams);
		m_editMsg.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Send button is enabled only while the box holds non-empty text; padding is
				// refreshed because multi-line input can change the send bar height.
				String strText = m_editMsg.getText().toString();
				if (GeneralUtil.IsEmptyString(strText)) {
					m_btnSend.setEnabled(false);
				}
				else {
					m_btnSend.setEnabled(true);
				}
				
				updateListPadding();
			}
		});
		
		m_btnSend = (Button) m_layoutSendMsg.findViewById(R.id.sendprivatemsg_view_sendmsg_btn_send);
		LinearLayout.LayoutParams layoutParam1 = (LinearLayout.LayoutParams) m_btnSend.getLayoutParams();
		// Width is 1080 x 0.1667 = 180 minus 2, giving 178 for a 1080-pixel screen; the height is
		// also derived from screen width, 96 there.
		layoutParam1.width = (int) ((SGContextFactory.getScreenWidth() * m_fSendBtnWidthScale) + 0.5f) - 2;
		layoutParam1.height = (int) ((SGContextFactory.getScreenWidth() * m_fSendBtnHeightScale) + 0.5f);
		m_btnSend.setLayoutParams(layoutParam1);
		m_btnSend.setEnabled(false);
		m_btnSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DoSendMessage();
			}
		});
		
		m_listMsgView = (DYListView) m_privateMsgRoot.findViewById(R.id.sendprivatemsg_view_list);
		m_listMsgView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching the list hides the keyboard; returning false leaves scrolling and
				// clicks to the list itself.
				if (m_bShowingKeyboard) {
				    DYUtils.collapseSoftInputMethod(m_editMsg);
                    m_bShowingKeyboard = false;
				}
				
				return false;
			}
		});
		m_listItemAdapter = new PrivateMsgListAdapter(DYMainActivity.m_mainActivity);
		m_listMsgView.setAdapter(m_listItemAdapter);
		// Pull-down header is enabled from the start; DoGetMsgData hides it when a page comes back
		// short.
		m_listMsgView.ShowHeaderView(true);
		m_listMsgView.HideFooterView();
		m_listMsgView.SetShowRefreshData(false);
		m_listMsgView.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onPullUpRefresh() {
				
			}
			
			@Override
			public void onPullDownRefresh() {
				// Loading is posted to mHandler rather than done in the callback, so it runs after
				// the refresh gesture returns.
				mHandler.sendEmptyMessage(MSG_PRIVATEMSGVIEW_LOADPREVPAGE);
			}
		});
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#getModuleViewID()
	 */
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#getModuleView()
	 */
	@Override
	public View getModuleView() {
		return m_privateMsgRoot;
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#afterShowModuleView()
	 */
	@Override
	public void afterShowModuleView() {
		// Makes the send bar visible again, since afterHideModuleView hides it, and titles the bar
		// with the partner's nickname.
		m_privateMsgRoot.setShowing(true);
		m_layoutSendMsg.setVisibility(View.VISIBLE);
		m_titleBar.AfterShow();
		m_titleBar.SetTitle(DYPrivateMsgManager.get().getToUserNickname());
		m_titleBar.invalidate();
	}
	
	@Override
	public void afterShowAnimation() {
		// List reload waits TIMEINTERVAL_PRIVATEMSGVIEW_RESETLIST ms after the animation so it
		// runs once the view has been laid out.
		mHandler.sendEmptyMessageDelayed(MSG_PRIVATEMSGVIEW_RESETLIST, TIMEINTERVAL_PRIVATEMSGVIEW_RESETLIST);
	}

	@Override
	public void afterHideModuleView() {
        // Keyboard is collapsed and the send bar hidden only if the bar is currently visible.
        if (m_layoutSendMsg.getVisibility() == View.VISIBLE) {
        	DYUtils.collapseSoftInputMethod(m_editMsg);							
        	m_layoutSendMsg.setVisibility(View.INVISIBLE);
		}		
		
        m_privateMsgRoot.setShowing(false);
        m_titleBar.AfterHide();
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#backNeedRefresh()
	 */
	@Override
	public boolean backNeedRefresh() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#backBtnPressed()
	 */
	@Override
	public boolean backBtnPressed() {
		/*收起软键盘*/
		DYUtils.collapseSoftInputMethod(m_editMsg);
		
		// Leaving the chat drops pending mission bookkeeping, messages, head cache and row views,
		// so the next partner starts empty.
		ClearWaitingDownloadMission();
        
		m_lockMsgData.lock();
		m_listMsgData.clear();
		m_lockMsgData.unlock();
        
		ClearHeadInfo();
        ClearItemView();
    	
    	// Empty data is pushed to the old adapter, then a fresh adapter is installed on the list.
    	m_listItemAdapter.notifyDataSetChanged();
    	m_listItemAdapter = null;
    	m_listItemAdapter = new PrivateMsgListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
    	m_listMsgView.setAdapter(m_listItemAdapter);
    	m_listMsgView.HideFooterView();
    	
    	m_editMsg.setText("");
    	
		return false;
	}

	/* (non-Javadoc)
	 * @see com.soldafen.dayuan.moduleviews.DYBaseModuleView#forceRefresh()
	 */
	@Override
	public void forceRefresh() {
	}

	/**
	 * Returns the list size under its lock; the adapter uses this as its row count.
	 */
	private int GetMsgCount() {
		int nRet = 0;
		
		m_lockMsgData.lock();
		if (m_listMsgData != null) {
			nRet = m_listMsgData.size();
		}
		m_lockMsgData.unlock();
		return nRet;
	}
	
	private void InitList() {
        // Starts again from page 0 with no pending missions and an empty list before reading the
        // newest page.
        m_nCurPageIndex = 0;
		
		ClearWaitingDownloadMission();
		m_lockMsgData.lock();
		m_listMsgData.clear();
		m_lockMsgData.unlock();
        
        if (DoGetMsgData()) {
        	/*清空未读消息*/
        	DYLocalDBHandler.get().ClearUnreadMsgCount(DYPrivateMsgManager.get().getToUserID());
    		// Unread count is cleared and the list scrolled to its end only when the read returned
    		// a list.
    		m_listMsgView.setSelection(m_listMsgView.getBottom());
		}
	}
	
	/*执行读取消息的动作*/
	private boolean DoGetMsgData() {
		boolean bRet = false;
		
		// Page m_nCurPageIndex is read for the current partner; null means no data and hides the
		// pull-down header.
		List<DYPrivateMessage> listMsgs = DYLocalDBHandler.get().ReverseGetPrivateMsgsByUserID
				(DYPrivateMsgManager.get().getToUserID(), m_nCurPageIndex);
		if (listMsgs != null) {
            m_lockMsgData.lock();
            // Each fetched message is inserted at index 0, so the fetched order is reversed and
            // placed before existing rows: existing [m5, m6] plus fetched [m4, m3] becomes [m3,
            // m4, m5, m6].
            for (DYPrivateMessage privateMsg : listMsgs) {
            	/*倒序插入*/
				m_listMsgData.add(0, privateMsg);
			}
            m_lockMsgData.unlock();
			
			// Prepending shifts every row's position, so position-keyed head info and row views
			// are cleared and a new adapter is installed.
			ClearHeadInfo();
            ClearItemView();
        	
        	m_listItemAdapter.notifyDataSetChanged();
        	m_listItemAdapter = null;
        	m_listItemAdapter = new PrivateMsgListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
        	m_listMsgView.setAdapter(m_listItemAdapter);
        	m_listMsgView.HideFooterView();
        	
        	// A page of 20 or more rows is taken to mean older messages may remain, so pull-down
        	// stays available; fewer hides it.
        	if (listMsgs.size() >= 20) {
        		m_listMsgView.ShowHeaderView(true);
			}
        	else {
				m_listMsgView.ShowHeaderView(false);
			}
        	
        	bRet = true;
		}
        else {
            m_listMsgView.ShowHeaderView(false);
		}
		
		return bRet;
	}
	
    private void DoSendMessage()
    {
    	// Empty text shows a toast and sends nothing; a missing current user shows the failure
    	// toast.
    	String strSendMsg = m_editMsg.getText().toString();
    	
        if (strSendMsg == null || strSendMsg.equals("")) 
        {
        	/*消息内容为空*/
        	ToastUtil.shortShow(R.string.str_msg_cannot_be_null); 
        }
        else
        {
        	SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
			if (curUser == null) {
				ToastUtil.shortShow(R.string.str_faileto_sendmsg);
				return;
			}
        	
			// Send time comes from server time and is used for the message id, the stored date and
			// the partner's last-chat date.
			long lSendDate = SysConfigInfo.get().getServerNowDate().getTime();
			
        	/*构造消息*/
        	DYPrivateMessage msg = new DYPrivateMessage();
        	// Message id is the user id digits followed by the send-time digits, for example user
        	// 42 at time 1000 gives "421000".
        	msg.setMsgID(String.format("%d%d", curUser.getUserid() , lSendDate));
        	msg.setFromUserID(curUser.getUserid());
        	msg.setFromUserNickname(curUser.getAlias());
        	msg.setFromUserGender(curUser.getGender());
        	msg.setFromUserHeadAddr(curUser.getHeadPath());
        	msg.setToUserID(DYPrivateMsgManager.get().getToUserID());
        	msg.setToUserNickname(DYPrivateMsgManager.get().getToUserNickname());
        	msg.setToUserGender(DYPrivateMsgManager.get().getToUserGender());
        	msg.setToUserHeadAddr(DYPrivateMsgManager.get().getToUserHeadAddr());
        	msg.setMsgContent(strSendMsg);
        	msg.setSendDate(lSendDate);
        	
            // A null head address is sent as an empty field so the payload keeps all four fields.
            String strFromUserHead = msg.getFromUserHeadAddr();
            if (strFromUserHead == null) {
            	strFromUserHead = "";
			}
            // Payload goes to the partner id as a decimal string and joins id, nickname, head
            // address and content with '#'.
            if (!UserChatHandler.getHandler().sendMsg(String.format("%d", msg.getToUserID()), 
            		String.format("%s#%s#%s#%s", msg.getMsgID(), 
            				msg.getFromUserNickname(), 
            				strFromUserHead, strSendMsg)))
            {
            	/*发送失败*/
            	ToastUtil.shortShow(R.string.str_faileto_sendmsg);
			}
            else {
                msg.setMsgContent(strSendMsg);
				// The message is stored only after sending succeeds; if storing fails a toast is
				// shown and the message is not added to the list.
				if (!DYLocalDBHandler.get().InsertPrivateMsg(msg)) {
					/*消息保存失败*/
				    ToastUtil.shortShow(R.string.str_faileto_sendmsg);
				}else {
					/*更新聊天人信息*/
			        DYLocalDBHandler.get().UpdateToUserUnreadMsgInfo(msg.getToUserID(), 
			        		msg.getToUserNickname(), msg.getToUserGender(), msg.getToUserHeadAddr(),
			        		lSendDate);
			        /*消息发送成功，添加并显示消息*/
			        m_lockMsgData.lock();
					// Appended under the data lock; the box is then emptied, which also disables
					// the send button through the text watcher.
					m_listMsgData.add(msg);
					m_lockMsgData.unlock();
			        m_editMsg.setText("");
					m_listItemAdapter.notifyDataSetChanged();
					m_listMsgView.setSelection(m_listMsgView.getBottom());
					
					/*修改当前聊天对象属性*/
					DYLocalFriendData friend = DYPropertyShowManager.get().getCurChatFriend();
					if (friend != null) {
						friend.setLastChatDate(msg.getSendDate());
						friend.setLastChatContent(msg.getMsgContent());
					}
				}
				
			}
        }
    }
    
	/**
	 * May be called from any thread with a Looper-independent caller; the message is only posted
	 * here and added to the list on mHandler's thread.
	 */
	public void RecvedNewMsg(DYPrivateMessage newMsg) {
		/*显示新消息*/
		mHandler.obtainMessage(MSG_PRIVATEMSGVIEW_GOTNEWMSG, newMsg).sendToTarget();
	}
	
	/*更新列表项头像*/
	private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr) {
		// Without an address the stock head bitmap is shown, and the view is redrawn only if it
		// shows a different bitmap.
		if (strHeadAddr == null || strHeadAddr.isEmpty()) {
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
            if (bmp != imgView.getImage()) {
            	imgView.setImage(bmp);
    			imgView.invalidate();
			}
			return;
		}
		
		m_lockHeadInfo.lock();
		
		// One DYUserHeadBmpInfo per head address is shared by every row showing that address.
		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if (headInfo == null) {
			headInfo = new DYUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		
		int nStatus = headInfo.getDownloadStatus();
		// Status 0 starts a download, 1 means a download is pending, 2 means a local file is
		// known, and 3 or 4 fall to the default head.
		switch (nStatus) {
		case 0:
			m_lockDownloadMission.lock();
			
			if (m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode()) != null) {
				/*说明头像正在网络下载*/
				m_lockDownloadMission.unlock();
				break;
			}
			
			// Position is recorded before the mission is queued so a finished download can locate
			// this view.
			m_mapItemHeadImageView.put(nPosition, imgView);
			// Local file name is the text after the last '/'; an address with no '/' is marked
			// failed and shows the stock head.
			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
			if (nFileNameIndex >= 0) {
				String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
				String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
				
				DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
				// Mission id is the address's hash code, so the same address always gives the same
				// id.
				mission.setMissionID(strHeadAddr.hashCode());
				mission.setHttpAddr(strHeadAddr);
				mission.setLocalDir(strLocalDir);
				mission.setLocalName(strFileName);
				mission.setListener(m_headImgDownloadListener);
				
	            // Return 0 means queued and waiting, -1 an error, 1 a local copy found and 2 sets
	            // status 4; other values leave the status unchanged.
	            int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
	            if (0 == nRetStatus) {
					headInfo.setDownloadStatus(1);
					headInfo.addIndexToList(nPosition);
					m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
				}
	            else if (-1 == nRetStatus) {
	            	/*添加下载任务出错*/
					headInfo.setDownloadStatus(3);
				}
	            else if (1 == nRetStatus) {
	            	/*找到本地图片*/
	            	headInfo.setDownloadStatus(2);
	            	// Local path is read back from the image view, into which AddHeadMissionToList
	            	// was passed.
	            	headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
				}
	            else if (2 == nRetStatus) {
					headInfo.setDownloadStatus(4);
				}
			}
			else {
				headInfo.setDownloadStatus(3);
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
			}
			m_lockDownloadMission.unlock();
			break;
		case 1:
			/*图片正在下载过程中*/
			m_lockDownloadMission.lock();
			
			// A later row needing the same pending head is registered for repaint and shows the
			// stock head until the download finishes.
			m_mapItemHeadImageView.put(nPosition, imgView);
			imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			imgView.invalidate();
			headInfo.addIndexToList(nPosition);
			
			m_lockDownloadMission.unlock();
			break;
		case 2:
			/*图片已经下载完成*/
		    imgView.setDrawMode(1);
			imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
			imgView.AfterShow();
            break;
		default:
			/*图片不需要下载或出错*/
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
            if (bmp != imgView.getImage()) {
            	imgView.setImage(bmp);
    			imgView.invalidate();
            }
			break;
		}
				
		m_lockHeadInfo.unlock();
	}
	
	/*清空等待列表*/
	private void ClearWaitingDownloadMission() {
		// Mission map and position-to-view map are cleared together under the mission lock, which
		// also guards the view map.
		m_lockDownloadMission.lock();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemHeadImageView.clear();
		m_lockDownloadMission.unlock();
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
	
	private boolean isListItemVisible(int nItem)
	{
		boolean bRet = false;
		
		m_lockItemView.lock();
		
		// A position never bound, or whose view was rebound elsewhere, counts as not visible.
		View itemView = m_mapItemView.get(nItem);
		if (itemView == null) {
			/*控件没有找到*/
			m_lockItemView.unlock();
			return bRet;
		}
		
		int[] location = new int[2];
		itemView.getLocationOnScreen(location);
		
		int nViewHeight = itemView.getHeight();
		int nViewTop = location[1];			
		// Visible when any part lies inside the list area: with top 220 and bottom 1980, a row at
		// 200 of height 100 ends at 300 and counts, one at 100 ends at 200 and does not, and a row
		// starting at 1980 does not.
		if (nViewTop < m_nListViewTopPos)
		{
			if ((nViewTop + nViewHeight) > m_nListViewTopPos)
				bRet = true;
			else {
				bRet = false;
			}
		}
		else
		{
			if (nViewTop < m_nListViewBottomPos)
				bRet = true;
			else {
				bRet = false;
			}
		}
		
		m_lockItemView.unlock();
		
		return bRet;
	}
	
	/*更新List的padding属性，让最后一个item能够显示*/
	private void updateListPadding() {
		int nBarHeight = 0;
		
    	// Bottom padding equal to the send bar height keeps the last row from sitting under the
    	// bar; the selection then moves toward the list's end.
    	nBarHeight = m_layoutSendMsg.getHeight();
		m_listMsgView.setPadding(m_listMsgView.getPaddingLeft(), m_listMsgView.getPaddingTop(), 
				m_listMsgView.getPaddingRight(), nBarHeight);
		
		m_listMsgView.setSelectionFromTop(m_listMsgView.getBottom() + 1, 0);
	}
	
	private class PrivateMsgListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public PrivateMsgListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// Row count comes from the shared message list; getItem and getItemId are not used for
			// rows.
			return GetMsgCount();
		}
		
		@Override
		public Object getItem(int arg0) {
			return null;
		}
		
		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final PrivateMsgListViewHolder holder;
			// Rows are inflated once and reused with their holder stored as the view tag.
			if (convertView == null) {
				holder = new PrivateMsgListViewHolder();
				
				convertView = mInflater.inflate(R.layout.layout_privatemsg_list, null);
				holder.txtDate = (TextView) convertView.findViewById(R.id.privatemsg_Item_date);
				holder.otherUserLayout = (LinearLayout) convertView.findViewById(R.id.privatemsg_Item_otheruser_layout);
				holder.otherUserHeadImg = (SGCustomLoadImageView) convertView.findViewById(R.id.privatemsg_Item_otheruser_headimg);
				holder.txtOtherUserMsg = (TextView) convertView.findViewById(R.id.privatemsg_Item_otheruser_content);
				holder.meLayout = (RelativeLayout) convertView.findViewById(R.id.privatemsg_Item_me_layout);
				holder.meHeadImg = (SGCustomLoadImageView) convertView.findViewById(R.id.privatemsg_Item_me_headimg);
				holder.txtMeMsg = (TextView) convertView.findViewById(R.id.privatemsg_Item_me_content);
				
				holder.otherUserHeadImg.setHeadImage();
				holder.meHeadImg.setHeadImage();
				
				convertView.setTag(holder);
			}
			else {
				holder = (PrivateMsgListViewHolder) convertView.getTag();
			}
			
			/*记录Item视图*/
			m_lockItemView.lock();
			// The map keeps the view last bound at each position. A recycled view is removed from
			// its previous position.
			if (convertView != m_mapItemView.get(position)) {
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			// Data lock is held through binding, and UpdateUserHead then takes the head-info and
			// mission locks under it.
			m_lockMsgData.lock();
			final DYPrivateMessage curMsg = (DYPrivateMessage) m_listMsgData.get(position);
			// Date line: position 0 always shows it; otherwise it shows only when the gap exceeds
			// 60000 ms and the formatted text differs from the previous row's, so gaps of 45000
			// ms, or same-text dates, hide it.
			if (position == 0) {
				/*第一条消息一定显示时间*/
				holder.txtDate.setVisibility(View.VISIBLE);
				holder.txtDate.setText(DYUtils.getChatDateTimeDescByData(new Date(curMsg.getSendDate())));
			}
			else {
				DYPrivateMessage prevMsg = (DYPrivateMessage) m_listMsgData.get(position - 1);
				if (curMsg.getSendDate() - prevMsg.getSendDate() > TIMEINTEVAL_SHOW_MSGDATE) {
					String strPrevDate = DYUtils.getChatDateTimeDescByData(new Date(prevMsg.getSendDate()));
					String strCurDate = DYUtils.getChatDateTimeDescByData(new Date(curMsg.getSendDate()));
					if (strPrevDate.equals(strCurDate)) {
						holder.txtDate.setVisibility(View.GONE);
					}
					else {
						holder.txtDate.setVisibility(View.VISIBLE);
						holder.txtDate.setText(strCurDate);
					}
				}else {
					holder.txtDate.setVisibility(View.GONE);
				}
			}
			
			boolean bSendToMe = true;
			// Messages from the current user use the right-hand layout; all others use the partner
			// layout with the partner's head address.
			if(curMsg.getFromUserID() == SysConfigInfo.get().GetCurUserID()){
				bSendToMe = false;
			}
			
			if (bSendToMe) {
				holder.otherUserLayout.setVisibility(View.VISIBLE);
				holder.meLayout.setVisibility(View.GONE);
				UpdateUserHead(position, holder.otherUserHeadImg, DYPrivateMsgManager.get().getToUserHeadAddr());
				holder.txtOtherUserMsg.setText(curMsg.getMsgContent());
				
				/*
				 * 点击头像跳转到该用户页面
				 */
				holder.otherUserHeadImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DYOtherUserManager.get().setOtherUser(curMsg.getFromUserID(), curMsg.getFromUserNickname(), curMsg.getFromUserHeadAddr());
						DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
					}
				});
			}
			else {
				holder.meLayout.setVisibility(View.VISIBLE);
				holder.otherUserLayout.setVisibility(View.GONE);
				// Own rows use the current user's thumbnail head address rather than the address
				// stored in the message.
				UpdateUserHead(position, holder.meHeadImg, SysConfigInfo.get().GetCurUserHeadThumbAddr());
				holder.txtMeMsg.setText(curMsg.getMsgContent());
			}
			m_lockMsgData.unlock();
			
			return convertView;
		}
	}
	
	/**
	 * Holds the row's widgets so reused rows skip findViewById; both layouts exist in each row and
	 * one is hidden per message.
	 */
	private final class PrivateMsgListViewHolder {
		public TextView txtDate;
		public LinearLayout otherUserLayout;
		public SGCustomLoadImageView otherUserHeadImg;
		public TextView txtOtherUserMsg;
	    public RelativeLayout meLayout;
	    public SGCustomLoadImageView meHeadImg;
	    public TextView txtMeMsg;
	}
}

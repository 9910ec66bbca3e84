/*
 * Shows another user's profile (alias and head image) and lets the current user add them as a
 * friend, remove them, or open a private chat with them. forceRefresh reads the viewed user from
 * DYOtherUserManager, starts the head image download and picks the friend or non-friend button
 * layout from the local database. Add and remove clicks set a busy flag, show a waiting dialog and
 * queue an HTTP mission. The mission's callbacks post the raw reply to mHandler, which parses it,
 * updates the local friend table and timestamp, clears the flag, hides the dialog and swaps the
 * layouts.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPrivateMsgManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.ImageDownloadHandleListener;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCAddFriendRetInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCFriendBaseInfo;
import com.brasarel.bean.SCRemoveFriendRetInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 查看其他用户页面
 */
public class DYOtherUserView extends DYBaseModuleView {
	// 模块ID
	public static final int ID_MODULE_VIEW = DYOtherUserView.class.hashCode();
	
	// 模块主界面
	private SGRelativeLayout m_userRoot = null;

	// 其他用户头像
	private SGCustomLoadImageView m_imgHead = null;
	// 其他用户名
	private TextView m_txtHead = null;
	
	// 非好友时布局控件
	private LinearLayout m_layoutNotFriend = null;
	// 添加好友按钮
	private Button m_btnAddFriend = null;
	
	// 已是好友时布局控件
	private LinearLayout m_layoutIsFriend = null;
	// 发送私信息按钮
	private Button m_btnSendMessage = null;
	// 删除好友按钮
	private Button m_btnDeleteFriend = null;

	// 是否正在添加好友
	private boolean m_bIsAddingFriend = false;
	/**
	 * Guards m_bIsAddingFriend, which is read and written from click handlers and from mHandler.
	 * The flag stays true from doAddFriend until a handler branch or the send failure path clears
	 * it, so repeated taps send only one request.
	 */
	private ReentrantLock m_lockAddFriendState = new ReentrantLock();
	// 是否正在删除好友
	private boolean m_bIsDeletingFriend = false;
	/**
	 * Guards m_bIsDeletingFriend the same way for remove requests; every delete branch in mHandler
	 * clears it.
	 */
	private ReentrantLock m_lockDeleteFriendState = new ReentrantLock();
	// 进度提示对话框
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	// 标题栏
	private SGBarView m_titleBar = null;	
	// 标题栏返回图标项
	private SGBarItem m_backItem = null;
	
	// 添加好友完成
	private final int MSG_OTHERUSERVIEW_ADDFRIEND_FINISHED = 0x00000001;
	// 添加好友失败
	private final int MSG_OTHERUSERVIEW_ADDFRIEND_FAILED = 0x00000002;
	// 删除好友完成
	private final int MSG_OTHERUSERVIEW_DELFRIEND_FINISHED = 0x00000003;
	// 删除好友失败
	private final int MSG_OTHERUSERVIEW_DELFRIEND_FAILED = 0x00000004;
	
	// 用于与主线程交互的hanlder
	private Handler mHandler = new Handler(new Handler.Callback() {

		// The Handler is created without an explicit Looper, so this runs on the Looper of the
		// thread that built the view. The HTTP callbacks only post here, and all view and database
		// updates happen in this method. Early exits return false, and finished cases return true.
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_OTHERUSERVIEW_ADDFRIEND_FINISHED:
			{
				// 添加好友回调
				SCBaseServerData retData = (SCBaseServerData)
						(JsonUtil.ParseCommonJson((String)msg.obj));
				// ParseCommonJson gave no object, for example for an empty or malformed reply, so
				// this is treated as a generic add failure.
				if(retData == null) {
					// 无返回数据
					DoLoadLogoHide();
					setAddFriendState(false);
					ToastUtil.shortShow(R.string.str_failed_add_friend);
					return false;
				}
				
				if(!retData.isSuccessfulReturn()) {
					// 服务器端添加好友失败
					DoLoadLogoHide();
					setAddFriendState(false);
					
					// -85 and -87 each get their own message; any other unsuccessful code falls
					// back to the generic add failure text.
					if(-85 == retData.getRetCode())
					{
						ToastUtil.shortShow(R.string.str_have_max_friend_count);
					}
					else if(-87 == retData.getRetCode())
					{
						ToastUtil.shortShow(R.string.str_friend_existed);						
					}
					else {
						ToastUtil.shortShow(R.string.str_failed_add_friend);						
					}
					return false;
				}
				
				// The payload is cast to SCAddFriendRetInfo without a type check, so an add reply
				// must carry that type.
				SCAddFriendRetInfo retInfo = (SCAddFriendRetInfo)retData.getObjectData();
				// 服务器端添加好友成功,在本地数据库中添加该好友的相关信息,并更新好友列表时间戳
				SCFriendBaseInfo friendInfo = retInfo.getFriend();
				// The reply names an owner other than the logged-in user. The dialog and busy flag
				// are reset, but no toast is shown and the layouts stay as they were.
				if(!friendInfo.getOwnerID().equals(SysConfigInfo.get().GetCurUserID())) {
					// 服务器端返回信息有误
					DoLoadLogoHide();
					setAddFriendState(false);
					return false;
				}
				
				// 在本地数据库中添加该好友相关信息
				DYLocalDBHandler.get().InsertNewFriend(friendInfo);
				// 更新好友列表最新时间戳
				DYLocalDBHandler.get().updateFriendListTimestamp(friendInfo.getOwnerID(), 
						retInfo.getLastTimestamp());
				
				// Local data is written before the busy flag is cleared and the layout is swapped,
				// so the friend row and timestamp are in place when the friend layout appears.
				DoLoadLogoHide();
				setAddFriendState(false);
				
				// 添加成功
				ToastUtil.shortShow(R.string.str_finished_add_friend);
				// 界面已添加完成
				m_layoutNotFriend.setVisibility(View.GONE);
				m_layoutIsFriend.setVisibility(View.VISIBLE);
				break;
			}
			// Posted when the mission reports failure or is cancelled; there is no reply to parse.
			case MSG_OTHERUSERVIEW_ADDFRIEND_FAILED:
			{
				// 添加好友失败
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failed_add_friend);
				setAddFriendState(false);
				break;
			}
			case MSG_OTHERUSERVIEW_DELFRIEND_FINISHED:
			{
				// 删除好友回调
				SCBaseServerData retData = (SCBaseServerData)
						(JsonUtil.ParseCommonJson((String)msg.obj));
				// Unlike the add case, a null reply and a server-side failure share one branch and
				// one message.
				if(retData == null || !retData.isSuccessfulReturn()) {
					// 服务器端删除好友失败
					DoLoadLogoHide();
					setDeleteFriendState(false);
					ToastUtil.shortShow(R.string.str_failed_delete_friend);
					return false;
				}
				
				SCRemoveFriendRetInfo retInfo = (SCRemoveFriendRetInfo)
						(retData.getObjectData());
				// The reply's user must be the logged-in user. Null is checked first so equals is
				// never called on null.
				if(retInfo.getUser() == null || 
						!retInfo.getUser().equals(SysConfigInfo.get().GetCurUserID()))
				{
					// 服务器端返回信息有误
					DoLoadLogoHide();
					setDeleteFriendState(false);
					return false;
				}
				
				// 在本地数据库中删除该好友相关信息
				DYLocalDBHandler.get().removeFriend(retInfo.getUser(), retInfo.getFriend());
				// 更新好友列表最新时间戳
				DYLocalDBHandler.get().updateFriendListTimestamp(retInfo.getUser(), 
						retInfo.getLastTimestamp());

				// The order mirrors the add case: remove locally and update the timestamp, then
				// clear the flag and show the non-friend layout.
				DoLoadLogoHide();
				setDeleteFriendState(false);
				// 删除成功
				ToastUtil.shortShow(R.string.str_finished_delete_friend);

				// 界面已删除完成
				m_layoutNotFriend.setVisibility(View.VISIBLE);
				m_layoutIsFriend.setVisibility(View.GONE);
				break;
			}
			case MSG_OTHERUSERVIEW_DELFRIEND_FAILED:
			{
				// 删除好友失败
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
	
	/**
	 * 标题栏按钮监听
	 */
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {		

		@Override
		public void onBarItemTouchOut(SGBarItem barItem) {
		}

		@Override
		public void onBarItemTouchIn(SGBarItem barItem) {
		}		

		@Override
		public void onBarItemTouched(SGBarItem barItem) {
			// Only the back item is added to the bar, so other touches do nothing.
			if(barItem == m_backItem) {
				// 返回上一层界面
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() {
		}		
	};
	
	/*
	 * 头像下载监听
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = 
			new ImageDownloadHandleListener() {

		@Override
		public void onFailed(long lMissionID) {
			
			// Mission IDs are head address hash codes. Comparing with the current address discards
			// downloads started for a user no longer shown. For example, if user A's download
			// fails after user B is opened, A's hash differs from B's, so B's view is left alone.
			String strCurHeadAddr = DYOtherUserManager.get().getOtherUserHeadAddr();
			if(strCurHeadAddr == null || lMissionID != strCurHeadAddr.hashCode()) {
				// 该头像与当前用户的头像不一致
				return;
			}			
			
			// On failure for the current user, the bundled default head bitmap is shown instead.
			m_imgHead.setDrawMode(1);
			m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			m_imgHead.invalidate();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			String strCurHeadAddr = DYOtherUserManager.get().getOtherUserHeadAddr();
			// Same staleness check as onFailed, so only the current user's downloaded image is
			// drawn.
			if(strCurHeadAddr == null || lMissionID != strCurHeadAddr.hashCode()) {
				// 该头像与当前用户的头像不一致
				return;
			}			
			
			// 设置用户头像
			m_imgHead.setDrawMode(3);			
			m_imgHead.SetCustomImage(0, 
					strImagePath,
					7);
			// Lets the image view react as it does when the module is shown, now that the custom
			// image is set.
			m_imgHead.AfterShow();
		}		
	};
	
	/**
	 * 默认构造函数
	 */
	public DYOtherUserView() {
	}
	
	@Override
	public void createModuleView(Context context) {
		// The layout is inflated without a parent. The code below reads and edits the layout
		// params of child views, which the XML gives them.
		m_userRoot = (SGRelativeLayout) LayoutInflater.from(context).
				inflate(R.layout.layout_moduleview_otheruser, null);
		
		// 标题栏
		m_titleBar = (SGBarView)(m_userRoot.findViewById(R.id.otheruser_view_titlebar));
		RelativeLayout.LayoutParams layoutParams = 
				(RelativeLayout.LayoutParams)(m_titleBar.getLayoutParams());
		// The title bar takes 8.33% of the screen height, rounded to the nearest pixel by adding
		// 0.5 before the cast.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_user_detail));
		
		// 初始化标题栏返回按钮
		m_backItem = new SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(),
				DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		LinearLayout layoutMain = (LinearLayout)(m_userRoot.findViewById(R.id.otheruser_view_main_layout));
		RelativeLayout.LayoutParams moduleViewLayoutParam = 
				(RelativeLayout.LayoutParams)layoutMain.getLayoutParams();
		// The top margin equals the title bar height and the height takes 91.67%, so together they
		// fill the screen. For example, a 1920 px screen gives 160 px (159.936 + 0.5, truncated)
		// and 1760 px (1760.064 + 0.5, truncated), summing to 1920.
		moduleViewLayoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		moduleViewLayoutParam.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		layoutMain.setLayoutParams(moduleViewLayoutParam);		
		
		ScrollView mainScroll = (ScrollView) (m_userRoot.findViewById(R.id.otheruser_view_scroll));
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);
		
		// 用户头像
		m_imgHead = (SGCustomLoadImageView)(m_userRoot.findViewById(R.id.otheruser_view_head_img));
		// Starts with the default head image until forceRefresh loads the real one.
		m_imgHead.setDrawMode(1);
		m_imgHead.setHeadImage();
		
		// 用户名
		m_txtHead = (TextView)(m_userRoot.findViewById(R.id.otheruser_view_head_text));
		
		// 未添加好友布局
		m_layoutNotFriend = (LinearLayout)(m_userRoot.findViewById(R.id.otheruser_view_notfriend_layout));
		// 添加好友按钮
		m_btnAddFriend = (Button)(m_userRoot.findViewById(R.id.otheruser_view_btn_addfriend));
		// Click handlers only call the do methods; the busy checks live there.
		m_btnAddFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 发送添加好友请求
				doAddFriend();				
			}
		});
		
		// 已添加好友布局
		m_layoutIsFriend = (LinearLayout)(m_userRoot.findViewById(R.id.otheruser_view_isfriend_layout));
		// 发送私信按钮
		m_btnSendMessage = (Button)(m_userRoot.findViewById(R.id.otheruser_view_btn_sendmsg));
		// 删除好友按钮
		m_btnDeleteFriend = (Button)(m_userRoot.findViewById(R.id.otheruser_view_btn_deletefriend));
		m_btnSendMessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 发送私信
				doSendMessage();				
			}
		});
		m_btnDeleteFriend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// 删除好友
				doDeleteFriend();				
			}
		});
		
		// Both layouts stay hidden until forceRefresh decides which one applies.
		m_layoutNotFriend.setVisibility(View.GONE);
		m_layoutIsFriend.setVisibility(View.GONE);
	}	

	/**
	 * 获取模块view的id
	 * @return 模块view所对应的唯一id
	 */
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	/**
	 * 获取该模块的根节点
	 * @return 返回根节点
	 */
	public View getModuleView() {
		return m_userRoot;
	}	
	
	/**
	 * 在界面显示后执行
	 */
	public void afterShowModuleView() {
		// Marks the root and head image as shown, and clears the switch manager's bottom flag
		// while this view is up.
		m_userRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_imgHead.AfterShow();
	}	
	
	/**
	 * 在界面隐藏时执行
	 */
	public void afterHideModuleView() {
		m_userRoot.setShowing(false);
		m_imgHead.AfterHide();
	}
	
	/**
	 * 按下返回键
	 */
	public boolean backBtnPressed() {
		// Clears the head image and hides both layouts so the next user opened does not briefly
		// show this user's picture or friend state.
		m_imgHead.ReloadImageBitmap(null);
		m_layoutNotFriend.setVisibility(View.GONE);
		m_layoutIsFriend.setVisibility(View.GONE);
		return false;
	}

	/**
	 * 强制刷新界面
	 */
	public void forceRefresh() {	
		// 更新用户名
		m_txtHead.setText(DYOtherUserManager.get().getOtherUserAlias());		
		// 更新用户头像
		updateUserHead(DYOtherUserManager.get().getOtherUserHeadAddr());
		
		// Guest users get neither layout, so none of the three buttons is reachable for them.
		if(SysConfigInfo.get().IsCurGuestUser()) {
			// 当前用户为游客用户
			m_layoutNotFriend.setVisibility(View.GONE);
			m_layoutIsFriend.setVisibility(View.GONE);			
		}
		else {
			// 查询本地数据库中的好友关系
			boolean bIsFriend = DYLocalDBHandler.get().isFriend(
					SysConfigInfo.get().GetCurUserID(), 
					DYOtherUserManager.get().getOtherUserID());
			// Friend status comes only from the local database, which the add and remove reply
			// branches write to.
			if(bIsFriend) {
				// 更新界面是否为好友布局
				m_layoutNotFriend.setVisibility(View.GONE);
				m_layoutIsFriend.setVisibility(View.VISIBLE);
			}
			else {
				// 更改为非好友布局
				m_layoutNotFriend.setVisibility(View.VISIBLE);
				m_layoutIsFriend.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * 更新用户的头像
	 */
	private void updateUserHead(String strHeadAddr) {
		// A null address means there is no head image, so the default bitmap is drawn directly
		// without a download.
		if(strHeadAddr == null) {
			// 未设置用户头像,显示默认头像
			m_imgHead.setDrawMode(1);
			m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			m_imgHead.invalidate();
		}
		else {
			// 寻找操作分割字符
			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
			// The part after the last slash becomes the cached file name; for example, "a/b/c.png"
			// gives "c.png". An address with no slash at all gets the default image.
			if(nFileNameIndex >= 0) {
				String strFileName = strHeadAddr.substring(nFileNameIndex+1);
				// Head images are stored under a head subdirectory of the thumbnail cache root.
				String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");

				// 创建下载任务并加入任务队列
				DownloadImgHandler.DYDownloadImgMissionItem mission = 
						new DownloadImgHandler.DYDownloadImgMissionItem();
				// The address's hash code doubles as the mission ID that the download listener
				// compares against the current head address.
				mission.setMissionID(strHeadAddr.hashCode());
				mission.setHttpAddr(strHeadAddr);
				mission.setLocalDir(strLocalDir);
				mission.setLocalName(strFileName);
				mission.setListener(m_headImgDownloadListener);
				DownloadImgHandler.get().AddHeadMissionToList(mission, m_imgHead);
			}
			else {
				// URL格式不正确,显示默认头像
				m_imgHead.setDrawMode(1);
				m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				m_imgHead.invalidate();
			}
		}
	}
	
	/**
	 * 设置正在添加好友的状态
	 * @param bIsAdding 正在添加好友的状态
	 */
	private void setAddFriendState(boolean bIsAdding) {
		// The lock orders this single write with the reads in isAddingFriend.
		m_lockAddFriendState.lock();
		m_bIsAddingFriend = bIsAdding;
		m_lockAddFriendState.unlock();
	}
	
	/**
	 * 判断是否正在添加好友
	 * @return 已经正在添加,返回true，否则，返回false
	 */
	private boolean isAddingFriend() {
		// Copies the flag under the lock so the caller gets one consistent read.
		boolean bIsAdding = false;
		m_lockAddFriendState.lock();
		bIsAdding = m_bIsAddingFriend;
		m_lockAddFriendState.unlock();
		return bIsAdding;
	}	
	
	/**
	 * 设置正在删除好友的状态
	 * @param bIsDeleting 正在正在删除好友的状态
	 */
	private void setDeleteFriendState(boolean bIsDeleting) {
		m_lockDeleteFriendState.lock();
		m_bIsDeletingFriend = bIsDeleting;
		m_lockDeleteFriendState.unlock();
	}
	
	/**
	 * 判断是否正在删除好友
	 * @return 已经正在删除,返回true，否则，返回false
	 */
	private boolean isDeletingFriend() {
		boolean bRet = false;
		m_lockDeleteFriendState.lock();
		bRet = m_bIsDeletingFriend;
		m_lockDeleteFriendState.unlock();
		return bRet;
	}	
	
	/**
	 * 进度显示动画
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		// An infoID of 0 falls back to the generic loading text; any other value is used as a
		// string resource ID.
		if(infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, 
					waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, 
					waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}		
	
	/**
	 * 隐藏进度提示动画
	 */
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
		
	/**
	 * 发送添加好友请求
	 */
	private void doAddFriend() {
		// A request is already in flight, so the tap is ignored rather than queuing a second
		// request.
		if(isAddingFriend()) {
			// 正在添加好友
			return;
		}
		
		// 显示进度提示动画
		DoLoadLogoShow(null, R.string.str_sending_data);
		
		// 设置正在添加好友状态
		setAddFriendState(true);
		// 发送添加好友请求
		if(!doRequestAddFriend()) {
			// 添加好友请求失败
			setAddFriendState(false);
			// 隐藏进度动画
			DoLoadLogoHide();
			// Reached when the mission could not be queued, for example because of a malformed
			// URL. No callback will follow, so the state is reset here.
			ToastUtil.shortShow(R.string.str_failed_add_friend);
		}
	}
	
	/**
	 * 向服务端发送添加好友请求
	 */
	private boolean doRequestAddFriend() {
		boolean bResult = false;
		// The add and remove requests share one format string, filled with the current user ID and
		// then the viewed user ID.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfAddRemoveFriend(),
				SysConfigInfo.get().GetCurUserID(),
				DYOtherUserManager.get().getOtherUserID());

		SCHttpMission mission = new SCHttpMission();
		URL httpurl;
		try {
			// A malformed address throws here and lands in the catch, leaving bResult false.
			httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The request type is the only thing that distinguishes this mission from the remove
			// request, which uses the same URL.
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed) {
						// 发送添加好友成功消息
						String strInfo = new String(mission.getHttpData());
						// The reply bytes are turned into a String and passed to mHandler, which
						// parses them on its Looper thread.
						mHandler.obtainMessage(MSG_OTHERUSERVIEW_ADDFRIEND_FINISHED,
								strInfo).sendToTarget();
					} else {
						// 发送添加好友失败消息
						mHandler.obtainMessage(MSG_OTHERUSERVIEW_ADDFRIEND_FAILED,
								null).sendToTarget();
					}
				}
				
				// A cancelled mission is reported the same way as a failed one, so the busy flag
				// and dialog are reset.
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// 发送添加好友失败消息
					mHandler.obtainMessage(MSG_OTHERUSERVIEW_ADDFRIEND_FAILED,
							null).sendToTarget();
				}
			});			
			// True only when the worker accepts the mission; doAddFriend then relies on a callback
			// to reset state.
			if(SCHttpWorker.get().addMission(mission, 
					0)) 
			{
				bResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}
	
	/**
	 * 发送删除好友请求
	 */
	private void doDeleteFriend() {
		// A remove request is already pending, so this tap is dropped.
		if(isDeletingFriend()) {
			// 正在发送删除好友消息
			return;
		}
		
		// 显示进度提示动画
		DoLoadLogoShow(null, R.string.str_sending_data);
		
		// 设置正在删除好友状态
		setDeleteFriendState(true);
		// 发送删除好友请求
		if(!doRequestDeleteFriend()) {
			// 删除好友请求失败
			setDeleteFriendState(false);
			// 隐藏进度动画
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_delete_friend);		
		}
	}
	
	/**
	 * 向服务端发送删除好友请求
	 */
	private boolean doRequestDeleteFriend() {
		boolean bResult = false;
		// Same URL as the add request; only the request type set below differs.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfAddRemoveFriend(),
				SysConfigInfo.get().GetCurUserID(),
				DYOtherUserManager.get().getOtherUserID());

		SCHttpMission mission = new SCHttpMission();
		URL httpurl;
		try {
			httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(4);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					// Posts the reply text, or a failure message, to mHandler so the delete branch
					// runs on its Looper thread.
					if (succesed) {
						// 发送删除好友成功消息
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_OTHERUSERVIEW_DELFRIEND_FINISHED,
								strInfo).sendToTarget();
					} else {
						// 发送删除好友失败消息
						mHandler.obtainMessage(MSG_OTHERUSERVIEW_DELFRIEND_FAILED,
								null).sendToTarget();
					}
				}
				
				// Cancellation is reported as a failed removal.
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// 发送删除好友失败消息
					mHandler.obtainMessage(MSG_OTHERUSERVIEW_DELFRIEND_FAILED,
							null).sendToTarget();
				}
			});			
			// If this stays false, doDeleteFriend resets the flag and dialog itself, since no
			// callback is expected.
			if(SCHttpWorker.get().addMission(mission, 
					0)) 
			{
				bResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}	
	
	/**
	 * 发送私信
	 */
	private void doSendMessage() {
		// Copies the viewed user's ID, alias and head address into DYPrivateMsgManager before the
		// chat view is shown.
		DYPrivateMsgManager.get().setToUserID(
				DYOtherUserManager.get().getOtherUserID());
		DYPrivateMsgManager.get().setToUserNickname(
				DYOtherUserManager.get().getOtherUserAlias());
		// Gender is passed as the constant 1; nothing about the viewed user is read for it.
		DYPrivateMsgManager.get().setToUserGender(
				1);
		DYPrivateMsgManager.get().setToUserHeadAddr(
				DYOtherUserManager.get().getOtherUserHeadAddr());
		// Records this module's ID as the chat's parent view ID.
		DYPrivateMsgManager.get().setParentViewID(getModuleViewID());
		// 此聊天不是从好友列表打开的：没有要随消息更新的好友行
		DYPropertyShowManager.get().setCurChatFriend(null);
		DYSwitchViewManager.get().ShowChildModuleView(
				DYPrivateMessageView.ID_MODULE_VIEW);
	}
}

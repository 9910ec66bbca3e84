/*
 * Builds and runs the personal-center screen: a title bar with an option button, a top banner with
 * a day or night background, three animated cloud layers and a round head image, and a scrolling
 * list of menu rows that each open another module view through DYSwitchViewManager.
 * createModuleView inflates the layout and sizes every part from the screen width and height.
 * afterShowModuleView loads images, starts the cloud animations and posts a delayed, timestamped
 * message that swaps cloud 2 from its start animation to its main one; afterHideModuleView cancels
 * the animations and clears the timestamp so a pending message is ignored. The head image is
 * fetched through DownloadImgHandler and applied by a listener that matches each mission ID
 * against the current user's head address.
 */
package com.soldafen.dayuan.moduleviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYConsigneeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOrderManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.utils.ShareToSocialUtil;
import com.soldafen.dayuan.views.DYSocialShareDialog;
import com.brasarel.bean.SCUserBaseInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class DYPersonalCenterView extends DYBaseModuleView {
	/**
	 * Taken from the Class object's identity hash, so the value is fixed within one process but
	 * can differ between runs; getModuleViewID returns it, and other views open this one with it.
	 */
	public final static int ID_MODULE_VIEW = DYPersonalCenterView.class
			.hashCode();

	private static final float m_fHeadHeightScale = 0.1068f; // 占屏幕高度的大小
	private static final float m_fHeadTopMarginHeightScale = 0.0365f; // 相对于屏幕高度的顶高
	private static final float m_fItemImageWidhtScale = 0.0713f; // 图片相对于屏幕宽度占比
	private static final float m_fTopImageHeightScale = 0.4722f; // 顶部图片高度相对于屏幕宽度占比

	private SGRelativeLayout m_centerRoot = null;

	private RelativeLayout m_layoutTop = null;
	private SGCustomLoadImageView m_imgTopBK = null;
	private SGCustomLoadImageView m_imgCloud1BK = null;
	private SGCustomLoadImageView m_imgCloud2BK = null;
	private SGCustomLoadImageView m_imgCloud3BK = null;

	private SGCustomLoadImageView m_imgHead = null;

	private LinearLayout m_layoutChangeAuth = null;
	private SGCustomLoadImageView m_imgAuth = null;
	private TextView m_txtCurAuth = null;

	private Animation m_animCloud1 = null;
	private Animation m_animCloud2 = null;
	private Animation m_animCloud3 = null;
	private Animation m_animCloud2Init = null;

	private LinearLayout m_layoutMyWallet = null;
	private SGCustomLoadImageView m_imgMyWallet = null;

	private LinearLayout m_layoutMyOrder = null;
	private SGCustomLoadImageView m_imgMyOrder = null;

	private LinearLayout m_layoutReturnGoods = null;
	private SGCustomLoadImageView m_imgReturnGoods = null;

	private LinearLayout m_layoutMyFriends = null;
	private SGCustomLoadImageView m_imgMyFriends = null;

	private LinearLayout m_layoutMyActivity = null;
	private SGCustomLoadImageView m_imgMyActivity = null;

	private LinearLayout m_layoutMyForumThread = null;
	private SGCustomLoadImageView m_imgMyForumThread = null;

	private LinearLayout m_layoutMyUsedMarket = null;
	private SGCustomLoadImageView m_imgMyUsedMarket = null;

	private LinearLayout m_layoutInviteFriend = null;
	private SGCustomLoadImageView m_imgInviteFriend = null;

	private LinearLayout m_layoutConsignee = null;
	private SGCustomLoadImageView m_imgConsignee = null;
	
	// 当前动画时间
	private long m_lCurAnimTime = 0;
	/**
	 * Guards m_lCurAnimTime, the token shared by afterShowModuleView (sets it to the show time),
	 * afterHideModuleView (sets 0) and the handler (reads it to decide whether a delayed message
	 * is still current).
	 */
	private ReentrantLock m_lockAnimTime = new ReentrantLock();
	/**
	 * Writes the animation token under the lock.
	 */
	private void setCurAnimTime(long lCurAnimTime) {
		m_lockAnimTime.lock();
		m_lCurAnimTime = lCurAnimTime;
		m_lockAnimTime.unlock();
	}
	/**
	 * Reads the token under the lock and returns a copy taken while the lock was held.
	 */
	private long getCurAnimTime() {
		long lCurAnimTime = 0;
		m_lockAnimTime.lock();
		lCurAnimTime = m_lCurAnimTime;
		m_lockAnimTime.unlock();
		
		return lCurAnimTime;
	}
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_optionItem = null;

	/**
	 * Delay in milliseconds (19 s) between showing the view and replacing cloud 2's start
	 * animation with m_animCloud2.
	 */
	private int m_nFirstCloud2AnimTimeInteval = 19000;
	/**
	 * The only message code the handler acts on; afterShowModuleView posts it.
	 */
	private final int MSG_PERSONAL_CENTER_CLOUD2_ANIM = 1;
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
	 * view, and handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PERSONAL_CENTER_CLOUD2_ANIM:
				{
					long lTime = getCurAnimTime();
					Long lObj = (Long)msg.obj;
					// msg.obj holds the show time posted with the message; lTime is boxed for
					// equals, which compares values. Example: shown at 1000, the message carries
					// 1000; if the view is hidden (token 0) or shown again at 5000 before it
					// arrives, 1000 no longer matches and the message is dropped.
					if (lObj != null && lObj.equals(lTime)) {
						// The start animation is cancelled and detached before m_animCloud2 is
						// attached, so only one animation drives cloud 2.
						m_animCloud2Init.cancel();
						m_imgCloud2BK.clearAnimation();
						m_imgCloud2BK.setAnimation(m_animCloud2);
						m_animCloud2.startNow();
					} else {
						// 已过期的动画消息
						return false;
					}
				}
				break;
			}

			return true;
		}
	});
	
	// 创建视图
	@SuppressLint("InflateParams")
	@Override
	public void createModuleView(Context context) {
		// 根布局
		m_centerRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_moduleview_personal_center, null);

		// 标题栏
		m_titleBar = (SGBarView) m_centerRoot
				.findViewById(R.id.personalcenter_view_titlebar);
		// 设置高度
		RelativeLayout.LayoutParams titleLayutParams = (RelativeLayout.LayoutParams) m_titleBar
				.getLayoutParams();
		// Title bar height is 8.33% of screen height, rounded by adding 0.5 before truncation; on
		// a 1920-px screen 1920*0.0833+0.5 = 160.436, giving 160. The banner and scroll view
		// margins below repeat this value so they start right under the bar.
		titleLayutParams.height = (int) (SGContextFactory.getScreenHeight()
				* 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(titleLayutParams);
		// m_BarItemListener receives bar touches; it compares against m_optionItem, which is
		// created just below.
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar
				.SetTitle(DYMainActivity.m_mainActivity.getResources()
						.getString(R.string.str_personal_center));

		m_optionItem = new SGBarView.SGBarItem(context);
		m_optionItem.SetImageID(R.drawable.sc_personal_option_icon);
		// Added at slot 3; touches on it are recognised by identity in m_BarItemListener.
		m_titleBar.AddBarItem(m_optionItem, 3);

		m_titleBar.SetPaddingRight(0.0217f);

		// Banner height scales with screen width, not height: on a 1080-px-wide screen
		// 1080*0.4722+0.5 = 510.476, giving 510.
		int nTopImageHeight = (int) (SGContextFactory.getScreenWidth()
				* m_fTopImageHeightScale + 0.5f);

		// 上端头部
		m_layoutTop = (RelativeLayout) (m_centerRoot
				.findViewById(R.id.personalcenter_view_top_layout));
		RelativeLayout.LayoutParams topParams = (RelativeLayout.LayoutParams) m_layoutTop
				.getLayoutParams();
		topParams.height = nTopImageHeight;
		topParams.topMargin = (int) (SGContextFactory.getScreenHeight()
				* 0.0833f + 0.5f);
		m_layoutTop.setLayoutParams(topParams);

		m_imgTopBK = (SGCustomLoadImageView) (m_centerRoot
				.findViewById(R.id.personalcenter_view_top_image));
		m_imgTopBK.setDrawMode(3);
		m_imgCloud1BK = (SGCustomLoadImageView) (m_centerRoot
				.findViewById(R.id.personalcenter_view_colud1_image));
		m_imgCloud1BK.SetCustomImageID(R.drawable.sc_personal_cloud1, 1);
		m_imgCloud1BK.setDrawMode(3);

		m_imgCloud2BK = (SGCustomLoadImageView) (m_centerRoot
				.findViewById(R.id.personalcenter_view_colud2_image));
		m_imgCloud2BK.SetCustomImageID(R.drawable.sc_personal_cloud2, 1);
		m_imgCloud2BK.setDrawMode(3);

		m_imgCloud3BK = (SGCustomLoadImageView) (m_centerRoot
				.findViewById(R.id.personalcenter_view_colud3_image));
		m_imgCloud3BK.SetCustomImageID(R.drawable.sc_personal_cloud3, 1);
		m_imgCloud3BK.setDrawMode(3);
		// 动画
		m_animCloud1 = AnimationUtils.loadAnimation(context,
				R.anim.personal_center_colud1_anim);
		m_animCloud2 = AnimationUtils.loadAnimation(context,
				R.anim.personal_center_colud2_anim);
		m_animCloud3 = AnimationUtils.loadAnimation(context,
				R.anim.personal_center_colud3_anim);
		// Cloud 2 first plays this start animation; the delayed handler message later cancels it
		// and starts m_animCloud2.
		m_animCloud2Init = AnimationUtils.loadAnimation(context,
				R.anim.personal_center_colud2_init_anim);

		m_imgHead = (SGCustomLoadImageView) (m_centerRoot
				.findViewById(R.id.personalcenter_view_head_image));
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) m_imgHead
				.getLayoutParams();
		// The head is a square whose side follows screen height: 1920*0.1068+0.5 = 205.556, giving
		// 205 for both width and height; the top margin is 1920*0.0365+0.5 = 70.58, giving 70.
		imgParams.height = (int) (SGContextFactory.getScreenHeight()
				* m_fHeadHeightScale + 0.5f);
		imgParams.width = imgParams.height;
		imgParams.topMargin = (int) (SGContextFactory.getScreenHeight()
				* m_fHeadTopMarginHeightScale + 0.5f);
		m_imgHead.setLayoutParams(imgParams);
		m_imgHead.setDrawMode(1);
		m_imgHead.setHeadImage();
		m_imgHead.setBorderColor(Color.WHITE);
		m_imgHead.setBorderWidth(3);
		// Tapping the head opens the personal info view.
		m_imgHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DYSwitchViewManager.get().ShowChildModuleView(
						DYMineInfoView.ID_MODULE_VIEW, true);
			}
		});

		// Every menu icon below is a square of this side: 1080*0.0713+0.5 = 77.504, giving 77.
		int nItemImageWidth = (int) (m_fItemImageWidhtScale
				* SGContextFactory.getScreenWidth() + 0.5f);
		ScrollView mainScroll = (ScrollView) m_centerRoot
				.findViewById(R.id.personalcenter_view_main_scroll);
		RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams) mainScroll
				.getLayoutParams();
		// The scroll area starts below the title bar plus banner and its height is 81.21% of the
		// screen height minus the banner. Example at 1920x1080: top = 160+510 = 670, height =
		// (int)(1559.232+0.5) - 510 = 1559 - 510 = 1049.
		mainParams.topMargin = (int) (SGContextFactory.getScreenHeight()
				* 0.0833f + 0.5f) + nTopImageHeight;
		mainParams.height = (int) (SGContextFactory.getScreenHeight()
				* 0.8121f + 0.5f) - nTopImageHeight;
		mainScroll.setLayoutParams(mainParams);
		// 设置主体显示时的属性
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);

		m_layoutChangeAuth = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_changeauth_layout);
		m_imgAuth = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_changeauth_img);
		LinearLayout.LayoutParams authParams = (LinearLayout.LayoutParams) m_imgAuth
				.getLayoutParams();
		authParams.width = nItemImageWidth;
		authParams.height = nItemImageWidth;
		m_imgAuth.setLayoutParams(authParams);
		m_imgAuth.setDrawMode(1);
		m_imgAuth.SetCustomImageID(R.drawable.sc_personal_changeauth_icon, 1);
		m_txtCurAuth = (TextView) m_centerRoot
				.findViewById(R.id.personalcenter_view_changeauth_text);
		m_layoutChangeAuth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Environment 2 is set on the room-select manager before the switch, so the
				// manager already holds that value when the community selector is shown.
				DYRoomSelectManager.get().setEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYSelectCommunityView.ID_MODULE_VIEW, true);
			}
		});

		m_layoutMyWallet = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_mywallet_layout);
		m_imgMyWallet = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_mywallet_img);
		LinearLayout.LayoutParams walletParams = (LinearLayout.LayoutParams) m_imgMyWallet
				.getLayoutParams();
		walletParams.width = nItemImageWidth;
		walletParams.height = nItemImageWidth;
		m_imgMyWallet.setLayoutParams(walletParams);
		m_imgMyWallet.setDrawMode(1);
		m_imgMyWallet.SetCustomImageID(R.drawable.sc_personal_mywallet_icon, 1);
		m_layoutMyWallet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().ShowChildModuleView(
						DYMyWalletView.ID_MODULE_VIEW, true);
			}
		});

		m_layoutMyOrder = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_myorder_layout);
		m_imgMyOrder = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_myorder_img);
		LinearLayout.LayoutParams orderParams = (LinearLayout.LayoutParams) m_imgMyOrder
				.getLayoutParams();
		orderParams.width = nItemImageWidth;
		orderParams.height = nItemImageWidth;
		m_imgMyOrder.setLayoutParams(orderParams);
		m_imgMyOrder.setDrawMode(1);
		m_imgMyOrder.SetCustomImageID(R.drawable.sc_personal_order_icon, 1);
		m_layoutMyOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orders and returns open the same DYMyOrderView; the only difference between the
				// two rows is this environment value, 1 here and 2 for returns.
				DYOrderManager.get().setEnvironment(1);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYMyOrderView.ID_MODULE_VIEW, true);
			}
		});

		m_layoutReturnGoods = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_returngoods_layout);
		m_imgReturnGoods = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_returngoods_img);
		LinearLayout.LayoutParams returnGoodsParams = (LinearLayout.LayoutParams) m_imgReturnGoods
				.getLayoutParams();
		returnGoodsParams.width = nItemImageWidth;
		returnGoodsParams.height = nItemImageWidth;
		m_imgReturnGoods.setLayoutParams(returnGoodsParams);
		m_imgReturnGoods.setDrawMode(1);
		m_imgReturnGoods.SetCustomImageID(R.drawable.sc_personal_return_goods,
				1);
		m_layoutReturnGoods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Environment 2 selects the returns variant of the shared order view; it must be
				// set before ShowChildModuleView, as with the orders row.
				DYOrderManager.get().setEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYMyOrderView.ID_MODULE_VIEW, true);
			}
		});

		m_layoutMyFriends = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_myfriends_layout);
		m_imgMyFriends = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_myfriends_img);
		LinearLayout.LayoutParams friendParams = (LinearLayout.LayoutParams) m_imgMyFriends
				.getLayoutParams();
		friendParams.width = nItemImageWidth;
		friendParams.height = nItemImageWidth;
		m_imgMyFriends.setLayoutParams(friendParams);
		m_imgMyFriends.setDrawMode(1);
		m_imgMyFriends.SetCustomImageID(R.drawable.sc_personal_myfriend_icon, 1);
		m_layoutMyFriends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().ShowChildModuleView(
						DYMyFriendsView.ID_MODULE_VIEW, true);
			}
		});

		m_layoutMyActivity = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_myactivity_layout);
		m_layoutMyActivity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Property-show environment 2 is set before opening the activity view; the forum
				// and used-market rows do the same before their own views.
				DYPropertyShowManager.get().setCurEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYUserActivityView.ID_MODULE_VIEW, true);
			}
		});
		m_imgMyActivity = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_myactivity_img);
		LinearLayout.LayoutParams activityParams = (LinearLayout.LayoutParams) m_imgMyActivity
				.getLayoutParams();
		activityParams.width = nItemImageWidth;
		activityParams.height = nItemImageWidth;
		m_imgMyActivity.setLayoutParams(activityParams);
		m_imgMyActivity.setDrawMode(1);
		m_imgMyActivity.SetCustomImageID(
				R.drawable.sc_personal_myactivity_icon, 1);

		m_layoutMyForumThread = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_myforumthread_layout);
		m_layoutMyForumThread.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DYPropertyShowManager.get().setCurEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYForumThreadView.ID_MODULE_VIEW, true);
			}
		});
		m_imgMyForumThread = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_myforumthread_img);
		LinearLayout.LayoutParams forumthreadParams = (LinearLayout.LayoutParams) m_imgMyForumThread
				.getLayoutParams();
		forumthreadParams.width = nItemImageWidth;
		forumthreadParams.height = nItemImageWidth;
		m_imgMyForumThread.setLayoutParams(forumthreadParams);
		m_imgMyForumThread.setDrawMode(1);
		m_imgMyForumThread.SetCustomImageID(
				R.drawable.sc_personal_myforumthread_icon, 1);

		m_layoutMyUsedMarket = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_myusedmarket_layout);
		m_layoutMyUsedMarket.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DYPropertyShowManager.get().setCurEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYUsedMarketView.ID_MODULE_VIEW, true);
			}
		});
		m_imgMyUsedMarket = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_myusedmarket_img);
		LinearLayout.LayoutParams usedmarketParams = (LinearLayout.LayoutParams) m_imgMyUsedMarket
				.getLayoutParams();
		usedmarketParams.width = nItemImageWidth;
		usedmarketParams.height = nItemImageWidth;
		m_imgMyUsedMarket.setLayoutParams(usedmarketParams);
		m_imgMyUsedMarket.setDrawMode(1);
		m_imgMyUsedMarket.SetCustomImageID(
				R.drawable.sc_personal_usedmarket_icon, 1);

		m_layoutInviteFriend = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_invitefriend_layout);
		m_layoutInviteFriend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new share dialog; the chosen share type is handled by
				// m_shareListener.
				DYSocialShareDialog mDialog = new DYSocialShareDialog(
						DYMainActivity.m_mainActivity,
						R.style.SocialShareDialog, m_shareListener);
				mDialog.setTitle(DYMainActivity.m_mainActivity.getResources()
						.getString(R.string.str_invite_friend));
				mDialog.show();
			}
		});
		m_imgInviteFriend = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_invitefriend_img);
		LinearLayout.LayoutParams inviteParams = (LinearLayout.LayoutParams) m_imgInviteFriend
				.getLayoutParams();
		inviteParams.width = nItemImageWidth;
		inviteParams.height = nItemImageWidth;
		m_imgInviteFriend.setLayoutParams(inviteParams);
		m_imgInviteFriend.setDrawMode(1);
		m_imgInviteFriend.SetCustomImageID(
				R.drawable.sc_personal_invitefriend_icon, 1);

		m_layoutConsignee = (LinearLayout) m_centerRoot
				.findViewById(R.id.personalcenter_view_consigneeinfo_layout);
		m_layoutConsignee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address view is opened with a null select listener, so any selection
				// callback previously set on the consignee manager is not carried into it.
				DYConsigneeManager.get().setSelectListener(null);
				DYSwitchViewManager.get().ShowChildModuleView(
						DYAddressManageView.ID_MODULE_VIEW, true);
			}
		});
		m_imgConsignee = (SGCustomLoadImageView) m_centerRoot
				.findViewById(R.id.personalcenter_view_consigneeinfo_img);
		LinearLayout.LayoutParams consigneeParams = (LinearLayout.LayoutParams) m_imgConsignee
				.getLayoutParams();
		consigneeParams.width = nItemImageWidth;
		consigneeParams.height = nItemImageWidth;
		m_imgConsignee.setLayoutParams(consigneeParams);
		m_imgConsignee.setDrawMode(1);
		m_imgConsignee.SetCustomImageID(
				R.drawable.sc_personal_consignee_icon, 1);
	}

	// [function] 返回模块视图ID
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	// [function] 返回根视图
	@Override
	public View getModuleView() {
		return m_centerRoot;
	}

	/**
	 * Runs each time the view is shown: marks the root as showing, enables the bottom area, loads
	 * the banner and icons, refreshes the head when a user is logged in, restarts the clouds and
	 * posts the timestamped swap message.
	 */
	@Override
	public void afterShowModuleView() {
		m_centerRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(true);
		m_titleBar.AfterShow();

		// 读取当前时间
		Calendar nowDate = Calendar.getInstance();
		nowDate.setTime(new Date());
		// Hours 6 through 19 inclusive pick the day banner: 19:59 gives hour 19 (day); 20:00 and
		// 5:59 give night.
		int nHour = nowDate.get(Calendar.HOUR_OF_DAY);
		// 6-19为白天，其他情况为深夜
		if (nHour >= 6 && nHour <= 19) {
			m_imgTopBK.ReloadImage(R.drawable.sc_personal_day_bk);
		} else {
			m_imgTopBK.ReloadImage(R.drawable.sc_personal_night_bk);
		}
		m_imgTopBK.AfterShow();
		m_imgHead.AfterShow();
		m_imgAuth.AfterShow();
		m_imgMyWallet.AfterShow();
		m_imgMyOrder.AfterShow();
		m_imgReturnGoods.AfterShow();
		m_imgMyFriends.AfterShow();
		m_imgMyActivity.AfterShow();
		m_imgMyForumThread.AfterShow();
		m_imgMyUsedMarket.AfterShow();
		m_imgInviteFriend.AfterShow();
		m_imgConsignee.AfterShow();
		// Without current user data the head keeps whatever image it already holds.
		SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
		if (curUser != null) {
			updateUserHead(curUser.getHeadPath());
		}
		// 云层动画
		m_imgCloud1BK.AfterShow();
		m_imgCloud2BK.AfterShow();
		m_imgCloud3BK.AfterShow();
		// Old animations are cleared first so a repeated show does not leave an earlier animation
		// object attached to a cloud.
		m_imgCloud1BK.clearAnimation();
		m_imgCloud2BK.clearAnimation();
		m_imgCloud3BK.clearAnimation();

		m_imgCloud1BK.setAnimation(m_animCloud1);
		m_imgCloud2BK.setAnimation(m_animCloud2Init);
		m_imgCloud3BK.setAnimation(m_animCloud3);

		m_animCloud1.startNow();
		m_animCloud2Init.startNow();
		m_animCloud3.startNow();

		// The token is stored before the message is posted, so the handler sees the matching value
		// when the message fires 19 s later.
		long lCurTime = new Date().getTime();
		setCurAnimTime(lCurTime);
		Message msg = new Message();
		msg.what = MSG_PERSONAL_CENTER_CLOUD2_ANIM;
		msg.obj = lCurTime;
		mHandler.sendMessageDelayed(msg, m_nFirstCloud2AnimTimeInteval);
	}

	/**
	 * Runs when the view is hidden; setting the token to 0 first makes any pending cloud-swap
	 * message stale before anything else is torn down.
	 */
	@Override
	public void afterHideModuleView() {
		setCurAnimTime(0);
		m_titleBar.AfterHide();
		// 取消动画
		m_animCloud1.cancel();
		m_animCloud2.cancel();
		m_animCloud2Init.cancel();
		m_animCloud3.cancel();
		m_imgCloud1BK.AfterHide();
		m_imgCloud2BK.AfterHide();
		m_imgCloud3BK.AfterHide();

		m_centerRoot.setShowing(false);
		// The banner bitmap is released here; afterShowModuleView reloads it according to the
		// hour.
		m_imgTopBK.ReloadImageBitmap(null);
		m_imgHead.AfterHide();
		m_imgAuth.AfterHide();
		m_imgMyWallet.AfterHide();
		m_imgMyOrder.AfterHide();
		m_imgReturnGoods.AfterHide();
		m_imgMyFriends.AfterHide();
		m_imgMyActivity.AfterHide();
		m_imgMyForumThread.AfterHide();
		m_imgMyUsedMarket.AfterHide();
		m_imgInviteFriend.AfterHide();
		m_imgConsignee.AfterHide();
		// The head bitmap is cleared after AfterHide; the next show or refresh restores it through
		// updateUserHead.
		m_imgHead.ReloadImageBitmap(null);
	}

	// [function] 返回按钮按下
	@Override
	public boolean backBtnPressed() {
		// Releases the head bitmap before returning false to the caller.
		m_imgHead.ReloadImageBitmap(null);
		return false;
	}

	// [function] 刷新界面
	@Override
	public void forceRefresh() {
		// Fills the two-line community/room label and reloads the head; nothing changes when there
		// is no current user.
		SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
		if (curUser != null) {
			String strCurCommuName = curUser.getCommuName();

			String strCurCommuRoom = curUser.getUserRoomDesc();
			if (strCurCommuName == null) {
				strCurCommuName = "";
			}
			// Null parts become empty strings, so a null community with room "3-201" shows as an
			// empty first line followed by "3-201".
			if (strCurCommuRoom == null) {
				strCurCommuRoom = "";
			}
			// 显示用户的小区和房间
			m_txtCurAuth.setText(String.format("%s\n%s", strCurCommuName,
					strCurCommuRoom));
			updateUserHead(curUser.getHeadPath());
		}
	}

	// [function] 更新头像
	private void updateUserHead(String strHeadAddr) {
		// A null address shows the bundled default head at once, without a download.
		if (strHeadAddr == null) {
			m_imgHead.setDrawMode(1);
			m_imgHead.setImage(DYGeneralImageRes.get()
					.getUserHeadImageBitmap());
			m_imgHead.invalidate();
		} else {
			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
			if (nFileNameIndex >= 0) {
				String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
				String strLocalDir = String.format("%s/%s",
						DYCacheFactory.get().getThumbImageCacheRoot(), "/head");

				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
				// The mission ID is the address's String.hashCode; m_headImgDownloadListener
				// applies a result only when that ID equals the hash of the current user's head
				// thumbnail address.
				mission.setMissionID(strHeadAddr.hashCode());
				mission.setHttpAddr(strHeadAddr);
				mission.setLocalDir(strLocalDir);
				mission.setLocalName(strFileName);
				mission.setListener(m_headImgDownloadListener);

				DownloadImgHandler.get().AddHeadMissionToList(mission,
						m_imgHead);
			} else {
				m_imgHead.setDrawMode(1);
				m_imgHead.setImage(DYGeneralImageRes.get()
						.getUserHeadImageBitmap());
				m_imgHead.invalidate();
			}
		}
	}

	// 选项按钮事件
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the option item reacts, opening the option view; the other three callbacks do
			// nothing.
			if (item == m_optionItem) {
				DYSwitchViewManager.get().ShowChildModuleView(
						DYOptionView.ID_MODULE_VIEW, true);
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
		}

		@Override
		public void onBarTitleTouched() {
		}

	};

	// 邀请好友框事件
	private DYSocialShareDialog.OnSocialShareDlgListener m_shareListener = new DYSocialShareDialog.OnSocialShareDlgListener() {

		// nType 1 shares to Weibo with the welcome image, 2 and 3 share a page to WeChat and
		// differ only in the final boolean, 4 sends an SMS, and any other value is ignored. Each
		// image is decoded with 8 and recycled right after the share call returns, using the same
		// resource ID and 8.
		@Override
		public void onShareSeled(int nType) {
			switch (nType) {
			case 1: {
				Bitmap bitmap = SGImageFactory.get()
						.decodeResourceBySafeMode(
								DYMainActivity.m_mainActivity.getResources(),
								R.drawable.welcome_bk,
								8);
				ShareToSocialUtil.get().doSendMediaToWeibo(
						"http://www.app-share.example/scserver/index.html",
						DYMainActivity.m_mainActivity.getResources().getString(
								R.string.str_invite_desc), bitmap, "", "");
				SGImageFactory.get().recycleImage(R.drawable.welcome_bk,
						8);
			}
				break;
			case 2: // 分享到微信
			{
				Bitmap bitmap = SGImageFactory.get()
						.decodeResourceBySafeMode(
								DYMainActivity.m_mainActivity.getResources(),
								R.drawable.app, 8);
				ShareToSocialUtil.get().doSendPageToWeixin(
						"http://www.app-share.example/scserver/index.html",
						DYMainActivity.m_mainActivity.getResources().getString(
								R.string.app_name),
						DYMainActivity.m_mainActivity.getResources().getString(
								R.string.str_invite_desc), bitmap, true);
				SGImageFactory.get().recycleImage(R.drawable.app,
						8);
			}
				break;
			case 3: // 分享到微信
			{
				Bitmap bitmap = SGImageFactory.get()
						.decodeResourceBySafeMode(
								DYMainActivity.m_mainActivity.getResources(),
								R.drawable.app, 8);
				ShareToSocialUtil.get().doSendPageToWeixin(
						"http://www.app-share.example/scserver/index.html",
						DYMainActivity.m_mainActivity.getResources().getString(
								R.string.app_name),
						DYMainActivity.m_mainActivity.getResources().getString(
								R.string.str_invite_desc), bitmap, false);
				SGImageFactory.get().recycleImage(R.drawable.app,
						8);
			}
				break;
			case 4:
				// The SMS body is the invite text, a CRLF, then the APK download link.
				ShareToSocialUtil.get().doSendMsgToSms(
						String.format(
								"%s\r\n%s",
								DYMainActivity.m_mainActivity
										.getResources().getString(
												R.string.str_invite_desc),
								"http://www.app-share.example/scserver/apk/dayuan.apk"));
				break;
			default:
				break;
			}
		}
	};

	// 头像下载事件
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

		// Falls back to the default head only when the failed mission belongs to the current
		// user's thumbnail address; results for other addresses are ignored. The int hash is
		// widened to long for the comparison.
		@Override
		public void onFailed(long lMissionID) {
			String strCurHeadAddr = SysConfigInfo.get()
					.GetCurUserHeadThumbAddr();
			if (lMissionID == strCurHeadAddr.hashCode()) {
				m_imgHead.setDrawMode(1);
				m_imgHead.setImage(DYGeneralImageRes.get()
						.getUserHeadImageBitmap());
				m_imgHead.invalidate();
			}
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			String strCurHeadAddr = SysConfigInfo.get()
					.GetCurUserHeadThumbAddr();
			// On a matching success, the head switches to draw mode 3, loads the downloaded file
			// from strImagePath and calls AfterShow to display it.
			if (lMissionID == strCurHeadAddr.hashCode()) {
				m_imgHead.setDrawMode(3);
				// 显示图片
				m_imgHead.SetCustomImage(0, strImagePath, 7);
				m_imgHead.AfterShow();
			}
		}

	};
}

/*
 * Runs every page change of the app inside one root RelativeLayout. Module views are created on
 * demand by ID and cached, and a LinkedList holds the stack of module views now attached to the
 * root; its last entry is the visible page, and an empty list means the home view shows. Each show
 * or back request checks and sets a page-switching flag, starts an enter or exit animation and
 * posts a delayed Handler message. handleMessage then finishes the switch: it removes covered
 * views, calls the module lifecycle hooks and clears the flag. The five-item bottom bar highlights
 * one tab and sends its clicks into the same switch methods, but only while the bottom-valid flag
 * is set.
 */
package com.soldafen.dayuan.envi;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.handler.CommuBaseInfoHandler;
import com.soldafen.dayuan.handler.GeneralInfoVersionHandler;
import com.soldafen.dayuan.moduleviews.DYAddBankCardView;
import com.soldafen.dayuan.moduleviews.DYAddressEditView;
import com.soldafen.dayuan.moduleviews.DYAddressManageView;
import com.soldafen.dayuan.moduleviews.DYAnnouDetailView;
import com.soldafen.dayuan.moduleviews.DYAnnounceView;
import com.soldafen.dayuan.moduleviews.DYApplicantView;
import com.soldafen.dayuan.moduleviews.DYAttachViews;
import com.soldafen.dayuan.moduleviews.DYBankCardDetailView;
import com.soldafen.dayuan.moduleviews.DYBaseModuleView;
import com.soldafen.dayuan.moduleviews.DYCheapDetailView;
import com.soldafen.dayuan.moduleviews.DYCheapView;
import com.soldafen.dayuan.moduleviews.DYDateSelectView;
import com.soldafen.dayuan.moduleviews.DYDownLoadQRCodeView;
import com.soldafen.dayuan.moduleviews.DYFixShopView;
import com.soldafen.dayuan.moduleviews.DYForumPostView;
import com.soldafen.dayuan.moduleviews.DYForumThreadView;
import com.soldafen.dayuan.moduleviews.DYGeneralReplyView;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYLoginView;
import com.soldafen.dayuan.moduleviews.DYMineInfoView;
import com.soldafen.dayuan.moduleviews.DYMoneyChangeRecordView;
import com.soldafen.dayuan.moduleviews.DYMyFriendsView;
import com.soldafen.dayuan.moduleviews.DYMyOrderDetailView;
import com.soldafen.dayuan.moduleviews.DYMyOrderView;
import com.soldafen.dayuan.moduleviews.DYMyWalletView;
import com.soldafen.dayuan.moduleviews.DYNeighbourView;
import com.soldafen.dayuan.moduleviews.DYNewCheapOrderView;
import com.soldafen.dayuan.moduleviews.DYNewWithdrawView;
import com.soldafen.dayuan.moduleviews.DYNicknameSetView;
import com.soldafen.dayuan.moduleviews.DYOptionView;
import com.soldafen.dayuan.moduleviews.DYOtherUserView;
import com.soldafen.dayuan.moduleviews.DYPersonalCenterView;
import com.soldafen.dayuan.moduleviews.DYPhoneNumberSetView;
import com.soldafen.dayuan.moduleviews.DYPostNewFixView;
import com.soldafen.dayuan.moduleviews.DYPostNewForumThreadView;
import com.soldafen.dayuan.moduleviews.DYPostNewPropertyQAView;
import com.soldafen.dayuan.moduleviews.DYPostNewUsedMarketInfoView;
import com.soldafen.dayuan.moduleviews.DYPostNewUserActivityView;
import com.soldafen.dayuan.moduleviews.DYPraiseUserView;
import com.soldafen.dayuan.moduleviews.DYPrivateMessageView;
import com.soldafen.dayuan.moduleviews.DYPropertyActivityDetailView;
import com.soldafen.dayuan.moduleviews.DYPropertyActivityView;
import com.soldafen.dayuan.moduleviews.DYPropertyChargeView;
import com.soldafen.dayuan.moduleviews.DYPropertyMainView;
import com.soldafen.dayuan.moduleviews.DYPropertyPayRecordView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceDetailView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceView;
import com.soldafen.dayuan.moduleviews.DYPropertyQAPostView;
import com.soldafen.dayuan.moduleviews.DYPropertyQAView;
import com.soldafen.dayuan.moduleviews.DYRechargeView;
import com.soldafen.dayuan.moduleviews.DYRegisterView;
import com.soldafen.dayuan.moduleviews.DYRemainChangeView;
import com.soldafen.dayuan.moduleviews.DYReturnGoodsView;
import com.soldafen.dayuan.moduleviews.DYRoomOwnerAuthView;
import com.soldafen.dayuan.moduleviews.DYSelectBankCardView;
import com.soldafen.dayuan.moduleviews.DYSelectBankView;
import com.soldafen.dayuan.moduleviews.DYSelectBuildingView;
import com.soldafen.dayuan.moduleviews.DYSelectCommunityView;
import com.soldafen.dayuan.moduleviews.DYSelectImagePathView;
import com.soldafen.dayuan.moduleviews.DYSelectRoomView;
import com.soldafen.dayuan.moduleviews.DYSelectUnitView;
import com.soldafen.dayuan.moduleviews.DYSetNewPasswordView;
import com.soldafen.dayuan.moduleviews.DYSetWithdrawPasswordView;
import com.soldafen.dayuan.moduleviews.DYShopDetailView;
import com.soldafen.dayuan.moduleviews.DYShopScoreView;
import com.soldafen.dayuan.moduleviews.DYShopView;
import com.soldafen.dayuan.moduleviews.DYUsedMarketDetailView;
import com.soldafen.dayuan.moduleviews.DYUsedMarketView;
import com.soldafen.dayuan.moduleviews.DYUserActivityPostView;
import com.soldafen.dayuan.moduleviews.DYUserActivityView;
import com.soldafen.dayuan.moduleviews.DYWalletPayView;
import com.soldafen.dayuan.moduleviews.DYWebBrowseView;
import com.soldafen.dayuan.moduleviews.DYWelcomeView;
import com.soldafen.dayuan.moduleviews.DYYellowPageView;
import com.cyrovan.generalhandler.SGContextFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Singleton: the constructor is private, so the only instance is the one get() creates and keeps
 * in switchViewManager.
 */
public class DYSwitchViewManager {
	/**
	 * Taken from the Class object's hash code when the class loads, so it stays fixed for the life
	 * of the process; getModuleViewByID has no branch for it.
	 */
	public static final int ID_MODULE_VIEW = DYSwitchViewManager.class.hashCode(); //模块ID
	/**
	 * Share of the screen height given to the bottom bar. For a 1920 px screen, initBottomBar
	 * gives a height of (int)(200.832 + 0.5) = 201 and a top margin of (int)(1719.168 + 0.5) =
	 * 1719, which together fill exactly 1920.
	 */
	public static final float m_fBottomBarHeightScale = 0.1046f; //底部条高度比例
	/**
	 * Side of each square tab icon as a share of the screen height; on a 1920 px screen it is
	 * (int)(115.2 + 0.5) = 115 px.
	 */
	private final float m_fBottomImageHeightScale = 0.06f; //底部图标高度比例
	
	/**
	 * Set on the first get() call and kept for the rest of the process.
	 */
	private static DYSwitchViewManager switchViewManager = null; //实例对象
	/**
	 * Startup image in the root layout. The first page that finishes entering (welcome, first
	 * community pick or home) removes it from m_root and sets it to null; null then means the
	 * removal is done and must not be repeated.
	 */
	private ImageView m_imageStartup = null; //加载启动界面
	/**
	 * Inflated once in init with no parent. It becomes the activity content only through
	 * ShowRootView, and every module view and the home view are added to it as children.
	 */
	private RelativeLayout m_root = null; //根布局，用于切换Layout
	private LinearLayout m_bottomBar = null; //底部条
	/**
	 * These icon and label fields stay null until initBottomBar runs. Each tab method sets one
	 * pressed bitmap and one pressed text colour and resets the other four, so exactly one tab
	 * looks selected after any such call.
	 */
	private ImageView m_bottomHomeImage = null; //主页图标
	private ImageView m_bottomPropertyImage = null; //物业图标
	private ImageView m_bottomNeighbourImage = null; //邻里图标
	private ImageView m_bottomDiscoveryImage = null; //发现图标
	private ImageView m_bottomMineImage = null; //我的图标
	private TextView m_bottomHomeText = null; //主页文字
	private TextView m_bottomPropertyText = null; //物业文字
	private TextView m_bottomNeighbourText = null; //邻里文字
	private TextView m_bottomDiscoveryText = null; //发现文字
	private TextView m_bottomMineText = null; //我的文字
	/**
	 * Checked by every bottom-bar click handler. While it is false, tab clicks do nothing at all;
	 * it starts false, so some caller must set it true before the tabs respond.
	 */
	private boolean m_bottomValid = false; //根布局底部是否有效，正常可以用来跳转
	/**
	 * Guards only m_bottomValid, through setBottomValid and isBottomValid.
	 */
	private ReentrantLock m_lockBottomState = new ReentrantLock();
	private DYHomeView m_homeView = null; //主页
	/**
	 * When true, DoBackBtnPressed(boolean) returns false at once, so the back press is not
	 * intercepted here. ShowHomeView sets it back to false the first time it creates the home
	 * view.
	 */
	private boolean m_bNeedExitDirect = false; //是否直接退出应用程序，用来防止会后按钮进入缓存栈
	/**
	 * Cache of module views keyed by module ID. It is filled only inside getModuleViewByID under
	 * m_lockModuleViews and nothing here removes entries, so each module class is built once and
	 * then reused for every later show.
	 */
	private SparseArray<DYBaseModuleView> m_mapModuleViews = new SparseArray<DYBaseModuleView>(); //保存所有子模块对象, <ID, DYBaseModuleView*>
	/**
	 * Back stack of shown modules, in the same order they were added to m_root, so the last entry
	 * is drawn on top and is the current page. The home view is never put in this list. No lock
	 * guards it; the page-switching flag keeps two switches from changing it at the same time.
	 */
	private List<DYBaseModuleView> m_listLayout = new LinkedList<DYBaseModuleView>(); //用于保存当前显示模块列表
	private ReentrantLock m_lockModuleViews = new ReentrantLock();
	//私人自定义加载动画
	private Animation m_CurViewInAnimation = null;
	/**
	 * The three Animation objects are loaded once in init and shared by every view. Each switch
	 * calls clearAnimation on the target view before setAnimation and startNow, so a view does not
	 * keep an animation from an earlier switch.
	 */
	private Animation m_CurViewOutAnimation = null;
	private Animation m_HomeViewFirstInAnimation = null;
	/**
	 * Set true when a switch starts and cleared by the handler case that finishes it. While it is
	 * set, every Show method and DoBackBtnPressed ignore new requests; the back method still
	 * returns true, so the press is swallowed.
	 */
	private boolean m_bPageSwitching = false; //是否正在切换界面，切换过程中禁止再次切换
	private ReentrantLock m_lockPageSwitch = new ReentrantLock();
	
	private DYSwitchViewManager() {
		
	}
	
	/**
	 * The first call builds the instance and runs init. It does not lay out the bottom bar or set
	 * the content view, so callers still need initBottomBar and ShowRootView before the tabs or
	 * pages can be seen.
	 */
	public static DYSwitchViewManager get() {
		if (switchViewManager != null ) {
			return switchViewManager;
		} else {
			switchViewManager = new DYSwitchViewManager();
			// init reads the static main activity for inflation and animation loading, so that
			// activity must exist before the first get() call.
			switchViewManager.init();
			return switchViewManager;
		}
	}
	
	/**
	 * The lock makes the write visible to a reader on another thread through isBottomValid.
	 */
	public void setBottomValid(boolean bValid) {
		m_lockBottomState.lock();
		m_bottomValid = bValid;
		m_lockBottomState.unlock();
	}
	
	public boolean isBottomValid() {
		m_lockBottomState.lock();
		boolean bRet = m_bottomValid;
		m_lockBottomState.unlock();
		return bRet;
	}
	
	/**
	 * Must run after get(), which inflates m_bottomBar, and before any tab highlight method,
	 * because those methods use the icon and label fields that are only assigned here. The bar is
	 * pinned to the bottom of the screen through its top margin, and each of the five items gets a
	 * square icon, its unpressed bitmap and a click listener.
	 */
	public void initBottomBar() {
		RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		// Adding 0.5f before the int cast rounds to the nearest pixel rather than truncating.
		bottomParams.topMargin = (int)(SGContextFactory.getScreenHeight() * (1 - m_fBottomBarHeightScale) + 0.5f);
		bottomParams.height = (int)(SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5f);
		m_bottomBar.setLayoutParams(bottomParams);
		
		// Icons are sized from the screen height for both width and height, so they stay square
		// whatever the screen width.
		int nImageHeight = (int)(SGContextFactory.getScreenHeight() * m_fBottomImageHeightScale + 0.5f);
		
		//主页
		LinearLayout layoutHome = (LinearLayout) m_bottomBar.findViewById(R.id.root_bottom_item_home_layout);
		m_bottomHomeImage = (ImageView) m_bottomBar.findViewById(R.id.root_bottom_item_home_image);
		LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) m_bottomHomeImage.getLayoutParams();
		imgParams.width = nImageHeight;
		imgParams.height = nImageHeight;
		m_bottomHomeImage.setLayoutParams(imgParams);
		// Every tab starts with its unpressed bitmap; a pressed state appears only once a tab
		// method or ShowHomeView runs.
		m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomeImage());
		m_bottomHomeText = (TextView) m_bottomBar.findViewById(R.id.root_bottom_item_home_text);
		// The whole item layout takes the click, not just the icon, and the handler goes through
		// DoShowHome so the bottom-valid gate applies.
		layoutHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowHome();
			}
		});
		
		//物业
		LinearLayout layoutProperty = (LinearLayout) m_bottomBar.findViewById(R.id.root_bottom_item_property_layout);
		m_bottomPropertyImage = (ImageView) m_bottomBar.findViewById(R.id.root_bottom_item_property_image);
		LinearLayout.LayoutParams imgParams1 = (LinearLayout.LayoutParams) m_bottomPropertyImage.getLayoutParams();
		imgParams1.width = nImageHeight;
		imgParams1.height = nImageHeight;
		m_bottomPropertyImage.setLayoutParams(imgParams1);
		m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyImage());
		m_bottomPropertyText = (TextView) m_bottomBar.findViewById(R.id.root_bottom_item_property_text);
		layoutProperty.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowProperty();
			}
		});
		
		//邻里
		LinearLayout layoutNeighbour = (LinearLayout) m_bottomBar.findViewById(R.id.root_bottom_item_neighbour_layout);
		m_bottomNeighbourImage = (ImageView) m_bottomBar.findViewById(R.id.root_bottom_item_neighbour_image);
		LinearLayout.LayoutParams imgParams2 = (LinearLayout.LayoutParams) m_bottomNeighbourImage.getLayoutParams();
		imgParams2.width = nImageHeight;
		imgParams2.height = nImageHeight;
		m_bottomNeighbourImage.setLayoutParams(imgParams2);
		m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourImage());
		m_bottomNeighbourText = (TextView) m_bottomBar.findViewById(R.id.root_bottom_item_neighbour_text);
		layoutNeighbour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowNeighbour();
			}
		});
		
		//发现
		LinearLayout layoutDiscovery = (LinearLayout) m_bottomBar.findViewById(R.id.root_bottom_item_discovery_layout);
		m_bottomDiscoveryImage = (ImageView) m_bottomBar.findViewById(R.id.root_bottom_item_discovery_image);
		LinearLayout.LayoutParams imgParams3 = (LinearLayout.LayoutParams) m_bottomDiscoveryImage.getLayoutParams();
		imgParams3.width = nImageHeight;
		imgParams3.height = nImageHeight;
		m_bottomDiscoveryImage.setLayoutParams(imgParams3);
		m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryImage());
		m_bottomDiscoveryText = (TextView) m_bottomBar.findViewById(R.id.root_bottom_item_discovery_text);
		layoutDiscovery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowDiscovery();
			}
		});
		
		//我的
		LinearLayout layoutMine = (LinearLayout) m_bottomBar.findViewById(R.id.root_bottom_item_mine_layout);
		m_bottomMineImage = (ImageView) m_bottomBar.findViewById(R.id.root_bottom_item_mine_image);
		LinearLayout.LayoutParams imgParams4 = (LinearLayout.LayoutParams) m_bottomMineImage.getLayoutParams();
		imgParams4.width = nImageHeight;
		imgParams4.height = nImageHeight;
		m_bottomMineImage.setLayoutParams(imgParams4);
		m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMineImage());
		m_bottomMineText = (TextView) m_bottomBar.findViewById(R.id.root_bottom_item_mine_text);
		layoutMine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowMine();
			}
		});
	}
	
	/**
	 * Unlike the other tabs, this one leaves the highlighting to ShowHomeView, which changes it
	 * only when a switch to home really starts.
	 */
	private void DoShowHome() {
		if (isBottomValid())
			ShowHomeView();
	}
	
	private void DoShowProperty() {
		if (isBottomValid()) {
			//切换底部按钮
			m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyPressedImage());
			// The Property tab is drawn pressed and the other four are reset, before the page
			// switch is requested.
			m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomeImage());
			m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourImage());
			m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryImage());
			m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMineImage());
			
			m_bottomPropertyText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_pressed_color));
			m_bottomHomeText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomNeighbourText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomDiscoveryText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomMineText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			
			// Force refresh is requested, so once the switch completes the handler calls
			// forceRefresh on the property view.
			ShowNewModuleView(DYPropertyMainView.ID_MODULE_VIEW, true);
		}
	}
	
	private void DoShowNeighbour() {
		if (isBottomValid()) {
			//切换底部按钮
			m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourPressedImage());
			m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomeImage());
			m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyImage());
			m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryImage());
			m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMineImage());
			
			m_bottomNeighbourText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_pressed_color));
			m_bottomHomeText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomPropertyText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomDiscoveryText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomMineText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			
			// Opens the neighbour module with force refresh, the same way the Property tab opens
			// its module.
			ShowNewModuleView(DYNeighbourView.ID_MODULE_VIEW, true);
		}
	}
	
	private void DoShowDiscovery() {
		if (isBottomValid()) {
			//切换底部按钮
			m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryPressedImage());
			m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomeImage());
			m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyImage());
			m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourImage());
			m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMineImage());
			
			m_bottomDiscoveryText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_pressed_color));
			m_bottomHomeText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomPropertyText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomNeighbourText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomMineText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			
			// The shop type is set on the property show manager before the shop module is
			// requested, so the value is in place before that view is shown.
			DYPropertyShowManager.get().setMainShopType(2);
			ShowNewModuleView(DYShopView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * A guest is sent to the login view with no change to the tab highlight. Any other user gets
	 * the Mine tab highlighted and then the personal center module.
	 */
	private void DoShowMine() {
		if (isBottomValid()) {
			if (SysConfigInfo.get().IsCurGuestUser()) {
				// Stores a value in the login buffer manager before opening the login view. This
				// class only sets it and never reads it back.
				DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(22);
				get().ShowNewModuleView(DYLoginView.ID_MODULE_VIEW, true);
			} else {
				// The highlight is changed first; the switch that follows may still be skipped if
				// a switch is already in progress.
				changeToMineView();
				get().ShowNewModuleView(DYPersonalCenterView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	/**
	 * Public so other code can set the Mine tab highlight without starting a page switch.
	 */
	public void changeToMineView() {
		//切换底部按钮
		m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMinePressedImage());
		m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomeImage());
		m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyImage());
		m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryImage());
		m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourImage());
		
		m_bottomMineText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_pressed_color));
		m_bottomDiscoveryText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
		m_bottomHomeText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
		m_bottomPropertyText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
		m_bottomNeighbourText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
	}
	
	/**
	 * Builds the root from the main activity. m_bottomBar and m_imageStartup are looked up inside
	 * the root, so both refer to children of m_root.
	 */
	private void init() {
		//从主界面Layout初始化根布局
		m_root = (RelativeLayout) LayoutInflater.from(DYMainActivity.m_mainActivity).inflate(R.layout.layout_root, null);
		//初始化根布局的底部条
		m_bottomBar = (LinearLayout) m_root.findViewById(R.id.root_bottom_layout);
		//初始化启动图片
		m_imageStartup = (ImageView) m_root.findViewById(R.id.root_image_startup);
		// Loaded once here. All module switches share these objects, which is why each switch
		// clears a view's animation before reusing one.
		m_CurViewInAnimation = AnimationUtils.loadAnimation(DYMainActivity.m_mainActivity, R.anim.moduleview_in);
		m_CurViewOutAnimation = AnimationUtils.loadAnimation(DYMainActivity.m_mainActivity, R.anim.moduleview_out);
		m_HomeViewFirstInAnimation = AnimationUtils.loadAnimation(DYMainActivity.m_mainActivity, R.anim.homeview_first_in);
	}
	
	/**
	 * Null until ShowHomeView runs for the first time.
	 */
	public DYHomeView getHomeView() {
		return m_homeView;
	}
	
	/**
	 * Unlike the page and bottom flags, this one is written without a lock.
	 */
	public void setExitDirect(boolean exitDirect) {
		m_bNeedExitDirect = exitDirect;
	}
	
	/**
	 * Written by each switch when it starts and by the handler case that ends it.
	 */
	private void setPageSwitchState(boolean bIsSwitching) {
		m_lockPageSwitch.lock();
		m_bPageSwitching = bIsSwitching;
		m_lockPageSwitch.unlock();
	}
	
	private boolean isPageSwitching() {
		m_lockPageSwitch.lock();
		boolean bRet = m_bPageSwitching;
		m_lockPageSwitch.unlock();
		return bRet;
	}
	
	//显示根布局
	public void ShowRootView() {
		// Makes the root layout the activity's whole content; before this call, changes to m_root
		// are not on screen.
		DYMainActivity.m_mainActivity.setContentView(m_root);
	}
	
	//初始化模块
	public void InitModuleViews() {
	}
	
	// 显示首个对应的模块，非首界面
	public void ShowWelcomeView() {
		// Used while the startup image is still up. The welcome view is pushed and slides in, and
		// 200 ms later the ENTERTOSTARTUPNEXT case removes the startup image. If the ID has no
		// module, nothing happens and the switching flag stays false.
		if (!isPageSwitching()) {
			DYBaseModuleView moduleView =  getModuleViewByID(DYWelcomeView.ID_MODULE_VIEW);
			if (moduleView != null) {
				setPageSwitchState(true);
				m_listLayout.add(moduleView);
				m_root.addView(moduleView.getModuleView());
				moduleView.afterShowModuleView();
				
				moduleView.getModuleView().clearAnimation();
				moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
				m_CurViewInAnimation.startNow();
				
				// msg.obj carries the entering view, because the handler needs it to clear its
				// animation and call afterShowAnimation.
				Message msg = new Message();
				msg.what = MSG_SWITCHVIEWMANAGER_ENTERTOSTARTUPNEXT;
				msg.obj = moduleView;
				mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_MODULEIN);
			}
		}
	}
	
	// 显示第一次选择小区视图
	public void ShowFirstSelCommuView() {
		// Same flow as ShowWelcomeView, but for the community selection view. If the welcome view
		// is below it, for example [Welcome, SelectCommunity], the handler drops index 0 and
		// leaves [SelectCommunity].
		if (!isPageSwitching()) {
			DYBaseModuleView moduleView =  getModuleViewByID(DYSelectCommunityView.ID_MODULE_VIEW);
			if (moduleView != null) {
				// The room select manager's environment is set before the view is pushed, so the
				// value is ready before the view's afterShowModuleView runs.
				DYRoomSelectManager.get().setEnvironment(1);
				setPageSwitchState(true);
				m_listLayout.add(moduleView);
				m_root.addView(moduleView.getModuleView());
				moduleView.afterShowModuleView();
				
				moduleView.getModuleView().clearAnimation();
				moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
				m_CurViewInAnimation.startNow();
				
				Message msg = new Message();
				msg.what = MSG_SWITCHVIEWMANAGER_ENTERTOSTARTUPNEXT;
				msg.obj = moduleView;
				mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_MODULEIN);
			}
		}
	}
	
	//显示主页，非首次
	public void ShowHomeView() {
		// A normal return to home, not the first entry after startup.
		ShowHomeView(false);
	}
	
	//显示主页
	public void ShowHomeView(boolean bFirstEnter) {
		//如果已在主页界面，则不进行跳转
		if (!isPageSwitching() && DYHomeView.ID_MODULE_VIEW != GetCurModuleViewID()) {
			//切换底部按钮
			m_bottomHomeImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomHomePressedImage());
			m_bottomPropertyImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomPropertyImage());
			m_bottomNeighbourImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomNeighbourImage());
			m_bottomDiscoveryImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomDiscoveryImage());
			m_bottomMineImage.setImageBitmap(DYGeneralImageRes.get().getRootBottomMineImage());
			
			m_bottomHomeText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_pressed_color));
			m_bottomPropertyText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomNeighbourText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomDiscoveryText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			m_bottomMineText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.root_bottom_bar_item_text_color));
			
			// The switch starts here. The guard above compares with GetCurModuleViewID, which
			// gives the home ID only when the list is empty, so a request while any module is
			// listed goes ahead. The home view is never put in m_listLayout; once added to m_root
			// it stays there, and modules added later lie above it.
			setPageSwitchState(true);
			boolean bFirst = false; //是否为首次加载主页
			//拿到主页实例
			if (m_homeView == null) {
				// Built directly here rather than through the module cache, and then added to
				// m_root as a child in its own right.
				m_homeView = new DYHomeView();
				m_homeView.createModuleView(DYMainActivity.m_mainActivity);
				m_root.addView(m_homeView.getModuleView());
				bFirst = true;
				setExitDirect(false);
			}
			
			//初始化小区基本信息
			if (bFirst) {
				// The community info fetch and the version check run once per process, on the
				// first creation of the home view.
				CommuBaseInfoHandler.get().DoGetCommuInfoFromServer();
				//初始化数据更新通知
				GeneralInfoVersionHandler.get().doCheckGeneralInfoVersion();
			}
			
			// First entry after a startup page. The last list entry is read with no size check, so
			// at least one module must be listed. Home animates in, and after 200 ms
			// ENTERTOHOME_FIRST removes that module. For example, [SelectCommunity] becomes [],
			// after which GetCurModuleViewID reports the home ID.
			if (bFirstEnter) { //首个进入
				DYBaseModuleView curView = m_listLayout.get(m_listLayout.size() - 1);
				if (m_imageStartup != null) {
					m_root.removeView(m_imageStartup);
					m_imageStartup = null;
				}
				// afterShowModuleView runs before the animation starts, while afterShowAnimation
				// runs only in the handler once the delay has passed.
				m_homeView.afterShowModuleView();
				
				m_homeView.getModuleView().clearAnimation();
				m_homeView.getModuleView().setAnimation(m_CurViewInAnimation);
				m_CurViewInAnimation.startNow();
				
				Message msg = new Message();
				msg.what = MSG_SWITCHVIEWMANAGER_ENTERTOHOME_FIRST;
				msg.obj = curView;
				mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_MODULEIN);
			} else {
				//当前显示的模块为主页
				m_homeView.afterShowModuleView();
				
				//判断当前是否有模块显示
				if (m_listLayout.size() > 0) {
					// With modules listed, home is uncovered by animating only the top module out.
					// After 200 ms the CURVIEW_EXITTOHOME case clears the whole list, including
					// any entries under that top module.
					if (m_imageStartup != null) {
						m_root.removeView(m_imageStartup);
						m_imageStartup = null;
					}
					
					//获取当前显示的模块View
					DYBaseModuleView curView = m_listLayout.get(m_listLayout.size() - 1);
					if (curView != null) {
						//清除退出和进入的动画
						curView.getModuleView().clearAnimation();
						//启动动画
						curView.getModuleView().setAnimation(m_CurViewOutAnimation);
						m_CurViewOutAnimation.startNow();
						
						mHandler.sendEmptyMessageDelayed(MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTOHOME, TIMEINTERVAL_SWITCHVIEWMANAGER_EXITTOHOME);
					}
				} else if (bFirst) { //没有模块显示，而且首次进入主页
					if (m_imageStartup != null) {
						m_root.removeView(m_imageStartup);
						m_imageStartup = null;
					}
					
					// The bottom placeholder is hidden at once here. On the bFirstEnter path it is
					// hidden instead by hideBottomPlaceHolder once the entry finishes.
					m_homeView.quickHideBottomPlaceHolder(); //隐藏底部占位部分
					//首次进入采用了特殊Home View进入动画
					m_homeView.getModuleView().clearAnimation();
					m_homeView.getModuleView().setAnimation(m_HomeViewFirstInAnimation);
					m_HomeViewFirstInAnimation.startNow();
					
					mHandler.sendEmptyMessageDelayed(MSG_SWITCHVIEWMANAGER_STARTUPTOHOME, TIMEINTERVAL_SWITCHVIEWMANAGER_STARTUPTOHOME);
				} else {
					setPageSwitchState(false);
				}
			}
		}
	}
	
	//显示新的模块视图，非强制刷新
	public void ShowNewModuleView(int nViewID) {
		// Plain show with no force refresh.
		ShowNewModuleView(nViewID, false);
	}
	
	//显示新的模块视图，nViewID为模块视图ID
	public void ShowNewModuleView(int nViewID, boolean bForceRefresh) {
		//如果是当前显示的Module, 则不进行跳转
		if (!isPageSwitching() && nViewID != GetCurModuleViewID()) {
			//获取对应ID的模块视图
			DYBaseModuleView moduleView = getModuleViewByID(nViewID);

			// There are three paths. If the target is already listed, it animates in where it is
			// and the entries above it are removed after 300 ms. If it is not listed, it is pushed
			// on top and every entry under it is removed after 300 ms. If the list is empty, it is
			// pushed over home, and home gets afterHideModuleView after 200 ms; that step needs
			// m_homeView to exist. If the ID has no module, nothing happens.
			if (moduleView != null) {
				//判断当前是否有模块显示
				if (m_listLayout.size() > 0) {
					setPageSwitchState(true);
					boolean bFound = false;
					int nIndex = 0;
					//判断该实例是否处于子项状态
					for (nIndex = 0 ; nIndex < m_listLayout.size(); ++nIndex) {
						DYBaseModuleView tmpView = m_listLayout.get(nIndex);
						if (tmpView.getModuleViewID() == nViewID) {
							bFound = true;
							break;
						}
					}

					// The target is not moved in m_root, so the views above it still cover it
					// until the handler removes them.
					if (bFound) { //包含该子项，使用移动的方式进入模块
						moduleView.afterShowModuleView();
						
						moduleView.getModuleView().clearAnimation();
						moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
						m_CurViewInAnimation.startNow();
						
						Message msg = new Message();
						msg.what = MSG_SWITCHVIEWMANAGER_EXITANDENTER_TONEWMODULE;
						// arg1 = 1 asks the handler for forceRefresh; a new Message has arg1 = 0,
						// which means no refresh.
						if (bForceRefresh)
							msg.arg1 = 1;
						msg.obj = moduleView;
						// arg2 passes the target's index to the handler. It is still valid when
						// the message arrives, because the switching flag blocks any other change
						// to the list until then.
						msg.arg2 = nIndex;
						mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_EXITTONEWMODULE); //采用时间较长
					} else {
						// The target becomes the top child. For example, [A, B] with new module D
						// becomes [A, B, D], and the handler later trims it to [D].
						m_listLayout.add(moduleView);
						m_root.addView(moduleView.getModuleView());
						moduleView.afterShowModuleView();
						
						//使用退出和新建并进入方式
						//清除退出和进入的动画
						moduleView.getModuleView().clearAnimation();
						//启动动画
						moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
						m_CurViewInAnimation.startNow();
						
						//发送当前显示的模块退出命令
						Message msg = new Message();
						msg.what = MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTONEWMODULE;
						if (bForceRefresh)
							msg.arg1 = 1;
						msg.obj = moduleView;
						mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_EXITTONEWMODULE);
					}
				} else {
					//没有模块显示，则采用默认的强制进入方式
					setPageSwitchState(true);
					
					// With an empty list, the module goes straight on top of home and becomes the
					// only entry.
					m_listLayout.add(moduleView);
					m_root.addView(moduleView.getModuleView());
					moduleView.afterShowModuleView();
					
					//清除退出和进入的动画
					moduleView.getModuleView().clearAnimation();
					//启动动画
					moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
					m_CurViewInAnimation.startNow();
					
					//发送主页跳转到模块的命令
					Message msg = new Message();
					// This case also calls afterHideModuleView on m_homeView, because home is what
					// the new module now covers.
					msg.what = MSG_SWITCHVIEWMANAGER_HOMEVIEW_TOMODULEVIEW;
					msg.obj = moduleView;
					if (bForceRefresh)
						msg.arg1 = 1;
					mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_MODULEIN);
				}
			}
		}
	}
	
	//移除View，并重新添加到布局的末尾
	public boolean removeAndAddView(DYBaseModuleView view) {
		// Moves the view to the end of both m_listLayout and m_root's children, which puts it on
		// top, without touching the switching flag or any animation. It matches by module ID and
		// returns false only for a null view. Example: [A, B, C] with A becomes [B, C, A].
		boolean bResult = true;
		if (view == null ) {
			bResult = false;
		} else {
			// With an empty list there is nothing to search, so the view is just appended to the
			// list and to the root.
			if (m_listLayout.size() == 0) { //当前没有模块被显示，则直接添加
				m_listLayout.add(view);
				m_root.addView(view.getModuleView());
			} else {
				boolean bFound = false; //View是否在布局中
				int nIndex = 0;
				for (nIndex = 0; nIndex < m_listLayout.size(); ++nIndex) {
					DYBaseModuleView tmpView = m_listLayout.get(nIndex);
					if (tmpView.getModuleViewID() == view.getModuleViewID()) { //找到该View
						// Removing inside the loop is fine because it breaks at once; IDs are
						// taken as unique, so at most one entry is removed.
						m_listLayout.remove(nIndex);
						bFound = true;
						break;
					}
				}
				//如果View在布局中，则从布局中删除
				if (bFound)
					m_root.removeView(view.getModuleView());
				//重新添加该View到布局的末尾
				m_listLayout.add(view);
				// The view is re-added after its removal, so the root's child order keeps matching
				// the list order.
				m_root.addView(view.getModuleView());
			}
		}
		
		return bResult;
	}
	
	//显示子项，默认子项显示方式为前进式
	public void ShowChildModuleView(int nViewID) {
		// Child pages open in forward style with no force refresh.
		ShowChildModuleView(nViewID, false);
	}
	
	/**
	 * Opens a child page on top of the current one. The previous top stays listed under it and
	 * gets afterHideModuleView after 200 ms, so a back press returns to it. Example: [A, B] with C
	 * becomes [A, B, C]; [B, A] with B becomes [A, B].
	 */
	public void ShowChildModuleView(int nViewID, boolean bForceRefresh) {
		if (!isPageSwitching()) {//当前没有在切换界面
			//当前显示的ID不是viewID
			if (nViewID != GetCurModuleViewID()) {
				DYBaseModuleView moduleView = getModuleViewByID(nViewID);
				if (moduleView != null) {
					setPageSwitchState(true);
					// removeAndAddView fails only for null, which the check above already rules
					// out, so the normal path is the else branch.
					if (!removeAndAddView(moduleView)) {
						setPageSwitchState(false);
					} else {
						moduleView.afterShowModuleView();
						
						moduleView.getModuleView().clearAnimation();
						moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
						m_CurViewInAnimation.startNow();
						
						Message msg = new Message();
						msg.what = MSG_SWITCHVIEWMANAGER_ENTERTOCHILD;
						if (bForceRefresh)
							msg.arg1 = 1;
						// msg.obj is left unset: the ENTERTOCHILD case reads the top of the list
						// when the message arrives, and that top is this module.
						mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_ENTERTOCHILD);
					}
				}
			}
		}
	}
	
	//显示兄弟项
	public void ShowBrotherModuleView(int nViewID, boolean bForceRefresh) {
		// Replaces the current page instead of stacking on it. The old top leaves the list at once
		// but stays in m_root until ENTERTOBROTHER removes it after 200 ms, so both views are on
		// screen while the new one animates in. Example: [A, B] with C becomes [A, C], and B's
		// view is removed later. With an empty list, nothing happens.
		if (!isPageSwitching()) {
			if (nViewID != GetCurModuleViewID()) {
				DYBaseModuleView moduleView = getModuleViewByID(nViewID);
				if (moduleView != null && m_listLayout.size() > 0) {
					setPageSwitchState(true);
					//后去当前模块
					int nCurIndex = m_listLayout.size() - 1;
					DYBaseModuleView preView = m_listLayout.get(nCurIndex);
					m_listLayout.remove(nCurIndex);
					// If the brother is already listed lower down, it is moved to the top rather
					// than added twice.
					removeAndAddView(moduleView); //移动到布局末尾
					moduleView.afterShowModuleView();
					
					moduleView.getModuleView().clearAnimation();
					moduleView.getModuleView().setAnimation(m_CurViewInAnimation);
					m_CurViewInAnimation.startNow();
					
					Message msg = new Message();
					msg.what = MSG_SWITCHVIEWMANAGER_ENTERTOBROTHER;
					msg.obj = preView;
					if (bForceRefresh)
						msg.arg1 = 1;
					mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_ENTERTOBROTHER);
				}
			}
		}
	}
	
	//根据判断返回事件是否可用，先由UI切换到主页界面
	public boolean DoBackBtnPressed() {
		//如果当前模块是网页显示引用，则优先进行网页模块的判定
		if (DYWebBrowseView.ID_MODULE_VIEW == GetCurModuleViewID()) {
			// A web page gets the first chance at the back press. If its backBtnPressed returns
			// true, the press is used up inside the page and no module switch happens.
			DYWebBrowseView view = (DYWebBrowseView) GetCurModuleView();
			if (view != null) {//如果网页引擎判定当前可以回退，则直接回退
				if (view.backBtnPressed())
					return true;
			}
		}
		
		// Otherwise the normal back handling runs, with the parent's refresh left to the current
		// view.
		return DoBackBtnPressed(false);
	}
	
	//根据判断返回事件是否可用，先由UI切换到主页界面,bRefreshParent标识是否需要强制刷新
	public boolean DoBackBtnPressed(boolean bRefreshParent) {	
		// Returns true when the press is used here, including while a switch is in progress, when
		// it is simply dropped. It returns false only when no module is listed or exit-direct is
		// set, leaving the press to the caller.
		boolean bResult = true;
		if (!isPageSwitching()) {
			//如果布局中模块小于1，或者需要直接退出，则返回空，不被拦截
			if (m_listLayout.size() == 0 || m_bNeedExitDirect) {
				// An empty list means home is showing, so this class has no page to go back to.
				bResult = false;
			} else {
				// A single module goes back to home unless it uses the press itself; ShowHomeView
				// then animates it out and clears the list.
				if (1 == m_listLayout.size()) {
					//获取当前的Module View
					DYBaseModuleView curView = m_listLayout.get(0);
					//由当前的View自行决定是否消耗点击事件
					if (!curView.backBtnPressed())
						ShowHomeView();
				} else {
					//获取当前模块和上一个模块
					int nCurIndex = m_listLayout.size() - 1;
					// With two or more entries, the back press returns to the entry just below the
					// top.
					int nPrevIndex = nCurIndex - 1;
					//获取当前的Module View
					DYBaseModuleView curView = m_listLayout.get(nCurIndex);
					//由当前的View自行决定是否消耗点击事件
					if (!curView.backBtnPressed()) {
						//由当前View判定是否需要刷新前一个Module View
						boolean bNeedRefresh = true;
						// When bRefreshParent is true the parent is always refreshed; when it is
						// false, the current view's backNeedRefresh decides.
						if (!bRefreshParent)
							bNeedRefresh = curView.backNeedRefresh();
						else
							bNeedRefresh = bRefreshParent;
						
						setPageSwitchState(true);
						
						//获取上一个Module View
						DYBaseModuleView prevView = m_listLayout.get(nPrevIndex);
						// The parent lies just below the current view in m_root, so it is prepared
						// before the current view slides out and uncovers it.
						prevView.afterShowModuleView();
						
						//清除退出和进入的动画
						prevView.getModuleView().clearAnimation();
						curView.getModuleView().clearAnimation();
						//启动动画
						curView.getModuleView().setAnimation(m_CurViewOutAnimation);
						m_CurViewOutAnimation.startNow();
						
						//发送当前显示的模块退出命令
						Message msg = new Message();
						// After 200 ms the handler removes the top entry, which is still curView
						// because the flag blocks other switches, and then finishes showing
						// prevView. Example: [A, B, C] becomes [A, B], and B is refreshed when
						// arg1 is 1.
						msg.what = MSG_SWITCHVIEWMANAGER_BACKTOPARENT;
						msg.obj = prevView;
						if (bNeedRefresh)
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						mHandler.sendMessageDelayed(msg, TIMEINTERVAL_SWITCHVIEWMANAGER_BACKTOPARENT);
					}
				}
			}
		}
		
		return bResult;
	}
	
	//获取当前请求的ViewModule
	public DYBaseModuleView GetCurModuleView() {
		// With no module listed, the home view counts as current; it is null before the first
		// ShowHomeView.
		if (m_listLayout.size() <= 0)
			return m_homeView;
		return m_listLayout.get(m_listLayout.size() - 1);
	}
	
	//获取当前显示的Module ID
	public int GetCurModuleViewID() {
		// Returns 0 when neither a module nor the home view exists yet, so any nonzero module ID
		// passes the "not current" checks in the Show methods.
		if (m_listLayout.size() <= 0) {
			if (m_homeView != null)
				return m_homeView.getModuleViewID();
			else
				return 0;
		} else {
			return m_listLayout.get(m_listLayout.size() - 1).getModuleViewID();
		}
	}
	
	//根据请求的ID拿到特定的Module，参数为 moduleID，
	public DYBaseModuleView getModuleViewByID(int nViewID) {
		// The lock covers both the lookup and the creation, so two threads asking for the same new
		// ID cannot build two instances.
		m_lockModuleViews.lock();
		DYBaseModuleView moduleView = m_mapModuleViews.get(nViewID);
		// Cache miss: the ID is compared against each known module class in turn, and the matching
		// class is built.
		if (moduleView == null) {
			if (nViewID == DYHomeView.ID_MODULE_VIEW) {
				moduleView = new DYHomeView();
			} else if (nViewID == DYSelectCommunityView.ID_MODULE_VIEW) {
				moduleView = new DYSelectCommunityView();
			} else if (nViewID == DYWelcomeView.ID_MODULE_VIEW) {
				moduleView = new DYWelcomeView();
			} else if (nViewID == DYDownLoadQRCodeView.ID_MODULE_VIEW) {
				moduleView = new DYDownLoadQRCodeView();
			} else if (nViewID == DYAnnounceView.ID_MODULE_VIEW) {
				moduleView = new DYAnnounceView();
			} else if (nViewID == DYAnnouDetailView.ID_MODULE_VIEW) {
				moduleView = new DYAnnouDetailView();
			} else if (nViewID == DYLoginView.ID_MODULE_VIEW) {
				moduleView = new DYLoginView();
			} else if (nViewID == DYSelectBuildingView.ID_MODULE_VIEW) {
				moduleView = new DYSelectBuildingView();
			} else if (nViewID == DYSelectUnitView.ID_MODULE_VIEW) {
				moduleView = new DYSelectUnitView();
			} else if (nViewID == DYSelectRoomView.ID_MODULE_VIEW) {
				moduleView = new DYSelectRoomView();
			} else if (nViewID == DYRoomOwnerAuthView.ID_MODULE_VIEW) {
				moduleView = new DYRoomOwnerAuthView();
			} else if (nViewID == DYPhoneNumberSetView.ID_MODULE_VIEW) {
				moduleView = new DYPhoneNumberSetView();
			} else if (nViewID == DYRegisterView.ID_MODULE_VIEW) {
				moduleView = new DYRegisterView();
			} else if (nViewID == DYSetNewPasswordView.ID_MODULE_VIEW) {
				moduleView = new DYSetNewPasswordView();
			} else if (nViewID == DYPropertyChargeView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyChargeView();
			} else if (nViewID == DYPropertyPayRecordView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyPayRecordView();
			} else if (nViewID == DYShopView.ID_MODULE_VIEW) {
				moduleView = new DYShopView();
			} else if (nViewID == DYShopDetailView.ID_MODULE_VIEW) {
				moduleView = new DYShopDetailView();
			} else if (nViewID == DYShopScoreView.ID_MODULE_VIEW) {
				moduleView = new DYShopScoreView();
			} else if (nViewID == DYAttachViews.ID_MODULE_VIEW) {
				moduleView = new DYAttachViews();
			} else if (nViewID == DYPostNewFixView.ID_MODULE_VIEW) {
				moduleView = new DYPostNewFixView();
			} else if (nViewID == DYSelectImagePathView.ID_MODULE_VIEW) {
				moduleView = new DYSelectImagePathView();
			} else if (nViewID == DYYellowPageView.ID_MODULE_VIEW) {
				moduleView = new DYYellowPageView();
			} else if (nViewID == DYPostNewForumThreadView.ID_MODULE_VIEW) {
				moduleView = new DYPostNewForumThreadView();
			} else if (nViewID == DYForumThreadView.ID_MODULE_VIEW) {
				moduleView = new DYForumThreadView();
			} else if (nViewID == DYGeneralReplyView.ID_MODULE_VIEW) {
				moduleView = new DYGeneralReplyView();
			} else if (nViewID == DYForumPostView.ID_MODULE_VIEW) {
				moduleView = new DYForumPostView();
			} else if (nViewID == DYPraiseUserView.ID_MODULE_VIEW) {
				moduleView = new DYPraiseUserView();
			} else if (nViewID == DYNeighbourView.ID_MODULE_VIEW) {
				moduleView = new DYNeighbourView();
			} else if (nViewID == DYFixShopView.ID_MODULE_VIEW) {
				moduleView = new DYFixShopView();
			} else if (nViewID == DYPropertyActivityView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyActivityView();
			} else if (nViewID == DYPropertyActivityDetailView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyActivityDetailView();
			} else if (nViewID == DYPostNewUsedMarketInfoView.ID_MODULE_VIEW) {
				moduleView = new DYPostNewUsedMarketInfoView();
			} else if (nViewID == DYUsedMarketView.ID_MODULE_VIEW) {
				moduleView = new DYUsedMarketView();
			} else if (nViewID == DYUsedMarketDetailView.ID_MODULE_VIEW) {
				moduleView = new DYUsedMarketDetailView();
			} else if (nViewID == DYPostNewUserActivityView.ID_MODULE_VIEW) {
				moduleView = new DYPostNewUserActivityView();
			} else if (nViewID == DYUserActivityView.ID_MODULE_VIEW) {
				moduleView = new DYUserActivityView();
			} else if (nViewID == DYApplicantView.ID_MODULE_VIEW) {
				moduleView = new DYApplicantView();
			} else if (nViewID == DYDateSelectView.ID_MODULE_VIEW) {
				moduleView = new DYDateSelectView();
			} else if (nViewID == DYUserActivityPostView.ID_MODULE_VIEW) {
				moduleView = new DYUserActivityPostView();
			} else if (nViewID == DYPropertyMainView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyMainView();
			} else if (nViewID == DYPropertyPerformanceView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyPerformanceView();
			} else if (nViewID == DYPropertyPerformanceDetailView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyPerformanceDetailView();
			} else if (nViewID == DYPostNewPropertyQAView.ID_MODULE_VIEW) {
				moduleView = new DYPostNewPropertyQAView();
			} else if (nViewID == DYPropertyQAView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyQAView();
			} else if (nViewID == DYPropertyQAPostView.ID_MODULE_VIEW) {
				moduleView = new DYPropertyQAPostView();
			} else if (nViewID == DYMineInfoView.ID_MODULE_VIEW) {
				moduleView = new DYMineInfoView();
			} else if (nViewID == DYNicknameSetView.ID_MODULE_VIEW) {
				moduleView = new DYNicknameSetView();
			} else if (nViewID == DYOtherUserView.ID_MODULE_VIEW) {
				moduleView = new DYOtherUserView();
			} else if (nViewID == DYMyFriendsView.ID_MODULE_VIEW) {
				moduleView = new DYMyFriendsView();
			} else if (nViewID == DYPrivateMessageView.ID_MODULE_VIEW) {
				moduleView = new DYPrivateMessageView();
			} else if (nViewID == DYPersonalCenterView.ID_MODULE_VIEW) {
				moduleView = new DYPersonalCenterView();
			} else if (nViewID == DYOptionView.ID_MODULE_VIEW) {
				moduleView = new DYOptionView();
			} else if (nViewID == DYWebBrowseView.ID_MODULE_VIEW) {
				moduleView = new DYWebBrowseView();
			} else if (nViewID == DYMyWalletView.ID_MODULE_VIEW) {
				moduleView = new DYMyWalletView();
			} else if (nViewID == DYSetWithdrawPasswordView.ID_MODULE_VIEW) {
				moduleView = new DYSetWithdrawPasswordView();
			} else if (nViewID == DYAddBankCardView.ID_MODULE_VIEW) {
				moduleView = new DYAddBankCardView();
			} else if (nViewID == DYSelectBankView.ID_MODULE_VIEW) {
				moduleView = new DYSelectBankView();
			} else if (nViewID == DYBankCardDetailView.ID_MODULE_VIEW) {
				moduleView = new DYBankCardDetailView();
			} else if (nViewID == DYRemainChangeView.ID_MODULE_VIEW) {
				moduleView = new DYRemainChangeView();
			} else if (nViewID == DYRechargeView.ID_MODULE_VIEW) {
				moduleView = new DYRechargeView();
			} else if (nViewID == DYNewWithdrawView.ID_MODULE_VIEW) {
				moduleView = new DYNewWithdrawView();
			} else if (nViewID == DYSelectBankCardView.ID_MODULE_VIEW) {
				moduleView = new DYSelectBankCardView();
			} else if (nViewID == DYMoneyChangeRecordView.ID_MODULE_VIEW) {
				moduleView = new DYMoneyChangeRecordView();
			} else if (nViewID == DYCheapView.ID_MODULE_VIEW) {
				moduleView = new DYCheapView();
			} else if (nViewID == DYCheapDetailView.ID_MODULE_VIEW) {
				moduleView = new DYCheapDetailView();
			} else if (nViewID == DYNewCheapOrderView.ID_MODULE_VIEW) {
				moduleView = new DYNewCheapOrderView();
			} else if (nViewID == DYAddressManageView.ID_MODULE_VIEW) {
				moduleView = new DYAddressManageView();
			} else if (nViewID == DYAddressEditView.ID_MODULE_VIEW) {
				moduleView = new DYAddressEditView();
			} else if (nViewID == DYMyOrderView.ID_MODULE_VIEW) {
				moduleView = new DYMyOrderView();
			} else if (nViewID == DYMyOrderDetailView.ID_MODULE_VIEW) {
				moduleView = new DYMyOrderDetailView();
			} else if (nViewID == DYReturnGoodsView.ID_MODULE_VIEW) {
				moduleView = new DYReturnGoodsView();
			} else if (nViewID == DYWalletPayView.ID_MODULE_VIEW) {
				moduleView = new DYWalletPayView();
			} else {
				// Unknown ID. The lock is released before the early return so it does not stay
				// held; callers treat null as "do nothing".
				m_lockModuleViews.unlock();
				return null;
			}
			// The view's layout is built with the main activity as context before caching, so any
			// cached entry is ready to add to m_root.
			moduleView.createModuleView(DYMainActivity.m_mainActivity);
			// The entry is stored under the ID the new view reports, so a later lookup with
			// nViewID hits the cache only when the two IDs match.
			m_mapModuleViews.put(moduleView.getModuleViewID(), moduleView);
		}
		m_lockModuleViews.unlock();
		return moduleView;
	}
	
	//清空所有的Module视图管理
	private void ClearAllModuleView() {
		// Walks from the top entry down, calling afterHideModuleView and removing each view from
		// the root. Unlike the other trimming paths, it does not call backBtnPressed; the home
		// view is not listed, so it is left untouched.
		for (int nIndex = m_listLayout.size() - 1;nIndex >= 0; --nIndex) {
			DYBaseModuleView tmpView = m_listLayout.get(nIndex);
			tmpView.afterHideModuleView();
			m_root.removeView(tmpView.getModuleView());
		}
		
		m_listLayout.clear();
	}
	
	/**
	 * Delays in milliseconds between starting an animation and the handler message that completes
	 * the switch; the switching flag stays set for that long.
	 */
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_EXITTOHOME = 200;
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_EXITTONEWMODULE = 300;
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_MODULEIN = 200;
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_BACKTOPARENT = 200;
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_ENTERTOCHILD = 200;
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_ENTERTOBROTHER = 200;
	/**
	 * The longest delay is paired with the special first-entry home animation started when the
	 * startup image gives way to home.
	 */
	private final int TIMEINTERVAL_SWITCHVIEWMANAGER_STARTUPTOHOME = 700;
	/**
	 * Message.what codes; each one selects one case in handleMessage and is paired by its sender
	 * with one of the delays above.
	 */
	private final int MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTOHOME = 1;
	private final int MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTONEWMODULE = 2;
	private final int MSG_SWITCHVIEWMANAGER_NEWMODULEVIEW_SHOWED = 3;
	private final int MSG_SWITCHVIEWMANAGER_HOMEVIEW_TOMODULEVIEW = 4;
	private final int MSG_SWITCHVIEWMANAGER_BACKTOPARENT = 5;
	private final int MSG_SWITCHVIEWMANAGER_ENTERTOCHILD = 6;
	private final int MSG_SWITCHVIEWMANAGER_ENTERTOBROTHER = 7;
	private final int MSG_SWITCHVIEWMANAGER_ENTERTOSTARTUPNEXT = 8;
	private final int MSG_SWITCHVIEWMANAGER_ENTERTOHOME_FIRST = 9;
	private final int MSG_SWITCHVIEWMANAGER_STARTUPTOHOME = 10;
	private final int MSG_SWITCHVIEWMANAGER_EXITANDENTER_TONEWMODULE = 11;
	
	/**
	 * The Handler is built when the instance is constructed, with no Looper argument, so it binds
	 * to the thread that first calls get(); that thread needs a Looper, and every completion step
	 * runs on it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Clears every listed module, leaving only the home view in the root.
			case MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTOHOME : { //当前页跳转到主页
				ClearAllModuleView();
				setPageSwitchState(false);
				break;
			}
			
			// Keeps only the top entry.
			case MSG_SWITCHVIEWMANAGER_CURVIEW_EXITTONEWMODULE : { //当前页，退出后新建相应的Module
				//判断当前是否有两个以上的模块显示
				int nPrevModuleViewCount = m_listLayout.size() - 2;
				if (nPrevModuleViewCount >= 0) {
					for (int nIndex = nPrevModuleViewCount; nIndex >= 0; --nIndex ) {
						DYBaseModuleView tmpView = m_listLayout.get(nIndex);
						// Each dropped view gets backBtnPressed before afterHideModuleView, the
						// same order used when entries are trimmed in the other cases.
						tmpView.backBtnPressed();
						tmpView.afterHideModuleView();
						m_root.removeView(tmpView.getModuleView());
						m_listLayout.remove(nIndex);
					}
				}
				
				// The entering view's animation is cleared before afterShowAnimation, so the view
				// settles at its final position.
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				moduleView.afterShowAnimation();
				
				// The refresh runs after afterShowAnimation, so it acts on a view that is fully
				// shown.
				if (1 == msg.arg1)
					moduleView.forceRefresh();
				
				setPageSwitchState(false);
				break;
			}
			
			// Finishes a plain show: no entries are removed, only the shown view is completed.
			case MSG_SWITCHVIEWMANAGER_NEWMODULEVIEW_SHOWED : {//新建模块显示完成
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				moduleView.afterShowAnimation();
				
				if (1 == msg.arg1)
					moduleView.forceRefresh();
				
				setPageSwitchState(false);
				break;
			}
			
			case MSG_SWITCHVIEWMANAGER_HOMEVIEW_TOMODULEVIEW : {//主页跳转到相应的Module
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				// Home is told it is hidden only now, after the module fully covers it.
				m_homeView.afterHideModuleView();
				moduleView.afterShowAnimation();
				
				if (1 == msg.arg1)
					moduleView.forceRefresh();
				
				setPageSwitchState(false);
				break;
			}
			
			case MSG_SWITCHVIEWMANAGER_BACKTOPARENT : { //退回到父项
				// The top entry is removed even if it is null; only the hide and view-removal
				// calls are skipped for a null entry.
				if (m_listLayout.size() > 0) {
					//获取当前Module的索引
					int nCurIndex = m_listLayout.size() - 1;
					//获得当前Module，并进行隐藏并移除
					DYBaseModuleView curView = m_listLayout.get(nCurIndex);
					if (curView != null) {
						curView.afterHideModuleView();
						m_root.removeView(curView.getModuleView());
					}
					m_listLayout.remove(nCurIndex);
				}
				
				//设置页面切换状态
				setPageSwitchState(false);
				//获取当前Module
				DYBaseModuleView parentView = (DYBaseModuleView) msg.obj;
				//显示当前Module
				if (parentView != null)
					parentView.afterShowAnimation();
				
				// The parent is refreshed only when the sender set arg1 to 1 and msg.obj holds a
				// view.
				if (1 == msg.arg1 && parentView != null)
					parentView.forceRefresh();
				break;
			}
			
			case MSG_SWITCHVIEWMANAGER_ENTERTOCHILD : { //进入子项
				//获取当前Module与上一个Module
				DYBaseModuleView curView = m_listLayout.get(m_listLayout.size() - 1);
				DYBaseModuleView prevView = null;
				if (m_listLayout.size() >= 2) {
					prevView = m_listLayout.get(m_listLayout.size() - 2);
				}
				
				if (curView != null) {
					//清除当前动画
					curView.getModuleView().clearAnimation();
				}
				
				// With a single listed entry there is no previous module to hide; the home view
				// below is not told it is hidden in this case.
				if (prevView != null) {
					//隐藏上一个Module
					prevView.afterHideModuleView();
				}
				
				//显示当前Module
				curView.afterShowAnimation();
				
				if (1 == msg.arg1) {
					curView.forceRefresh();
				}
				
				setPageSwitchState(false);
				
				break;
			}
			
			case MSG_SWITCHVIEWMANAGER_ENTERTOBROTHER : { //进入兄弟项
				// The previous view was taken off the list when the switch started; only its
				// removal from the root is left.
				DYBaseModuleView preView = (DYBaseModuleView) msg.obj;
				DYBaseModuleView curView = m_listLayout.get(m_listLayout.size() - 1);
				
				if (curView != null) 
					curView.getModuleView().clearAnimation();
				// It is hidden and detached only now, so it stays on screen under the new view
				// while that view animates in.
				preView.afterHideModuleView();
				m_root.removeView(preView.getModuleView());
				
				//显示出当前项
				curView.afterShowAnimation();
				
				if (1 == msg.arg1)
					curView.forceRefresh();
				
				setPageSwitchState(false);
				break;
			}
			
			// Finishes a startup-stage page. It removes the startup image if still present and
			// drops at most one entry, the one at index 0, and only when more than one entry is
			// listed.
			case MSG_SWITCHVIEWMANAGER_ENTERTOSTARTUPNEXT : {
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				
				if (m_imageStartup != null) {
					m_root.removeView(m_imageStartup);
					m_imageStartup = null;
				}
				
				moduleView.afterShowAnimation();
				
				if (m_listLayout.size() > 1) {
					DYBaseModuleView tmpView = m_listLayout.get(0);
					tmpView.backBtnPressed();
					tmpView.afterHideModuleView();
					m_root.removeView(tmpView.getModuleView());
					m_listLayout.remove(0);
				}
				
				setPageSwitchState(false);
				
				break;
			}
			
			// msg.obj is the module that was on top when home began to enter. It is hidden and
			// removed, and the last list entry is dropped, on the basis that the flag kept the
			// list unchanged during the delay.
			case MSG_SWITCHVIEWMANAGER_ENTERTOHOME_FIRST : { //首次进入主页，进入完成后才退出原始模块
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				moduleView.afterHideModuleView();
				m_root.removeView(moduleView.getModuleView());
				m_listLayout.remove(m_listLayout.size() - 1);
				
				m_homeView.getModuleView().clearAnimation();
				m_homeView.afterShowAnimation();
				// The bottom placeholder is hidden only after the entry animation finishes, unlike
				// the quick hide on the startup-to-home path.
				m_homeView.hideBottomPlaceHolder();
				
				setPageSwitchState(false);
				break;
			}
			
			// Finishes the 700 ms first-entry animation; no list entries are changed, because this
			// path runs only with an empty list.
			case MSG_SWITCHVIEWMANAGER_STARTUPTOHOME : {
				m_homeView.getModuleView().clearAnimation();
				m_homeView.afterShowAnimation();
				setPageSwitchState(false);
				break;
			}
			
			case MSG_SWITCHVIEWMANAGER_EXITANDENTER_TONEWMODULE : { //需要进行移动到末尾的切换
				//获取新项的索引
				int nStartIndex = msg.arg2;
				int nCount = m_listLayout.size();
				//从尾部删除所有中间View到Module
				for (int nIndex = nCount - 1; nIndex >= nStartIndex + 1; --nIndex) {
					DYBaseModuleView tmpView = m_listLayout.get(nIndex);
					tmpView.backBtnPressed();
					tmpView.afterHideModuleView();
					m_root.removeView(tmpView.getModuleView());
					m_listLayout.remove(nIndex);
				}
				
				//显示新Module
				DYBaseModuleView moduleView = (DYBaseModuleView) msg.obj;
				moduleView.getModuleView().clearAnimation();
				moduleView.afterShowAnimation();
				
				if (1 == msg.arg1)
					moduleView.forceRefresh();
				
				setPageSwitchState(false);
				break;
			}
			}
			
			// Returns true for every message, including unknown codes, so the Handler never passes
			// a message on to handleMessage.
			return true;
		}
	});
}

/*
 * Shows a paged, filterable list of shops inside a module view: a title bar, a filter bar with a
 * type menu and an order menu, and a pull-to-refresh list. Filter choices are held in
 * m_strCurShopType and m_nCurOrderType, which DoGetShopData formats into the shop-list request;
 * the HTTP callback posts the reply to mHandler, which parses it and either replaces or appends to
 * m_listShopData. A shared m_bIsRefreshing flag keeps one list request in flight at a time and
 * makes the handler drop replies that arrive while the flag is clear. Row icons are downloaded per
 * URL through DownloadImgHandler; m_mapIconInfo tracks each URL's status and the rows waiting on
 * it, and the download listener repaints only rows still on screen. Type menus are read from the
 * local database the first time their popup is built.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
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
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCShopTypeInfo;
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

public class DYShopView extends DYBaseModuleView {
	
	/**
	 * Module ID derived from the class object's hash code; getModuleViewID returns it.
	 */
	public static final int ID_MODULE_VIEW = (DYShopView.class.hashCode());
	
	private SGRelativeLayout m_shopRoot = null;
	
	private float m_fLogoImgWidthScale = 0.2315f;					// Logo图片的宽度比例
	private float m_fLogoImgHeightScale = 0.0964f;					// Logo图片的高度比例
	private float m_fFilterHeightScale = 0.0781f;					// 筛选框的高度比例
	private float m_fPopWindowBottomMarginScale = 0.1f;				// PopWindow距离底部的比例
	
	private int m_nLogoImgWidth = 0;								// Logo图片的宽度
	private int m_nLogoImgHeight = 0;								// Logo图片的高度
	
	private TextView m_txtTypeName = null;
	private ImageView m_imgType = null;
	private TextView m_txtOrderName = null;
	private ImageView m_imgOrder = null;
	
	private RelativeLayout m_layoutList = null;
	private DYListView m_listShopView = null;
	private List<SCShopBaseInfo> m_listShopData = null;
	private ShopListAdapter m_listItemAdapter = null;
	/**
	 * Guards m_listShopData, and in refreshShopData and backBtnPressed also the reset of
	 * m_nCurPageIndex; the adapter, the handler and the lookup helpers read the list through it.
	 */
	private ReentrantLock m_lockShopData = new ReentrantLock();
	
	private List<SCShopTypeInfo> m_listMainShopTypes = null;								// 主要商城类型
	private ShopMainMenuListAdapter m_shopMainMenuItemAdapter = null;						// 主要商城类型数据
	private ReentrantLock m_lockShopMainMenuData = new ReentrantLock();						// 主要商城类型所访问的锁
	private int m_nCurSelMainShopTypeIndex = 0;												// 当前选择的商城类型，0表示全部，从1开始为下标
	
	private Map<Long, List<SCShopTypeInfo>> m_mapMainShopTypeToSubTypes = null;				// 主要商城类型对应的子商城类型
	private ShopSubMenuListAdapter m_shopSubMenuItemAdapter = null;							// 子商城类型数据
	private ReentrantLock m_lockShopSubMenuData = new ReentrantLock();						// 子商城类型所访问的锁
	private int m_nShouldSelSubMenu = -1;													// 当前应该选中的子菜单
	
	private List<SCShopTypeInfo> m_listHouseHoldTypes = null;								// 家政商城类型
	private HouseHoldTypeListAdapter m_houseHoldMenuItemAdapter = null;						// 家政商城类型数据
	private ReentrantLock m_lockHouseHoldMenuData = new ReentrantLock();					// 家政商城类型所访问的锁
	private int m_nCurSelHouseHoldTypeIndex = 0;											// 当前选择的家政商城类型，0表示全部，从1开始为下标
	
	private OrderTypeListAdapter m_orderTypeAdapter = null;			// 排序类型
	private String m_strCurShopType = "";							// 当前的商城类型，格式为 主类型_商城类型ID_子类型ID
	private String m_strCurShopTypeDesc = "";						// 当前商城类型的描述
	private int m_nCurOrderType = 0;								// 当前的排序类型
	
	private RelativeLayout m_layoutFilter = null;					// 顶部过滤所在布局
	private PopupWindow m_popupShopTypeWnd = null;					// 商城类型
	private PopupWindow m_popupOrderWnd = null;						// 排序
	private PopupWindow m_popupHouseHoldTypeWnd = null;				// 家政类型
	
	private int m_nCurPageIndex = 0;								// 当前的页数索引
	
	private SGBarView m_titleBar = null;							// 标题栏
	
	private boolean m_bIsRefreshing = false;						// 是否正在刷新，为了避免同时发送多个刷新请求
	private ReentrantLock m_lockRefreshState = new ReentrantLock();	// 访问刷新的锁
	
	/**下载对象和地址，主要用于更新图片，有时list数据更新很快，也就是在更新图片未成功时，列表数据就已经换了*/
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();	
	private Map<Long, String> m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();	// 正在下载的任务
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	private int m_nListViewTopPos = 0;								// ListView的顶部位置
	private int m_nListViewBottomPos = 0;							// ListView的底部位置
	
	/**
	 * Maps a list position to the row view last bound to it, filled in ShopListAdapter.getView;
	 * isListItemVisible reads a row's screen position from it and ClearItemView resets each row's
	 * icon.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Per icon URL: download status (0 not started, 1 in progress, 2 done, other values fall back
	 * to the logo) plus the list positions waiting for that icon.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockIconInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();			// 等待提示框

	/**
	 * Delay in milliseconds between afterShowModuleView and the MSG_SHOPVIEW_INITLISTDATA message.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_SHOPVIEW_INITLISTDATA = 1;
	private final int MSG_SHOPVIEW_GETSHOP_FINISHED = 2;
	private final int MSG_SHOPVIEW_GETSHOP_FAILED = 3;
	private final int MSG_SHOPVIEW_LOADNEXTPAGE = 21;
	private final int MSG_SHOPVIEW_REFRESH = 22;
	/**
	 * Built without an explicit Looper, so messages run on the thread that constructed this view;
	 * the HTTP callbacks post here so parsing and every list change happen on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_SHOPVIEW_INITLISTDATA:
			{
				InitListData();
			}
			break;
			case MSG_SHOPVIEW_GETSHOP_FINISHED:
			{
				// A reply is used only while a request is marked in flight; after backBtnPressed
				// clears the flag, a late reply is dropped.
				if(!IsRefreshing())
				{
					return false;
				}
				
				String strTextInfo = (String)msg.obj;
				// A null parse result and a server-side failure are handled alike: toast, hide the
				// dialog, clear the flag and tell the list the refresh failed.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(strTextInfo);
				if(retData == null || !retData.isSuccessfulReturn())
				{
					ToastUtil.shortShow(R.string.str_fail_get_shops);
					
					DoLoadLogoHide();
					setRefreshState(false);
					m_listShopView.DoRefreshFailed();
					return false;
				}
				
				List<SCShopBaseInfo> listShops = (List<SCShopBaseInfo>)retData.getObjectData();
				if(listShops == null)
				{
					ToastUtil.shortShow(R.string.str_fail_get_shops);
					
					DoLoadLogoHide();
					setRefreshState(false);
					m_listShopView.DoRefreshFailed();
					return false;
				}
				
				// An empty page is judged against msg.arg1, the page index that was requested.
				if(listShops.size() <= 0)
				{					
					// Example: pages 0 to 2 are loaded, so m_nCurPageIndex is 2; a pull-up asks
					// for page 3, it comes back empty and 2 < 3, so this is the last page and the
					// footer is hidden.
					if(m_nCurPageIndex < msg.arg1)
					{
						ToastUtil.shortShow(R.string.str_last_page_now);
						
						DoLoadLogoHide();
						setRefreshState(false);
						m_listShopView.DoRefreshComplete();
						m_listShopView.HideFooterView();
						
						return true;
					}
					
					// Page 0 came back empty while no later page has been loaded: shown as no
					// shops for this filter.
					if(m_nCurPageIndex == 0)
					{
						ToastUtil.shortShow(R.string.str_no_shops);
						
						DoLoadLogoHide();
						setRefreshState(false);
						m_listShopView.DoRefreshComplete();
						m_listShopView.HideFooterView();
						
						return true;
					}
					
					// Any other empty reply, such as a pull-down for page 0 after later pages were
					// loaded, is reported as a failure and the old list stays.
					ToastUtil.shortShow(R.string.str_fail_get_shops);
					
					DoLoadLogoHide();
					setRefreshState(false);
					m_listShopView.DoRefreshFailed();	
					
					return false;
				}

				// The page index only advances once a page has returned data, so the next pull-up
				// asks for the page after the last non-empty one.
				m_nCurPageIndex = msg.arg1;
				
				// Page 0 replaces the list, any later page is appended to it.
				m_lockShopData.lock();
				if(m_nCurPageIndex == 0)
				{
					m_listShopData = listShops;
				}
				else
				{
					m_listShopData.addAll(listShops);
				}
				m_lockShopData.unlock();
				
				m_listItemAdapter.notifyDataSetChanged();
				m_listShopView.DoRefreshComplete();
				
				DoLoadLogoHide();
				setRefreshState(false);
				
				// A page of 15 or more shops is taken as a sign that more may follow, so the
				// load-more footer is shown; a shorter page hides it.
				if(listShops.size() >= 15)
				{
					float fYOffset = 0f;
					if(2==DYPropertyShowManager.get().getMainShopType())
					{
						fYOffset = (float)SGContextFactory.getScreenHeight() * 0.8954f;
					}
					else
					{
						fYOffset = (float)SGContextFactory.getScreenHeight();
					}
					// The offset works out to the list layout's height: on a 1280-pixel screen
					// with main type 2, 1280*0.8954 = 1146.1 minus 1280*(0.0833+0.0781) = 206.6
					// gives 939.5, rounded to 940, the same value createModuleView sets; other
					// main types give 1280 - 206.6 = 1073.
					fYOffset -= (0.0833f + m_fFilterHeightScale)*SGContextFactory.getScreenHeight();
					m_listShopView.ShowFooterView((int)(fYOffset+0.5f));
				}
				else
				{
					m_listShopView.HideFooterView();
				}
				
				// Only a fresh first page jumps back to the top; appended pages keep the scroll
				// position.
				if(GetShopCount()>0 && m_nCurPageIndex == 0)
				{
					m_listShopView.setSelection(0);
				}
			}
			break;
			case MSG_SHOPVIEW_GETSHOP_FAILED:
			{
				// Reached when the HTTP mission reports failure or is cancelled; the existing list
				// is kept and redrawn.
				if(!IsRefreshing())
				{
					return false;
				}
				m_listItemAdapter.notifyDataSetChanged();
				m_listShopView.DoRefreshFailed();
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_shops);
			}
			break;
			case MSG_SHOPVIEW_LOADNEXTPAGE:
			{
				// Pulls are ignored while another request is in flight.
				if(!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
					setRefreshState(true);
					
					// Asks for the page after the last one that returned data, or page 0 when no
					// page is loaded.
					if(!DoGetShopData(GetShopCount() > 0 ? (m_nCurPageIndex+1) : 0))
					{
						DoLoadLogoHide();
						setRefreshState(false);
						m_listShopView.DoRefreshFailed();
					}
				}	
			}
			break;
			case MSG_SHOPVIEW_REFRESH:
			{
				if(!IsRefreshing())
				{
					DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
					setRefreshState(true);
					
					// A pull-down requests page 0 without clearing the current list first; the
					// list is replaced only if page 0 comes back non-empty.
					if(!DoGetShopData(0))
					{
						DoLoadLogoHide();
						setRefreshState(false);
						m_listShopView.DoRefreshFailed();
					}
				}				
			}
			break;
			}
			return true;
		}
	});
	
	/**
	 * All four callbacks do nothing in this view.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem pItem) {
			
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem pItem) {
			
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem pItem) {
			
		}

		@Override
		public void onBarTitleTouched() {
			
		}
	
	};
	
	/**
	 * Every read and write of m_bIsRefreshing goes through these two methods and
	 * m_lockRefreshState.
	 */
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
	 * Starts the cancellable waiting dialog on the main activity, with the default loading text
	 * when infoID is 0 and that string resource otherwise; every call in this class passes 0.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if (infoID == 0)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	/**
	 * Cancelling the waiting dialog while shops load acts as a back press on the view switcher.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetShopsDlgListener = new DYWaitingDialog.DYWaitingListener(){

		@Override
		public void waitingFinished() {
			
		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
		
	};
	
	/**
	 * Inflates the layout and sizes each band as a fraction of screen height: title bar 0.0833,
	 * filter bar 0.0781 below it, and the list below both. It also wires the filter taps to their
	 * popups and the list's pull gestures to handler messages; no data is fetched here.
	 */
	@Override
	public void createModuleView(Context context) {
		m_shopRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_shop, null);
		
		// On a 720x1280 screen the logo is 720*0.2315 = 166.7, rounded to 167, by 1280*0.0964 =
		// 123.4, rounded to 123; adding 0.5 before the int cast rounds to nearest.
		m_nLogoImgWidth = (int)((SGContextFactory.getScreenWidth() * m_fLogoImgWidthScale)+0.5f);		// 0.2315
		m_nLogoImgHeight = (int)((SGContextFactory.getScreenHeight() * m_fLogoImgHeightScale)+0.5f);	// 0.0964
		
		// Order types are 1-based, 1 to 3 to match the three rows of OrderTypeListAdapter; 1 is
		// the default.
		m_nCurOrderType = 1;
		
		m_titleBar = (SGBarView)m_shopRoot.findViewById(R.id.shopview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f);			// 0.0833
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nearby_shops));
		
		m_layoutFilter = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_filter_layout);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_layoutFilter.getLayoutParams();
		// The filter bar sits directly under the title bar, so its top margin reuses the title
		// height fraction 0.0833.
		layoutParams1.topMargin = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f);
		layoutParams1.height = (int)(SGContextFactory.getScreenHeight()*m_fFilterHeightScale+0.5f);			// 0.0781
		m_layoutFilter.setLayoutParams(layoutParams1);
		
		RelativeLayout typeLayout = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_filter_type_layout);
		m_txtTypeName = (TextView)m_shopRoot.findViewById(R.id.shopview_filter_type_text);
		m_imgType = (ImageView)m_shopRoot.findViewById(R.id.shopview_filter_type_image);
		m_imgType.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		typeLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				doClickTypeMenuItem();
			}
			
		});
		
		RelativeLayout orderLayout = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_filter_order_layout);
		m_txtOrderName = (TextView)m_shopRoot.findViewById(R.id.shopview_filter_order_text);
		m_imgOrder = (ImageView)m_shopRoot.findViewById(R.id.shopview_filter_order_image);
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		orderLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				doClickOrderMenuItem();
			}
			
		});
		
		m_layoutList = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
		// On a 1280-pixel screen the list starts at 1280*(0.0781+0.0833) = 206.6, rounded to 207,
		// and is 1280*(0.9167-0.0781-0.1046) = 939.5, rounded to 940 pixels tall.
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight()*(m_fFilterHeightScale+0.0833f)+0.5f);
		layoutParam.height = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale-0.1046f)+0.5f);
		m_layoutList.setLayoutParams(layoutParam);
		
		// The list bounds are kept in screen coordinates, so the status bar height is added;
		// isListItemVisible compares rows' getLocationOnScreen values against them.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_listShopView = (DYListView)m_shopRoot.findViewById(R.id.shopview_list);
		m_listItemAdapter = new ShopListAdapter(DYMainActivity.m_mainActivity);
		m_listShopView.setAdapter(m_listItemAdapter);
		// Refresh comes only from pull gestures, not from flinging; up loads the next page, down
		// reloads page 0, both through mHandler so they share the in-flight check.
		m_listShopView.setFlingTriggerRefresh(false);
		m_listShopView.SetShowRefreshData(true);
		m_listShopView.setonRefreshListener(new DYListView.OnRefreshListener() {
			
			@Override
			public void onPullUpRefresh() {
				mHandler.sendEmptyMessage(MSG_SHOPVIEW_LOADNEXTPAGE);
			}
			
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_SHOPVIEW_REFRESH);
			}
		});
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_shopRoot;
	}

	/**
	 * Runs each time the view is shown: re-applies the list geometry and title for the current
	 * main shop type, then after 260 ms asks the handler to redraw any data already loaded.
	 */
	@Override
	public void afterShowModuleView() {
		m_shopRoot.setShowing(true);
		
		// With main type 2 the list leaves a further 0.1046 of screen height below it and
		// setBottomValid(true) is called; other main types pass false and let the list run to
		// 0.9167 - 0.0781 of the height, 1073 pixels on a 1280-pixel screen.
		if(2==DYPropertyShowManager.get().getMainShopType())
		{
			DYSwitchViewManager.get().setBottomValid(true);
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nearby_shops));
			
			m_layoutList = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_list_layout);
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
			layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight()*(m_fFilterHeightScale+0.0833f)+0.5f);
			layoutParam.height = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale-0.1046f)+0.5f);
			m_layoutList.setLayoutParams(layoutParam);
			
			m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
			m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		}
		else
		{
			DYSwitchViewManager.get().setBottomValid(false);
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_household));
			
			m_layoutList = (RelativeLayout)m_shopRoot.findViewById(R.id.shopview_list_layout);
			RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
			layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight()*(m_fFilterHeightScale+0.0833f)+0.5f);
			layoutParam.height = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale)+0.5f);
			m_layoutList.setLayoutParams(layoutParam);
			
			m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
			m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		}	
		
		m_titleBar.invalidate();
		m_titleBar.AfterShow();
		
		mHandler.sendEmptyMessageDelayed(MSG_SHOPVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);		
	}

	@Override
	public void afterHideModuleView() {
		m_shopRoot.setShowing(false);
		m_titleBar.AfterHide();
	}

	/**
	 * Resets filters to their defaults and reloads: order type 1, the all-types label, a type
	 * string of just the main type followed by an underscore, and no main type selected.
	 */
	@Override
	public void forceRefresh() {
		m_nCurOrderType = 1;
		m_txtOrderName.setText(DYUtils.getShopOrderDesc(m_nCurOrderType));
		
		m_strCurShopTypeDesc = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types);
		m_txtTypeName.setText(m_strCurShopTypeDesc);
		
		m_strCurShopType = String.format("%d_", DYPropertyShowManager.get().getMainShopType());
		m_nCurSelMainShopTypeIndex = 0;
		// With the string "2_" and no main row selected, getShouldSelSubIndex gives 0, so the all
		// row of the sub menu is highlighted.
		if(2==DYPropertyShowManager.get().getMainShopType())
		{
			m_nShouldSelSubMenu = getShouldSelSubIndex();
		}
		refreshShopData();
	}
	
	/**
	 * Only redraws: if a list is already held the adapter is notified, otherwise nothing happens;
	 * this method does not fetch.
	 */
	private void InitListData()
	{
		m_lockShopData.lock();
		if(null != m_listShopData)
		{
			m_lockShopData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
			
		}
		else
		{
			m_lockShopData.unlock();
		}
	}
	
	/**
	 * Starts a fresh load of page 0 for the current filter and order.
	 */
	private void refreshShopData()
	{
		// If a request is already in flight, nothing new is sent and only the waiting dialog is
		// hidden; the pending reply will still fill the list.
		if(IsRefreshing())
		{
			DoLoadLogoHide();
			return;
		}
		
		// Clearing mission and icon state before dropping the list means late download callbacks
		// find no mission ID and leave rows alone, and the next bind starts each icon again from
		// status 0.
		ClearWaitingDownloadMission();
		ClearIconInfo();
		ClearItemView();
		
		DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
		
		// Emptying the list and resetting the page to 0 under the lock makes the adapter report
		// zero rows until page 0 arrives.
		m_lockShopData.lock();
		m_listShopData = null;
		m_nCurPageIndex = 0;
		m_lockShopData.unlock();
		
		setRefreshState(true);

		// If the request cannot be queued (bad URL or the worker refuses it), the flag and dialog
		// are cleared and the now-empty list is redrawn.
		if(!DoGetShopData(0))
		{	
			setRefreshState(false);
			
			DoLoadLogoHide();
			m_listItemAdapter.notifyDataSetChanged();
		} 
	}

	/**
	 * Leaving the view drops all shop data and icon state and installs a new adapter built on the
	 * application context; clearing the refresh flag makes the handler ignore any reply still on
	 * its way. Returns false in every case.
	 */
	@Override
	public boolean backBtnPressed() {
		ClearWaitingDownloadMission();
		m_lockShopData.lock();
		m_listShopData = null;
		m_nCurPageIndex = 0;
		m_lockShopData.unlock();
		
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new ShopListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listShopView.setAdapter(m_listItemAdapter);
		m_listShopView.HideFooterView();

		setRefreshState(false);
		return false;
	}
	
	/**
	 * Row count read under m_lockShopData; 0 while no list is held.
	 */
	private int GetShopCount()
	{
		int nRet = 0;
		
		m_lockShopData.lock();
		if(m_listShopData != null)
		{
			nRet = m_listShopData.size();
		}
		m_lockShopData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null for a missing list or an index outside 0..size-1, so click handlers can pass
	 * any position.
	 */
	private SCShopBaseInfo GetOneShopByIndex(int nIndex)
	{
		SCShopBaseInfo shopInfo = null;	
		
		m_lockShopData.lock();
		if(m_listShopData != null && nIndex >= 0 && nIndex < m_listShopData.size())
		{
			shopInfo = m_listShopData.get(nIndex);
		}
		m_lockShopData.unlock();
		
		return shopInfo;
	}
	
	/**
	 * Queues an HTTP request for one page of shops and returns whether it was queued; the reply is
	 * handled later by mHandler.
	 */
	private boolean DoGetShopData(int nPageIndex)
	{
		boolean bRet = false;
		// The URL template from SysConfigInfo is filled with community ID, user ID, the type
		// string, the order type and the page index, in that order.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetShopList(), 
				SysConfigInfo.get().getCurCommuID(),
				SysConfigInfo.get().GetCurUserID(),
				m_strCurShopType,
				m_nCurOrderType,								
				nPageIndex);
		
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);  
			mission.setHttpUrl(httpurl.toString());			
			// The page index travels with the mission and comes back as msg.arg1, so the handler
			// knows which page a reply belongs to.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener(){

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}

				// Only a message is built here; parsing and all UI work are left to mHandler.
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if(succesed)
					{
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_SHOPVIEW_GETSHOP_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = ((Integer)(mission.getUserParam())).intValue();
						mHandler.sendMessage(msg);
					}
					else
					{
						// A failed mission and a cancelled one both end up as
						// MSG_SHOPVIEW_GETSHOP_FAILED.
						mHandler.obtainMessage(MSG_SHOPVIEW_GETSHOP_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_SHOPVIEW_GETSHOP_FAILED, null).sendToTarget();
				}
				
			});
			
			// A MalformedURLException from new URL lands in the catch and leaves the result false.
			if(SCHttpWorker.get().addMission(mission, 0))
			{
				bRet = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
				
		return bRet;
	}
	
	/**
	 * Puts the right picture into a row's icon view according to the per-URL status in
	 * m_mapIconInfo, starting a download the first time a URL is seen.
	 */
	private void UpdateShopIcon(int nPosition, SGCustomLoadImageView imgView, String strIconAddr)
	{
		// Shops with no icon address show the logo bitmap; the view is repainted only when it
		// holds a different bitmap.
		if(strIconAddr == null || strIconAddr.isEmpty())
		{
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if(bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			return;
		}		
		
		// The icon-info lock is held for the whole method and the download lock is taken inside
		// it, the same order the download listener uses.
		m_lockIconInfo.lock();		
		DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
		if(iconInfo == null)
		{
			iconInfo = new DYUserHeadBmpInfo();
			m_mapIconInfo.put(strIconAddr, iconInfo);
		}
		
		int nStatus = iconInfo.getDownloadStatus();
		switch(nStatus)
		{
		case 0:		// 未下载
		{
			m_lockDownloadMission.lock();
			
			if(m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode()) == null)
			{
				m_mapItemIconImageView.put(nPosition, imgView);
				
				// The local file name is the part after the last slash; an address with no slash
				// is marked failed (status 3) and shows the logo.
				int nFileNameIndex = strIconAddr.lastIndexOf("/");
				if (nFileNameIndex >= 0)
				{
					String strFileName = strIconAddr.substring(nFileNameIndex + 1);
					// Files go under the thumbnail cache root in a property folder; the mission ID
					// is the URL's hash code, which the listener maps back to the URL.
					String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
					
					DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
					mission.setMissionID(strIconAddr.hashCode());
					mission.setHttpAddr(strIconAddr);
					mission.setLocalDir(strLocalDir);
					mission.setLocalName(strFileName);
					mission.setListener(m_iconImgDownloadListener);
					
					// The handler's return code picks the new status: 0 means queued, so the URL
					// becomes status 1, this position waits on it and the mission is mapped to the
					// URL.
					int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
					if(nRetStatus == 0)
					{
						iconInfo.setDownloadStatus(1);
						iconInfo.addIndexToList(nPosition);
						m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
					}
					else if(-1 == nRetStatus)
					{
						// -1 marks the URL failed (status 3), so later binds show the logo.
						iconInfo.setDownloadStatus(3);		
					}
					else if(1 == nRetStatus)
					{
						// 1 marks it done (status 2) at the path the image view reports, so later
						// binds load that file directly.
						iconInfo.setDownloadStatus(2);
						iconInfo.setHeadLocalFile(imgView.GetCustomImagePath());						
					}
					else if(2 == nRetStatus)
					{
						// 2 gives status 4, which later binds treat like a failure and show the
						// logo.
						iconInfo.setDownloadStatus(4);						
					}
				}
				else
				{
					iconInfo.setDownloadStatus(3);
					
					imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
					imgView.invalidate();
				}
			}
			
			m_lockDownloadMission.unlock();
			break;
		}
		case 1:		// 下载中
		{
			m_lockDownloadMission.lock();
			// Another row already started this URL: record this position so the completion
			// callback updates it too, and show the logo meanwhile.
			m_mapItemIconImageView.put(nPosition, imgView);
			imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
			imgView.invalidate();
			iconInfo.addIndexToList(nPosition);
			m_lockDownloadMission.unlock();
			
			break;
		}
		case 2:		// 已下载
		{
			// Already on disk: load the saved file into the view.
			imgView.setDrawMode(3);
			imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
			imgView.AfterShow();
			
			break;
		}
		default:	// 下载失败等情况，显示默认图片
		{			
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if(bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			
			break;
		}
		}
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Both callbacks map the mission ID back to its URL, set the URL's status, update each waiting
	 * position that is still on screen, then forget the mission.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		
		@Override
		public void onFailed(long lMissionID) {
			// Locks are taken icon info first, download mission second, matching UpdateShopIcon.
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			// A mission cleared by refreshShopData or backBtnPressed is no longer mapped, so its
			// result is ignored apart from the removal below.
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if(iconInfo != null)
				{
					iconInfo.setDownloadStatus(3);
				}
				
				// Positions recorded for this URL can have been rebound to other shops since; only
				// rows that isListItemVisible reports on screen are touched.
				List<Integer> listIndex = iconInfo.getIndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)
					{
						if(isListItemVisible(nPosition))
						{						
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if(imgView != null)
							{
								imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}				
			}
			m_mapDownloadIconMissionToHttp.remove(lMissionID);	
			
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if(strHttpFile != null)
			{
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if(iconInfo != null)
				{
					// The saved path is stored so rows bound later take the status 2 branch in
					// UpdateShopIcon.
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}			
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if(listIndex != null)
				{
					for(Integer nPosition : listIndex)
					{
						if(isListItemVisible(nPosition))
						{						
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if(imgView != null)
							{
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}				
			}
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}		
	};
	
	/**
	 * Returns the type ID of the selected main menu row, or null for row 0 (all) or a row beyond
	 * the list. Row k maps to list index k-1: row 3 of a 3-entry list gives entry 2.
	 */
	private Long getCurSelMainShopType()
	{
		Long lCurMainShopType = null;
		if(m_nCurSelMainShopTypeIndex <= 0)
		{
			return lCurMainShopType;
		}
		
		m_lockShopMainMenuData.lock();
		if(m_listMainShopTypes != null && m_listMainShopTypes.size() >= m_nCurSelMainShopTypeIndex)
		{
			lCurMainShopType = m_listMainShopTypes.get(m_nCurSelMainShopTypeIndex-1).getTypeID();
		}
		m_lockShopMainMenuData.unlock();
		
		return lCurMainShopType;
	}
	
	/**
	 * Name of the selected main type, or the all-type postfix string for row 0; null if the row is
	 * past the list.
	 */
	private String getCurSelMainShopTypeName()
	{
		String strMainShopType = null;
		m_lockShopMainMenuData.lock();
		if(m_nCurSelMainShopTypeIndex <= 0)
		{
			strMainShopType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_type_postfix);
		}
		else if(m_listMainShopTypes != null && m_listMainShopTypes.size() >= m_nCurSelMainShopTypeIndex)
		{
			strMainShopType = m_listMainShopTypes.get(m_nCurSelMainShopTypeIndex-1).getTypeName();
		}
		m_lockShopMainMenuData.unlock();
		
		return strMainShopType;
	}
	
	/**
	 * Sub types of the selected main type, or null when no main type is selected or the map has
	 * not been built; initShopTypeData fills the map.
	 */
	private List<SCShopTypeInfo> getCurSubShopTypes()
	{		
		m_lockShopSubMenuData.lock();
		if(m_mapMainShopTypeToSubTypes != null)
		{
			Long lCurMainShopType = getCurSelMainShopType();
			
			if(lCurMainShopType != null)
			{
				m_lockShopSubMenuData.unlock();
				return m_mapMainShopTypeToSubTypes.get(lCurMainShopType);
			}
		}		
		m_lockShopSubMenuData.unlock();
		
		return null;
	}
	
	/**
	 * Finds lSubType among the current main type's sub types and returns its 1-based position,
	 * matching the sub menu where row 0 is the all row; -1 when not found or no main type is
	 * selected.
	 */
	private int getSubShopTypeIndex(long lSubType)
	{
		int nRet = -1;
		m_lockShopSubMenuData.lock();
		if(m_mapMainShopTypeToSubTypes != null)
		{
			Long lCurMainShopType = getCurSelMainShopType();
			if(lCurMainShopType != null)
			{
				List<SCShopTypeInfo> listShopType = m_mapMainShopTypeToSubTypes.get(lCurMainShopType);
				for(int nIndex = 0; nIndex < listShopType.size(); ++nIndex)
				{
					long lTmpTypeID = listShopType.get(nIndex).getTypeID();
					if(lTmpTypeID == lSubType)
					{
						nRet = (nIndex+1);
						break;
					}
				}		
			}
		}
		m_lockShopSubMenuData.unlock();
		
		return nRet;
	}
	
	/**
	 * Hands the shop to DYPropertyShowManager and opens the detail view as a child; out-of-range
	 * indexes do nothing.
	 */
	private void ShowDetailShop(int nIndex)
	{
		SCShopBaseInfo shopInfo = GetOneShopByIndex(nIndex);
		if(shopInfo != null)
		{
			DYPropertyShowManager.get().setShopShowInfo(shopInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYShopDetailView.ID_MODULE_VIEW, true);			
		}
	}
	
	/**
	 * Clears the mission-to-URL map and the position-to-view map together so no stale view is
	 * updated by a later callback.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearIconInfo()
	{
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Releases each recorded row's icon bitmap by reloading it with null, then forgets all rows.
	 */
	private void ClearItemView()
	{
		m_lockItemView.lock();
		for(int i=0; i<m_mapItemView.size(); ++i)
		{
			View tmpView = m_mapItemView.valueAt(i);
			ShopListViewHolder holder = (ShopListViewHolder)tmpView.getTag();
			holder.imgIcon.ReloadImageBitmap(null);
		}
		
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * Decides whether list position nItem is on screen, using the row view recorded for it in
	 * m_mapItemView.
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bRet = false;
		
		// Positions at or after getLastVisiblePosition are reported not visible without looking at
		// their view.
		if(nItem < m_listShopView.getLastVisiblePosition())
		{
			m_lockItemView.lock();
			
			View itemView = m_mapItemView.get(nItem);
			if(itemView == null)
			{
				m_lockItemView.unlock();
				return false;
			}
			
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);			
			
			int nViewHeight = itemView.getHeight();		
			
			int nViewTop = location[1];
			// A row starting above the list top counts if its bottom edge passes the top;
			// otherwise it counts if it starts above the list bottom. With bounds 232 and 1172, a
			// 100-pixel row at y 200 ends at 300 and is visible; a row at y 1172 is not.
			if(nViewTop < m_nListViewTopPos)
			{
				bRet = (nViewTop+nViewHeight) > m_nListViewTopPos ? true : false;
			}
			else
			{
				bRet = nViewTop < m_nListViewBottomPos ? true : false;
			}
			
			m_lockItemView.unlock();
		}
		
		return bRet;
	}
	
	/**
	 * Shows the order popup below the filter bar, highlighting the order label while it is open;
	 * the dismiss listener restores the normal colour and down arrow.
	 */
	private void doClickOrderMenuItem()
	{
		m_txtOrderName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_pressed_color));
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getFilterSelUpArrowBitmapImage());
		
		// The popup is built once and reused; its adapter reads m_nCurOrderType on each bind, so
		// it shows the current choice.
		if(m_popupOrderWnd == null)
		{
			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(DYMainActivity.m_mainActivity.getApplicationContext()).inflate(R.layout.general_list_popupwindow, null);
			// Height is the screen height minus the title and filter fractions:
			// 1280*(0.9167-0.0781) = 1073.4, rounded to 1073 on a 1280-pixel screen.
			int nHeight = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale)+0.5f);			// 0.9167-0.0781
			m_popupOrderWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupOrderWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			
			RelativeLayout layoutMain = (RelativeLayout)layoutRoot.findViewById(R.id.general_popupwindow_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale*SGContextFactory.getScreenHeight()+0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			ListView listPopup = (ListView)layoutRoot.findViewById(R.id.general_popupwindow_list);
			m_orderTypeAdapter = new OrderTypeListAdapter(DYMainActivity.m_mainActivity);
			listPopup.setAdapter(m_orderTypeAdapter);
			
			// Focus on the root lets its key listener see the back key and dismiss the popup.
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					boolean bRet = false;
					if(arg1 == KeyEvent.KEYCODE_BACK)
					{
						m_popupOrderWnd.dismiss();
						bRet = true;
					}
					return bRet;
				}
				
			});
			layoutRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					m_popupOrderWnd.dismiss();
				}
				
			});
			
			// A background drawable together with outside-touchable lets a touch outside the popup
			// dismiss it.
			m_popupOrderWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupOrderWnd.setOutsideTouchable(true);		
			m_popupOrderWnd.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					m_txtOrderName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_color));
					m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
				
			});
		}
		
		int[] location = new int[2];
		m_layoutFilter.getLocationOnScreen(location);
		int nFilterLayoutHeight = (int)(m_fFilterHeightScale*SGContextFactory.getScreenHeight()+0.5f);
		// Placed at the filter bar's screen position shifted down by the filter's height, so the
		// popup starts at the bar's bottom edge.
		m_popupOrderWnd.showAtLocation(m_layoutFilter, Gravity.NO_GRAVITY, location[0], location[1]+nFilterLayoutHeight);
	}
	
	/**
	 * Opens the two-level shop-type popup, a main-type list plus a sub-type list, building it on
	 * first use.
	 */
	private void doShowShopType()
	{
		if(m_popupShopTypeWnd == null)
		{

			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(DYMainActivity.m_mainActivity.getApplicationContext()).inflate(R.layout.shoptype_menu_dialog, null);
			int nHeight = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale)+0.5f);			// 0.9167-0.0781
			m_popupShopTypeWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupShopTypeWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			
			LinearLayout layoutMain = (LinearLayout)layoutRoot.findViewById(R.id.shoptype_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale*SGContextFactory.getScreenHeight()+0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			ListView listMainMenu = (ListView)layoutRoot.findViewById(R.id.shoptype_main_list);
			ListView listSubMenu = (ListView)layoutRoot.findViewById(R.id.shoptype_sub_list);
			// Type data is loaded from the local database only here, when the popup is first
			// built; later openings reuse it.
			initShopTypeData();
			
			// The highlight is computed after the type data is loaded because it looks up sub
			// types in the map.
			m_nShouldSelSubMenu = getShouldSelSubIndex();
			
			m_shopMainMenuItemAdapter = new ShopMainMenuListAdapter(DYMainActivity.m_mainActivity);
			listMainMenu.setAdapter(m_shopMainMenuItemAdapter);
			
			m_shopSubMenuItemAdapter = new ShopSubMenuListAdapter(DYMainActivity.m_mainActivity);
			listSubMenu.setAdapter(m_shopSubMenuItemAdapter);
			
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					boolean bRet = false;
					if(arg1 == KeyEvent.KEYCODE_BACK)
					{
						m_popupShopTypeWnd.dismiss();
						bRet  = true;
					}
					return bRet;
				}
				
			});
			layoutRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					m_popupShopTypeWnd.dismiss();
				}
				
			});
			
			m_popupShopTypeWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupShopTypeWnd.setOutsideTouchable(true);
			m_popupShopTypeWnd.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					m_txtTypeName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_color));
					m_imgType.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
				
			});
		}
		
		int[] location = new int[2];
		m_layoutFilter.getLocationOnScreen(location);
		
		int nFilterLayoutHeight = (int)(m_fFilterHeightScale*SGContextFactory.getScreenHeight()+0.5f);
		m_popupShopTypeWnd.showAtLocation(m_layoutFilter, Gravity.NO_GRAVITY, location[0], location[1]+nFilterLayoutHeight);
	}
	
	/**
	 * Flat household-type popup; its type list is likewise loaded only when the popup is first
	 * built.
	 */
	private void doShowHouseHoldType()
	{
		if(m_popupHouseHoldTypeWnd == null)
		{			
			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(DYMainActivity.m_mainActivity.getApplicationContext()).inflate(R.layout.general_list_popupwindow, null);
			int nHeight = (int)(SGContextFactory.getScreenHeight()*(0.9167f-m_fFilterHeightScale)+0.5f);			// 0.9167-0.0781
			
			initHouseHoldeTypeData();
			
			m_popupHouseHoldTypeWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupHouseHoldTypeWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			
			RelativeLayout layoutMain = (RelativeLayout)layoutRoot.findViewById(R.id.general_popupwindow_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale*SGContextFactory.getScreenHeight()+0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			ListView listPopup = (ListView)layoutRoot.findViewById(R.id.general_popupwindow_list);
			m_houseHoldMenuItemAdapter = new HouseHoldTypeListAdapter(DYMainActivity.m_mainActivity);
			listPopup.setAdapter(m_houseHoldMenuItemAdapter);
			
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View arg0, int arg1, KeyEvent arg2) {
					boolean bRet = false;
					if(arg1 == KeyEvent.KEYCODE_BACK)
					{
						m_popupHouseHoldTypeWnd.dismiss();
						bRet = true;
					}
					return bRet;
				}
				
			});
			layoutRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					m_popupHouseHoldTypeWnd.dismiss();
				}
				
			});
			
			m_popupHouseHoldTypeWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupHouseHoldTypeWnd.setOutsideTouchable(true);
			m_popupHouseHoldTypeWnd.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					m_txtTypeName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_color));
					m_imgType.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
				
			});
		}
		
		int[] location = new int[2];
		m_layoutFilter.getLocationOnScreen(location);
		
		int nFilterLayoutHeight = (int)(m_fFilterHeightScale*SGContextFactory.getScreenHeight()+0.5f);
		m_popupHouseHoldTypeWnd.showAtLocation(m_layoutFilter, Gravity.NO_GRAVITY, location[0], location[1]+nFilterLayoutHeight);
	}
	
	/**
	 * Main type 2 opens the two-level shop-type popup and type 1 the household list; any other
	 * value opens nothing.
	 */
	private void doClickTypeMenuItem()
	{		
		m_txtTypeName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_pressed_color));
		m_imgType.setImageBitmap(DYGeneralImageRes.get().getFilterSelUpArrowBitmapImage());
				
		if(2==DYPropertyShowManager.get().getMainShopType())
		{
			doShowShopType();
		}
		else if(1==DYPropertyShowManager.get().getMainShopType())
		{
			doShowHouseHoldType();
		}

	}
	
	/**
	 * Loads the main types under parent 2 and, for each, its sub types keyed by main type ID; a
	 * null main list leaves the map empty.
	 */
	private void initShopTypeData()
	{
		m_lockShopMainMenuData.lock();
		m_listMainShopTypes = DYLocalDBHandler.get().getShopTypes(2L);
		m_mapMainShopTypeToSubTypes = new HashMap<Long, List<SCShopTypeInfo>>();
		if(m_listMainShopTypes != null)
		{
			m_lockShopSubMenuData.lock();
			for(SCShopTypeInfo shopType : m_listMainShopTypes)
			{
				Long lTypeID = shopType.getTypeID();
				List<SCShopTypeInfo> listTypes = DYLocalDBHandler.get().getShopTypes(lTypeID);
				m_mapMainShopTypeToSubTypes.put(lTypeID, listTypes);
			}
			m_lockShopSubMenuData.unlock();
		}
		m_lockShopMainMenuData.unlock();
	}
	
	/**
	 * Household types are the children of parent 1 in the local database.
	 */
	private void initHouseHoldeTypeData()
	{
		m_lockHouseHoldMenuData.lock();
		m_listHouseHoldTypes = DYLocalDBHandler.get().getShopTypes(1L);
		m_lockHouseHoldMenuData.unlock();
	}
	
	/**
	 * Turns a sub-menu row into the type string and label, and reloads only if the string changed.
	 */
	private void SelectSubShopType(int nIndex)
	{
		String strOldShopType = m_strCurShopType;
		
		// 获取当前的商城Type值
		Long lCurMainShopType = getCurSelMainShopType();
		// No main type selected: type string "2_" and the all-types label.
		if(lCurMainShopType == null)
		{
			m_strCurShopType = String.format("%d_", 2);
			m_txtTypeName.setText(String.format("%s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types)));
		}
		else if(nIndex == 0)
		{
			// Row 0 is the all row of the selected main type: with main ID 5 the string is "2_5_".
			m_strCurShopType = String.format("%d_%d_", 2, lCurMainShopType);
			m_txtTypeName.setText(String.format("%s%s", 
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_type_prefix),
					getCurSelMainShopTypeName()));
		}
		else
		{
			List<SCShopTypeInfo> listShopType = getCurSubShopTypes();
			// A row past the sub list leaves string and label unchanged and loads nothing.
			if(listShopType == null || listShopType.size() < nIndex)
			{
				return;
			}
			
			SCShopTypeInfo shopType = listShopType.get(nIndex-1);
			// Row k takes sub entry k-1: main ID 5 and a second entry with ID 9 give "2_5_9".
			m_strCurShopType = String.format("%d_%d_%d", 2, lCurMainShopType, shopType.getTypeID());
			m_txtTypeName.setText(shopType.getTypeName());
		}
		
		// The label is saved as the description whichever branch above set it.
		m_strCurShopTypeDesc = m_txtTypeName.getText().toString();
		
		if(!strOldShopType.equals(m_strCurShopType))
		{
			refreshShopData();
		}
	}
	
	/**
	 * Household counterpart: row 0 gives "1_", row k gives "1_" plus the ID of entry k-1; an
	 * out-of-range row keeps the old string, so nothing reloads.
	 */
	private void SelectHouseHoldType(int nIndex)
	{
		String strOldShopType = m_strCurShopType;
		
		if(nIndex == 0)
		{
			m_strCurShopType = String.format("%d_", 1);
			m_txtTypeName.setText(String.format("%s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types)));
		}
		else
		{
			m_lockHouseHoldMenuData.lock();
			if(m_listHouseHoldTypes.size() >= nIndex)
			{
				SCShopTypeInfo shopType = m_listHouseHoldTypes.get(nIndex-1);
				m_strCurShopType = String.format("%d_%d", 1, shopType.getTypeID());
				m_txtTypeName.setText(shopType.getTypeName());
			}
			m_lockHouseHoldMenuData.unlock();
		}

		m_strCurShopTypeDesc = m_txtTypeName.getText().toString();
		
		if(!strOldShopType.equals(m_strCurShopType))
		{
			refreshShopData();
		}
	}
	
	/**
	 * Called only after the order type changed; updates the label and reloads from page 0.
	 */
	private void SelectOrderType()
	{
		m_txtOrderName.setText(DYUtils.getShopOrderDesc(m_nCurOrderType));
		
		refreshShopData();
	}
	
	/**
	 * Works out which sub-menu row to highlight from m_strCurShopType and the selected main row,
	 * or -1 for none.
	 */
	private int getShouldSelSubIndex()
	{
		int nRet = -1;
		
		String []arrTypes = m_strCurShopType.split("_");  // 最多三段，也可能只有一段
		if(arrTypes != null)
		{
			// String.split drops trailing empty parts, so "2_" gives one part, "2_5_" two and
			// "2_5_9" three.
			if(1 == arrTypes.length)
			{
				// One part means no main type in the string; row 0 is highlighted only when the
				// all main row is selected.
				if(m_nCurSelMainShopTypeIndex == 0)
				{
					nRet = 0;
				}
			}
			else
			{
				// The highlight applies only when the main type in the string is the one currently
				// selected; two parts highlight the all row 0, three look up the sub type's
				// 1-based row.
				long lMainType = Long.valueOf(arrTypes[1]);
				Long lCurMainShopType = getCurSelMainShopType();
				if(lCurMainShopType != null && lCurMainShopType.equals(lMainType))
				{
					if(2 == arrTypes.length)
					{
						nRet = 0;
					}
					else
					{
						long lSubType = Long.valueOf(arrTypes[2]);
						nRet = getSubShopTypeIndex(lSubType);
					}
				}
			}
		}
		
		return nRet;
	}
	
	/**
	 * Reports a call to the server, opens the dialer for the shop's phone and returns the new
	 * local call count; returns 0 when the shop is missing or the report cannot be queued, and
	 * then no dialer opens.
	 */
	private int doCallShop(int nIndex)
	{
		int nRet = 0;
		
		SCShopBaseInfo shopInfo = GetOneShopByIndex(nIndex);
		if(shopInfo != null)			
		{
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseShopCallCount(), shopInfo.getShopID());
			SCHttpMission mission = new SCHttpMission();
			try
			{
				URL httpurl = new URL(strHttpAddr);  
				mission.setRequestType(2);
				mission.setHttpUrl(httpurl.toString());
				if(!SCHttpWorker.get().addMission(mission, 0))
				{
					return nRet;
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				return nRet;
			}
			
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			Intent intentDial = new Intent(Intent.ACTION_DIAL,Uri.parse(String.format("tel:%s", shopInfo.getShopPhone())));
			DYMainActivity.m_mainActivity.startActivity(intentDial);
			
			// The count is raised locally without waiting for the server, and the caller writes
			// the returned value into the row.
			shopInfo.setCallCount(shopInfo.getCallCount()+1);
			nRet = shopInfo.getCallCount();
		}
		
		return nRet;
	}
		
	/**
	 * Holds one shop row's views so a recycled row skips the findViewById lookups.
	 */
	private final class ShopListViewHolder {
		public RelativeLayout itemLayout;
		public RelativeLayout iconLayout;
		public LinearLayout infoLayout;
		
		public SGCustomLoadImageView imgIcon;
		public TextView nameText;
		public TextView descText;
		public TextView addrText;
		public LinearLayout layoutOpenCount;
		public ImageView imgOpenCount;
		public TextView txtOpenCount;
		public LinearLayout layoutCallCount;
		public ImageView imgCallCount;
		public TextView txtCallCount;
	}
	
	/**
	 * Binds m_listShopData to rows by position only; getItem returns null and getItemId 0.
	 */
	private class ShopListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ShopListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return GetShopCount();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ShopListViewHolder holder;
			// Newly inflated rows are sized once for the logo and start with the logo bitmap;
			// recycled rows keep that setup.
			if (convertView == null) {
				holder = new ShopListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_shop_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.shop_list_item_bklayout);
				holder.iconLayout = (RelativeLayout)convertView.findViewById(R.id.shop_list_item_icon_layout);
				holder.infoLayout = (LinearLayout)convertView.findViewById(R.id.shop_list_item_info_layout);
				holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.shop_list_item_iconimg);
				holder.nameText = (TextView)convertView.findViewById(R.id.shop_list_item_name_text);
				holder.descText = (TextView)convertView.findViewById(R.id.shop_list_item_desc_text);
				holder.addrText = (TextView)convertView.findViewById(R.id.shop_list_item_addr_text);
				holder.layoutOpenCount = (LinearLayout)convertView.findViewById(R.id.shop_list_item_opencount_layout);
				holder.imgOpenCount = (ImageView)convertView.findViewById(R.id.shop_list_item_opencount_image);
				holder.txtOpenCount = (TextView)convertView.findViewById(R.id.shop_list_item_opencount_text);
				holder.layoutCallCount = (LinearLayout)convertView.findViewById(R.id.shop_list_item_callcount_layout);
				holder.imgCallCount = (ImageView)convertView.findViewById(R.id.shop_list_item_callcount_image);
				holder.txtCallCount = (TextView)convertView.findViewById(R.id.shop_list_item_callcount_text);
				
				holder.imgIcon.setDrawMode(4);
				holder.imgIcon.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
				
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)holder.iconLayout.getLayoutParams();
				iconParams.width = m_nLogoImgWidth;
				iconParams.height = m_nLogoImgHeight;
				holder.iconLayout.setLayoutParams(iconParams);				
				
				RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
				// The info block starts where the icon ends.
				infoParams.leftMargin = iconParams.width;
				holder.infoLayout.setLayoutParams(infoParams);
				
				holder.imgCallCount.setImageBitmap(DYGeneralImageRes.get().getCallCountBitmapImage());
				holder.imgOpenCount.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
				
				convertView.setTag(holder);
			} else {
				holder = (ShopListViewHolder)convertView.getTag();
			}
			
			// Records which view shows this position. A recycled view is stored under its new
			// position; the entry for its old position is removed.
			m_lockItemView.lock();
			if(convertView != m_mapItemView.get(position))
			{
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					ShowDetailShop(nIndex);
				}
				
			});
			
			// The shop list lock is held while the row is filled and its icon updated, so the list
			// cannot be swapped mid-bind.
			m_lockShopData.lock();
			
			SCShopBaseInfo shopInfo = m_listShopData.get(position);
			holder.nameText.setText(shopInfo.getShopName());
			holder.descText.setText(shopInfo.getShopSummary());
			holder.addrText.setText(shopInfo.getShopAddr());
			holder.txtCallCount.setText(String.format("%d", shopInfo.getCallCount()));
			holder.txtOpenCount.setText(String.format("%d", shopInfo.getOpenCount()));
			
			String strIconAddr = shopInfo.getShopIconAddr();
			
			// Passing the position lets download callbacks find this row through
			// m_mapItemIconImageView.
			UpdateShopIcon(position, holder.imgIcon, strIconAddr);
			
			final TextView tmpCallCount = holder.txtCallCount;
			// Tapping the call count dials the shop; the label changes only when doCallShop
			// returns a positive count.
			holder.layoutCallCount.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					int nRet = doCallShop(nIndex);
					if(nRet > 0)
					{
						tmpCallCount.setText(String.format("%d", nRet));
					}
				}
				
			});
			
			m_lockShopData.unlock();
			
			return convertView;
		}
		
	}
	
	/**
	 * Main-type list in the shop-type popup; row 0 is the all entry and row k shows main type k-1.
	 */
	private class ShopMainMenuListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ShopMainMenuListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		// 多添加了一项，也就是“全部商城”，在第0位
		@Override
		public int getCount() {
			int nCount = 0;
			m_lockShopMainMenuData.lock();
			if(m_listMainShopTypes != null)
			{
				nCount = m_listMainShopTypes.size();
			}
			m_lockShopMainMenuData.unlock();
			
			++nCount;
			return nCount;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			MainMenuListViewHolder holder;
			if (convertView == null) {
				holder = new MainMenuListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_mainmenu_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.mainmenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.mainmenu_list_item_name_text);

				convertView.setTag(holder);
			} else {
				holder = (MainMenuListViewHolder)convertView.getTag();
			}
						
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Choosing a main type only moves the selection and redraws both lists;
					// nothing is loaded until a sub row is chosen.
					m_nCurSelMainShopTypeIndex = nIndex;
					m_nShouldSelSubMenu = getShouldSelSubIndex();
					m_shopMainMenuItemAdapter.notifyDataSetChanged();
					m_shopSubMenuItemAdapter.notifyDataSetChanged();
				}
				
			});
			
			if(nIndex == m_nCurSelMainShopTypeIndex)
			{
				holder.itemLayout.setSelected(true);
			}
			else
			{
				holder.itemLayout.setSelected(false);
			}
			
			if(nIndex == 0)
			{
				holder.nameText.setText(DYMainActivity.m_mainActivity.getResources().getText(R.string.str_all_types));
			}
			else
			{
				m_lockShopMainMenuData.lock();
				SCShopTypeInfo shopType = m_listMainShopTypes.get(nIndex-1);
				holder.nameText.setText(shopType.getTypeName());
				m_lockShopMainMenuData.unlock();
			}
			
			return convertView;
		}
	}
	
	private final class MainMenuListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
	}
	
	/**
	 * Sub-type list for the selected main type; row 0 is the all entry of that main type.
	 */
	private class ShopSubMenuListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ShopSubMenuListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		// 多添加一项，也就是“所有****”，在0位置
		@Override
		public int getCount() {
			int nCount = 0;
			List<SCShopTypeInfo> listShopTypes = getCurSubShopTypes();
			if(listShopTypes != null)
			{
				nCount = listShopTypes.size();
			}
			
			++nCount;
			return nCount;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			SubMenuListViewHolder holder;
			if (convertView == null) {
				holder = new SubMenuListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				convertView.setTag(holder);
			} else {
				holder = (SubMenuListViewHolder)convertView.getTag();
			}
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The type is applied first so getShouldSelSubIndex sees the new string, then
					// the popup closes.
					SelectSubShopType(nIndex);
					m_nShouldSelSubMenu = getShouldSelSubIndex();
					
					m_popupShopTypeWnd.dismiss();
				}
				
			});
			
			// The top divider is hidden on the first row only.
			if(nIndex == 0)
			{
				holder.topDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			// Highlighting follows m_nShouldSelSubMenu, which is -1 when the chosen filter belongs
			// to another main type, so then no row is highlighted.
			if(nIndex == m_nShouldSelSubMenu)
			{
				holder.nameText.setSelected(true);
			}
			else
			{
				holder.nameText.setSelected(false);
			}
			
			if(nIndex == 0)
			{
				holder.nameText.setText(String.format("%s%s", 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_type_prefix), getCurSelMainShopTypeName()));
			}
			else
			{
				List<SCShopTypeInfo> listShopType = getCurSubShopTypes();
				SCShopTypeInfo shopType = listShopType.get(nIndex-1);
				holder.nameText.setText(shopType.getTypeName());
			}			
			
			return convertView;
		}
	}
	
	private final class SubMenuListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView topDivider;
	}
	
	/**
	 * Flat household-type list; row 0 is all types and row k shows entry k-1.
	 */
	private class HouseHoldTypeListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		public HouseHoldTypeListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		// 多添加一项，也就是“所有家政类型”，在0位置
		@Override
		public int getCount() {
			int nCount = 0;
			m_lockHouseHoldMenuData.lock();
			if(m_listHouseHoldTypes != null)
			{
				nCount = m_listHouseHoldTypes.size();
			}
			m_lockHouseHoldMenuData.unlock();
			
			++nCount;
			return nCount;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			HouseHoldTypeListViewHolder holder;
			if (convertView == null) {
				holder = new HouseHoldTypeListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				convertView.setTag(holder);
			} else {
				holder = (HouseHoldTypeListViewHolder)convertView.getTag();
			}
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The stored row index drives the highlight the next time the list binds.
					SelectHouseHoldType(nIndex);
					m_nCurSelHouseHoldTypeIndex = nIndex;
					
					m_popupHouseHoldTypeWnd.dismiss();
				}
				
			});
			
			if(nIndex == 0)
			{
				holder.topDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			if(nIndex == m_nCurSelHouseHoldTypeIndex)
			{				
				holder.itemLayout.setSelected(true);
			}
			else
			{
				holder.itemLayout.setSelected(false);
			}
			
			if(nIndex == 0)
			{
				holder.nameText.setText(String.format("%s", 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_all_types)));
			}
			else
			{
				m_lockHouseHoldMenuData.lock();
				SCShopTypeInfo typeInfo = m_listHouseHoldTypes.get(nIndex-1);
				holder.nameText.setText(typeInfo.getTypeName());
				m_lockHouseHoldMenuData.unlock();
			}
			
			return convertView;
		}
		
	}
	
	private final class HouseHoldTypeListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView topDivider;
	}
	
	/**
	 * Fixed list of three order types; row r stands for order type r+1.
	 */
	private class OrderTypeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public OrderTypeListAdapter(Context context){
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return 3;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderTypeListViewHolder holder;
			if (convertView == null) {
				holder = new OrderTypeListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				convertView.setTag(holder);
			} else {
				holder = (OrderTypeListViewHolder)convertView.getTag();
			}
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// Reload only when a different order row was picked.
					int nOldOrderType = m_nCurOrderType;
					
					m_nCurOrderType = nIndex+1; // 因为从1开始，而不是从0开始
					m_popupOrderWnd.dismiss();
					
					if(nOldOrderType != m_nCurOrderType)
					{
						SelectOrderType();
					}
				}
				
			});
			
			if(nIndex == 0)
			{
				holder.topDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			// The row for the current order type, m_nCurOrderType - 1, is shown selected.
			if(nIndex == (m_nCurOrderType-1))
			{				
				holder.itemLayout.setSelected(true);
			}
			else
			{
				holder.itemLayout.setSelected(false);
			}			
			
			holder.nameText.setText(DYUtils.getShopOrderDesc(nIndex+1));
			
			return convertView;
		}
		
	}
	
	private final class OrderTypeListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView topDivider;
	}
}

/*
 * Shows a paged, pull-to-refresh list of shops for the current main shop type, with a title bar, a
 * popup for choosing the sort order, lazily downloaded shop icons and a button that dials a shop.
 * Refresh, load-more and network results all go through mHandler: a pull or reload sets the
 * refreshing flag, DoGetShopData queues an HTTP mission, and the mission callback posts the
 * response back with the requested page index in arg1. The handler parses it, then replaces or
 * appends m_listShopData and notifies ShopListAdapter. getView binds each row, records which view
 * shows which position and asks UpdateShopIcon for the icon; the download listener later redraws
 * those rows that are still on screen. Shared maps and the shop list are guarded by separate
 * ReentrantLocks, and createModuleView must run first because it builds every view and the adapter
 * that later calls use.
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
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCShopBaseInfo;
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
 * Module view registered under ID_MODULE_VIEW; the switch manager drives it through
 * createModuleView, afterShowModuleView, afterHideModuleView, forceRefresh and backBtnPressed.
 */
public class DYFixShopView extends DYBaseModuleView {
	/**
	 * Derived from the class object's hash, so it is fixed for one process run but is not a stable
	 * constant across runs.
	 */
	public static final int ID_MODULE_VIEW = DYFixShopView.class.hashCode();
	
	private SGRelativeLayout m_shopRoot = null;
	/**
	 * Shop icon box size as fractions of screen width and height; for a 1080x1920 screen
	 * createModuleView gives (int)(0.2315*1080+0.5) = 250 and (int)(0.0964*1920+0.5) = 185.
	 */
	private float m_fLogoImgWidthScale = 0.2315f;
	private float m_fLogoImgHeightScale = 0.0964f;
	
	/**
	 * Filter bar height as a fraction of screen height, reused for the list offset, the footer
	 * offset and the popup height and position, so changing it moves all of them together.
	 */
	private float m_fFilterHeightScale = 0.0781f;
	/**
	 * Bottom margin of the popup's main layout as a fraction of screen height.
	 */
	private float m_fPopWindowBottomMarginScale = 0.1f; 
	
	private int m_nLogoImgWidth = 0;
	private int m_nLogoImgHeight = 0;
	
	private TextView m_txtOrderName = null;
	private ImageView m_imgOrder = null;
	
	private RelativeLayout m_layoutList = null;
	private DYListView m_listShopView = null;
	private List<SCShopBaseInfo> m_listShopData = null;
	private ShopListAdapter m_listItemAdapter = null;
	private ReentrantLock m_lockShopData = new ReentrantLock();
	
	private OrderTypeListAdapter m_orderTypeAdapter = null;
	private int m_nCurOrderType = 0;
	
	private RelativeLayout m_layoutFilter = null;
	private PopupWindow m_popupOrderWnd = null;
	
	/**
	 * Index of the last page that came back non-empty; load-more requests m_nCurPageIndex+1 and
	 * the handler only moves it forward on success.
	 */
	private int m_nCurPageIndex = 0;
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * True from the moment a request is issued until the handler processes its result; results
	 * that arrive while it is false are ignored, and new pulls are refused while it is true.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Row position to icon view waiting for a download, read by the download listener to redraw
	 * the right view.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Download mission ID to icon address, used by the listener to find the icon's status record.
	 */
	private Map<Long, String> m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Screen-space top and bottom of the list area, compared with getLocationOnScreen in
	 * isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	/**
	 * Row position to the row view currently bound to it, kept up to date by
	 * ShopListAdapter.getView.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();
	
	/**
	 * Icon address to its download status and the row positions that show it, so one address is
	 * fetched once for all rows that share it.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockIconInfo = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	
	private final int MSG_SHOPVIEW_INITLISTDATA = 1;
	private final int MSG_SHOPVIEW_GETSHOP_FINISHED = 2;
	private final int MSG_SHOPVIEW_GETSHOP_FAILED = 3;
	private final int MSG_SHOPVIEW_LOADNEXTPAGE = 21;
	private final int MSG_SHOPVIEW_REFRESH = 22;
	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs this view; HTTP
	 * callbacks post here so the list data and adapter are changed on that thread. The callback's
	 * return value only tells Handler whether to fall through to its own handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SHOPVIEW_INITLISTDATA:
				{
					InitListData();
				}
				break;
			case MSG_SHOPVIEW_GETSHOP_FINISHED:
				{
					// A result that arrives after the refreshing flag was cleared, for example by
					// backBtnPressed, is dropped.
					if (!IsRefreshing()) return false;
					// msg.obj is the response body and msg.arg1 is the page index stored as the
					// mission's user parameter in DoGetShopData.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if ((retData != null) && retData.isSuccessfulReturn()) {
						List<SCShopBaseInfo> listShops = (List<SCShopBaseInfo>)retData.getObjectData();
						// An empty page is handled in three ways depending on which page was asked
						// for versus m_nCurPageIndex.
						if (listShops.size() <= 0) {
							// Asking for a page past the last loaded one, for example page 3 when
							// m_nCurPageIndex is 2, means the end was reached: the index stays at
							// 2 and the footer is hidden.
							if (m_nCurPageIndex < msg.arg1) {
								ToastUtil.shortShow(R.string.str_last_page_now);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listShopView.DoRefreshComplete();
								m_listShopView.HideFooterView();
								return true;
							}else if (0 != m_nCurPageIndex) {
								ToastUtil.shortShow(R.string.str_fail_get_shops);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listShopView.DoRefreshFailed();
								return false;
							}else {
								ToastUtil.shortShow(R.string.str_no_shops);
								DoLoadLogoHide();
								setRefreshState(false);
								m_listShopView.DoRefreshComplete();
								m_listShopView.HideFooterView();
								return true;
							}
						}else {
							// A non-empty page becomes the current page; page 0 or a cleared list
							// replaces the data, any later page is appended.
							m_nCurPageIndex = msg.arg1;
							m_lockShopData.lock();
							if (0 == m_nCurPageIndex || null == m_listShopData) {
								m_listShopData = listShops;
							}else {
								m_listShopData.addAll(listShops);
							}
							m_lockShopData.unlock();
						}
						
						m_listItemAdapter.notifyDataSetChanged();
						m_listShopView.DoRefreshComplete();
						DoLoadLogoHide();
						setRefreshState(false);
						
						// A page of 15 or more shops leaves room for a following page, so the
						// load-more footer is shown; a shorter page hides it.
						if (listShops.size() >= 15) {
							// The footer offset is screen height minus title bar and filter bar;
							// for 1920 pixels that is 1920 - 0.1614*1920 = 1610.112, rounded to
							// 1610.
							float fYOffset = (float)SGContextFactory.getScreenHeight();
							fYOffset -= (0.0833f + m_fFilterHeightScale)* SGContextFactory.getScreenHeight();
							m_listShopView.ShowFooterView((int)(fYOffset+0.5f));
						}else {
							m_listShopView.HideFooterView();
						}
						
						//choose first item if need
						if (GetShopCount() > 0) {
							// Only a fresh first page scrolls back to the top; appended pages keep
							// the scroll position.
							if (0 == m_nCurPageIndex) {
								m_listShopView.setSelection(0);
							}
						}
					}else {
						ToastUtil.shortShow(R.string.str_fail_get_shops);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listShopView.DoRefreshFailed();
						return false;
					}
				}
				break;
			case MSG_SHOPVIEW_GETSHOP_FAILED:
				{
					// Network failure or cancellation: clear the flag and dialog and tell the list
					// the refresh failed, leaving the existing rows in place.
					if (!IsRefreshing()) return false;
					m_listItemAdapter.notifyDataSetChanged();
					m_listShopView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					ToastUtil.shortShow(R.string.str_fail_get_shops);
				}
				break;
			// Pull-up load-more; ignored while another request is in flight, and if the mission
			// cannot be queued the flag and dialog are reset at once.
			case MSG_SHOPVIEW_LOADNEXTPAGE:
				{
					if (!IsRefreshing()) {
						DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
						setRefreshState(true);
						
						// m_nCurPageIndex is not changed here; it moves only when the response for
						// this page arrives non-empty.
						if (!DoGetShopData(m_nCurPageIndex+1)) {
							DoLoadLogoHide();
							setRefreshState(false);
							m_listShopView.DoRefreshFailed();
						}
					}
				}
				break;
			// Pull-down refresh reloads page 0 but, unlike refreshShopData, keeps the old rows and
			// icon caches until the response replaces them.
			case MSG_SHOPVIEW_REFRESH:
				{
					if (!IsRefreshing()) {
						
						DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
						setRefreshState(true);
						
						if (!DoGetShopData(0)) {
							DoLoadLogoHide();
							setRefreshState(false);
							m_listShopView.DoRefreshFailed();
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
	
	
	public DYFixShopView() {
		
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public void createModuleView(Context context) {
		// Sizes every section from the screen size: title bar 0.0833 of the height, filter bar
		// below it, and the list filling the rest.
		m_shopRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_fixshop, null);
		
		// The +0.5f before the int cast rounds to the nearest pixel instead of truncating.
		m_nLogoImgWidth = (int)(m_fLogoImgWidthScale*SGContextFactory.getScreenWidth()+0.5f);
		m_nLogoImgHeight = (int)(m_fLogoImgHeightScale*SGContextFactory.getScreenHeight()+0.5f);
		
		// Order type 1 is the default and matches the first entry of OrderTypeListAdapter.
		m_nCurOrderType = 1;
		
		m_titleBar = (SGBarView)m_shopRoot.findViewById(R.id.fix_shopview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// For a 1920-pixel screen the title bar is (int)(159.936+0.5) = 160 pixels; the same
		// 0.0833 fraction is used for the filter top margin and the list offset.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(""); // modify in after show
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), 
				DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutFilter = (RelativeLayout)m_shopRoot.findViewById(R.id.fix_shopview_filter_layout);
		layoutParams = (RelativeLayout.LayoutParams)m_layoutFilter.getLayoutParams();
		layoutParams.topMargin = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f);
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*m_fFilterHeightScale+0.5f);
		m_layoutFilter.setLayoutParams(layoutParams);
		
		RelativeLayout orderLayout = (RelativeLayout)m_shopRoot.findViewById(R.id.fix_shopview_filter_order_layout);
		m_txtOrderName = (TextView)m_shopRoot.findViewById(R.id.fix_shopview_filter_order_text);
		m_imgOrder = (ImageView)m_shopRoot.findViewById(R.id.fix_shopview_filter_order_image);
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		orderLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doClickOrderMenuItem();
			}
		});
		
		m_layoutList = (RelativeLayout)m_shopRoot.findViewById(R.id.fix_shopview_list_layout);
		layoutParams = (RelativeLayout.LayoutParams)m_layoutList.getLayoutParams();
		// The list starts below title and filter bars and takes the remaining 0.9167 minus the
		// filter fraction; for 1920 pixels that is 310 top margin and 1610 height.
		layoutParams.topMargin = (int)(SGContextFactory.getScreenHeight()*(m_fFilterHeightScale+0.0833f)+0.5f);
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*
				(0.9167f-m_fFilterHeightScale)+0.5f);
		m_layoutList.setLayoutParams(layoutParams);
		
		
		// Adds the status bar height so the list bounds are in the same screen coordinates that
		// getLocationOnScreen returns; with a 50-pixel status bar this gives 360 and 1970.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParams.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParams.height;
		
		m_listShopView = (DYListView)m_shopRoot.findViewById(R.id.fix_shopview_list);
		
		m_listItemAdapter = new ShopListAdapter(DYMainActivity.m_mainActivity);
		m_listShopView.setAdapter(m_listItemAdapter);
		
		m_listShopView.setFlingTriggerRefresh(false);
		//Set it can refresh presented data
		m_listShopView.SetShowRefreshData(true);
		
		//set refresh listener
		m_listShopView.setonRefreshListener(new DYListView.OnRefreshListener() {
			
			@Override
			public void onPullUpRefresh() {
				// Pull gestures only post messages, so the actual refresh logic always runs inside
				// mHandler.
				mHandler.sendEmptyMessage(MSG_SHOPVIEW_LOADNEXTPAGE);
			}
			
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_SHOPVIEW_REFRESH);
			}
		});
	}
	
	/**
	 * The refreshing flag is read and written under its own lock because HTTP callbacks and UI
	 * code both depend on it.
	 */
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing() {
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if (0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	@Override
	public View getModuleView() {
		return m_shopRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// Main shop types 3, 4 and 5 pick their title strings; any other type keeps the empty
		// title set in createModuleView.
		m_shopRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		
		if (3 == DYPropertyShowManager.get().getMainShopType()) {
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_lock));
		}else if (4 == DYPropertyShowManager.get().getMainShopType()) {
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_water_pipe));
		}else if (5 == DYPropertyShowManager.get().getMainShopType()) {
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_appliance));
		}
		
		m_titleBar.invalidate();
		m_titleBar.AfterShow();
		
		// Re-binds existing data after a short delay; InitListData does nothing when no list has
		// been loaded.
		mHandler.sendEmptyMessageDelayed(MSG_SHOPVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() {
		m_shopRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	@Override
	public void forceRefresh() {
		// Resets the sort order to the default and updates the filter label before reloading from
		// page 0.
		m_nCurOrderType = 1;
		
		m_txtOrderName.setText(DYUtils.getShopOrderDesc(m_nCurOrderType));
		
		refreshShopData();
	}
	
	/**
	 * The lock is released before notifyDataSetChanged because the adapter's getCount and getView
	 * take the same lock.
	 */
	private void InitListData() {
		m_lockShopData.lock();
		if (m_listShopData != null) {
			m_lockShopData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}else {
			m_lockShopData.unlock();
		}
	}
	
	/**
	 * When a request is already running, only the waiting dialog is hidden and no new request is
	 * made.
	 */
	private void refreshShopData() {
		if(IsRefreshing()) {
			DoLoadLogoHide();
		}else {
			// Clears download bookkeeping, icon statuses and tracked rows first so callbacks for
			// the old list find nothing to redraw.
			ClearWaitingDownloadMission();
			ClearIconInfo();
			
			ClearItemView();
			
			DoLoadLogoShow(m_waitingGetShopsDlgListener, 0);
			
			//clear data
			m_lockShopData.lock();
			// The list becomes null instead of empty, so getCount returns 0 and the handler treats
			// the next page-0 answer as a replacement.
			m_listShopData = null;
			m_lockShopData.unlock();
			
			setRefreshState(true);
			
			// If the mission cannot be queued the flag and dialog are reset and the now empty list
			// is redrawn.
			if (!DoGetShopData(0)) {
				setRefreshState(false);
				DoLoadLogoHide();
				
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean backBtnPressed() {
		// Drops all data and caches and installs a fresh adapter so the view is empty when shown
		// again; the false return is passed back to the caller.
		ClearWaitingDownloadMission();
		m_lockShopData.lock();
		m_listShopData = null;
		m_lockShopData.unlock();
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		// The new adapter is built from the application context instead of the activity.
		m_listItemAdapter = null;  //reset listadapter
		m_listItemAdapter = new ShopListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listShopView.setAdapter(m_listItemAdapter);
		m_listShopView.HideFooterView();
		setRefreshState(false);
		return false;
	}
	
	/**
	 * Reads the size under the shop lock; a null list counts as 0 shops.
	 */
	private int GetShopCount() {
		int nRet = 0;
		m_lockShopData.lock();
		if (m_listShopData != null) {
			nRet = m_listShopData.size();
		}
		m_lockShopData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null for a null list or an index outside 0..size-1 instead of throwing.
	 */
	private SCShopBaseInfo GetOneShopByIndex(int nIndex) {
		SCShopBaseInfo shopInfo = null;
		m_lockShopData.lock();
		if ((m_listShopData != null) && (nIndex >= 0) && (nIndex < m_listShopData.size())) {
			shopInfo = m_listShopData.get(nIndex);
		}
		m_lockShopData.unlock();
		
		return shopInfo;
	}
	
	/**
	 * Builds the shop list address and queues a GET mission; it returns true only when
	 * SCHttpWorker accepts the mission, and false on a bad address or rejected mission.
	 */
	private boolean DoGetShopData(int nPageIndex) {
		boolean bRet = false;
		// The main shop type is formatted with a trailing underscore, for example 4 becomes "4_",
		// before being put into the address template.
		String strCurShopType = String.format("%d_", DYPropertyShowManager.get().getMainShopType());
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetShopList(), SysConfigInfo.get().getCurCommuID(), 
				SysConfigInfo.get().GetCurUserID(), strCurShopType, m_nCurOrderType, nPageIndex);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index rides with the mission so the callback can report which page the
			// response belongs to, even when requests overlap.
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) {
						// new String(byte[]) decodes the body with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_SHOPVIEW_GETSHOP_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}else {
						mHandler.obtainMessage(MSG_SHOPVIEW_GETSHOP_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_SHOPVIEW_GETSHOP_FAILED, null).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Picks an icon for a row from the shared status record for its address: start a download,
	 * join one in progress, draw the cached file, or fall back to the logo; a null or empty
	 * address shows the logo.
	 */
	private void UpdateShopIcon(int nPosition, final SGCustomLoadImageView imgView, String strIconAddr) {
		// The icon info lock is held for the whole method and the download lock nested inside it,
		// the same order the download listener uses.
		if ((null != strIconAddr) && !strIconAddr.isEmpty()) {
			m_lockIconInfo.lock();
			DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
			if (iconInfo == null) {
				iconInfo = new DYUserHeadBmpInfo();
				m_mapIconInfo.put(strIconAddr, iconInfo);
			}
			
			//download or cache icon if need
			int nStatus = iconInfo.getDownloadStatus();
			// Status 0 starts a download, 1 means one is queued, 2 means a local file is known;
			// every other status shows the logo.
			switch(nStatus) {
			case 0:
				{
					//start to download
					m_lockDownloadMission.lock();
					// The mission ID is the address hash, so a second row asking for the same
					// address before the mission is recorded does not queue it twice.
					if (null == m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode())) {
						m_mapItemIconImageView.put(nPosition, imgView);
						// The file name is everything after the last slash, so "a/b/c.png" is
						// saved as "c.png" in the property folder of the thumbnail cache.
						int nFileNameIndex = strIconAddr.lastIndexOf("/");
						if (nFileNameIndex >= 0) {
							String strFileName = strIconAddr.substring(nFileNameIndex+1);
							String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
							DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
							mission.setMissionID(strIconAddr.hashCode());
							mission.setHttpAddr(strIconAddr);
							mission.setLocalDir(strLocalDir);
							mission.setLocalName(strFileName);
							mission.setListener(m_iconImgDownloadListener);
							
							// Return 0 means queued (status 1, this position recorded); -1 sets
							// status 3; 1 means a cached file exists (status 2, path from the
							// view); 2 sets status 4; any other value leaves status 0 so the next
							// bind tries again.
							int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
							if (0 == nRetStatus) {
								iconInfo.setDownloadStatus(1);
								iconInfo.addIndexToList(nPosition);
								
								m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
							}else {
								if (-1 == nRetStatus) {
									iconInfo.setDownloadStatus(3);
								}else if (1 == nRetStatus) {
									//has cache
									iconInfo.setDownloadStatus(2);
									iconInfo.setHeadLocalFile(imgView.GetCustomImagePath());
								}else if (2 == nRetStatus) {
									iconInfo.setDownloadStatus(4);
								}
							}
						}else {
							// An address with no slash has no file name, so it is marked status 3
							// and the logo is shown.
							iconInfo.setDownloadStatus(3);
							imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
							imgView.invalidate();
						}
					}
					m_lockDownloadMission.unlock();
				}
				break;
			// A download is already running for this address: register this row and view so
			// onFinished can redraw it, and show the logo meanwhile.
			case 1:
				{
					m_lockDownloadMission.lock();
					m_mapItemIconImageView.put(nPosition, imgView);
					imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
					imgView.invalidate();
					
					iconInfo.addIndexToList(nPosition);
					
					m_lockDownloadMission.unlock();
				}
				break;
			case 2:
				{
					// The local file path comes from the status record, so rows sharing an address
					// reuse one downloaded file.
					imgView.setDrawMode(3);
					imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
					imgView.AfterShow();
				}
				break;
			default:
				{
					Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
					// The placeholder is set only when the view shows some other bitmap, which
					// avoids redrawing a row that already shows it.
					if (bmp != imgView.getImage()) {
						imgView.setImage(bmp);
						imgView.invalidate();
					}
				}
				break;
			}
			m_lockIconInfo.unlock();
			
		}else {
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if (bmp != imgView.getImage()) {
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
	}
	
	/**
	 * Forgetting the mission map makes the listener ignore any download that finishes later, since
	 * it looks up the mission ID first.
	 */
	private void ClearWaitingDownloadMission() {
		//clear
		m_lockDownloadMission.lock();
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearIconInfo() {
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	/**
	 * Each tracked row's icon bitmap is reset before the map is cleared; the holder cast relies on
	 * every tracked view having been tagged by ShopListAdapter.
	 */
	private void ClearItemView() {
		m_lockItemView.lock();
		for(int i = 0; i < m_mapItemView.size(); i++) {
			ShopListViewHolder holder = (ShopListViewHolder)(m_mapItemView.valueAt(i).getTag());
			holder.imgIcon.ReloadImageBitmap(null);
		}
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * Decides whether a row is on screen by comparing its screen position with the list bounds;
	 * positions at or after getLastVisiblePosition, or without a tracked view, return false.
	 */
	private boolean isListItemVisible(int nItem) {
		boolean bRet = false;
		
		if (nItem < m_listShopView.getLastVisiblePosition()) {
			m_lockItemView.lock();
			View itemView = m_mapItemView.get(nItem);
			if (null == itemView) {
				m_lockItemView.unlock();
			}else {
				int [] location = new int[2];
				itemView.getLocationOnScreen(location);
				int nViewHeight = itemView.getHeight();
				int nViewTop = location[1];
				
				// A row starting above the list top counts only if its bottom passes that top:
				// with top 360, a row at 330 that is 100 tall ends at 430 and is visible.
				if (nViewTop < m_nListViewTopPos) {
					if ((nViewTop + nViewHeight) > m_nListViewTopPos) {
						bRet = true;
					}
				}else {
					if (nViewTop < m_nListViewBottomPos) {
						bRet = true;
					}
				}
				m_lockItemView.unlock();
			}
		}
		
		return bRet;
	}
	
	/**
	 * Stores the chosen shop in DYPropertyShowManager for the detail view to read, then switches
	 * to it; an invalid index does nothing.
	 */
	private void ShowDetailShop(int nIndex) {
		SCShopBaseInfo shopInfo = GetOneShopByIndex(nIndex);
		if (null != shopInfo) {
			DYPropertyShowManager.get().setShopShowInfo(shopInfo);
			
			DYSwitchViewManager.get().ShowChildModuleView(DYShopDetailView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Shows the pressed look on the filter label, builds the sort-order popup once and reuses it,
	 * then shows it just below the filter bar.
	 */
	private void doClickOrderMenuItem() {
		m_txtOrderName.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(
				R.drawable.general_filter_text_pressed_color));
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getFilterSelUpArrowBitmapImage());
		
		// The popup and its adapter are created on the first click only; later clicks reuse
		// m_popupOrderWnd.
		if (null == m_popupOrderWnd) {
			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(DYMainActivity.m_mainActivity.getApplicationContext()).inflate(
					R.layout.general_list_popupwindow, null);
			
			// Same height as the list area, so the popup covers the list but not the title and
			// filter bars.
			int nHeight = (int)((0.9167f-m_fFilterHeightScale)*SGContextFactory.getScreenHeight()+0.5f);
			m_popupOrderWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupOrderWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			RelativeLayout layoutMain = (RelativeLayout)layoutRoot.findViewById(R.id.general_popupwindow_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale*SGContextFactory.getScreenHeight()+0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			ListView listPopup = (ListView)layoutRoot.findViewById(R.id.general_popupwindow_list);
			m_orderTypeAdapter = new OrderTypeListAdapter(DYMainActivity.m_mainActivity);
			listPopup.setAdapter(m_orderTypeAdapter);
			
			// The root must be focusable in touch mode to receive the back key, which closes the
			// popup.
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					boolean bRet = false;

					if (keyCode == KeyEvent.KEYCODE_BACK) {
						m_popupOrderWnd.dismiss();
						bRet = true;
					}
					return bRet;
				}
			});
			layoutRoot.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					m_popupOrderWnd.dismiss();
				}
			});
			
			// An empty background drawable together with setOutsideTouchable lets a touch outside
			// the popup dismiss it.
			m_popupOrderWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupOrderWnd.setOutsideTouchable(true);
			// Every way of closing the popup ends here, so the label colour and down arrow are
			// always restored.
			m_popupOrderWnd.setOnDismissListener(new PopupWindow.OnDismissListener() {
				
				@Override
				public void onDismiss() {
					m_txtOrderName.setTextColor(
							DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.general_filter_text_color));
					m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
			});
		}
		int [] location = new int[2];
		m_layoutFilter.getLocationOnScreen(location); 
		int nFilterLayoutHeight = (int)(m_fFilterHeightScale*SGContextFactory.getScreenHeight()+0.5f);
		// Gravity 0 places the popup at the filter bar's left edge, one filter height below its
		// top.
		m_popupOrderWnd.showAtLocation(m_layoutFilter, 0, location[0], location[1]+nFilterLayoutHeight);
	}
	
	/**
	 * Called only when the chosen order differs from the previous one; updates the label and
	 * reloads from page 0.
	 */
	private void SelectOrderType() {
		m_txtOrderName.setText(DYUtils.getShopOrderDesc(m_nCurOrderType));
		refreshShopData();
	}
	
	/**
	 * Queues a call-count increment for the shop, opens the dialer with its phone number and
	 * returns the new local count; it returns 0 when the index is invalid or the request cannot be
	 * queued, and the dialer is then not opened.
	 */
	private int doCallShop(int nIndex) {
		int nCallCount = 0;
		SCShopBaseInfo shopInfo = GetOneShopByIndex(nIndex);
		if (null != shopInfo) {
			//make http request
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseShopCallCount(), 
					shopInfo.getShopID());
			
			SCHttpMission mission = new SCHttpMission();
			try {
				URL httpurl = new URL(strHttpAddr);
				mission.setRequestType(2);
				mission.setHttpUrl(httpurl.toString());
				
				// The dialer is opened only after the count request is accepted by the worker, not
				// after it completes.
				if (!SCHttpWorker.get().addMission(mission, 0)) {
					return nCallCount;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return nCallCount;
			}
			
			// ACTION_DIAL opens the dialer with the number filled in; the user still has to place
			// the call.
			Intent intentDial = new Intent(Intent.ACTION_DIAL, 
					Uri.parse(String.format("tel:%s", shopInfo.getShopPhone())));
			DYMainActivity.m_mainActivity.startActivity(intentDial);
			
			// The count is raised locally as well, so the row can show the new value without
			// reloading the list.
			shopInfo.setCallCount(shopInfo.getCallCount()+1);
			nCallCount = shopInfo.getCallCount();
		}
		
		return nCallCount;
	}
	
	/**
	 * Only the back item reacts; touches on the title or touch in and out are ignored.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		
		@Override
		public void onBarTitleTouched() {
			
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if (item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};
	
	/**
	 * Cancelling the loading dialog leaves the view through the same path as the back button.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetShopsDlgListener = new DYWaitingDialog.DYWaitingListener() {
		
		@Override
		public void waitingFinished() {
			
		}
		
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Completes or fails icon downloads: looks up the address for the mission ID, updates its
	 * status, and redraws every recorded row that is still visible.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		
		@Override
		public void onFailed(long lMissionID) {
			// Locks are taken icon info first, then download mission, matching UpdateShopIcon.
			m_lockIconInfo.lock();		
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (null != strHttpFile) {
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (null != iconInfo) {
					iconInfo.setDownloadStatus(3);
				}
				List<Integer> listIndex = iconInfo.getIndexList();
				if (null != listIndex) {
					for(Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (null != imgView) {
								imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
			}
			// The mission is removed in every case, so a repeated callback for the same ID finds
			// nothing.
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}
		
		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (null != strHttpFile) {
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (null != iconInfo) {
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}
				// Each position recorded for this address is checked with isListItemVisible, so
				// views already scrolled away or reused are left alone.
				List<Integer> listIndex = iconInfo.getIndexList();
				if (null != listIndex) {
					for(Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (null != imgView) {
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, 
										strImagePath, 
										7);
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
	 * View holder for one sort-order row, stored as the row's tag.
	 */
	private final class OrderTypeListViewHolder {
		public RelativeLayout itemLayout;
		public TextView nameText;
		public TextView topDivider;
	}
	
	/**
	 * Fixed three-entry list; position p stands for order type p+1, which is also the value passed
	 * to DYUtils.getShopOrderDesc.
	 */
	private class OrderTypeListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public OrderTypeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			
			if (null == convertView) {
				holder = new OrderTypeListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				convertView.setTag(holder);
			}else {
				holder = (OrderTypeListViewHolder)convertView.getTag();
			}
			
			// Copied to a final local so the click listener keeps the position it was bound for.
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// The new order is stored and the popup closed first; the reload only runs
					// when the value actually changed.
					int nOldOrderType = m_nCurOrderType;
					m_nCurOrderType = nIndex+1;
					
					m_popupOrderWnd.dismiss();
					
					//to filter
					if (nOldOrderType != m_nCurOrderType) {
						SelectOrderType();
					}
				}
			});
			
			// The first row has no divider above it; all others do.
			if (0 == nIndex) {
				holder.topDivider.setVisibility(View.GONE);
			}else {
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			// Highlights the row for the current order type, for example type 1 selects position
			// 0.
			if (nIndex == (m_nCurOrderType-1)) {
				holder.itemLayout.setSelected(true);
			}else {
				holder.itemLayout.setSelected(false);
			}
			
			holder.nameText.setText(DYUtils.getShopOrderDesc(nIndex+1));
			
			return convertView;
		}

	}
	
	/**
	 * View holder for one shop row, stored as the row's tag so recycled views skip findViewById.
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
	 * Adapter over m_listShopData; getCount returns 0 while the list is null, so getView is only
	 * asked for rows that exist.
	 */
	private class ShopListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		public ShopListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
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
			// New rows are sized and given the logo placeholder once; recycled rows keep that
			// setup.
			if (convertView == null){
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
				
				// The icon box gets the sizes computed in createModuleView and the text block
				// starts right after it, so both line up for every row.
				RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams)holder.iconLayout.getLayoutParams();
				iconParams.width = m_nLogoImgWidth;
				iconParams.height = m_nLogoImgHeight;
				holder.iconLayout.setLayoutParams(iconParams);
				
				RelativeLayout.LayoutParams infoParams = (RelativeLayout.LayoutParams)holder.infoLayout.getLayoutParams();
				infoParams.leftMargin = iconParams.width;
				holder.infoLayout.setLayoutParams(infoParams);
				
				holder.imgCallCount.setImageBitmap(DYGeneralImageRes.get()
                        .getCallCountBitmapImage());
				holder.imgOpenCount.setImageBitmap(DYGeneralImageRes.get()
                        .getOpenCountBitmapImage());
				
				convertView.setTag(holder);
			}else {
				holder = (ShopListViewHolder) convertView.getTag();
			}
			
			// Records the current position for this view so that isListItemVisible and the
			// download listener find the view now showing each position, even after recycling.
			m_lockItemView.lock();
			if (convertView != m_mapItemView.get(position)) {
				DYUtils.removeOtherPositions(m_mapItemView, convertView, position);
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShowDetailShop(nIndex);
				}
			});
			
			// The shop lock is held while reading the row and calling UpdateShopIcon, giving the
			// order shop data, then icon info, then download mission.
			m_lockShopData.lock();
			SCShopBaseInfo shopInfo = m_listShopData.get(position);
			holder.nameText.setText(shopInfo.getShopName());
			holder.descText.setText(shopInfo.getShopSummary());
			holder.addrText.setText(shopInfo.getShopAddr());
			holder.txtCallCount.setText(String.format("%d", shopInfo.getCallCount()));
			holder.txtOpenCount.setText(String.format("%d", shopInfo.getOpenCount()));
			
			String strIconAddr = shopInfo.getShopIconAddr();
			// May start a download or just show the cached file or placeholder, depending on the
			// status stored for this address.
			UpdateShopIcon(position, holder.imgIcon, strIconAddr);
			
			// The listener keeps this row's count text view; a result of 0 means nothing was
			// dialled, so the text is left unchanged.
			final TextView tmpCallCount = holder.txtCallCount;
			holder.layoutCallCount.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					int nRet = doCallShop(nIndex);
					if (nRet > 0) {
						tmpCallCount.setText(String.format("%d", nRet));
					}
				}
			});
			
			m_lockShopData.unlock();
			return convertView;
		}
		
	}

}

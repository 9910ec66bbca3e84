/*
 * Shows a paged list of second-hand market posts in a module view, with a title bar, a goods-type
 * filter popup, an order popup and pull-to-refresh paging. Page fetches and close-trade requests
 * run as HTTP missions. Their callbacks post messages to mHandler, which parses the JSON, swaps in
 * the new page and resets the per-row thumbnail, head-image and row-view caches before notifying
 * MarketListAdapter. The adapter binds each row and queues head and thumbnail downloads, and their
 * listeners later paint an image into a row only while that row is on screen. The refresh and
 * close-trade flags, each behind its own ReentrantLock, allow only one page fetch and one
 * close-trade request in flight at a time.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import com.soldafen.dayuan.basedata.DYThumbBmpInfo;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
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
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * createModuleView must run before showing, refreshing or opening a menu, since those paths
 * dereference the views, the bar items and the list adapter it creates.
 */
public class DYUsedMarketView extends DYBaseModuleView {
	/**
	 * Module identifier handed to the view switcher; it is the class object's hash code, so it
	 * stays fixed while the process runs but is not a compile-time constant.
	 */
	public static final int ID_MODULE_VIEW = DYUsedMarketView.class.hashCode();
	
	private SGRelativeLayout m_infoRoot = null;
	
	private DYListView m_listMarketView = null; //二手市场信息的列表控件
	/**
	 * Replaced wholesale by each accepted fetch and set to null by a refresh or back press; null
	 * means no page is loaded, and getCount then reports zero rows.
	 */
	private List<SCUsedMarketBaseInfo> m_listMarketData = null;//二手市场信息列表
	
	private MarketListAdapter m_listItemAdapter = null;//二手市场信息列表适配器
	private ReentrantLock m_lockMarketData = new ReentrantLock();
	
	/**
	 * At a 1920-pixel screen height the filter bar is (int)(0.0781*1920+0.5)=150 pixels; the list
	 * area, both popup heights and the popup anchor are all computed from this same ratio.
	 */
	private float m_fFilterHeightScale = 0.0781f; //过滤工具栏布局的高度比例
	private float m_fPopWindowBottomMarginScale = 0.10f; //PopWindow底部边框到Layout底部的比例
	
	private final float m_fItemHeadWidthScale = 0.0972f; //节点的头像图片的宽度比例
	/**
	 * Head image side in pixels, set once in createModuleView; at a 1080-pixel width it is
	 * (int)(0.0972*1080+0.5)=105, applied to both width and height of each freshly inflated row's
	 * head view.
	 */
	private int m_nItemHeadWidth = 0;
	/**
	 * Zero-based page currently shown; it changes only when a fetch result is accepted, and the
	 * next and previous page requests are computed from it.
	 */
	private int m_nCurPageIndex = 0;
	
	private TextView m_txtTypeName = null; //当前选择的物品分类名称
	private ImageView m_imgType = null; //物品分类的箭头图标
	private TextView m_txtOrderName = null; //当前选择的排序方式名称
	private ImageView m_imgOrder = null; //排序方式的箭头图标

	private List<SCGeneralTypeInfo> m_listGoodsTypes = null;
	private TypeListAdapter m_typeMenuItemAdapter = null;
	private ReentrantLock m_lockTypeMenuData = new ReentrantLock();
	/**
	 * Row index in the type popup, where 0 is the all-types row and n stands for
	 * m_listGoodsTypes[n-1]; TypeListAdapter highlights the row with this index.
	 */
	private int m_nCurSelTypeIndex = 0; //类型选择的菜单选定项索引
	
	private OrderTypeListAdapter m_orderTypeAdapter = null;
	//类型变量
	private int m_nCurGoodsType = 0; //当前物品分类类型
	/**
	 * One-based: OrderTypeListAdapter shows rows 0 and 1 as order types 1 and 2, and this value is
	 * placed into the list URL.
	 */
	private int m_nCurOrderType = 1; //排序方法类型
	
	private RelativeLayout m_layoutFilter = null;
	private PopupWindow m_popupTypeWnd = null; 
	private PopupWindow m_popupOrderWnd = null;

	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	private SGBarView.SGBarItem m_postItem = null;
	
	/**
	 * True from the moment a page request is queued until its result or failure message is
	 * handled; result messages that arrive while it is false are treated as stale and dropped.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Stops a second tap from opening another view; set by a row click and by the long-press
	 * dialog, cleared when this view is shown again or the dialog is dismissed.
	 */
	private boolean m_bLongClickLocked = false;
	private ReentrantLock m_lockLongClickLockState = new ReentrantLock();
	
	/**
	 * True while a close-trade request is outstanding; both close-trade result messages are
	 * ignored unless it is set, and doCloseMarketInfo refuses a new request until it is cleared.
	 */
	private boolean m_bIsClosingTrade = false;
	private ReentrantLock m_lockCloseTradeLockState = new ReentrantLock();
	
	/**
	 * Recomputed on every show; when false, rows with a picture show only the attachment marker
	 * and no thumbnail download is queued.
	 */
	private boolean m_bShowPic = true; //是否显示图片

	/**
	 * Screen-space top and bottom of the list area, status bar included, used by
	 * isListItemVisible; e.g. a 60-pixel status bar plus a 310 top margin gives 370, and adding a
	 * 1610 list height gives 1980.
	 */
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	
	/**
	 * Head image views keyed by list position; the head download listener reaches them through the
	 * positions stored in each DYUserHeadBmpInfo.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemHeadImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Thumbnail views keyed by list position, read by the thumbnail download listener to paint a
	 * finished or failed image.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemThumbImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Thumbnail mission ID to list position, so a listener can find the matching DYThumbBmpInfo;
	 * an entry is removed once its mission reports back.
	 */
	private Map<Long, Integer> m_mapDownloadMissionToPosition = new HashMap<Long, Integer>();
	/**
	 * Head mission ID to head image address, which is the key into m_mapHeadInfo; rows by the same
	 * author share one entry.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards the four maps above. Wherever it is held together with m_lockThumbInfo or
	 * m_lockHeadInfo, those are taken first, both in getView and in the download listeners.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	/**
	 * Row view that getView last bound to each position, used only to test on-screen visibility;
	 * it is cleared whenever the data list is replaced.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();
	private ReentrantLock m_lockItemView = new ReentrantLock();

	/**
	 * One entry per post of the current page, built in the same order as m_listMarketData so
	 * getView can index both lists with the same position.
	 */
	private List<DYThumbBmpInfo> m_listThumbInfo = new ArrayList<DYThumbBmpInfo>(); //缩略图列表
	private ReentrantLock m_lockThumbInfo = new ReentrantLock();
	
	/**
	 * Download state per head image address, shared by every row with that address, so one
	 * author's head is queued once per page load.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYUserHeadBmpInfo>(); //头像列表
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();

	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds between showing the view and running InitListData.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	
	/**
	 * Message codes for mHandler: the HTTP listeners post the result codes, and the list's pull
	 * gestures post the two page codes.
	 */
	private final int MSG_MARKETVIEW_INITLISTDATA = 0x0001;
	private final int MSG_MARKETVIEW_GETINFO_FINISHED = 0x0002;
	private final int MSG_MARKETVIEW_GETINFO_FAILED = 0x0003;
	private final int MSG_MARKETVIEW_CLOSETRADE_FINISHED = 0x0004;
	private final int MSG_MARKETVIEW_CLOSETRADE_FAILED = 0x0005;
	private final int MSG_MARKETVIEW_LOADNEXTPAGE = 0x000F; //加载后页消息
	private final int MSG_MARKETVIEW_LOADPREVPAGE = 0x0010; //加载前页消息
	
	/**
	 * Only repaints existing data: if a page is loaded the adapter is notified, with the data lock
	 * already released; otherwise nothing happens and the list waits for a fetch.
	 */
	private void InitListData(){
		m_lockMarketData.lock();
		if(m_listMarketData != null){
			m_lockMarketData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}else{
			m_lockMarketData.unlock();
		}
	}
	
	private void setRefreshState(boolean bIsRefreshing){
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing(){
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
	
	private void setLongClickLockState(boolean bLocked){
		m_lockLongClickLockState.lock();
		m_bLongClickLocked = bLocked;
		m_lockLongClickLockState.unlock();
	}
	
	private boolean isLongClickLocked(){
		boolean bRet = false;
		m_lockLongClickLockState.lock();
		bRet = m_bLongClickLocked;
		m_lockLongClickLockState.unlock();
		
		return bRet;
	}
	
	private void setCloseTradeState(boolean bIsClosing){
		m_lockCloseTradeLockState.lock();
		m_bIsClosingTrade = bIsClosing;
		m_lockCloseTradeLockState.unlock();
	}
	
	private boolean isClosingTrade(){
		boolean bRet = false;
		
		m_lockCloseTradeLockState.lock();
		bRet = m_bIsClosingTrade;
		m_lockCloseTradeLockState.unlock();
		
		return bRet;
	}

	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs this view,
	 * and results posted from HTTP threads are parsed and applied there. A false return only lets
	 * the plain Handler's own empty handleMessage run, so the return value has no further effect
	 * here.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case MSG_MARKETVIEW_INITLISTDATA:{
            	InitListData();
            	break;
            }
            case MSG_MARKETVIEW_GETINFO_FINISHED:{
            	//检查是否需要获取
            	if(!IsRefreshing()){
            		return false;
            	}
            	
            	// msg.obj carries the raw response body and msg.arg1 the page index that was
            	// requested, copied from the mission's user parameter in DoGetInfoData.
            	SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
            	if(retData == null || !retData.isSuccessfulReturn()){
            		ToastUtil.shortShow(R.string.str_fail_get_used_market_infos);
                    DoLoadLogoHide();
                    setRefreshState(false);
                    m_listMarketView.DoRefreshFailed();
                    return false;
                }
               
            	@SuppressWarnings("unchecked")
				List<SCUsedMarketBaseInfo> listInfos = (List<SCUsedMarketBaseInfo>)retData.getObjectData();
                if(listInfos == null){
                	ToastUtil.shortShow(R.string.str_fail_get_used_market_infos);
                    DoLoadLogoHide();
                    setRefreshState(false);
                    m_listMarketView.DoRefreshFailed();
                	return false;
                }

                // An empty page is judged against the request: showing page 2 and asking for 3
                // means the end was reached, so the rows stay and the footer hides. Any other
                // empty reply while the shown page is not 0 counts as a failure, and only an empty
                // page 0 requested from page 0 falls through and clears the list.
                if(listInfos.size() <= 0){
                	if(m_nCurPageIndex < msg.arg1){
                		ToastUtil.shortShow(R.string.str_last_page_now);
                		DoLoadLogoHide();
                        setRefreshState(false);
                		m_listMarketView.DoRefreshComplete();
                		m_listMarketView.HideFooterView();
                		return true;
                	}else if(m_nCurPageIndex != 0){
                		ToastUtil.shortShow(R.string.str_fail_get_used_market_infos);
                		DoLoadLogoHide();
                		setRefreshState(false);
                		m_listMarketView.DoRefreshFailed();
                		return false;
                	}
                }

                // The requested page becomes current before the caches are rebuilt, so later pull
                // gestures count from it.
                m_nCurPageIndex = msg.arg1;
                
                //排除等待下载的任务
                ClearWaitingDownloadMission();
                
                // The list is replaced, not merged: the view only ever holds the rows of one page.
                m_lockMarketData.lock();
                m_listMarketData = listInfos;
                if(m_listMarketData.size() <= 0){
                	ToastUtil.shortShow(R.string.str_no_used_market_infos);
                }
                m_lockMarketData.unlock();
                
                // Head states, row views and thumbnail states all belong to the old positions, so
                // they are cleared before the adapter is notified. The thumbnail list is then
                // rebuilt with one entry per post, matching the data list that getView indexes in
                // parallel.
                ClearHeadInfo();
                ClearItemView();
                ClearThumbInfo();
                m_lockThumbInfo.lock();
                for(SCUsedMarketBaseInfo tmpInfo : listInfos){
                	m_listThumbInfo.add(new DYThumbBmpInfo(tmpInfo.getPicAddr()));
                }
                m_lockThumbInfo.unlock();
                m_listItemAdapter.notifyDataSetChanged();
               
                m_listMarketView.DoRefreshComplete();
                DoLoadLogoHide();
                setRefreshState(false);
                
                // With 15 or more rows the footer is shown at 0.9167 of the screen height, e.g.
                // (int)(0.9167*1920+0.5)=1760 pixels; with fewer rows it is hidden.
                if(listInfos.size() >= 15){
                	float fYOffset = 0.9167f * SGContextFactory.getScreenHeight();
                	m_listMarketView.ShowFooterView((int)(fYOffset + 0.5f));
                }else{
                	m_listMarketView.HideFooterView();
                }
                
                if(m_nCurPageIndex == 0){
                	m_listMarketView.SetShowRefreshData(true);
                }else{
                	m_listMarketView.SetShowRefreshData(false);
                }

                // Scrolls back to the first row whenever the new page has any rows.
                if(GetInfoCount() > 0){
                	m_listMarketView.setSelection(0);
                }
            
                break;
            }
            case MSG_MARKETVIEW_GETINFO_FAILED:{
            	if(!IsRefreshing()){
            		return false;
            	}
            	
            	m_listMarketView.DoRefreshFailed();
            	DoLoadLogoHide();
            	setRefreshState(false);
         		ToastUtil.shortShow(R.string.str_fail_get_used_market_infos);

            	break;
            }
            case MSG_MARKETVIEW_CLOSETRADE_FINISHED:{
            	// Ignored unless a close request is outstanding, so a result arriving after the
            	// flag was reset changes nothing.
            	if(!isClosingTrade()){
            		return false;
            	}
            	
            	SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null || !retData.isSuccessfulReturn()){
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_failed_close_trade);
					setCloseTradeState(false);
					return false;
				}
				
				DoLoadLogoHide();
				setCloseTradeState(false);
				ToastUtil.shortShow(R.string.str_finished_close_trade);
				// The server data is read as the closed post's ID and matched against the loaded
				// rows; a null ID leaves the list untouched.
				Long lInfoID = (Long)retData.getObjectData();
				updateInfoBeClosed(lInfoID, true);
            	break;
            }
            case MSG_MARKETVIEW_CLOSETRADE_FAILED:{
            	if(isClosingTrade()){
    				DoLoadLogoHide();
    				ToastUtil.shortShow(R.string.str_failed_close_trade);
    				setCloseTradeState(false);
            	}
            	break;
            }
            // Pull-up asks for the page after the current one; if the request cannot be queued the
            // flag is cleared at once so a later pull can try again.
            case MSG_MARKETVIEW_LOADNEXTPAGE:{
            	if(!IsRefreshing()){
            		setRefreshState(true);
                	if(!DoGetInfoData(m_nCurPageIndex + 1)){
                		setRefreshState(false);
                		m_listMarketView.DoRefreshFailed();
                	}
            	}
            	break;
            }
            // Pull-down asks for the previous page, or for page 0 again when already on the first
            // page, e.g. page 2 requests 1 and page 0 requests 0.
            case MSG_MARKETVIEW_LOADPREVPAGE:{
            	if(!IsRefreshing()){
            		int nPageIndex = m_nCurPageIndex;
                	if(nPageIndex > 0){
                		nPageIndex--;
                	}
                	
                	setRefreshState(true);
                	if(!DoGetInfoData(nPageIndex)){
                		setRefreshState(false);
                		m_listMarketView.DoRefreshFailed();
                	}
            	}
            	
            	break;
            }
            default:
                break;
            }

            return true;
        }
	});

	/**
	 * The back item leaves through the view switcher; the post item opens the new-post form, or
	 * login for guests.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if(item == m_backItem){
    			DYSwitchViewManager.get().DoBackBtnPressed(); 
    		}else if(item == m_postItem){
    			DoWriteNewUsedMarketInfo();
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

	//加载图标
	private DYWaitingDialog.DYWaitingListener m_waitingGetInfosDlgListener = new DYWaitingDialog.DYWaitingListener(){

		@Override
		public void waitingFinished() {
			
		}

		// Cancelling the waiting dialog leaves this view through the same back path as the title
		// bar's back item.
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed(); 
		}
		
	};
	
	/**
	 * An infoID of 0 shows the default loading text; any other value is used as the string
	 * resource ID of the message.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if(infoID == 0){
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}else{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide(){
    	m_waitingDlg.stop();
	}
		
	@Override
	public void createModuleView(Context context) {
		// Builds the whole view tree; sizes are set as fractions of the screen so the title bar,
		// filter bar and list stack exactly.
		m_infoRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_usedmarket, null);
		
		m_titleBar = (SGBarView)m_infoRoot.findViewById(R.id.usedmarket_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Title bar height is 0.0833 of screen height, e.g. (int)(0.0833*1920+0.5)=160 pixels; the
		// filter bar's top margin repeats this figure so it sits directly under the bar.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(1, m_BarItemListener);
		
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().
				getString(R.string.str_neighbour_usedmarket));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_postItem = new SGBarView.SGBarItem(context);
		m_postItem.SetImageID(R.drawable.sc_post_new_icon);
		m_titleBar.AddBarItem(m_postItem, 3);
		
		m_titleBar.SetPaddingRight(0.0217f);
		
		m_nItemHeadWidth = (int)(m_fItemHeadWidthScale * SGContextFactory.getScreenWidth() + 0.5f); //节点头像图片的宽高
		
		//布置过滤工具栏的大小
		RelativeLayout layoutTmpTypeFilter = null;
		RelativeLayout layoutTmpOrderFilter = null;
		m_layoutFilter = (RelativeLayout)m_infoRoot.findViewById(R.id.usedmarket_view_filter_layout);
		RelativeLayout.LayoutParams layoutFilterParams = (RelativeLayout.LayoutParams)m_layoutFilter.getLayoutParams();
		layoutFilterParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutFilterParams.height = (int)(SGContextFactory.getScreenHeight() * m_fFilterHeightScale + 0.5f);
		m_layoutFilter.setLayoutParams(layoutFilterParams);
		
		layoutTmpTypeFilter = (RelativeLayout)m_infoRoot.findViewById(R.id.usedmarket_view_filter_type_layout);
		m_txtTypeName = (TextView)m_infoRoot.findViewById(R.id.usedmarket_view_filter_type_text);
		m_imgType = (ImageView)m_infoRoot.findViewById(R.id.usedmarket_view_filter_type_image);
		m_imgType.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		layoutTmpTypeFilter.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View view) {
				doClickTypeMenuItem();
			}
			
		});
		
		layoutTmpOrderFilter = (RelativeLayout)m_infoRoot.findViewById(R.id.usedmarket_view_filter_order_layout);
		m_txtOrderName = (TextView)m_infoRoot.findViewById(R.id.usedmarket_view_filter_order_text);
		m_imgOrder = (ImageView)m_infoRoot.findViewById(R.id.usedmarket_view_filter_order_image);
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
		layoutTmpOrderFilter.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				doClickOrderMenuItem();
			}
			
		});

		//布置列表的大小
		RelativeLayout layoutContent = (RelativeLayout)m_infoRoot.findViewById(R.id.usedmarket_view_list_layout);
		RelativeLayout.LayoutParams layoutContentParams = (RelativeLayout.LayoutParams)layoutContent.getLayoutParams();
		// The list fills the space below both bars: at 1920 the top margin is
		// (int)(0.1614*1920+0.5)=310 and the height (int)(0.8386*1920+0.5)=1610, so 160+150+1610
		// adds up to the whole screen height.
		layoutContentParams.topMargin = (int)((m_fFilterHeightScale + 0.0833f) * 
				SGContextFactory.getScreenHeight() + 0.5f);
		layoutContentParams.height = (int)((0.9167f - m_fFilterHeightScale) *
				SGContextFactory.getScreenHeight() + 0.5f);
		layoutContent.setLayoutParams(layoutContentParams);
		
		// The status bar height is added because isListItemVisible compares against
		// getLocationOnScreen, which measures from the physical top of the screen.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutContentParams.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutContentParams.height;
		
		m_listMarketView = (DYListView)m_infoRoot.findViewById(R.id.usedmarket_view_list);
		m_listItemAdapter = new MarketListAdapter(DYMainActivity.m_mainActivity);
		m_listMarketView.setAdapter(m_listItemAdapter);
		m_listMarketView.setFlingTriggerRefresh(false);
		// Pull gestures only post messages; the handler decides whether a fetch may start, so
		// pulls made while a fetch is running are dropped there.
		m_listMarketView.setonRefreshListener(new DYListView.OnRefreshListener() {
            public void onPullUpRefresh() {
            	//上拉加载后页
            	mHandler.sendEmptyMessage(MSG_MARKETVIEW_LOADNEXTPAGE);
            }
            public void onPullDownRefresh() {
            	//下拉至头部加载前页
            	mHandler.sendEmptyMessage(MSG_MARKETVIEW_LOADPREVPAGE);
            }
        });
	}
	
	@Override
	public int getModuleViewID(){
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_infoRoot;
	}

	@Override
	public void afterShowModuleView() {
		// Pictures are hidden only when the wifi-only setting equals 1 and the device is not on
		// wifi; since this runs on every show, rows pick up the change on their next bind.
		if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting() && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)){
    		m_bShowPic = false;
    	}else{
    		m_bShowPic = true;
    	}
		
		// Clears the click lock left by a row that opened a detail view, so rows respond again
		// after returning.
		setLongClickLockState(false);
		m_infoRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
		// Schedules a repaint of an already loaded page, not a fetch; fetching is started by
		// forceRefresh.
		mHandler.sendEmptyMessageDelayed(MSG_MARKETVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView() {
		m_infoRoot.setShowing(false);
		m_titleBar.AfterHide();
	}

	/**
	 * Drops the loaded page and all download bookkeeping and installs a fresh empty adapter, so
	 * the view reopens blank. Clearing the refresh flag makes the handler drop any result still on
	 * its way, and returning false leaves the back event to the caller.
	 */
	@Override
	public boolean backBtnPressed() {
		ClearWaitingDownloadMission();
		
		m_lockMarketData.lock();
		m_listMarketData = null;
		m_lockMarketData.unlock();
		ClearHeadInfo();
		
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_lockDownloadMission.unlock();
		
		m_listItemAdapter = null;
		m_listItemAdapter = new MarketListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listMarketView.setAdapter(m_listItemAdapter);
		m_listMarketView.HideFooterView();
		setRefreshState(false);
		
		return false; //不消耗事件
	}

	@Override
	public void forceRefresh(){
		// Environments 1 and 2 choose the title here and the list URL in DoGetInfoData; any other
		// value keeps the previous title.
		if(1 == DYPropertyShowManager.get().getCurEnvironment()){
			//当前环境是在各个小区
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().
					getString(R.string.str_neighbour_usedmarket));
			
		}else if(2 == DYPropertyShowManager.get().getCurEnvironment()){
			//当前环境是我的信息环境
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_usedmarket)); 
			
		}
		
		m_titleBar.invalidate();
		
		updateGoodsTypeDesc();
		m_txtOrderName.setText(DYUtils.getUsedMarketOrderDesc(m_nCurOrderType));//设置排序名称
		
		//还需显示加载进度条，并获取信息
		DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
		
		// The waiting dialog is shown before the call; refreshInfoData hides it again if a fetch
		// is already running or cannot be queued.
		refreshInfoData();
	}

	/**
	 * Goods type 0 means all types. Any other ID takes its label from the cached type list, and
	 * the label is left unchanged while that list is not loaded or holds no matching ID.
	 */
	private void updateGoodsTypeDesc(){
		if(m_nCurGoodsType == 0){
			m_txtTypeName.setText(DYMainActivity.m_mainActivity.getResources().
					getString(R.string.str_all_types));
		}else{
			m_lockTypeMenuData.lock();
			if(m_listGoodsTypes != null){
				for(SCGeneralTypeInfo typeInfo : m_listGoodsTypes){
					if(typeInfo.getTypeID().intValue() == m_nCurGoodsType){
						m_txtTypeName.setText(typeInfo.getTypeName());
						break;
					}
				}
			}
			m_lockTypeMenuData.unlock();
		}
	}
	
	/**
	 * Restarts at page 0 of the current filters: pending download bookkeeping is dropped, the data
	 * set to null, a new empty adapter installed, then page 0 requested. m_nCurPageIndex is not
	 * reset here; the result handler sets it when page 0 is accepted.
	 */
	private void refreshInfoData(){
		if(IsRefreshing()){ //如果在获取就不再获取
			DoLoadLogoHide();
			return;
		}
		
		//排除等待下载的任务
		ClearWaitingDownloadMission();
		
		//重新获取
		m_lockMarketData.lock();
		m_listMarketData = null;
		m_lockMarketData.unlock();
		ClearHeadInfo();
		
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_lockDownloadMission.unlock();
		
		m_listItemAdapter = null;
		m_listItemAdapter = new MarketListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listMarketView.setAdapter(m_listItemAdapter);
		m_listMarketView.HideFooterView();

		setRefreshState(true);
		if(!DoGetInfoData(0)){ //更新第0页的数据
			setRefreshState(false);
			DoLoadLogoHide();
		}
	}
	
	/**
	 * Returns 0 while no page is loaded, which keeps the list adapter empty.
	 */
	private int GetInfoCount(){
		int nRet = 0;
		m_lockMarketData.lock();
		if(m_listMarketData != null){
			nRet = m_listMarketData.size();
		}
		m_lockMarketData.unlock();
		
		return nRet;
	}
	
	/**
	 * Returns null for an index outside the loaded page or when nothing is loaded, so clicks on
	 * stale rows do nothing.
	 */
	private SCUsedMarketBaseInfo GetOneInfoByIndex(int nIndex){
		SCUsedMarketBaseInfo marketInfo = null;

		m_lockMarketData.lock();
		if(m_listMarketData != null){
			if(nIndex >= 0 && nIndex < m_listMarketData.size()){
				marketInfo = m_listMarketData.get(nIndex);
			}
		}
		m_lockMarketData.unlock();

		return marketInfo;
	}
	
	/**
	 * Builds the list URL from the current community, goods type, order type and requested page,
	 * adding the current user ID in environment 2, and queues an HTTP mission. Returns true only
	 * if the worker accepted the mission; an exception while building the URL gives false, and
	 * each caller then clears the refresh flag.
	 */
	private boolean DoGetInfoData(final int nPageIndex){
		boolean bResult = false;
		
		String strHttpAddr = "";
        if(1 == DYPropertyShowManager.get().getCurEnvironment()){
        	strHttpAddr = String.format(SysConfigInfo.GetURLOfGetUsedMarketList(), 
        			SysConfigInfo.get().getCurCommuID(),
        			m_nCurGoodsType,
        			m_nCurOrderType,
        			nPageIndex);
        }else if(2 == DYPropertyShowManager.get().getCurEnvironment()){
        	strHttpAddr =String.format(SysConfigInfo.GetURLOfGetMyUsedMarketsURL(), 
        			SysConfigInfo.get().getCurCommuID(),
        			SysConfigInfo.get().GetCurUserID(),
        			m_nCurGoodsType,
        			m_nCurOrderType,
        			nPageIndex);
        }
            
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            // The page index travels with the mission and comes back as msg.arg1, letting the
            // handler compare the requested page with the current one.
            mission.setUserParam(nPageIndex);
            mission.setMissionListener(new SCMissionListener() {
                public void onHttpMissionStart(SCHttpMission mission) {
                    
                }

                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                    
                }

                public void onHttpMissionDone(SCHttpMission mission,boolean succesed) {
                    // Success and failure are both posted to mHandler rather than touching views
                    // from the HTTP callback.
                    if(succesed) {
                        String strInfo= new String(mission.getHttpData());
                        Message msg = new Message();
                        msg.what = MSG_MARKETVIEW_GETINFO_FINISHED;
                        msg.obj = strInfo;
                        msg.arg1 = (Integer)mission.getUserParam();
                        mHandler.sendMessage(msg);
                    } else{
                    	 mHandler.obtainMessage(MSG_MARKETVIEW_GETINFO_FAILED, null).sendToTarget();
                    }
                }

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_MARKETVIEW_GETINFO_FAILED, null).sendToTarget();
				}
            });
            if(SCHttpWorker.get().addMission(mission, 0)){
            	bResult = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return bResult;
	}
	
	/**
	 * The selected post is stored with the property manager before switching, and the detail view
	 * is opened only for an index that still exists.
	 */
	private void DoShowDetail(int nIndex){
		SCUsedMarketBaseInfo marketInfo = GetOneInfoByIndex(nIndex);
		if(marketInfo != null){
			DYPropertyShowManager.get().setCurUsedMarketInfo(marketInfo);
    		DYSwitchViewManager.get().ShowChildModuleView(DYUsedMarketDetailView.ID_MODULE_VIEW, true);
		}
	}
	
	private void DoShowAuthorInfo(int nIndex){
		SCUsedMarketBaseInfo marketInfo = GetOneInfoByIndex(nIndex);
		if(marketInfo != null){
			// The current user's own posts open their info view; for anyone else the author's ID,
			// alias and head address are stored before opening the other-user view.
			if(marketInfo.getAuthorID().equals(SysConfigInfo.get().GetCurUserID())){
				//显示我的信息
				DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
				
			}else{
				DYOtherUserManager.get().setOtherUser(marketInfo.getAuthorID(), 
						marketInfo.getAuthorAlias(), 
						marketInfo.getAuthorHeadAddr());
				DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	private void DoShowAtta(int nIndex){
		SCUsedMarketBaseInfo marketInfo = GetOneInfoByIndex(nIndex);
		if(marketInfo != null){
			//设置显示附件信息
			DYAttachInfoManager.get().SetAttachType(8); //二手商品
			DYAttachInfoManager.get().SetSwitchAttachType(1); //有多个附件可以切换
			// The post's picture index is 1-based and the viewer's selection 0-based, e.g.
			// picIndex 1 selects attachment 0.
			DYAttachInfoManager.get().SetAttachSelIndex(marketInfo.getPicIndex().intValue() - 1);
			DYAttachInfoManager.get().SetAttachThreadID(marketInfo.getInfoID());
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true); //显示附件
		}
	}
	
	private void DoWriteNewUsedMarketInfo(){
		// Guests get a toast and are sent to login with a module code recorded for the return,
		// instead of the post form.
		if(SysConfigInfo.get().IsCurGuestUser()){
			ToastUtil.longShow(R.string.str_login_before_newusedmarketinfo);
			
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(11);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}else{
			DYSwitchViewManager.get().ShowChildModuleView(DYPostNewUsedMarketInfoView.ID_MODULE_VIEW, true);
		}
	}
	
	//更新用户头像
	private void UpdateUserHead(int nPosition, SGCustomLoadImageView imgView, String strHeadAddr){
		// Head images are tracked per address in m_mapHeadInfo: status 0 queues a download, 1
		// joins a download already queued by another row, 2 draws the cached local file, and other
		// states get the placeholder. The placeholder is assigned only when it differs from the
		// current bitmap, which saves a redraw.
		if(strHeadAddr == null || strHeadAddr.isEmpty()){
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage()){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			
			return;
		}
		
		// m_lockHeadInfo is held for the whole switch, so the head download listener cannot change
		// this entry partway through.
		m_lockHeadInfo.lock();
		
		DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		if(headInfo == null){
			// Not In List so must add to list and download
			headInfo = new DYUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		
		int nStatus = headInfo.getDownloadStatus();
		switch(nStatus){
		case 0:{
			//做添加到任务列表的工作
			m_lockDownloadMission.lock();
			//首先检测是否已经在等待任务列表中
			if(null != m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode())){
				m_lockDownloadMission.unlock();
				break;
			}

			/**
			 * 做添加到任务中的操作
			 * 此步只是做添加到图片下载的任务列表中，还未实际开始，等待图片下载线程的启动
			 * **/
			m_mapItemHeadImageView.put(nPosition, imgView);
			// The local file name is the text after the last slash, e.g. a/b/c.jpg gives c.jpg; an
			// address without a slash marks the entry failed with status 3 and shows the
			// placeholder.
			int nFileNameIndex = strHeadAddr.lastIndexOf("/");
			if(nFileNameIndex < 0){
				//无效的地址
				headInfo.setDownloadStatus(3);
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				m_lockDownloadMission.unlock();
				break;
			}
			
			String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
			String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
			DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
			mission.setMissionID(strHeadAddr.hashCode());
			mission.setHttpAddr(strHeadAddr);
			mission.setLocalDir(strLocalDir);
			mission.setLocalName(strFileName);
			mission.setListener(m_headImgDownloadListener);
			// The downloader's return sets the state: 0 queued becomes status 1 and records this
			// position and the mission-to-address mapping, -1 becomes 3, 1 (a cached copy) becomes
			// 2 with the path the view now holds, and 2 (queued elsewhere) becomes 4.
			int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
			if(nRetStatus == 0){
				//正常添加到任务列表，需要修改状态
				headInfo.setDownloadStatus(1);
				headInfo.addIndexToList(nPosition);
				m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
			}else if(-1 == nRetStatus){
				//任务添加失败
				headInfo.setDownloadStatus(3);
				
			}else if(1 == nRetStatus){
				//得到的是历史缓存数据
				headInfo.setDownloadStatus(2);
				headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
			
			}else if(2 == nRetStatus){
				//已经在下载任务列表中，不用做再次下载，等待任务完成
				headInfo.setDownloadStatus(4);
			}
			
			m_lockDownloadMission.unlock();
			break;
		}
		// Another row already queued this address, so this position joins the entry's index list
		// and the finished listener repaints this row too; the placeholder shows meanwhile.
		case 1:{
			//已经在下载的任务列表中，不用再添加，只需要进行图片显示
			m_lockDownloadMission.lock();
			m_mapItemHeadImageView.put(nPosition, imgView);
			headInfo.addIndexToList(nPosition); //位置索引添加到链表
			//先装载为默认图像
			imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
			imgView.invalidate();
			m_lockDownloadMission.unlock();
			break;
		}
		// Reached for statuses 3 and 4 and any other value; Java matches case labels whatever
		// their order, so case 2 below is still reached for status 2.
		default:{
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if(bmp != imgView.getImage()){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			break;
		}
		case 2:{
			// Draws the cached file with the same draw mode and argument 7 that the head finished
			// listener uses, so cached and fresh heads render alike.
			imgView.setDrawMode(1);
			imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
			
			imgView.AfterShow();
			break;
		}
		}
		
		m_lockHeadInfo.unlock();
	}
	
	/**
	 * Clears the position and mission maps, so a download reporting afterwards finds no entry and
	 * leaves the new rows alone.
	 */
	private void ClearWaitingDownloadMission(){
		m_lockDownloadMission.lock();
		m_mapItemHeadImageView.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapDownloadMissionToPosition.clear();
		m_lockDownloadMission.unlock();
	}
	
	private void ClearHeadInfo(){
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	private void ClearThumbInfo(){
		m_lockThumbInfo.lock();
		m_listThumbInfo.clear();
		m_lockThumbInfo.unlock();
	}
	
	private void ClearItemView(){
		m_lockItemView.lock();
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	/**
	 * A row counts as visible if any part lies between m_nListViewTopPos and m_nListViewBottomPos:
	 * with 370 and 1980, a row at 300 of height 100 is visible because 400 > 370, while one at 250
	 * ends at 350 and is not. Positions getView has not bound count as not visible.
	 */
	private boolean isListItemVisible(int nItem){
		boolean bVisible = true;
		
		m_lockItemView.lock();
		View itemView = m_mapItemView.get(nItem);
		if(itemView == null){
			m_lockItemView.unlock();
			bVisible = false;
		}else{
			int[] location = new int[2];
			itemView.getLocationOnScreen(location);
			int nViewHeight = itemView.getHeight();
			int nViewTop = location[1];
			if(nViewTop < m_nListViewTopPos){
				if(nViewTop + nViewHeight > m_nListViewTopPos){
					//仍然可见
				}else{
					//不可见
					bVisible = false;
				}
			}else{
				if(nViewTop < m_nListViewBottomPos){
					//可见
				}else{
					//不可见
					bVisible = false;
				}
			}
			
			m_lockItemView.unlock();
		}
		
		return bVisible;
	}
	
	/**
	 * Child views of one list row, stored in the row's tag so recycled rows skip the findViewById
	 * calls.
	 */
	private final class InfoListViewHolder{
		public LinearLayout itemLayout = null;
		public SGCustomLoadImageView imgHead = null;
		public TextView txtName = null; //发布者昵称
		public TextView txtDate = null; //发布日期
		public TextView txtGoodsType = null; //物品类别
		public ImageView imgHasAttach = null; //是否有附带图片
		public TextView txtContent = null; //物品概要描述
		public TextView txtTradeStatus = null; //交易状态
		public RelativeLayout thumbImgLayout = null;
		public SGCustomLoadImageView thumbImg = null;
		public TextView txtPrice = null; //物品价格
		public TextView txtContactPhone = null; //物品联系电话
		public ImageView browsedImgIcon = null; //浏览的图标
		public TextView txtBrowsedCount = null;
		public ImageView callCountImgIcon = null; //联系次数的图标
		public TextView txtCallCount = null;
	}
	
	/**
	 * Binds rows straight from m_listMarketData; getItem and getItemId return fixed values, so the
	 * position is the only row identity used.
	 */
	private class MarketListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
      
		public MarketListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
      
		@Override
		public int getCount() {
			return GetInfoCount();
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
			final InfoListViewHolder holder;
			// A new row is inflated once, and its head size and fixed icons are set here; recycled
			// rows only get the per-post data below.
			if (convertView == null){  
				holder = new InfoListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_used_market_list, null);
				holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.usedmarket_list_item_bklayout);
				holder.imgHead = (SGCustomLoadImageView)convertView.findViewById(R.id.usedmarket_list_item_title_head_img);
				holder.txtName = (TextView)convertView.findViewById(R.id.usedmarket_list_item_title_info_name_text);
				holder.txtDate = (TextView)convertView.findViewById(R.id.usedmarket_list_item_title_info_date_text);
				holder.txtGoodsType = (TextView)convertView.findViewById(R.id.usedmarket_list_item_type_text);
				holder.imgHasAttach = (ImageView)convertView.findViewById(R.id.usedmarket_list_item_hasattach_img);
				holder.txtContent = (TextView)convertView.findViewById(R.id.usedmarket_list_item_content_text);
				holder.txtTradeStatus = (TextView)convertView.findViewById(R.id.usedmarket_list_item_tradestatus_text);
				holder.thumbImgLayout = (RelativeLayout)convertView.findViewById(R.id.usedmarket_list_item_thumbimg_layout);
				holder.thumbImg = (SGCustomLoadImageView)convertView.findViewById(R.id.usedmarket_list_item_thumbimg_img);
				holder.txtPrice = (TextView)convertView.findViewById(R.id.usedmarket_list_item_price_text);
				holder.txtContactPhone = (TextView)convertView.findViewById(R.id.usedmarket_list_item_contactphone_text);
				holder.browsedImgIcon = (ImageView)convertView.findViewById(R.id.usedmarket_list_item_browse_iconimg);
				holder.txtBrowsedCount = (TextView)convertView.findViewById(R.id.usedmarket_list_item_browse_count);
				holder.callCountImgIcon = (ImageView)convertView.findViewById(R.id.usedmarket_list_item_callcount_iconimg);
				holder.txtCallCount = (TextView)convertView.findViewById(R.id.usedmarket_list_item_callcount);

				holder.imgHead.setHeadImage();
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imgHead.getLayoutParams();
				params.width = m_nItemHeadWidth;
				params.height = m_nItemHeadWidth;
				holder.imgHead.setLayoutParams(params);
				
				holder.imgHasAttach.setImageBitmap(DYGeneralImageRes.get().getHasAttachImageBitmap());
				holder.browsedImgIcon.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
				holder.callCountImgIcon.setImageBitmap(DYGeneralImageRes.get().getCallCountBitmapImage());

				convertView.setTag(holder);
			}else{
				holder = (InfoListViewHolder)convertView.getTag();
			}
			
			// bItemViewChanged is true when this position was last bound to another view object or
			// never bound; the thumbnail branch then forces a full image reload.
			boolean bItemViewChanged = false;
			m_lockItemView.lock();
			if(convertView != m_mapItemView.get(position)){
				m_mapItemView.put(position, convertView);
				bItemViewChanged = true;
			}
			m_lockItemView.unlock();
			
			// A recycled thumbnail view no longer belongs to the position it showed before.
			m_lockDownloadMission.lock();
			DYUtils.removeOtherPositions(m_mapItemThumbImageView, holder.thumbImg, position);
			m_lockDownloadMission.unlock();
			
			// The data lock stays held until the row is fully bound, covering the head and
			// thumbnail work. getView reads m_listMarketData and m_listThumbInfo at this position
			// directly, so both must hold at least position+1 entries.
			m_lockMarketData.lock();
			final SCUsedMarketBaseInfo marketInfo = m_listMarketData.get(position);
			final int nIndex = position;
			holder.itemLayout.setVisibility(View.VISIBLE);
			// The click sets the lock before opening the detail view, so a second tap before the
			// view switches is ignored; afterShowModuleView clears the lock.
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					if(!isLongClickLocked()){
						setLongClickLockState(true);
						DoShowDetail(nIndex);
					}
				}
				
			});
			// Long press offers the close-trade dialog only in environment 2; elsewhere it returns
			// true, which consumes the press so no click follows.
			holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener(){

				@Override
				public boolean onLongClick(View v) {
					if(2 == DYPropertyShowManager.get().getCurEnvironment()){
						return doLongClickMarketItem(marketInfo);
					}
					
					return true;
				}
				
			});
			
			holder.imgHead.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					DoShowAuthorInfo(nIndex);
				}
				
			});
			// marketInfo and nIndex are captured as finals for the listeners; the head image is
			// resolved through the shared per-address cache.
			UpdateUserHead(position, holder.imgHead, marketInfo.getAuthorHeadAddr());
			
			holder.txtName.setText(marketInfo.getAuthorAlias());
			holder.txtDate.setText(DYUtils.getDateTimeDescByDate(marketInfo.getPubDate()));
			holder.txtGoodsType.setText(marketInfo.getGoodsTypeDesc());
			String strContent = marketInfo.getGoodsDesc();
			if(strContent == null || GeneralUtil.IsEmptyString(strContent)){
				holder.txtContent.setVisibility(View.GONE);
			}else{
				holder.txtContent.setVisibility(View.VISIBLE);
				strContent = strContent.replace("\n", " ");
				holder.txtContent.setText(strContent);
			}
			
			//是否需要显示交易状态
			if(2 == DYPropertyShowManager.get().getCurEnvironment()){
				holder.txtTradeStatus.setVisibility(View.VISIBLE);
				holder.txtTradeStatus.setText(DYUtils.GetTradeStatusDesc(marketInfo.getIsClosed().intValue()));
			}else{
				holder.txtTradeStatus.setVisibility(View.GONE);
			}

			//显示物品的价格
			String strPrice = marketInfo.getGoodsPrice();
			// An empty price is shown as the unknown-price string.
			if(GeneralUtil.IsEmptyString(strPrice)){
				strPrice = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_price);
			}
			holder.txtPrice.setText(strPrice);
			
			holder.txtContactPhone.setText(marketInfo.getContactPhone());
			
			//显示附带图片
			String strThumbAddr = marketInfo.getPicAddr();
			// Three cases: no picture hides both the thumbnail and the attachment marker, a
			// picture with m_bShowPic false shows only the marker, and otherwise the thumbnail is
			// sized and loaded.
			if(strThumbAddr == null || strThumbAddr.isEmpty()){
				holder.thumbImgLayout.setVisibility(View.GONE);
				holder.imgHasAttach.setVisibility(View.GONE);
			}else{
				if(!m_bShowPic){
					holder.thumbImgLayout.setVisibility(View.GONE);
					holder.imgHasAttach.setVisibility(View.VISIBLE);
					
				}else{
					holder.imgHasAttach.setVisibility(View.GONE);
					
					//调整图片的高度
					int nThumbWidth = SeanUtil.GetScaleWidthofThisMobile(marketInfo.getPicWidth().intValue());
					int nThumbHeight = SeanUtil.GetScaleHeightofThisMobile(marketInfo.getPicHeight().intValue());
					
					LinearLayout.LayoutParams thumbParams = (LinearLayout.LayoutParams)holder.thumbImgLayout.getLayoutParams();
					thumbParams.width = nThumbWidth;
					thumbParams.height = nThumbHeight;
					holder.thumbImgLayout.setLayoutParams(thumbParams);
					
					holder.thumbImgLayout.setVisibility(View.VISIBLE);
							
					//显示缩略图
					m_lockThumbInfo.lock();
					// Indexed by the same position as the data list; the thumbnail lock is held
					// through the whole status switch.
					DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
					
					int nStatus = thumbInfo.getDownloadStatus();
					switch(nStatus){
					case 0:{
						//做添加到任务列表的工作
						m_lockDownloadMission.lock();
						//首先检测是否已经在等待任务列表中
						if(null != m_mapDownloadMissionToPosition.get(strThumbAddr.hashCode())){
							m_lockDownloadMission.unlock();
							break;
						}

						/**
						 * 做添加到任务中的操作
						 * 此步只是做添加到图片下载的任务列表中，还未实际开始，等待图片下载线程的启动
						 * **/
						m_mapItemThumbImageView.put(position, holder.thumbImg); //加入到ImageView列表中
						// The name and folder come from the text after the last slash, as for head
						// images, but under the general cache folder; an address with no slash
						// marks the thumbnail failed and shows the logo.
						int nFileNameIndex = strThumbAddr.lastIndexOf("/");
						if(nFileNameIndex < 0){
							//无效的地址
							holder.thumbImg.setDrawMode(4);
							holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
							
							thumbInfo.setDownloadStatus(3);
							m_lockDownloadMission.unlock();
							break;
						}
						
						String strFileName = strThumbAddr.substring(nFileNameIndex + 1);
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
						DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID(strThumbAddr.hashCode());
						mission.setHttpAddr(strThumbAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_thumbImgDownloadListener);
						// Return handling mirrors UpdateUserHead: 0 records status 1 and maps the
						// mission to this position, -1 marks failure, 1 takes the cached path now
						// held by the view, and 2 waits on an existing mission.
						int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, holder.thumbImg);
						if(nRetStatus == 0){
							//正常添加到任务列表，需要修改状态
							thumbInfo.setDownloadStatus(1);
							m_mapDownloadMissionToPosition.put(mission.getMissionID(), position); //Map过来，通知用
						}else if(-1 == nRetStatus){
							//任务添加失败
							thumbInfo.setDownloadStatus(3);
						}else if(1 == nRetStatus){
							//得到的是历史缓存数据
							thumbInfo.setDownloadStatus(2);
							thumbInfo.setLocalFile(holder.thumbImg.GetCustomImagePath());
						}else if(2 == nRetStatus){
							//已经在下载任务列表中，不用做再次下载，等待任务完成
							thumbInfo.setDownloadStatus(4);
						}
						
						m_lockDownloadMission.unlock();
						break;
					}
					// A mission is already queued, so only this position's view is updated in the
					// map, letting the listener paint the view this row now uses.
					case 1:{
						//已经在下载的任务列表中，不用再添加，只需要进行图片显示
						m_lockDownloadMission.lock();
						m_mapItemThumbImageView.put(position, holder.thumbImg);
						m_lockDownloadMission.unlock();
						break;
					}
					case 2:{
						//图片读取成功
						String strTmpLocalFile = thumbInfo.getLocalFile();
						// If this view already holds the same file and still belongs to this
						// position, the bitmap is decoded straight onto it; otherwise the view is
						// reset and reloaded from the file through the hide and show cycle.
						if(strTmpLocalFile.equals(holder.thumbImg.GetCustomImagePath())){
							if(!bItemViewChanged){
								holder.thumbImg.setDrawMode(3);
								holder.thumbImg.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 
										8));
								break;
							}
						}
						
						holder.thumbImg.AfterHide();
						holder.thumbImg.setDrawMode(3);
						holder.thumbImg.SetCustomImage(0, strTmpLocalFile, 8);
						
						holder.thumbImg.AfterShow();
						break;
					}
					case 3:{
						//图片读取失败
						holder.thumbImg.setDrawMode(4);
						holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
						break;
					}
					case 4:{
						//已在下载任务列表中，先显示默认图片
						holder.thumbImg.setDrawMode(4);
						holder.thumbImg.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
						break;
					}
					}
					
					m_lockThumbInfo.unlock();
					
					// Tapping the thumbnail opens the attachment viewer at this post's picture.
					holder.thumbImg.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							DoShowAtta(nIndex);
						}
						
					});
				}
			}
			
			// Browse and call counts are formatted into resource strings with the post's values.
			holder.txtBrowsedCount.setText(String.format(DYMainActivity.m_mainActivity.
					getResources().getString(R.string.str_browsed_count), marketInfo.getOpenCount()));
			holder.txtCallCount.setText(String.format(DYMainActivity.m_mainActivity.
					getResources().getString(R.string.str_called_count), marketInfo.getCallCount()));
			
			m_lockMarketData.unlock();
			return convertView;
		}
	  
	}
	
	/**
	 * Shows an operation dialog with one item, closing the trade. It returns false and shows
	 * nothing when info is null or a close request is already running, and it holds the click lock
	 * from show until dismissal.
	 */
	private boolean doLongClickMarketItem(final SCUsedMarketBaseInfo info){
		boolean bShown = false;
		if(info != null){
			if(!isClosingTrade()){
				setLongClickLockState(true);
				
				DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, 
						R.style.SingSelDialog);
				dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_operation));
				dialog.setRadioVisible(false);
				List<String> listItems = new ArrayList<String>();
				listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_close_trade));
				dialog.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){
							//选择关闭交易操作
							doCloseMarketInfo(info);
						}
					}
					
				});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

					@Override
					public void onDismiss(DialogInterface dialog) {
						setLongClickLockState(false);
					}
					
				});
				dialog.show();
				bShown = true;
			}
		}
		
		return bShown;
	}
	
	/**
	 * Only one close runs at a time: the flag and the sending dialog go up before the request and
	 * are reset at once if the mission cannot be queued; otherwise the result messages reset them.
	 */
	private void doCloseMarketInfo(SCUsedMarketBaseInfo info){
		if(!isClosingTrade()){
			setCloseTradeState(true);
			DoLoadLogoShow(m_waitingGetInfosDlgListener, R.string.str_sending_data);
			if(!doRequestCloseMarket(info.getInfoID())){
				setCloseTradeState(false);
				DoLoadLogoHide();
			}
		}
	}
	
	/**
	 * Sends the close request for one post ID; the response body or a failure reaches mHandler as
	 * a close-trade message. Returns true only when the HTTP worker accepted the mission.
	 */
	private boolean doRequestCloseMarket(long lInfoID){
		boolean bResult = false;
		
		String strHttpAddr = "";
		strHttpAddr =String.format(SysConfigInfo.GetURLOfCloseUsedMarket(), lInfoID);
            
        SCHttpMission mission = new SCHttpMission();
        try {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setRequestType(2);
            mission.setMissionListener(new SCMissionListener() {
                public void onHttpMissionStart(SCHttpMission mission) {
                    
                }

                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
                    
                }

                public void onHttpMissionDone(SCHttpMission mission,boolean succesed) {
                    if(succesed) {
                        String strInfo= new String(mission.getHttpData());
                       
                        mHandler.obtainMessage(MSG_MARKETVIEW_CLOSETRADE_FINISHED, strInfo).sendToTarget();
                    } else{
                    	 mHandler.obtainMessage(MSG_MARKETVIEW_CLOSETRADE_FAILED, null).sendToTarget();
                    }
                }

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_MARKETVIEW_CLOSETRADE_FAILED, null).sendToTarget();
				}
            });
            if(SCHttpWorker.get().addMission(mission, 0)){
            	bResult = true;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        
        return bResult;
	}
	
	/**
	 * Sets the closed flag, 1 for closed and 0 for open, on the first post whose ID equals
	 * lInfoID. The adapter is notified only when a post matched, after the data lock is released.
	 */
	private void updateInfoBeClosed(Long lInfoID, boolean bClosed){
		if(lInfoID != null){
			boolean bFound = false;
			m_lockMarketData.lock();
			if(m_listMarketData != null){
				for(SCUsedMarketBaseInfo marketInfo : m_listMarketData){
					if(marketInfo.getInfoID().equals(lInfoID)){
						if(bClosed){
							marketInfo.setIsClosed(Integer.valueOf(1));
						}else{
							marketInfo.setIsClosed(Integer.valueOf(0));
						}
						
						bFound = true;
						
						break;
					}
				}
			}
			m_lockMarketData.unlock();
			
			if(bFound){
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	private final class OrderTypeListViewHolder{
		public RelativeLayout itemLayout = null; //菜单项布局
		public TextView nameText = null; //菜单项名称
		public TextView topDivider = null; //上面的分隔线
	}
	
	/**
	 * Rows for the two order types; row n stands for order type n+1.
	 */
	private class OrderTypeListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
      
		public OrderTypeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
      
		@Override
		public int getCount() {
			return 2; //固定是2种排序方式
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
			final OrderTypeListViewHolder holder;
			if (convertView == null){  
				holder = new OrderTypeListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				
				convertView.setTag(holder);
			}else{
				holder = (OrderTypeListViewHolder)convertView.getTag();
			}
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// The new order type is set before the popup closes, and a refresh runs only
					// when it changed, e.g. tapping row 1 while type 2 is current just closes the
					// popup.
					int nOldOrderType = m_nCurOrderType;
					m_nCurOrderType = nIndex + 1;
					
					m_popupOrderWnd.dismiss();
					
					if(nOldOrderType != m_nCurOrderType){
						SelectOrderType();
					}
				}
			});
			
			if(nIndex == 0){
				holder.topDivider.setVisibility(View.GONE);
			}else{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			// Highlights the row of the current order type, e.g. type 2 highlights row 1.
			if(nIndex == (m_nCurOrderType - 1)){
				holder.itemLayout.setSelected(true);
			}else{
				holder.itemLayout.setSelected(false);
			}
			
			holder.nameText.setText(DYUtils.getUsedMarketOrderDesc(nIndex + 1));
			
			return convertView;
		}
	  
	}
	
	private final class TypeListViewHolder{
		public RelativeLayout itemLayout = null; //菜单项布局
		public TextView nameText = null; //菜单项名称
		public TextView topDivider = null; //上面的分隔线
	}
	
	/**
	 * One fixed all-types row plus one row per loaded goods type.
	 */
	private class TypeListAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
      
		public TypeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
      
		@Override
		public int getCount() {
			int nCount = 0;
			m_lockTypeMenuData.lock();
			if(m_listGoodsTypes != null){
				nCount = m_listGoodsTypes.size();
			}
			m_lockTypeMenuData.unlock();
			// The extra row is the all-types entry at index 0, so 4 loaded types give 5 rows.
			nCount += 1;
			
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final TypeListViewHolder holder;
			if (convertView == null){  
				holder = new TypeListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_submenu_list, null);
				holder.itemLayout = (RelativeLayout)convertView.findViewById(R.id.submenu_list_item_layout);
				holder.nameText = (TextView)convertView.findViewById(R.id.submenu_list_item_name_text);
				holder.topDivider = (TextView)convertView.findViewById(R.id.submenu_list_item_top_divider);
				
				convertView.setTag(holder);
			}else{
				holder = (TypeListViewHolder)convertView.getTag();
			}
			
			final int nIndex = position;
			holder.itemLayout.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					// SelectGoodsType runs first and may start a refresh; the highlight index is
					// stored after it, then the popup closes.
					SelectGoodsType(nIndex);
					m_nCurSelTypeIndex = nIndex;
					
					m_popupTypeWnd.dismiss();
				}
			});
			
			if(nIndex == 0){
				holder.topDivider.setVisibility(View.GONE);
			}else{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			if(nIndex == m_nCurSelTypeIndex){
				holder.itemLayout.setSelected(true);
			}else{
				holder.itemLayout.setSelected(false);
			}
			
			if(nIndex == 0){
				holder.nameText.setText(String.format("%s", DYMainActivity.m_mainActivity.getResources().
						getString(R.string.str_all_types)));
			}else{
				m_lockTypeMenuData.lock();
				// Row n shows m_listGoodsTypes[n-1]; getCount counts these rows only while the
				// list is loaded.
				SCGeneralTypeInfo typeInfo = m_listGoodsTypes.get(nIndex - 1);
				holder.nameText.setText(typeInfo.getTypeName());
				m_lockTypeMenuData.unlock();
			}
			
			return convertView;
		}
	  
	}
	
	/**
	 * Shows the order filter as pressed, builds the order popup on first use, then shows it just
	 * below the filter bar; the popup's dismiss listener restores the normal colour and down
	 * arrow.
	 */
	private void doClickOrderMenuItem(){
		m_txtOrderName.setTextColor(DYMainActivity.m_mainActivity.getResources().
				getColor(R.drawable.general_filter_text_pressed_color));
		m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getFilterSelUpArrowBitmapImage());
		
		if(m_popupOrderWnd == null){
			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(
					DYMainActivity.m_mainActivity.getApplicationContext()).inflate(R.layout.general_list_popupwindow, null);
			
			//设置宽度和高度
			int nHeight = (int)((0.9167f - m_fFilterHeightScale) * 
					SGContextFactory.getScreenHeight() + 0.5f);
			// Full screen width and the list area's height, e.g. 1610 pixels at a 1920 height; the
			// true argument makes the popup focusable so the key listener below receives the back
			// key.
			m_popupOrderWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupOrderWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			
			//设置布局边框到底部的距离
			RelativeLayout layoutMain = (RelativeLayout)layoutRoot.findViewById(R.id.general_popupwindow_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			// The bottom margin is 0.10 of screen height, e.g. (int)(0.10*1920+0.5)=192 pixels.
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale * SGContextFactory.getScreenHeight() + 0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			//设置List的适配器
			ListView listPopup = (ListView)layoutRoot.findViewById(R.id.general_popupwindow_list);
			m_orderTypeAdapter = new OrderTypeListAdapter(DYMainActivity.m_mainActivity);
			listPopup.setAdapter(m_orderTypeAdapter);
			
			//设置按钮及监听
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					 boolean bConsumed = false;  

				     if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	 m_popupOrderWnd.dismiss();
				    	 
				    	 bConsumed = true;
				     }

				     return bConsumed;
				}
				
			});
			// A tap on the popup root outside the list rows closes it without changing the order.
			layoutRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					m_popupOrderWnd.dismiss();
				}
				
			});
			
			//设置背景
			m_popupOrderWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupOrderWnd.setOutsideTouchable(true);
			
			m_popupOrderWnd.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					m_txtOrderName.setTextColor(DYMainActivity.m_mainActivity.getResources().
							getColor(R.drawable.general_filter_text_color));
					m_imgOrder.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
				
			});
			
		}
		
        // The popup is placed at the filter bar's screen position plus the bar height, e.g. a bar
        // at y=220 with height 150 puts the popup top at 370, level with the list.
        int [] location = new int[2];
        m_layoutFilter.getLocationOnScreen(location);
        int nFilterLayoutHeight = (int)(m_fFilterHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
        m_popupOrderWnd.showAtLocation(m_layoutFilter, Gravity.NO_GRAVITY, 
        		location[0], location[1] + nFilterLayoutHeight);
	}
	
	/**
	 * Same flow as the order popup, except the goods types are loaded from the local database
	 * once, when this popup is first built; later opens reuse that list.
	 */
	private void doClickTypeMenuItem(){
		m_txtTypeName.setTextColor(DYMainActivity.m_mainActivity.getResources().
				getColor(R.drawable.general_filter_text_pressed_color));
		m_imgType.setImageBitmap(DYGeneralImageRes.get().getFilterSelUpArrowBitmapImage());
		
		if(m_popupTypeWnd == null){
			LinearLayout layoutRoot = (LinearLayout)LayoutInflater.from(
					DYMainActivity.m_mainActivity.getApplicationContext()).inflate(R.layout.general_list_popupwindow, null);
			
			//设置宽度和高度
			int nHeight = (int)((0.9167f - m_fFilterHeightScale) * 
					SGContextFactory.getScreenHeight() + 0.5f);
			
			initGoodsTypeData();
			m_popupTypeWnd = new PopupWindow(layoutRoot, (int)SGContextFactory.getScreenWidth(), nHeight, true);
			m_popupTypeWnd.setAnimationStyle(R.style.PopupMenuAnimation);
			
			//设置布局边框到底部的距离
			RelativeLayout layoutMain = (RelativeLayout)layoutRoot.findViewById(R.id.general_popupwindow_main_layout);
			LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams)layoutMain.getLayoutParams();
			mainParams.bottomMargin = (int)(m_fPopWindowBottomMarginScale * SGContextFactory.getScreenHeight() + 0.5f);
			layoutMain.setLayoutParams(mainParams);
			
			//设置List的适配器
			ListView listPopup = (ListView)layoutRoot.findViewById(R.id.general_popupwindow_list);
			m_typeMenuItemAdapter = new TypeListAdapter(DYMainActivity.m_mainActivity);
			listPopup.setAdapter(m_typeMenuItemAdapter);
			
			//设置按钮及监听
			layoutRoot.setFocusable(true);
			layoutRoot.setFocusableInTouchMode(true);
			layoutRoot.setOnKeyListener(new View.OnKeyListener(){

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					 boolean bConsumed = false;  

				     if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	 m_popupTypeWnd.dismiss();
				    	 
				    	 bConsumed = true;
				     }

				     return bConsumed;
				}
				
			});
			layoutRoot.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					m_popupTypeWnd.dismiss();
				}
				
			});
			
			//设置背景
			m_popupTypeWnd.setBackgroundDrawable(new BitmapDrawable());
			m_popupTypeWnd.setOutsideTouchable(true);
			
			m_popupTypeWnd.setOnDismissListener(new PopupWindow.OnDismissListener(){

				@Override
				public void onDismiss() {
					m_txtTypeName.setTextColor(DYMainActivity.m_mainActivity.getResources().
							getColor(R.drawable.general_filter_text_color));
					m_imgType.setImageBitmap(DYGeneralImageRes.get().getDownArrowImage());
				}
				
			});
			
		}
		
        int [] location = new int[2];
        m_layoutFilter.getLocationOnScreen(location);
        int nFilterLayoutHeight = (int)(m_fFilterHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
        m_popupTypeWnd.showAtLocation(m_layoutFilter, Gravity.NO_GRAVITY, 
        		location[0], location[1] + nFilterLayoutHeight);
	}
	
	/**
	 * Replaces the cached type list, under its lock, with the goods types held in the local
	 * database.
	 */
	private void initGoodsTypeData(){
		m_lockTypeMenuData.lock();
		
		m_listGoodsTypes = DYLocalDBHandler.get().getUsedMarketGoodsTypes();
		
		m_lockTypeMenuData.unlock();
	}
	
	/**
	 * Index 0 selects all types, type ID 0; index n selects m_listGoodsTypes[n-1] only if that
	 * entry exists, so an out-of-range index keeps the old type and label. A refresh with the
	 * waiting dialog starts only when the type ID changed.
	 */
	private void SelectGoodsType(int nIndex){
		int nOldGoodsType = m_nCurGoodsType;
		if(nIndex == 0){
			m_nCurGoodsType = 0;
			m_txtTypeName.setText(DYMainActivity.m_mainActivity.getResources().
					getString(R.string.str_all_types));
			
		}else{
			m_lockTypeMenuData.lock();
			if(m_listGoodsTypes != null){
				if(m_listGoodsTypes.size() > nIndex - 1){
					m_nCurGoodsType = m_listGoodsTypes.get(nIndex - 1).getTypeID();
					m_txtTypeName.setText(m_listGoodsTypes.get(nIndex - 1).getTypeName());
				}
			}
			m_lockTypeMenuData.unlock();
		}
		
		//如果改变了就需要刷新
		if(nOldGoodsType != m_nCurGoodsType){
			//还需显示加载进度条，并获取信息
			DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);
			
			refreshInfoData();
		}
	}
	
	/**
	 * Called only after the order type changed; updates the label and refetches page 0 with the
	 * waiting dialog shown.
	 */
	private void SelectOrderType(){
		m_txtOrderName.setText(DYUtils.getUsedMarketOrderDesc(m_nCurOrderType));
		
		//还需显示加载进度条，并获取信息
		DoLoadLogoShow(m_waitingGetInfosDlgListener, 0);

		refreshInfoData();
	}
	
    /**
     * Each listener maps the mission back to a list position, records the result in that
     * position's DYThumbBmpInfo, repaints the view only if the row is on screen, then removes the
     * mapping. A mission with no mapping, such as one cleared by a refresh, changes nothing.
     */
    private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = 
    new DownloadImgHandler.ImageDownloadHandleListener(){

		@Override
		public void onFailed(long lMissionID) {
			m_lockThumbInfo.lock();
			
			m_lockDownloadMission.lock(); //失败的任务从列表中去掉
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
			// The size check skips a position that lies beyond the current thumbnail list.
			if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()){
				DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
				if(thumbInfo != null){
					thumbInfo.setDownloadStatus(3);
				}
				
				if(isListItemVisible(position)){
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position);
		    		if(imgView != null){
		    			//获取失败，做处理
		    			imgView.setDrawMode(4);
		    			imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
		    		}
				}
			}
			
			
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			
			m_lockThumbInfo.unlock();
		}
    	
		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockThumbInfo.lock();
			
			m_lockDownloadMission.lock();
			
			Integer position = m_mapDownloadMissionToPosition.get(lMissionID);
			if(position != null && m_listThumbInfo != null && position < m_listThumbInfo.size()){
				DYThumbBmpInfo thumbInfo = m_listThumbInfo.get(position);
				if(thumbInfo != null){
					thumbInfo.setDownloadStatus(2);
					thumbInfo.setLocalFile(strImagePath);
				}
				
				if(isListItemVisible(position)){
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(position);
					if(imgView != null){
						imgView.AfterHide(); //因为可能图片不相同
						imgView.setDrawMode(3);
						imgView.SetCustomImage(0, strImagePath, 8);

						imgView.AfterShow();
					}
				}
			}
			
			m_mapDownloadMissionToPosition.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			
			m_lockThumbInfo.unlock();
		}
		
    };
    
    /**
     * Each listener resolves the mission to an address and then to its shared DYUserHeadBmpInfo,
     * and repaints every on-screen position in that entry's index list, since rows by one author
     * share one download.
     */
    private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = 
    new DownloadImgHandler.ImageDownloadHandleListener(){

		@Override
		public void onFailed(long lMissionID) {
			m_lockHeadInfo.lock();
			
			m_lockDownloadMission.lock(); //失败的任务从列表中去掉
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if(strHttpFile != null){
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null){
					headInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null){
					for(Integer nPosition : listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if(imgView != null){
								//获取失败，做处理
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
			if(strHttpFile != null){
				DYUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if(headInfo != null){
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = headInfo.getIndexList();
				if(listIndex != null){
					for(Integer nPosition : listIndex){
						if(isListItemVisible(nPosition)){
							SGCustomLoadImageView imgView = m_mapItemHeadImageView.get(nPosition);
							if(imgView != null){
								imgView.setDrawMode(3);
								// The draw mode and argument 7 match the cached branch of
								// UpdateUserHead, so downloaded and cached heads render the same
								// way.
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
}

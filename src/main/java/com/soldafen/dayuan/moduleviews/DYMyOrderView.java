/*
 * Shows the current user's orders as a paged, pull-to-refresh list and downloads a small icon for
 * each row. Pulls on the list and forceRefresh lead to doGetOrderData, which queues an HTTP
 * mission; its listener posts the reply to mHandler with the page index in arg1, and the handler
 * replaces or appends the rows, then updates the adapter, footer and waiting dialog. A
 * lock-guarded refreshing flag keeps a second request from starting and drops replies that arrive
 * when no request is running. Icon state lives in three maps: download info per URL, URL per
 * mission id, and image view per position. The download listener reads these maps to repaint
 * visible rows, always taking m_lockIconInfo before m_lockDownloadMission.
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
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOrderManager;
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
import com.brasarel.bean.SCCheapOrderInfo;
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

public class DYMyOrderView extends DYBaseModuleView {
	/**
	 * Built from the class object's hash and returned by getModuleViewID, so other code can refer
	 * to this view without holding an instance.
	 */
	public static final int ID_MODULE_VIEW = DYMyOrderView.class.hashCode();
	
	private SGRelativeLayout m_cheapRoot = null;						
	/**
	 * Both scales are applied to the screen width in createModuleView, so the icon box comes out
	 * square: on a 1080 px wide screen each side is (int)(0.25*1080+0.5) = 270.
	 */
	private float m_fLogoImgWidthScale = 0.25f;								
	private float m_fLogoImgHeightScale = 0.25f;							
	
	private int m_nLogoImgWidth = 0;										
	private int m_nLogoImgHeight = 0;										
	
	private RelativeLayout m_layoutList = null;								
	private DYListView m_listOrderView = null;							
	/**
	 * Stays null until the first page arrives and is set back to null by refreshCheapData and
	 * backBtnPressed; every read and write takes m_lockOrderData.
	 */
	private List<SCCheapOrderInfo> m_listOrderData = null;					
	private OrderListAdapter m_listItemAdapter = null;						
	private ReentrantLock m_lockOrderData = new ReentrantLock();				
	/**
	 * Index of the last page merged into the list; a pull-up asks for this plus one, and the reply
	 * handler compares it with the page in arg1.
	 */
	private int m_nCurPageIndex = 0;										
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;							
	
	/**
	 * Set to true just before a request is queued and back to false once its reply or failure is
	 * handled; while it is true, new requests are ignored, and while it is false, replies are
	 * dropped.
	 */
	private boolean m_bIsRefreshing = false;								
	private ReentrantLock m_lockRefreshState = new ReentrantLock();			
																			
	
	/**
	 * Maps a list position to the icon view waiting on that position's download. updateOrderIcon
	 * adds entries, getView drops the old positions of a recycled view, and the download listener
	 * reads them.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView 
							= new SparseArray<SGCustomLoadImageView>();		
	/**
	 * Maps a download mission id, which is the hashCode of the icon URL, back to that URL, so the
	 * download listener can find the URL's info; the listener removes each entry it handles.
	 */
	private Map<Long,String> m_mapDownloadIconMissionToHttp 
							= new HashMap<Long,String>();					
																			
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();		
	
	/**
	 * Screen-y bounds of the list area, set in createModuleView and used only by
	 * isListItemVisible.
	 */
	private int m_nListViewTopPos = 0;										
	private int m_nListViewBottomPos = 0;									
	
	/**
	 * Maps each position to the row view last bound for it; the visibility check uses it, and
	 * ClearItemView resets the icons of these rows.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>();		
	private ReentrantLock m_lockItemView = new ReentrantLock();				
	
	/**
	 * One record per icon URL, holding its download status, its local file and the positions
	 * waiting for it.
	 */
	private Map<String,DYUserHeadBmpInfo> m_mapIconInfo 
									= new HashMap<String, DYUserHeadBmpInfo>();
	private ReentrantLock m_lockIconInfo = new ReentrantLock();				
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();			
	
	/**
	 * Delay in milliseconds between showing the view and running InitListData.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;		
	/**
	 * Message codes handled by mHandler; the two fetch results come from the HTTP listener, and
	 * the last two come from the list's pull gestures.
	 */
	private final int MSG_MYORDERVIEW_INITLISTDATA = 1;
	private final int MSG_MYORDERVIEW_GETDATA_FINISHED = 2;
	private final int MSG_MYORDERVIEW_GETDATA_FAILED = 3;
	private final int MSG_MYORDERVIEW_LOADNEXTPAGE = 21;
	private final int MSG_MYORDERVIEW_REFRESH = 22;
	
	//******************************************************************************************

	private final class CheapListViewHolder 
	{		
		public LinearLayout itemLayout;			
	    public RelativeLayout iconLayout;		
	    public SGCustomLoadImageView imgIcon;	
	    
	    public TextView nameText;				
	    public TextView statusText;				
	    
	    public TextView dateText;				
	    public TextView countText;				
	    public TextView totalPriceText;			
	}

	//******************************************************************************************

	private class OrderListAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater;
		
		public OrderListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() 
		{
			return GetActivityCount();
		}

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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			CheapListViewHolder holder = null;
			// A new row is inflated once and given the default logo and the square icon size; a
			// recycled row gets its holder back from the tag and keeps those settings.
			if( null == convertView )
			{
				holder = new CheapListViewHolder();
				
				convertView = mInflater.inflate(R.layout.layout_cheap_order_list, null );
				
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.cheap_order_list_item_bklayout);
				
				holder.iconLayout = (RelativeLayout)convertView.findViewById(R.id.cheap_order_list_item_icon_layout);
				holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.cheap_order_list_item_iconimg);
	            
	            holder.nameText = (TextView)convertView.findViewById(R.id.cheap_order_list_item_name_text);
	            holder.statusText = (TextView)convertView.findViewById(R.id.cheap_order_list_item_status_text);
	            
	            holder.dateText = (TextView)convertView.findViewById(R.id.cheap_order_list_item_date_text);
	            holder.countText = (TextView)convertView.findViewById(R.id.cheap_order_list_item_count_text);
	            holder.totalPriceText = (TextView)convertView.findViewById(R.id.cheap_order_list_item_totalprice_text);
	            
	            holder.imgIcon.setDrawMode(4);
	            holder.imgIcon.ReloadImageBitmap( DYGeneralImageRes.get().getLogoImageBitmap() );
	            
	            // The cast requires the icon layout's parent in the row layout to be a
	            // LinearLayout, or a ClassCastException is thrown.
	            LinearLayout.LayoutParams iconParams = (LinearLayout.LayoutParams)holder.iconLayout.getLayoutParams();
	            iconParams.width = m_nLogoImgWidth;
	            iconParams.height = m_nLogoImgHeight;
	            holder.iconLayout.setLayoutParams(iconParams);
	            
	         	//保存控件;
	            convertView.setTag(holder);
			}
			else
			{
				holder = (CheapListViewHolder)convertView.getTag();
			}
			
			// Records which view now shows this position, for the visibility check and for
			// ClearItemView.
			m_lockItemView.lock();
			
			if( convertView != m_mapItemView.get(position) )
			{
				m_mapItemView.put(position, convertView);
			}
			
			m_lockItemView.unlock();
			
			// The position is copied into a final local for the listener, and a new listener is
			// set on every bind, so a recycled row opens the order it shows now.
			final int nIndex = position;
			holder.itemLayout.setOnClickListener( new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					showDetailOrder(nIndex);
				}
			});
			
			// The order lock is held for the whole bind, icon update included, so refreshCheapData
			// or backBtnPressed cannot swap the list while a row reads from it.
			m_lockOrderData.lock();
			SCCheapOrderInfo orderInfo = m_listOrderData.get(position);
			holder.nameText.setText( orderInfo.getCheapName() );
			
			holder.statusText.setText( DYUtils.GetCheapOrderStatusDesc(
												orderInfo.getTradeStatus().intValue()) );
			holder.dateText.setText( DYUtils.getDateTimeDescByDate(orderInfo.getBuyDate()) );
			holder.countText.setText( String.valueOf(orderInfo.getBuyCount()) );
			holder.totalPriceText.setText( DYUtils.getMoneyStandardString(orderInfo.getTotalDollar()) ) ;

			String strIconAddr = orderInfo.getCheapIconAddr();
			// A recycled row no longer shows its old positions, so its icon view is unmapped
			// from them before this position is bound.
			m_lockDownloadMission.lock();
			DYUtils.removeOtherPositions(m_mapItemIconImageView, holder.imgIcon, position);
			m_lockDownloadMission.unlock();
			updateOrderIcon(position,holder.imgIcon,strIconAddr);
			m_lockOrderData.unlock();
			
			return convertView;
		}
	};
	
	//******************************************************************************************
	
	public DYMyOrderView()
	{
		
	}
	
	//******************************************************************************************
	
	private void setRefreshState(boolean bIsRefreshing)
	{
		// The flag is only ever read or written through these two methods, each under
		// m_lockRefreshState.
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
	 * An infoID of 0 picks the default loading text; any other value is used as a string resource
	 * id. The dialog reports a cancel to the given listener.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener,
	    		 						int infoID)
	{
		if( 0 == infoID )
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true,
							   waitingListener,DYMainActivity.m_mainActivity.
							   							getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, 
							   waitingListener,DYMainActivity.m_mainActivity.
							   							getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	/**
	 * Sizes the layout from the screen: the title bar gets 0.0833 of the height and the list gets
	 * the rest below it. On a 1920 px tall screen the bar is (int)(159.9+0.5) = 160 and the list
	 * is (int)(1760.1+0.5) = 1760, with a top margin of 160.
	 */
	@Override
	public void createModuleView(Context context)
	{
		m_cheapRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(
															R.layout.layout_moduleview_myorder,null);
		
		m_nLogoImgWidth = (int)(m_fLogoImgWidthScale * SGContextFactory.getScreenWidth() + 0.5f );
		m_nLogoImgHeight = (int)(m_fLogoImgHeightScale * SGContextFactory.getScreenWidth() + 0.5f);	
		
		m_titleBar = (SGBarView) m_cheapRoot.findViewById(R.id.myorder_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
															m_titleBar.getLayoutParams();
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 
									0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(1, m_BarItemListener);
		
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_order));
		m_backItem = new SGBarView.SGBarItem( DYMainActivity.m_mainActivity );
		m_backItem.SetImageBitmap( DYGeneralImageRes.get().getBackImage() ,
															DYGeneralImageRes.get().getBackImage() );
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutList = (RelativeLayout) m_cheapRoot.findViewById(R.id.myorder_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_layoutList.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 
								0.0833f + 0.5f);
		layoutParam.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutList.setLayoutParams(layoutParam);
		
		// getLocationOnScreen measures from the very top of the screen, so the status bar height
		// is added here; with a 60 px status bar and the numbers above, top = 220 and bottom =
		// 1980.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + layoutParam.topMargin;
		m_nListViewBottomPos = m_nListViewTopPos + layoutParam.height;
		
		m_listOrderView = (DYListView) m_cheapRoot.findViewById(R.id.myorder_view_list);
		m_listItemAdapter = new OrderListAdapter(DYMainActivity.m_mainActivity);
		m_listOrderView.setAdapter(m_listItemAdapter);
		
		m_listOrderView.setFlingTriggerRefresh(false);
		m_listOrderView.SetShowRefreshData(true);
		
		
		// The pull callbacks only post messages, so each request goes through the handler's
		// refreshing check before doGetOrderData runs.
		m_listOrderView.setonRefreshListener(new DYListView.OnRefreshListener(){
			public void onPullDownRefresh(){
				mHandler.sendEmptyMessage(MSG_MYORDERVIEW_REFRESH);
			}
			public void onPullUpRefresh(){
				mHandler.sendEmptyMessage(MSG_MYORDERVIEW_LOADNEXTPAGE);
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
		return m_cheapRoot;	
	}
	
	@Override
	public void afterShowModuleView() 
	{		
		// An environment of 1 gives the my-order title, and any other value gives the return-goods
		// title; doGetOrderData makes the same choice for the URL, so the title matches the data
		// fetched.
		if( 1 == DYOrderManager.get().getEnvironment() )
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().
											getString(R.string.str_my_order));
		}
		else
		{
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().
											getString(R.string.str_return_goods));
		}
		
		m_cheapRoot.setShowing(true);
		
		DYSwitchViewManager.get().setBottomValid(false);
		
		//延时加载方式;
		mHandler.sendEmptyMessageDelayed(MSG_MYORDERVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}
	
	@Override
	public void afterHideModuleView() 
	{
		m_cheapRoot.setShowing(false);
		
		m_titleBar.AfterHide();
	}
	
	@Override
	public void forceRefresh()
	{
		refreshCheapData();
	}
	
	//******************************************************************************************
	
	/** Handler对象 */  
	private Handler mHandler = new Handler( new Handler.Callback(){
		public boolean handleMessage(Message msg){
			switch(msg.what)
			{
			case MSG_MYORDERVIEW_INITLISTDATA:
				InitListData();			
			break;
			
			//**********************************************************************
			
			case MSG_MYORDERVIEW_GETDATA_FINISHED:
			{
				// A reply that arrives while no request is running, such as one after
				// backBtnPressed cleared the flag, is dropped.
				if (!IsRefreshing())
				{
					return false;
				}
				
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(
																	(String)msg.obj);
				if (null == retData || !retData.isSuccessfulReturn())
				{	
					ToastUtil.shortShow(R.string.str_fail_get_cheap_orders);
					
					DoLoadLogoHide();
					setRefreshState(false);
					
					m_listOrderView.DoRefreshFailed();
					return false;
				}
				else
				{
					// The cast assumes the parsed object data is the list of orders for this page.
					List<SCCheapOrderInfo> listOrders = (List<SCCheapOrderInfo>) retData.getObjectData();
					// An empty page is read three ways. Say the current page is 2: a reply for
					// page 3 means there are no more pages, so the footer is hidden. A reply for
					// page 1 or 2 counts as a failure. A reply for page 0 means the user has no
					// orders.
					if( listOrders.size() <= 0 )
					{
						if( m_nCurPageIndex < msg.arg1 )
						{
							ToastUtil.shortShow(R.string.str_last_page_now);

							DoLoadLogoHide();
							setRefreshState(false);
							
							m_listOrderView.DoRefreshComplete();
							m_listOrderView.HideFooterView();
							
							return true;
						}
						else
						{
							if( 0 != msg.arg1 )
							{
								ToastUtil.shortShow(R.string.str_fail_get_cheap_orders);
								
								DoLoadLogoHide();
								setRefreshState(false);
								
								m_listOrderView.DoRefreshFailed();
								
								return false;
							}
							else
							{
								ToastUtil.shortShow(R.string.str_no_cheap_orders);
								
								DoLoadLogoHide();
								setRefreshState(false);
								
								m_listOrderView.DoRefreshComplete();
								m_listOrderView.HideFooterView();
								
								return true;
							}
						}
					}
					else
					{
						// A non-empty page becomes the current page. Page 0, or a null list,
						// replaces the rows, and any other page is appended: page 0 with 15 orders
						// and then page 1 with 7 gives 22 rows, and the footer is hidden because 7
						// < 15.
						m_nCurPageIndex = msg.arg1;
						
						m_lockOrderData.lock();
						if( 0 == m_nCurPageIndex || null == m_listOrderData )
						{
							m_listOrderData = listOrders;
						}
						else
						{
							m_listOrderData.addAll(listOrders);
						}
						m_lockOrderData.unlock();
						
						m_listItemAdapter.notifyDataSetChanged();
						
						m_listOrderView.DoRefreshComplete();
						
						DoLoadLogoHide();
						setRefreshState(false);
						// The footer for loading more is shown only when this page held at least
						// 15 orders. Its offset is the screen height minus the title bar: 1920 -
						// 159.94 = 1760.06, which rounds to 1760.
						if( listOrders.size() >= 15 )
						{
							float fYOffset = SGContextFactory.getScreenHeight();
	 						fYOffset -= 0.0833f * 
	 										SGContextFactory.getScreenHeight();
							m_listOrderView.ShowFooterView( (int)( fYOffset + 0.5f ) );
						}
						else
						{
							m_listOrderView.HideFooterView();
						}
						
						
						// Only page 0 scrolls back to the top, so appending a page keeps the
						// user's scroll position.
						if ( GetActivityCount() > 0)
						{
							if( 0 == m_nCurPageIndex )
							{
								m_listOrderView.setSelection(0);
							}
						}
					}
				}
			}
			break;

			//**********************************************************************
			
			case MSG_MYORDERVIEW_GETDATA_FAILED:
			{
				if (!IsRefreshing())
				{
					return false;
				}
				
				// The adapter is notified even on failure, so the rows match whatever data is held
				// now.
				m_listItemAdapter.notifyDataSetChanged();
				
				m_listOrderView.DoRefreshFailed();
				
				DoLoadLogoHide();
				setRefreshState(false);
				
				ToastUtil.shortShow(R.string.str_fail_get_cheap_orders);
			}
			break;
			
			//**********************************************************************
			
			case MSG_MYORDERVIEW_LOADNEXTPAGE:
			{
				// Ignored while a request is running. The flag is set before queuing so the reply
				// is not dropped, and it is cleared again if the worker refuses the mission.
				if ( !IsRefreshing() )
				{
					DoLoadLogoShow(m_waitingGetOrdersDlgListener,0);
					setRefreshState(true);
					
					if ( !doGetOrderData(m_nCurPageIndex + 1) )
					{
						DoLoadLogoHide();
						setRefreshState(false);
						
						m_listOrderView.DoRefreshFailed();
					}
				}
			}
			break;
			
			//**********************************************************************
			
			case MSG_MYORDERVIEW_REFRESH:
			{
				// Requests page 0 without clearing the current rows; unlike refreshCheapData, the
				// old rows stay until the reply replaces them.
				if ( !IsRefreshing() )
				{
					DoLoadLogoShow(m_waitingGetOrdersDlgListener,0);
					setRefreshState(true);
					
					if ( !doGetOrderData(0) )
					{
						DoLoadLogoHide();
						setRefreshState(false);
						
						m_listOrderView.DoRefreshFailed();
					}
				}
			}
			break;
			
			//**********************************************************************
			
			default:
			break;
			}
			
			return true;
		}
	});
	
	//******************************************************************************************
	
	/**
	 * onBarItemListener.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){
		// Only the back item reacts; the other bar events are ignored.
		public void onBarItemTouched(SGBarView.SGBarItem item)
		{
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		public void onBarItemTouchIn(SGBarView.SGBarItem item){}
		public void onBarItemTouchOut(SGBarView.SGBarItem item){}
		public void onBarTitleTouched(){}
	};
	
	//******************************************************************************************
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetOrdersDlgListener = 
				new DYWaitingDialog.DYWaitingListener(){ 
		public void waitingFinished(){}
		// Cancelling the loading dialog leaves this view the same way the back button does.
		public void waitingCanceled()
		{
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	//******************************************************************************************
	
	private void InitListData()
	{
		m_lockOrderData.lock();
		if( null != m_listOrderData )
		{
			m_lockOrderData.unlock();
			
			m_listItemAdapter.notifyDataSetChanged();//直接让Adapter更新
		}
		else
		{
			m_lockOrderData.unlock();
		}
	}
	
	/**
	 * If a request is already running, this only hides the dialog. Otherwise it clears all icon
	 * state and row mappings, drops the rows, resets the page to 0, sets the flag and then asks
	 * for page 0. If that request cannot be queued, the flag and dialog are undone and the now
	 * empty list is redrawn.
	 */
	private void refreshCheapData()
	{
		if( IsRefreshing() )
		{
			DoLoadLogoHide();
		}
		else
		{
			ClearWaitingDownloadMission();
			ClearIconInfo();
			ClearItemView();
			
			DoLoadLogoShow(m_waitingGetOrdersDlgListener,0);
			
			m_lockOrderData.lock();
			m_listOrderData = null;
			m_lockOrderData.unlock();
			m_nCurPageIndex = 0;
			
			setRefreshState(true);
			if( !doGetOrderData(0) )
			{
				setRefreshState(false);
				
				DoLoadLogoHide();
				
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public boolean backBtnPressed()
	{
		ClearWaitingDownloadMission();
		
		m_lockOrderData.lock();
		m_listOrderData = null;
		m_lockOrderData.unlock();
		m_nCurPageIndex = 0;
		
		ClearIconInfo();
		ClearItemView();
		
		m_listItemAdapter.notifyDataSetChanged();
		
		m_listItemAdapter = null;
		m_listItemAdapter = new OrderListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listOrderView.setAdapter(m_listItemAdapter);
		m_listOrderView.HideFooterView();
		
		setRefreshState(false);
		
		return false;
	}
	
	//******************************************************************************************
	
	private int GetActivityCount()
	{
		int nRet = 0;
		m_lockOrderData.lock();
		if (null != m_listOrderData)
			nRet = m_listOrderData.size();
		m_lockOrderData.unlock();
		return nRet;
	}
	
	/**
	 * Returns null for a null list or an index out of range, so a click on a stale row after a
	 * reset does nothing.
	 */
	private SCCheapOrderInfo GetOneOrderByIndex(int nIndex)
	{
		SCCheapOrderInfo orderInfo = null;
		
		m_lockOrderData.lock();
		if( null != m_listOrderData && nIndex >= 0 && nIndex < m_listOrderData.size() )
		{
			orderInfo = m_listOrderData.get(nIndex);
		}
		m_lockOrderData.unlock();
		
		return orderInfo;
	}
	
	//******************************************************************************************
	
	private boolean doGetOrderData(int nPageIndex)
	{
		boolean bIsStarted = false;
		String strHttpAddr = "";
		
		if( 1 == DYOrderManager.get().getEnvironment() )
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCheapNormalOrderList(),
											SysConfigInfo.get().GetCurUserID(),nPageIndex);
		}
		else
		{
			strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCheapReturnOrderList(),
											SysConfigInfo.get().GetCurUserID(),nPageIndex);
		}
			
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl( httpurl.toString() );
			// The page index goes with the mission and comes back in arg1, so the handler knows
			// which page the reply is for even after the current page has moved on.
			mission.setUserParam(nPageIndex);	//需要查看的页数;
			mission.setMissionListener( new SCMissionListener(){
				public void onHttpMissionStart(SCHttpMission mission){}
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize){}
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
				{
					if( succesed )
					{
						// The bytes are decoded with the platform's default charset.
						String strInfo = new String( mission.getHttpData() );
						
						Message msg = new Message();
						msg.what = MSG_MYORDERVIEW_GETDATA_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						
						mHandler.sendMessage(msg);
					}
					else
					{
						mHandler.obtainMessage(MSG_MYORDERVIEW_GETDATA_FAILED, null).sendToTarget();	
					}
				}
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_MYORDERVIEW_GETDATA_FAILED, null).sendToTarget();	
				}
			});
			
			//加到下载队列;
			if( SCHttpWorker.get().addMission(mission, 0) )
			{
				bIsStarted = true;
			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		
		return bIsStarted;
	}
	
	//******************************************************************************************
	
	private void updateOrderIcon(int nPosition, SGCustomLoadImageView imgView,String strIconAddr)
	{
		if( null == strIconAddr || strIconAddr.isEmpty() )
		{
			imgView.setDrawMode(4);
			Bitmap bmp  = DYGeneralImageRes.get().getLogoImageBitmap();
			if( bmp != imgView.getImage() )
			{
				imgView.setImage( bmp );
				imgView.invalidate();
			}
		}
		else
		{
			m_lockIconInfo.lock();
			//检查图标的下载信息;
			DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
			if( null == iconInfo )
			{
				iconInfo = new DYUserHeadBmpInfo();
				m_mapIconInfo.put(strIconAddr, iconInfo);
			}
			
			int nStatus = iconInfo.getDownloadStatus();
			switch( nStatus )
			{
			case 2:
			{
				imgView.setDrawMode(3);
				imgView.SetCustomImage(0,iconInfo.getHeadLocalFile(),7);	
				imgView.AfterShow();				
			}
			break;
			case 0:
			{
				m_lockDownloadMission.lock();
				
				if( null == m_mapDownloadIconMissionToHttp.get( strIconAddr.hashCode() ) )
				{
					//第一次被访问，存储Item控件，增加映射关系;
					m_mapItemIconImageView.put(nPosition, imgView);
					
					// The local file name is whatever follows the last slash, so "a/b/c.png" gives
					// "c.png". A URL with no slash is marked status 3 and shows the logo.
					int nFileNameIndex = strIconAddr.lastIndexOf("/");
					if( nFileNameIndex >= 0 )
					{
						String strFileName = strIconAddr.substring(nFileNameIndex + 1);
						String strLocalDir = String.format("%s/%s", 
													DYCacheFactory.get().getThumbImageCacheRoot(),
													"/property");
						
						DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID( strIconAddr.hashCode() );
						mission.setHttpAddr( strIconAddr );
						mission.setLocalDir( strLocalDir );
						mission.setLocalName( strFileName );
						mission.setListener( m_iconImgDownloadListener );
						
						//尝试加入到下载列表中;
						int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission,imgView);
						if( 0 == nRetStatus )
						{
							iconInfo.setDownloadStatus(1);
							iconInfo.addIndexToList(nPosition);
							
							m_mapDownloadIconMissionToHttp.put( mission.getMissionID(), strIconAddr);
						}
						else if( -1 == nRetStatus )
						{
							iconInfo.setDownloadStatus(3);
						}
						else if( 1 == nRetStatus )
						{
							iconInfo.setDownloadStatus(2);
							iconInfo.setHeadLocalFile( imgView.GetCustomImagePath() );
						}
						else if( 2 == nRetStatus )
						{
							iconInfo.setDownloadStatus(4);
						}
						
					}
					else
					{
						iconInfo.setDownloadStatus(3);
						
						imgView.setDrawMode(4);
						imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
						imgView.invalidate();
					}
				}
				
				m_lockDownloadMission.unlock();
			}
			break;
			case 1:
			{
				// Another position is already waiting on this URL's download, so this view is
				// registered under its position too, and the finished handler can then update it.
				m_lockDownloadMission.lock();
				
				m_mapItemIconImageView.put(nPosition, imgView);
				
				imgView.setDrawMode(4);
				imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
				imgView.invalidate();
				
				iconInfo.addIndexToList(nPosition);
				
				m_lockDownloadMission.unlock();
			}
			break;
			default:
			{
				imgView.setDrawMode(4);
				Bitmap bmp  = DYGeneralImageRes.get().getLogoImageBitmap();
				if( bmp != imgView.getImage() )
				{
					imgView.setImage( bmp );
					imgView.invalidate();
				}
			}
			break;
			}
			
			m_lockIconInfo.unlock();
		}
	}
	
	//***************************************************************************************
	
	private DownloadImgHandler.ImageDownloadHandleListener m_iconImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener(){
		// Marks the URL as failed and puts the logo back on every visible waiting row. Its mission
		// entry is removed in all cases, and a mission cleared earlier by
		// ClearWaitingDownloadMission finds no URL, so only the removal runs.
		public void onFailed(long lMissionID)
		{
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (null != strHttpFile)
			{	
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (null != iconInfo) 
				{
					iconInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (null != listIndex) 
				{
					for (Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemIconImageView
									.get(nPosition);
							if (null != imgView) 
							{
								imgView.setDrawMode(4);
								imgView.setImage( DYGeneralImageRes.get().getLogoImageBitmap() );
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
		// Saves status 2 and the local path, so a later bind shows the file straight away. Only
		// visible waiting rows are updated now; rows off screen get the image when they are next
		// bound.
		public void onFinished(long lMissionID,String strImagePath)
		{
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (null != strHttpFile)
			{	
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (null != iconInfo) 
				{
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (null != listIndex) 
				{
					for (Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition))
						{
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (null != imgView) 
							{
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0,strImagePath, 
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
	
	//******************************************************************************************
	
	private void showDetailOrder(int nIndex)
	{
		SCCheapOrderInfo orderInfo = GetOneOrderByIndex(nIndex);	
		if( null != orderInfo )
		{
			DYPropertyShowManager.get().setCurCheapOrderInfo(orderInfo);
			DYSwitchViewManager.get().ShowChildModuleView(DYMyOrderDetailView.ID_MODULE_VIEW, true);
		}
	}
	
	//******************************************************************************************
	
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
	 * Clears the icon bitmap on each row bound so far, then forgets the rows. Every stored view
	 * has a holder tag because getView sets one before storing it.
	 */
	private void ClearItemView()
	{
		m_lockItemView.lock();
		for( int i=0; i<m_mapItemView.size(); i++)
		{
			CheapListViewHolder holder = (CheapListViewHolder)m_mapItemView.valueAt(i).getTag();
			holder.imgIcon.ReloadImageBitmap(null);
		}
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	//******************************************************************************************

	
	/**
	 * 判断对应的ITEM是否可见;
	 */
	private boolean isListItemVisible(int nItem)
	{
		boolean bIsVisible = false;
		if( nItem < m_listOrderView.getLastVisiblePosition() )
		{
			m_lockItemView.lock();
			
			View itemView = m_mapItemView.get(nItem);
			if(null != itemView)
			{
				int[] location = new int[2];
				itemView.getLocationOnScreen(location);
				int nViewHeight = itemView.getHeight();
				int nViewTop = location[1];
				if ( nViewTop < m_nListViewTopPos )
				{
					bIsVisible = ( (nViewTop + nViewHeight) > m_nListViewTopPos );
				}
				else
				{
					bIsVisible = (nViewTop < m_nListViewBottomPos);
				}
			}
			
			m_lockItemView.unlock();
		}

		return bIsVisible;
		
	}
}

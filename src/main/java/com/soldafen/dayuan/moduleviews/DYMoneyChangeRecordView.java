/*
 * Shows the current user's money change records as a paged list, fetched over HTTP.
 * createModuleView inflates the layout, sizes the title bar and list area from the screen height,
 * and turns pull-down and pull-up gestures into handler messages. doGetRecordData queues a request
 * whose listener posts a finished or failed message back to mHandler, which parses the JSON,
 * replaces or extends m_listRecordData and redraws the adapter. The m_bIsRefreshing flag is
 * checked before every request start, so a second fetch is not started while one is pending.
 * m_lockRecordData guards the list, which the handler writes and the adapter reads.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCMoneyChangeRecordInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYMoneyChangeRecordView extends DYBaseModuleView
{
	/**
	 * Identity hash of the class object, fixed for the life of the process and handed out by
	 * getModuleViewID.
	 */
	public static final int ID_MODULE_VIEW = DYMoneyChangeRecordView.class.hashCode();		
	
	private SGRelativeLayout m_recordRoot					= null;
	private RelativeLayout m_layoutListParent				= null;
	private DYListView m_listRecordView						= null;
	/**
	 * Null means no data, and GetUserCount then reports 0. It is replaced by a first-page result
	 * and extended by later pages.
	 */
	private List<SCMoneyChangeRecordInfo> m_listRecordData	= null;
	private MoneyChangeRecordListAdapter m_listItemAdapter	= null;
	
	private ReentrantLock m_lockRecordData	= new ReentrantLock();
	/**
	 * Last page that returned rows. It is set from the response's arg1, not by counting, so it
	 * always matches the page actually answered; forceRefresh resets it to 0.
	 */
	private int m_nCurPageIndex = 0;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * Set before a request starts and cleared on every outcome. Finished or failed messages that
	 * arrive while it is false are dropped, so a late response after backBtnPressed has no effect.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg					= new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds before the list redraw that afterShowAnimation posts.
	 */
	private final int TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST	= 260;
	private final int MSG_MONEYCHANGEVIEW_RESETLIST			= 1;
	private final int MSG_MONEYCHANGEVIEW_GETDATA_FINISHED	= 2;
	private final int MSG_MONEYCHANGEVIEW_GETDATA_FAILED	= 3;
	private final int MSG_MONEYCHANGEVIEW_REFRESH			= 11;
	private final int MSG_MONEYCHANGEVIEW_LOADNEXTPAGE		= 12;
	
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
	
	/**
	 * Read under the data lock; the adapter uses it both for getCount and to find the last row.
	 */
	private int GetUserCount()
	{
		int nRet = 0;
		m_lockRecordData.lock();
			if(m_listRecordData != null)
			{
				nRet = m_listRecordData.size();
			}
		m_lockRecordData.unlock();
			
		return nRet;
	}

	/**
	 * An infoID of 0 starts the dialog with no text; otherwise the string resource with that ID is
	 * shown as its message.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if(infoID == 0)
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
		m_recordRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_moneychange_record, null);
	
		m_titleBar = (SGBarView)m_recordRoot.findViewById(R.id.moneychange_record_view_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// Title bar height is 8.33% of screen height, rounded by adding 0.5 before truncation:
		// 1920 px gives 159.936 + 0.5, which truncates to 160.
		layoutParams.height = (int)((float)SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_moneychange_detail));
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage()); 
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutListParent = (RelativeLayout)m_recordRoot.findViewById(R.id.moneychange_record_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_layoutListParent.getLayoutParams();
		// The list sits below the title bar with the same rounded offset and takes the remaining
		// 91.67%: 1920 px gives a 160 top margin and a height of 1760.
		layoutParam.topMargin = (int)((float)SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)((float)SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);
		
		m_listRecordView = (DYListView)m_recordRoot.findViewById(R.id.moneychange_record_view_view_list);
		m_listItemAdapter = new MoneyChangeRecordListAdapter(DYMainActivity.m_mainActivity);
		m_listRecordView.setAdapter(m_listItemAdapter);
		// Gestures only post messages, so the refresh-flag check and the request start happen in
		// the handler rather than in the list's callback.
		m_listRecordView.setonRefreshListener(new DYListView.OnRefreshListener()
		{
			@Override
			public void onPullDownRefresh()
			{
				mHandler.sendEmptyMessage(MSG_MONEYCHANGEVIEW_REFRESH);
			}
			
			@Override
			public void onPullUpRefresh()
			{
				mHandler.sendEmptyMessage(MSG_MONEYCHANGEVIEW_LOADNEXTPAGE);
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
		return m_recordRoot;
	}
	
	@Override
	public void afterShowModuleView()
	{
		m_recordRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		
		m_titleBar.AfterShow();
	}
	
	@Override
	public void afterShowAnimation()
	{
		m_listRecordView.setVisibility(View.VISIBLE);
		
		if(GetUserCount() >= 0)
		{
			// The redraw is delayed so that it runs after the show animation has settled.
			mHandler.sendEmptyMessageDelayed(MSG_MONEYCHANGEVIEW_RESETLIST, TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST);
		}
	}
	
	@Override
	public void afterHideModuleView()
	{
		m_recordRoot.setShowing(false);
		
		m_titleBar.AfterHide();
		m_listRecordView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public boolean backBtnPressed()
	{
		// Clearing the list and the refresh flag together makes any response still in flight be
		// ignored by the handler.
		m_lockRecordData.lock();
			m_listRecordData = null;
		m_lockRecordData.unlock();
		setRefreshState(false);
		
		// The old adapter is notified first so the list sees a count of 0 before it is replaced by
		// a fresh adapter built on the application context.
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new MoneyChangeRecordListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listRecordView.setAdapter(m_listItemAdapter);
		m_listRecordView.HideFooterView();
		
		return false;
	}
	
	@Override
	public void forceRefresh()
	{
		// Ignored while a fetch is pending. Otherwise the list is emptied, the waiting dialog is
		// shown, and page 0 is requested.
		if(IsRefreshing() == false)
		{
			m_lockRecordData.lock();
				m_listRecordData = null;
			m_lockRecordData.unlock();

			m_listItemAdapter.notifyDataSetChanged();
			m_listItemAdapter = null;
			m_listItemAdapter = new MoneyChangeRecordListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
			m_listRecordView.setAdapter(m_listItemAdapter);
			m_listRecordView.HideFooterView();
			
			DoLoadLogoShow(m_waitingGetRecordDlgListener, R.string.str_loading_data);
			setRefreshState(true);
			
			m_nCurPageIndex = 0;
			// A false return means the mission was never queued, so no message will come back. The
			// flag and the dialog must be rolled back here, or the view would stay locked in the
			// refreshing state.
			if(doGetRecordData(m_nCurPageIndex) == false)
			{
				setRefreshState(false);
				DoLoadLogoHide();
			}
		}
	}
	
	private Handler mHandler = new Handler(new Handler.Callback()
	{	
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				case MSG_MONEYCHANGEVIEW_RESETLIST:
					m_listItemAdapter.notifyDataSetChanged();
					break;
					
				case MSG_MONEYCHANGEVIEW_GETDATA_FAILED:
				{
					if(IsRefreshing() == false)
					{
						// A stale failure, arriving after the flag was cleared, changes nothing.
						// Returning false passes the message on to the Handler's own
						// handleMessage.
						return false;
					}
					
					m_listRecordView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					
					ToastUtil.shortShow(R.string.str_fail_get_moneychange_record);
					break;
				}
					
				case MSG_MONEYCHANGEVIEW_GETDATA_FINISHED:
				{
					if(IsRefreshing() == false)
					{
						return false;
					}
					
					String strData = (String)msg.obj;
					// Success needs both a parsed object and a successful return flag; anything
					// else takes the failure branch below.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(strData);
			   		if(retData != null && retData.isSuccessfulReturn())
			   		{
			   			List<SCMoneyChangeRecordInfo> listRecords = (List<SCMoneyChangeRecordInfo>)retData.getObjectData();
			   			if(listRecords == null)
			   			{
			   				ToastUtil.shortShow(R.string.str_fail_get_moneychange_record);
	   						DoLoadLogoHide();
	   						setRefreshState(false);
	   						m_listRecordView.DoRefreshFailed();
	   						return false;
	   					}
			   		
			   			int nCount = listRecords.size();
			   			// An empty later page means the end of the data: it shows "last page" and
			   			// hides the footer while keeping the rows and page index. An empty first
			   			// page is reported as having no records and ends as a failed refresh.
			   			if(nCount <= 0)
			   			{
			   				if(m_nCurPageIndex != 0)
			   				{
			   					ToastUtil.shortShow(R.string.str_last_page_now);
			   					DoLoadLogoHide();
		   						setRefreshState(false);
		   						m_listRecordView.DoRefreshComplete();
		   						
				   				m_listRecordView.HideFooterView();
			   				}
			   				else
			   				{
			   					ToastUtil.shortShow(R.string.str_no_moneychange_record);
			   					DoLoadLogoHide();
		   						setRefreshState(false);
		   						m_listRecordView.DoRefreshFailed();
		   						return false;
			   				}
			   				break;
			   			}
			   			// Page 0 replaces the whole list, so a pull-down refresh discards earlier
			   			// pages. Any other page is appended to the existing rows.
			   			m_nCurPageIndex = msg.arg1;
			   		
			   			m_lockRecordData.lock();
			   			if(m_nCurPageIndex != 0)
			   			{
			   				m_listRecordData.addAll(listRecords);
			   			}
			   			else
			   			{
			   				m_listRecordData = listRecords;
			   			}
			   			m_lockRecordData.unlock();
			   		
			   			m_listItemAdapter.notifyDataSetChanged();
			   			m_listRecordView.DoRefreshComplete();
			   			DoLoadLogoHide();
	   					setRefreshState(false);
			   		
			   			// a full page means more records may follow
			   			if(nCount >= 15)
			   			{
			   				// The footer is placed at the list area's height: 1920 × 0.9167 + 0.5
			   				// truncates to 1760.
			   				float fYOffset = (float)SGContextFactory.getScreenHeight() * 0.9167f;
			   				fYOffset += 0.5f;
			   				m_listRecordView.ShowFooterView((int)fYOffset);
			   			}
			   			else
			   			{
			   				m_listRecordView.HideFooterView();
			   			}
			   		}
			   		else
			   		{
			   			ToastUtil.shortShow(R.string.str_fail_get_moneychange_record);
			   			DoLoadLogoHide();
   						setRefreshState(false);
   						m_listRecordView.DoRefreshFailed();
   						return false;
			   		}
					break;
				}
					
					
				case MSG_MONEYCHANGEVIEW_REFRESH:
				{
					if(IsRefreshing() == false)
					{
						setRefreshState(true);
						
						// Pull-down always asks for page 0 and shows no waiting dialog; if the
						// request cannot be queued, the list is told the refresh failed.
						if(doGetRecordData(0) == false)
						{
							setRefreshState(false);
							m_listRecordView.DoRefreshFailed();
						}
					}
					break;
				}
					
				case MSG_MONEYCHANGEVIEW_LOADNEXTPAGE:
				{
					if(IsRefreshing() == false)
					{
						setRefreshState(true);

						// Asks for the page after the last one loaded. After pages 0 and 1 have
						// arrived, this requests page 2.
						if(doGetRecordData(m_nCurPageIndex + 1) == false)
						{
							setRefreshState(false);
							m_listRecordView.DoRefreshFailed();
						}
					}
					break;
				}
			}
			
			return true;
		}
	});

	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		public void onBarItemTouchIn(SGBarView.SGBarItem item){}
		public void onBarItemTouchOut(SGBarView.SGBarItem item){}
		
		public void onBarItemTouched(SGBarView.SGBarItem item)
		{
			// Only the back item acts, and it goes through the switch manager instead of calling
			// backBtnPressed directly.
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		public void onBarTitleTouched(){}
	};
	
	/**
	 * Caches a row's child views. It is stored as the row's tag so recycled rows skip the
	 * findViewById lookups.
	 */
	private final class MoneyChangeRecordListViewHolder
	{
		public LinearLayout itemLayout = null;
		public TextView descText       = null;
		public TextView dateText       = null;
		public TextView amountText     = null;
		public TextView itemDivider    = null;
		public TextView bottomDivider  = null;
	}
	
	private class MoneyChangeRecordListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public MoneyChangeRecordListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		/**
		 * The count is read live from the shared list, so a notifyDataSetChanged after the list is
		 * swapped or cleared is enough to redraw.
		 */
		@Override
		public int getCount()
		{
			return GetUserCount();
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public long getItemId(int arg0)
		{
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			MoneyChangeRecordListViewHolder holder = null;
			if(convertView == null)
			{
				holder = new MoneyChangeRecordListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_moneychange_record_list, null);
				
				holder.itemLayout   = (LinearLayout)convertView.findViewById(R.id.moneychange_record_list_item_layout);
				holder.descText     = (TextView)convertView.findViewById(R.id.moneychange_record_list_item_desc_text);
				holder.dateText     = (TextView)convertView.findViewById(R.id.moneychange_record_list_item_date_text);
				holder.amountText   = (TextView)convertView.findViewById(R.id.moneychange_record_list_item_amount_text);
				holder.itemDivider  = (TextView)convertView.findViewById(R.id.moneychange_record_list_item_divider);
				holder.bottomDivider = (TextView)convertView.findViewById(R.id.moneychange_record_list_item_bottom_divider);
				convertView.setTag(holder);
			}
			else
			{
				holder = (MoneyChangeRecordListViewHolder) convertView.getTag();
			}
			
			// The top divider is hidden on the first row and the bottom divider shown only on the
			// last, so dividers appear between rows and once at the end.
			if(position == 0)
			{
				holder.itemDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.itemDivider.setVisibility(View.VISIBLE);
			}
			
			if(position == GetUserCount() - 1)
			{
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.bottomDivider.setVisibility(View.GONE);
			}
			
			SCMoneyChangeRecordInfo record = null;
			// The lock is held for the read and the whole bind, so the handler cannot swap the
			// list while a row is being filled.
			m_lockRecordData.lock();
				record = m_listRecordData.get(position);
				
				holder.itemLayout.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v){}
				});
				
				holder.descText.setText(GeneralUtil.TransDBStringToDisplay(record.getChangeDesc()));
				holder.dateText.setText(DYUtils.getDateTimeDescByDate(record.getChangeDate()));
				String strAmount = record.getChangeAmount();
				// The sign is taken from the first character of the amount string. Negative
				// amounts keep their minus and use the decrease color; any other amount gets a "+"
				// prefix and the increase color, so "12.50" is shown as "+" followed by its
				// formatted value.
				if(strAmount.substring(0, 1).equals("-"))
				{
					holder.amountText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.money_decrease_text_color));
					holder.amountText.setText(DYUtils.formatDecimalNumber(strAmount));
				}
				else
				{
					holder.amountText.setTextColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.money_increase_text_color));
					holder.amountText.setText(String.format("+%s", DYUtils.formatDecimalNumber(strAmount)));
				}
				
			m_lockRecordData.unlock();
			
			return convertView;
		}	
	}
	
	/**
	 * Cancelling the waiting dialog leaves this view through back navigation rather than just
	 * stopping the wait.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetRecordDlgListener = new DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished(){}
		
		@Override
		public void waitingCanceled()
		{	
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Returns true only when the HTTP worker accepted the mission. The page index travels as the
	 * mission's user parameter, so the response message carries it back in arg1.
	 */
	private boolean doGetRecordData(int nPageIndex)
	{
		
		boolean bRet= false;
		// The URL template from SysConfigInfo is filled with the current user ID and then the page
		// index, in that order.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetMoneyChangeRecords(),
										   SysConfigInfo.get().GetCurUserID(),
										   nPageIndex);
		SCHttpMission mission = new SCHttpMission();
		
		try
		{
			// Building a URL object checks the address format; a MalformedURLException is caught
			// below and leaves the result false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setUserParam(nPageIndex);
			mission.setMissionListener(new SCMissionListener()
			{
				@Override
				public void onHttpMissionStart(SCHttpMission mission){}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize){}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
				{
					if(succesed)
					{
						// The response body is decoded with the platform default charset before
						// being posted to the handler.
						String strInfo = new String(mission.getHttpData()); 
						Message msg = new Message();
						msg.what	= MSG_MONEYCHANGEVIEW_GETDATA_FINISHED;
						msg.obj		= strInfo;
						msg.arg1	= (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else
					{
						mHandler.obtainMessage(MSG_MONEYCHANGEVIEW_GETDATA_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					// A cancelled mission is reported exactly like a failed one, so the handler
					// clears the refresh state either way.
					mHandler.obtainMessage(MSG_MONEYCHANGEVIEW_GETDATA_FAILED, null).sendToTarget();
				}
			});
			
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
}

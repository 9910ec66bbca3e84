/*
 * Shows the current room's property payment records as a paged list that is fetched from the
 * server one page at a time. Pull gestures, showing the view and HTTP callbacks all post messages
 * to one Handler. The Handler starts a request for page 0 or for the next page. It also parses
 * each response, replaces or extends the shared record list and updates the footer and the waiting
 * dialog. A lock-guarded refresh flag allows only one request at a time and drops results that
 * arrive after the flag is cleared. The record list is shared by the Handler, the adapter and the
 * back handler under its own lock.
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
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCPropertyPayRecord;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYPropertyPayRecordView extends DYBaseModuleView
{
	/**
	 * Derived from the class's hash code, so it stays fixed for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYPropertyPayRecordView.class.hashCode();

	// 定义控件
	private SGRelativeLayout m_historyRoot = null;

	private DYListView m_listRecordView = null;

	/**
	 * Null means nothing is loaded, and the adapter then reports zero rows. Every read and write
	 * of this list takes m_lockRecordData.
	 */
	private List<SCPropertyPayRecord> m_listRecordData = null;

	private RecordListAdapter m_listItemAdapter = null;

	private ReentrantLock m_lockRecordData = new ReentrantLock();

	private TextView m_txtCommunity = null;
	private TextView m_txtRoom = null;

	/**
	 * Index of the last page that returned records. A pull-up requests this value plus one.
	 */
	private int m_nCurPageIndex = 0;

	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	// 是否正在刷新
	private boolean m_bIsRefreshing = false;
	/**
	 * The flag is set when a request starts and cleared when its result is handled or the view
	 * hides. Handler cases check it so a second pull cannot start an overlapping request and a
	 * stale result is ignored.
	 */
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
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

	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

	/**
	 * An infoID of 0 selects the default loading text. Any other value is used as a string
	 * resource id.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if (infoID == 0)
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		else
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
	}

	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	
	/**
	 * Delay in milliseconds between showing the view and re-notifying the adapter.
	 */
	private final int TIMEINTERVAL_INITLISTDATA = 260;
	private final int MSG_PROPPAYRECORDVIEW_INITLISTDATA = 1;
	private final int MSG_PROPPAYRECORDVIEW_GETRECORD_FINISHED = 2;
	private final int MSG_PROPPAYRECORDVIEW_GETRECORD_FAILED = 3;
	
	private final int MSG_PROPPAYRECORDVIEW_LOADNEXTPAGE = 21;
	private final int MSG_PROPPAYRECORDVIEW_REFRESH = 22;
	
	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this view. List and view
	 * updates therefore run there, while HTTP callbacks only post messages into it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case MSG_PROPPAYRECORDVIEW_INITLISTDATA:
					InitListData();
					break;
				case MSG_PROPPAYRECORDVIEW_GETRECORD_FINISHED:
					// No request is marked in flight, for example because the view was hidden, so
					// the response is discarded.
					if (!IsRefreshing())
						return false;
					
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData == null || !retData.isSuccessfulReturn())
					{
						ToastUtil.shortShow(R.string.str_fail_get_proppay_records);
						DoLoadLogoHide();
						setRefreshState(false);
						m_listRecordView.DoRefreshFailed();
						return false;
					}
					
					@SuppressWarnings("unchecked")
					List<SCPropertyPayRecord> listRecords = (List<SCPropertyPayRecord>)retData.getObjectData();
					if (listRecords.size() <= 0)
					{
						// arg1 is the requested page. If it is past the current index, a next page
						// came back empty: with 2 pages loaded, an empty page 3 means the end was
						// reached.
						if (m_nCurPageIndex < msg.arg1)
						{
							ToastUtil.shortShow(R.string.str_last_page_now);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listRecordView.DoRefreshComplete();
							m_listRecordView.HideFooterView();
							return true;
						}
						
						// Otherwise page 0 was requested. It counts as "no records" only when no
						// later page was loaded before. After later pages, an empty page 0 is
						// reported as a failure and the old list is kept.
						if (m_nCurPageIndex == 0)
							ToastUtil.shortShow(R.string.str_no_proppay_records);
						else
						{
							ToastUtil.shortShow(R.string.str_fail_get_proppay_records);
							DoLoadLogoHide();
							setRefreshState(false);
							m_listRecordView.DoRefreshFailed();
							return false;
						}
						
						DoLoadLogoHide();
						setRefreshState(false);
						m_listRecordView.DoRefreshComplete();
						m_listRecordView.HideFooterView();
						return true;
					}
					
					// The page index only moves forward once a page has actually returned records.
					// Page 0, or any page while no list is loaded, replaces the list. A later page
					// is appended to it.
					m_nCurPageIndex = msg.arg1;
					m_lockRecordData.lock();
					if (m_nCurPageIndex == 0 || m_listRecordData == null)
						m_listRecordData = listRecords;
					else
						m_listRecordData.addAll(listRecords);
					m_lockRecordData.unlock();
					
					// Notifying happens after the lock is released, because the adapter's getCount
					// and getView take the same lock.
					m_listItemAdapter.notifyDataSetChanged();
					m_listRecordView.DoRefreshComplete();
					DoLoadLogoHide();
					setRefreshState(false);
					
					// Only a full page of records (the server's page size) shows the load-more
					// footer. A shorter page hides it.
					if (listRecords.size() >= SCCommonParam.COMMON_PARAM_PAYRECORDCOUNT_PERPAGE)
					{
						// The footer height is the screen minus the title bar's 8.33% share. A
						// 1920 px screen gives 1920 - 159.936 = 1760.064, which rounds to 1760.
						float fHeight = SGContextFactory.getScreenHeight();
						fHeight -= 0.0833f * SGContextFactory.getScreenHeight();

						m_listRecordView.ShowFooterView((int)(fHeight + 0.5f));
					}
					else
						m_listRecordView.HideFooterView();
					
					// A fresh page 0 scrolls back to the top. Appended pages keep the scroll
					// position.
					if (GetRecordCount() > 0 && m_nCurPageIndex == 0)
					{
						m_listRecordView.setSelection(0);
					}
					
					break;
				case MSG_PROPPAYRECORDVIEW_GETRECORD_FAILED:
				{
					if (!IsRefreshing())
						return false;
					
					// The adapter is re-notified because refreshRecordData may have nulled the
					// list before this request started.
					m_listItemAdapter.notifyDataSetChanged();
					m_listRecordView.DoRefreshFailed();
					DoLoadLogoHide();
					setRefreshState(false);
					ToastUtil.shortShow(R.string.str_fail_get_proppay_records);
				}
					break;
				// The next page is requested at the current index plus one. If the mission cannot
				// be queued, no callback will ever arrive, so the state is rolled back at once.
				case MSG_PROPPAYRECORDVIEW_LOADNEXTPAGE:
				{
					if (!IsRefreshing())
					{
						DoLoadLogoShow(m_waitingGetRecordsDlgListener, 0);
						setRefreshState(true);
						if (!DoGetRecordData(m_nCurPageIndex + 1))
						{
							DoLoadLogoHide();
							setRefreshState(false);
							m_listRecordView.DoRefreshFailed();
						}
					}
				}
					break;
				// Reloads page 0 but, unlike refreshRecordData, keeps showing the old list until
				// the response replaces it.
				case MSG_PROPPAYRECORDVIEW_REFRESH:
				{
					if (!IsRefreshing())
					{
						DoLoadLogoShow(m_waitingGetRecordsDlgListener, 0);
						setRefreshState(true);
						if (!DoGetRecordData(0))
						{
							DoLoadLogoHide();
							setRefreshState(false);
							m_listRecordView.DoRefreshFailed();
						}
					}
				}
					break;
			}
			
			return true;
		}
	});
	

	@Override
	public void createModuleView(Context context)
	{
		// The title bar takes 8.33% of the screen height and the main layout below it takes
		// 91.67%. On a 1920 px screen that is 160 px and 1760 px, which together fill the screen.
		m_historyRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_pay_record, null);

		// 初始化标题栏
		m_titleBar = (SGBarView)m_historyRoot.findViewById(R.id.prop_pay_record_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(2, m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_proppay_history));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		LinearLayout layoutMain = (LinearLayout)m_historyRoot.findViewById(R.id.prop_pay_record_view_mainlayout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)layoutMain.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		layoutMain.setLayoutParams(layoutParam);

		m_txtCommunity = (TextView)m_historyRoot.findViewById(R.id.prop_pay_record_view_community_text);
		m_txtRoom = (TextView)m_historyRoot.findViewById(R.id.prop_pay_record_view_room_text);

		m_listRecordView = (DYListView)m_historyRoot.findViewById(R.id.prop_pay_record_view_list);
		m_listItemAdapter = new RecordListAdapter(DYMainActivity.m_mainActivity);
		m_listRecordView.setAdapter(m_listItemAdapter);
		m_listRecordView.setFlingTriggerRefresh(false);
		m_listRecordView.SetShowRefreshData(true);
		
		// Both gestures go through the Handler, so the refresh-flag check and the request start
		// run on the Handler's thread.
		m_listRecordView.setonRefreshListener(new DYListView.OnRefreshListener()
		{
			@Override
			public void onPullDownRefresh()
			{
				mHandler.sendEmptyMessage(MSG_PROPPAYRECORDVIEW_REFRESH);
			}

			@Override
			public void onPullUpRefresh()
			{
				mHandler.sendEmptyMessage(MSG_PROPPAYRECORDVIEW_LOADNEXTPAGE);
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
		return m_historyRoot;
	}

	/**
	 * Hides the bottom bar. The delayed message only re-notifies the adapter, and only when a list
	 * is already held.
	 */
	@Override
	public void afterShowModuleView()
	{
		m_historyRoot.setShowing(true);

		// 隐藏底部栏
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();

		mHandler.sendEmptyMessageDelayed(MSG_PROPPAYRECORDVIEW_INITLISTDATA, TIMEINTERVAL_INITLISTDATA);
	}

	@Override
	public void afterHideModuleView()
	{
		m_historyRoot.setShowing(false);
		m_titleBar.AfterHide();
		
		// Clearing the flag makes the Handler ignore the result of any request still in flight.
		setRefreshState(false);
	}

	/**
	 * Fills the header from the current configuration, then reloads from page 0.
	 */
	@Override
	public void forceRefresh()
	{
		m_txtCommunity.setText(SysConfigInfo.get().getCurCommuName());
		m_txtRoom.setText(SysConfigInfo.get().GetCurUserRoomDesc());

		refreshRecordData();
	}

	/**
	 * The lock is released before notifying, so adapter callbacks do not run while it is held.
	 */
	private void InitListData()
	{
		m_lockRecordData.lock();
		if (m_listRecordData != null)
		{
			m_lockRecordData.unlock();
			m_listItemAdapter.notifyDataSetChanged();
		}
		else
			m_lockRecordData.unlock();
	}

	/**
	 * While a request is running, this only hides the dialog and leaves that request alone.
	 * Otherwise it empties the list before requesting page 0. m_nCurPageIndex is not reset here.
	 */
	private void refreshRecordData()
	{
		if (IsRefreshing())
		{
			DoLoadLogoHide();
		}
		else
		{
			DoLoadLogoShow(m_waitingGetRecordsDlgListener, 0);

			m_lockRecordData.lock();
			m_listRecordData = null;
			m_lockRecordData.unlock();
			
			setRefreshState(true);
			if (!DoGetRecordData(0))
			{
				setRefreshState(false);
				DoLoadLogoHide();
				// The mission could not be queued, so the adapter is notified and shows the
				// now-empty list.
				m_listItemAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Drops the loaded records, installs a fresh adapter built on the application context and
	 * hides the footer.
	 */
	@Override
	public boolean backBtnPressed()
	{
		m_lockRecordData.lock();
		m_listRecordData = null;
		m_lockRecordData.unlock();
		
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new RecordListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listRecordView.setAdapter(m_listItemAdapter);
		m_listRecordView.HideFooterView();
		
		return false;
	}
	
	// 标题栏的事件处理回调
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarTitleTouched()
		{

		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem)
		{

		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem)
		{

		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem)
		{
			// The back item triggers the same back handling as the waiting dialog's cancel.
			if (barItem == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};
	

	/**
	 * Caches a row's four text views in its tag, so a reused row skips the findViewById lookups.
	 */
	private final class RecordListViewHolder
	{
		public TextView txtTotalFee;
		public TextView txtPayDate;
		public TextView txtPayUser;
		public TextView txtPayWay;
	}

	private class RecordListAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater = null;

		public RecordListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			// Uses the null-safe count, which is zero while no list is loaded.
			return GetRecordCount();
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
		public View getView(int position, View convertView, ViewGroup parent)
		{
			RecordListViewHolder holder;
			if (convertView == null)
			{
				holder = new RecordListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_property_pay_record_list, null);

				holder.txtTotalFee = (TextView)convertView.findViewById(R.id.prop_pay_record_list_item_fee_text);
				holder.txtPayDate = (TextView)convertView.findViewById(R.id.prop_pay_record_list_item_paydate_text);
				holder.txtPayUser = (TextView)convertView.findViewById(R.id.prop_pay_record_list_item_user_text);
				holder.txtPayWay = (TextView)convertView.findViewById(R.id.prop_pay_record_list_item_payway_text);

				convertView.setTag(holder);
			}
			else
			{
				holder = (RecordListViewHolder)convertView.getTag();
			}

			// The row is read under the list lock. position is expected to be below the count the
			// list view got from getCount.
			m_lockRecordData.lock();
			SCPropertyPayRecord recordInfo = m_listRecordData.get(position);
			BigDecimal feeTotal = new BigDecimal(recordInfo.getTotleFee());
			// The fee is rounded to two decimals, half-up: 7.125 becomes 7.13 and 3 becomes 3.00.
			feeTotal = feeTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
			holder.txtTotalFee.setText(DYUtils.getMoneyDesc(feeTotal.toString()));
			holder.txtPayDate.setText(DYUtils.getDateTimeDescByDate(recordInfo.getPayDate()));
			holder.txtPayUser.setText(recordInfo.getUserNickname());
			holder.txtPayWay.setText(recordInfo.getPayWay());
			m_lockRecordData.unlock();

			return convertView;
		}
	}
	
	
	/**
	 * Returns 0 when no list is loaded, otherwise the list size, read under the lock.
	 */
	private int GetRecordCount()
	{
		int nRet = 0;
		
		m_lockRecordData.lock();
		if (m_listRecordData != null)
			nRet = m_listRecordData.size();
		m_lockRecordData.unlock();
		
		return nRet;
	}
	
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetRecordsDlgListener = new DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished()
		{

		}

		@Override
		public void waitingCanceled()
		{
			// Cancelling the waiting dialog makes the same back call as the title bar's back item.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	

	/**
	 * Fills the configured URL format with the current room ID and the page index. Returns true
	 * only when the mission was queued. Returns false if URL parsing or setup throws, or if the
	 * worker refuses the mission, and callers then roll back their refresh state.
	 */
	private boolean DoGetRecordData(int nPageIndex)
	{
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPropRecordList(), SysConfigInfo.get().GetCurUserRoomID(), nPageIndex);

		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			// The page index travels with the mission, so the callback can report which page the
			// response belongs to in arg1.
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
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						Message msg = new Message();
						msg.what = MSG_PROPPAYRECORDVIEW_GETRECORD_FINISHED;
						msg.obj = strInfo;
						msg.arg1 = (Integer)mission.getUserParam();
						mHandler.sendMessage(msg);
					}
					else
						mHandler.obtainMessage(MSG_PROPPAYRECORDVIEW_GETRECORD_FAILED, null).sendToTarget();
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					mHandler.obtainMessage(MSG_PROPPAYRECORDVIEW_GETRECORD_FAILED, null).sendToTarget();
				}
			});

			if (SCHttpWorker.get().addMission(mission, 0))
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return false;
	}

}

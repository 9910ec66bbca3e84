/*
 * Lets the user pick one of three payment types (1, 2 or 3) and, for types 2 and 3, a bank from a
 * list fetched over HTTP, then hands the choice to DYBankCardTypeManager. forceRefresh loads the
 * saved choice and calls updateCardType, which moves the check images and, if that type's list is
 * still null and no fetch is running, shows a waiting dialog and starts doGetBankList. The HTTP
 * callback posts to mHandler, which parses the reply, stores the list under its lock, clears the
 * refreshing flag and redraws the adapter. The finish button writes the choice back, notifies the
 * manager's listener and closes the view.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYBankCardTypeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBankInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectBankView extends DYBaseModuleView {

	/**
	 * Derived from the class hash, so every instance reports the same ID to getModuleViewID within
	 * one run.
	 */
	public static final int ID_MODULE_VIEW = DYSelectBankView.class.hashCode();

	// 当前视图显示的通用根视图
	private SGRelativeLayout m_selectBankRoot = null;

	// bottom bar在屏幕中的高度比例
	private final float m_fBottomBarHeightScale = 0.068f;

	// titleBar
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	// bottom
	private LinearLayout m_bottomBar = null;
	private Button m_btnFinish = null;
	
	// current select cardtype and bankname
	private int m_nCurCardType = 0;
	/**
	 * 0 means no bank is chosen; for types 2 and 3 the finish button is enabled only when this is
	 * above 0.
	 */
	private long m_lCurBankID = 0;
	private String m_strCurBankName = "";
	
	// alipay
	private RelativeLayout m_layoutAlipay = null;
	private ImageView m_imgAlipay = null;
	
	// deposit
	private RelativeLayout m_layoutDeposit = null;
	private ImageView m_imgDeposit = null;
	
	// credit
	private RelativeLayout m_layoutCredit = null;
	private ImageView m_imgCredit = null;
	
	// bank list
	private DYListView m_listBank = null;
	private BankListAdapter m_listBankAdapter = null;
	
	// data
	private List<SCBankInfo> m_listDepositBankData = null;
	private ReentrantLock m_lockDepositBankData = new ReentrantLock();
	/**
	 * Same null-means-unfetched rule as the deposit list, with its own lock.
	 */
	private List<SCBankInfo> m_listCreditBankData = null;
	private ReentrantLock m_lockCreditBankData = new ReentrantLock();
	
	// 是否正在刷新
	private boolean m_bIsRefreshing = false;
	/**
	 * The flag is set before a request and cleared by mHandler or on a failed send; while it is
	 * set, updateCardType starts no second fetch.
	 */
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	
	// waiting
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

	public DYSelectBankView() {
		// nothing
	}

	@Override
	public void createModuleView(Context context) {
		m_selectBankRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectbank, null);
		// title bar
		m_titleBar = (SGBarView) m_selectBankRoot.findViewById(R.id.select_bank_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// The same 0.0833 is the main layout's top margin, and 0.0833 + 0.8487 + 0.068 = 1.0, so
		// title, main area and bottom bar fill the screen height without gaps.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_choose_cardtype));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		// bottom bar
		m_bottomBar = (LinearLayout) m_selectBankRoot.findViewById(R.id.select_bank_view_bottombar);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_bottomBar.getLayoutParams();
		layoutParams1.topMargin = (int) ((1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomBar.setLayoutParams(layoutParams1);
		m_btnFinish = (Button) m_selectBankRoot.findViewById(R.id.select_bank_view_bottom_finish_btn);
		m_btnFinish.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doFinish();
			}
		});
		
		// main
		LinearLayout mainLayout = (LinearLayout) m_selectBankRoot.findViewById(R.id.select_bank_view_mainlayout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParam.height = (int) (0.8487f * SGContextFactory.getScreenHeight() + 0.5f);
		mainLayout.setLayoutParams(layoutParam);
		
		// alipay
		m_layoutAlipay = (RelativeLayout) m_selectBankRoot.findViewById(R.id.select_bank_view_alipay);
		m_layoutAlipay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClickCardType(1);
			}
		});
		m_imgAlipay = (ImageView) m_selectBankRoot.findViewById(R.id.select_bank_view_image_alipay);
		
		// deposit
		m_layoutDeposit = (RelativeLayout) m_selectBankRoot.findViewById(R.id.select_bank_view_deposit);
		m_layoutDeposit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClickCardType(2);
			}
		});
		m_imgDeposit = (ImageView) m_selectBankRoot.findViewById(R.id.select_bank_view_image_deposit);
		
		// credit
		m_layoutCredit = (RelativeLayout) m_selectBankRoot.findViewById(R.id.select_bank_view_credit);
		m_layoutCredit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doClickCardType(3);
			}
		});
		m_imgCredit = (ImageView) m_selectBankRoot.findViewById(R.id.select_bank_view_image_credit);
		
		// bank list view
		m_listBank = (DYListView) m_selectBankRoot.findViewById(R.id.select_bank_view_bank_list);
		// The adapter inflates rows with the main activity's inflater, not the context passed in.
		m_listBankAdapter = new BankListAdapter(DYMainActivity.m_mainActivity);
		m_listBank.setAdapter(m_listBankAdapter);
		m_listBank.HideFooterView();
		m_listBank.ShowHeaderView(false);
	}
	
	/**
	 * All three values are saved whatever the type, so for type 1 a bank ID of 0 and an empty name
	 * are stored. The listener runs before DoBackBtnPressed removes this view.
	 */
	private void doFinish()
	{
		// 保存选中项
		DYBankCardTypeManager.get().setSelCardType(m_nCurCardType);
		DYBankCardTypeManager.get().setSelBankID(m_lCurBankID);
		DYBankCardTypeManager.get().setSelBankName(m_strCurBankName);
		
		// 通知上层消息
		DYBankCardTypeManager.SelectBankListener listener = DYBankCardTypeManager.get().getListener();
		if (null != listener)
		{
			listener.onFinished();
		}
		
		// 进行移除操作
		DYSwitchViewManager.get().DoBackBtnPressed();
	}
	
	/**
	 * Tapping the type already selected does nothing; changing type clears the bank so a bank from
	 * the other list is never kept.
	 */
	private void doClickCardType(int nCardType)
	{
		if (nCardType != m_nCurCardType)
		{
			m_nCurCardType = nCardType;
			m_lCurBankID = 0;
			m_strCurBankName = "";
			updateCardType();
		}
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_selectBankRoot;
	}

	@Override
	public void afterShowModuleView() {
		// Turned off while this view is shown.
		DYSwitchViewManager.get().setBottomValid(false);
		m_selectBankRoot.setShowing(true);
		m_titleBar.AfterShow();
		
	}

	@Override
	public void afterHideModuleView() {
		m_selectBankRoot.setShowing(false);
		m_titleBar.AfterHide();
		DYUtils.collapseSoftInputMethod(null);
		
	}

	@Override
	public void afterShowAnimation() {
		// nothing
		
	}

	@Override
	public boolean backBtnPressed() {
		return false;
	}
	
	// listeners here:
	
	private final int MSG_GETBANK_FINISHED = 1;
	private final int MSG_GETBANK_FAILED = 2;
	
	/**
	 * Built with the one-argument constructor, so it runs on the looper of the thread that creates
	 * the view; HTTP callbacks post here to move the result onto that thread. msg.obj holds the
	 * response text for a finished fetch.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_GETBANK_FINISHED:
					{
						// 只处理一次
						if (!IsRefreshing())
						{
							return false;
						}
						
						SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String)msg.obj);
						if ((null == retData) || (!retData.isSuccessfulReturn()))
						{
							ToastUtil.shortShow(R.string.str_fail_get_bankinfo);
							DoLoadLogoHide();
							setRefreshState(false);
							return false;
						}
						else
						{
							// The list is stored for whichever type is current when the message is
							// handled; for type 1 or 0 it is not stored anywhere.
							List<SCBankInfo> listBanks = (List<SCBankInfo>) retData.getObjectData();
							if (2 == m_nCurCardType)
							{
								m_lockDepositBankData.lock();
								m_listDepositBankData = listBanks;
								m_lockDepositBankData.unlock();
							}
							else if (3 == m_nCurCardType)
							{
								m_lockCreditBankData.lock();
								m_listCreditBankData = listBanks;
								m_lockCreditBankData.unlock();
							}
							DoLoadLogoHide();
							setRefreshState(false);
							m_listBankAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Reached for both a failed and a cancelled mission. The list stays null, so
				// choosing the type again retries the fetch.
				case MSG_GETBANK_FAILED:
					{
						DoLoadLogoHide();
						setRefreshState(false);
						ToastUtil.shortShow(R.string.str_fail_get_bankinfo);
						m_listBankAdapter.notifyDataSetChanged();
					}
					break;
				default:
					break;
			}
			return true;
		}
	});
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetBanksDlgListener = new DYWaitingDialog.DYWaitingListener() {
		
		@Override
		public void waitingFinished() {
			
		}
		
		@Override
		public void waitingCanceled() {
			// Cancelling the waiting dialog closes the whole view, not just the fetch.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		// 0 picks the generic loading text; any other value is used as a string resource ID.
		if (0 == infoID)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}

	// titlebar util
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {

		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts; the other callbacks are empty.
			if (item == m_backItem) {
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() {
			
		}
	};
	
	// custom adapter
	private class BankListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		
		public BankListAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// 0 for type 0 and type 1, which empties the list when those are selected.
			return getCurBankCount();
		}

		@Override
		public Object getItem(int arg0) {
			// Rows are read through getCurBankInfo, so getItem and getItemId are not used to build
			// them.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BankListViewHolder holder;
			
			// A recycled row reuses the holder stored in its tag instead of searching the views
			// again.
			if (convertView == null) {
				holder = new BankListViewHolder();
				convertView = mInflater.inflate(R.layout.layout_select_bank_list, null);
				holder.itemLayout 				= (RelativeLayout)convertView.findViewById(R.id.selectbank_list_item_layout);
				holder.txtBankName 				= (TextView)convertView.findViewById(R.id.selectbank_list_item_name_text);
				holder.imageChecked 			= (ImageView)convertView.findViewById(R.id.selectbank_list_item_image);
				holder.topDivider				= (TextView)convertView.findViewById(R.id.selectbank_list_item_top_divider);
				convertView.setTag(holder);
			} else {
				holder = (BankListViewHolder) convertView.getTag();
			}
			
			// Hiding the first row's divider leaves dividers only between rows.
			if (0 == position)
			{
				holder.topDivider.setVisibility(View.GONE);
			}
			else
			{
				holder.topDivider.setVisibility(View.VISIBLE);
			}
			
			final SCBankInfo bankInfo = getCurBankInfo(position);

			// Set on every bind because a recycled row may now show a different bank; the listener
			// captures this row's bankInfo.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the checked bank again does nothing; otherwise the redraw moves the
					// check mark to the new row.
					if (bankInfo.getBankID() != m_lCurBankID)
					{
						m_lCurBankID = bankInfo.getBankID();
						m_strCurBankName = bankInfo.getBankName();
						m_listBankAdapter.notifyDataSetChanged();
						m_btnFinish.setEnabled(true);
					}
				}
			});
			
			holder.txtBankName.setText(bankInfo.getBankName());
			
			if (bankInfo.getBankID() == m_lCurBankID)
			{
				holder.imageChecked.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.imageChecked.setVisibility(View.GONE);
			}

			return convertView;
		}
		
	}
	
	private final class BankListViewHolder {
		public RelativeLayout itemLayout 				= null;
		public TextView txtBankName 					= null;
		public ImageView imageChecked					= null;
		public TextView topDivider						= null;
	}
	
	/**
	 * Both accessors take the lock so reads and writes of the flag are not interleaved.
	 */
	private void setRefreshState(boolean bIsSending)
	{
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsSending;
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
	 * Returns true only if the mission was queued; false makes updateCardType undo the flag and
	 * the dialog at once.
	 */
	private boolean doGetBankList()
	{
		boolean bRet = false;
		// 拼接URL
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetAllBanks(), m_nCurCardType);

		SCHttpMission mission = new SCHttpMission();
		try {
			// A malformed address throws here, lands in the catch and leaves bRet false.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) {
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_GETBANK_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_GETBANK_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_GETBANK_FAILED, null).sendToTarget();
				}
			});
			bRet = SCHttpWorker.get().addMission(mission, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bRet;
	}

	/**
	 * Reads m_nCurCardType and m_lCurBankID, so callers must set them first, as doClickCardType
	 * and forceRefresh do.
	 */
	private void updateCardType() {
		// 隐藏所有
		m_imgAlipay.setVisibility(View.GONE);
		m_imgDeposit.setVisibility(View.GONE);
		m_imgCredit.setVisibility(View.GONE);
		
		switch (m_nCurCardType) {
		case 1:
			m_imgAlipay.setVisibility(View.VISIBLE);
			// 列表置空
			m_listBankAdapter.notifyDataSetChanged();
			// Type 1 needs no bank, so finishing is allowed at once.
			m_btnFinish.setEnabled(true);
			break;
		case 2:
			m_imgDeposit.setVisibility(View.VISIBLE);
			// 检查是否需要刷新
			if (!IsRefreshing())
			{
				// A fetch is needed only when this type's list is still null.
				boolean	bNeedRefresh = false;
				m_lockDepositBankData.lock();
				if (null == m_listDepositBankData)
				{
					bNeedRefresh = true;
				}
				m_lockDepositBankData.unlock();
				// 真正刷新
				if (bNeedRefresh)
				{
					// 开启等待提示
					DoLoadLogoShow(m_waitingGetBanksDlgListener, 0);
					setRefreshState(true);
					// When the mission cannot be queued, the flag and dialog are rolled back and
					// the break skips the button update below.
					if (!doGetBankList())
					{
						setRefreshState(false);
						// 立刻关闭提示
						DoLoadLogoHide();
						m_listBankAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			m_listBankAdapter.notifyDataSetChanged();
			// 设置按钮
			if (m_lCurBankID > 0)
			{
				m_btnFinish.setEnabled(true);
			}
			else
			{
				m_btnFinish.setEnabled(false);
			}
			break;
		case 3:
			m_imgCredit.setVisibility(View.VISIBLE);
			// 检查是否需要刷新
			if (!IsRefreshing())
			{
				boolean	bNeedRefresh = false;
				m_lockCreditBankData.lock();
				if (null == m_listCreditBankData)
				{
					bNeedRefresh = true;
				}
				m_lockCreditBankData.unlock();
				// 真正刷新
				if (bNeedRefresh)
				{
					// 开启等待提示
					DoLoadLogoShow(m_waitingGetBanksDlgListener, 0);
					setRefreshState(true);
					// Same rollback as for type 2, for the credit list.
					if (!doGetBankList())
					{
						setRefreshState(false);
						// 立刻关闭提示
						DoLoadLogoHide();
						m_listBankAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			m_listBankAdapter.notifyDataSetChanged();
			// 设置按钮
			if (m_lCurBankID > 0)
			{
				m_btnFinish.setEnabled(true);
			}
			else
			{
				m_btnFinish.setEnabled(false);
			}
			break;
		default:
			// Any other type, such as 0 on first use, shows an empty list and blocks finishing.
			m_listBankAdapter.notifyDataSetChanged();
			m_btnFinish.setEnabled(false);
			break;
		}
	}
	
	/**
	 * Returns 0 for types other than 2 or 3, or while the matching list is null.
	 */
	private int getCurBankCount()
	{
		int	nRet = 0;
		if (2 == m_nCurCardType)
		{
			m_lockDepositBankData.lock();
			if (null != m_listDepositBankData)
			{
				nRet = m_listDepositBankData.size();
			}
			m_lockDepositBankData.unlock();
		}
		else if (3 == m_nCurCardType)
		{
			m_lockCreditBankData.lock();
			if (null != m_listCreditBankData)
			{
				nRet = m_listCreditBankData.size();
			}
			m_lockCreditBankData.unlock();
		}
		return nRet;
	}
	
	private SCBankInfo getCurBankInfo(int nIndex)
	{
		// Starts as a new empty object, so an index past the end or a null list yields a blank
		// entry instead of null, and getView never dereferences null.
		SCBankInfo	ret = new SCBankInfo();
		if (2 == m_nCurCardType)
		{
			m_lockDepositBankData.lock();
			if ((null != m_listDepositBankData) && (m_listDepositBankData.size() > nIndex))
			{
				ret = m_listDepositBankData.get(nIndex);
			}
			m_lockDepositBankData.unlock();
		}
		else if (3 == m_nCurCardType)
		{
			m_lockCreditBankData.lock();
			if ((null != m_listCreditBankData) && (m_listCreditBankData.size() > nIndex))
			{
				ret = m_listCreditBankData.get(nIndex);
			}
			m_lockCreditBankData.unlock();
		}
		return ret;
	}

	/**
	 * Restores the previously saved choice, so reopening the view shows it checked;
	 * createModuleView must have run first because updateCardType uses its views.
	 */
	@Override
	public void forceRefresh() {
		// 初始化卡类型
		m_nCurCardType = DYBankCardTypeManager.get().getSelCardType();
		m_lCurBankID = DYBankCardTypeManager.get().getSelBankID();
		m_strCurBankName = DYBankCardTypeManager.get().getSelBankName();
		updateCardType();
	}
}

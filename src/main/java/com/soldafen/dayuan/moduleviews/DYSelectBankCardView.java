/*
 * Shows the current user's saved payment accounts, fetched over HTTP, as a list the user can pick
 * one entry from. A refresh starts from forceRefresh or from a pull-down on the list. It sets the
 * refresh flag and queues a mission on SCHttpWorker. The mission's callbacks post the raw response
 * or a failure to mHandler, which parses the response, masks the account fields through DYUtils,
 * and swaps in the new list under m_lockCardData. BankCardListAdapter reads that shared list under
 * the same lock, and a tap on a row stores the card in DYBankCardTypeManager, calls its listener
 * and navigates back. The refresh flag stops overlapping requests, and the handler drops any
 * result that arrives after the flag was cleared.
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
import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectBankCardView extends DYBaseModuleView {
	/**
	 * Identity hash of the Class object, returned by getModuleViewID as this view's key; it stays
	 * fixed for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYSelectBankCardView.class.hashCode();
	
	private SGRelativeLayout m_bankcardSelectRoot = null;
	private RelativeLayout m_layoutListParent = null;
	// 卡片列表控件
	private DYListView m_listBankCardView = null;
	/**
	 * Shared between the handler, which replaces it, and the adapter, which reads it; null means
	 * no data, and getCardCount then reports 0 rows.
	 */
	private List<SCBankCardInfo> m_listCardData = null;
	private BankCardListAdapter m_listItemAdapter = null;
	/**
	 * Held for every read and write of m_listCardData: in getCardCount, the handler swap, the
	 * clears in backBtnPressed and forceRefresh, and row binding in getView.
	 */
	private ReentrantLock m_lockCardData = new ReentrantLock(); 
	// 标题
	private SGBarView m_titleBar = null; 
	private SGBarView.SGBarItem m_backItem = null;
	//******************************************************************************
	// 刷新状态
	private boolean m_bIsRefreshing = false;
	/**
	 * Guards m_bIsRefreshing; the flag is set before a request is queued and cleared on every
	 * terminal outcome the handler sees.
	 */
	private ReentrantLock m_lockRefreshState = new ReentrantLock();
	private void setRefreshState(boolean bIsRefreshing) { m_lockRefreshState.lock(); m_bIsRefreshing = bIsRefreshing; m_lockRefreshState.unlock(); }
	private boolean IsRefreshing() { boolean bIsRefreshing; m_lockRefreshState.lock(); bIsRefreshing = m_bIsRefreshing; m_lockRefreshState.unlock(); return bIsRefreshing; }
	// for function DoLoadLogoShow / DoLoadLogoHide
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	//******************************************************************************
	private final int TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST = 260;
	private final int MSG_BANKCARDVIEW_RESETLIST = 1;
	private final int MSG_BANKCARDVIEW_GETDATA_FINISHED = 2;
	private final int MSG_BANKCARDVIEW_GETDATA_FAILED = 3;
	private final int MSG_BANKCARDVIEW_REFRESH = 11;
	/**
	 * Created without an explicit Looper, so messages run on the thread that constructs this view;
	 * the HTTP callbacks only post here, so all parsing and view updates happen on that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BANKCARDVIEW_RESETLIST:
				m_listItemAdapter.notifyDataSetChanged();
				break;
			case MSG_BANKCARDVIEW_GETDATA_FINISHED:
				// 检测刷新是否取消
				if (!IsRefreshing()) {
					// The flag was cleared, so this late result is ignored; returning false lets
					// the plain Handler's own empty handleMessage run.
					return false;
				}
				// 转换
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				// 返回是否成功
				if (retData == null || !retData.isSuccessfulReturn()) {
					ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listBankCardView.DoRefreshFailed();
					return false;
				}
				// 获取返回结果
				@SuppressWarnings("unchecked")
				List<SCBankCardInfo> listCards = (List<SCBankCardInfo>)retData.getObjectData();
				if (listCards == null) {
					ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listBankCardView.DoRefreshFailed();
					return false;
				}
				// An empty list gets its own message but is otherwise handled as a failure, so
				// whatever m_listCardData held before stays on screen.
				if (listCards.size() <= 0) {
					ToastUtil.shortShow(R.string.str_no_bankcards);
					DoLoadLogoHide();
					setRefreshState(false);
					m_listBankCardView.DoRefreshFailed();
					return false;
				}
				// 设置data
				for (SCBankCardInfo cardInfo : listCards) {
					// 设置支付宝帐号
					if (1 == cardInfo.getCardType()) {
						cardInfo.setAccountNumber(DYUtils.getDisplayAlipayAccountNumber(cardInfo.getAccountNumber()));
					}
					// 设置银行卡帐号
					else if (2 == cardInfo.getCardType() || 3 == cardInfo.getCardType()) {
						cardInfo.setAccountNumber(DYUtils.getDisplayBankcardAccountNumber(cardInfo.getAccountNumber()));
					}
					// 设置帐户名称
					cardInfo.setAccountName(DYUtils.getDisplayBankcardAccountName(cardInfo.getAccountName()));
					// 设置银行卡电话
					cardInfo.setAccountPhone(DYUtils.getDisplayBankcardPhoneNumber(cardInfo.getAccountPhone()));
				}
				// 设置数据
				m_lockCardData.lock();
				m_listCardData = listCards;
				m_lockCardData.unlock();
				// 完成刷新上拉下拉效果
				m_listItemAdapter.notifyDataSetChanged();
				m_listBankCardView.DoRefreshComplete();
				// 隐藏进度条
				DoLoadLogoHide();
				setRefreshState(false);
				break;
			case MSG_BANKCARDVIEW_GETDATA_FAILED:
				// 检测刷新是否取消
				if (!IsRefreshing()) {
					return false;
				}
				// 设置请求失败
				m_listBankCardView.DoRefreshFailed();
				// 失败后的数据处理
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
				break;
			// Pull-down path. A second pull while a request is in flight is ignored. No waiting
			// dialog is shown here. If queueing fails at once, the flag is cleared so the next
			// pull can retry.
			case MSG_BANKCARDVIEW_REFRESH: {
				// 检测刷新是否已经开始
				if (IsRefreshing()) {
					break;
				}
				// 标记刷新开始的状态
				setRefreshState(true);
				// 获取银行卡数据
				if (!doGetCardData()) {
					// 失败取消状态
					setRefreshState(false);
					m_listBankCardView.DoRefreshFailed();
				}
			}
				break;
			default:
				break;
			}
			return true;
		}
	});
	//******************************************************************************
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarTitleTouched() {
		}
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem) {
			if (barItem == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {
		}
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {
		}
	};
	//******************************************************************************
	// 构造
	public DYSelectBankCardView() {
	}
	//******************************************************************************
	// 相关函数
	private int getCardCount() {
		// Returns 0 while no list is loaded; the adapter's getCount and its last-row check both
		// depend on this.
		int nRet = 0;
		m_lockCardData.lock();
		if (m_listCardData != null) {
			nRet = m_listCardData.size();
		}
		m_lockCardData.unlock();
		return nRet;
	}
	//******************************************************************************
	private DYWaitingDialog.DYWaitingListener m_waitingGetCardDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {
		}
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	// 加载动画进度显示
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		// An infoID of 0 means the dialog is started without a text; any other value is read as a
		// string resource.
		if (infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	// 加载动画进度隐藏
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	//******************************************************************************
	@Override
	public void createModuleView(Context context) {
		// 创建RootView
		m_bankcardSelectRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_selectbankcard, null);
		// 创建 TitleBar
		m_titleBar = (SGBarView) m_bankcardSelectRoot.findViewById(R.id.selectbankcard_view_view_titlebar);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// The title bar is 8.33% of the screen height, rounded: on a 1920 px screen, 0.0833 × 1920
		// = 159.94, and +0.5 truncates to 160.
		p.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		// 设置参数
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_select_bankcard));
		m_titleBar.setLayoutParams(p);
		m_titleBar.InitParams(m_BarItemListener);
		// 创建Item
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//******************************************************************************
		m_layoutListParent = (RelativeLayout) m_bankcardSelectRoot.findViewById(R.id.selectbankcard_view_list_layout);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_layoutListParent.getLayoutParams();
		// The list starts just below the bar and fills the remaining 91.67%: 0.9167 × 1920 =
		// 1760.06, which rounds to 1760, and 160 + 1760 = 1920.
		layoutParam.topMargin = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParam.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutListParent.setLayoutParams(layoutParam);
		// 创建列表
		m_listBankCardView = (DYListView) m_bankcardSelectRoot.findViewById(R.id.selectbankcard_view_view_list);
		m_listItemAdapter = new BankCardListAdapter(DYMainActivity.m_mainActivity);
		m_listBankCardView.setAdapter(m_listItemAdapter);
		// The footer is hidden and onPullUpRefresh is empty, so only pull-down loads data.
		m_listBankCardView.HideFooterView();
		m_listBankCardView.setonRefreshListener(new DYListView.OnRefreshListener() {
			@Override
			public void onPullUpRefresh() {
			}
			@Override
			public void onPullDownRefresh() {
				mHandler.sendEmptyMessage(MSG_BANKCARDVIEW_REFRESH);
			}
		});
	}
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	@Override
	public View getModuleView() {
		return m_bankcardSelectRoot;
	}
	@Override
	public void afterShowModuleView() {
		// 设置为显示状态
		m_bankcardSelectRoot.setShowing(true);
		// 设置底部不与用户交互
		DYSwitchViewManager.get().setBottomValid(false);
		// 设置显示TitleBar
		m_titleBar.AfterShow();
	}
	@Override
	public void afterShowAnimation() {
		// 设置List显示
		m_listBankCardView.setVisibility(View.VISIBLE);
		// 发送显示
		if (getCardCount() >= 0) {
			// getCardCount returns 0 or more, so this re-bind is posted 260 ms after each show
			// animation.
			mHandler.sendEmptyMessageDelayed(MSG_BANKCARDVIEW_RESETLIST, TIMEINTERVAL_PRAISEUSERVIEW_RESETLIST);
		}
	}
	@Override
	public void afterHideModuleView() {
		// 设置为隐藏状态
		m_bankcardSelectRoot.setShowing(false);
		// 设置隐藏TitleBar
		m_titleBar.AfterHide();
		// 设置List隐藏
		m_listBankCardView.setVisibility(View.INVISIBLE);
	}
	@Override
	public boolean backBtnPressed() {
		// 清除
		m_lockCardData.lock();
		// Clearing the data and then notifying makes the old adapter report 0 rows before it is
		// dropped.
		m_listCardData = null;
		m_lockCardData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		// The new adapter is built on the application context, unlike the one made in
		// createModuleView.
		m_listItemAdapter = new BankCardListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listBankCardView.setAdapter(m_listItemAdapter);
		m_listBankCardView.HideFooterView();
		// 设置标题
		m_titleBar.SetTitle("");
		m_titleBar.invalidate();
		// Returns false whatever the state of the screen.
		return false;
	}
	@Override
	public void forceRefresh() {
		// 刷新中，则返回
		if (IsRefreshing()) {
			return ;
		}
		// 清理列表等
		m_lockCardData.lock();
		m_listCardData = null;
		m_lockCardData.unlock();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new BankCardListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listBankCardView.setAdapter(m_listItemAdapter);
		m_listBankCardView.HideFooterView();
		// 打开窗口
		DoLoadLogoShow(m_waitingGetCardDlgListener, R.string.str_loading_data);
		// 获取银行卡数据
		setRefreshState(true);
		if (!doGetCardData()) {
			setRefreshState(false);
			DoLoadLogoHide();
		}
	}
	// 获取银行卡数据
	private boolean doGetCardData() {
		// 初始化返回
		boolean bResult = false;
		// 生成URL
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetAllBankCards(), SysConfigInfo.get().GetCurUserID(), 0);
		SCHttpMission mission = new SCHttpMission();
		try {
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
						// The bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						// 发送结果
						mHandler.obtainMessage(MSG_BANKCARDVIEW_GETDATA_FINISHED, strInfo).sendToTarget();
					}
					else {
						// 发送消息
						mHandler.obtainMessage(MSG_BANKCARDVIEW_GETDATA_FAILED, null).sendToTarget();
					}
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// 发送消息
					mHandler.obtainMessage(MSG_BANKCARDVIEW_GETDATA_FAILED, null).sendToTarget();
				}
			});
			// 添加任务
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bResult = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bResult;
	}
	//******************************************************************************
	private final class BankCardListViewHolder {
		public LinearLayout itemLayout;
		public TextView nameText;
		public TextView cardTypeText;
		public TextView cardNumberText;
		public TextView itemDivider;
		public TextView bottomDivider;
	}
	/**
	 * The row count comes from getCardCount. getItem and getItemId return fixed values, so only
	 * getView uses the card data.
	 */
	private class BankCardListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		public BankCardListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return getCardCount();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// 创建持有者
			BankCardListViewHolder holder = null;
			// 生成视图
			if (convertView == null) {
				// 创建持有者
				holder = new BankCardListViewHolder();
				// 参数创建
				convertView = mInflater.inflate(R.layout.layout_bankcard_select_list, null);
				holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.bankcard_select_list_item_layout);
				holder.nameText = (TextView) convertView.findViewById(R.id.bankcard_select_list_item_bankname_text);
				holder.cardTypeText = (TextView) convertView.findViewById(R.id.bankcard_select_list_item_cardtype_text);
				holder.cardNumberText = (TextView) convertView.findViewById(R.id.bankcard_select_list_item_cardnumber_text);
				holder.itemDivider = (TextView) convertView.findViewById(R.id.bankcard_select_list_item_divider);
				holder.bottomDivider = (TextView) convertView.findViewById(R.id.bankcard_select_list_item_bottom_divider);
				convertView.setTag(holder); 
			}
			else {
				holder = (BankCardListViewHolder) convertView.getTag();
			}
			//******************************************************************************
			if (position == 0) {
				holder.itemDivider.setVisibility(View.GONE);
			}
			else {
				holder.itemDivider.setVisibility(View.VISIBLE);
			}
			// 最后一个如果刚好显示则显示底部分割线
			if (position == getCardCount() - 1) {
				holder.bottomDivider.setVisibility(View.VISIBLE);
			}
			else {
				holder.bottomDivider.setVisibility(View.GONE);
			}
			//******************************************************************************
			m_lockCardData.lock();
			final SCBankCardInfo cardInfo = m_listCardData.get(position);
			// 设置回调
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取银行卡类型管理器
					DYBankCardTypeManager bankcardTypeMgr = DYBankCardTypeManager.get();
					// 设置当前银行卡
					bankcardTypeMgr.setCurBankCard(cardInfo);
					// 取出Listener
					DYBankCardTypeManager.SelectBankListener listener = bankcardTypeMgr.getListener();
					if (listener != null) {
						listener.onFinished();
					}
					// 返回上一个窗口
					DYSwitchViewManager.get().DoBackBtnPressed();
				}
			});
			// 判断是否是支付宝或者银行卡
			// ALIPAY
			if (1 == cardInfo.getCardType()) {
				holder.nameText.setText(R.string.str_alipay);
				holder.cardTypeText.setVisibility(View.GONE);
			}
			// 银行卡
			else {
				// 设置银行卡名称
				holder.nameText.setText(cardInfo.getBankName());
				// 设置银行卡类型
				holder.cardTypeText.setVisibility(View.VISIBLE);
				// 借记卡
				if (2 == cardInfo.getCardType()) {
					holder.cardTypeText.setText(R.string.str_deposit_card);
				}
				else {
					holder.cardTypeText.setText(R.string.str_credit_card);
				}
			}
			// 设置帐号
			holder.cardNumberText.setText(cardInfo.getAccountNumber());
			// Every path from the lock call reaches this unlock unless an exception is thrown
			// during binding.
			m_lockCardData.unlock();
			//******************************************************************************
			return convertView;
		}
	}
	//******************************************************************************
}

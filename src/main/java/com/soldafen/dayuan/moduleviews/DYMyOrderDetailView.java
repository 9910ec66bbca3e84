/*
 * Shows the current discount order, loads its status change records, and runs payment,
 * cancellation and the jump to the return request. Payment flows doPayNow, then optionally the
 * wallet pay view, whose listener stores a pending amount that afterShowAnimation passes to
 * doRepay; the repay reply pays any remainder through PayService and then sends a confirm request.
 * Every server reply arrives as a message on mHandler, keyed by a finished or failed code.
 * m_bIsOperating blocks a second pay or cancel until endOperate clears it, and backNeedRefresh
 * compares the order status with the status at entry.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWalletPayManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapOrderChangeRecord;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.bean.SCCheapOrderRetInfo;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import payservice.PayService;

/// 订单详情界面：订单信息、状态变更记录，付款、取消订单、申请退货
public class DYMyOrderDetailView extends DYBaseModuleView {
	/**
	 * Derived from the class hash, the same form as DYReturnGoodsView.ID_MODULE_VIEW, which is
	 * passed to ShowChildModuleView.
	 */
	public final static int ID_MODULE_VIEW = DYMyOrderDetailView.class.hashCode();
	
	private SGRelativeLayout m_detailRoot = null;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	private LinearLayout m_layoutStatus = null;
	private View m_layoutBottom = null;
	private View m_layoutWait = null;
	private View m_btnReturn = null;
	
	private SCCheapOrderInfo m_curOrder = null;		// 当前订单
	/**
	 * Set only when forceRefresh receives a different order object, so it survives refreshes of
	 * the same order; backNeedRefresh compares against it.
	 */
	private int m_nEnterStatus = -1;				// 进入时的订单状态
	/**
	 * Decimal text parsed with BigDecimal; "0" means no wallet part.
	 */
	private String m_strWalletPay = "0";			// 钱包支付金额
	/**
	 * Null means nothing is pending; set by the wallet listener and consumed once in
	 * afterShowAnimation.
	 */
	private String m_strPendingWalletPay = null;	// 钱包支付界面返回后待付款的钱包支付金额
	private boolean m_bIsOperating = false;			// 是否正在付款或取消
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Each request is sent with a finished code and a failed code; the handler switch below
	 * dispatches on them.
	 */
	private final int MSG_ORDERDETAIL_GETSTATUS_FINISHED = 1;
	private final int MSG_ORDERDETAIL_REPAY_FINISHED = 2;
	private final int MSG_ORDERDETAIL_REPAY_FAILED = 3;
	private final int MSG_ORDERDETAIL_MAKESURE_FINISHED = 4;
	private final int MSG_ORDERDETAIL_MAKESURE_FAILED = 5;
	private final int MSG_ORDERDETAIL_CANCEL_FINISHED = 6;
	private final int MSG_ORDERDETAIL_CANCEL_FAILED = 7;
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ORDERDETAIL_GETSTATUS_FINISHED: {
				// A reply that does not parse into a successful list is ignored, leaving the list
				// as forceRefresh cleared it.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || !(retData.getObjectData() instanceof List))
					break;
				// Cleared again so that a second reply for the same order does not append its
				// records twice.
				m_layoutStatus.removeAllViews();
				for (Object obj : (List<?>) retData.getObjectData()) {
					SCCheapOrderChangeRecord record = (SCCheapOrderChangeRecord) obj;
					TextView txtRecord = new TextView(DYMainActivity.m_mainActivity);
					// Each row reads date, status description and operator, separated by two
					// spaces.
					txtRecord.setText(String.format("%s  %s  %s", DYUtils.getDateTimeDescByDate(record.getDtOperate()),
							DYUtils.GetCheapOrderStatusDesc(record.getNewStatus() == null ? -1 : record.getNewStatus()),
							GeneralUtil.IsEmptyString(record.getOperateAlias()) ?
									DYMainActivity.m_mainActivity.getResources().getString(R.string.str_system_auto) : record.getOperateAlias()));
					m_layoutStatus.addView(txtRecord);
				}
				break;
			}
			case MSG_ORDERDETAIL_REPAY_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || !(retData.getObjectData() instanceof SCCheapOrderRetInfo)) {
					// An unparsable reply counts as code 0 and gets the general failure tip.
					int nRetCode = (retData == null) ? 0 : retData.getRetCode();
					if (SCErrorCode.SC_ERROR_PAY_TIMEOUT == nRetCode)
						endOperate(R.string.str_request_pay_expired);
					else if (SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH == nRetCode)
						endOperate(R.string.str_not_enough_change);
					else
						endOperate(R.string.str_request_pay_failed);
					break;
				}
				SCCheapOrderRetInfo retInfo = (SCCheapOrderRetInfo) retData.getObjectData();
				// The server's wallet amount, when present, replaces the one that was sent.
				if (retInfo.getWalletPay() != null)
					m_strWalletPay = retInfo.getWalletPay();
				// Falls back to the order's own total when the reply has none.
				String strTotal = (retInfo.getTotalFee() != null) ? retInfo.getTotalFee() : m_curOrder.getTotalDollar();
				// 钱包未付部分由支付服务支付
				BigDecimal remain = new BigDecimal(strTotal).subtract(new BigDecimal(m_strWalletPay));
				// Only a false result from PayService.pay stops the flow here; otherwise it goes
				// on to the confirm request.
				if (remain.signum() > 0 && !PayService.pay(SCCommonParam.ALIPAY_ORDER_TYPE_CHEAP, String.valueOf(m_curOrder.getOrderID()), remain.toString())) {
					endOperate(R.string.str_failed_to_pay);
					break;
				}
				// The waiting dialog only changes its text; m_bIsOperating stays set until the
				// confirm reply.
				DoLoadLogoShow(R.string.str_syncing_pay_info);
				// The confirm request carries just the order and user ids.
				if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfMakeSureCheapOrder(), getOrderParams(),
						MSG_ORDERDETAIL_MAKESURE_FINISHED, MSG_ORDERDETAIL_MAKESURE_FAILED)) {
					endOperate(R.string.str_cannot_confirm_payorder);
				}
				break;
			}
			case MSG_ORDERDETAIL_REPAY_FAILED:
				endOperate(R.string.str_request_pay_failed);
				break;
			case MSG_ORDERDETAIL_MAKESURE_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn()) {
					endOperate(R.string.str_cannot_confirm_payorder);
					break;
				}
				// The locally cached balance is reduced only when a wallet part was actually paid.
				if (new BigDecimal(m_strWalletPay).signum() > 0)
					SysConfigInfo.get().DecreaseCurUserRemainChange(m_strWalletPay);
				// Updates the shared order object, so the redraw shows it paid and backNeedRefresh
				// sees a status different from the entry status.
				m_curOrder.setWalletPay(m_strWalletPay);
				m_curOrder.setTradeStatus(SCCheapOrderInfo.TRADE_SUCCESS);
				endOperate(R.string.str_repay_finished);
				// Redraws the same order object, so m_nEnterStatus keeps the status from before
				// payment.
				forceRefresh();
				break;
			}
			case MSG_ORDERDETAIL_MAKESURE_FAILED:
				endOperate(R.string.str_cannot_confirm_payorder);
				break;
			case MSG_ORDERDETAIL_CANCEL_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn()) {
					endOperate(R.string.str_request_cancelorder_failed);
					break;
				}
				// Marks the order canceled locally, which backNeedRefresh then reports as a
				// change.
				m_curOrder.setTradeStatus(SCCheapOrderInfo.ORDER_TYPE_CANCELED);
				endOperate(R.string.str_request_cancelorder_finished);
				forceRefresh();
				break;
			}
			case MSG_ORDERDETAIL_CANCEL_FAILED:
				endOperate(R.string.str_request_cancelorder_failed);
				break;
			}
			return true;
		}
	});
	
	// 钱包支付界面的结果：onPayFinished给出钱包支付的金额
	private DYWalletPayManager.WalletPayListener m_walletPayListener = new DYWalletPayManager.WalletPayListener() {
		@Override
		public void onPayFinished(String strPayResult) {
			// Only stores the amount; the repay starts once this view is shown again, in
			// afterShowAnimation.
			m_strPendingWalletPay = strPayResult;
		}
		
		@Override
		public void onPayCanceled() {
			// "0" instead of null, so afterShowAnimation still calls doRepay and the whole amount
			// goes to the other payment path.
			m_strPendingWalletPay = "0";
		}
	};
	
	@Override
	public void createModuleView(Context context) {
		// Inflated without a parent; getModuleView hands this root to the caller.
		m_detailRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_myorder_detail, null);
		
		m_titleBar = (SGBarView) m_detailRoot.findViewById(R.id.myorder_detailview_titlebar);
		// m_BarItemListener is a field initializer, so it is already set when this method runs.
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_order_detail));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_layoutStatus = (LinearLayout) m_detailRoot.findViewById(R.id.myorder_detailview_orderstatus_layout);
		m_layoutBottom = m_detailRoot.findViewById(R.id.myorder_detailview_bottom_layout);
		m_layoutWait = m_detailRoot.findViewById(R.id.myorder_detailview_bottom_wait_layout);
		m_btnReturn = m_detailRoot.findViewById(R.id.myorder_detailview_bottom_btn_return);
		
		m_detailRoot.findViewById(R.id.myorder_detailview_bottom_pay_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPayNow();
			}
		});
		m_detailRoot.findViewById(R.id.myorder_detailview_bottom_cancel_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCancelOrder();
			}
		});
		m_btnReturn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the return request view; on coming back, forceRefresh redraws this order.
				DYSwitchViewManager.get().ShowChildModuleView(DYReturnGoodsView.ID_MODULE_VIEW, true);
			}
		});
	}
	
	/**
	 * Assumes the id names a TextView inside the inflated layout.
	 */
	private void setText(int nViewID, String strText) {
		((TextView) m_detailRoot.findViewById(nViewID)).setText(strText);
	}
	
	private String getResString(int nStringID) {
		return DYMainActivity.m_mainActivity.getResources().getString(nStringID);
	}
	
	// 付款：超过付款期限则不再付款；余额可用时先进入钱包支付界面
	private void doPayNow() {
		// Taps are ignored while a pay or cancel request is running.
		if (m_bIsOperating)
			return;
		// Once the remaining pay time for the buy date reaches 0 or less, only a tip is shown.
		if (DYUtils.getRemainBuyDateMillisecond(m_curOrder.getBuyDate()) <= 0) {
			ToastUtil.shortShow(R.string.str_pay_expired);
			return;
		}
		String strRemainChange = SysConfigInfo.get().GetCurUserRemainChange();
		// The wallet route needs a withdraw password and a positive cached balance; otherwise the
		// whole amount is repaid with a wallet part of "0".
		if (SysConfigInfo.get().isCurUserHaveWithdrawPsw() && strRemainChange != null && !strRemainChange.isEmpty()
				&& new BigDecimal(strRemainChange).signum() > 0) {
			// The wallet view gets the full order total, and its result comes back through
			// m_walletPayListener.
			DYWalletPayManager.get().setNeedPayFee(m_curOrder.getTotalDollar());
			DYWalletPayManager.get().setListener(m_walletPayListener);
			DYSwitchViewManager.get().ShowChildModuleView(DYWalletPayView.ID_MODULE_VIEW, true);
		} else {
			doRepay("0");
		}
	}
	
	// 重新付款
	private void doRepay(String strWalletPay) {
		// Kept so the repay reply can work out the remainder, unless the server sends its own
		// wallet amount.
		m_strWalletPay = strWalletPay;
		m_bIsOperating = true;
		DoLoadLogoShow(R.string.str_sending_data);
		List<BasicNameValuePair> params = getOrderParams();
		// The wallet amount is added on top of the order and user id parameters.
		params.add(new BasicNameValuePair(SysConfigInfo.getWalletPayParamName(), strWalletPay));
		// If the request cannot be sent, the operation ends right away with a failure tip.
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfRepayCheapOrder(), params,
				MSG_ORDERDETAIL_REPAY_FINISHED, MSG_ORDERDETAIL_REPAY_FAILED))
			endOperate(R.string.str_request_pay_failed);
	}
	
	// 取消订单（确认后将订单状态改为已取消）
	private void doCancelOrder() {
		if (m_bIsOperating)
			return;
		DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener() {
			@Override
			public void Btn1Clicked() {
				// The flag is set only after the user confirms in the dialog.
				m_bIsOperating = true;
				DoLoadLogoShow(R.string.str_tryingto_cancel_order);
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
				params.add(new BasicNameValuePair(SysConfigInfo.GetOrderIDParamName(), String.valueOf(m_curOrder.getOrderID())));
				// The fixed reason text is converted by TransDisplayStringToDB before it is sent.
				params.add(new BasicNameValuePair(SysConfigInfo.GetReasonParamName(), GeneralUtil.TransDisplayStringToDB(getResString(R.string.str_user_cancel_order))));
				params.add(new BasicNameValuePair(SysConfigInfo.GetStatusParamName(), String.valueOf(SCCheapOrderInfo.ORDER_TYPE_CANCELED)));
				params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
				// 签名请求
				String strParams = DYUtils.addSSLSign(DYUtils.getParamString(params), URLEncodedUtils.format(params, "UTF-8"));
				if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfChangeCheapOrderStatus() + "?" + strParams, null,
						MSG_ORDERDETAIL_CANCEL_FINISHED, MSG_ORDERDETAIL_CANCEL_FAILED))
					endOperate(R.string.str_request_cancelorder_failed);
			}
			
			@Override
			public void Btn2Clicked() {}
			
			@Override
			public void DlgDismissed() {}
			
			@Override
			public void DlgCanceld() {}
		}, R.style.PopupDialog);
		dlg.setDlgTitle(getResString(R.string.str_tip));
		dlg.setDlgInfo(getResString(R.string.str_confirm_cancel_order));
		// The first button is confirm, which triggers Btn1Clicked; the second only closes the
		// dialog.
		dlg.setDlgBtns(getResString(R.string.str_confirm), getResString(R.string.str_cancel));
		dlg.show();
	}
	
	/**
	 * Builds a new list on each call, so doRepay can append to it without touching other requests.
	 */
	private List<BasicNameValuePair> getOrderParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetOrderIDParamName(), String.valueOf(m_curOrder.getOrderID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		return params;
	}
	
	/**
	 * Every finish path, success or failure, comes through here: hide the waiting dialog, clear
	 * the busy flag, then show the tip.
	 */
	private void endOperate(int nTipID) {
		DoLoadLogoHide();
		m_bIsOperating = false;
		ToastUtil.shortShow(nTipID);
	}
	
	private void DoLoadLogoShow(int infoID) {
		m_waitingDlg.start(DYMainActivity.m_mainActivity, false, null, getResString(infoID));
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() {
		return m_detailRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// The bottom bar is disabled while the detail is shown.
		DYSwitchViewManager.get().setBottomValid(false);
		m_detailRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	
	// 从钱包支付界面返回后再付款
	@Override
	public void afterShowAnimation() {
		// Cleared before doRepay, so a later animation does not pay a second time.
		if (m_strPendingWalletPay != null) {
			String strWalletPay = m_strPendingWalletPay;
			m_strPendingWalletPay = null;
			doRepay(strWalletPay);
		}
	}
	
	@Override
	public void afterHideModuleView() {
		m_detailRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	// 订单状态有变化时列表需刷新
	@Override
	public boolean backNeedRefresh() {
		// The null check comes before unboxing; entering at WAIT_BUYER_PAY and now reading
		// TRADE_SUCCESS gives true.
		return m_curOrder != null && m_curOrder.getTradeStatus() != null && m_curOrder.getTradeStatus() != m_nEnterStatus;
	}
	
	// 显示当前订单（退货申请返回后也由此重画），读取状态变更记录
	@Override
	public void forceRefresh() {
		// The order must already be set in DYPropertyShowManager, since it is read without a null
		// check.
		SCCheapOrderInfo order = DYPropertyShowManager.get().getCurCheapOrderInfo();
		int nStatus = (order.getTradeStatus() == null) ? -1 : order.getTradeStatus();
		// A reference comparison: the same object keeps its entry status, and a new order resets
		// it.
		if (order != m_curOrder) {
			m_curOrder = order;
			m_nEnterStatus = nStatus;
		}
		// Empty amounts become "0" so the BigDecimal parse works; total 30 with an empty wallet
		// value shows 30 for the other payment.
		String strWalletPay = GeneralUtil.IsEmptyString(order.getWalletPay()) ? "0" : order.getWalletPay();
		String strTotal = GeneralUtil.IsEmptyString(order.getTotalDollar()) ? "0" : order.getTotalDollar();
		setText(R.id.myorder_detailview_cheapinfo_name_text, order.getCheapName());
		setText(R.id.myorder_detailview_cheapinfo_status_text, DYUtils.GetCheapOrderStatusDesc(nStatus));
		setText(R.id.myorder_detailview_cheapinfo_date_text, DYUtils.getDateTimeDescByDate(order.getBuyDate()));
		setText(R.id.myorder_detailview_cheapinfo_count_text, String.format(getResString(R.string.str_buy_number), order.getBuyCount()));
		setText(R.id.myorder_detailview_cheapinfo_totalprice_text, DYUtils.getMoneyDesc(strTotal));
		setText(R.id.myorder_detailview_cheapinfo_walletpay_text, String.format(getResString(R.string.str_wallet_pay_label), DYUtils.getMoneyDesc(strWalletPay)));
		// The other-payment line is total minus wallet, for example 25 - 10 = 15.
		setText(R.id.myorder_detailview_cheapinfo_alipay_text, String.format(getResString(R.string.str_ali_pay_label),
				DYUtils.getMoneyDesc(new BigDecimal(strTotal).subtract(new BigDecimal(strWalletPay)).toString())));
		setText(R.id.myorder_detailview_consignee_info_name_text, order.getConsigneeName());
		setText(R.id.myorder_detailview_consignee_info_phone_text, order.getConsigneePhone());
		setText(R.id.myorder_detailview_consignee_info_addr_text, order.getConsigneeAddr());
		setText(R.id.myorder_detailview_ordernum_text, String.format(getResString(R.string.str_order_number), order.getOrderID()));
		
		// 待付款：付款、取消；已付款至已收货：申请退货
		m_layoutWait.setVisibility(SCCheapOrderInfo.WAIT_BUYER_PAY == nStatus ? View.VISIBLE : View.GONE);
		// Relies on the status codes from TRADE_SUCCESS to ORDER_TYPE_RECEIVED being consecutive
		// numbers.
		boolean bMayReturn = nStatus >= SCCheapOrderInfo.TRADE_SUCCESS && nStatus <= SCCheapOrderInfo.ORDER_TYPE_RECEIVED;
		m_btnReturn.setVisibility(bMayReturn ? View.VISIBLE : View.GONE);
		// The bottom area is hidden when neither the waiting actions nor the return button apply.
		m_layoutBottom.setVisibility(SCCheapOrderInfo.WAIT_BUYER_PAY == nStatus || bMayReturn ? View.VISIBLE : View.GONE);
		
		m_layoutStatus.removeAllViews();
		// The order id fills the URL's format slot; the failed code is 0, which matches no case in
		// the handler, so a failed send is ignored.
		DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, String.format(SysConfigInfo.GetURLOfGetOrderStatusChangeList(), order.getOrderID()), null,
				MSG_ORDERDETAIL_GETSTATUS_FINISHED, 0);
	}
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts; the other bar events do nothing.
			if (item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarTitleTouched() {}
	};
}

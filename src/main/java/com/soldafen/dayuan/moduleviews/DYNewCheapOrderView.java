/*
 * Runs checkout for one discounted item. forceRefresh loads the item from DYPropertyShowManager
 * and requests the consignee list. The count buttons and the address picker then fill in quantity
 * and consignee, and the buy button starts the order. When the user has a positive wallet balance
 * and a withdraw password, the wallet pay view is shown first; its listener parks the chosen
 * amount in m_strPendingWalletPay, which afterShowAnimation turns into the create-order request
 * once this view is back. Server replies arrive on mHandler, which chains create order, the pay
 * service for any part the wallet does not cover, and the confirm request, with endBuy closing
 * every path.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYConsigneeManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWalletPayManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapInfo;
import com.brasarel.bean.SCCheapOrderRetInfo;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCConsigneeInfo;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import payservice.PayService;

/// 优惠商品下单界面：数量、收货地址、下单，钱包或支付服务支付
public class DYNewCheapOrderView extends DYBaseModuleView {
	/**
	 * Comes from the class object's hash, so it is fixed for the life of the process; IDs like
	 * this are what DYSwitchViewManager.ShowChildModuleView receives, as this view does for the
	 * address and wallet pay views.
	 */
	public final static int ID_MODULE_VIEW = DYNewCheapOrderView.class.hashCode();
	
	private SGRelativeLayout m_orderRoot = null;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	private TextView m_txtName = null;
	private TextView m_txtPrice = null;
	private TextView m_txtOriginalPrice = null;
	private TextView m_txtCount = null;
	private TextView m_txtTotal = null;
	private TextView m_txtConsigneeName = null;
	private TextView m_txtConsigneePhone = null;
	private TextView m_txtConsigneeAddr = null;
	
	/**
	 * Set by forceRefresh; doAddCount, updateCount, doBuy and doCreateOrder dereference it without
	 * a null check, so forceRefresh has to run before any button is used.
	 */
	private SCCheapInfo m_cheapInfo = null;			// 当前商品
	private SCConsigneeInfo m_consignee = null;		// 收货地址
	/**
	 * Never below 1: the minus button only decrements above 1, and forceRefresh resets it to 1.
	 */
	private int m_nBuyCount = 1;					// 购买数量
	/**
	 * Unit price times count, rounded by updateCount; it is the fee handed to the wallet pay view
	 * and the fallback total when the create-order reply carries none.
	 */
	private String m_strTotal = "0";				// 总价
	/**
	 * Set by doCreateOrder to the chosen wallet amount, then replaced by the server's figure if
	 * the reply has one; it is subtracted from the total to get the pay-service amount and
	 * deducted from the cached balance after confirmation.
	 */
	private String m_strWalletPay = "0";			// 钱包支付金额
	private String m_strOrderID = null;				// 订单号
	/**
	 * Null means nothing is pending; any non-null value, even "0" after a cancel, makes the next
	 * afterShowAnimation send the order.
	 */
	private String m_strPendingWalletPay = null;	// 钱包支付界面返回后待下单的钱包支付金额
	/**
	 * Set in doCreateOrder and cleared only by endBuy, so extra taps on buy are ignored while a
	 * request is in flight.
	 */
	private boolean m_bIsBuying = false;			// 是否正在下单
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Each request hands one finished and one failed code to DYUtils.SendHttpMission, and the
	 * handler's switch dispatches on them; the values only need to differ from each other.
	 */
	private final int MSG_NEWCHEAPORDER_GETCONSIGNEE_FINISHED = 1;
	private final int MSG_NEWCHEAPORDER_GETCONSIGNEE_FAILED = 2;
	private final int MSG_NEWCHEAPORDER_ORDER_FINISHED = 3;
	private final int MSG_NEWCHEAPORDER_ORDER_FAILED = 4;
	private final int MSG_NEWCHEAPORDER_MAKESURE_FINISHED = 5;
	private final int MSG_NEWCHEAPORDER_MAKESURE_FAILED = 6;
	
	/**
	 * Created without a Looper argument, so callbacks run on the looper of the thread that
	 * constructs this view; every case returns true to mark the message handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NEWCHEAPORDER_GETCONSIGNEE_FINISHED: {
				// Only a successful reply whose data is a List is used; anything else shows the
				// failure toast and leaves the consignee area as forceRefresh set it.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || !(retData.getObjectData() instanceof List)) {
					ToastUtil.shortShow(R.string.str_fail_get_consignee_info);
					break;
				}
				// 默认使用默认收货地址
				for (Object obj : (List<?>) retData.getObjectData()) {
					SCConsigneeInfo info = (SCConsigneeInfo) obj;
					// Takes the first entry with isDefault equal to 1, and only while m_consignee
					// is still null, so an address picked by the user before this reply arrived is
					// kept; with no default entry the prompt stays.
					if (m_consignee == null && info.getIsDefault() != null && 1 == info.getIsDefault())
						m_consignee = info;
				}
				updateConsignee();
				break;
			}
			case MSG_NEWCHEAPORDER_GETCONSIGNEE_FAILED:
				ToastUtil.shortShow(R.string.str_fail_get_consignee_info);
				break;
			case MSG_NEWCHEAPORDER_ORDER_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || !(retData.getObjectData() instanceof SCCheapOrderRetInfo)) {
					// An unparseable reply gets code 0 before matching; each known stock, limit,
					// start-time, expiry and balance code has its own tip, and every other code
					// gets the generic failure.
					int nRetCode = (retData == null) ? 0 : retData.getRetCode();
					if (SCErrorCode.SC_ERROR_FAIL_OUT_OF_STOCK == nRetCode || SCErrorCode.SC_ERROR_FAIL_STOCK_NOTENOUGH == nRetCode)
						endBuy(R.string.str_add_out_of_stock_tip);
					else if (SCErrorCode.SC_ERROR_FAIL_BEYOND_LIMIT == nRetCode || SCErrorCode.SC_ERROR_FAIL_LIMIT_BUY == nRetCode)
						endBuy(R.string.str_cheap_beyond_limitcount_inbuy);
					else if (SCErrorCode.SC_ERROR_FAIL_DIDNOT_STARTBUY == nRetCode)
						endBuy(R.string.str_cheap_buytime_notarrived);
					else if (SCErrorCode.SC_ERROR_FAIL_BUYDATE_EXPIRED == nRetCode)
						endBuy(R.string.str_expired_cannot_buy);
					else if (SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH == nRetCode)
						endBuy(R.string.str_not_enough_change);
					else
						endBuy(R.string.str_request_buy_failed);
					break;
				}
				SCCheapOrderRetInfo retInfo = (SCCheapOrderRetInfo) retData.getObjectData();
				// The numeric order ID is kept as a string because it is sent back as a request
				// parameter in getOrderParams.
				m_strOrderID = String.valueOf(retInfo.getOrderID());
				if (retInfo.getWalletPay() != null)
					m_strWalletPay = retInfo.getWalletPay();
				// The server's total is preferred so the remainder matches what was billed: total
				// "29.70" minus wallet "10.00" leaves 19.70 for PayService, while a wallet
				// covering the whole total gives zero and skips the pay service.
				String strTotal = (retInfo.getTotalFee() != null) ? retInfo.getTotalFee() : m_strTotal;
				// 钱包未付部分由支付服务支付；未支付时订单保留为待付款
				BigDecimal remain = new BigDecimal(strTotal).subtract(new BigDecimal(m_strWalletPay));
				// When PayService.pay returns false the confirm request is never sent; the tip is
				// shown and the view is left with DoBackBtnPressed(true).
				if (remain.signum() > 0 && !PayService.pay(SCCommonParam.ALIPAY_ORDER_TYPE_CHEAP, m_strOrderID, remain.toString())) {
					endBuy(R.string.str_failed_to_pay);
					DYSwitchViewManager.get().DoBackBtnPressed(true);
					break;
				}
				// Reached both on the wallet-only path and after the pay service succeeds; the
				// confirm request carries just the order ID and user ID.
				DoLoadLogoShow(R.string.str_syncing_pay_info);
				if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfMakeSureCheapOrder(), getOrderParams(),
						MSG_NEWCHEAPORDER_MAKESURE_FINISHED, MSG_NEWCHEAPORDER_MAKESURE_FAILED)) {
					// If the confirm request cannot be sent, the order stays unconfirmed and the
					// view is left the same way as on a pay failure.
					endBuy(R.string.str_cannot_confirm_payorder);
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}
				break;
			}
			case MSG_NEWCHEAPORDER_ORDER_FAILED:
				endBuy(R.string.str_request_buy_failed);
				break;
			case MSG_NEWCHEAPORDER_MAKESURE_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn()) {
					endBuy(R.string.str_cannot_confirm_payorder);
				} else {
					// The cached balance is lowered only after the server confirms and only when a
					// wallet amount was used; whether or not confirmation succeeds, the view is
					// then left.
					if (new BigDecimal(m_strWalletPay).signum() > 0)
						SysConfigInfo.get().DecreaseCurUserRemainChange(m_strWalletPay);
					endBuy(R.string.str_order_success_tipinfo);
				}
				DYSwitchViewManager.get().DoBackBtnPressed(true);
				break;
			}
			case MSG_NEWCHEAPORDER_MAKESURE_FAILED:
				endBuy(R.string.str_cannot_confirm_payorder);
				DYSwitchViewManager.get().DoBackBtnPressed(true);
				break;
			}
			return true;
		}
	});
	
	// 钱包支付界面的结果：onPayFinished给出钱包支付的金额
	private DYWalletPayManager.WalletPayListener m_walletPayListener = new DYWalletPayManager.WalletPayListener() {
		@Override
		public void onPayFinished(String strPayResult) {
			m_strPendingWalletPay = strPayResult;
		}
		
		@Override
		public void onPayCanceled() {
			m_strPendingWalletPay = "0";
		}
	};
	
	// 在地址管理界面中选择收货地址
	private DYConsigneeManager.SelectConsigneeListener m_selectListener = new DYConsigneeManager.SelectConsigneeListener() {
		@Override
		public void onFinished(SCConsigneeInfo consignee) {
			DYConsigneeManager.get().setSelectListener(null);
			m_consignee = consignee;
			updateConsignee();
		}
	};
	
	@Override
	public void createModuleView(Context context) {
		// Builds the widget tree and wires the buttons only; the item, count, total and consignee
		// texts are filled by forceRefresh.
		m_orderRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newcheaporder, null);
		
		m_titleBar = (SGBarView) m_orderRoot.findViewById(R.id.new_cheaporder_view_titlebar);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cheap_make_order));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_txtName = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_name_text);
		m_txtPrice = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_price_text);
		m_txtOriginalPrice = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_originalprice_text);
		// setFlags replaces the whole flag set, so anti-aliasing has to be set together with the
		// strike-through used for the original price.
		m_txtOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		m_txtCount = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_count_text);
		m_txtTotal = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_total_dollar_text);
		m_txtConsigneeName = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_consignee_info_name_text);
		m_txtConsigneePhone = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_consignee_info_phone_text);
		m_txtConsigneeAddr = (TextView) m_orderRoot.findViewById(R.id.new_cheaporder_view_consignee_info_addr_text);
		
		m_orderRoot.findViewById(R.id.new_cheaporder_view_count_del_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_nBuyCount > 1) {
					--m_nBuyCount;
					updateCount();
				}
			}
		});
		m_orderRoot.findViewById(R.id.new_cheaporder_view_count_add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAddCount();
			}
		});
		m_orderRoot.findViewById(R.id.new_cheaporder_view_consignee_info_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is registered before the address manager opens, so the address
				// chosen there is delivered back to this view.
				DYConsigneeManager.get().setSelectListener(m_selectListener);
				DYSwitchViewManager.get().ShowChildModuleView(DYAddressManageView.ID_MODULE_VIEW, true);
			}
		});
		m_orderRoot.findViewById(R.id.new_cheaporder_view_btn_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBuy();
			}
		});
	}
	
	// 增加数量：不超过限购数和库存
	private void doAddCount() {
		// Each cap is checked against what remains, and a null or zero cap means no cap: limit 5
		// with 3 already bought by this user allows at most 2, so pressing plus at 2 shows the
		// limit tip.
		int nLimit = getIntValue(m_cheapInfo.getLimitCount());
		if (nLimit > 0 && m_nBuyCount + 1 > nLimit - getIntValue(m_cheapInfo.getSelfBoughtCount())) {
			ToastUtil.shortShow(R.string.str_cheap_beyond_limitcount);
			return;
		}
		int nTotal = getIntValue(m_cheapInfo.getTotalCount());
		// Same rule for stock: total 100 with 99 sold allows 1, so plus at 1 shows the
		// out-of-stock tip.
		if (nTotal > 0 && m_nBuyCount + 1 > nTotal - getIntValue(m_cheapInfo.getBoughtCount())) {
			ToastUtil.shortShow(R.string.str_add_out_of_stock_tip);
			return;
		}
		++m_nBuyCount;
		updateCount();
	}
	
	/**
	 * Maps a null server field to 0, which the callers treat as not set.
	 */
	private int getIntValue(Integer nValue) {
		return (nValue == null) ? 0 : nValue;
	}
	
	private void updateCount() {
		m_txtCount.setText(String.valueOf(m_nBuyCount));
		// Recomputed from the unit price string on every count change and rounded half up to two
		// places, e.g. "9.90" times 3 gives "29.70".
		m_strTotal = new BigDecimal(m_cheapInfo.getUnitPrice()).multiply(new BigDecimal(m_nBuyCount)).setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		m_txtTotal.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_total_fee),
				DYUtils.getMoneyDesc(m_strTotal)));
	}
	
	private void updateConsignee() {
		// With no consignee the prompt goes in the name slot and the rest is blanked; doBuy
		// refuses to order in this state.
		if (m_consignee == null) {
			m_txtConsigneeName.setText(R.string.str_need_set_consignee_info);
			m_txtConsigneePhone.setText("");
			m_txtConsigneeAddr.setText("");
		} else {
			m_txtConsigneeName.setText(m_consignee.getConsigneeName());
			m_txtConsigneePhone.setText(m_consignee.getConsigneePhone());
			m_txtConsigneeAddr.setText(m_consignee.getConsigneeAddr());
		}
	}
	
	// 下单：余额可用时先进入钱包支付界面
	private void doBuy() {
		if (m_bIsBuying)
			return;
		if (m_consignee == null) {
			ToastUtil.shortShow(R.string.str_need_set_consignee_info);
			return;
		}
		// An unstarted flag of 1 blocks the order locally; the reply handler also maps the
		// server's not-started code to the same tip.
		if (1 == getIntValue(m_cheapInfo.getUnstarted())) {
			ToastUtil.shortShow(R.string.str_cheap_buytime_notarrived);
			return;
		}
		String strRemainChange = SysConfigInfo.get().GetCurUserRemainChange();
		// The wallet step is offered only with a withdraw password and a non-empty positive
		// balance; otherwise the order is sent at once with wallet amount "0". On the wallet
		// branch m_bIsBuying stays false until the order is actually sent.
		if (SysConfigInfo.get().isCurUserHaveWithdrawPsw() && strRemainChange != null && !strRemainChange.isEmpty()
				&& new BigDecimal(strRemainChange).signum() > 0) {
			DYWalletPayManager.get().setNeedPayFee(m_strTotal);
			DYWalletPayManager.get().setListener(m_walletPayListener);
			DYSwitchViewManager.get().ShowChildModuleView(DYWalletPayView.ID_MODULE_VIEW, true);
		} else {
			doCreateOrder("0");
		}
	}
	
	// 生成订单
	private void doCreateOrder(String strWalletPay) {
		m_strWalletPay = strWalletPay;
		m_bIsBuying = true;
		DoLoadLogoShow(R.string.str_sending_data);
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetCheapIDParamName(), String.valueOf(m_cheapInfo.getCheapID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetBuyCountParamName(), String.valueOf(m_nBuyCount)));
		// Name and address go through GeneralUtil.TransDisplayStringToDB before sending; phone,
		// IDs and amounts are sent as they are.
		params.add(new BasicNameValuePair(SysConfigInfo.GetNameParamName(), GeneralUtil.TransDisplayStringToDB(m_consignee.getConsigneeName())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetPhoneNumberParamName(), m_consignee.getConsigneePhone()));
		params.add(new BasicNameValuePair(SysConfigInfo.GetAddrParamName(), GeneralUtil.TransDisplayStringToDB(m_consignee.getConsigneeAddr())));
		params.add(new BasicNameValuePair(SysConfigInfo.getWalletPayParamName(), m_strWalletPay));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		// A request that cannot be sent ends the purchase right away so the guard and waiting
		// dialog are released.
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfCreateCheapOrder(), params,
				MSG_NEWCHEAPORDER_ORDER_FINISHED, MSG_NEWCHEAPORDER_ORDER_FAILED)) {
			endBuy(R.string.str_request_buy_failed);
		}
	}
	
	/**
	 * Used only by the confirm request; m_strOrderID must already be set from the create-order
	 * reply.
	 */
	private List<BasicNameValuePair> getOrderParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetOrderIDParamName(), m_strOrderID));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		return params;
	}
	
	/**
	 * Single exit from the buying state: hides the waiting dialog, re-enables doBuy and shows the
	 * given tip.
	 */
	private void endBuy(int nTipID) {
		DoLoadLogoHide();
		m_bIsBuying = false;
		ToastUtil.shortShow(nTipID);
	}
	
	private void DoLoadLogoShow(int infoID) {
		m_waitingDlg.start(DYMainActivity.m_mainActivity, false, null,
				DYMainActivity.m_mainActivity.getResources().getString(infoID));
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
		return m_orderRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// Marks the root as showing and forwards the show to the title bar; afterHideModuleView
		// undoes both.
		DYSwitchViewManager.get().setBottomValid(false);
		m_orderRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	
	// 从钱包支付界面返回后再下单
	@Override
	public void afterShowAnimation() {
		if (m_strPendingWalletPay != null) {
			// The pending value is cleared before ordering so a later showing of this view cannot
			// send the same order again.
			String strWalletPay = m_strPendingWalletPay;
			m_strPendingWalletPay = null;
			doCreateOrder(strWalletPay);
		}
	}
	
	@Override
	public void afterHideModuleView() {
		m_orderRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	@Override
	public boolean backBtnPressed() {
		// Drops the address select listener so a selection made after leaving does not update this
		// view.
		DYConsigneeManager.get().setSelectListener(null);
		return false;
	}
	
	// 显示当前商品，读取默认收货地址
	@Override
	public void forceRefresh() {
		// Quantity resets to 1 and consignee to null on each refresh, so nothing from a previous
		// item carries over.
		m_cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
		m_txtName.setText(m_cheapInfo.getCheapName());
		m_txtPrice.setText(DYUtils.getMoneyDesc(m_cheapInfo.getUnitPrice()));
		String strOriginalPrice = m_cheapInfo.getOriginalPrice();
		m_txtOriginalPrice.setVisibility(GeneralUtil.IsEmptyString(strOriginalPrice) ? View.GONE : View.VISIBLE);
		m_txtOriginalPrice.setText(DYUtils.getMoneyDesc(strOriginalPrice));
		m_nBuyCount = 1;
		updateCount();
		
		m_consignee = null;
		updateConsignee();
		// The URL template is formatted with the current user ID; if the request cannot be sent
		// only a toast is shown and the prompt stays.
		String strUrl = String.format(SysConfigInfo.GetURLOfGetConsigneeList(), SysConfigInfo.get().GetCurUserID());
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, strUrl, null,
				MSG_NEWCHEAPORDER_GETCONSIGNEE_FINISHED, MSG_NEWCHEAPORDER_GETCONSIGNEE_FAILED))
			ToastUtil.shortShow(R.string.str_fail_get_consignee_info);
	}
	
	/**
	 * Only the back item reacts; the other touch callbacks are empty.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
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

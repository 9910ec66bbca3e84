/*
 * Lists the pending property fees for the current user's room, filtered by a fee type chosen in a
 * dialog, and pays all listed fees as one order. forceRefresh empties the list and requests the
 * fees, and mHandler stores them and recomputes the total through updateChargeList, which also
 * refreshes ChargeAdapter. Paying follows an optional wallet pay view whose amount waits in
 * m_strPendingWalletPay until afterShowAnimation, then a POST that creates the fee order, the pay
 * service for what the wallet does not cover, and an order-status check; endPay closes every path.
 * The history bar item opens the pay record view.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWalletPayManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.bean.SCErrorCode;
import com.brasarel.bean.SCPropertyChargeInfo;
import com.brasarel.bean.SCPropertyPayPreRetInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import payservice.PayService;

/// 物业缴费界面：当前房间的待缴费用，生成缴费订单，钱包或支付服务支付
public class DYPropertyChargeView extends DYBaseModuleView {
	/**
	 * Comes from the class object's hash, so it is fixed for the life of the process.
	 */
	public final static int ID_MODULE_VIEW = DYPropertyChargeView.class.hashCode();
	
	private SGRelativeLayout m_chargeRoot = null;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	private SGBarView.SGBarItem m_historyItem = null;
	private TextView m_txtTypeName = null;
	private TextView m_txtTotalFee = null;
	/**
	 * Reads m_listCharges directly, so each replacement of the list must be followed by
	 * notifyDataSetChanged, which updateChargeList does.
	 */
	private ChargeAdapter m_adapter = new ChargeAdapter();
	
	/**
	 * Replaced rather than cleared on each load, and emptied after a confirmed payment so doPay
	 * refuses until the next refresh.
	 */
	private List<SCPropertyChargeInfo> m_listCharges = new ArrayList<SCPropertyChargeInfo>();
	/**
	 * Also the selected row in the type dialog, because that dialog lists type codes 0 through
	 * PROPCHARGE_TYPE_HEATING in order.
	 */
	private int m_nCurFeeType = 0;				// 费用类型，0为全部
	/**
	 * Sum of the listed fees from updateChargeList, then replaced by the server's total from the
	 * fee-order reply; sent as the order total and used for the pay-service remainder.
	 */
	private String m_strTotalFee = "0";			// 待缴总额
	private String m_strWalletPay = "0";		// 钱包支付金额
	private String m_strOrderID = null;			// 缴费订单号
	private String m_strPendingWalletPay = null;	// 钱包支付界面返回后待下单的钱包支付金额
	/**
	 * Set in doCreateFeeOrder and cleared only by endPay, so repeated taps on pay are ignored
	 * mid-request.
	 */
	private boolean m_bIsPaying = false;		// 是否正在缴费
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private final int MSG_PROPCHARGEVIEW_GETCHARGES_FINISHED = 1;
	private final int MSG_PROPCHARGEVIEW_GETCHARGES_FAILED = 2;
	private final int MSG_PROPCHARGEVIEW_ORDER_FINISHED = 3;
	private final int MSG_PROPCHARGEVIEW_ORDER_FAILED = 4;
	private final int MSG_PROPCHARGEVIEW_MAKESURE_FINISHED = 5;
	private final int MSG_PROPCHARGEVIEW_MAKESURE_FAILED = 6;
	
	/**
	 * Each request hands one finished and one failed code to DYUtils.SendHttpMission; callbacks
	 * run on the looper of the thread that constructs this view.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROPCHARGEVIEW_GETCHARGES_FINISHED: {
				// The loading dialog started by forceRefresh is hidden first on both outcomes of
				// the fee request.
				DoLoadLogoHide();
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn()) {
					ToastUtil.shortShow(R.string.str_fail_get_charges);
					break;
				}
				// A successful reply whose data is not a List still yields an empty list, so old
				// fees are never kept; the empty case gets its own toast.
				m_listCharges = new ArrayList<SCPropertyChargeInfo>();
				if (retData.getObjectData() instanceof List)
					m_listCharges.addAll((List<SCPropertyChargeInfo>) retData.getObjectData());
				if (m_listCharges.isEmpty())
					ToastUtil.shortShow(R.string.str_no_charges);
				updateChargeList();
				break;
			}
			case MSG_PROPCHARGEVIEW_GETCHARGES_FAILED:
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_fail_get_charges);
				break;
			case MSG_PROPCHARGEVIEW_ORDER_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || !(retData.getObjectData() instanceof SCPropertyPayPreRetInfo)) {
					// An unparseable reply gets code 0; codes for an order already submitted,
					// already paid by others, failed timestamp or fee checks, and low balance each
					// have a tip, and all others get the generic one.
					int nRetCode = (retData == null) ? 0 : retData.getRetCode();
					if (SCErrorCode.SC_ERROR_FAIL_TRADE_ITEM_SUBMITTED == nRetCode)
						endPay(R.string.str_feeorder_occupied);
					else if (SCErrorCode.SC_ERROR_FAIL_TRADE_ITEM_PAID == nRetCode)
						endPay(R.string.str_feeorder_payed_byothers);
					else if (SCErrorCode.SC_ERROR_FAIL_TIMESTAMP_CHECK == nRetCode || SCErrorCode.SC_ERROR_FAIL_FEE_CHECK == nRetCode)
						endPay(R.string.str_request_order_data_invalid);
					else if (SCErrorCode.SC_ERROR_REMAINCHANGE_NOTENOUGH == nRetCode)
						endPay(R.string.str_not_enough_change);
					else
						endPay(R.string.str_failed_to_propfee_request_order);
					break;
				}
				SCPropertyPayPreRetInfo retInfo = (SCPropertyPayPreRetInfo) retData.getObjectData();
				m_strOrderID = retInfo.getOrderID();
				if (retInfo.getTotalFee() != null)
					m_strTotalFee = retInfo.getTotalFee();
				// 钱包未付部分由支付服务支付
				BigDecimal remain = new BigDecimal(m_strTotalFee).subtract(new BigDecimal(m_strWalletPay));
				if (remain.signum() > 0 && !PayService.pay(SCCommonParam.ALIPAY_ORDER_TYPE_PROPERTYPAY, m_strOrderID, remain.toString())) {
					// 未支付：取消该订单
					DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_DELETE, String.format(SysConfigInfo.GetURLOfCancelOrder(), m_strOrderID), null, 0, 0);
					endPay(R.string.str_failed_to_pay);
					break;
				}
				DoLoadLogoShow(R.string.str_syncing_pay_info);
				// Confirmation asks for the order status by ID, formatted into the URL, with no
				// parameters.
				if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, String.format(SysConfigInfo.GetURLOfGetOrderStatus(), m_strOrderID), null,
						MSG_PROPCHARGEVIEW_MAKESURE_FINISHED, MSG_PROPCHARGEVIEW_MAKESURE_FAILED)) {
					endPay(R.string.str_cannot_confirm_pay);
				}
				break;
			}
			case MSG_PROPCHARGEVIEW_ORDER_FAILED:
				endPay(R.string.str_failed_to_propfee_request_order);
				break;
			case MSG_PROPCHARGEVIEW_MAKESURE_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn()) {
					endPay(R.string.str_payverify_failed);
					break;
				}
				// The cached balance is lowered only after a confirmed payment that used a
				// positive wallet amount.
				if (new BigDecimal(m_strWalletPay).signum() > 0)
					SysConfigInfo.get().DecreaseCurUserRemainChange(m_strWalletPay);
				endPay(R.string.str_pay_finished);
				// 所列费用均已缴
				m_listCharges = new ArrayList<SCPropertyChargeInfo>();
				// Recomputing on the empty list sets the total to "0.00", and doPay then refuses
				// to pay these fees again.
				updateChargeList();
				break;
			}
			case MSG_PROPCHARGEVIEW_MAKESURE_FAILED:
				endPay(R.string.str_cannot_confirm_pay);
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
	
	@Override
	public void createModuleView(Context context) {
		// Builds the widget tree and wires the bar, type selector, list and pay button; the fees
		// are loaded by forceRefresh.
		m_chargeRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_charge, null);
		
		m_titleBar = (SGBarView) m_chargeRoot.findViewById(R.id.prop_charge_view_titlebar);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_charge));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		m_historyItem = new SGBarView.SGBarItem(context);
		m_historyItem.SetImageID(R.drawable.sc_propcharge_history, R.drawable.sc_propcharge_history);
		m_titleBar.AddBarItem(m_historyItem, 3);
		
		m_txtTypeName = (TextView) m_chargeRoot.findViewById(R.id.prop_charge_view_typename_text);
		// Shows the initial type's name; it changes only when the dialog picks a different type.
		m_txtTypeName.setText(DYUtils.getChargeTypeDesc(m_nCurFeeType));
		m_chargeRoot.findViewById(R.id.prop_charge_view_typelayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doChangeType();
			}
		});
		
		((ListView) m_chargeRoot.findViewById(R.id.prop_charge_view_list)).setAdapter(m_adapter);
		m_txtTotalFee = (TextView) m_chargeRoot.findViewById(R.id.prop_charge_view_bottom_totalfee);
		
		Button btnPay = (Button) m_chargeRoot.findViewById(R.id.prop_charge_view_bottom_pay_btn);
		btnPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPay();
			}
		});
	}
	
	// 选择费用类型
	private void doChangeType() {
		DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		List<String> listItems = new ArrayList<String>();
		// One row per type code from 0 to PROPCHARGE_TYPE_HEATING, so a row's index equals its
		// type code and which can be stored directly.
		for (int nType = 0; nType <= SCPropertyChargeInfo.PROPCHARGE_TYPE_HEATING; ++nType)
			listItems.add(DYUtils.getChargeTypeDesc(nType));
		dialog.setSingleChoiceItems(listItems, m_nCurFeeType, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking the current type again does nothing; a new type reloads the list through
				// forceRefresh.
				if (which != m_nCurFeeType) {
					m_nCurFeeType = which;
					m_txtTypeName.setText(DYUtils.getChargeTypeDesc(m_nCurFeeType));
					forceRefresh();
				}
			}
		});
		dialog.show();
	}
	
	private void updateChargeList() {
		// Adds each fee's total as given and rounds once at the end, half up to two places:
		// "120.5" and "30.255" give 150.755, stored as "150.76"; an empty list gives "0.00".
		BigDecimal total = new BigDecimal(0);
		for (SCPropertyChargeInfo info : m_listCharges)
			total = total.add(new BigDecimal(info.getTotalFee()));
		m_strTotalFee = total.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		m_txtTotalFee.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_total_fee),
				DYUtils.getMoneyDesc(m_strTotalFee)));
		m_adapter.notifyDataSetChanged();
	}
	
	// 缴费：余额可用时先进入钱包支付界面
	private void doPay() {
		if (m_bIsPaying)
			return;
		// The list is also empty while loading, since forceRefresh clears it first, so no payment
		// starts before the fees arrive.
		if (m_listCharges.isEmpty()) {
			ToastUtil.shortShow(R.string.str_no_charges);
			return;
		}
		String strRemainChange = SysConfigInfo.get().GetCurUserRemainChange();
		// The wallet step is offered only with a withdraw password and a non-empty positive
		// balance; otherwise the order is created at once with wallet amount "0".
		if (SysConfigInfo.get().isCurUserHaveWithdrawPsw() && strRemainChange != null && !strRemainChange.isEmpty()
				&& new BigDecimal(strRemainChange).signum() > 0) {
			DYWalletPayManager.get().setNeedPayFee(m_strTotalFee);
			DYWalletPayManager.get().setListener(m_walletPayListener);
			DYSwitchViewManager.get().ShowChildModuleView(DYWalletPayView.ID_MODULE_VIEW, true);
		} else {
			doCreateFeeOrder("0");
		}
	}
	
	// 生成缴费订单
	private void doCreateFeeOrder(String strWalletPay) {
		m_strWalletPay = strWalletPay;
		m_bIsPaying = true;
		DoLoadLogoShow(R.string.str_create_fee_order);
		
		String strFeeIDs = "";
		// Joins fee IDs with commas in list order, e.g. IDs 7 and 9 give "7,9", so every listed
		// fee goes into the one order.
		for (SCPropertyChargeInfo info : m_listCharges)
			strFeeIDs = strFeeIDs.isEmpty() ? String.valueOf(info.getFeeID()) : strFeeIDs + "," + info.getFeeID();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetPropFeeIdsParamName(), strFeeIDs));
		params.add(new BasicNameValuePair(SysConfigInfo.GetPropFeeTotalParamName(), m_strTotalFee));
		params.add(new BasicNameValuePair(SysConfigInfo.GetPropFeeUserParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		params.add(new BasicNameValuePair(SysConfigInfo.getWalletPayParamName(), m_strWalletPay));
		// A request that cannot be sent ends the payment right away so the guard and waiting
		// dialog are released.
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_POST, SysConfigInfo.GetURLOfPayPropertyFee(), params,
				MSG_PROPCHARGEVIEW_ORDER_FINISHED, MSG_PROPCHARGEVIEW_ORDER_FAILED)) {
			endPay(R.string.str_failed_to_propfee_request_order);
		}
	}
	
	/**
	 * Single exit from the paying state: hides the waiting dialog, re-enables doPay and shows the
	 * given tip.
	 */
	private void endPay(int nTipID) {
		DoLoadLogoHide();
		m_bIsPaying = false;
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
		return m_chargeRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		// Marks the root as showing and forwards the show to the title bar; afterHideModuleView
		// undoes both.
		DYSwitchViewManager.get().setBottomValid(false);
		m_chargeRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	
	// 从钱包支付界面返回后再下单
	@Override
	public void afterShowAnimation() {
		if (m_strPendingWalletPay != null) {
			// The pending value is cleared before ordering so a later showing of this view cannot
			// create the same order again.
			String strWalletPay = m_strPendingWalletPay;
			m_strPendingWalletPay = null;
			doCreateFeeOrder(strWalletPay);
		}
	}
	
	@Override
	public void afterHideModuleView() {
		m_chargeRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	// 读取当前房间的待缴费用
	@Override
	public void forceRefresh() {
		// Clears the list and total before loading, so fees from another type or room are never
		// shown or paid.
		m_listCharges = new ArrayList<SCPropertyChargeInfo>();
		updateChargeList();
		DoLoadLogoShow(R.string.str_loading_data);
		// The URL template is formatted with the current room ID and the selected fee type.
		String strUrl = String.format(SysConfigInfo.GetURLOfGetChargeList(), SysConfigInfo.get().GetCurUserRoomID(), m_nCurFeeType);
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, strUrl, null,
				MSG_PROPCHARGEVIEW_GETCHARGES_FINISHED, MSG_PROPCHARGEVIEW_GETCHARGES_FAILED)) {
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_fail_get_charges);
		}
	}
	
	/**
	 * Row views over m_listCharges, indexed by position; item IDs are just positions.
	 */
	private class ChargeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return m_listCharges.size();
		}
		
		@Override
		public Object getItem(int position) {
			return m_listCharges.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused and only a missing one is inflated; every field is
			// rewritten, so no old data survives recycling.
			if (convertView == null)
				convertView = LayoutInflater.from(DYMainActivity.m_mainActivity).inflate(R.layout.layout_property_charge_list, null);
			SCPropertyChargeInfo info = m_listCharges.get(position);
			// A null fee type is treated as 0 and gets that type's description, units and labels.
			int nType = (info.getFeeType() == null) ? 0 : info.getFeeType();
			((TextView) convertView.findViewById(R.id.propcharge_list_item_typename_text)).setText(DYUtils.getChargeTypeDesc(nType));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_typeprice_text)).setText(DYUtils.getMoneyDesc(info.getTotalFee()));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_unitprice_text)).setText(String.format(
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unitprice),
					DYUtils.getMoneyDesc(info.getFeeUnitPrice(), DYUtils.getChargeTypePriceUnit(nType))));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_duration_text)).setText(String.format(
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_duration), info.getFeeDuration()));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_costamount_label)).setText(DYUtils.getChargeTypeLabel(nType));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_costamount_text)).setText(
					String.format("%s %s", info.getCostAmount(), DYUtils.getChargeTypeUnit(nType)));
			((TextView) convertView.findViewById(R.id.propcharge_list_item_memo_text)).setText(String.format(
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_memo), info.getFeeDesc() == null ? "" : info.getFeeDesc()));
			return convertView;
		}
	}
	
	/**
	 * The back item goes back and the history item opens the pay record view; the other callbacks
	 * are empty.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if (item == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			} else if (item == m_historyItem) {
				DYSwitchViewManager.get().ShowChildModuleView(DYPropertyPayRecordView.ID_MODULE_VIEW, true);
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

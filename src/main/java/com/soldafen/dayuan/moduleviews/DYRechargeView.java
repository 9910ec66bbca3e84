/*
 * Lets the signed-in user top up the wallet in three steps. The typed amount is checked, then a
 * signed GET creates a recharge order, the order is paid through PayService, and a second GET asks
 * the server to confirm the payment. Every network reply comes back as a message to mHandler,
 * which runs the steps in order. m_strAmount and m_strOrderID carry the amount and the order
 * number from one step to the next. m_bIsRecharging blocks a second tap while a recharge is
 * running. Every ending path goes through endRecharge, which hides the waiting dialog, clears that
 * flag and shows a toast.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCommonParam;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

import payservice.PayService;

/// 钱包充值界面：输入金额，生成充值订单，通过支付服务支付，再向服务器确认
public class DYRechargeView extends DYBaseModuleView {
	/**
	 * The ID is the class's hash code, so every instance has the same value, and other code
	 * compares against it to know which view is shown.
	 */
	public final static int ID_MODULE_VIEW = DYRechargeView.class.hashCode();
	
	private SGRelativeLayout m_rechargeRoot = null;
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	private SGBackgroundEditText m_editAmount = null;
	
	private String m_strAmount = null;		// 充值金额
	private String m_strOrderID = null;		// 充值订单号
	private boolean m_bIsRecharging = false;	// 是否正在充值
	
	/**
	 * One dialog is reused for every step; DoLoadLogoShow restarts it with new text and
	 * DoLoadLogoHide stops it.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * These are the success and failure codes given to SendHttpMission, and handleMessage switches
	 * on them. The cancel request passes 0 for both, which matches no case, so its reply is
	 * dropped.
	 */
	private final int MSG_RECHARGEVIEW_ORDER_FINISHED = 1;
	private final int MSG_RECHARGEVIEW_ORDER_FAILED = 2;
	private final int MSG_RECHARGEVIEW_MAKESURE_FINISHED = 3;
	private final int MSG_RECHARGEVIEW_MAKESURE_FAILED = 4;
	
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECHARGEVIEW_ORDER_FINISHED: {
				// msg.obj holds the reply text. A failed parse, an unsuccessful return or a
				// missing order number all count as a failure to create the order.
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				if (retData == null || !retData.isSuccessfulReturn() || retData.getObjectData() == null) {
					endRecharge(R.string.str_fail_create_recharge_order);
					break;
				}
				// 订单号可为字符串或数字
				m_strOrderID = String.valueOf(retData.getObjectData());
				// The payment gets the order type, the order number from the reply and the amount
				// string exactly as it was checked, e.g. "12.50".
				if (!PayService.pay(SCCommonParam.ALIPAY_ORDER_TYPE_RECHARGE, m_strOrderID, m_strAmount)) {
					// 未支付：取消该充值订单
					DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfCancelRecharge(), getOrderParams(), 0, 0);
					endRecharge(R.string.str_failed_to_pay);
					break;
				}
				// While the server confirms the payment, the dialog text changes from sending to
				// syncing.
				DoLoadLogoShow(R.string.str_syncing_recharge_info);
				// If the confirm request cannot even be sent, the recharge ends here. Otherwise
				// the reply arrives later as MAKESURE_FINISHED or MAKESURE_FAILED.
				if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfRechargeMakeSure(), getOrderParams(),
						MSG_RECHARGEVIEW_MAKESURE_FINISHED, MSG_RECHARGEVIEW_MAKESURE_FAILED)) {
					endRecharge(R.string.str_cannot_confirm_recharge);
				}
				break;
			}
			case MSG_RECHARGEVIEW_ORDER_FAILED:
				endRecharge(R.string.str_fail_create_recharge_order);
				break;
			case MSG_RECHARGEVIEW_MAKESURE_FINISHED: {
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
				// Only a parsed, successful confirm reply credits the wallet.
				if (retData == null || !retData.isSuccessfulReturn()) {
					endRecharge(R.string.str_rechargeverify_failed);
					break;
				}
				// The local balance is raised by the same amount string the order was created
				// with.
				SysConfigInfo.get().IncreaseCurUserRemainChange(m_strAmount);
				m_editAmount.setText("");
				endRecharge(R.string.str_recharge_finished);
				// endRecharge runs before going back, so the dialog is hidden and the success
				// toast is shown before the view is left.
				DYSwitchViewManager.get().DoBackBtnPressed();
				break;
			}
			case MSG_RECHARGEVIEW_MAKESURE_FAILED:
				endRecharge(R.string.str_cannot_confirm_recharge);
				break;
			}
			// Returning true marks every message as handled, including codes that no case matches.
			return true;
		}
	});
	
	@Override
	public void createModuleView(Context context) {
		m_rechargeRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_recharge, null);
		
		m_titleBar = (SGBarView) m_rechargeRoot.findViewById(R.id.recharge_view_titlebar);
		// m_BarItemListener is a field initialiser, so it is already set by the time this method
		// runs.
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_recharge));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_editAmount = (SGBackgroundEditText) m_rechargeRoot.findViewById(R.id.recharge_view_amount_edit);
		m_editAmount.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_recharge_edit_background_text));
		
		Button btnRecharge = (Button) m_rechargeRoot.findViewById(R.id.recharge_view_btn_recharge);
		btnRecharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doRecharge();
			}
		});
	}
	
	// 充值
	private void doRecharge() {
		// A tap while a recharge is running is ignored and gets no toast.
		if (m_bIsRecharging)
			return;
		// The text is trimmed, so " 5 " is read as "5".
		String strAmount = m_editAmount.getText().toString().trim();
		if (!isValidAmount(strAmount)) {
			ToastUtil.shortShow(R.string.str_invalid_recharge_amount);
			// The bad text is selected, so the next typing replaces it.
			DYUtils.SelectAndMoveToEndInEdit(m_editAmount);
			return;
		}
		DYUtils.collapseSoftInputMethod(null);
		// The amount is stored only after it passes the check; the reply handler reads it later
		// for payment and for the balance.
		m_strAmount = strAmount;
		// The flag is set before the request goes out, so a second tap during the order request
		// returns at once.
		m_bIsRecharging = true;
		DoLoadLogoShow(R.string.str_sending_data);
		
		// 生成充值订单（签名请求）
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The parameters travel only in the query string. addSSLSign gets the plain parameter
		// string and the URL-encoded form, its result is appended after "?", and SendHttpMission
		// gets null as its parameter list.
		params.add(new BasicNameValuePair(SysConfigInfo.GetAmountParamName(), strAmount));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		String strParams = DYUtils.addSSLSign(DYUtils.getParamString(params), URLEncodedUtils.format(params, "UTF-8"));
		if (!DYUtils.SendHttpMission(mHandler, SCHttpMission.HTTP_REQUEST_TYPE_GET, SysConfigInfo.GetURLOfRecharge() + "?" + strParams, null,
				MSG_RECHARGEVIEW_ORDER_FINISHED, MSG_RECHARGEVIEW_ORDER_FAILED)) {
			endRecharge(R.string.str_fail_create_recharge_order);
		}
	}
	
	// 金额至少0.01，最多两位小数
	private boolean isValidAmount(String strAmount) {
		// The amount must be digits, optionally followed by a point and one or two digits. "5",
		// "0.5" and "12.34" pass; ".5", "1.", "1.234", "-1" and "" fail.
		if (!strAmount.matches("\\d+(\\.\\d{1,2})?"))
			return false;
		// BigDecimal compares exactly. "0" and "0.00" pass the pattern but fail here, while "0.01"
		// is accepted.
		return new BigDecimal(strAmount).compareTo(new BigDecimal("0.01")) >= 0;
	}
	
	/**
	 * Both the cancel request and the confirm request use these parameters. m_strOrderID is set
	 * only in the order reply, so this must be called after it.
	 */
	private List<BasicNameValuePair> getOrderParams() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetOrderIDParamName(), m_strOrderID));
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		return params;
	}
	
	/**
	 * This is the one exit for every outcome, success included, so the dialog and the flag are
	 * always reset together.
	 */
	private void endRecharge(int nTipID) {
		DoLoadLogoHide();
		m_bIsRecharging = false;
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
		return m_rechargeRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		DYSwitchViewManager.get().setBottomValid(false);
		m_rechargeRoot.setShowing(true);
		m_titleBar.AfterShow();
	}
	
	@Override
	public void afterHideModuleView() {
		m_rechargeRoot.setShowing(false);
		m_titleBar.AfterHide();
		// The soft keyboard is hidden whenever the view is left, whether by the back item or by
		// the switcher.
		DYUtils.collapseSoftInputMethod(null);
	}
	
	@Override
	public void forceRefresh() {
		// A refresh only clears the field; it does not touch m_bIsRecharging or a recharge that is
		// still running.
		m_editAmount.setText("");
	}
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item is handled; the other bar callbacks are left empty.
			if (item == m_backItem) {
				DYUtils.collapseSoftInputMethod(null);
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

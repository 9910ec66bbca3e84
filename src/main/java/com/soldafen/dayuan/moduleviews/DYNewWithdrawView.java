/*
 * Runs a withdrawal screen. A refresh fetches the user's default payout card, masks its details
 * and shows it. The user can pick another card through the bank card selection view, then submit a
 * withdrawal for the amount typed in. Each HTTP request reports back through mHandler messages,
 * which act only while the matching busy flag (withdrawing or refreshing) is set, and every
 * completion path clears that flag and hides the waiting dialog. createModuleView must run before
 * forceRefresh, initData or the show/hide hooks, because they all use the views it finds.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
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
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBankCardInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DYNewWithdrawView extends DYBaseModuleView {
	/**
	 * Derived from the class hash so the switch manager can tell this module view apart, in the
	 * same way DYSelectBankCardView.ID_MODULE_VIEW is used to open the card picker.
	 */
	public static final int    ID_MODULE_VIEW = DYNewWithdrawView.class.hashCode();
	
	private SGRelativeLayout       m_withdrawRoot = null;
	/**
	 * Fraction of screen height given to the card row, e.g. 0.064 * 1920 = 122.88, plus 0.5 and
	 * truncated gives 123 px.
	 */
	private final float            m_fCardHeightScale = 0.064f;
	/**
	 * Fraction of screen width for the right arrow image, e.g. 0.0533 * 1080 = 57.56, plus 0.5
	 * gives 58 px.
	 */
	private final float            m_fRightArrowImageWidthScale = 0.0533f;
	private LinearLayout           m_layoutCard = null;
	private TextView               m_txtCard = null;
	private SGBackgroundEditText   m_editAmount = null;
	private Button                 m_btnWithdraw = null;
	
	/**
	 * Set before the withdraw request is queued and cleared on each outcome, so a second tap while
	 * a request is pending is ignored and stray responses are dropped.
	 */
	private boolean                m_bIsWithdrawing = false;
	/**
	 * Normalized amount of the pending withdrawal, kept so doWithdrawFinished can subtract exactly
	 * what was sent; guarded by the same lock as the withdrawing flag.
	 */
	private String                 m_strCurWithdrawAmount = null;
	private ReentrantLock          m_lockWithdrawState = new ReentrantLock();
	
	/**
	 * True while the default-card request is in flight; initData uses it to refuse overlapping
	 * refreshes, and the handler uses it to discard results when no refresh is pending.
	 */
	private boolean                m_bIsRefreshing = false;
	private ReentrantLock          m_lockRefreshState = new ReentrantLock();
	
	/**
	 * Card shown and used for withdrawal; set from the server's default card or from the selection
	 * view, and null until one arrives, in which case doWithdraw refuses to send.
	 */
	private SCBankCardInfo         m_curSelBankCard = null;
	private DYWaitingDialog        m_waitingDlg = new DYWaitingDialog();
	
	private SGBarView              m_titleBar = null;
	private SGBarView.SGBarItem    m_backItem = null;
	
	private final int MSG_WITHDRAWVIEW_INIT_DATA = 0x00000001;
	private final int MSG_WITHDRAWVIEW_REQUEST_FINISHED = 0x0000000b;
	private final int MSG_WITHDRAWVIEW_REQUEST_FAILED = 0x0000000c;
	private final int MSG_WITHDRAWVIEW_GETDEFAULT_FINISHED = 0x0000000d;
	private final int MSG_WITHDRAWVIEW_GETDEFAULT_FAILED = 0x0000000e;
	/**
	 * Network callbacks only post messages here, so JSON parsing, flag changes, dialogs and text
	 * updates all run on the thread that owns this handler's looper rather than on the callback's
	 * thread.
	 */
	private Handler   mHandler = new Handler (new Handler.Callback () {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WITHDRAWVIEW_INIT_DATA:
					initData ();
					break;
					
				case MSG_WITHDRAWVIEW_REQUEST_FINISHED:
					// A response that arrives when no withdrawal is pending is ignored.
					if (!IsWithdrawing ())
						return false;
					SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
					if (retData == null) {
						ToastUtil.shortShow(R.string.str_fail_request_withdraw);
						DoLoadLogoHide ();
						setWithdrawState (false);
						return false;
					}
					if (retData.isSuccessfulReturn ()) {
						// On success the payload is the day count shown in the completion dialog.
						Integer nDays = (Integer) retData.getObjectData();
						DoLoadLogoHide ();
						setWithdrawState (false);
						doWithdrawFinished (nDays);
					} else {
						ToastUtil.shortShow(R.string.str_fail_request_withdraw);
						DoLoadLogoHide ();
						setWithdrawState (false);
						return false;
					}
					break;
					
				case MSG_WITHDRAWVIEW_REQUEST_FAILED:
					if (!IsWithdrawing ())
						return false;
					DoLoadLogoHide ();
					setWithdrawState (false);
					ToastUtil.shortShow(R.string.str_fail_request_withdraw);
					break;
					
				case MSG_WITHDRAWVIEW_GETDEFAULT_FINISHED:
					// Late default-card results are dropped unless a refresh is still marked
					// active.
					if (!isRefreshing ())
						return false;
					SCBaseServerData retDefaultData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
					if (retDefaultData == null || !retDefaultData.isSuccessfulReturn ()) {
						ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
						DoLoadLogoHide ();
						setRefreshState (false);
						return false;
					}
					DoLoadLogoHide ();
					setRefreshState (false);
					m_curSelBankCard = (SCBankCardInfo) retDefaultData.getObjectData();
					if (m_curSelBankCard != null) {
						// Card type 1 is treated as an Alipay account and types 2 and 3 as bank
						// cards, matching how getCurCardText labels them; each gets its own
						// display masking before the text is built.
						if (1 == m_curSelBankCard.getCardType ()) {
							m_curSelBankCard.setAccountNumber (DYUtils.getDisplayAlipayAccountNumber(m_curSelBankCard.getAccountNumber ()));
						} else if (2 == m_curSelBankCard.getCardType ()
								|| 3 == m_curSelBankCard.getCardType ()) {
							m_curSelBankCard.setAccountNumber (DYUtils.getDisplayBankcardAccountNumber(m_curSelBankCard.getAccountNumber ()));
						}
						
						// Name and phone are masked for every card type, whatever its account
						// number format.
						m_curSelBankCard.setAccountName(DYUtils.getDisplayBankcardAccountName(m_curSelBankCard.getAccountName ()));
						m_curSelBankCard.setAccountPhone (DYUtils.getDisplayBankcardPhoneNumber(m_curSelBankCard.getAccountPhone ()));
					}
					updateCardText ();
					break;
					
				case MSG_WITHDRAWVIEW_GETDEFAULT_FAILED:
					if (!isRefreshing ())
						return false;
					DoLoadLogoHide ();
					setRefreshState (false);
					ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
					break;
			}
			
			return true;
		}
	});
	
	private SGBarView.OnBarItemListener   m_BarItemListener = new SGBarView.OnBarItemListener () {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			if (item == m_backItem) {
				// Only the back item, added in createModuleView, triggers navigation; the other
				// bar callbacks do nothing.
				DYSwitchViewManager.get ().DoBackBtnPressed ();
			}
		}

		@Override
		public void onBarTitleTouched() {
			
		}
	};
	
	private DYWaitingDialog.DYWaitingListener     m_waitingGetCardDlgListener = new DYWaitingDialog.DYWaitingListener () {

		@Override
		public void waitingFinished() {
		}

		@Override
		public void waitingCanceled() {
			// Cancelling the loading dialog during the default-card fetch leaves the screen, since
			// a withdrawal cannot go ahead without a card.
			DYSwitchViewManager.get ().DoBackBtnPressed ();
		}
	};
	
	public DYNewWithdrawView () {
		
	}
	
	@Override
	public void createModuleView(Context context) {
		m_withdrawRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newwithdraw, null);
		
		m_titleBar = (SGBarView)m_withdrawRoot.findViewById (R.id.new_withdraw_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams ();
		// Title bar takes 8.33% of screen height, rounded to nearest by the +0.5f; e.g. 1920 *
		// 0.0833 = 159.94, giving 160 px.
		layoutParams.height = (int) ((float) SGContextFactory.getScreenHeight () * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams (layoutParams);
		m_titleBar.InitParams (m_BarItemListener);
		
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remainchange_withdraw));
		
		m_backItem = new SGBarView.SGBarItem (DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap (DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem (m_backItem, 1);
		
		
		LinearLayout mainLayout = (LinearLayout) m_withdrawRoot.findViewById (R.id.new_withdraw_view_edit_layout);
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
		// The content area starts right under the title bar, using the same 0.0833 factor, and
		// fills the rest; on a 1920 px screen the margin is 160 and the height is 1920 * 0.9167 +
		// 0.5 = 1760 px.
		rootParams.topMargin = (int) ((float) SGContextFactory.getScreenHeight () * 0.0833f + 0.5f);
		rootParams.height = (int) ((float) SGContextFactory.getScreenHeight () * (1.0f - 0.0833f) + 0.5f);
		mainLayout.setLayoutParams (rootParams);
		
		m_layoutCard = (LinearLayout) m_withdrawRoot.findViewById(R.id.new_withdraw_view_card_layout);
		LinearLayout.LayoutParams layoutParam = (LinearLayout.LayoutParams) m_layoutCard.getLayoutParams();
		layoutParam.height = (int) (m_fCardHeightScale * (float) SGContextFactory.getScreenHeight() + 0.5f);
		m_layoutCard.setLayoutParams(layoutParam);
		m_txtCard = (TextView) m_withdrawRoot.findViewById (R.id.new_withdraw_view_card_text);
		ImageView imgType = (ImageView) m_withdrawRoot.findViewById (R.id.new_withdraw_view_card_img);
		RelativeLayout.LayoutParams imgLayoutParam = (RelativeLayout.LayoutParams) imgType.getLayoutParams();
		imgLayoutParam.width = (int) (m_fRightArrowImageWidthScale * (float) SGContextFactory.getScreenWidth() + 0.5f);
		imgLayoutParam.height = layoutParam.width;
		imgType.setLayoutParams(imgLayoutParam);
		imgType.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		
		m_layoutCard.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View v) {
				doChangeBankCard ();
			}
			
		});
		m_editAmount = (SGBackgroundEditText) m_withdrawRoot.findViewById (R.id.new_withdraw_view_amount_edit);
		m_btnWithdraw = (Button) m_withdrawRoot.findViewById(R.id.recharge_view_btn_withdraw);
		m_btnWithdraw.setOnClickListener (new View.OnClickListener () {

			@Override
			public void onClick(View arg0) {
				doWithdraw ();
			}
			
		});
	}
	
	/**
	 * These accessors lock only around a single read or write, so each flag value is seen whole
	 * across threads, but a check followed by a set is not one atomic step.
	 */
	private void setWithdrawState (boolean bIsWithdrawing) {
		m_lockWithdrawState.lock ();
		m_bIsWithdrawing = bIsWithdrawing;
		m_lockWithdrawState.unlock ();
	}
	
	private boolean IsWithdrawing () {
		boolean bIsWithdrawing = false;
		m_lockWithdrawState.lock ();
		bIsWithdrawing = m_bIsWithdrawing;
		m_lockWithdrawState.unlock ();
		
		return bIsWithdrawing;
	}
	
	private void setRefreshState (boolean bIsRefreshing) {
		m_lockRefreshState.lock ();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock ();
	}
	
	private boolean isRefreshing () {
		boolean bRet = false;
		m_lockRefreshState.lock ();
		bRet = m_bIsRefreshing;
		m_lockRefreshState.unlock ();
		
		return bRet;
	}
	
	/**
	 * Shares the withdraw lock with the withdrawing flag so the amount and the flag are guarded
	 * together.
	 */
	private void setCurWithdrawAmount (String strAmount) {
		m_lockWithdrawState.lock ();
		m_strCurWithdrawAmount = strAmount;
		m_lockWithdrawState.unlock ();
	}
	
	private String getCurWithdrawAmount () {
		String strRet = null;
		m_lockWithdrawState.lock ();
		strRet = m_strCurWithdrawAmount;
		m_lockWithdrawState.unlock ();
		
		return strRet;
	}
	
	/**
	 * Waiting dialog the user cannot dismiss, with no listener; infoID 0 means no custom message,
	 * otherwise it is a string resource ID.
	 */
	private void DoNoCancelLoadLogoShow (int infoID) {
		if (0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, false, null);
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, false, null, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	/**
	 * Cancellable variant that reports cancel to waitingListener; infoID 0 falls back to the
	 * generic loading-data text.
	 */
	private void DoLoadLogoShow (DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if (0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide () {
		m_waitingDlg.stop();
	}
	
	/**
	 * Accepts a non-empty number with at most two digits after the first '.' and a value of at
	 * least 0.01. For example "12.345" gives 6 - 2 - 1 = 3 decimals and is rejected, "0.005"
	 * compares as -1 against 0.01 and is rejected, "abc" fails parsing and is rejected, and
	 * "12.34" passes.
	 */
	private boolean isValidAmount (String strAmount) {
		if (strAmount == null || strAmount.length() <= 0)
			return false;
		int nPos = strAmount.indexOf(".");
		if (nPos > 0 ) {
			if (strAmount.length() - nPos - 1 > 2) {
				return false;
			}
		}
		
		BigDecimal recharge = null;
		try {
			recharge = new BigDecimal (strAmount);
		} catch (NumberFormatException e) {
			return false;
		}
		if (-1 == recharge.compareTo(new BigDecimal ("0.01"))) {
			return false;
		}
		
		return true;
	}
	
	private void doChangeBankCard () {
		// The listener is set on the shared DYBankCardTypeManager singleton before the picker
		// opens, so the picker's finish reports back here and the manager's current card replaces
		// m_curSelBankCard.
		DYBankCardTypeManager.get ().setListener (new DYBankCardTypeManager.SelectBankListener () {

			@Override
			public void onFinished() {
				m_curSelBankCard = DYBankCardTypeManager.get ().getCurBankCard ();
				updateCardText ();
			}

			@Override
			public void onDefaultCardChanged(long defaultCardID) {
				
			}
			
		});
		DYSwitchViewManager.get ().ShowChildModuleView(DYSelectBankCardView.ID_MODULE_VIEW, true);
	}
	
	/**
	 * Builds "name + type label + (number)"; returns an empty string when no card is selected.
	 */
	private String getCurCardText () {
		String strCard = "";
		if (m_curSelBankCard == null)
			return strCard;
		String strCardName = null;
		String strCardType = "";
		String strCardNumber = null;
		if (1 == m_curSelBankCard.getCardType ()) {
			strCardName = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_alipay);
			// For Alipay, a run of asterisks collapses into one, e.g. "ab***cd" gives nPos 2 and
			// nPos1 4, producing "ab*cd".
			int nPos = m_curSelBankCard.getAccountNumber().indexOf("*");
			if (nPos >= 0) {
				int nPos1 = m_curSelBankCard.getAccountNumber().lastIndexOf("*");
				strCardNumber = String.format("%s*%s", m_curSelBankCard.getAccountNumber().substring(0, nPos), 
						m_curSelBankCard.getAccountNumber().substring(nPos1 + 1));
			} else {
				strCardNumber = m_curSelBankCard.getAccountNumber();
			}
		} else {
			strCardName = m_curSelBankCard.getBankName();
			// Type 2 is labelled as a deposit card; any other non-Alipay type gets the credit card
			// label.
			if (2 == m_curSelBankCard.getCardType ()) {
				strCardType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_deposit_card);
			} else {
				strCardType = DYMainActivity.m_mainActivity.getResources().getString(R.string.str_credit_card);
			}
			// Spaces and asterisks are stripped from bank numbers, e.g. "6222 **** 1234" becomes
			// "62221234".
			strCardNumber = m_curSelBankCard.getAccountNumber().replace(" ", "").replace("*", "");
		}
		strCard = String.format("%s%s(%s)", strCardName, strCardType, strCardNumber);
		return strCard;
	}
	
	private void updateCardText () {
		m_txtCard.setText(getCurCardText ());
	}
	
	private void doWithdraw () {
		// The order matters: the busy check, then amount validation, then the card check. The flag
		// is set only after all checks pass, so a rejected tap leaves no state to undo.
		if (IsWithdrawing ())
			return;
		String strAmount = m_editAmount.getText().toString();
		if (!isValidAmount(strAmount)) {
			ToastUtil.shortShow(R.string.str_invalid_recharge_amount);
			return;
		}
		if (m_curSelBankCard == null) {
			ToastUtil.shortShow(R.string.str_invalid_withdraw_card);
			return;
		}
		setWithdrawState (true);
		DoNoCancelLoadLogoShow(R.string.str_sending_data);
		// BigDecimal's toString gives the sent amount a canonical form, e.g. "010.5" becomes
		// "10.5", and that same string is stored for the later balance update.
		BigDecimal amount = new BigDecimal (strAmount);
		amount.setScale(2, BigDecimal.ROUND_HALF_UP);
		strAmount = amount.toString();
		setCurWithdrawAmount(strAmount);
		// A false return means the request was never queued, so no handler message will come to
		// clear the flag or hide the dialog; this branch does it instead.
		if (!doRequestOrder (strAmount)) {
			setWithdrawState (false);
			DoLoadLogoHide ();
			ToastUtil.shortShow(R.string.str_fail_request_withdraw);
		}
	}
	
	/**
	 * Returns true only if the worker accepted the mission. A bad URL or any other exception is
	 * printed and yields false, leaving cleanup to the caller.
	 */
	private boolean doRequestOrder (String strAmount) {
		boolean bRet = false;
		
		String strHttpAddr = SysConfigInfo.GetURLOfRequestWithdraw();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The query carries the amount, the selected card's ID and the current user ID, UTF-8
		// URL-encoded.
		params.add(new BasicNameValuePair(SysConfigInfo.GetAmountParamName(), strAmount));
		params.add (new BasicNameValuePair (SysConfigInfo.GetCardIDParamName(), String.valueOf(m_curSelBankCard.getCardID ())));
		params.add(new BasicNameValuePair (SysConfigInfo.GetUserIDParamName(), String.valueOf (SysConfigInfo.get().GetCurUserID())));
		SCHttpMission mission = new SCHttpMission ();
		String strTmpParam = DYUtils.getParamString(params);
		String urlParam = URLEncodedUtils.format(params, "UTF-8");
		// DYUtils.addSSLSign receives both the plain parameter string and the encoded query, and
		// its result becomes the final query string.
		urlParam = DYUtils.addSSLSign(strTmpParam, urlParam);
		try {
			URL httpurl = new URL (strHttpAddr + "?" + urlParam);
			mission.setUseSSL (true);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener (new SCMissionListener () {
		
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// Both a failed transfer and a cancelled mission post the same failure
					// message, so the handler has one cleanup path.
					if (succesed) {
						String strInfo = new String (mission.getHttpData());
						mHandler.obtainMessage(MSG_WITHDRAWVIEW_REQUEST_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_WITHDRAWVIEW_REQUEST_FAILED, null).sendToTarget();
					}
				}
		
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_WITHDRAWVIEW_REQUEST_FAILED, null).sendToTarget();
				}
				
			});
			
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_withdrawRoot;
	}
	
	@Override
	public void afterShowModuleView () {
		// Bottom area is turned off while this screen shows.
		m_withdrawRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid (false);
		
	}
	
	@Override
	public void afterHideModuleView () {
		m_withdrawRoot.setShowing (false);
		// Clears the typed amount so the next visit starts empty.
		m_editAmount.setText ("");
	}

	@Override
	public boolean backBtnPressed() {
		return false;
	}
	
	@Override
	public void forceRefresh() {
		// Refresh is posted 260 ms later instead of run inline; repeated calls while a fetch is
		// pending are absorbed by the isRefreshing check in initData.
		mHandler.sendEmptyMessageDelayed (MSG_WITHDRAWVIEW_INIT_DATA, 260);
	}
	
	private void initData () {
		if (isRefreshing ())
			return;
		// Shows the cached remaining balance inside the amount field as background text before the
		// card fetch starts.
		m_editAmount.setBKText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain_change_dollar), DYUtils.formatDecimalNumber(SysConfigInfo.get().GetCurUserRemainChange())));
		m_editAmount.invalidate();
		// The flag is set before the request is queued so an early response is not discarded by
		// the handler's isRefreshing check.
		setRefreshState (true);
		DoLoadLogoShow(m_waitingGetCardDlgListener, 0);
		if (!getDefaultCard ()) {
			DoLoadLogoHide ();
			setRefreshState (false);
			ToastUtil.shortShow(R.string.str_fail_get_specificinfo);
		}
	}

	private boolean getDefaultCard () {
		boolean bRet = false;
		
		// The user ID is put into the configured URL template with String.format.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetDefaultBankCard(), SysConfigInfo.get().GetCurUserID ());
		SCHttpMission mission = new SCHttpMission ();
		
		try {
			URL httpurl = new URL (strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(1);
			mission.setMissionListener (new SCMissionListener () {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int fileSize,
						int downLoadSize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) {
						String strInfo = new String (mission.getHttpData());
						mHandler.obtainMessage(MSG_WITHDRAWVIEW_GETDEFAULT_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_WITHDRAWVIEW_GETDEFAULT_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_WITHDRAWVIEW_GETDEFAULT_FAILED, null).sendToTarget();
				}
			});
			
			// As with the withdraw request, true only means the mission was queued; results come
			// back as GETDEFAULT messages.
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bRet = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	private void doWithdrawFinished (int nDays) {
		String strWithdrawAmount = getCurWithdrawAmount ();
		String strRemainChange = SysConfigInfo.get().GetCurUserRemainChange();
		// The cached balance is lowered locally by the sent amount, e.g. remaining "100.00" plus
		// -30.5 gives "69.50", and stored through UpdateCurUserRemainChange.
		BigDecimal amount = new BigDecimal (strWithdrawAmount).negate ();
		BigDecimal remainChange = new BigDecimal (strRemainChange);
		remainChange = remainChange.add(amount);
		remainChange.setScale (2, BigDecimal.ROUND_HALF_UP);
		strRemainChange = remainChange.toString();
		SysConfigInfo.get().UpdateCurUserRemainChange(strRemainChange);
		// Confirming or cancelling the result dialog both navigate back; the second button does
		// nothing.
		DYCommonPopupDialog dlg = new DYCommonPopupDialog (DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener () {

			@Override
			public void Btn1Clicked() {
				DYSwitchViewManager.get ().DoBackBtnPressed();
			}

			@Override
			public void Btn2Clicked() {
				
			}

			@Override
			public void DlgCanceld() {
				DYSwitchViewManager.get ().DoBackBtnPressed ();
			}

			@Override
			public void DlgDismissed() {
				
			}
		}, R.style.PopupDialog);
		dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
		// The message format gets the server's day count and the same card text shown on screen.
		String strInfo = String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_request_withdraw_finished), nDays, getCurCardText ());
		dlg.setDlgInfo(strInfo);
		dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm));
		dlg.show ();
	}
}

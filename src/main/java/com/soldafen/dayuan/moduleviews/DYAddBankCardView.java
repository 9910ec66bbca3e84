/*
 * Builds and drives the screen where the user adds a payment card or account. The screen has a
 * card-type row that opens a bank picker, three text fields (account number, account name, phone)
 * and a bottom Add button. Sizes come from fractions of the screen size, and the bottom bar moves
 * when the root layout resizes, such as when the soft keyboard opens. doAddCard validates input,
 * then DoRequestAddBankCard encrypts it and queues an HTTP mission whose callbacks post messages
 * to mHandler, which reports the result. The chosen card type and bank live in the shared
 * DYBankCardTypeManager, which the picker fills and this view resets.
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
import android.widget.ScrollView;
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
import com.soldafen.dayuan.utils.DesUtil;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DYAddBankCardView extends DYBaseModuleView {
	/**
	 * Identifies this screen to DYSwitchViewManager. It comes from the class object's hash, so it
	 * stays fixed for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYAddBankCardView.class.hashCode();
	
	/**
	 * Root of the inflated layout. It is null until createModuleView runs, and every other view
	 * field is found inside it there.
	 */
	private SGRelativeLayout m_newBankcardRoot = null;
	
	/**
	 * Fractions of screen size used in createModuleView. The arrow width is a fraction of screen
	 * width, so on a 720-pixel-wide screen it is 720*0.0533+0.5, which truncates to 38.
	 */
	private final float m_fInfoTypeHeightScale = 0.064f;
	private final float m_fRightArrowImageWidthScale = 0.0533f;
	
	/**
	 * Shared by the initial layout and the resize handler, so the bar keeps the same height when
	 * it is moved.
	 */
	private final float m_fBottomBarHeightScale = 0.068f;
	
	private SGBarView m_titleBar;
	private SGBarView.SGBarItem m_backItem;
	private LinearLayout m_bottomBar;
	private Button m_btnAdd;
	private TextView m_txtCardType; 
	private SGBackgroundEditText m_accountNumberText;
	private SGBackgroundEditText m_accountNameText;
	private SGBackgroundEditText m_phoneEditText;
	
	/**
	 * True from the moment a request is queued until mHandler receives its result. It is read and
	 * written only through IsSending and setSendState, under m_lockSendState.
	 */
	private boolean m_bIsSending = false;
	private ReentrantLock m_lockSendState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Passing 0 selects the generic loading text. Any other value is used as a string resource id.
	 */
	private void DoLoadLogoShow(int infoID) {
		if(0 == infoID) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null,
					DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, null,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * Message codes for mHandler. The first two come from HTTP mission callbacks and the third
	 * from the root layout's size listener.
	 */
	private final int MSG_ADDBANKCARD_FINISHED = 1;
	private final int MSG_ADDBANKCARD_FAILED = 2;
	private final int MSG_ADDBANKCARD_CHANGELAYOUT = 3;
	/**
	 * Built without an explicit Looper, so it is bound to the thread that constructs this view,
	 * and all UI work for results and resizes runs there, whatever thread the HTTP worker calls
	 * back on.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Hides the dialog and clears the sending flag before parsing, so the Add button works
			// again even if the reply can't be parsed.
			case MSG_ADDBANKCARD_FINISHED: {
				DoLoadLogoHide();
				setSendState(false);

				String strInfo = (String) (msg.obj);
				SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strInfo);
				if(null == retData) {
					ToastUtil.shortShow(R.string.str_failed_add_bankcard);
					return false;
				}
				
				// On success the fields are cleared so the next visit starts empty, then the
				// keyboard is closed and the view navigates back.
				if(retData.isSuccessfulReturn()) {
					m_accountNumberText.setText("");
					m_accountNameText.setText("");
					m_phoneEditText.setText("");
										
					ToastUtil.longShow(R.string.str_finished_add_bankcard);
					
					DYUtils.collapseSoftInputMethod(null);
					DYSwitchViewManager.get().DoBackBtnPressed(true);
				}
				else {
					ToastUtil.shortShow(R.string.str_failed_add_bankcard);
				}
			} break;
			case MSG_ADDBANKCARD_FAILED: {
				DoLoadLogoHide();
				setSendState(false);

				ToastUtil.shortShow(R.string.str_failed_add_bankcard);
			} break;
			// arg1 is the height the root should fill. For example, on a 1280-pixel screen with
			// arg1 = 700 the bar height is 87, so the bar's top margin becomes 613 and the bar
			// sits just above the keyboard.
			case	MSG_ADDBANKCARD_CHANGELAYOUT:	{
				int nViewHeight	=	msg.arg1;
				int	nBarHeight	=	(int)((float)(SGContextFactory.getScreenHeight())*m_fBottomBarHeightScale+0.5f);
				
				if(null != m_bottomBar)	{
					RelativeLayout.LayoutParams layoutBar	=	(RelativeLayout.LayoutParams)m_bottomBar.getLayoutParams();
					layoutBar.topMargin		=	nViewHeight	-	nBarHeight;

					layoutBar.height	=	nBarHeight;
					m_bottomBar.setLayoutParams(layoutBar);
				}
			}	break;	
			}
			return true;
		}
	});

	/**
	 * Ignores the first layout pass, when oldh is 0, because createModuleView already placed the
	 * bar for full-screen height.
	 */
	private SGRelativeLayout.RelativeLayoutSizeChangeListener m_layoutSizeChangeListener = new SGRelativeLayout.RelativeLayoutSizeChangeListener() {
		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if(oldh != 0)
			{
				Message	msg	=	new Message();
				msg.what	=	MSG_ADDBANKCARD_CHANGELAYOUT;
				// When the layout grows past 80% of screen height, it snaps to the full screen
				// height. For example, 1200 of 1280 gives 0.9375, so arg1 becomes 1280 and the bar
				// returns to its initial 1193 margin instead of stopping short. Shrinking always
				// uses the new height as-is.
				if(h>oldh) {
					if(((float)h/(int)SGContextFactory.getScreenHeight()) > 0.8f) {
						msg.arg1	=	(int)SGContextFactory.getScreenHeight();
					}
					else {
						msg.arg1	=	h;
					}
				} else {
					msg.arg1	=	h;
				}
				mHandler.sendMessage(msg);
			}
		}
	};
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
			
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts. The keyboard is closed before switching so it doesn't
			// stay over the previous view.
			if(item == m_backItem) {
				DYUtils.collapseSoftInputMethod(null);
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
		
		@Override
		public void onBarTitleTouched() {
			
		}
	};
	
	@Override
	public void createModuleView(Context context) {
		// Must run before any show, hide or refresh call, since those use the views found here.
		m_newBankcardRoot = (SGRelativeLayout)(LayoutInflater.from(context).inflate(R.layout.layout_moduleview_newbankcard, null));
		m_newBankcardRoot.setSizeChangeListener(m_layoutSizeChangeListener);
		
		m_titleBar = (SGBarView)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_titlebar));
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) (m_titleBar.getLayoutParams());
		// On a 1280-pixel screen the title bar is 107 px, the scroll area 1086 px from a 107 px
		// top margin, and the bottom bar 87 px at margin 1193. The fractions 0.0833, 0.8487 and
		// 0.068 sum to 1, so the three parts tile the screen.
		layoutParams.height = (int) ((float) (SGContextFactory.getScreenHeight()) * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_add_bankcard));
		
		m_backItem = new SGBarView.SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 0x01);
        
        m_bottomBar = (LinearLayout)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_bottombar));
        RelativeLayout.LayoutParams layBottomBar = (RelativeLayout.LayoutParams) (m_bottomBar.getLayoutParams());
        // With a screen height of 1280 this gives 1193, and the height below gives 87. The two
        // together fill exactly to the bottom edge.
        layBottomBar.topMargin = (int) ((float) (SGContextFactory.getScreenHeight()) * (1.0f - m_fBottomBarHeightScale) + 0.5f);
        layBottomBar.height = (int) ((float) (SGContextFactory.getScreenHeight()) * m_fBottomBarHeightScale + 0.5f);
        m_bottomBar.setLayoutParams(layBottomBar);
        
        m_btnAdd = (Button)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_bottom_add_btn));
        m_btnAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doAddCard();
			}
		});
        
        ScrollView scroll = (ScrollView)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_scroll));
        RelativeLayout.LayoutParams layoutScroll = (RelativeLayout.LayoutParams) (scroll.getLayoutParams());
        layoutScroll.topMargin = (int)((float)SGContextFactory.getScreenHeight()*0.0833f+0.5f);
        layoutScroll.height = (int)((float)SGContextFactory.getScreenHeight()*0.8487f + 0.5f);
        scroll.setLayoutParams(layoutScroll);
        
        LinearLayout typeLayout = (LinearLayout)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_type_layout));
        LinearLayout.LayoutParams layoutType = (LinearLayout.LayoutParams) (typeLayout.getLayoutParams());
        layoutType.height = (int)((float)SGContextFactory.getScreenHeight()*m_fInfoTypeHeightScale+0.5f);
        typeLayout.setLayoutParams(layoutType);
        
        m_txtCardType = (TextView)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_type_text));
        
        ImageView imgType = (ImageView) (m_newBankcardRoot.findViewById(R.id.new_bankcard_view_type_img));
        RelativeLayout.LayoutParams layoutImgType = (RelativeLayout.LayoutParams) (imgType.getLayoutParams());
        layoutImgType.width = (int)((float)SGContextFactory.getScreenWidth()*m_fRightArrowImageWidthScale+0.5f);
        layoutImgType.height = layoutType.width;
        imgType.setLayoutParams(layoutImgType);
        imgType.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
        
        // Tapping the type row opens the bank picker. The label is refreshed when the picker
        // reports it has finished.
        typeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doChangeType();
			}
		});
        
        m_accountNumberText = (SGBackgroundEditText)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_accountnumber_edit));
        m_accountNumberText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_accountnumber_bk_text));
        
        m_accountNameText = (SGBackgroundEditText)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_accountname_edit));
        m_accountNameText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_accountname_bk_text));
        
        m_phoneEditText = (SGBackgroundEditText)(m_newBankcardRoot.findViewById(R.id.new_bankcard_view_phone_edit));
        m_phoneEditText.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_bankcard_phone_bk_text));
	}	
	
	/**
	 * Registers the callback on the shared manager before showing the picker. The picker writes
	 * the selection into that manager, and onFinished only redraws the label from it.
	 */
	private void doChangeType() {
		DYBankCardTypeManager.get().setListener(new DYBankCardTypeManager.SelectBankListener() {
			
			@Override
			public void onFinished() {
				updateCardTypeDesc();
			}

			@Override
			public void onDefaultCardChanged(long defaultCardID) {
				
			}
		});
		DYSwitchViewManager.get().ShowChildModuleView(DYSelectBankView.ID_MODULE_VIEW, true);
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_newBankcardRoot;
	}

	/**
	 * Bottom navigation is switched off while this screen is up, and the root is marked as
	 * showing.
	 */
	@Override
	public void afterShowModuleView() {
		DYSwitchViewManager.get().setBottomValid(false);
		m_newBankcardRoot.setShowing(true);
		m_titleBar.AfterShow();
	}

	@Override
	public void afterHideModuleView() {
		m_newBankcardRoot.setShowing(false);
		m_titleBar.AfterHide();
		
		DYUtils.collapseSoftInputMethod(null);
	}
	
	@Override
	public void afterShowAnimation() {
		
	}

	/**
	 * Clears the selected type and redraws the label, so the next visit starts with the
	 * choose-type prompt. The false result is returned to the caller of this hook.
	 */
	@Override
	public boolean backBtnPressed() {
		DYBankCardTypeManager.get().setSelCardType(0);
		updateCardTypeDesc();
		
		return false;
	}
	
	/**
	 * The lock makes the flag's updates visible across threads. The flag is set here and cleared
	 * in mHandler or after a failed enqueue.
	 */
	private void setSendState(boolean bIsSending) {
		m_lockSendState.lock();
		m_bIsSending = bIsSending;
		m_lockSendState.unlock();
	}
	
	private boolean IsSending() {
		m_lockSendState.lock();
		boolean bSending = m_bIsSending;
		m_lockSendState.unlock();
		
		return bSending;
	}
	
	private boolean isValidAccountNumber(String strAccountNumber) {
		return true;
	}
	
	/**
	 * Checks run in screen order: card type, account number, name, then phone. Each failure shows
	 * a toast, selects the offending field and stops. Only the phone is trimmed. The account
	 * number and name are sent as typed, apart from the name's conversion below.
	 */
	private void doAddCard() {
		if(DYBankCardTypeManager.get().getSelCardType()<=0) {
			ToastUtil.shortShow(R.string.str_cardtype_cannot_benull);
			return;
		}
		
		String strAccountNumber = m_accountNumberText.getText().toString();
		if(GeneralUtil.IsEmptyString(strAccountNumber)) {
			ToastUtil.shortShow(R.string.str_accountnumber_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_accountNumberText);
			return;
		}
		else if(!isValidAccountNumber(strAccountNumber)) {
			ToastUtil.longShow(R.string.str_accountnumber_not_valid);
			DYUtils.SelectAndMoveToEndInEdit(m_accountNumberText);
			return;
		}
		
		String strAccountName = m_accountNameText.getText().toString();
		if(GeneralUtil.IsEmptyString(strAccountName)) {
			ToastUtil.shortShow(R.string.str_accountname_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_accountNameText);
			return;
		}
		
		String strPhoneNumber = m_phoneEditText.getText().toString().trim();
		if(GeneralUtil.IsEmptyString(strPhoneNumber)) {
			ToastUtil.shortShow(R.string.str_accountphone_cannot_benull);
			DYUtils.SelectAndMoveToEndInEdit(m_phoneEditText);
			return;
		}
		else if(!GeneralUtil.isPhoneNumberValid(strPhoneNumber)) {
			ToastUtil.shortShow(R.string.str_phonenumber_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_phoneEditText);
			return;
		}
		// The name is converted after the emptiness check and before encryption, so what is sent
		// is the converted form.
		strAccountName = GeneralUtil.TransDisplayStringToDB(strAccountName);
		
		// If a request is already in flight, the dialog is only shown again and no second request
		// is queued, so repeated taps can't add the card twice.
		if(IsSending()) {
			DoLoadLogoShow(R.string.str_sending_data);
		}
		else {
			DoLoadLogoShow(R.string.str_sending_data);
			setSendState(true);
			
			// A false result means nothing was queued and no callback will arrive. The flag and
			// dialog must therefore be reset here, or the screen would stay blocked.
			if(!DoRequestAddBankCard(strAccountNumber, strAccountName, strPhoneNumber)) {
				setSendState(false);
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failed_add_bankcard);
			}
		}
	}
	
	/**
	 * Returns true only when SCHttpWorker accepts the mission. Any exception while encrypting or
	 * building the request is printed and yields false. The user id and card type go as plain
	 * values, and the three user inputs go DES-encrypted through DesUtil.
	 */
	private boolean DoRequestAddBankCard(String strAccountNumber, String strAccountName, String strPhoneNumber) {
		boolean bRequested = false;
		
		String strHttpAddr = SysConfigInfo.GetURLOfNewCard();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetOwnUserParamName(), String.valueOf(SysConfigInfo.get().GetCurUserID())));
		params.add(new BasicNameValuePair(SysConfigInfo.getCardTypeParamName(), String.valueOf(
					DYBankCardTypeManager.get().getSelCardType())));
		
		try {
			String strEncryptedAccountNumber = DesUtil.encrypt(strAccountNumber);
			params.add(new BasicNameValuePair(SysConfigInfo.GetAccountNumberParamName(), strEncryptedAccountNumber));
			String strEncryptedAccountName = DesUtil.encrypt(strAccountName);
			params.add(new BasicNameValuePair(SysConfigInfo.GetAccountNameParamName(), strEncryptedAccountName));
			String strEncryptedPhone = DesUtil.encrypt(strPhoneNumber);
			params.add(new BasicNameValuePair(SysConfigInfo.GetAccountPhoneParamName(), strEncryptedPhone));
			
			// Card type 1 (Alipay) has no bank
			if(1!=DYBankCardTypeManager.get().getSelCardType()) {
				params.add(new BasicNameValuePair(SysConfigInfo.GetBankIDParamName(), String.valueOf(DYBankCardTypeManager.get().getSelBankID())));
			}
			
			SCHttpMission mission = new SCHttpMission();
			// Parameters are form-encoded as UTF-8 into a single string, which the mission carries
			// as its parameters.
			String urlparam = URLEncodedUtils.format(params,"UTF-8");
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) {
						// The reply bytes are decoded with the platform default charset and handed
						// to mHandler as the message object.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ADDBANKCARD_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_ADDBANKCARD_FAILED, null).sendToTarget();
					}
				}
				
				// A cancelled mission is reported the same way as a failed one, so the flag and
				// dialog are still reset.
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_ADDBANKCARD_FAILED, null).sendToTarget();
				}
			});
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bRequested = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bRequested;
	}
	
	/**
	 * Type 1 shows a fixed label, types 2 and 3 prefix the selected bank's name to the card kind,
	 * and 0 or any other value shows the choose-type prompt.
	 */
	private void updateCardTypeDesc() {
		switch (DYBankCardTypeManager.get().getSelCardType()) {
		case 1:
			m_txtCardType.setText(R.string.str_alipay);
			break;
		case 2:
			m_txtCardType.setText(
					String.format("%s %s", DYBankCardTypeManager.get().getSelBankName(), 
							DYMainActivity.m_mainActivity.getResources().getString(R.string.str_deposit_card)));
			break;
		case 3:
			m_txtCardType.setText(
					String.format("%s %s", DYBankCardTypeManager.get().getSelBankName(), 
							DYMainActivity.m_mainActivity.getResources().getString(R.string.str_credit_card)));
			break;
		default:
			m_txtCardType.setText(R.string.str_choose_cardtype);
			break;
		}
	}

	/**
	 * Clears the type, bank id and bank name in the shared manager, then redraws the label. The
	 * text fields are left unchanged here.
	 */
	@Override
	public void forceRefresh() {
		DYBankCardTypeManager.get().setSelCardType(0);
		DYBankCardTypeManager.get().setSelBankID(0L);
		DYBankCardTypeManager.get().setSelBankName("");
		
		updateCardTypeDesc();
		
		DYUtils.collapseSoftInputMethod(null);
	}
}

/*
 * Runs a phone-number verification screen: the user enters a number, asks the server for a code,
 * then types the code back before moving on. A code request goes out through SCHttpWorker, and its
 * reply comes back to mHandler as a message. The handler keeps the number and the hashed code,
 * then counts down 60 one-second ticks on the request button. doNext checks the typed code against
 * that hash while the countdown runs. The environment value from DYUserLoginInfoBuffManager
 * decides the screen's title and button text, the flag sent with the code request, and whether
 * Next opens another view or saves the number to the server.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.method.KeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.envi.DYWithdrawManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCPhoneVerifyCodeRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYPhoneNumberSetView extends DYBaseModuleView
{
	/**
	 * Identity hash of the Class object, used as this view's key with DYSwitchViewManager; it
	 * stays fixed while the process runs.
	 */
	public static final int ID_MODULE_VIEW = DYPhoneNumberSetView.class.hashCode();
	
	private SGRelativeLayout m_numbersetRoot = null;
	private EditText m_editPhoneNumber = null;
	private EditText m_editVerifyCode = null;
	private Button m_btnGetVerifyCode = null;
	private Button m_btnNext = null;
	/**
	 * Key listener of the number field, set aside while forceRefresh makes the field read-only, so
	 * a later refresh can make it editable again.
	 */
	private KeyListener m_numberKeyListener = null;
	
	/**
	 * Filled only from a successful code reply; doNext compares it with
	 * AndroidHashUtil.quickCreateHash of the typed code, not with the raw text.
	 */
	private String m_strVerifyCode = "";
	private String m_strPhoneNumber = "";
	/**
	 * True from the moment a code request starts until its reply or failure is handled; a reply
	 * that arrives after this is cleared is ignored.
	 */
	private boolean m_bGettingCode = false;
	private ReentrantLock m_lockGetState = new ReentrantLock();
	
	/**
	 * Guards the save request the same way m_bGettingCode guards the code request.
	 */
	private boolean m_bSavingNewNumber = false;
	private ReentrantLock m_lockSaveState = new ReentrantLock();
	
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * Seconds left on the request button; doNext treats zero or less as an expired code, so a code
	 * counts only during the 60-second window.
	 */
	private int m_nCurSecond = 0;
	private final int TIMEINTERVAL_GETVERIFYCODE = 60;
	private final int SEND_MSG_TIMEINTERVAL_GETVERIFYCODE = 1000;
		
	private final int MSG_NUMBERSETVIEW_GETVERCODE_FINISHED = 1;
	private final int MSG_NUMBERSETVIEW_GETVERCODE_FAILED = 2;
	private final int MSG_NUMBERSETVIEW_GETVERIFYCODE_SHOW = 3;
	
	private final int MSG_NUMBERSETVIEW_CHANGENUMBER_FINISHED = 4;
	private final int MSG_NUMBERSETVIEW_CHANGENUMBER_FAILED = 5;
	
	public DYPhoneNumberSetView()
	{
	}
	
	/*創建模塊View
	 */
	@Override
	public void createModuleView(Context context) 
	{
		m_numbersetRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_phonenumber_set, null);
		m_titleBar = (SGBarView) m_numbersetRoot.findViewById(R.id.phonenumber_setview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Title bar takes 0.0833 of screen height, and the main layout below gets the rest: on a
		// 1920 px screen, 1920*0.0833+0.5 gives 160 and 1920*0.9167+0.5 gives 1760, which together
		// fill the screen.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);    
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mobile_phone_number_set));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		  
		LinearLayout layoutMain = (LinearLayout)m_numbersetRoot.findViewById(R.id.phonenumber_setview_main_layout);
    	RelativeLayout.LayoutParams mainParams = (RelativeLayout.LayoutParams)layoutMain.getLayoutParams();
    	mainParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
    	mainParams.height = (int)((SGContextFactory.getScreenHeight() * 0.9167f) + 0.5f);
    	layoutMain.setLayoutParams(mainParams);
    	
    	ScrollView mainScroll = (ScrollView)m_numbersetRoot.findViewById(R.id.phonenumber_setview_scroll);
    	mainScroll.setVerticalFadingEdgeEnabled(false);
    	mainScroll.setVerticalScrollBarEnabled(false);
    	
    	m_editPhoneNumber = (EditText)m_numbersetRoot.findViewById(R.id.phonenumber_setview_inputnumber_edittext);
    	m_editVerifyCode = (EditText)m_numbersetRoot.findViewById(R.id.phonenumber_setview_inputverifycode_edittext);
    	m_btnGetVerifyCode = (Button)m_numbersetRoot.findViewById(R.id.phonenumber_setview_btn_getverifycode);
    	m_btnGetVerifyCode.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Stays disabled during the countdown, so a tap there does nothing until the
				// button is enabled again.
				if (m_btnGetVerifyCode.isEnabled())
				{
					doGetVerifyCode();
				}
			}	
		});
    	
    	m_btnNext = (Button)m_numbersetRoot.findViewById(R.id.phonenumber_setview_btn_next);
    	m_btnNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Only a passed doNext check moves on; environment 4 saves the number here, and
				// the others open a child or sibling view.
				if (doNext())
				{
					if (1 == DYUserLoginInfoBuffManager.get().getEnvironment())
					{
						DYSwitchViewManager.get().ShowChildModuleView(DYRegisterView.ID_MODULE_VIEW, true);
					}
					else if (4 == DYUserLoginInfoBuffManager.get().getEnvironment())
					{
						doSetNewPhoneNumber();
					}
					else if (3 == DYUserLoginInfoBuffManager.get().getEnvironment())
					{
						DYSwitchViewManager.get().ShowBrotherModuleView(DYSetNewPasswordView.ID_MODULE_VIEW, true);
					}
					else if (5 == DYUserLoginInfoBuffManager.get().getEnvironment())
					{
						DYWithdrawManager.get().setEnvironment(DYWithdrawManager.ENVIRONMENT_WITHDRAW_CHANGEPSW);
						DYSwitchViewManager.get().ShowBrotherModuleView(DYSetWithdrawPasswordView.ID_MODULE_VIEW, true);
					}
					else if (2 == DYUserLoginInfoBuffManager.get().getEnvironment())
					{
						DYSwitchViewManager.get().ShowBrotherModuleView(DYSetNewPasswordView.ID_MODULE_VIEW, true);
					}
				}    	
			}	
		});
	}

	
	/**
	 * An infoID of 0 shows the default loading text; any other value is read as a string resource
	 * ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		if (0 == infoID)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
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
	
	
	/** 設置獲取狀態
	 * @param bIsAuthing
	 */
	private void setGetState(boolean bIsAuthing)
	{
		// Plain lock and unlock with no try/finally, which holds because the assignment between
		// them cannot throw.
		m_lockGetState.lock();
		m_bGettingCode = bIsAuthing;
		m_lockGetState.unlock();
	}


	/** 判斷是否處於獲取狀態
	 * @return
	 */
	private boolean IsGetting()
	{
		boolean bIsAuthing = false;
		m_lockGetState.lock();
		bIsAuthing = m_bGettingCode;
		m_lockGetState.unlock();
		return bIsAuthing;
	}
	
	
	/** 設置保存狀態
	 * @param bIsSaving
	 */
	private void setSaveState(boolean bIsSaving)
	{
		m_lockSaveState.lock();
		m_bSavingNewNumber = bIsSaving;
		m_lockSaveState.unlock();
	}


	/** 判斷是否處於保存狀態
	 * @return
	 */
	private boolean isSavingNewNumber()
	{
		boolean bIsSaving = false;
		m_lockSaveState.lock();
		bIsSaving = m_bSavingNewNumber;
		m_lockSaveState.unlock();
		
		return bIsSaving;
	}

	
	/**
	 * 下一步
	 */
	private boolean doNext()
	{
		boolean bRet = false;
		String strVerifyCode = m_editVerifyCode.getText().toString();
		do 
		{
			if ((null == strVerifyCode) || (strVerifyCode.equals("")))
			{
				ToastUtil.shortShow(R.string.str_verifycode_cannot_be_null);
				DYUtils.SelectAndMoveToEndInEdit(m_editVerifyCode);
				break;
			}
			
			// m_strPhoneNumber stays empty until a code reply succeeds, so this catches a tap on
			// Next before any code was received.
			if (m_strPhoneNumber.isEmpty())
			{
				ToastUtil.shortShow(R.string.str_donot_getverifycode);
				break;
			}
			
			String strPhoneNum = m_editPhoneNumber.getText().toString();
			// The field text is compared as it is, without the trim that was applied when the code
			// was requested.
			if (!m_strPhoneNumber.equals(strPhoneNum))
			{
				ToastUtil.shortShow(R.string.str_getverifycode_phonenum_notsame);
				DYUtils.SelectAndMoveToEndInEdit(m_editPhoneNumber);
				break;
			}
			
			String strHash = AndroidHashUtil.quickCreateHash(strVerifyCode, "YOUR_VERIFY_CODE_HASH_KEY");
			if (!m_strVerifyCode.equals(strHash))
			{
				ToastUtil.shortShow(R.string.str_error_verifycode);
				DYUtils.SelectAndMoveToEndInEdit(m_editVerifyCode);
				break;
			}
			
			if (m_nCurSecond <= 0)
			{
				ToastUtil.shortShow(R.string.str_expire_verifycode);
				DYUtils.SelectAndMoveToEndInEdit(m_editVerifyCode);
				break;
			}
			// Stores the verified number for the next step; saveNewPhoneNumberToServer reads it
			// back from here.
			DYUserLoginInfoBuffManager.get().setPhoneNumber(m_strPhoneNumber);
			bRet = true;
		} while (false);
		
		return bRet;
	}
	
	
	/** 獲取驗證碼
	 */
	private void doGetVerifyCode()
	{
		// Setting the flag before validation means every failure branch below must clear it; on
		// success it stays set until mHandler handles the reply.
		if (IsGetting())
		{
			return;
		}
		setGetState(true);
		
		do 
		{
			String strPhoneNum = m_editPhoneNumber.getText().toString().trim();
			if ((null == strPhoneNum) || (strPhoneNum.equals("")))
			{
				ToastUtil.shortShow(R.string.str_phonenumber_cannont_be_null);
				DYUtils.SelectAndMoveToEndInEdit(m_editPhoneNumber);
				setGetState(false);
				break;
			}
			
			//判定手机号合法性
			if (!GeneralUtil.isPhoneNumberValid(strPhoneNum))
			{
				ToastUtil.shortShow(R.string.str_phonenumber_isnotvalid);
				DYUtils.SelectAndMoveToEndInEdit(m_editPhoneNumber);
				setGetState(false);
				break;
			}
			
			// The dialog stays up on success and is hidden by mHandler when the reply or failure
			// arrives.
			DoLoadLogoShow(m_waitingGetCodeDlgListener, 0);
			if (!getVerifyCodeFromServer(strPhoneNum))
			{
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failto_getverifycode);
				setGetState(false);
				break;
			}
		}
		while (false);
	}
	
	
	/** 從服務器獲取驗證碼
	 * @param strPhoneNumber
	 * @return
	 */
	public boolean getVerifyCodeFromServer(String strPhoneNumber)
	{
		boolean bRet = false;
		String strHttpAddr = "";
		int nIsNew = 1;
		// Chooses the second URL argument: environments 1 and 4 send 1, environments 3, 5 and 2
		// send 0, and any other value keeps the default of 1.
		switch (DYUserLoginInfoBuffManager.get().getEnvironment()) 
		{
			case 1:
				nIsNew = 1;
				break;
				
			case 4:
				nIsNew = 1;
				break;
				
			case 3:
				nIsNew = 0;
				
			case 5:
				nIsNew = 0;
				break;
				
			case 2:
				nIsNew = 0;
				break;
				
			default:
				break;
		}
		strHttpAddr = String.format(SysConfigInfo.GetURLOfGetVerifyCode(), strPhoneNumber,nIsNew);
		
		SCHttpMission mission = new SCHttpMission();
		do 
		{
			try 
			{
				// Building a URL rejects a badly formed address, and the catch below turns that
				// into a false return.
				URL httpurl = new URL(strHttpAddr);
				mission.setHttpUrl(httpurl.toString());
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
						// Listener callbacks do not touch views; they pass the body or the failure
						// to mHandler, which updates the screen on its own thread.
						if (succesed)
						{
							String strInfo = new String(mission.getHttpData());
							mHandler.obtainMessage(MSG_NUMBERSETVIEW_GETVERCODE_FINISHED, strInfo).sendToTarget();
						}
						else
						{
							mHandler.obtainMessage(MSG_NUMBERSETVIEW_GETVERCODE_FAILED, null).sendToTarget();
						}
					}

					
					@Override
					public void onHttpMissionCancel(SCHttpMission mission)
					{
						mHandler.obtainMessage(MSG_NUMBERSETVIEW_GETVERCODE_FAILED, null).sendToTarget();
					}
				});
				
				// True only if the worker accepted the mission; the result itself arrives later
				// through the listener.
				if (SCHttpWorker.get().addMission(mission, 0))
				{
					bRet = true;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		while (false);
		
		return bRet;
	}

	
	@Override
	public int getModuleViewID() 
	{
		return ID_MODULE_VIEW;
	}


	@Override
	public View getModuleView() 
	{
		return m_numbersetRoot;
	}

	
	@Override
	public void afterShowModuleView() 
	{
		m_numbersetRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		// Only environment 4 renames the button to save, which matches the Next handler calling
		// doSetNewPhoneNumber for that environment.
		switch (DYUserLoginInfoBuffManager.get().getEnvironment()) 
		{
			case 1:
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mobile_phone_number_set));
				m_btnNext.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_next_step));
				break;
				
			case 2:
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_forgotpsw_mobile_phone_number_verify));
				m_btnNext.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_next_step));
				break;
				
			case 3:
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_changepsw_mobile_phone_number_verify));
				m_btnNext.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_next_step));
				break;
			
			case 5:
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_changepsw_mobile_phone_number_verify));
				m_btnNext.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_next_step));
				break;
				
			case 4:
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_newphonenumber_mobile_phone_number_verify));
				m_btnNext.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_save));
				break;
	
			default:
				break;
		}
		m_titleBar.invalidate();
	}
	

	@Override
	public void afterHideModuleView() 
	{
		m_numbersetRoot.setShowing(false);
		DYUtils.collapseSoftInputMethod(null);
	}
	

	@Override
	public boolean backBtnPressed() 
	{
		// Clearing the flag makes mHandler drop any code reply still in flight after the user
		// leaves.
		setGetState(false);
		return false;
	}
	

	@Override
	public void forceRefresh()
	{
		m_strVerifyCode = "";
		m_strPhoneNumber = "";
		m_editPhoneNumber.setText("");
		m_editVerifyCode.setText("");
		// Restores the saved listener first, so when the field was made read-only on an earlier
		// refresh, getKeyListener below reads the real listener rather than null.
		if (null != m_numberKeyListener)
		{
			m_editPhoneNumber.setKeyListener(m_numberKeyListener);
		}
		// In environments 3 and 5 the number is prefilled with the current user's and the field is
		// locked against typing.
		if ((3 == DYUserLoginInfoBuffManager.get().getEnvironment())
			|| (5 == DYUserLoginInfoBuffManager.get().getEnvironment()))
		{
			m_editPhoneNumber.setText(SysConfigInfo.get().GetCurUserPhoneNumber());
			m_numberKeyListener = m_editPhoneNumber.getKeyListener();
			m_editPhoneNumber.setKeyListener(null);
		}
	}
	

	private void doSetNewPhoneNumber()
	{
		// Ignores repeated taps while a save is pending; the flag is cleared by mHandler, by the
		// dialog's cancel, or right below if queuing fails.
		if (isSavingNewNumber())
		{
			return;
		}
		setSaveState(true);
		DoLoadLogoShow(m_waitingGetCodeDlgListener, R.string.str_sending_data);
		if (!saveNewPhoneNumberToServer())
		{
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_failed_change_phonenumber);
			setSaveState(false);
		}
	}
	
	
	public boolean saveNewPhoneNumberToServer()
	{
		boolean bRet = false;
		// Sends the current user ID and the number stored by doNext; nothing else in the request
		// comes from the fields.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfUpdateUserPhoneNumber(), 
				SysConfigInfo.get().GetCurUserID(), DYUserLoginInfoBuffManager.get().getPhoneNumber());
		
		SCHttpMission mission = new SCHttpMission();
		do 
		{
			try 
			{
				URL httpurl = new URL(strHttpAddr);
				mission.setHttpUrl(httpurl.toString());
				mission.setRequestType(2);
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
							String strInfo = new String(mission.getHttpData());
							mHandler.obtainMessage(MSG_NUMBERSETVIEW_CHANGENUMBER_FINISHED, strInfo).sendToTarget();
						}
						else
						{
							mHandler.obtainMessage(MSG_NUMBERSETVIEW_CHANGENUMBER_FAILED, null).sendToTarget();
						}
					}

					
					@Override
					public void onHttpMissionCancel(SCHttpMission mission)
					{
						mHandler.obtainMessage(MSG_NUMBERSETVIEW_CHANGENUMBER_FAILED, null).sendToTarget();
					}
				});
				
				if (SCHttpWorker.get().addMission(mission, 0))
				{
					bRet = true;
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		while (false);
		
		return bRet;
	}
	
	
	/**
	 * Built with a Callback, so the handler uses the looper of the thread that constructs this
	 * view, and every message below runs there one after another. Returning false from the
	 * callback hands the message on to the default Handler.handleMessage.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			boolean bRet = true;
			SCBaseServerData retData = null;
			SCPhoneVerifyCodeRetInfo code = null;
			String strInfo = "";
			switch (msg.what)
			{
				case MSG_NUMBERSETVIEW_GETVERCODE_FAILED:
					do 
					{
						// A failure that comes after the flag was cleared, for example by
						// backBtnPressed, has no dialog or state left to reset.
						if (!IsGetting())
						{
							break;
						}
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_failto_getverifycode);
						setGetState(false);
					} 
					while (false);
					break;
					
				case MSG_NUMBERSETVIEW_GETVERCODE_FINISHED:
					do 
					{
						if (!IsGetting())
						{
							bRet = false;
							break;
						}
						strInfo = (String)msg.obj;	
						// A null parse result counts as a failed request.
						retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strInfo);
						if (null == retData)
						{
							DoLoadLogoHide();
							ToastUtil.shortShow(R.string.str_failto_getverifycode);
							setGetState(false);
							break;
						}
						// The dialog is hidden and the flag cleared before the return code is
						// checked, so each branch below leaves the screen ready for another try.
						DoLoadLogoHide();
						setGetState(false);
						if (retData.isSuccessfulReturn())
						{
							code = (SCPhoneVerifyCodeRetInfo) retData.getObjectData();
							m_strPhoneNumber = code.getPhoneNumber();
							m_strVerifyCode = code.getVerifyCode();
							
							ToastUtil.shortShow(R.string.str_verifycode_sentto_mobile);
							m_btnGetVerifyCode.setEnabled(false);
							// Starts the countdown: the button shows 60 right away, and each tick
							// below lowers it by one.
							m_nCurSecond = TIMEINTERVAL_GETVERIFYCODE;
							m_btnGetVerifyCode.setText(String.format("%d%s", m_nCurSecond, 
									DYMainActivity.m_mainActivity.getResources().getString(R.string.str_seconds)));
							mHandler.sendEmptyMessageDelayed(MSG_NUMBERSETVIEW_GETVERIFYCODE_SHOW, SEND_MSG_TIMEINTERVAL_GETVERIFYCODE);
						}
						else if (-6 == retData.getRetCode())
						{
							ToastUtil.shortShow(R.string.str_phonenumber_used);
						}
						else if (-14 == retData.getRetCode())
						{
							ToastUtil.shortShow(R.string.str_no_user);
						}
						else
						{
							ToastUtil.shortShow(R.string.str_failto_getverifycode);
						}
					} 
					while (false);
					break;
					
				case MSG_NUMBERSETVIEW_GETVERIFYCODE_SHOW:
					do 
					{
						//处理获取验证码按钮计时
						{
							// Each tick lowers the count and schedules the next tick only while it
							// stays above zero; after 60 ticks the count reaches 0, the button is
							// enabled, and doNext starts rejecting the stored code.
							m_nCurSecond--;
							if (m_nCurSecond <= 0)
							{
								m_btnGetVerifyCode.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_get_verify_code));
								m_btnGetVerifyCode.setEnabled(true);
							}
							else
							{
								m_btnGetVerifyCode.setText(String.format("%d%s", 
										m_nCurSecond, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_seconds)));
								mHandler.sendEmptyMessageDelayed(MSG_NUMBERSETVIEW_GETVERIFYCODE_SHOW, SEND_MSG_TIMEINTERVAL_GETVERIFYCODE);
							}
						}
					} 
					while (false);
					break;
				
				case MSG_NUMBERSETVIEW_CHANGENUMBER_FINISHED:
					do 
					{
						if (!isSavingNewNumber())
						{
							bRet = false;
							break;
						}

						strInfo = (String)msg.obj;	
						retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strInfo);
						if ((null == retData) || (!retData.isSuccessfulReturn()))
						{
							DoLoadLogoHide();
							ToastUtil.shortShow(R.string.str_failed_change_phonenumber);
							setSaveState(false);
							break;
						}
						DoLoadLogoHide();
						setSaveState(false);
						ToastUtil.shortShow(R.string.str_changephonenumber_finished);
						// The local record is updated only after the server confirms, and then the
						// view goes back.
						SysConfigInfo.get().UpdatePhoneNumToCurUser(DYUserLoginInfoBuffManager.get().getPhoneNumber());
						DYSwitchViewManager.get().DoBackBtnPressed(true);
					} 
					while (false);
					break;
					
				case MSG_NUMBERSETVIEW_CHANGENUMBER_FAILED:
					do 
					{
						if (!isSavingNewNumber())
						{
							break;
						}
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_failed_change_phonenumber);
						setSaveState(false);
					} 
					while (false);
					break;
						
				default:
					break;
			}
			return bRet;
		} 
	});
	
	/**
	 * 标题栏动作监听器
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item)
		{
		}

		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item)
		{
		}

		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item)
		{
			// Only the back item added in createModuleView leads anywhere; other items are
			// ignored.
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		
		@Override
		public void onBarTitleTouched()
		{
		}
	};
	
	
	private DYWaitingDialog.DYWaitingListener m_waitingGetCodeDlgListener = new DYWaitingDialog.DYWaitingListener()
	{
		@Override
		public void waitingFinished()
		{
		}

		
		@Override
		public void waitingCanceled()
		{
			// Both flows share this listener, but a cancel clears only the save flag before going
			// back; backBtnPressed may then clear the get flag.
			setSaveState(false);
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
}

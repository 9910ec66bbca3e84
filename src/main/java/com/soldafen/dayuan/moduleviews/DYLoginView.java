/*
 * Drives a phone-number and password login screen: createModuleView inflates the layout, sizes its
 * parts as fractions of screen height and wires the buttons, and the login button runs DoLogin.
 * DoLogin validates the input, sets the shared logging-in flag under a lock, shows a cancellable
 * waiting dialog, and UserLogin queues an HTTP mission. The mission callbacks only post the reply
 * to mHandler. mHandler acts only while the flag is still set: it stores the hashed password,
 * session and user in SysConfigInfo and opens the view chosen by the module code saved before
 * login. Back navigation clears the flag, so a late reply is dropped.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserLoginRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 项目名称：大院
 * 业务描述：用户登录界面
 */
public class DYLoginView extends DYBaseModuleView 
{
    ////////////////////////////////////////////////////////////////////////
	//模块属性定义
	public final static int ID_MODULE_VIEW = DYLoginView.class.hashCode();
	
	/**
	 * Fraction of screen height given to the logo area; on a 1920 px tall screen it becomes
	 * (int)(0.35*1920+0.5) = 672 px.
	 */
	private final float m_fMainLayoutTopHeightScale = 0.35f;
	/**
	 * Fraction of screen height used for both the width and the height of the logo;
	 * 0.2875*1920+0.5 gives 552 px.
	 */
	private final float m_fLogoHeightScale = 0.2875f;
	
	//模块控件定义
	private SGRelativeLayout m_loginRoot = null;
	
	private SGCustomLoadImageView m_imgLogo = null;		                    //应用LOGO

	private EditText m_editNumber = null;								//登录编辑框
	private EditText m_editPassword = null;								//密码编辑框
	
	private Button m_btnLogin = null;									//登录按钮
	private TextView m_txtRegister = null;								//注册文本按钮
	
	private TextView m_txtForgotPassword = null;						//忘记密码文本按钮
	
	/**
	 * Hash of the password for the request in flight, set by UserLogin and copied into
	 * SysConfigInfo only after a successful reply; forceRefresh empties it.
	 */
	private String m_strTmpPsw = null;
	
	//状态维持变量
	private boolean m_bAuthingOwner = false;							//是否正在登录自己
    /**
     * Guards every read and write of m_bAuthingOwner, which goes through setLoginState and
     * isLogining.
     */
    private ReentrantLock m_lockAuthState = new ReentrantLock();
    
	//控制条控件
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	////////////////////////////////////////////////////////////////////////
    
	////////////////////////////////////////////////////////////////////////
	//控件定义
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();

	//注册消息
    private final int MSG_LOGINVIEW_LOGIN_FINISHED = 0x01;//用户登录完成，返回用户信息
    private final int MSG_LOGINVIEW_LOGIN_FAILED = 0x02;//用户登录失败，网络发生意外
	
	/**
	 * Built without a Looper argument, so it binds to the looper of the thread that constructs
	 * this view and handles the posted HTTP results there, where it touches the dialog, toasts and
	 * view switching.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
    {
		@Override
		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{ 	
			case MSG_LOGINVIEW_LOGIN_FINISHED:
				{
					// A reply that arrives after back or cancel cleared the flag is ignored, so it
					// cannot overwrite the session or switch views.
					if(isLogining() == false)
						return false;
					
					// A null parse result counts as a failed login, and the dialog and flag are
					// reset so that another attempt can start.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if(retData == null)
					{
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_login_fail);
						setLoginState(false);
						return false;
					}
					
					// The request is finished whatever the server said, so the dialog and flag are
					// reset before the status is checked.
					DoLoadLogoHide();
					setLoginState(false);
					
					//检查服务器返回状态
					if(retData.isSuccessfulReturn() == false)
					{
						switch(retData.getRetCode())
						{
						// Return code -4 shows the password-error message and also clears the
						// stored user and session, so no earlier login stays current.
						case -4:
							{
								SysConfigInfo.get().SetCurUser(null);
								SysConfigInfo.get().setCurSessionID("");
								ToastUtil.shortShow(R.string.str_password_error);
							}
							break;
						default:
							ToastUtil.shortShow(R.string.str_login_fail);
							break;
						}
						
						return false;
					}
					
					//更新用户信息
					SCUserLoginRetInfo retInfo = (SCUserLoginRetInfo)retData.getObjectData();					
					SCUserBaseInfo userInfo = retInfo.getUser();
					
					if(retInfo.getCurDateTime() != null)
					{
						// Stores local time minus server time in milliseconds; a local value of
						// 1,000,500 and a server value of 1,000,000 give 500.
						SysConfigInfo.get().setLocalAndServerTimeDiff(new Date().getTime() - retInfo.getCurDateTime().longValue());
					}
					
					// What is stored is the hash produced by UserLogin, not the typed text.
					SysConfigInfo.get().SetCurUserPsw(m_strTmpPsw);
					SysConfigInfo.get().UpdatePswToCurUser(m_strTmpPsw);
					SysConfigInfo.get().setCurSessionID(retInfo.getSessionID());
					SysConfigInfo.get().SetCurUser(userInfo);
					
					//进行后续处理
					ToastUtil.shortShow(R.string.str_login_finished);
					
					// The module code recorded before the login screen opened decides where to go
					// next. Paired codes (5/6, 7/8, 9/10, 13/14, 15/16) share a target, and any
					// unlisted code leaves this view showing.
					switch(DYUserLoginInfoBuffManager.get().getModuleBeforeLogin())
					{
					case 1:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyChargeView.ID_MODULE_VIEW, true);
						}
						break;
					case 2:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYShopScoreView.ID_MODULE_VIEW, true);
						}
						break;
					case 3:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPostNewFixView.ID_MODULE_VIEW, true);
						}
						break;
					case 4:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPostNewForumThreadView.ID_MODULE_VIEW, true);
						}
						break;
					case 5:
					case 6:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYForumThreadView.ID_MODULE_VIEW, true);
						}
						break;
					case 7:
					case 8:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYForumPostView.ID_MODULE_VIEW, true);
						}
						break;
					case 9:
					case 10:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyActivityDetailView.ID_MODULE_VIEW, true);
						}
						break;
					case 11:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPostNewUsedMarketInfoView.ID_MODULE_VIEW, true);
						}
						break;
					case 12:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPostNewUserActivityView.ID_MODULE_VIEW, true);
						}
						break;
					case 13:
					case 14:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYUserActivityView.ID_MODULE_VIEW, true);
						}
						break;
					case 15:
					case 16:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYUserActivityPostView.ID_MODULE_VIEW, true);
						}
						break;
					case 17:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyPerformanceView.ID_MODULE_VIEW, true);
						}
						break;
					case 18:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyPerformanceDetailView.ID_MODULE_VIEW, true);
						}
						break;
					case 19:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPostNewPropertyQAView.ID_MODULE_VIEW, true);
						}
						break;
					case 20:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyQAView.ID_MODULE_VIEW, true);
						}
						break;
					case 21:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPropertyQAPostView.ID_MODULE_VIEW, true);
						}
						break;
					case 22:
						{
							// Code 22 first switches to the mine section and then shows the
							// personal center there.
							DYSwitchViewManager.get().changeToMineView();
							DYSwitchViewManager.get().ShowBrotherModuleView(DYPersonalCenterView.ID_MODULE_VIEW, true);
						}
						break;
					case 23:
						{
							// Code 23 is the only one that uses ShowNewModuleView rather than a
							// brother view.
							DYSwitchViewManager.get().ShowNewModuleView(DYMyFriendsView.ID_MODULE_VIEW, true);
						}
						break;
					case 24:
						{
							DYSwitchViewManager.get().ShowBrotherModuleView(DYCheapDetailView.ID_MODULE_VIEW, true);
						}
						break;
					default:
						break;
					}
				}
				break;
			// Sent for failed or cancelled missions; it acts only while a login is pending, so a
			// cancel that follows back shows no toast.
			case MSG_LOGINVIEW_LOGIN_FAILED:
				{
					if(isLogining())
					{
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_login_fail);
						setLoginState(false);
					}
				}
				break;
			default:
				break;
			}

			// False is returned only for dropped, unparsable or server-rejected replies in the
			// finished case.
			return true;
		}

    });
    ////////////////////////////////////////////////////////////////////////
    
    ////////////////////////////////////////////////////////////////////////
    /**
     * 项目名称：大院
     * 业务描述：标题控制条点击监听器
     */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener()
	{
		@Override
		public void onBarTitleTouched()
		{			
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item)
		{
			// Only the back item is acted on; every other bar touch is ignored.
			if(item == m_backItem)
				DYSwitchViewManager.get().DoBackBtnPressed();
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item)
		{			
		}

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item)
		{
		}
	};		
    ////////////////////////////////////////////////////////////////////////
	
	////////////////////////////////////////////////////////////////////////
	/**
	 * 项目名称：大院
	 * 业务描述：登录等待对话框结束监听器
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingLoginDlgListener = new DYWaitingDialog.DYWaitingListener()
	{

		@Override
		public void waitingFinished()
		{
		}

		@Override
		public void waitingCanceled()
		{
			// Cancelling the dialog navigates back the same way the title bar's back item does.
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
		
	};
	////////////////////////////////////////////////////////////////////////
    
	////////////////////////////////////////////////////////////////////////
	/**
	 * 模块基本函数实现
	 */
	@Override
	public void createModuleView(Context context)
	{
		//Lay out Root View
		m_loginRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_login, null);
		
		//title bar layout process
		m_titleBar = (SGBarView)m_loginRoot.findViewById(R.id.login_view_titlebar);
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes 8.33% of screen height, rounded; 1920 px gives 160 px.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_userlogin));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		//ScrollView layout process
		ScrollView scroll = (ScrollView)m_loginRoot.findViewById(R.id.loginview_scroll);
		RelativeLayout.LayoutParams rootParams = (RelativeLayout.LayoutParams)scroll.getLayoutParams();
		rootParams.width = (int)SGContextFactory.getScreenWidth();
		// The scroll view starts right under the title bar, at the same rounded offset.
		rootParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// 0.9167*1920+0.5 gives 1760 px, so the title bar and the scroll view together fill the
		// 1920 px screen.
		rootParams.height = (int)(0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		scroll.setLayoutParams(rootParams);
		scroll.setVerticalFadingEdgeEnabled(false);
		scroll.setVerticalScrollBarEnabled(false);
		
		//Logo part layout process
		RelativeLayout layoutLogo = (RelativeLayout)m_loginRoot.findViewById(R.id.loginview_logo_layout);
		LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams)layoutLogo.getLayoutParams();
		logoLayoutParams.height = (int)(m_fMainLayoutTopHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		layoutLogo.setLayoutParams(logoLayoutParams);
		
		m_imgLogo = (SGCustomLoadImageView)m_loginRoot.findViewById(R.id.loginview_logo);
		RelativeLayout.LayoutParams logoParams = (RelativeLayout.LayoutParams)m_imgLogo.getLayoutParams();
		logoParams.height = (int)(m_fLogoHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		// Width copies height, so the logo is square.
		logoParams.width = logoParams.height;
		m_imgLogo.setLayoutParams(logoParams);
		
		m_imgLogo.setDrawMode(1);
		m_imgLogo.SetCustomImageID(R.drawable.sc_login_logo, 1);
		
		//login control layout process
		m_editNumber = (EditText)m_loginRoot.findViewById(R.id.loginview_inputnumber_edittext);
		m_editPassword = (EditText)m_loginRoot.findViewById(R.id.loginview_inputpassword_edittext);
		
		m_btnLogin = (Button)m_loginRoot.findViewById(R.id.loginview_btn_login);
		m_txtRegister = (TextView)m_loginRoot.findViewById(R.id.loginview_text_register);
		
		m_txtForgotPassword = (TextView)m_loginRoot.findViewById(R.id.loginview_text_forgotpassword);

		//login click event
		m_btnLogin.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				DoLogin();
			}
		});
		
		m_txtRegister.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Register and forgot-password set environment 1 or 2 on the shared login buffer
				// before they open their child views.
				DYUserLoginInfoBuffManager.get().setEnvironment(1);
				DYRoomSelectManager.get().setEnvironment(1);
				DYSwitchViewManager.get().ShowChildModuleView(DYSelectBuildingView.ID_MODULE_VIEW, true);
			}
		});
		
		m_txtForgotPassword.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				DYUserLoginInfoBuffManager.get().setEnvironment(2);
				DYSwitchViewManager.get().ShowChildModuleView(DYPhoneNumberSetView.ID_MODULE_VIEW, true);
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
		return m_loginRoot;
	}

	@Override
	public void afterShowModuleView()
	{
		m_loginRoot.setShowing(true);
		m_imgLogo.AfterShow();
		
		// The bottom bar is disabled while the login screen shows.
		DYSwitchViewManager.get().setBottomValid(false);
	}

	@Override
	public void afterHideModuleView()
	{
		m_loginRoot.setShowing(false);
		m_imgLogo.AfterHide();	
	}

	@Override
	public void forceRefresh()
	{
		// Clears both inputs and the held hash, so a refreshed screen keeps nothing from the last
		// attempt.
		m_editNumber.setText("");
		m_editPassword.setText("");
		
		m_strTmpPsw = "";
	}

	@Override
	public boolean backBtnPressed()
	{
		// Clearing the flag makes mHandler ignore any reply still in flight; false is returned
		// without doing anything else.
		setLoginState(false);
		return false;
	}
	///////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID)
	{
		// infoID 0 selects the default loading text; any other value is used as a string resource
		// id.
		if(infoID == 0)
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener
					                                              , DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else
		{
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener
					                                              , DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide()
	{
		m_waitingDlg.stop();
	}
	
	///////////////////////////////////////////////////////////////////////
	
	///////////////////////////////////////////////////////////////////////
	private void setLoginState(boolean bIsLogining)
	{
		m_lockAuthState.lock();
		m_bAuthingOwner = bIsLogining;
		m_lockAuthState.unlock();
	}
	
	private boolean isLogining()
	{
		m_lockAuthState.lock();
		boolean bIsAuthing = m_bAuthingOwner;
		m_lockAuthState.unlock();
		
		return bIsAuthing;
	}
	
	private void DoLogin()
	{
		String strNumber = m_editNumber.getText().toString().trim();
		// Blank or whitespace-only numbers are rejected, and the cursor is moved to the end of the
		// field.
		if(strNumber == null || strNumber.equals(""))
		{
			ToastUtil.shortShow(R.string.str_number_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editNumber);
			return;
		}
		
		if(GeneralUtil.isPhoneNumberValid(strNumber) == false)
		{
			ToastUtil.shortShow(R.string.str_phonenumber_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editNumber);
			return;
		}
		
		// The password is not trimmed, so leading and trailing spaces count as characters.
		String strPsw = m_editPassword.getText().toString();
		if(strPsw == null || strPsw.equals(""))
		{
			ToastUtil.shortShow(R.string.str_password_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;
		}
		
		if(GeneralUtil.isPasswordValid(strPsw) == false)
		{
			ToastUtil.shortShow(R.string.str_password_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;
		}
		
		DYUtils.collapseSoftInputMethod(null);
		
		// Checked after validation, so input errors are still reported while a request is pending,
		// but a second tap never starts another request.
		if(isLogining() == true)
			return;
		
		setLoginState(true);
		
		DoLoadLogoShow(m_waitingLoginDlgListener, 0);
		
		// If the mission was not queued, no reply will ever come, so the dialog and flag are reset
		// here.
		if(UserLogin(strNumber, strPsw) == false)
		{
			DoLoadLogoHide();
			ToastUtil.shortShow(R.string.str_login_fail);
			setLoginState(false);
			
			return;
		}
	}
	
	public boolean UserLogin(String strNumber, String strPsw)
	{
		boolean bResult = false;
		
		// The password is hashed before it is sent and before it is kept in m_strTmpPsw.
		String strEncryptedPsw = AndroidHashUtil.quickCreateHash(strPsw, "HASH_KEY_PLACEHOLDER");
		m_strTmpPsw = strEncryptedPsw;
		
		// The login URL template from SysConfigInfo gets the phone number and the hash as its two
		// format arguments.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfLogin(), strNumber, strEncryptedPsw);
		
		SCHttpMission mission = new SCHttpMission();
    	
    	try
        {
	    	// A malformed address throws into the catch, which leaves bResult false.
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
					if(succesed)
					{
						// The body bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_LOGINVIEW_LOGIN_FINISHED, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_LOGINVIEW_LOGIN_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission)
				{
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_LOGINVIEW_LOGIN_FAILED, null).sendToTarget();
				}
	        });
	        
	        // bResult becomes true only when SCHttpWorker accepts the mission.
	        if(SCHttpWorker.get().addMission(mission, 0))
	            bResult = true;
        }
    	catch (Exception e)
    	{
			e.printStackTrace();
		}
    	
    	return bResult;
	}
	///////////////////////////////////////////////////////////////////////
}

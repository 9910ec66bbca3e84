/*
 * Holds account state for the current user and turns server replies about login, registration and
 * password changes into toasts and listener calls. DoUserLogin and DoLogout each store the
 * listener that later replies and the logout dialog report to; DoUserLogin also loads the last
 * used number from the cached config. Logout asks for confirmation in a popup, and only its first
 * button runs the real logout, which clears the current user and session before notifying the
 * listener. Replies arrive through m_userActListener, which hides the waiting dialog before
 * dispatching on the command code.
 */
package com.soldafen.dayuan.handler;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCUserBaseInfo;

/**
 * 	所有关于用户账户相关的操作，例如：登录或注册之类都可放在这个类中来处理
 * 
 */
public class UserAccountHandler {
	
	/**
	 * UserLoginFinished follows the login and register success codes; onDlgmiss follows dismissal
	 * of the logout confirmation dialog.
	 */
	static public interface UserAccountHandleLoginListener {
		public void UserLoginFinished();		//	登录成功
		public void UserLogoutFinished();		//	登出完成
		public void onDlgmiss();
	}

	private static UserAccountHandler m_userAccountHandler = null;
	/**
	 * Lazily creates one shared instance on the first call.
	 */
	public static UserAccountHandler get() {
		if (m_userAccountHandler != null) return m_userAccountHandler;
		
		m_userAccountHandler = new UserAccountHandler();
		return m_userAccountHandler;
	}
	
	/**
	 * Loaded from the cache by DoUserLogin and written back to the cache when registration
	 * succeeds.
	 */
	private String m_strTmpNumber				= null;	//	临时账号
	private long m_lTmpUserID						= 0;	//	用户ID
	private String m_strNewPsw					= null;	//	注册相关，新密码
	private int	m_nTmpPrjPhaseSelIndex			= 0;
	private int m_nTmpBuildSelIndex				= 0;
	private int m_nTmpUnitSelIndex				= 0;
	private int m_nTmpRoomSelIndex				= 0;
	private long m_lTmpRoomID						= 0L;
	private String m_strTmpNickName				= "";	//	新用户的昵称
	private int m_nTmpGenderSelIndex				= 0;		//	新用户性别选择
	/**
	 * One dialog is reused for every wait, so a new start replaces the previous one.
	 */
	private DYWaitingDialog		m_waitingDlg		= new DYWaitingDialog();
	
	//	用户登录侦听接口
	private UserAccountHandleLoginListener m_handlerLoginListener = null;
	
	private UserAccountHandler() {
		
	}
	
	public void DoUserLogin() {
		// Passing null also drops any listener stored earlier.
		DoUserLogin(null);
	}
	
	//	进行用户登录工作
	public void DoUserLogin(UserAccountHandleLoginListener listener) {
		// Shared with DoLogout, so whichever method ran last decides who is notified.
		m_handlerLoginListener = listener;

		//	从缓存中取出上一次登录的账号
		m_strTmpNumber = SysConfigInfo.get().GetLastLoginNumberFromCache();
	}
	
	/**
	 * The server logout runs first, then the current user and session are cleared, and the
	 * listener is told last.
	 */
	private void DoRealLogout() {
		UserActHandler.get().Logout();
		
		SysConfigInfo.get().SetCurUser(null);
		SysConfigInfo.get().setCurSessionID("");
		
		if (m_handlerLoginListener != null) m_handlerLoginListener.UserLogoutFinished();
	}
	
	//	注销当前账号
	public void DoLogout(UserAccountHandleLoginListener listener) {
		
		// Stored before the early returns, so the listener is replaced even when no dialog is
		// shown.
		m_handlerLoginListener = listener;
		SCUserBaseInfo userInfo = SysConfigInfo.get().GetCurUserData();
		if (userInfo == null) return;
		// Users whose type is 1 get no dialog and are not logged out.
		if (1 == userInfo.getType()) return;
		
		DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener() {

			@Override
			public void Btn1Clicked() {
				// Only the first button logs out; the second button and cancel do nothing.
				DoRealLogout();
			}

			@Override
			public void Btn2Clicked() {
				
			}

			@Override
			public void DlgCanceld() {
				
			}

			@Override
			public void DlgDismissed() {
				if (m_handlerLoginListener != null) m_handlerLoginListener.onDlgmiss();
			}
			}, R.style.PopupDialog);
		
		dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
		// The confirmation text is formatted with the user's alias.
		String strInfo = String.format(DYMainActivity.m_mainActivity.getString(R.string.str_confirm_logout), userInfo.getAlias());
		dlg.setDlgInfo(strInfo);
		dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm),
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cancel));
		dlg.show();
	}
	
	private UserActHandler.DYUserActHandleListener m_userActListener;
	{
		// Built in an instance initializer so it exists as soon as the singleton does; the waiting
		// dialog's listener below removes it again.
		m_userActListener = new UserActHandler.DYUserActHandleListener() {
			
			@Override
			public void UserRequestFinished(int nCmd, Object obj) {
				// The waiting dialog is hidden before the reply is shown.
				DoLoadLogoHide();
				DoUserLoginOrRegResponse(nCmd, obj);
			}
		};
	}
	
	private DYWaitingDialog.DYWaitingListener m_waitingUserLoginDlgListener;
	{
		// Finishing and cancelling the wait both unregister the reply listener, so late replies no
		// longer reach this handler.
		m_waitingUserLoginDlgListener = new DYWaitingDialog.DYWaitingListener() {
			
			@Override
			public void waitingFinished() {
				UserActHandler.get().UnregisterListener(m_userActListener);
			}
			
			@Override
			public void waitingCanceled() {
				UserActHandler.get().UnregisterListener(m_userActListener);
			}
		};
	}
	
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		// An infoID of 0 shows the dialog without a message string.
		if (infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener);
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	private void DoUserLoginOrRegResponse(int nCmd, Object obj) {
		switch(nCmd) {
		case 11:		// 登录成功
			ToastUtil.shortShow(R.string.str_login_finished);
			DoAfterLoginFinished();
			break;
			
		case 12:		// 登录失败
			ToastUtil.shortShow(R.string.str_login_fail);
			break;
			
		case 13:	// 密码错误
			ToastUtil.shortShow(R.string.str_password_error);
			break;
						
		case 22:		// 验证失败
			ToastUtil.shortShow(R.string.str_auth_failed);
			break;
			
		case 23:	// 验证失败，用户名出错
			ToastUtil.shortShow(R.string.str_auth_failed_errorname);
			break;
			
		case 31:		// 注册成功
			// Only registration success saves the number to the cache; login success does not.
			SysConfigInfo.get().UpdateLastLoginNumberToCache(m_strTmpNumber);
			ToastUtil.shortShow(R.string.str_register_finished);
			DoAfterLoginFinished();
			break;
			
		case 32:		// 注册失败
			ToastUtil.shortShow(R.string.str_register_failed);
			break;
			
		case 33:	// 注册：电话已存在
			ToastUtil.shortShow(R.string.str_phonenumber_existed);
			break;
			
		case 34:	//	注册：昵称已存在
			ToastUtil.shortShow(R.string.str_nickname_existed);
			break;
			
		case 35:	//	注册：昵称非法
			ToastUtil.shortShow(R.string.str_nickname_invalid);
			break;
			
		case 41:		// 修改密码成功
			ToastUtil.shortShow(R.string.str_changepsw_finished);
			break;
			
		case 42:	// 修改密码失败
			ToastUtil.shortShow(R.string.str_changepsw_fail);
			break;
			
		default: break;
		}
	}
	
	private void DoAfterLoginFinished() {
		if (m_handlerLoginListener != null) {
			m_handlerLoginListener.UserLoginFinished();
		}
	}
	
}

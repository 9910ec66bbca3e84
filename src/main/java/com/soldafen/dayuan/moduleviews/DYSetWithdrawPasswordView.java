/*
 * Lets the user set, verify or change a withdrawal password, with the mode picked by the
 * environment value that DYWithdrawManager holds (1 set, 2 verify, 3 change). forceRefresh shows
 * the input fields that mode needs, and doSave checks the input, hashes the passwords and queues
 * an HTTP mission. The mission's listener posts the raw response to mHandler, which parses it,
 * shows a toast and moves to another module view. A shared "updating" flag blocks a second submit
 * while a request is in flight, and it makes the handler drop responses that arrive after the user
 * has gone back.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYWithdrawManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYSetWithdrawPasswordView extends DYBaseModuleView{

	/**
	 * Class objects do not override hashCode, so this is the identity hash of the class: fixed for
	 * the life of the process, but not the same from one run to the next.
	 */
	public static final int ID_MODULE_VIEW = DYSetWithdrawPasswordView.class.hashCode();


	private SGRelativeLayout m_setRoot = null;
	private SGBackgroundEditText m_editOldPassword = null;
	private SGBackgroundEditText m_editPassword = null;
	private SGBackgroundEditText m_editPasswordAgain = null;
	private Button m_btnSave = null;
	/**
	 * Set only by doSave, just before a request goes out. It is cleared on every result path in
	 * mHandler and by backBtnPressed. While it is true, doSave sends nothing new; while it is
	 * false, the handler ignores results that arrive.
	 */
	private boolean m_bIsUpdatingPsw = false;
	/**
	 * Guards m_bIsUpdatingPsw because it is written from more than one callback path; all access
	 * goes through setUpdatePswState and isUpdatingPsw.
	 */
	private ReentrantLock m_lockUpdatePswState = new ReentrantLock();
	/**
	 * One dialog instance is reused across submits: DoLoadLogoShow starts it and DoLoadLogoHide
	 * stops it.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;



	/**
	 * Each request kind has a pair of codes: *_FINISHED carries the response body as a String in
	 * msg.obj, and *_FAILED carries null in msg.obj.
	 */
	private final int MSG_SETNEWPSW_SAVE_FINISHED = 1;
	private final int MSG_SETNEWPSW_SAVE_FAILED = 2;
	private final int MSG_CHANGEPSW_SAVE_FINISHED = 3;
	private final int MSG_CHANGEPSW_SAVE_FAILED = 4;
	private final int MSG_VERIFYPSW_SAVE_FINISHED = 5;
	private final int MSG_VERIFYPSW_SAVE_FAILED = 6;

	/**
	 * Built with only a Callback, so messages are handled on the looper of the thread that
	 * constructs this view. The Handler is not subclassed, so a false return from the callback has
	 * no further effect.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETNEWPSW_SAVE_FINISHED:
				{
					// If back was pressed while the request was running, the flag is already
					// false, so the late response is dropped without a toast or navigation.
					if(!isUpdatingPsw()) {
						return false;
					}

					// A response that cannot be parsed gives null and is treated the same as a
					// server-side failure.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if(retData == null || !retData.isSuccessfulReturn()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_set_withdrawpsw_fail);
						setUpdatePswState(false);
						return false;
					}

					// The dialog is hidden and the flag cleared before navigating, so the next
					// view never starts with this view's dialog still showing.
					DoLoadLogoHide();
					setUpdatePswState(false);
					if(retData.isSuccessfulReturn()) {
						ToastUtil.shortShow(R.string.str_set_withdrawpsw_finished);

						// Records locally that the current user now has a withdrawal password, so
						// other screens can see it without another request.
						SysConfigInfo.get().UpdateCurUserHaveWithdrawPsw();

						// The module that led here chooses where to go: 1 opens the add-bank-card
						// view, 2 goes back, 4 opens the recharge view. Any other value leaves
						// this view on screen.
						int nBeforeModule = DYWithdrawManager.get().getBeforeModule();
						switch (nBeforeModule) {
						case 1:
							DYSwitchViewManager.get().ShowBrotherModuleView(DYAddBankCardView.ID_MODULE_VIEW, true);
							break;
						case 2:
							DYSwitchViewManager.get().DoBackBtnPressed();
							break;
						case 4:
							DYSwitchViewManager.get().ShowBrotherModuleView(DYRechargeView.ID_MODULE_VIEW, true);
							break;
						}
					} else {
						ToastUtil.shortShow(R.string.str_set_withdrawpsw_fail);
						return false;
					}
				}
				break;
			case MSG_SETNEWPSW_SAVE_FAILED:
				{
					if(isUpdatingPsw()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_set_withdrawpsw_fail);
						setUpdatePswState(false);
					}
				}
				break;

			case MSG_CHANGEPSW_SAVE_FINISHED:
				{
					if(!isUpdatingPsw()) {
						return false;
					}

					// Here only a null parse is a generic failure. A parsed response that is not
					// successful is reported below as a wrong old password.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if(retData == null) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_change_withdrawpsw_fail);
						setUpdatePswState(false);
						return false;
					}

					DoLoadLogoHide();
					setUpdatePswState(false);
					if(retData.isSuccessfulReturn()) {
						ToastUtil.shortShow(R.string.str_change_withdrawpsw_finished);
						DYSwitchViewManager.get().DoBackBtnPressed();
					} else {
						// The flag is already cleared at this point, so the user can edit the old
						// password and submit again.
						ToastUtil.shortShow(R.string.str_error_old_withdrawpsw);
						return false;
					}
				}
				break;
			case MSG_CHANGEPSW_SAVE_FAILED:
				{
					if(isUpdatingPsw()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_change_withdrawpsw_fail);
						setUpdatePswState(false);
					}
				}
				break;

			// Verification results are handled like the others, but a success only navigates: 1
			// opens the add-bank-card view and 3 opens the new-withdraw view. Any other value
			// stays here.
			case MSG_VERIFYPSW_SAVE_FINISHED:
				{
					if(!isUpdatingPsw()) {
						return false;
					}

					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if(retData == null) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
						setUpdatePswState(false);
						return false;
					}

					DoLoadLogoHide();
					setUpdatePswState(false);
					if(retData.isSuccessfulReturn()) {
						int nBeforeModule = DYWithdrawManager.get().getBeforeModule();
						switch(nBeforeModule) {
						case 1:
							DYSwitchViewManager.get().ShowBrotherModuleView(DYAddBankCardView.ID_MODULE_VIEW, true);
							break;
						case 3:
							DYSwitchViewManager.get().ShowBrotherModuleView(DYNewWithdrawView.ID_MODULE_VIEW, true);
							break;
						}
					} else {
						ToastUtil.shortShow(R.string.str_error_withdrawpsw);
						return false;
					}
				}
				break;
			case MSG_VERIFYPSW_SAVE_FAILED:
				{
					if(isUpdatingPsw()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
						setUpdatePswState(false);
					}
				}
				break;
			}
			// Every handled code reaches this line unless a branch above returned false early.
			return true;
		}
	});





	public DYSetWithdrawPasswordView() {

	}

	@Override
	public void createModuleView(Context context) {
		// Inflated with no parent, so the root's own layout params are left for the module view
		// manager to set when it attaches the view.
		m_setRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_setwithdrawpassword, null);

		//Title Bar
		m_titleBar = (SGBarView)m_setRoot.findViewById(R.id.setwithdrawpsw_view_titlebar);
		LayoutParams layoutParams = (LayoutParams)m_titleBar.getLayoutParams();
		// The title bar takes 8.33% of the screen height, rounded to the nearest pixel by +0.5f
		// before truncation. With a 1920 px screen: 1920 * 0.0833 = 159.94, plus 0.5 is 160.44, so
		// the bar is 160 px.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_backItem = new SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		ScrollView mainScroll = (ScrollView)m_setRoot.findViewById(R.id.setwithdrawpsw_view_scroll);
		layoutParams = (LayoutParams)mainScroll.getLayoutParams();
		// The scroll area starts below the title bar and fills the rest: for 1920 px the top
		// margin is 160 and the height is (int)(1760.06 + 0.5) = 1760, so the two add up to the
		// full screen.
		layoutParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		mainScroll.setLayoutParams(layoutParams);
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);

		m_editOldPassword = (SGBackgroundEditText)m_setRoot.findViewById(R.id.setwithdrawpsw_view_oldpassword_edittext);
		// These hint texts are the defaults. forceRefresh replaces the hints on the two
		// new-password fields to fit the current mode.
		m_editOldPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_oldpassword_background_text));

		m_editPassword = (SGBackgroundEditText)m_setRoot.findViewById(R.id.setwithdrawpsw_view_password_edittext);
		m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_background_text));

		m_editPasswordAgain = (SGBackgroundEditText)m_setRoot.findViewById(R.id.setwithdrawpsw_view_password_again_edittext);
		m_editPasswordAgain.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_again_background_text));

		m_btnSave = (Button)m_setRoot.findViewById(R.id.setwithdrawpsw_view_btn_save);
		m_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doSave();
			}
		});
	}

	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id for the message.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if(infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}

	/**
	 * Writes the in-flight flag under the lock. Called with true only from doSave, and with false
	 * from every completion, failure and back path.
	 */
	private void setUpdatePswState(boolean bIsUpdating) {
		m_lockUpdatePswState.lock();
		m_bIsUpdatingPsw = bIsUpdating;
		m_lockUpdatePswState.unlock();
	}
	private boolean isUpdatingPsw() {
		m_lockUpdatePswState.lock();
		boolean bRet = m_bIsUpdatingPsw;
		m_lockUpdatePswState.unlock();
		return bRet;
	}


	/**
	 * Reads the fields for the current mode and returns at the first problem, showing a toast and
	 * selecting the bad field. Only then does it start the request for that mode. Fields hidden in
	 * the current mode are never read.
	 */
	private void doSave() {
		String strPsw = "";
		String strOldPsw = "";
		String strAgainPsw = "";
		// Read again here rather than cached, so doSave always matches the mode that forceRefresh
		// most recently laid out.
		int nCurEnvironment = DYWithdrawManager.get().getEnvironment();
		switch(nCurEnvironment) {
		case 1://设置密码
			{
				strPsw = m_editPassword.getText().toString();
				if(strPsw == null || strPsw.equals("")) {
					ToastUtil.shortShow(R.string.str_password_cannot_be_null);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}

				strAgainPsw = m_editPasswordAgain.getText().toString();
				if(strAgainPsw == null || strAgainPsw.equals("")) {
					// An empty confirmation field shows the "not the same" message rather than an
					// "empty" one, because it cannot match the non-empty first field.
					ToastUtil.shortShow(R.string.str_password_notsame);
					DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
					return;
				}
				// Matching is checked before the validity rule, so "abc123" against "abc124"
				// reports a mismatch on the confirmation field even if both would pass the rule.
				if(!strPsw.equals(strAgainPsw)) {
					ToastUtil.shortShow(R.string.str_password_notsame);
					DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
					return;
				}
				//密码合法性验证
				if(!GeneralUtil.isPasswordValid(strPsw)) {
					ToastUtil.shortShow(R.string.str_password_isnotvalid);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}
			}
			break;
		case 2://验证密码
			{
				strPsw = m_editPassword.getText().toString();
				if(strPsw == null || strPsw.equals("")) {
					ToastUtil.shortShow(R.string.str_password_cannot_be_null);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}
				//密码合法性验证
				if(!GeneralUtil.isPasswordValid(strPsw)) {
					ToastUtil.shortShow(R.string.str_password_isnotvalid);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}
			}
			break;
		case 3://修改密码
			{
				strOldPsw = m_editOldPassword.getText().toString();
				if(strOldPsw == null || strOldPsw.equals("")) {
					ToastUtil.shortShow(R.string.str_oldpassword_cannot_be_null);
					DYUtils.SelectAndMoveToEndInEdit(m_editOldPassword);
					return;
				}
				//密码合法性验证
				if(!GeneralUtil.isPasswordValid(strOldPsw)) {
					ToastUtil.shortShow(R.string.str_oldpassword_isnotvalid);
					DYUtils.SelectAndMoveToEndInEdit(m_editOldPassword);
					return;
				}

				strPsw = m_editPassword.getText().toString();
				if(strPsw == null || strPsw.equals("")) {
					ToastUtil.shortShow(R.string.str_password_cannot_be_null);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}

				strAgainPsw = m_editPasswordAgain.getText().toString();
				if(strAgainPsw == null || strAgainPsw.equals("")) {
					ToastUtil.shortShow(R.string.str_password_notsame);
					DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
					return;
				}
				if(!strPsw.equals(strAgainPsw)) {
					ToastUtil.shortShow(R.string.str_password_notsame);
					DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
					return;
				}
				//密码合法性验证
				if(!GeneralUtil.isPasswordValid(strPsw)) {
					ToastUtil.shortShow(R.string.str_password_isnotvalid);
					DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
					return;
				}
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_change_withdraw_password));
			}
			break;
		}

		// Reached only after every check for the current mode has passed; any failure returns
		// before this line.
		DYUtils.collapseSoftInputMethod(null);


		// A second tap on save while a request is running passes all the checks again but sends
		// nothing.
		if(!isUpdatingPsw()) {
			setUpdatePswState(true);
			DoLoadLogoShow(m_waitingSetPswDlgListener, 0);

			// Each branch undoes the flag and the dialog itself if the request could not be
			// queued, because in that case no message will ever reach mHandler to do it.
			switch(nCurEnvironment) {
			case 1://设置密码
				if(!saveNewPswToServer(strPsw)) {
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_set_withdrawpsw_fail);
					setUpdatePswState(false);
				}
				break;
			case 3://修改密码
				if(!changePasswordFromServer(strOldPsw, strPsw)) {
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_change_withdrawpsw_fail);
					setUpdatePswState(false);
				}
				break;
			case 2://验证密码
				if(!verifyPasswordFromServer(strPsw)) {
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_verify_withdrawpsw_fail);
					setUpdatePswState(false);
				}
				break;
			}
		}
	}

	/**
	 * Cancelling the waiting dialog leaves the view through the normal back path, which also runs
	 * backBtnPressed and clears the in-flight flag.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingSetPswDlgListener = new DYWaitingDialog.DYWaitingListener() {

		@Override
		public void waitingFinished() {

		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};



	/**
	 * Returns true only when the mission was accepted by SCHttpWorker. The actual outcome arrives
	 * later as a MSG_SETNEWPSW_* message. A false return means nothing was queued, and the caller
	 * must clean up itself.
	 */
	public boolean saveNewPswToServer(String strPsw) {
		boolean bSuccess = false;

		// Only this hash goes into the request, never the plain text. The same salt argument is
		// used for set, change and verify, so the hashes they produce agree.
		String strPswHash = AndroidHashUtil.quickCreateHash(strPsw, "PASSWORD_SALT_PLACEHOLDER");
		// The URL template from SysConfigInfo takes the current user id and then the hash, in that
		// order.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfSetWithdrawPsw(), SysConfigInfo.get().GetCurUserID(), strPswHash);
		SCHttpMission mission = new SCHttpMission();
		try {
			// Building a URL rejects a malformed address with an exception. The catch below turns
			// that into a false return before any mission is queued.
			URL httpUrl = new URL(strHttpAddr);
			mission.setRequestType(2);
			mission.setHttpUrl(httpUrl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(com.soldafen.dayuan.http.SCHttpMission mission) {

				}

				@Override
				public void onHttpMissionWorking(com.soldafen.dayuan.http.SCHttpMission mission, int filesize, int readsize) {

				}

				@Override
				public void onHttpMissionDone(com.soldafen.dayuan.http.SCHttpMission mission, boolean succesed) {
					if(succesed) {
						// The byte body is decoded with the platform default charset and passed on
						// unparsed; parsing happens in mHandler.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(com.soldafen.dayuan.http.SCHttpMission mission) {
					// A cancelled mission is reported as a failure, so the dialog and the flag are
					// still reset.
					mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FAILED, null).sendToTarget();
				}
			});
			// The second argument is passed as 0 for all three request kinds.
			if(SCHttpWorker.get().addMission(mission, 0)) {
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}


	/**
	 * Same flow as saveNewPswToServer, except that both passwords are hashed and the result codes
	 * are MSG_CHANGEPSW_*.
	 */
	public boolean changePasswordFromServer(String strOldPsw, String strNewPsw) {
		boolean bSuccess = false;

		String strOldPswHash = AndroidHashUtil.quickCreateHash(strOldPsw, "PASSWORD_SALT_PLACEHOLDER");
		String strNewPswHash = AndroidHashUtil.quickCreateHash(strNewPsw, "PASSWORD_SALT_PLACEHOLDER");
		// The template takes the user id, then the old hash, then the new hash. Swapping the last
		// two would send the new password as the old one.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfChangeWithdrawPsw(), SysConfigInfo.get().GetCurUserID(), strOldPswHash, strNewPswHash);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpUrl = new URL(strHttpAddr);
			mission.setRequestType(2);
			mission.setHttpUrl(httpUrl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(com.soldafen.dayuan.http.SCHttpMission mission) {

				}

				@Override
				public void onHttpMissionWorking(com.soldafen.dayuan.http.SCHttpMission mission, int filesize, int readsize) {

				}

				@Override
				public void onHttpMissionDone(com.soldafen.dayuan.http.SCHttpMission mission, boolean succesed) {
					if(succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_CHANGEPSW_SAVE_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_CHANGEPSW_SAVE_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(com.soldafen.dayuan.http.SCHttpMission mission) {
					mHandler.obtainMessage(MSG_CHANGEPSW_SAVE_FAILED, null).sendToTarget();
				}
			});
			if(SCHttpWorker.get().addMission(mission, 0)) {
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}

	/**
	 * Same flow again with a single hash and MSG_VERIFYPSW_* codes.
	 */
	public boolean verifyPasswordFromServer(String strPsw) {
		boolean bSuccess = false;

		String strPswHash = AndroidHashUtil.quickCreateHash(strPsw, "PASSWORD_SALT_PLACEHOLDER");
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfVerifyWithdrawPsw(), SysConfigInfo.get().GetCurUserID(), strPswHash);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpUrl = new URL(strHttpAddr);
			// Verification sets request type 1, while set and change both use 2.
			mission.setRequestType(1);
			mission.setHttpUrl(httpUrl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(com.soldafen.dayuan.http.SCHttpMission mission) {

				}

				@Override
				public void onHttpMissionWorking(com.soldafen.dayuan.http.SCHttpMission mission, int filesize, int readsize) {

				}

				@Override
				public void onHttpMissionDone(com.soldafen.dayuan.http.SCHttpMission mission, boolean succesed) {
					if(succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_VERIFYPSW_SAVE_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_VERIFYPSW_SAVE_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(com.soldafen.dayuan.http.SCHttpMission mission) {
					mHandler.obtainMessage(MSG_VERIFYPSW_SAVE_FAILED, null).sendToTarget();
				}
			});
			if(SCHttpWorker.get().addMission(mission, 0)) {
				bSuccess = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bSuccess;
	}




	/**
	 * Only the back item does anything; touch-in, touch-out and title taps are ignored.
	 */
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {

		@Override
		public void onBarItemTouchOut(SGBarItem item) {
		}

		@Override
		public void onBarItemTouchIn(SGBarItem item) {
		}

		@Override
		public void onBarItemTouched(SGBarItem item) {
			// Compared by reference, so only the item created in createModuleView triggers back.
			if(item == m_backItem) {//Back
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() {

		}
	};


	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_setRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_setRoot.setShowing(true);
		// Passes false to setBottomValid every time this view is shown.
		DYSwitchViewManager.get().setBottomValid(false);
	}

	@Override
	public void afterHideModuleView() {
		m_setRoot.setShowing(false);
		// Clears all three fields on hide, so typed passwords do not reappear the next time the
		// view opens in any mode.
		m_editOldPassword.setText("");
		m_editPassword.setText("");
		m_editPasswordAgain.setText("");
	}

	@Override
	public boolean backBtnPressed() {
		// Clearing the flag here makes mHandler ignore any response still on its way. Always
		// returns false.
		setUpdatePswState(false);
		return false;
	}

	@Override
	public void forceRefresh() {
		// Sets the title, the field visibility and the hints for the current mode. It must run
		// before the user types, because doSave reads only the fields that this mode makes
		// visible.
		int nCurEnvironment = DYWithdrawManager.get().getEnvironment();
		switch(nCurEnvironment) {
		case 1://设置密码
			{
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_set_withdraw_password));

				// Set mode hides the old-password field, verify mode shows only the single
				// password field, and change mode shows all three fields with "new password"
				// hints.
				m_editOldPassword.setVisibility(View.GONE);
				m_editPassword.setVisibility(View.VISIBLE);
				m_editPasswordAgain.setVisibility(View.VISIBLE);

				m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_background_text));
				m_editPasswordAgain.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_again_background_text));
			}
			break;
		case 2://验证密码
			{
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_verify_withdraw_password));

				m_editOldPassword.setVisibility(View.GONE);
				m_editPassword.setVisibility(View.VISIBLE);
				m_editPasswordAgain.setVisibility(View.GONE);

				m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_background_text));
			}
			break;
		case 3://修改密码
			{
				m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_change_withdraw_password));

				m_editOldPassword.setVisibility(View.VISIBLE);
				m_editPassword.setVisibility(View.VISIBLE);
				m_editPasswordAgain.setVisibility(View.VISIBLE);

				m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_newpassword_background_text));
				m_editPasswordAgain.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_newpassword_again_background_text));
			}
			break;
		}

		m_titleBar.invalidate();
	}

}

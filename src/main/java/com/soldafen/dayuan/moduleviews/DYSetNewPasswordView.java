/*
 * Shows a screen with two password fields and a save button, and sends a hashed new password to
 * the server. createModuleView inflates the layout and wires up the title bar and the button.
 * doSave checks the input, raises the in-progress flag, shows a waiting dialog and calls
 * saveNewPswToServer, which queues an HTTP mission. The mission's listener posts its outcome to
 * mHandler. The handler hides the dialog, clears the flag, and either reports failure or clears
 * the fields and goes back. The lock-guarded flag is shared by all these steps and by
 * backBtnPressed, so replies that arrive after leaving the screen are dropped.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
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
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYSetNewPasswordView extends DYBaseModuleView {
	/**
	 * Taken from the class's hashCode, so every instance shares one value for the life of the
	 * process; getModuleViewID returns it.
	 */
	public static final int ID_MODULE_VIEW = DYSetNewPasswordView.class.hashCode();

	private SGRelativeLayout m_setRoot = null;
	private SGBackgroundEditText m_editPassword = null;
	private SGBackgroundEditText m_editPasswordAgain = null;
	private Button m_btnSave = null;
	/**
	 * True from the moment doSave queues a request until a reply, a failure or a back press clears
	 * it; it is only read or written while holding m_lockUpdatePswState.
	 */
	private boolean m_bIsUpdatingPsw = false;
	private ReentrantLock m_lockUpdatePswState = new ReentrantLock();

	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	/**
	 * Holds the hashed password copied from the mission's user param on success; only the
	 * environment 3 branch of the handler stores it for the current user.
	 */
	private String m_strTmpPsw = null;

	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;

	
	@Override
	public void createModuleView(Context context) {
		this.m_setRoot = (SGRelativeLayout) LayoutInflater.from(
				context).inflate(
						R.layout.layout_moduleview_setnewpassword, null);
		
		this.m_titleBar = (SGBarView)this.m_setRoot.findViewById(R.id.setnewpsw_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.m_titleBar.getLayoutParams();
		// The bar takes 8.33% of the screen height, rounded to the nearest pixel, e.g. 1920 *
		// 0.0833 + 0.5 = 160.4, which gives 160.
		layoutParams.height = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		this.m_titleBar.setLayoutParams(layoutParams);
		
		// m_BarItemListener is a field initializer, so it is already set by the time this method
		// runs.
		this.m_titleBar.InitParams(m_BarItemListener);
		this.m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_set_new_password));
		
		this.m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		this.m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		this.m_titleBar.AddBarItem(this.m_backItem, 1);
		
		final LinearLayout layoutMain = (LinearLayout) this.m_setRoot.findViewById(R.id.setnewpsw_view_main_layout);
		layoutParams = (RelativeLayout.LayoutParams) layoutMain.getLayoutParams();
		// The main area starts below the bar and fills the rest of the screen, e.g. for 1920 it
		// gets a top margin of 160 and a height of 1760.
		layoutParams.topMargin = (int) (0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams.height = (int) (0.9167f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutMain.setLayoutParams(layoutParams);
		
		ScrollView mainScroll = (ScrollView)this.m_setRoot.findViewById(R.id.setnewpsw_view_scroll);
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);

		this.m_editPassword = (SGBackgroundEditText)this.m_setRoot.findViewById(R.id.setnewpsw_view_password_edittext);
		this.m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_background_text));
		this.m_editPasswordAgain = (SGBackgroundEditText)this.m_setRoot.findViewById(R.id.setnewpsw_view_password_again_edittext);
		this.m_editPasswordAgain.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_again_background_text));

		this.m_btnSave = (Button) this.m_setRoot.findViewById(R.id.setnewpsw_view_btn_save);
		this.m_btnSave.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSave();
			}
		});
	}

	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener,int infoID) {
		if (infoID == 0) {
			this.m_waitingDlg.start(DYMainActivity.m_mainActivity, true,waitingListener, DYMainActivity.m_mainActivity
					.getResources().getString(R.string.str_loading_data));
		} else {
			this.m_waitingDlg.start(DYMainActivity.m_mainActivity, true,waitingListener, DYMainActivity.m_mainActivity
					.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		this.m_waitingDlg.stop();
	}
	

	/**
	 * Cancelling the waiting dialog runs the back action; a normal finish does nothing.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingSetNewPswDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {
		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};

	private void setUpdatePswState(boolean bIsUpdating) {
		this.m_lockUpdatePswState.lock();
		this.m_bIsUpdatingPsw = bIsUpdating;
		this.m_lockUpdatePswState.unlock();
	}

	private boolean isUpdatingPsw() {
		this.m_lockUpdatePswState.lock();
		boolean bRet = this.m_bIsUpdatingPsw;
		this.m_lockUpdatePswState.unlock();
		return bRet;
	}
	
	/**
	 * The checks run in order: empty first field, empty second field, mismatch, then validity.
	 * Each failure shows a toast, selects the text of the field at fault and returns without
	 * touching the flag. For example "abc" with an empty second field reports the not-same message
	 * on the second field.
	 */
	private void doSave()
	{
		String strPsw = m_editPassword.getText().toString();
		if(strPsw==null || strPsw.equals(""))
		{
			ToastUtil.shortShow(R.string.str_password_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;
		}
		
		String strAgainPsw = m_editPasswordAgain.getText().toString();
		if(strAgainPsw==null || strAgainPsw.equals(""))
		{
			ToastUtil.shortShow(R.string.str_password_notsame);
			DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
			return;
		}
				
		if(!strPsw.equals(strAgainPsw)) {
			ToastUtil.shortShow(R.string.str_password_notsame);
			DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
			return;
		}
		
		boolean bIsPswValid = GeneralUtil.isPasswordValid(strPsw);
		if(!bIsPswValid) {
			ToastUtil.shortShow(R.string.str_password_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;
		}
		
		// Hides the soft keyboard before the waiting dialog appears.
		DYUtils.collapseSoftInputMethod(null);

		// While a request is pending, another tap on save is silently ignored.
		if (!isUpdatingPsw()){
			setUpdatePswState(true);
			
			DoLoadLogoShow(m_waitingSetNewPswDlgListener,0);
			// If the mission could not be queued, no reply will ever come, so the dialog and the
			// flag are reset here.
			if (!saveNewPswToServer(strPsw)){
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_changepsw_fail);
				setUpdatePswState(false);
			}
			
		}
	}

	/**
	 * These are the what codes the mission listener posts to mHandler.
	 */
	private final int MSG_SETNEWPSW_SAVE_FINISHED = 1;
	private final int MSG_SETNEWPSW_SAVE_FAILED = 2;

	/**
	 * Created without an explicit Looper, so messages run on the thread that constructs this view
	 * object.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SETNEWPSW_SAVE_FINISHED:
				// Replies that arrive after the flag was cleared, for example by backBtnPressed,
				// are ignored.
				if (isUpdatingPsw()){
					// A reply that cannot be parsed, or that the server marks as unsuccessful,
					// takes the failure path.
					SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
					if (retData == null || !retData.isSuccessfulReturn()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_changepsw_fail);
						setUpdatePswState(false);
						return false;
					}
					if (retData != null) {
						DoLoadLogoHide();
						setUpdatePswState(false);
						if (retData.isSuccessfulReturn()) {
							ToastUtil.longShow(R.string.str_changepsw_finished);
							
							m_editPassword.setText("");
							m_editPasswordAgain.setText("");
							
							// When the environment is 2 the view only goes back. When it is 3 the
							// hashed password is first saved for the current user. For any other
							// value the view stays, with both fields cleared.
							if(DYUserLoginInfoBuffManager.get().getEnvironment() == 2){
								DYSwitchViewManager.get().DoBackBtnPressed();
							}else if (DYUserLoginInfoBuffManager.get().getEnvironment() == 3){ 
								SysConfigInfo.get().UpdatePswToCurUser(m_strTmpPsw);
								DYSwitchViewManager.get().DoBackBtnPressed();
							}

							return true;
						} else {
							ToastUtil.shortShow(R.string.str_changepsw_fail);
							return false;
						}
					}
					
					DoLoadLogoHide();
					ToastUtil.shortShow(R.string.str_changepsw_fail);
					setUpdatePswState(false);
					return false;
				}
				return false;
			case MSG_SETNEWPSW_SAVE_FAILED:
				// Failure and cancel both arrive here, and they only act while a request is still
				// pending.
				if (isUpdatingPsw()){
					DoLoadLogoHide();
					setUpdatePswState(false);
					ToastUtil.shortShow(R.string.str_changepsw_fail);
				}
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Hashes the password with AndroidHashUtil.quickCreateHash and fills the change-password URL
	 * format with the stored phone number and that hash. Returns true only if the URL parses and
	 * SCHttpWorker accepts the mission. Any exception is printed and gives false.
	 */
	public boolean saveNewPswToServer(String strPsw) {
		String pswEncrypt = AndroidHashUtil.quickCreateHash(strPsw, "HASH_KEY_PLACEHOLDER");
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfChangePassword(),
						DYUserLoginInfoBuffManager.get().getPhoneNumber(),
						pswEncrypt);

		SCHttpMission mission = new SCHttpMission();
		URL httpurl;
		boolean bRet = false;
		try {
			httpurl = new URL(strHttpAddr);

			mission.setRequestType(2);
			mission.setHttpUrl(httpurl.toString());
			
			// The hash rides along as the user param, so the success callback can hand it to
			// m_strTmpPsw.
			mission.setUserParam(pswEncrypt);

			mission.setMissionListener(new SCMissionListener() {
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					// when start http mission;
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					// when reading data;
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed) {
						// The response bytes are decoded with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						m_strTmpPsw = (String) mission.getUserParam();
						mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is reported the same way as a failed one.
					mHandler.obtainMessage(MSG_SETNEWPSW_SAVE_FAILED, null).sendToTarget();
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
		return this.m_setRoot;
	}

	@Override
	public void afterShowModuleView() {
		this.m_setRoot.setShowing(true);
		// Turns the bottom area off while this screen is visible.
		DYSwitchViewManager.get().setBottomValid(false);
	}

	@Override
	public void afterHideModuleView() {
		this.m_setRoot.setShowing(false);
	}

	@Override
	public boolean backBtnPressed() {
		// Clearing the flag makes mHandler drop any reply that is still pending after the user
		// leaves.
		setUpdatePswState(false);
		return false;
	}

	@Override
	public void forceRefresh() {

		// Clears both fields only; the pending flag and the dialog are left as they are.
		this.m_editPassword.setText("");
		this.m_editPasswordAgain.setText("");
	}
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		@Override
		public void onBarTitleTouched() {}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {}
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts; touches on any other bar item are ignored.
			if(item == m_backItem){
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};
}

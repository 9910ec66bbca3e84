/*
 * Builds and runs the system settings screen: a title bar with a back item sits above a scrolling
 * list of rows for the Wi-Fi-only picture toggle, cache clearing, version check, an about box and
 * logout. Row clicks open confirmation dialogs or start work. Two lock-guarded flags stop a second
 * click from reopening a flow that is already open or pending. Cache-clearing and download
 * outcomes are posted as message codes to mHandler, which hides the waiting dialog and shows a
 * toast. The version check runs from SysVerHandler through m_SysVerHandleListener into an update
 * dialog, then an optional no-Wi-Fi warning, then a background download that ends by launching the
 * package installer.
 */
package com.soldafen.dayuan.moduleviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYDownloadManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.SysVerHandler;
import com.soldafen.dayuan.handler.SysVerHandler.SysVerHandleListener;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYCommonPopupDialog.CommDlgListener;
import com.soldafen.dayuan.views.DYProgressDialog;
import com.soldafen.dayuan.views.DYProgressDialog.ProgressDlgListener;
import com.soldafen.dayuan.views.DYUpdateLatestVersionDialog;
import com.soldafen.dayuan.views.DYUpdateLatestVersionDialog.UpdateLatestListener;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCAppVerInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalutils.SeanNetworkUtil;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGRelativeLayout;

import java.io.File;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYOptionView extends DYBaseModuleView {

	/**
	 * The identity hash of the Class object is fixed within one process but can differ between
	 * launches, so compare this ID only at runtime and never persist it.
	 */
	public static final int ID_MODULE_VIEW = DYOptionView.class.hashCode();
	
	/**
	 * These codes are only ever compared inside mHandler, so each value just has to differ from
	 * the others.
	 */
	private static final int MSG_SYSSETTINGVIEW_DOWNLOADFAIL = 2;
	private static final int MSG_SYSSETTINGVIEW_DOWNLOAD_NOSDCARD = 3;
	private static final int MSG_SYSSETTINGVIEW_DOWNLOAD_CANCEL = 4;
	private static final int MSG_SYSSETTINGVIEW_ENDCLEARBUFFER = 5;
	private static final int MSG_SYSSETTINGVIEW_NOFILECLEAR = 6;
	private static final int MSG_SYSSETTINGVIEW_FAIL_CLEARBUFFER = 7;
	
	private SGRelativeLayout m_optionRoot = null;
	private LinearLayout m_layoutOnlyWifiShowPic = null;
	private ImageView m_imgOnlyWifiShowPic = null;
	private LinearLayout m_layoutClearBuffer = null;
	private ImageView m_imgClearBuffer = null;
	private LinearLayout m_layoutCheckVersion = null;
	private ImageView m_imgCheckVersion = null;
	private LinearLayout m_layoutAbountUs = null;
	private ImageView m_imgAbountUs = null;
	private LinearLayout m_layoutExitAccount = null;
	private ImageView m_imgExitAccount = null;
	/**
	 * One waiting dialog instance is shared by the version check and the cache clearing, and each
	 * start is paired with a stop in its result path.
	 */
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	private SGBarView m_titleBar = null;
	private SGBarView.SGBarItem m_backItem = null;
	
	/**
	 * Set from the moment the version row is clicked until the check fails immediately or one of
	 * the SysVerHandleListener callbacks runs, so repeated taps do not send parallel checks.
	 */
	private boolean m_bIsCheckingVersion = false;
	private ReentrantLock m_lockCheckState = new ReentrantLock();
	/**
	 * Keeps the chosen URL across the optional no-Wi-Fi dialog so the download thread can read it
	 * after that dialog closes.
	 */
	private String m_strTmpDownloadUrl = null;
	/**
	 * Non-null only while the cancel-download confirmation is open; both its own dismissal and the
	 * end of the download thread reset or close it.
	 */
	private DYCommonPopupDialog m_tmpCancelDlg = null;

	/**
	 * True while the clear-cache or logout confirmation is open, so neither row can open a second
	 * dialog on top of it.
	 */
	private boolean m_bIsSetting = false;
	private ReentrantLock m_lockSetState = new ReentrantLock();
	
	@Override
	@SuppressLint("InflateParams")
	public void createModuleView(Context tmpContext) {
		// Inflated without a parent, so the root's own XML layout parameters are not applied,
		// which is why the lint warning is suppressed.
		m_optionRoot = (SGRelativeLayout)LayoutInflater.from(tmpContext).inflate(R.layout.layout_moduleview_option, null);
		
		m_titleBar = (SGBarView) m_optionRoot.findViewById(R.id.option_view_titlebar);
		RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// The title takes 8.33% of screen height, rounded by adding 0.5 before truncation; on a
		// 1920-pixel screen that is 159.94 + 0.5, truncated to 160.
		titleLayout.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(titleLayout);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_system_setting));
		
		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		// onBarItemTouched compares against this exact instance to trigger back navigation.
		m_titleBar.AddBarItem(m_backItem, 1);
		
		ScrollView optionScrollView = (ScrollView) m_optionRoot.findViewById(R.id.option_view_main_scroll);
		RelativeLayout.LayoutParams optionLayout = (RelativeLayout.LayoutParams)optionScrollView.getLayoutParams();
		// The top margin equals the title height so the list starts right under the bar, and
		// 91.67% fills the rest; on 1920 pixels that gives 160 + 1760 = 1920.
		optionLayout.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		optionLayout.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		optionScrollView.setLayoutParams(optionLayout);
		optionScrollView.setVerticalFadingEdgeEnabled(false);
		optionScrollView.setVerticalScrollBarEnabled(false);
		
		m_layoutOnlyWifiShowPic = (LinearLayout) m_optionRoot.findViewById(R.id.option_view_showpic_onlywifi_layout);
		m_imgOnlyWifiShowPic = (ImageView) m_optionRoot.findViewById(R.id.option_view_showpic_onlywifi_image);
		m_layoutOnlyWifiShowPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored setting is flipped first and then read back, so the checkbox image
				// always shows the persisted value rather than a local guess.
				SysConfigInfo.get().changeOnlyWifiHasPicSetting();
				if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting()) {
					m_imgOnlyWifiShowPic.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
				}
				else {
					m_imgOnlyWifiShowPic.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
				}
				m_imgOnlyWifiShowPic.invalidate();
			}
		});
		
		m_layoutClearBuffer = (LinearLayout) m_optionRoot.findViewById(R.id.option_view_clearbuffer_layout);
		m_imgClearBuffer = (ImageView) m_optionRoot.findViewById(R.id.option_view_clearbuffer_image);
		m_imgClearBuffer.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		m_layoutClearBuffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a clear-cache or logout confirmation is still open.
				if(!IsSetting()) {
					doClearBuffer();
				}
			}
		});
		
		m_layoutCheckVersion = (LinearLayout) m_optionRoot.findViewById(R.id.option_view_checkversion_layout);
		m_imgCheckVersion = (ImageView) m_optionRoot.findViewById(R.id.option_view_checkversion_image);
		m_imgCheckVersion.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		m_layoutCheckVersion.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!IsCheckingVersion()) {
					// The flag is set and the cancelable loading dialog is shown before the
					// request, and a false return from DoCheckNewerAppVer is handled here as an
					// immediate failure that undoes both.
					setCheckVersionState(true);
					doLoadLogoShow(true, 0);
					if(!SysVerHandler.get().DoCheckNewerAppVer(m_SysVerHandleListener)) {
						doLoadLogoHide();
						setCheckVersionState(false);
						ToastUtil.shortShow(R.string.str_fail_check_newversion);
					}
				}
			}
		});
		
		m_layoutAbountUs = (LinearLayout) m_optionRoot.findViewById(R.id.option_view_aboutus_layout);
		m_imgAbountUs = (ImageView) m_optionRoot.findViewById(R.id.option_view_aboutus_image);
		m_imgAbountUs.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		m_layoutAbountUs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This dialog has no listener and a single button, and no flag is set for it, so
				// it can be opened at any time.
				DYCommonPopupDialog tmpDlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, null, R.style.PopupDialog);
				tmpDlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.app_name));
				tmpDlg.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_aboutus_description));
				tmpDlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm));
				tmpDlg.show();
			}
		});
		
		m_layoutExitAccount = (LinearLayout) m_optionRoot.findViewById(R.id.option_view_exit_account_layout);
		m_imgExitAccount = (ImageView) m_optionRoot.findViewById(R.id.option_view_exit_account_image);
		m_imgExitAccount.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
		m_layoutExitAccount.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!IsSetting()) {
					doExitAccount();
				}
			}
		});
	}

	@Override
	public void afterShowModuleView() {
		m_optionRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
	}

	@Override
	public void afterHideModuleView() {
		m_optionRoot.setShowing(false);
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_optionRoot;
	}
	
	@Override
	public boolean backBtnPressed() {
		
		// Returns false on every back press, so this view never consumes it.
		return false;
	}
	
	@Override
	public void forceRefresh() {
		// Only the checkbox depends on stored state; the other rows keep their fixed arrow images.
		if(1 == SysConfigInfo.get().getOnlyWifiHasPicSetting()) {
			m_imgOnlyWifiShowPic.setImageBitmap(DYGeneralImageRes.get().getCheckedImageBitmap());
		}
		else {
			m_imgOnlyWifiShowPic.setImageBitmap(DYGeneralImageRes.get().getUnCheckedImageBitmap());
		}
	}
	
	/**
	 * An nInfoID of 0 selects the default loading text; any other value is used directly as a
	 * string resource ID.
	 */
	private void doLoadLogoShow(boolean bMayCancel, int nInfoID){
		if(nInfoID == 0){
			m_waitingDlg.start(DYMainActivity.m_mainActivity, bMayCancel, null, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} 
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, bMayCancel, null, DYMainActivity.m_mainActivity.getResources().getString(nInfoID));
		}
	}

	private void doLoadLogoHide(){
		m_waitingDlg.stop();
	}
	
	/**
	 * Each accessor holds the lock only around a single read or write of the flag.
	 */
	private void setCheckVersionState(boolean bIsChecking) {
		m_lockCheckState.lock();
		m_bIsCheckingVersion = bIsChecking;
		m_lockCheckState.unlock();
	}
	
	private boolean IsCheckingVersion() {
		m_lockCheckState.lock();
		boolean bIsChecking = m_bIsCheckingVersion;
		m_lockCheckState.unlock();
		return bIsChecking;
	}
	
	private void setSettingState(boolean bIsSetting) {
		m_lockSetState.lock();
		m_bIsSetting = bIsSetting;
		m_lockSetState.unlock();
	}
	
	private boolean IsSetting() {
		m_lockSetState.lock();
		boolean bIsSetting = m_bIsSetting;
		m_lockSetState.unlock();
		return bIsSetting;
	}
	
	/**
	 * The flag is raised before the dialog opens. Dismissal and both buttons each lower it again,
	 * and lowering it more than once does no harm.
	 */
	public void doClearBuffer() {
		
		setSettingState(true);
		DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener() {
			
			@Override
			public void DlgDismissed() {
				setSettingState(false);
			}
			
			@Override
			public void DlgCanceld() {
				
			}
			
			@Override
			public void Btn2Clicked() {
				setSettingState(false);
			}
			
			@Override
			public void Btn1Clicked() {
				// clearBuffer runs synchronously inside the button callback, so the flag is
				// cleared only after the deletion has returned.
				clearBuffer();
				setSettingState(false);
			}
		}, R.style.PopupDialog);
		
		dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
		dlg.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_clearbuffer_tip));
		dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_rightnow_clear),
				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_think_more));
		dlg.show();
	}
	
	private void clearBuffer() {
		// This waiting dialog cannot be cancelled and is hidden only when mHandler processes the
		// result message posted below.
		doLoadLogoShow(false, R.string.str_deleting_cache);
		
		File file = new File(DYCacheFactory.get().getImageCacheRoot());
		// The result code is mapped as follows: 0 means files were deleted, 1 means there was
		// nothing to delete, and any other value is reported as a failure.
		int nRet = SeanUtil.RecursionDeleteFile(file, false);
		if(0 == nRet) {
			mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_ENDCLEARBUFFER);
		} 
		else if(1 == nRet) {
			mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_NOFILECLEAR);
		} 
		else {
			mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_FAIL_CLEARBUFFER);
		}
	}
	
	private void doExitAccount() {
		// Guest users get no dialog, so for them this click does nothing.
		if(!SysConfigInfo.get().IsCurGuestUser()) {
			setSettingState(true);
			
			// The user record is read before the dialog so that its alias can fill the
			// confirmation text.
			SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
			
			DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new DYCommonPopupDialog.CommDlgListener() {
				
				@Override
				public void DlgDismissed() {
					setSettingState(false);
				}
				
				@Override
				public void DlgCanceld() {
				}
				
				@Override
				public void Btn2Clicked() {
				}
				
				@Override
				public void Btn1Clicked() {
					// After logout the app goes straight to the home view. The cancel button has
					// no action here, so the flag is released only through DlgDismissed.
					doRealLogout();
					
					DYSwitchViewManager.get().ShowHomeView();
				}
			}, R.style.PopupDialog);
			dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
			String strInfo = String.format(DYMainActivity.m_mainActivity.getString(R.string.str_confirm_logout), curUser.getAlias());
			dlg.setDlgInfo(strInfo);
			dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm), DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cancel));
			dlg.show();
		}
	}
	
	private void doRealLogout() {
		
		// The request is submitted first, while the session ID is still set.
		boolean bSent = doRequestLogoutToServer();
		
		// The current user is cleared whether or not the request could be queued.
		SysConfigInfo.get().SetCurUser(null);
		// 已提交的注销请求发送时需带上会话，会话在请求结束后清除
		if (!bSent) SysConfigInfo.get().setCurSessionID("");
	}
	
	private boolean doRequestLogoutToServer() {
		boolean bResult = false;
		
		String strHttpAddr = SysConfigInfo.GetURLOfLogout();
		
		SCHttpMission mission = new SCHttpMission();
		try {
			// A malformed address throws and is caught below, so the method returns false and
			// doRealLogout clears the session at once.
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {}
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// Success, failure and cancellation all clear the session, so it lasts exactly
					// as long as the queued request.
					SysConfigInfo.get().setCurSessionID("");
				}
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					SysConfigInfo.get().setCurSessionID("");
				}
			});
			// A true result means the mission was accepted into the worker queue, and only then is
			// the session kept for the callbacks to clear.
			if(SCHttpWorker.get().addMission(mission, 0)) {
				bResult = true;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return bResult;
	}

	/**
	 * A Handler built without an explicit Looper binds to the Looper of the thread that constructs
	 * this view, which lets the download thread post toasts back to that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SYSSETTINGVIEW_DOWNLOADFAIL: {
				ToastUtil.shortShow(R.string.str_failto_download_newversion);
			}
			break;
			case MSG_SYSSETTINGVIEW_DOWNLOAD_NOSDCARD: {
				ToastUtil.shortShow(R.string.str_unableto_updateself_withoutsdcard);
			}
			break;
			case MSG_SYSSETTINGVIEW_DOWNLOAD_CANCEL:{
				ToastUtil.shortShow(R.string.str_cancel_update);
			}
			break;
			case MSG_SYSSETTINGVIEW_ENDCLEARBUFFER:{
				doLoadLogoHide();
				ToastUtil.shortShow(R.string.str_finished_clear_buffer);
			}
			break;
			case MSG_SYSSETTINGVIEW_NOFILECLEAR:{
				doLoadLogoHide();
				ToastUtil.shortShow(R.string.str_no_may_clear_buffer);
			}
			break;
			case MSG_SYSSETTINGVIEW_FAIL_CLEARBUFFER:{
				doLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failed_clear_buffer);
			}
			break;
			default:
				break;
			}

			// Every message, including unknown codes, is reported as handled.
			return true;
		}
	});

	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		
		@Override
		public void onBarTitleTouched() {
			
		}
		
		@Override
		public void onBarItemTouchOut(SGBarItem curItem) {
			
		}
		
		@Override
		public void onBarItemTouchIn(SGBarItem curItem) {
			
		}
		
		@Override
		public void onBarItemTouched(SGBarItem curItem) {
			// Only the back item reacts; the title and touch in/out events are ignored.
			if(curItem == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed(true);
			}
		}
	};
	
	private UpdateLatestListener m_updateLatestListener = new UpdateLatestListener() {
		
		@Override
		public void StartDownload(String strUrl) {
			// The URL is stored before branching so that both the immediate download and the one
			// started after the warning dialog use the same value.
			m_strTmpDownloadUrl = strUrl;
			// On non-Wi-Fi networks the user must confirm first, and the second button does
			// nothing.
			if(!SeanNetworkUtil.isWifi(DYMainActivity.m_mainActivity)) {
				DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, m_nowifiWarningTipDlgListener, R.style.PopupDialog);
				dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
				dlg.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_continuedownload_nowifi));
				dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_continue_download),
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_download_nexttime));
				dlg.show();
			}
			else {
				DoRealDownloadNewVersion();
			}
		}
	};
	
	private ProgressDlgListener m_downloadProgressListener = new ProgressDlgListener() {
		
		@Override
		public void DlgCanceld() {
			// The null check keeps repeated cancel taps from stacking confirmation dialogs.
			// Confirming calls setDownloadState(true) on the download manager, and the download
			// thread later reads its outcome through getDownloadRet.
			if(m_tmpCancelDlg == null) {
				m_tmpCancelDlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, new CommDlgListener() {
					
					@Override
					public void DlgDismissed() {
						// Reset on dismissal so that a later cancel tap can open the confirmation
						// again.
						m_tmpCancelDlg = null;
					}
					
					@Override
					public void DlgCanceld() {
						
					}
					
					@Override
					public void Btn2Clicked() {
						
					}
					
					@Override
					public void Btn1Clicked() {
						DYDownloadManager.get().setDownloadState(true);
					}
				}, R.style.PopupDialog);
				
				m_tmpCancelDlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
				m_tmpCancelDlg.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_cancel_download));
				m_tmpCancelDlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_confirm), 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_error_opt));
				
				m_tmpCancelDlg.show();
			}
		}
	};
	
	private SysVerHandleListener m_SysVerHandleListener = new SysVerHandleListener() {
		
		@Override
		public void FailedGetVerInfo() {
			// Every outcome hides the waiting dialog and clears the checking flag, so the version
			// row becomes clickable again.
			doLoadLogoHide();
			setCheckVersionState(false);
			ToastUtil.shortShow(R.string.str_fail_check_newversion);
		}
		
		@Override
		public void CheckedNewerAppVer(SCAppVerInfo verInfo) {
			doLoadLogoHide();
			setCheckVersionState(false);
			// A newer version opens the update dialog, whose StartDownload callback leads into
			// m_updateLatestListener.
			DYUpdateLatestVersionDialog dialog = new DYUpdateLatestVersionDialog(DYMainActivity.m_mainActivity, 
					m_updateLatestListener, R.style.PopupDialog);
			dialog.setSysVerInfo(verInfo);
			dialog.show();
		}

		@Override
		public void OnLatestVersion() {
			doLoadLogoHide();
			setCheckVersionState(false);
			ToastUtil.shortShow(R.string.str_curversion_is_latest);
		}
	};
	
	private CommDlgListener m_nowifiWarningTipDlgListener = new CommDlgListener() {
		
		@Override
		public void DlgDismissed() {
			
		}
		
		@Override
		public void DlgCanceld() {
			
		}
		
		@Override
		public void Btn2Clicked() {
			
		}
		
		@Override
		public void Btn1Clicked() {
			// Only the continue button starts the download; closing the dialog any other way drops
			// it.
			DoRealDownloadNewVersion();
		}
	};
	
	private void DoRealDownloadNewVersion() {
		// The progress dialog is passed to getFileFromServer so the download manager can drive it,
		// and its cancel goes to m_downloadProgressListener.
		final DYProgressDialog pd = new DYProgressDialog(DYMainActivity.m_mainActivity, m_downloadProgressListener, R.style.PopupDialog);
		pd.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_download));
		pd.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_downloading_lastestver));
		pd.show();
		// The download blocks, so it runs on a separate thread and reports failure, cancellation
		// and missing SD card through mHandler.
		new Thread(){
			public void run() {
				try {
					// The file is always saved as dayuan.apk in the APK cache root, replacing any
					// earlier download of that name.
					File file = DYDownloadManager.get().getFileFromServer(m_strTmpDownloadUrl, DYCacheFactory.get().getApkCacheRoot(), "dayuan.apk", pd);
					int nDownloadRet = DYDownloadManager.get().getDownloadRet();
					if(DYDownloadManager.DOWNLOAD_SUCCESS == nDownloadRet) {
						// On success no toast is posted; the thread waits three seconds and then
						// launches the installer.
						sleep(3000);
						installApk(file);
					}
					else if(DYDownloadManager.DOWNLOAD_CANCEL == nDownloadRet) {
						mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_DOWNLOAD_CANCEL);
					}
					else if(DYDownloadManager.DOWNLOAD_NOSDCARD == nDownloadRet) {
						mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_DOWNLOAD_NOSDCARD);
					}
					else {
						mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_DOWNLOADFAIL);
					}
					
					// Any cancel confirmation still open is closed, since the download has already
					// ended.
					if(m_tmpCancelDlg != null) {
						m_tmpCancelDlg.dismiss();
					}
					
					pd.dismiss();
				} 
				catch (Exception e) {
					mHandler.sendEmptyMessage(MSG_SYSSETTINGVIEW_DOWNLOADFAIL);
					e.printStackTrace();
					pd.dismiss();
				}
			};
		}.start();
	}
	
	/**
	 * Called from the download thread; it hands the file to the system installer through a VIEW
	 * intent with the APK MIME type and a file URI.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		DYMainActivity.m_mainActivity.startActivity(intent);
	}
}

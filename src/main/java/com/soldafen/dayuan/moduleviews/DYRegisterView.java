/*
 * Builds the sign-up screen that collects a nickname, a password typed twice, a gender and an
 * optional head image, and submits them with the phone number and room already held by other
 * managers. Validation in doRegister leads to registerToServer, which queues an HTTP mission whose
 * callbacks post messages to mHandler, so the result is handled on the handler's thread. On
 * success the handler stores the session and user in SysConfigInfo, resets the form and opens the
 * module recorded before login. A head image is uploaded separately through UploadImgHandler, and
 * its server file name is sent with the next registration. Each of the two boolean flags sits
 * behind its own lock and stops a second registration or upload from starting while one is
 * running.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYStorageFactory;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.UploadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYSingleSelDialog;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserLoginRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBackgroundEditText;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGNicknameEditText;
import com.cyrovan.generalview.SGRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class DYRegisterView extends DYBaseModuleView {
	/**
	 * Derived from the class's hash code, so it is stable within one run and is what
	 * getModuleViewID reports to the view switcher.
	 */
	public static final int ID_MODULE_VIEW = DYRegisterView.class.hashCode();
	
    private SGRelativeLayout    m_registerRoot = null;
	private SGCustomLoadImageView m_headImage = null;
	private SGNicknameEditText  m_editNickname = null;
	private SGBackgroundEditText m_editPassword = null;
	private SGBackgroundEditText m_editPasswordAgain = null;
	private TextView m_txtGender = null;
	private Button	 m_btnRegister = null;
	/**
	 * Gender code in the range 1 to 3, matching dialog index plus one in doChangeGender; it is
	 * sent as-is in the gender parameter.
	 */
	private int		 m_nCurGender = 1;
	/**
	 * Holds the hashed password from registerToServer so the success branch can store it for the
	 * new user; forceRefresh and a successful registration clear it.
	 */
	private String	 m_strTmpPsw = null;
	/**
	 * Server-side name of the uploaded head image; it stays empty until an upload finishes, and
	 * while empty registerToServer omits the head parameter.
	 */
	private String   m_strHttpHeadFile = "";
	/**
	 * Local cached copy of the uploaded head; it is kept so the next upload can delete the old
	 * copy before moving the new one in.
	 */
	private String	 m_strLocalHeadFile = "";
	private final float m_fHeadWidthScale = (float) 0.25;		//头像宽与屏幕宽的比值
	private boolean m_bRegistering = false;
	/**
	 * Guards m_bRegistering so HTTP callbacks and UI clicks read and write one consistent value.
	 */
	private ReentrantLock m_lockRegisterState = new ReentrantLock();
	private boolean  m_bIsUploadingHead = false;
	private ReentrantLock m_lockUploadHeadState = new ReentrantLock();

	private DYWaitingDialog		m_waitingDlg = new DYWaitingDialog();
	
	private SGBarView           m_titleBar = null;      //标题部分
	private SGBarView.SGBarItem m_backItem = null;      //返回按钮
	
	private final int MSG_REGISTERVIEW_REGISTER_FINISHED = 1;
	private final int MSG_REGISTERVIEW_REGISTER_FAILED = 2;
	
	/**
	 * Created without an explicit looper, so it binds to the thread that builds this view; HTTP
	 * callbacks go through it so that views and toasts are only touched there.
	 */
	private Handler   mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
				case MSG_REGISTERVIEW_REGISTER_FINISHED:
					// Ignores a reply that arrives after the register flag was cleared, such as
					// one that was already handled.
					if (!IsRegistering()) {
						return false;
					} 
					
					SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson((String) msg.obj);
					if (retData == null ||
							!retData.isSuccessfulReturn()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_failto_register);
						setRegisterState(false);
						if (retData == null) {
							return false;
						}
					}
					
					DoLoadLogoHide();
					setRegisterState(false);
					
					// On success the session, user and password hash are saved before the form is
					// cleared, so later screens see a logged-in user.
					if (retData.isSuccessfulReturn()) {
						SCUserLoginRetInfo loginRet = (SCUserLoginRetInfo) retData.getObjectData();
						SCUserBaseInfo userInfo = loginRet.getUser();
						
						if (loginRet.getCurDateTime() != null) {
							// Stores local minus server time in milliseconds; for example a local
							// 1000500 and a server 1000000 give a difference of 500.
							SysConfigInfo.get().setLocalAndServerTimeDiff(new Date().getTime() - loginRet.getCurDateTime().longValue());
						}
						
						SysConfigInfo.get().SetCurUser(userInfo);
						SysConfigInfo.get().setCurSessionID(loginRet.getSessionID());
						SysConfigInfo.get().SetCurUserPsw(m_strTmpPsw);
						SysConfigInfo.get().UpdatePswToCurUser(m_strTmpPsw);
						
						ToastUtil.longShow(R.string.str_register_succeeded);
						
						//恢复默认设置
						m_editNickname.setText("");
						m_editPassword.setText("");
						m_editPasswordAgain.setText("");
						m_strTmpPsw = "";
						m_nCurGender = 1;
						m_txtGender.setText(DYUtils.getGenderDesc(m_nCurGender));
						m_strHttpHeadFile = "";
						m_strLocalHeadFile = "";
						m_headImage.ReloadImageBitmap(DYGeneralImageRes.get().getUserHeadImageBitmap());
						
						//显示对应源模块
						switch (DYUserLoginInfoBuffManager.get().getModuleBeforeLogin()) {
						case 1:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyChargeView.ID_MODULE_VIEW, true);
							break;
						case 2:
							DYSwitchViewManager.get().ShowNewModuleView(DYShopScoreView.ID_MODULE_VIEW, true);
							break;
						case 3:
							DYSwitchViewManager.get().ShowNewModuleView(DYPostNewFixView.ID_MODULE_VIEW, true);
							break;
						case 4:
							DYSwitchViewManager.get().ShowNewModuleView(DYPostNewForumThreadView.ID_MODULE_VIEW, true);
							break;
						case 5:
						case 6:
							DYSwitchViewManager.get().ShowNewModuleView(DYForumThreadView.ID_MODULE_VIEW, true);
							break;
						case 7:
						case 8:
							DYSwitchViewManager.get().ShowNewModuleView(DYForumPostView.ID_MODULE_VIEW, true);
							break;
						case 9:
						case 10:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyActivityDetailView.ID_MODULE_VIEW, true);
							break;
						case 11:
							DYSwitchViewManager.get().ShowNewModuleView(DYPostNewUsedMarketInfoView.ID_MODULE_VIEW, true);
							break;
						case 12:
							DYSwitchViewManager.get().ShowNewModuleView(DYPostNewUserActivityView.ID_MODULE_VIEW, true);
							break;
						case 13:
						case 14:
							DYSwitchViewManager.get().ShowNewModuleView(DYUserActivityView.ID_MODULE_VIEW, true);
							break;
						case 15:
						case 16:
							DYSwitchViewManager.get().ShowNewModuleView(DYUserActivityPostView.ID_MODULE_VIEW, true);
							break;
						case 17:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyPerformanceView.ID_MODULE_VIEW, true);
							break;
						case 18:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyPerformanceDetailView.ID_MODULE_VIEW, true);
							break;
						case 19:
							DYSwitchViewManager.get().ShowNewModuleView(DYPostNewPropertyQAView.ID_MODULE_VIEW, true);
							break;
						case 20:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyQAView.ID_MODULE_VIEW, true);
							break;
						case 21:
							DYSwitchViewManager.get().ShowNewModuleView(DYPropertyQAPostView.ID_MODULE_VIEW, true);
							break;
						case 22:
							// Code 22 switches to the mine section first so that the personal
							// center opens inside it.
							DYSwitchViewManager.get().changeToMineView();
							DYSwitchViewManager.get().ShowNewModuleView(DYPersonalCenterView.ID_MODULE_VIEW, true);
							break;
						case 23:
							DYSwitchViewManager.get().ShowNewModuleView(DYMyFriendsView.ID_MODULE_VIEW, true);
							break;
						}
					} else {
						// Maps the server's failure codes to specific messages: -6 phone number
						// already used, -13 nickname already used, -91 nickname invalid; any other
						// code shows the generic failure text.
						switch (retData.getRetCode()) {
							case -6:
								ToastUtil.shortShow(R.string.str_phonenumber_used);
								return false;
						
							case -13:
								ToastUtil.shortShow(R.string.str_nickname_used);
								return false;
								
							case -91:
								ToastUtil.shortShow(R.string.str_nickname_isnotvalid);
								return false;
								
							default:
								ToastUtil.shortShow(R.string.str_failto_register);
								return false;
						}
						
					}
										
					break;
				
				case MSG_REGISTERVIEW_REGISTER_FAILED:
					// A network failure or a cancellation only matters while a registration is
					// pending; it then hides the dialog and clears the flag so the user can try
					// again.
					if (IsRegistering()) {
						DoLoadLogoHide();
						ToastUtil.shortShow(R.string.str_failto_register);
						setRegisterState(false);
					}
					
					break;
					
				default:
					break;
			}
			
			return true;
		}
	}); 
	
	private SGBarView.OnBarItemListener     m_BarItemListener = new SGBarView.OnBarItemListener() {   //上方标题栏的项点击事件监听函数
		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem item) {
		}
		
		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem item) {
		}
		
		@Override
		public void onBarItemTouched(SGBarView.SGBarItem item) {
			// Only the back item reacts; it hands control to the view switcher's back handling.
			if (item == m_backItem) {
			    DYSwitchViewManager.get().DoBackBtnPressed();   //返回按钮
			}
		}

		@Override
		public void onBarTitleTouched() {	
		}
	};
	
	private DYWaitingDialog.DYWaitingListener m_waitingRegisterDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {
		}

		// Cancelling the registration wait dialog leaves the screen through the switcher's back
		// handling, but it does not clear the register flag.
		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	private UploadImgHandler.ImageUploadHandleListener m_uploadHeadListener = new UploadImgHandler.ImageUploadHandleListener() {
		
		@Override
		public void onFinished(UploadImgHandler.DYUploadImgMissionItem mission) {
			//删除原有头像文件
			if (!m_strLocalHeadFile.isEmpty()) {
				SeanUtil.deleteFile(m_strLocalHeadFile);
			}
			
			//移动新的本地头像存储位置
			DYStorageFactory.makedirs(String.format("%s%s", DYCacheFactory.get().getThumbImageCacheRoot(),"/head"));
			String strDstFile = String.format("%s%s/%s",DYCacheFactory.get().getThumbImageCacheRoot(),"/head", mission.getHttpFileName());
			String strSrcFile = mission.getLocalFile();
			
			final File fSrc = new File(strSrcFile);
			final File fDst = new File(strDstFile);
			fSrc.renameTo(fDst);
			
			//重设头像显示
			m_strHttpHeadFile = mission.getHttpFileName();
			m_strLocalHeadFile = strDstFile;
			m_headImage.ReloadImage(m_strLocalHeadFile, 7);
			
			//重置头像上传状态
			setUploadHeadState(false);
			
			//隐藏过程提示
			DoLoadLogoHide();
		}
		
		@Override
		public void onFailed(UploadImgHandler.DYUploadImgMissionItem mission) {
			ToastUtil.shortShow(R.string.str_fail_upload_head);
			
			//重置头像上传状态
			setUploadHeadState(false);
			
			//隐藏过程提示
			DoLoadLogoHide();
		}
	};
	
	public DYRegisterView() {		
	}
	
	@Override
	public void createModuleView(Context context) {
		LayoutInflater mInflater = LayoutInflater.from(context);
		m_registerRoot = (SGRelativeLayout)mInflater.inflate(R.layout.layout_moduleview_register, null);
		
		m_titleBar = (SGBarView) m_registerRoot.findViewById(R.id.register_view_titlebar);
		RelativeLayout.LayoutParams layoutParams =  (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fill_userinfo));

		m_backItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		LinearLayout layoutMain = (LinearLayout)m_registerRoot.findViewById(R.id.register_view_main_layout);
		RelativeLayout.LayoutParams mainParams =  (RelativeLayout.LayoutParams)layoutMain.getLayoutParams();
		mainParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);   //屏幕高度的1/12
		mainParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
		layoutMain.setLayoutParams(mainParams);
		
		ScrollView mainScroll = (ScrollView)m_registerRoot.findViewById(R.id.register_view_scroll);
		mainScroll.setVerticalFadingEdgeEnabled(false);
		mainScroll.setVerticalScrollBarEnabled(false);
		
		m_headImage = (SGCustomLoadImageView)m_registerRoot.findViewById(R.id.register_view_head_image);
		LinearLayout.LayoutParams headParams = (LinearLayout.LayoutParams)m_headImage.getLayoutParams();
		// The head is square with a side of a quarter of the screen width, rounded; a
		// 1080-pixel-wide screen gives (int)(270+0.5)=270.
		headParams.width = (int)(SGContextFactory.getScreenWidth() * m_fHeadWidthScale + 0.5f);
		headParams.height = headParams.width;
		m_headImage.setLayoutParams(headParams);
		m_headImage.setRoundedImage();
		m_headImage.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
		
		m_headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doEditHeadImage();
			}
		});
		
		m_editNickname = (SGNicknameEditText)m_registerRoot.findViewById(R.id.register_view_nickname_edittext);
		m_editNickname.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nickname_background_text));
		
		m_editPassword = (SGBackgroundEditText)m_registerRoot.findViewById(R.id.register_view_password_edittext);
		m_editPassword.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_background_text));		
		
		m_editPasswordAgain = (SGBackgroundEditText)m_registerRoot.findViewById(R.id.register_view_password_again_edittext);
		m_editPasswordAgain.setBKText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_password_again_background_text));			
		
		m_txtGender = (TextView)m_registerRoot.findViewById(R.id.register_view_gender_text);
		m_txtGender.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doChangeGender();
			}
		});
		
		m_btnRegister = (Button)m_registerRoot.findViewById(R.id.register_view_btn_register);
		m_btnRegister.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doRegister();
			}
		});
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource id.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if (infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		} else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}

	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * The parameter name says auth, but it sets the registration flag under its lock.
	 */
	private void setRegisterState(boolean bIsAuthing) {
		m_lockRegisterState.lock();
		m_bRegistering = bIsAuthing;
		m_lockRegisterState.unlock();
	}
	
	private boolean IsRegistering() {
		boolean bIsAuthing = false;
		
		m_lockRegisterState.lock();
		bIsAuthing = m_bRegistering;
		m_lockRegisterState.unlock();
		
		return bIsAuthing;
	}

	/**
	 * Shows three choices whose indexes 0, 1 and 2 map to gender codes 1, 2 and 3; the current
	 * code minus one is preselected. For example, picking index 2 stores 3 and updates the label.
	 */
	private void doChangeGender() {
		DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		
		List<String> listItems = new ArrayList<String>();
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_secret));
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_male));
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_gender_female));
		
		dialog.setSingleChoiceItems(listItems, m_nCurGender - 1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					m_nCurGender = 1;
					break;
					
				case 1:
					m_nCurGender = 2;
					break;
					
				case 2:
					m_nCurGender = 3;
					break;
					
				default:
					break;
				}
				
				m_txtGender.setText(DYUtils.getGenderDesc(m_nCurGender));	
			}
		});
		
		dialog.show();
	}

	private void doEditHeadImage() {
		DYSingleSelDialog dialog = new DYSingleSelDialog(DYMainActivity.m_mainActivity, R.style.SingSelDialog);
		dialog.setTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_please_choose));
		
		List<String> listItems = new ArrayList<String>();
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_imagegallery));
		listItems.add(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_takephoto));
		
		// No item is preselected (-1); each choice starts an external activity whose result goes
		// to the main activity's onActivityResult with request code 1003 or 1004.
		dialog.setSingleChoiceItems(listItems, -1, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: //相册
					Intent intentFromGallery = new Intent();
					intentFromGallery.setType("image/*");
					intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
					DYMainActivity.m_mainActivity.startActivityForResult(intentFromGallery, 1003); 	
					break;
					
				case 1: //照相机
					Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			        
			        // 判断存储卡是否可以用，可用进行存储
			        String state = Environment.getExternalStorageState(); 
			        // The camera is asked to write to a fixed file in the photo cache only when
			        // external storage is mounted; otherwise a toast explains why nothing happens.
			        if(state.equals(Environment.MEDIA_MOUNTED)) {         
			        	String strFileName = String.format("%s/dayuan_tmphead.sch", DYCacheFactory.get().getPhotoImageCacheRoot());
			        	intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(strFileName)));          
			        	DYMainActivity.m_mainActivity.startActivityForResult(intentFromCapture, 1004);  
			        } else {
			        	ToastUtil.shortShow(R.string.str_nosdcard_totakephoto);
			        } 	
					
					break;
					
				default:
					break;
				}
			}
		});
		
		dialog.show();		
	}
	
	/**
	 * Public, so a caller holding a local image path can start the upload; a call made while an
	 * upload is running is dropped without a message.
	 */
	public void DoUploadHead(String strFileName) {
		if (!isUploadingHead()) {	//之前没在上传
			//显示等待指示器
			DoLoadLogoShow(null, 0);
			// The flag is set before the mission is queued so that a second call cannot queue a
			// duplicate.
			setUploadHeadState(true);
			
			//构造上传任务
			UploadImgHandler.DYUploadImgMissionItem mission = new UploadImgHandler.DYUploadImgMissionItem();
			// The mission ID is the path's hash code, and the server file name is always the same
			// fixed name, so each upload replaces the previous server head.
			mission.setMissionID(strFileName.hashCode());
			mission.setLocalFile(strFileName);
			mission.setUploadURL(SysConfigInfo.GetURLOfUploadUserHead());
			mission.setHttpFileName("head.sch");		
			mission.setListener(m_uploadHeadListener);
			
			//交给上传器上传
			UploadImgHandler.get().AddMissionToList(mission);
		}
	}	
	
	private void setUploadHeadState(boolean bIsUploading) {
		m_lockUploadHeadState.lock();
		m_bIsUploadingHead = bIsUploading;
		m_lockUploadHeadState.unlock();
	}
	
	private boolean isUploadingHead() {
		boolean bRet = false;
		
		m_lockUploadHeadState.lock();
		bRet = m_bIsUploadingHead;
		m_lockUploadHeadState.unlock();
		
		return bRet;
	}
	
	/**
	 * Checks run in a fixed order and stop at the first failure: nickname empty, nickname invalid,
	 * password empty, confirmation empty, mismatch, password invalid. Each failure shows a toast
	 * and puts the cursor at the end of the field concerned.
	 */
	private void doRegister() {
		String strNickname = m_editNickname.getText().toString();
		if (GeneralUtil.IsEmptyString(strNickname)) {
			ToastUtil.shortShow(R.string.str_nickname_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editNickname);
			return;			
		}
		
		if (!GeneralUtil.isValidNickname(strNickname)) {
			ToastUtil.shortShow(R.string.str_nickname_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editNickname);
			return;						
		}
		
		String strPsw = m_editPassword.getText().toString();
		if (strPsw == null || strPsw.equals("")) {
			ToastUtil.shortShow(R.string.str_password_cannot_be_null);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;						
		}
		
		String strAgainPsw = m_editPasswordAgain.getText().toString();
		if (strAgainPsw == null || strAgainPsw.equals("")) {
			ToastUtil.shortShow(R.string.str_password_notsame);		//给一个相近的提示
			DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
			return;						
		}
		
		if (!strPsw.equals(strAgainPsw)) {
			ToastUtil.shortShow(R.string.str_password_notsame);
			DYUtils.SelectAndMoveToEndInEdit(m_editPasswordAgain);
			return;			
		}
		
		if (!GeneralUtil.isPasswordValid(strPsw)) {
			ToastUtil.shortShow(R.string.str_password_isnotvalid);
			DYUtils.SelectAndMoveToEndInEdit(m_editPassword);
			return;			
		}
		
		DYUtils.collapseSoftInputMethod(null);		
		//提交注册
		if (!IsRegistering()) {
			setRegisterState(true);
			DoLoadLogoShow(m_waitingRegisterDlgListener, 0);
			if (!registerToServer(strNickname, strPsw)) {
				DoLoadLogoHide();
				ToastUtil.shortShow(R.string.str_failto_register);
				setRegisterState(false);
			} 
		}
	}
	
	/**
	 * Returns true only when SCHttpWorker accepts the mission; an exception while building it is
	 * printed and gives false. The actual result comes later through the listener, not through
	 * this return value.
	 */
	public boolean registerToServer(String strNickname, String strPsw) {
		boolean bRet = false;
		
		// The nickname is converted for storage, and only a hash of the password is sent and kept.
		String strDbNickname = GeneralUtil.TransDisplayStringToDB(strNickname);
		String strHashPsw = AndroidHashUtil.quickCreateHash(strPsw, "HASH_KEY_PLACEHOLDER");
		m_strTmpPsw = strHashPsw;
		String strDevID = SeanUtil.getDevUUID(DYMainActivity.m_mainActivity);
		String strHttpAddr = SysConfigInfo.GetURLOfRegister();
		
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair(SysConfigInfo.GetNicknameParamName(), 	 strDbNickname));
		params.add(new BasicNameValuePair(SysConfigInfo.GetPhoneNumberParamName(),   DYUserLoginInfoBuffManager.get().getPhoneNumber()));
		params.add(new BasicNameValuePair(SysConfigInfo.GetPasswordParamName(),  	 strHashPsw));
		params.add(new BasicNameValuePair(SysConfigInfo.GetDeviceNumParamName(),	 strDevID));
		params.add(new BasicNameValuePair(SysConfigInfo.GetRoomParamName(),          String.valueOf(DYRoomSelectManager.get().getSelectedRoomID())));
		params.add(new BasicNameValuePair(SysConfigInfo.GetGenderParamName(),        String.valueOf(m_nCurGender)));
		if (m_strHttpHeadFile != null && !m_strHttpHeadFile.isEmpty()) {
			params.add(new BasicNameValuePair(SysConfigInfo.GetHeadAddrParamName(),  String.valueOf(m_strHttpHeadFile)));
		}
		
		// The hashed password is written to SysConfigInfo before the request is sent; the success
		// branch writes it again together with the user.
		SysConfigInfo.get().SetCurUserPsw(strHashPsw);
		
		SCHttpMission mission = new SCHttpMission();
		// The parameters are encoded as one UTF-8 form string for the mission's parameter field.
		String urlparam = URLEncodedUtils.format(params, "UTF-8");
		
		try {
			mission.setRequestType(3);
			mission.setHttpAddr(strHttpAddr);
			mission.setHttpParams(urlparam);
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {							
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// A successful transfer is forwarded as text for the handler to parse; a
					// transport failure or a cancel both become the failed message.
					if (succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_REGISTERVIEW_REGISTER_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_REGISTERVIEW_REGISTER_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_REGISTERVIEW_REGISTER_FAILED, null).sendToTarget();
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
        return m_registerRoot;
    }

    @Override
    public void afterShowModuleView() {
        // Each time the view is shown, it marks itself visible, hides the bottom bar and refreshes
        // the gender label from m_nCurGender.
        m_registerRoot.setShowing(true);
        
        //底栏不可显示
        DYSwitchViewManager.get().setBottomValid(false);  
        
        m_txtGender.setText(DYUtils.getGenderDesc(m_nCurGender));
    }


    @Override
    public void afterHideModuleView() {
        m_registerRoot.setShowing(false);
    }

    @Override
    public boolean backBtnPressed() {
        return false;
    }

	@Override
	public void forceRefresh() {
		// Only the kept password hash is cleared; the form fields and the gender are left as they
		// are.
		m_strTmpPsw = "";
	}
}

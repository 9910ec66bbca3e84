package com.soldafen.dayuan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.soldafen.dayuan.basedata.DYPrivateMessage;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYImageSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DYScanSDHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.UploadImgHandler;
import com.soldafen.dayuan.handler.UserActHandler;
import com.soldafen.dayuan.handler.UserChatHandler;
import com.soldafen.dayuan.handler.UserChatStatusHandler;
import com.soldafen.dayuan.handler.UserLoginStatusHandler;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYMineInfoView;
import com.soldafen.dayuan.moduleviews.DYMyFriendsView;
import com.soldafen.dayuan.moduleviews.DYPrivateMessageView;
import com.soldafen.dayuan.moduleviews.DYRegisterView;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBitmapRelativeInfo;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.GeneralUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Single activity for the app; startup, back-key exit, incoming chat messages and camera/crop
 * results all pass through here.
 */
public class DYMainActivity extends Activity {
	/**
	 * Set in onCreate to the latest instance and never cleared; initScreenWidthHeight and
	 * DoLoadLogoShow read it.
	 */
	public static DYMainActivity m_mainActivity = null;		//the main activity of the system application
	
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; they must
	 * stay distinct.
	 */
	public static final int ACTIVITYCODE_CAMERAL = 1001;					//Activity code when call the Camera program
	public static final int ACTIVITYCODE_PERSONALINFO_SELIMG = 1003;		//Activity code when select picture from album when set personal info
	public static final int ACTIVITYCODE_PERSONALINFO_TAKEPHOTO = 1004;		//Activity code when take photo when set personal info
	public static final int ACTIVITYCODE_CUTHEAD = 1005;					//Activity code when cute head image
	public static final int ACTIVITYCODE_SENDSMS = 1006;					//Activity code for sendSMS
	
	private static final int MSG_SHOWWELCOMEVIEW = 1;			//Message showing welcome view
	private static final int MSG_DOINIT = 2;					//Message when need do some init operations
	private static final int MSG_SHOWSELCOMMUVIEW = 3;			//Message showing SelCommu view
	private static final int MSG_SHOWHOMEVIEW = 4;				//Message showing Home view
	private static final int MSG_INITBOTTOMBAR = 5;				//Message for initializing bottom bar size after startup few time
	private static final int MSG_RECVED_OPFIRE_MESSAGE = 11;	//Message when Recved Openfire Message
	
	//used for exit the system when user press the back key twice
    private long mlPressExitTime = 0;
    
    //interval time for showing init message after do Startup
    private static final int SHOWINIT_AFTERSTARTUP_INTERVALTIME = 500;
    //interval time for showing welcome view after do Startup
    private static final int SHOWWELCOMEVIEW_AFTERSTARTUP_INTERVALTIME = 500;
    /**
     * Delay between MSG_DOINIT and showing the home view when a community is already chosen.
     */
    private static final int SHOWHOMEVIEW_AFTERSTARTUP_INTERVALTIME = 1500;
    /**
     * Shorter than the 500 ms welcome/init delays, so screen sizes and the bottom bar are set
     * before either of those runs.
     */
    private static final int INITBOTTOMBAR_AFTERSTARTUP_INTERVALTIME = 400;
    
    //used for displaying the waiting dialog
    private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	
		// Assigned first because later steps read it.
		m_mainActivity = this;
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		//set layout
		DYSwitchViewManager.get().ShowRootView();
		
    	//get package information
    	PackageManager packageManager = getPackageManager();
        // If the lookup fails, the stack trace is printed and the version code and name are left
        // as they were.
        if (packageManager != null) {
        	try {
        		PackageInfo packInfo = packageManager.getPackageInfo(
        					"com.soldafen.dayuan", 0);
        		if (packInfo != null) {
        			SGContextFactory.setVerCode(packInfo.versionCode);
        			SGContextFactory.setVerName(packInfo.versionName);
        		}
        	} catch (PackageManager.NameNotFoundException e) {
        		e.printStackTrace();
        	}
        }
        
        //init module views instance
		DYSwitchViewManager.get().InitModuleViews();
		
		//init local DB data
		DYLocalDBHandler.get().InitLocalDBData();
		
		//start the upload thread for uploading images
		UploadImgHandler.get().StartUploadThread();
		//start the download thread for downloading images
		DownloadImgHandler.get().StartDownloadThread();
		
		//initialize UserActHandler
		UserActHandler.get();
		
		//instantiate the UserChatHandler
		UserChatHandler.getHandler();
		//Start up the CheckLogin Thread for user
		UserLoginStatusHandler.get().StartCheckThread();
		//Start up the User Chat Status Thread for user
		UserChatStatusHandler.get().StartCheckThread();
		
		// Deferred so the decor view has been laid out before its visible frame is measured.
		mHandler.sendEmptyMessageDelayed(MSG_INITBOTTOMBAR, INITBOTTOMBAR_AFTERSTARTUP_INTERVALTIME);
		
		//Should check current status and decide which page to display
		if (!DYLocalDBHandler.get().isShowedPreviewPage()) {
			//Did not display the preview page before, changed to showing the preview page now
			mHandler.sendEmptyMessageDelayed(MSG_SHOWWELCOMEVIEW, SHOWWELCOMEVIEW_AFTERSTARTUP_INTERVALTIME);
		} else {
			// The welcome view is shown only until the preview page has been marked as shown;
			// after that startup goes straight to init.
			mHandler.sendEmptyMessageDelayed(MSG_DOINIT, SHOWINIT_AFTERSTARTUP_INTERVALTIME);
		}
	}
	
	/**
	 * The visible frame excludes the status bar, so its height is the gap, e.g. display 1920 -
	 * visible 1845 = 75.
	 */
	private void initScreenWidthHeight(){
		Rect rect = new Rect();
		m_mainActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		SGContextFactory.setScreenWidth(rect.width());
		SGContextFactory.setScreenHeight(rect.height());
		//Calculating the status bar's height
		WindowManager wManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wManager.getDefaultDisplay();
		SGContextFactory.setStatusBarHeight(display.getHeight() - rect.height());
	}
	
	/**
	 * Runs on the thread that created the activity, so posting here moves chat messages from other
	 * threads onto it.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SHOWWELCOMEVIEW:
				//show the welcome view
				DYSwitchViewManager.get().ShowWelcomeView();
				break;
			case MSG_DOINIT:
				//Do some initializations
				DYSwitchViewManager.get().getModuleViewByID(DYHomeView.ID_MODULE_VIEW);
				//check current commuid
				if (SysConfigInfo.get().getCurCommuID() <= 0) {
					mHandler.sendEmptyMessage(MSG_SHOWSELCOMMUVIEW);
				} else {
					mHandler.sendEmptyMessageDelayed(MSG_SHOWHOMEVIEW, SHOWHOMEVIEW_AFTERSTARTUP_INTERVALTIME);
				}
				break;
			case MSG_SHOWSELCOMMUVIEW:
				DYSwitchViewManager.get().setExitDirect(true);
				DYSwitchViewManager.get().ShowFirstSelCommuView();
				break;
			case MSG_SHOWHOMEVIEW:
				DYSwitchViewManager.get().ShowHomeView();
				break;
			case MSG_INITBOTTOMBAR:
				initScreenWidthHeight();
				DYSwitchViewManager.get().initBottomBar();
				break;
			case MSG_RECVED_OPFIRE_MESSAGE:
				{
					// The sender address is "<userID>@...". Only a part before '@' that is not
					// empty and is a positive number is handled.
					org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message)msg.obj;
		        	String strFrom = message.getFrom();
		        	int nIndex = strFrom.indexOf("@");
		        	if (nIndex >= 0) {
		        		strFrom = strFrom.substring(0, nIndex);
			        	if (!GeneralUtil.IsEmptyString(strFrom)) {
			        		long lFromUserID;
			        		try {
			        			lFromUserID = Long.valueOf(strFrom);
			        		} catch (NumberFormatException e) {
			        			lFromUserID = 0;
			        		}
			        		if (lFromUserID > 0) {
			        			DoRecvedOpenfireMessage(lFromUserID, message.getBody());
			        		}
			        	}
		        	}
				}
				break;
			default:
				break;
			}
			// Every message is treated as consumed, including unknown ones.
			return true;
		}
	});
	
	/**
	 * Got the recved Openfire Message and handle it
	 */
	public void GotRecvedOpenfireMsg(org.jivesoftware.smack.packet.Message message) {
		// Passes the packet to mHandler so it is processed on the handler's thread.
		Message msg = new Message();
		msg.what = MSG_RECVED_OPFIRE_MESSAGE;
		msg.obj = message;
		mHandler.sendMessage(msg);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DoBackBtnPressed goes first; ExitSystem is reached only when it returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK 
			&& (DYSwitchViewManager.get().DoBackBtnPressed() || ExitSystem())) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Deal with the message from Openfire
	 */
	private void DoRecvedOpenfireMessage(final long lFromUserID, String strMessage) {
		// Messages that arrive with no current user are dropped.
		SCUserBaseInfo userBaseInfo = SysConfigInfo.get().GetCurUserData();
		if (userBaseInfo == null) {
			return;
		}
		
		//extract the info from the message, formatted as "MsgID#Alias#HeadAddr#Content";
		//the MsgID is the sender's user ID followed by the send time in milliseconds
		
		int nPos = 0;
		String strMsgID = null;
		String strFromUserAlias = null;
		String strFromUserHeadAddr = null;
		String strMsgContent = null;
		boolean bExtractOK = false;
		
		// Only the first three '#' split fields, so the content may itself contain '#'.
		nPos = strMessage.indexOf("#");
		if (nPos >= 0) {
			strMsgID = strMessage.substring(0, nPos);
			strMessage = strMessage.substring(nPos + 1);
			bExtractOK = true;
		}
		
		Long lSendDate = null;
		
		if (bExtractOK) {
			bExtractOK = false;
			// Default send date is the server's current time. It is kept when MsgID is shorter
			// than the sender ID, when the suffix is empty or not a number, or when it parses to
			// 0.
			lSendDate = SysConfigInfo.get().getServerNowDate().getTime();
			//Extract the SendDate
			String strSendDateMillisecond = String.format("%d", lFromUserID);
			int nExtractDatePos = strSendDateMillisecond.length();
			if (nExtractDatePos <= strMsgID.length()) {
				try {
					strSendDateMillisecond = strMsgID.substring(nExtractDatePos);
					lSendDate = Long.valueOf(strSendDateMillisecond);
					if (null == lSendDate || lSendDate == 0) {
						lSendDate = SysConfigInfo.get().getServerNowDate().getTime();
					}
				} catch (Exception e) {
				}
			}
			
			nPos = strMessage.indexOf("#");
			if (nPos >= 0) {
				strFromUserAlias = strMessage.substring(0, nPos);
				strMessage = strMessage.substring(nPos + 1);
				nPos = strMessage.indexOf("#");
				if (nPos >= 0) {
					strFromUserHeadAddr = strMessage.substring(0, nPos);
					strMsgContent = strMessage.substring(nPos + 1);
					
					bExtractOK = true;
				}
			}
		}
		
		// A message lacking any of the four fields is dropped.
		if (!bExtractOK) return;
		
		//assemble the private message
		DYPrivateMessage msg = new DYPrivateMessage();
		msg.setMsgID(strMsgID);
		msg.setFromUserID(lFromUserID);
		msg.setFromUserNickname(strFromUserAlias);
		// The sender's gender is always recorded as 1.
		msg.setFromUserGender(1);
		msg.setFromUserHeadAddr(strFromUserHeadAddr);
		msg.setToUserID(userBaseInfo.getUserid());
		msg.setToUserNickname(userBaseInfo.getAlias());
		msg.setToUserGender(userBaseInfo.getGender());
		msg.setToUserHeadAddr(userBaseInfo.getHeadPath());
		msg.setMsgContent(strMsgContent);
		msg.setSendDate(lSendDate);
		
		//process the messages
		if (DYLocalDBHandler.get().InsertPrivateMsg(msg)) {
			//the private msg was inserted into local DB
			DYLocalDBHandler.get().IncreaseUnreadMsgCount(lFromUserID, strFromUserAlias, 1, strFromUserHeadAddr, 1, lSendDate);
			// Views are notified only when the insert succeeds, and only the one currently shown.
			if (DYHomeView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) {
				//in Homepage
				DYHomeView view = (DYHomeView)DYSwitchViewManager.get().GetCurModuleView();
				if (view != null) {
					view.recvedNewMessage();
				}
			}
			else if (DYMyFriendsView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) {
				//in My Friends page
				DYMyFriendsView view = (DYMyFriendsView)DYSwitchViewManager.get().GetCurModuleView();
				if (view != null) {
					view.RecvedNewMsg();
				}
			} else if (DYPrivateMessageView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) {
				//in private messages page
				DYPrivateMessageView view = (DYPrivateMessageView)DYSwitchViewManager.get().GetCurModuleView();
				if (view != null) {
					view.RecvedNewMsg(msg);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Hides the waiting dialog when the scan completes. An image ID of 0 or less means nothing is
	 * added to the selection.
	 */
	private DYScanSDHandler.LIScanSDHandleListener m_scanSDListener = new DYScanSDHandler.LIScanSDHandleListener() {
		public void onScanComplete(long lImageID, String strFileName) {
			//complete scanning the newest image file
			DoLoadLogoHide();
			if (lImageID > 0) {
				//insert the new photo into the Gallery images
				DYImageSelectManager.get().addNewTakePhotoToSel(lImageID, strFileName);
			}
		}
	};
	
	/**
	 *Call back of the waiting dialog
	 **/
	private DYWaitingDialog.DYWaitingListener m_waitingScanSDCardListener = new DYWaitingDialog.DYWaitingListener() {
		// Both ends of the dialog unregister the scan listener, so it does not stay registered.
		public void waitingFinished() {
			//Unregister Scan SD card listener
			DYScanSDHandler.get().UnregisterListener(m_scanSDListener);
		}
		
		public void waitingCanceled() {
			//Unregister Scan SD card listener
			DYScanSDHandler.get().UnregisterListener(m_scanSDListener);
		}
	};
	
	/**
	 * Show a loading logo
	 **/
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener listener, int nInfoID) {
		m_waitingDlg.start(this, true, listener, m_mainActivity.getResources().getString(nInfoID));
	}
	
	/**
	 * Cancel the loading logo
	 **/
	private void DoLoadLogoHide() {
		//stop show the loading logo
		m_waitingDlg.stop();
	}
	
	/**
	 * call the CUT IMAGE program
	 **/
	private void startPhotoZoom(Uri uri) {
		// Asks for a square crop of HEADIMG_MAX_SIZE on each side. "return-data" puts the bitmap
		// into the result extras under "data", which is read back at ACTIVITYCODE_CUTHEAD.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX",
				SCBitmapRelativeInfo.HEADIMG_MAX_SIZE);
		intent.putExtra("outputY",
				SCBitmapRelativeInfo.HEADIMG_MAX_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, ACTIVITYCODE_CUTHEAD);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case ACTIVITYCODE_CAMERAL:
			{
				if (resultCode != Activity.RESULT_CANCELED) {
					String strFileName = DYImageSelectManager.get().getCurTakePhotoImagePath();
					//compress image file for low memory
					SGImageFactory.compressImageFileInFile(strFileName);
					//press the newest picture from Camera OK
					//Now need to scan the new picture into gallery image
					//register an SD card scan listener
					DYScanSDHandler.get().RegisterListener(m_scanSDListener);
					DYScanSDHandler.get().updateGallery(this, strFileName);
					DoLoadLogoShow(m_waitingScanSDCardListener, R.string.str_saving_new_photo);
				}
			}
			break;
		case ACTIVITYCODE_CUTHEAD:
			if (resultCode != Activity.RESULT_CANCELED) {
				if (data != null) {
					//cut image is completed
					Bundle extras = data.getExtras();
					if (extras != null) {
						Bitmap bmpHead = extras.getParcelable("data");
						if (bmpHead == null) {
							break;
						}
						// The current time in the name gives each cropped head its own file.
						String strFileName = String.format("%s/dayuan_tmphead%d.sch",
								DYCacheFactory.get().getPhotoImageCacheRoot(),
								System.currentTimeMillis());
						FileOutputStream fos = null;
							
						File file = new File(strFileName);
						boolean bResult = false;
						try {
							fos = new FileOutputStream(file);
							// JPEG quality 50. bResult becomes true once compress returns,
							// whatever its own result.
							bmpHead.compress(Bitmap.CompressFormat.JPEG, 50, fos);
							bResult = true;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} finally {
							try {
								if (fos != null) {
									fos.flush();
									fos.close();
								}
								// The bitmap is recycled after the stream is closed. It must not
								// be used afterwards.
								bmpHead.recycle();
								// display the new head photo
								if (bResult) {
									//Get current module view
									if (DYRegisterView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) {
										((DYRegisterView)DYSwitchViewManager.get().GetCurModuleView()).DoUploadHead(strFileName);
									}
									else if (DYMineInfoView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) {
										((DYMineInfoView)DYSwitchViewManager.get().GetCurModuleView()).DoUploadHead(strFileName);
									}
								}
								
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}
			break;
		case ACTIVITYCODE_PERSONALINFO_SELIMG:
			if (resultCode != Activity.RESULT_CANCELED) {
				// Assumes a non-null result Intent whenever the result is not cancelled.
				startPhotoZoom(data.getData());
			}
			break;
		case ACTIVITYCODE_PERSONALINFO_TAKEPHOTO:
			if (resultCode != Activity.RESULT_CANCELED) {
				//get the cache folder
				String strFileName = String.format("%s/dayuan_tmphead.sch",
									DYCacheFactory.get().getPhotoImageCacheRoot());
				startPhotoZoom(Uri.fromFile(new File(strFileName)));
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns true when the press only shows the exit tip. A second press within 2000 ms shuts
	 * down, and in that case the call does not return.
	 */
	public boolean ExitSystem() {
		boolean bRetVal = false;
		//ExitSystem
        if (SystemClock.uptimeMillis() - mlPressExitTime > 2000) {
            mlPressExitTime = SystemClock.uptimeMillis();
            ToastUtil.shortShow(R.string.exit_tip);
            
            bRetVal = true;
        } else {
        	//logout the current user
        	UserActHandler.get().Logout();
        	
        	//firstly stop downloading thread
        	DownloadImgHandler.get().StopDownloadThread();
        	//stop check user login thread
        	UserLoginStatusHandler.get().StopChekThread();
        	
        	//Disconnect from ChatServer
			UserChatHandler.getHandler().disconnect();
			// The local database is closed last, after the user is logged out and the threads are
			// stopped.
			UserChatStatusHandler.get().StopChekThread();
			
			//Close local database
			DYLocalDBHandler.get().CloseDB();
			
			//close current activity window
        	this.finish();
            // Ends the process, so the static singletons started in onCreate do not survive into
            // the next launch.
            System.exit(0);
        }
        return bRetVal;
	}
}

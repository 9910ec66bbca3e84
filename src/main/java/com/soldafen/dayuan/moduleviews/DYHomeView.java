/*
 * Builds the home screen module: it inflates a layout, sizes each part as a fraction of screen
 * height, and wires tiles that open other module views through the switch view manager, sending
 * the user to login first when the user ID or guest check fails. The repair tile shows or hides a
 * sub-panel by sliding the second tile row down or up. A lock-guarded flag blocks overlapping
 * toggles until a delayed handler message sets the final margins. After the first entry animation
 * the view checks for a newer app version; accepting it downloads the APK on a worker thread,
 * warns first when not on Wi-Fi, and checks the package name and signatures before starting the
 * system installer. Worker results, animation ends and new-message notices all go through one
 * Handler, which runs them on the thread that built the view.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYDownloadManager;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYRoomSelectManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.CommuBannerHandler;
import com.soldafen.dayuan.handler.SysVerHandler;
import com.soldafen.dayuan.handler.SysVerHandler.SysVerHandleListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYCommonPopupDialog;
import com.soldafen.dayuan.views.DYCommonPopupDialog.CommDlgListener;
import com.soldafen.dayuan.views.DYHomeBannerView;
import com.soldafen.dayuan.views.DYProgressDialog;
import com.soldafen.dayuan.views.DYProgressDialog.ProgressDlgListener;
import com.soldafen.dayuan.views.DYUpdateLatestVersionDialog;
import com.soldafen.dayuan.views.DYUpdateLatestVersionDialog.UpdateLatestListener;
import com.brasarel.bean.SCAppVerInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalutils.SeanNetworkUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.locks.ReentrantLock;

/**
 * createModuleView must run before any show or hide callback or public setter, because those calls
 * use the views it stores in fields.
 */
public class DYHomeView extends DYBaseModuleView {

	/**
	 * Class does not override hashCode, so this is the identity hash of the class object: it stays
	 * fixed for one process run but is not a stored constant.
	 */
	public static final int ID_MODULE_VIEW = DYHomeView.class.hashCode();
	
	//activity views
	private SGRelativeLayout m_homeRoot						= null;
	private DYHomeBannerView m_imgBanner					= null;
	private TextView m_txtBottomPlaceHolder					= null;
	private LinearLayout m_layoutWeather					= null;
	private ImageView m_imgWeatherGPS						= null;
	private TextView m_txtWeatherAddr						= null;
	/**
	 * Each scale below is a fraction of screen height, turned into pixels in createModuleView. The
	 * weather row, GPS icon, tile image, tile text, repair sub-panel and its arrow each have one.
	 */
	private final float m_fWeatherLayoutHeightScale			= 0.128f;
	private final float m_fWeatherGPSImageHeightScale		= 0.0517f;
	private final float m_fModuleImageHeightScale			= 0.076f;
	private final float m_fModuleTextHeightScale			= 0.052f;
	private final float m_fFixSubModuleHeightScale			= 0.144f;
	private final float m_fSubModuleArrowHeightScale		= 0.02f;
	
	/**
	 * Set by StartDownload before any download starts, and read later by the download thread,
	 * possibly after a Wi-Fi warning dialog has been answered.
	 */
	private String m_strTmpDownloadUrl						= null;
	/**
	 * Non-null only while the cancel confirmation is open, so a second cancel request cannot stack
	 * another dialog; its dismiss callback sets it back to null.
	 */
	private DYCommonPopupDialog m_tmpCancelDlg				= null;
	
	//others
	private boolean m_bFirstShow							= true;
	private SGBarView m_titleBar							= null;
	private SGBarView.SGBarItem m_messageItem				= null;
	private LinearLayout m_layoutModuleAnnounce				= null;
	private SGCustomLoadImageView m_imgModuleAnnounce		= null;
	private TextView m_txtModuleAnnounce					= null;
	private LinearLayout m_layoutModulePay					= null;
	private SGCustomLoadImageView m_imgModulePay			= null;
	private TextView m_txtModulePay							= null;
	private LinearLayout m_layoutModuleFix					= null;
	private SGCustomLoadImageView m_imgModuleFix			= null;
	private TextView m_txtModuleFix							= null;
	private LinearLayout m_layoutModuleRecommend			= null;
	private SGCustomLoadImageView m_imgModuleRecommend		= null;
	private TextView m_txtModuleRecommend					= null;
	private LinearLayout m_layoutModuleHouseHold			= null;
	private SGCustomLoadImageView m_imgModuleHouseHold		= null;
	private TextView m_txtModuleHouseHold					= null;
	private LinearLayout m_layoutModulePropertyTel			= null;
	private SGCustomLoadImageView m_imgModulePropertyTel	= null;
	private TextView m_txtModulePropertyTel					= null;
	private ScrollView m_scrollModule						= null;
	private LinearLayout m_layoutModule2					= null;
	private LinearLayout m_layoutFixSubModule				= null;
	private SGCustomLoadImageView m_imgSubModuleArrow			= null;

	/**
	 * Pixel sizes computed in createModuleView: the sub-panel height that the second row slides
	 * by, the vertical span between rows, and the height of one tile (image plus text).
	 */
	private float m_fFixSubLayoutHeight						= 0;
	private float m_fModuleLayoutVerSpan					= 0;
	private float m_fModuleLayoutHeight						= 0;
	/**
	 * A fixed gap in raw pixels between the two tile rows; unlike the other sizes, it does not
	 * scale with the screen.
	 */
	private float m_fVerSpanBetweenModules					= 50;
	private TranslateAnimation m_animModule2DownTranslate	= null;
	private TranslateAnimation m_animModule2UpTranslate		= null;
	/**
	 * Each duration is used twice, as the animation length and as the handler delay that ends it,
	 * so changing the constant keeps both in step.
	 */
	private final int SUBLAYOUT_EXPAND_ANIM_DURATION		= 300;
	private final int SUBLAYOUT_COLLAPSE_ANIM_DURATION		= 300;
	/**
	 * True from the start of an expand or collapse until its end message runs; showFixSubLayout
	 * ignores taps while it is set.
	 */
	private boolean m_bSubLayoutAnimating					= false;
	private ReentrantLock m_lockSubLayoutAnimateState		= new ReentrantLock();

	private Animation m_bottomBarExitAnimation				= null;
	private final int BOTTOMBAR_START_HIDE_TIMEINTERVAL		= 300;
	private final int BOTTOMBAR_HIDE_TIMEINTERVAL			= 1500;
	
	public DYHomeView(){
		super();
	}

	/**
	 * Button 1 of the no-Wi-Fi warning means download anyway. The other callbacks do nothing, so
	 * the download is simply skipped.
	 */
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
			DoRealDownloadNewVersion();
		}
	};
	/**
	 * Receives the chosen download URL from the update dialog. Off Wi-Fi it only shows a warning,
	 * and the download starts from that warning's button 1. On Wi-Fi it starts at once.
	 */
	private UpdateLatestListener m_updateLatestListener = new UpdateLatestListener() {
		
		@Override
		public void StartDownload(String strUrl) {
			//no wifi
			m_strTmpDownloadUrl = strUrl;
			if(!SeanNetworkUtil.isWifi(DYMainActivity.m_mainActivity)){
				DYCommonPopupDialog dlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, 
						m_nowifiWarningTipDlgListener, R.style.PopupDialog);
				dlg.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_tip));
				dlg.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_continuedownload_nowifi));
				dlg.setDlgBtns(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_continue_download), 
						DYMainActivity.m_mainActivity.getResources().getString(R.string.str_download_nexttime));
				dlg.show();
			}
			else{
				DoRealDownloadNewVersion();
			}
		}
	};
	
	/**
	 * Cancelling the progress dialog does not stop the download directly. It opens a confirmation,
	 * and only its button 1 sets the download manager's state flag. The worker thread then reads
	 * the result code.
	 */
	private ProgressDlgListener m_downloadProgressListener = new ProgressDlgListener() {
		
		@Override
		public void DlgCanceld() {
			// This check allows only one confirmation dialog at a time.
			if(null==m_tmpCancelDlg){
				m_tmpCancelDlg = new DYCommonPopupDialog(DYMainActivity.m_mainActivity, 
						new CommDlgListener() {
					
					@Override
					public void DlgDismissed() {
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
						DYDownloadManager.get().setDownloadState(true);		//cancel download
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
	
	/**
	 * Only a newer version triggers anything: it opens the update dialog with the version info.
	 * Failure and up-to-date results are ignored.
	 */
	private SysVerHandleListener m_SysVerHandleListener = new SysVerHandleListener() {
		
		@Override
		public void FailedGetVerInfo() {
			
		}
		
		@Override
		public void CheckedNewerAppVer(SCAppVerInfo verInfo) {
			DYUpdateLatestVersionDialog dialog = new DYUpdateLatestVersionDialog(DYMainActivity.m_mainActivity, 
					m_updateLatestListener, R.style.PopupDialog);
			dialog.setSysVerInfo(verInfo);
			dialog.show();
		}
		
		@Override
		public void OnLatestVersion() {
			
		}
	};
	
	/**
	 * Shows a progress dialog and passes it to the download manager so the manager can report
	 * progress, then runs the fetch on a new thread so the UI thread is not blocked.
	 */
	private void DoRealDownloadNewVersion(){
		final DYProgressDialog pd = new DYProgressDialog(DYMainActivity.m_mainActivity, 
				m_downloadProgressListener, R.style.PopupDialog);
		pd.setDlgTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_download));
		pd.setDlgInfo(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_downloading_lastestver));
		pd.show();
		// Results go back through mHandler because toasts must be shown on the handler's thread,
		// not on this worker.
		new Thread() {
		    public void run() {
		        try {
		            File file = DYDownloadManager.get().getFileFromServer(m_strTmpDownloadUrl, 
		            		DYCacheFactory.get().getApkCacheRoot(), "dayuan.apk", pd);
		            //install apk
		            int nDownloadRet = DYDownloadManager.get().getDownloadRet();
		            // A successful result means the file was fetched, and only then is it checked and
		            // installed. A cancel or a missing SD card shows its own toast, and any other
		            // value shows the failure toast.
		            if(DYDownloadManager.DOWNLOAD_SUCCESS==nDownloadRet){
		            	// Even a successful download is installed only if it parses as this app's
		            	// package with matching signatures; otherwise the failure toast appears.
		            	if(isSignedAsThisApp(file)){
		            		// Waits three seconds on the worker thread before starting the
		            		// installer.
		            		sleep(3000);
		            		installApk(file);
		            	}
		            	else{
		            		mHandler.sendEmptyMessage(MSG_MAIN_DOWNLOADFAIL);
		            	}
		            }
		            else if(DYDownloadManager.DOWNLOAD_CANCEL==nDownloadRet){
		            	//cancel update
		            	mHandler.sendEmptyMessage(MSG_MAIN_DOWNLOAD_CANCEL);
		            }else if(DYDownloadManager.DOWNLOAD_NOSDCARD==nDownloadRet){
		            	//no sdcard
		            	mHandler.sendEmptyMessage(MSG_MAIN_DOWNLOAD_NOSDCARD);
		            }else{
		            	//download failure
		            	mHandler.sendEmptyMessage(MSG_MAIN_DOWNLOADFAIL);
		            }
		            // Closes any open cancel confirmation once the download has ended, whatever
		            // the result, so it is not left over a finished dialog.
		            if(m_tmpCancelDlg!=null){
		            	m_tmpCancelDlg.dismiss();
		            }
		            pd.dismiss(); //结束掉进度条对话框
		        } catch (Exception e) {
		        	// Any exception, including one from the signature check or the sleep, ends in
		        	// the failure toast and closes the progress dialog.
		        	mHandler.sendEmptyMessage(MSG_MAIN_DOWNLOADFAIL);
		            e.printStackTrace();
		            pd.dismiss();
		        }
		    }}.start();
	}
	
	/**
	 * Returns true only when all of these hold: the file exists as an argument, the system can
	 * parse it as a package, its package name equals this app's, it has signatures, and its
	 * signature array equals the installed app's element by element. The order of the signatures
	 * must also match.
	 */
	private boolean isSignedAsThisApp(File file) {
		if(null==file){
			return false;
		}
		PackageManager pm = DYMainActivity.m_mainActivity.getPackageManager();
		String strPackage = DYMainActivity.m_mainActivity.getPackageName();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(null==archiveInfo || !strPackage.equals(archiveInfo.packageName) || null==archiveInfo.signatures){
			return false;
		}
		try {
			// NameNotFoundException is checked, even though the app is asking about its own
			// package, so it is caught and treated as a mismatch.
			PackageInfo selfInfo = pm.getPackageInfo(strPackage, PackageManager.GET_SIGNATURES);
			return Arrays.equals(archiveInfo.signatures, selfInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Asks the system to open the file with the APK MIME type, which starts the package installer.
	 * NEW_TASK is set because the call may come from the download thread rather than from inside
	 * an activity flow.
	 */
	protected void installApk(File file) {
		Intent intent = new Intent();  
        intent.setAction(Intent.ACTION_VIEW);  
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");  
        DYMainActivity.m_mainActivity.startActivity(intent);  
	}

	/**
	 * Inflates the layout and sets every size from the screen height. On a 1920 px tall screen the
	 * title bar is (int)(1920*0.0833+0.5)=160 px, the banner 566 px and the weather row 246 px.
	 */
	@Override
	public void createModuleView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		m_homeRoot = (SGRelativeLayout) inflater.inflate(R.layout.layout_moduleview_home, null);
		m_bottomBarExitAnimation = AnimationUtils.loadAnimation(DYMainActivity.m_mainActivity, R.anim.bottombar_exit_anim);
		m_bottomBarExitAnimation.setFillAfter(true);
		
		//top title bar
		m_titleBar = (SGBarView) m_homeRoot.findViewById(R.id.mainview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		// m_BarItemListener is declared further down, but field initializers all run during
		// construction, so it is already set when this method runs.
		m_titleBar.InitParams(1, m_BarItemListener);
		m_titleBar.SetTitle(SysConfigInfo.get().getCurCommuName());
		m_messageItem = new SGBarView.SGBarItem(DYMainActivity.m_mainActivity);
		m_messageItem.SetImageID(R.drawable.sc_message_icon, R.drawable.sc_message_icon);
		m_titleBar.AddBarItem(m_messageItem, 3);
		m_titleBar.showTitleArrow();
		m_titleBar.SetPaddingRight(0.0217f);
		
		//banner
		m_imgBanner = (DYHomeBannerView) m_homeRoot.findViewById(R.id.mainview_home_banner);
		LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) m_imgBanner.getLayoutParams();
		// The banner's top margin equals the title bar height, so it starts right under the bar.
		layoutParams1.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParams1.height = (int) (SGContextFactory.getScreenHeight() * 0.2948f + 0.5f);
		m_imgBanner.setLayoutParams(layoutParams1);
		m_imgBanner.initBanners(1);
		
		//weather
		m_layoutWeather = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_weather_layout);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) m_layoutWeather.getLayoutParams();
		layoutParams2.height = (int) (SGContextFactory.getScreenHeight() * m_fWeatherLayoutHeightScale + 0.5f);
		m_layoutWeather.setLayoutParams(layoutParams2);
		
		m_imgWeatherGPS = (ImageView) m_homeRoot.findViewById(R.id.mainview_gps_image);
		LinearLayout.LayoutParams layoutParams3 = (LinearLayout.LayoutParams) m_imgWeatherGPS.getLayoutParams();
		layoutParams3.height = (int) (SGContextFactory.getScreenHeight() * m_fWeatherGPSImageHeightScale + 0.5f);
		layoutParams3.width = layoutParams3.height;
		m_imgWeatherGPS.setLayoutParams(layoutParams3);
		m_imgWeatherGPS.setImageBitmap(DYGeneralImageRes.get().getGPSBitmapImage());
		
		m_txtWeatherAddr = (TextView) m_homeRoot.findViewById(R.id.mainview_commu_addr);
		m_txtWeatherAddr.setText(SysConfigInfo.get().getCurCommuAddr());
		
		//modules
		m_scrollModule = (ScrollView) m_homeRoot.findViewById(R.id.mainview_module_scroll);
		m_scrollModule.setVerticalFadingEdgeEnabled(false);		
		m_scrollModule.setVerticalScrollBarEnabled(false);
		
		// On a 1920 px screen one tile is (0.076+0.052)*1920 = 245.76 px tall.
		m_fModuleLayoutHeight = (m_fModuleImageHeightScale+m_fModuleTextHeightScale)*SGContextFactory.getScreenHeight();
		
		//height left below title bar, banner, weather and bottom bar
		float fRemainHeight = 0.3893f*SGContextFactory.getScreenHeight(); 
		// A quarter of the height left after two tile rows and the fixed gap. With 1920 px:
		// (747.456 - 491.52 - 50) * 0.25 = 51.484 px.
		m_fModuleLayoutVerSpan = (fRemainHeight-2.0f*m_fModuleLayoutHeight - m_fVerSpanBetweenModules)*0.25f;
		
		LinearLayout layoutModule1 = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_module_layout_1);
		RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) layoutModule1.getLayoutParams();
		layoutParams4.topMargin = (int) (m_fModuleLayoutVerSpan+0.5f);
		layoutModule1.setLayoutParams(layoutParams4);
		
		// With 1920 px the panel height is (0.144+0.02)*1920 = 314.88 px, and the second row
		// slides by exactly this much.
		m_fFixSubLayoutHeight = (m_fFixSubModuleHeightScale+m_fSubModuleArrowHeightScale)*SGContextFactory.getScreenHeight();
		// Both translations use fillAfter so the row stays at its end position until the handler
		// moves the real margin and clears the animation.
		m_animModule2DownTranslate = new TranslateAnimation(0.0f, 0.0f, 0.0f, m_fFixSubLayoutHeight);
		m_animModule2DownTranslate.setDuration(SUBLAYOUT_EXPAND_ANIM_DURATION);
		// Anticipate-overshoot first pulls the row slightly back, then carries it past the target
		// before it settles. Collapse uses a linear motion.
		m_animModule2DownTranslate.setInterpolator(context, android.R.interpolator.anticipate_overshoot);
		m_animModule2DownTranslate.setFillAfter(true);
		
		m_animModule2UpTranslate = new TranslateAnimation(0.0f, 0.0f, 0.0f, -m_fFixSubLayoutHeight);
		m_animModule2UpTranslate.setDuration(SUBLAYOUT_COLLAPSE_ANIM_DURATION);
		m_animModule2UpTranslate.setInterpolator(context, android.R.interpolator.linear);
		m_animModule2UpTranslate.setFillAfter(true);
		
		m_layoutFixSubModule = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_fix_sub_layout);
		RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) m_layoutFixSubModule.getLayoutParams();
		// The sub-panel starts where the second row normally sits, so sliding the row down
		// uncovers it.
		layoutParams5.topMargin = (int) (m_fModuleLayoutVerSpan + m_fModuleLayoutHeight + 0.5f);
		// Height = panel + one tile + gap, with bottom padding of tile + gap, which leaves exactly
		// the panel height for its content. At 1920 px: height 611, padding 296.
		layoutParams5.height = (int) (m_fFixSubLayoutHeight + m_fModuleLayoutHeight+m_fVerSpanBetweenModules + 0.5f);
		m_layoutFixSubModule.setLayoutParams(layoutParams5);
		m_layoutFixSubModule.setVisibility(View.GONE);
		// The panel starts hidden; showFixSubLayout makes it visible before the row slides down.
		m_layoutFixSubModule.setPadding(0, 0, 0, (int) (m_fModuleLayoutHeight+m_fVerSpanBetweenModules + 0.5f));
		
		m_imgSubModuleArrow = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_image);
		LinearLayout.LayoutParams layoutParams6 = (LinearLayout.LayoutParams) m_imgSubModuleArrow.getLayoutParams();
		layoutParams6.height = (int) (SGContextFactory.getScreenHeight() * m_fSubModuleArrowHeightScale + 0.5f);
		layoutParams6.width = layoutParams6.height;		//square
		// Centres the arrow under the right third of the width. With width 1080 and a 38 px arrow:
		// 900 - 19 + 0.5 gives 881 px.
		layoutParams6.leftMargin = (int) (SGContextFactory.getScreenWidth()*5.0f/6.0f - layoutParams6.width/2.0f + 0.5f);
		m_imgSubModuleArrow.setLayoutParams(layoutParams6);
		m_imgSubModuleArrow.SetCustomImageID(R.drawable.sc_triangel_icon, 1);
		m_imgSubModuleArrow.setDrawMode(4);
		
		TextView txtEntranceGuard = (TextView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_entrance_guard);
		txtEntranceGuard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The first two entries file a new repair with type 1 or 2. The remaining three
				// set shop types 3, 4 and 5 and open the repair shop view without a login check.
				doNewFix(1);
			}
		});
		TextView txtFaminlyFault = (TextView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_family_fault);
		txtFaminlyFault.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				doNewFix(2);
			}
		});
		TextView txtLock = (TextView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_lock);
		txtLock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DYPropertyShowManager.get().setMainShopType(3);
				DYSwitchViewManager.get().ShowNewModuleView(DYFixShopView.ID_MODULE_VIEW, true);
			}
		});
		TextView txtWaterPipe = (TextView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_water_pipe);
		txtWaterPipe.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DYPropertyShowManager.get().setMainShopType(4);
				DYSwitchViewManager.get().ShowNewModuleView(DYFixShopView.ID_MODULE_VIEW, true);
			}
		});
		TextView txtAppliance = (TextView) m_homeRoot.findViewById(R.id.mainview_fixsublayout_appliance);
		txtAppliance.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				DYPropertyShowManager.get().setMainShopType(5);
				DYSwitchViewManager.get().ShowNewModuleView(DYFixShopView.ID_MODULE_VIEW, true);
			}
		});
		
		m_layoutModule2 = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_module_layout_2);
		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) m_layoutModule2.getLayoutParams();
		layoutParams7.topMargin = (int) (m_fModuleLayoutVerSpan + m_fModuleLayoutHeight + 0.5f);
		m_layoutModule2.setLayoutParams(layoutParams7);
		// Top padding is the fixed gap between rows; bottom padding is one vertical span.
		m_layoutModule2.setPadding(0, (int) m_fVerSpanBetweenModules, 0, (int) (m_fModuleLayoutVerSpan + 0.5f));
		
		m_layoutModuleAnnounce = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_announce_layout);
		m_imgModuleAnnounce = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_announce_image);
		m_txtModuleAnnounce = (TextView) m_homeRoot.findViewById(R.id.mainview_announce_text);
		LinearLayout.LayoutParams layoutParams8 = (LinearLayout.LayoutParams) m_imgModuleAnnounce.getLayoutParams();
		layoutParams8.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams8.width = layoutParams8.height;
		m_imgModuleAnnounce.setLayoutParams(layoutParams8);
		m_imgModuleAnnounce.SetCustomImageID(R.drawable.sc_main_announce, 1);
		m_imgModuleAnnounce.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams9 = (LinearLayout.LayoutParams) m_txtModuleAnnounce.getLayoutParams();
		layoutParams9.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModuleAnnounce.setLayoutParams(layoutParams9);
		m_layoutModuleAnnounce.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//announce
				DYSwitchViewManager.get().ShowNewModuleView(DYAnnounceView.ID_MODULE_VIEW, true);
			}
		});
		
		m_layoutModulePay = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_pay_layout);
		m_imgModulePay = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_pay_image);
		m_txtModulePay = (TextView) m_homeRoot.findViewById(R.id.mainview_pay_text);
		LinearLayout.LayoutParams layoutParams10 = (LinearLayout.LayoutParams) m_imgModulePay.getLayoutParams();
		layoutParams10.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams10.width = layoutParams10.height;
		m_imgModulePay.setLayoutParams(layoutParams10);
		m_imgModulePay.SetCustomImageID(R.drawable.sc_main_pay, 1);
		m_imgModulePay.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams11 = (LinearLayout.LayoutParams) m_txtModulePay.getLayoutParams();
		layoutParams11.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModulePay.setLayoutParams(layoutParams11);
		m_layoutModulePay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//pay
				if(SysConfigInfo.get().GetCurUserID()<=0){
					ToastUtil.shortShow(R.string.str_login_before_pay);
					DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(1);
					DYSwitchViewManager.get().ShowNewModuleView(DYLoginView.ID_MODULE_VIEW, true);
				}
				else{
					DYSwitchViewManager.get().ShowNewModuleView(DYPropertyChargeView.ID_MODULE_VIEW, true);
				}
			}
		});
		
		m_layoutModuleFix = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_fix_layout);
		m_imgModuleFix = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_fix_image);
		m_txtModuleFix = (TextView) m_homeRoot.findViewById(R.id.mainview_fix_text);
		LinearLayout.LayoutParams layoutParams12 = (LinearLayout.LayoutParams) m_imgModuleFix.getLayoutParams();
		layoutParams12.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams12.width = layoutParams12.height;
		m_imgModuleFix.setLayoutParams(layoutParams12);
		m_imgModuleFix.SetCustomImageID(R.drawable.sc_main_fix, 1);
		m_imgModuleFix.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams13 = (LinearLayout.LayoutParams) m_txtModuleFix.getLayoutParams();
		layoutParams13.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModuleFix.setLayoutParams(layoutParams13);
		// This tile has no screen of its own; it only expands or collapses the sub-panel.
		m_layoutModuleFix.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//show submodule
				showFixSubLayout();
			}
		});
		
		m_layoutModuleRecommend = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_recommend_layout);
		m_imgModuleRecommend = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_recommend_image);
		m_txtModuleRecommend = (TextView) m_homeRoot.findViewById(R.id.mainview_recommend_text);
		LinearLayout.LayoutParams layoutParams14 = (LinearLayout.LayoutParams) m_imgModuleRecommend.getLayoutParams();
		layoutParams14.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams14.width = layoutParams14.height;
		m_imgModuleRecommend.setLayoutParams(layoutParams14);
		m_imgModuleRecommend.SetCustomImageID(R.drawable.sc_main_recommend, 1);
		m_imgModuleRecommend.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams15 = (LinearLayout.LayoutParams) m_txtModuleRecommend.getLayoutParams();
		layoutParams15.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModuleRecommend.setLayoutParams(layoutParams15);
		m_layoutModuleRecommend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//forum thread
				DYPropertyShowManager.get().setCurEnvironment(1);
				DYSwitchViewManager.get().ShowNewModuleView(DYForumThreadView.ID_MODULE_VIEW, true);
			}
		});
		
		m_layoutModuleHouseHold = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_household_layout);
		m_imgModuleHouseHold = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_household_image);
		m_txtModuleHouseHold = (TextView) m_homeRoot.findViewById(R.id.mainview_household_text);
		LinearLayout.LayoutParams layoutParams16 = (LinearLayout.LayoutParams) m_imgModuleHouseHold.getLayoutParams();
		layoutParams16.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams16.width = layoutParams16.height;
		m_imgModuleHouseHold.setLayoutParams(layoutParams16);
		m_imgModuleHouseHold.SetCustomImageID(R.drawable.sc_main_household, 1);
		m_imgModuleHouseHold.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams17 = (LinearLayout.LayoutParams) m_txtModuleHouseHold.getLayoutParams();
		layoutParams17.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModuleHouseHold.setLayoutParams(layoutParams17);
		m_layoutModuleHouseHold.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//household services
				DYPropertyShowManager.get().setMainShopType(1);
				DYSwitchViewManager.get().ShowNewModuleView(DYShopView.ID_MODULE_VIEW, true);
			}
		});
		
		m_layoutModulePropertyTel = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_propertytel_layout);
		m_imgModulePropertyTel = (SGCustomLoadImageView) m_homeRoot.findViewById(R.id.mainview_propertytel_image);
		m_txtModulePropertyTel = (TextView) m_homeRoot.findViewById(R.id.mainview_propertytel_text);
		LinearLayout.LayoutParams layoutParams18 = (LinearLayout.LayoutParams) m_imgModulePropertyTel.getLayoutParams();
		layoutParams18.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleImageHeightScale + 0.5f);
		layoutParams18.width = layoutParams18.height;
		m_imgModulePropertyTel.setLayoutParams(layoutParams18);
		m_imgModulePropertyTel.SetCustomImageID(R.drawable.sc_main_propertytel, 1);
		m_imgModulePropertyTel.setDrawMode(1);
		LinearLayout.LayoutParams layoutParams19 = (LinearLayout.LayoutParams) m_txtModulePropertyTel.getLayoutParams();
		layoutParams19.height = (int) (SGContextFactory.getScreenHeight() * m_fModuleTextHeightScale + 0.5f);
		m_txtModulePropertyTel.setLayoutParams(layoutParams19);
		m_layoutModulePropertyTel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				//property tel
				DYSwitchViewManager.get().ShowNewModuleView(DYYellowPageView.ID_MODULE_VIEW, true);
			}
		});
		
		//bottom layout
		LinearLayout homeLayout = (LinearLayout) m_homeRoot.findViewById(R.id.mainview_home_layout);
		RelativeLayout.LayoutParams layoutParams20 = (RelativeLayout.LayoutParams) homeLayout.getLayoutParams();
		// The content area and the bottom placeholder share the screen exactly: 0.8954 + 0.1046 =
		// 1. At 1920 px that is 1719 + 201.
		layoutParams20.height = (int) (0.8954f*SGContextFactory.getScreenHeight() + 0.5f);
		homeLayout.setLayoutParams(layoutParams20);
		
		m_txtBottomPlaceHolder = (TextView) m_homeRoot.findViewById(R.id.mainview_bottom_placeholder);
		RelativeLayout.LayoutParams layoutParams21 = (RelativeLayout.LayoutParams) m_txtBottomPlaceHolder.getLayoutParams();
		layoutParams21.topMargin = (int) (0.8954f*SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams21.height = (int) (0.1046f*SGContextFactory.getScreenHeight() + 0.5f);
		m_txtBottomPlaceHolder.setLayoutParams(layoutParams21);
	}
	
	/**
	 * Plays the exit animation, then hides the placeholder for good 1500 ms later through the
	 * handler.
	 */
	private void afterHideBottomPlaceHolder(){
		m_txtBottomPlaceHolder.clearAnimation();
		m_txtBottomPlaceHolder.setAnimation(m_bottomBarExitAnimation);
		m_bottomBarExitAnimation.startNow();
		mHandler.sendEmptyMessageDelayed(MSG_BOTTOMBAR_HIDED, BOTTOMBAR_HIDE_TIMEINTERVAL);
	}
	
	/**
	 * Hides the placeholder at once, with no delay or animation.
	 */
	public void quickHideBottomPlaceHolder(){
		m_txtBottomPlaceHolder.setVisibility(View.GONE);
	}
	
	/**
	 * After 300 ms the handler sets the placeholder to GONE directly; the exit animation is not
	 * played on this path.
	 */
	public void hideBottomPlaceHolder(){
		mHandler.sendEmptyMessageDelayed(MSG_BOTTOMBAR_STARTHIDE, BOTTOMBAR_START_HIDE_TIMEINTERVAL);
	}
	
	/**
	 * Toggles the sub-panel. The flag is set before the animation starts and cleared only by the
	 * end message, so taps during the 300 ms are ignored.
	 */
	private void showFixSubLayout(){
		if(!isSubLayoutAnimating()){
			if(m_layoutFixSubModule.getVisibility()==View.VISIBLE){
				//hide sub layout
				setSubLayoutAnimateState(true);
				
				// Clearing first drops any leftover fillAfter animation before the new one is
				// attached.
				m_layoutModule2.clearAnimation();
				m_layoutModule2.setAnimation(m_animModule2UpTranslate);
				m_animModule2UpTranslate.startNow();
				mHandler.sendEmptyMessageDelayed(MSG_MAIN_SUBLAYOUT_COLLAPSEANIM_END, SUBLAYOUT_COLLAPSE_ANIM_DURATION);
			}
			else{
				setSubLayoutAnimateState(true);
				
				// The panel must be visible before the row moves, or the row would uncover an
				// empty area.
				m_layoutFixSubModule.setVisibility(View.VISIBLE);
				m_layoutModule2.clearAnimation();
				m_layoutModule2.setAnimation(m_animModule2DownTranslate);
				m_animModule2DownTranslate.startNow();
				mHandler.sendEmptyMessageDelayed(MSG_MAIN_SUBLAYOUT_EXPANDANIM_END, SUBLAYOUT_EXPAND_ANIM_DURATION);
			}
		}
	}
	
	/**
	 * Resets the second row to its collapsed margin and hides the panel. The collapse end message
	 * calls it, and so does afterHideModuleView with no animation.
	 */
	private void hideFixSubLayout(){
		RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) m_layoutModule2.getLayoutParams();
		layoutParams7.topMargin = layoutParams7.topMargin = (int) (m_fModuleLayoutVerSpan + m_fModuleLayoutHeight + 0.5f);
		m_layoutModule2.setLayoutParams(layoutParams7);
		
		m_layoutFixSubModule.setVisibility(View.GONE);
	}
	
	/**
	 * The repair type is stored before the login check, so it is still set when the user reaches
	 * the new-repair view after logging in.
	 */
	private void doNewFix(int nFixType){
		DYPropertyShowManager.get().setCurFixType(nFixType);
		//post a new fix
		if(SysConfigInfo.get().GetCurUserID()<=0){
			ToastUtil.shortShow(R.string.str_login_before_fix);
			// Records 3 as the module to return to after login.
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(3);
			DYSwitchViewManager.get().ShowNewModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else{
			DYSwitchViewManager.get().ShowNewModuleView(DYPostNewFixView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * The lock makes each read or write of the flag a single guarded step, so a thread that reads
	 * it sees the latest value written.
	 */
	private void setSubLayoutAnimateState(boolean bAnimating){
		m_lockSubLayoutAnimateState.lock();
		m_bSubLayoutAnimating = bAnimating;
		m_lockSubLayoutAnimateState.unlock();
	}
	
	private boolean isSubLayoutAnimating(){
		boolean bRet = false;
		m_lockSubLayoutAnimateState.lock();
		bRet = m_bSubLayoutAnimating;
		m_lockSubLayoutAnimateState.unlock();
		return bRet;
	}
	
	/**
	 * Any thread may call this; the badge refresh runs later on the handler's thread.
	 */
	public void recvedNewMessage(){
		mHandler.sendEmptyMessage(MSG_MAIN_RECVED_NEWMSG);
	}
	
	private static final int MSG_MAIN_GOTWEATHER_DATA						= 0x1;
	private static final int MSG_MAIN_FAIL_GETWEATHER_DATA					= 0x2;
	private static final int MSG_MAIN_DOWNLOADFAIL							= 0x4;
	private static final int MSG_MAIN_DOWNLOAD_NOSDCARD						= 0x5;
	private static final int MSG_MAIN_DOWNLOAD_CANCEL						= 0x6;
	private static final int MSG_MAIN_SUBLAYOUT_EXPANDANIM_END				= 0xb;
	private static final int MSG_MAIN_SUBLAYOUT_COLLAPSEANIM_END			= 0xc;
	private static final int MSG_MAIN_RECVED_NEWMSG							= 0x15;
	private static final int MSG_BOTTOMBAR_STARTHIDE						= 0x1f;
	private static final int MSG_BOTTOMBAR_HIDED							= 0x20;
	
	
	/**
	 * No Looper is passed, so messages run on the thread that built this view. The listeners above
	 * use mHandler only when called, so it is initialized before then.
	 */
	private Handler mHandler = new Handler(new Handler.Callback(){ 
		  @Override 
		  public boolean handleMessage(Message msg){   
			  switch(msg.what){
			  case MSG_MAIN_DOWNLOADFAIL:
				  ToastUtil.shortShow(R.string.str_failto_download_newversion);
				  break;
			  case MSG_MAIN_DOWNLOAD_CANCEL:
				  ToastUtil.shortShow(R.string.str_cancel_update);
				  break;
			  case MSG_MAIN_DOWNLOAD_NOSDCARD:
				  ToastUtil.shortShow(R.string.str_unableto_updateself_withoutsdcard);
				  break;
			  case MSG_MAIN_GOTWEATHER_DATA:{
				  String ss = (String) msg.obj;
				  System.out.println(ss);
			  }break;
			  // Collapse end: the fillAfter animation still shows the row shifted up, so it is
			  // cleared, the real margin is reset and the panel hidden, all in one handler turn.
			  case MSG_MAIN_SUBLAYOUT_COLLAPSEANIM_END:{
				  m_layoutModule2.clearAnimation();
				  hideFixSubLayout();
				  setSubLayoutAnimateState(false);
			  }break;
			  // Expand end: the real top margin now includes the panel height (612 px at 1920 px
			  // high) and the animation is cleared, so the row stays where the animation left it.
			  case MSG_MAIN_SUBLAYOUT_EXPANDANIM_END:{
				  RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) m_layoutModule2.getLayoutParams();
					layoutParams7.topMargin = (int) (m_fModuleLayoutVerSpan + m_fModuleLayoutHeight + 
							m_fFixSubLayoutHeight + 0.5f);
					m_layoutModule2.setLayoutParams(layoutParams7);
					m_layoutModule2.clearAnimation();
				  setSubLayoutAnimateState(false);
			  }break;
			  case MSG_MAIN_RECVED_NEWMSG:
				  refreshUnreadMsgCount();
				  break;
			  case MSG_BOTTOMBAR_HIDED:{
				  m_txtBottomPlaceHolder.clearAnimation();
				  m_txtBottomPlaceHolder.setVisibility(View.GONE);
			  }break;
			  case MSG_BOTTOMBAR_STARTHIDE:{
				  m_txtBottomPlaceHolder.setVisibility(View.GONE);
			  }
			  }
			  // Returning true marks every message as handled, including codes no case matches.
			  return true;
		  }
		});
	
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
		
		@Override
		public void onBarItemTouchOut(SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouchIn(SGBarItem item) {
			
		}
		
		@Override
		public void onBarItemTouched(SGBarItem item) {
			// Only the message item reacts. Guests get a toast, return code 23 is recorded, and
			// the login view opens as a child view; logged-in users go to the friends view.
			if(item== m_messageItem){
				if(SysConfigInfo.get().IsCurGuestUser()){
					ToastUtil.longShow(R.string.str_login_before_viewmessage);
					DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(23);
					DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
				}
				else{
					DYSwitchViewManager.get().ShowNewModuleView(DYMyFriendsView.ID_MODULE_VIEW, true);
				}
			}
		}

		@Override
		public void onBarTitleTouched() {
			//change commu
			DYRoomSelectManager.get().setEnvironment(1);
			DYSwitchViewManager.get().ShowNewModuleView(DYSelectCommunityView.ID_MODULE_VIEW);
		}
	};
	
	/**
	 * Guests keep whatever badge count is already shown. Otherwise the count comes from the local
	 * database and the bar is invalidated so the badge redraws.
	 */
	private void refreshUnreadMsgCount(){
		if(!SysConfigInfo.get().IsCurGuestUser()){
			int nCount = DYLocalDBHandler.get().GetUnreadMsgCount();
			m_messageItem.SetTipCount(nCount);
			m_titleBar.invalidate();
		}
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_homeRoot;
	}

	/**
	 * Runs on every show. It forwards AfterShow to the bar, the banner and every custom image,
	 * restarts banner auto-scroll and refreshes the badge.
	 */
	@Override
	public void afterShowModuleView() {
		m_homeRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(true);
		m_titleBar.AfterShow();
		m_imgBanner.afterShow();
		m_imgModuleAnnounce.AfterShow();
		m_imgModulePay.AfterShow();
		m_imgModuleFix.AfterShow();
		m_imgModuleRecommend.AfterShow();
		m_imgModuleHouseHold.AfterShow();
		m_imgModulePropertyTel.AfterShow();
		m_imgSubModuleArrow.AfterShow();
		m_imgBanner.startAutoScroll();
		
		//try to refresh unread msgs
		refreshUnreadMsgCount();
	}
	
	@Override
	public void afterShowAnimation(){
		// The first time only, this starts the version check, whose result can open the update
		// dialog, and the banner fetch from the server.
		if(m_bFirstShow){
			m_imgBanner.afterShow();
			
			//check version
			m_bFirstShow = false;
			SysVerHandler.get().DoCheckNewerAppVer(m_SysVerHandleListener);
			CommuBannerHandler.get().getBannerFromServer();
			showHomeOperationTips();
		}
	}

	/**
	 * Undoes afterShowModuleView for each view. If the sub-panel was open, it is reset at once
	 * without animation, so the home view reopens collapsed.
	 */
	@Override
	public void afterHideModuleView() {
		m_homeRoot.setShowing(false);
		m_imgBanner.afterHide();
		m_titleBar.AfterHide();
		m_imgModuleAnnounce.AfterHide();
		m_imgModulePay.AfterHide();
		m_imgModuleFix.AfterHide();
		m_imgModuleRecommend.AfterHide();
		m_imgModuleHouseHold.AfterHide();
		m_imgModulePropertyTel.AfterHide();
		m_imgSubModuleArrow.AfterHide();
		
		if(m_layoutFixSubModule.getVisibility()==View.VISIBLE){
			hideFixSubLayout();
		}
	}

	/**
	 * invalidate makes the bar redraw with the new title.
	 */
	public void setCommunityName(String strName){
		m_titleBar.SetTitle(strName);
		m_titleBar.invalidate();
	}
	
	public void setCommunityAddr(String strAddr){
		m_txtWeatherAddr.setText(strAddr);
		m_txtWeatherAddr.invalidate();
	}
	
	private void showHomeOperationTips(){
	}
}

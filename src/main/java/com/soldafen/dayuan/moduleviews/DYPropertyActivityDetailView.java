/*
 * Shows the detail screen for the activity currently selected in DYPropertyShowManager.
 * createModuleView builds and sizes the layout from screen fractions. forceRefresh fills the
 * header from the cached base info and requests the full detail over HTTP, and an accepted reply
 * fills the scrollable body with the description and the first gallery image. Praise and apply
 * buttons send their own HTTP requests, and guests are sent to the login view instead; the HTTP
 * mission callbacks do nothing but post a Message to mHandler, so parsing, toasts and view updates
 * happen in its callback. Three lock-guarded flags stop duplicate refresh, praise and apply
 * requests, and a sequence number carried in arg1 lets the handler drop detail replies from a
 * superseded request.
 */
package com.soldafen.dayuan.moduleviews;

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
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCPropertyActivityBaseInfo;
import com.brasarel.bean.SCPropertyActivityDetailInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYPropertyActivityDetailView extends DYBaseModuleView  {
	/**
	 * Taken from the Class object's hashCode, so the value stays fixed for the life of the
	 * process; getModuleViewID returns it.
	 */
	public static final int ID_MODULE_VIEW = (DYPropertyActivityDetailView.class.hashCode());
	
	private SGRelativeLayout 		m_activityDetailRoot = null;		//视图
	
	/**
	 * Layout fractions used in createModuleView: the top image and its caption scale by screen
	 * width, the info rows by screen height, and the row icons by screen width as squares.
	 */
	private final float m_fTopImageHeightScale = 0.5556f;
	private final float m_fTopImageTextHeightScale = 0.0633f;
	private final float m_fInfoHeightScale = 0.064f;
	private final float m_fTimeImageWidthScale = 0.0556f;
	/**
	 * Fraction of screen height given to the bottom button bar; both the scroll view's height and
	 * the bar's top margin are derived from it, so the two meet exactly.
	 */
	private float m_fBottomBarHeightScale = 0.0784f;
	
	/**
	 * Praise and apply icon size: the width is a fraction of screen width and the height a
	 * fraction of screen height.
	 */
	private final float m_fbottomBtnImgWidthScale = 0.0556f;
	private final float m_fbottomBtnImgHeightScale = 0.032f;
	
	private ScrollView m_scrollInfo = null;
	
	private RelativeLayout 				m_layoutTopImage = null;
	private SGCustomLoadImageView		m_imageTop = null;
	private TextView 					m_txtTop = null;
	
	private TextView 					m_txtName = null;
	private LinearLayout 				m_layoutAddr = null;
	private SGCustomLoadImageView		m_imgAddr = null;
	private TextView 					m_txtAddr = null;
	private LinearLayout 				m_layoutPhone = null;
	private SGCustomLoadImageView		m_imgPhone = null;
	private TextView 					m_txtPhone = null;
	private LinearLayout 				m_layoutTime = null;
	private TextView 					m_txtTime = null;
	private SGCustomLoadImageView		m_imgTime = null;
	private TextView 					m_txtDesc = null; 
	
	/**
	 * Maps a pending image download's mission ID (the hashCode of its URL) to the view that should
	 * receive the image. Every access goes through the lock below, and an entry is removed as soon
	 * as its download finishes or fails.
	 */
	private Map<Long , SGCustomLoadImageView> m_mapDownloadMissionToImgView = new HashMap<Long, SGCustomLoadImageView>();
	private ReentrantLock m_lockDownloadMissionToImgView = new ReentrantLock();
	
	private SGBarView 					m_titleBar = null;
	private SGBarView.SGBarItem			m_backItem = null;
	
	private LinearLayout 				m_bottomLayout = null;
	
	private RelativeLayout 				m_btnPraise = null;
	private ImageView 					m_imagePraise = null;
	private TextView 					m_txtPraise = null;
	
	private RelativeLayout 				m_btnApply = null;
	private ImageView 					m_imageApply = null;
	private TextView 					m_txtApply = null;
	
	/**
	 * True from forceRefresh until the detail reply is handled or back is pressed; it both blocks
	 * a second refresh and decides whether a detail reply is accepted at all.
	 */
	private boolean						m_bIsRefreshing = false;
	private ReentrantLock 				m_lockRefreshState = new ReentrantLock();	
	
	/**
	 * Set while a praise request is in flight so repeated taps send only one request; every
	 * outcome branch in mHandler clears it.
	 */
	private boolean						m_bIsPraisingThread = false;
	private ReentrantLock 				m_lockPraiseState = new ReentrantLock();
	
	private boolean						m_bIsApplyingThread = false;
	private ReentrantLock 				m_lockApplyState = new ReentrantLock();
	
	/**
	 * One dialog instance reused for every detail load, opened by DoLoadLogoShow and closed by
	 * DoLoadLogoHide.
	 */
	private DYWaitingDialog				m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Each flag setter and getter below takes that flag's own lock, so a read never overlaps a
	 * write of the same flag; the three flags are independent of each other.
	 */
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing() {
		m_lockRefreshState.lock();
		boolean bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
	
	private void setPraiseState(boolean bIsPraising) {
		m_lockPraiseState.lock();
		m_bIsPraisingThread = bIsPraising;
		m_lockPraiseState.unlock();
	}
	
	private boolean IsPraising() {
		m_lockPraiseState.lock();
		boolean bIsPraising = m_bIsPraisingThread;
		m_lockPraiseState.unlock();

		return bIsPraising;
	}
	
	private void setApplyState(boolean bIsApplying) {
		m_lockApplyState.lock();
		m_bIsApplyingThread = bIsApplying;
		m_lockApplyState.unlock();
	}
	
	private boolean IsApplying() {
		m_lockApplyState.lock();
		boolean bIsApplying = m_bIsApplyingThread;
		m_lockApplyState.unlock();

		return bIsApplying;
	}
	
	/**
	 * An infoID of 0 selects the default loading text, and any other value is used as a string
	 * resource ID; forceRefresh is the only caller and passes 0.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if(infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}	
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * Called only after DownloadImgHandler accepts a mission, pairing its ID with the view to
	 * update when it completes.
	 */
	private void AddWaitingDownloadMission(long lMissionID, SGCustomLoadImageView imgView) {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.put(lMissionID, imgView);
		m_lockDownloadMissionToImgView.unlock();
	}
	
	/**
	 * Called at the start of each detail request, so downloads started by an earlier load no
	 * longer map to a view and are ignored when they complete.
	 */
	private void ClearWaitingDownloadMission() {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.clear();
		m_lockDownloadMissionToImgView.unlock();
	}
	
	/**
	 * Lookup and removal happen in one locked step, so a mission ID yields its view at most once;
	 * the result is null for an ID never added, already taken, or cleared.
	 */
	private SGCustomLoadImageView GetAndRemoveListIndexByDownloadMissionID(long lMissionID) {
		m_lockDownloadMissionToImgView.lock();
		SGCustomLoadImageView imgView = m_mapDownloadMissionToImgView.get(lMissionID);
		m_mapDownloadMissionToImgView.remove(lMissionID);
		m_lockDownloadMissionToImgView.unlock();
		
		return imgView;
	}
	
	/**
	 * Inflates the layout and sizes each part from the screen size, adding 0.5 before the int cast
	 * so values round to nearest. With a 1280-pixel-high screen: title bar (int)(106.62+0.5)=107,
	 * scroll height (int)((0.9167-0.0784)*1280+0.5)=1073, bottom bar top margin
	 * (int)(0.9216*1280+0.5)=1180 and bar height 100, so the scroll view runs from 107 to exactly
	 * where the bar starts.
	 */
	@Override
	public void createModuleView(final Context context) {
		m_activityDetailRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_activity_detail, null);
		
		m_titleBar = (SGBarView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		layoutParams.height = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_grouppurchase));
		
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_scrollInfo = (ScrollView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_scroll);
		RelativeLayout.LayoutParams layoutParamsScroll = (RelativeLayout.LayoutParams)m_scrollInfo.getLayoutParams();
		// The scroll view starts right below the title bar (the same 0.0833 fraction) and takes
		// the rest of the height minus the bottom bar, since 0.9167 is 1 - 0.0833.
		layoutParamsScroll.topMargin = (int)(0.0833f * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParamsScroll.height = (int)((0.9167f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		m_scrollInfo.setLayoutParams(layoutParamsScroll);
		
		m_layoutTopImage = (RelativeLayout)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_topimage_layout);
		LinearLayout.LayoutParams layoutParams0 = (LinearLayout.LayoutParams)m_layoutTopImage.getLayoutParams();
		// The height follows screen width, so the image strip keeps a fixed aspect: a
		// 720-pixel-wide screen gives (int)(400.03+0.5)=400.
		layoutParams0.height = (int)(m_fTopImageHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		m_layoutTopImage.setLayoutParams(layoutParams0);
		
		m_imageTop = (SGCustomLoadImageView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_topimage);
		m_imageTop.setDrawMode(4);
		
		m_txtTop = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_topimage_text);
		RelativeLayout.LayoutParams layoutTxtParams = (RelativeLayout.LayoutParams)m_txtTop.getLayoutParams();
		layoutTxtParams.height = (int)(m_fTopImageTextHeightScale * SGContextFactory.getScreenWidth() + 0.5f);
		// Places the caption flush with the bottom of the image strip: on a 720-wide screen it is
		// 46 high, with a top margin of 400-46=354.
		layoutTxtParams.topMargin = layoutParams0.height - layoutTxtParams.height;
		m_txtTop.setLayoutParams(layoutTxtParams);
		
		// Tapping the image strip opens the attachment gallery for the current activity.
		m_layoutTopImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowAtta();
			}
		});
		
		m_txtName = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_name_text);
		LinearLayout.LayoutParams layoutNameParams = (LinearLayout.LayoutParams)m_txtName.getLayoutParams();
		layoutNameParams.height = (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
		m_txtName.setLayoutParams(layoutNameParams);
		
		m_layoutAddr = (LinearLayout)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_addr_layout);
		LinearLayout.LayoutParams layoutAddrParams = (LinearLayout.LayoutParams)m_layoutAddr.getLayoutParams();
		layoutAddrParams.height = (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
		m_layoutAddr.setLayoutParams(layoutAddrParams);
		
		m_txtAddr = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_addr_text);
		m_imgAddr = (SGCustomLoadImageView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_addr_image);
		LinearLayout.LayoutParams layoutImgAddrParams = (LinearLayout.LayoutParams)m_imgAddr.getLayoutParams();
		// Row icons are square and sized from screen width: a width of 720 gives 40 by 40.
		layoutImgAddrParams.width = (int)(SGContextFactory.getScreenWidth() * m_fTimeImageWidthScale + 0.5f);
		layoutImgAddrParams.height = layoutImgAddrParams.width;
		m_imgAddr.setLayoutParams(layoutImgAddrParams);
		m_imgAddr.setDrawMode(1);
		m_imgAddr.SetCustomImageID(R.drawable.sc_addr_icon, 2);
		
		m_layoutAddr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		m_layoutPhone = (LinearLayout)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_phone_layout);
		LinearLayout.LayoutParams layoutPhoneParams = (LinearLayout.LayoutParams)m_layoutPhone.getLayoutParams();
		layoutPhoneParams.height = (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
		m_layoutPhone.setLayoutParams(layoutPhoneParams);
		
		m_txtPhone = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_phone_text);
		m_imgPhone = (SGCustomLoadImageView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_phone_image);
		LinearLayout.LayoutParams layoutPhoneImgParams = (LinearLayout.LayoutParams)m_imgPhone.getLayoutParams();
		layoutPhoneImgParams.width = (int)(SGContextFactory.getScreenWidth() * m_fTimeImageWidthScale + 0.5f);
		layoutPhoneImgParams.height = layoutPhoneImgParams.width;
		m_imgPhone.setLayoutParams(layoutPhoneImgParams);
		m_imgPhone.setDrawMode(1);
		m_imgPhone.SetCustomImageID(R.drawable.sc_phone_icon, 2);
		
		// Tapping the phone row opens the dialer with the activity's number.
		m_layoutPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoCallActivityPhone();
			}
		});
		
		m_layoutTime = (LinearLayout)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_time_layout);
		LinearLayout.LayoutParams layoutTimeParams = (LinearLayout.LayoutParams)m_layoutTime.getLayoutParams();
		layoutTimeParams.height = (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
		m_layoutTime.setLayoutParams(layoutTimeParams);
		
		m_txtTime = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_time_text);
		m_imgTime = (SGCustomLoadImageView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_time_image);
		LinearLayout.LayoutParams layoutImgParams = (LinearLayout.LayoutParams)m_imgTime.getLayoutParams();
		layoutImgParams.width = (int)(SGContextFactory.getScreenWidth() * m_fTimeImageWidthScale + 0.5f);
		layoutImgParams.height = layoutImgParams.width;
		m_imgTime.setLayoutParams(layoutImgParams);
		m_imgTime.setDrawMode(1);
		m_imgTime.SetCustomImageID(R.drawable.sc_time_icon, 2);
		
		m_layoutTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		
		m_bottomLayout = (LinearLayout)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_btns_layout);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_bottomLayout.getLayoutParams();
		// The bar's top margin plus its height make up the full screen height, so it sits on the
		// bottom edge.
		layoutParams1.topMargin = (int)((1.0f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		layoutParams1.height = (int)(m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_bottomLayout.setLayoutParams(layoutParams1);
		
		m_btnPraise = (RelativeLayout)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_praise);
		// Both bottom buttons go through a guest check before any request is sent.
		m_btnPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoClickPraise();
			}
		});
		
		m_imagePraise = (ImageView)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_praise_img);
		LinearLayout.LayoutParams layoutParamImgPraise = (LinearLayout.LayoutParams)m_imagePraise.getLayoutParams();
		layoutParamImgPraise.width = (int)(SGContextFactory.getScreenWidth() * m_fbottomBtnImgWidthScale + 0.5f);
		layoutParamImgPraise.height = (int)(m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_imagePraise.setLayoutParams(layoutParamImgPraise);
		m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
		
		m_txtPraise = (TextView)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_praise_text);
		
		m_btnApply = (RelativeLayout)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_apply);
		m_btnApply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoClickApply();
			}
		});
		
		m_imageApply = (ImageView)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_apply_img);
		LinearLayout.LayoutParams layoutParamImgComment = (LinearLayout.LayoutParams)m_imageApply.getLayoutParams();
		layoutParamImgComment.width = (int)(SGContextFactory.getScreenWidth() * m_fbottomBtnImgWidthScale + 0.5f);
		layoutParamImgComment.height = (int)(m_fbottomBtnImgHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
		m_imageApply.setLayoutParams(layoutParamImgComment);
		m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
		
		m_txtApply = (TextView)m_bottomLayout.findViewById(R.id.propactivity_detailview_btn_apply_text);
		
		m_txtDesc = (TextView)m_activityDetailRoot.findViewById(R.id.propactivity_detailview_desc_text);
		
		// The body stays hidden until a detail reply is accepted, and backBtnPressed hides it
		// again.
		m_scrollInfo.setVisibility(View.INVISIBLE);
	}
		
	/**
	 * Only touches on the back item added in createModuleView do anything; the other bar callbacks
	 * are empty.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {

		@Override
		public void onBarItemTouchIn(SGBarView.SGBarItem barItem) {
			
		}

		@Override
		public void onBarItemTouchOut(SGBarView.SGBarItem barItem) {
			
		}

		@Override
		public void onBarItemTouched(SGBarView.SGBarItem barItem) {
			if (barItem == m_backItem) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarTitleTouched() {
			
		}
		
	};
	
	/**
	 * Passed by forceRefresh to the loading dialog; cancelling the dialog leaves this view through
	 * DoBackBtnPressed.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetShopDlgListener = new DYWaitingDialog.DYWaitingListener() {
		@Override
		public void waitingFinished() {

		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Receives results for downloads queued in UpdateDetailInfo. A result is applied only while
	 * its mission ID is still in the waiting map, so results for cleared or unknown missions are
	 * dropped.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {

		@Override
		public void onFailed(long lMissionID) {
			GetAndRemoveListIndexByDownloadMissionID(lMissionID);
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			SGCustomLoadImageView imgView = GetAndRemoveListIndexByDownloadMissionID(lMissionID);
			if(imgView != null) {
				// The view is hidden, given the downloaded file path, then shown again, the same
				// hide-before-change order used when the default logo is loaded.
				imgView.AfterHide();
				m_imageTop.setDrawMode(3);
				imgView.SetCustomImage(0, strImagePath, 8);
				imgView.AfterShow();
			}
		}
		
	};
	
	/**
	 * Fills only the header rows from the cached base info; afterShowAnimation triggers it through
	 * mHandler, and nothing changes when no activity is selected.
	 */
	public void UpdateViewInfo() {
		//更新当前属性活动消息
		SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
		if(activityInfo != null) {
			m_txtName.setText(activityInfo.getSubject());
			m_txtTime.setText(DYUtils.getDateDescByDate(activityInfo.getActivityDate()));
			m_txtAddr.setText(activityInfo.getActivityAddr());
			m_txtPhone.setText(activityInfo.getActivityPhone());
		}
	}
	
	/**
	 * Applies an accepted detail reply: sets the description and, when an attachment list is
	 * present, starts a download of its first image into m_imageTop or falls back to the logo. A
	 * null reply or a null list leaves the image and caption untouched.
	 */
	private void UpdateDetailInfo(SCPropertyActivityDetailInfo detailInfo) {
		if(detailInfo == null) {
			return;
		}
		
		m_txtDesc.setText(detailInfo.getDescription());

		String strBrowseAddrs = detailInfo.getBrowseAttachAddr();
		if(strBrowseAddrs != null) {
			// Entries are '@'-separated and only the first is used. split drops trailing empty
			// strings, so an input of just "@" yields no entries and skips both the image and the
			// caption.
			String[] arrBrowseAddr = strBrowseAddrs.split("@");
			if(arrBrowseAddr != null && arrBrowseAddr.length > 0) {
				if(arrBrowseAddr.length > 0) {
					String strTmpAttaAddr = arrBrowseAddr[0];
					// The file name is the text after the last '/': "a/b/pic.jpg" gives "pic.jpg".
					// An entry with no '/' takes the logo branch below instead of downloading.
					int nFileNameIndex = strTmpAttaAddr.lastIndexOf("/");
					if(nFileNameIndex >= 0) {
						String strFileName = strTmpAttaAddr.substring(nFileNameIndex + 1);
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getBrowseImageCacheRoot(), "/shop");
						DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
						// The URL's hashCode is the mission ID, so two downloads of the same URL
						// share an ID, and the later map entry replaces the earlier one.
						mission.setMissionID(strTmpAttaAddr.hashCode());
						mission.setHttpAddr(strTmpAttaAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_thumbImgDownloadListener);
						
						// Only a result of 0 registers the view in the waiting map; for any other
						// result no entry is added, so a later callback with this ID finds no view
						// and does nothing.
						int nAddResult = DownloadImgHandler.get().AddMissionToList(mission, m_imageTop);
						if(nAddResult == 0) {
							AddWaitingDownloadMission(mission.getMissionID(), m_imageTop);
						}
					} else {
						//加载默认图像
						m_imageTop.AfterHide();
						m_imageTop.SetCustomImage(0, null, 8);
						m_imageTop.setDrawMode(4);
						m_imageTop.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
						m_imageTop.invalidate();
					}
				}
				
				// The caption is set whenever at least one entry exists, whether a download was
				// started or the logo was used.
				m_txtTop.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_click_view_photogallery));
			}
		}	
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() {
		return m_activityDetailRoot;
	}
	
	/**
	 * Refreshes the bottom bar from the cached activity each time the view is shown. A count of 0
	 * or less shows the plain label instead of a number, and an icon switches to its done state
	 * when the user's own flag is positive. With no current activity, both buttons return to their
	 * default label and icon.
	 */
	@Override
	public void afterShowModuleView() {
		m_activityDetailRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		
		SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
		if(activityInfo == null) {
			m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
			m_txtPraise.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
			m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
			m_txtApply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_apply));
			
		} else {
			if(activityInfo.getPraiseCount() <= 0) {
				m_txtPraise.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_praise));
			} else {
				m_txtPraise.setText(String.format("%d", activityInfo.getPraiseCount()));
			}
			if(activityInfo.getMePraised() > 0) {
				m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
			} else {
				m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
			}
			
			if(activityInfo.getApplyCount() <= 0) {
				m_txtApply.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_apply));
			} else {
				m_txtApply.setText(String.format("%d", activityInfo.getApplyCount()));
			}
			if(activityInfo.getMeApplied() > 0) {
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getAppliedIconImageBitmap());
			} else {
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getApplyIconImageBitmap());
			}
		}
		
		// Each custom view gets AfterShow here and AfterHide in afterHideModuleView, so the two
		// calls stay paired.
		m_titleBar.AfterShow();
		
		m_imageTop.AfterShow();
		
		m_imgTime.AfterShow();
		
		m_imgAddr.AfterShow();
		
		m_imgPhone.AfterShow();
	}
	
	/**
	 * Delay in milliseconds between the end of the show animation and filling the header.
	 */
	private final int TIMEINTERVAL_ACTIVITYDETAILVIEW_INITVIEW = 260;
	
	private final int MSG_ACTIVITYDETAILVIEW_INITVIEW = 1;
	private final int MSG_ACTIVITYDETAILVIEW_GETDETAIL_FINISHED = 2;
	private final int MSG_ACTIVITYDETAILVIEW_GETDETAIL_FAILED = 3;
	/**
	 * Incremented for each detail request and on back. Each request captures the value and gets it
	 * back in arg1, so the handler can tell the current reply from stale ones. Example: request 5
	 * is in flight, back raises the value to 6, and the reply tagged 5 is ignored.
	 */
	private int m_nRefreshSeq = 0;
	
	private final int MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FINISHED = 4;
	private final int MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FAILED = 5;
	private final int MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FINISHED = 6;
	private final int MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FAILED = 7;
	
	/**
	 * Created without an explicit Looper, so it binds to the looper of the thread that constructs
	 * this view, and every posted outcome is handled there. Returning false on an early exit lets
	 * the plain Handler's own handleMessage run, which does nothing.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() { 
		@Override
		public boolean handleMessage(Message msg) { 
            switch (msg.what) { 
            case MSG_ACTIVITYDETAILVIEW_INITVIEW:
            	UpdateViewInfo();
            	break;
            		
            case MSG_ACTIVITYDETAILVIEW_GETDETAIL_FINISHED: {
				// A detail reply counts only while a refresh is marked as running. A reply that
				// arrives after the refresh flag was cleared, or that belongs to an earlier
				// request, is dropped unread.
				if(!IsRefreshing() || msg.arg1 != m_nRefreshSeq) {
					return false;
				}
				
				// A parse failure and a server-reported failure are treated alike: show a toast,
				// close the dialog, and clear the flag so a new refresh can start.
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null || !retData.isSuccessfulReturn()) {
            		ToastUtil.shortShow(R.string.str_fail_get_activity_detail);
            		
            		DoLoadLogoHide();
            		setRefreshState(false);
            		return false;
            	}
            	
				SCPropertyActivityDetailInfo detailInfo = (SCPropertyActivityDetailInfo)retData.getObjectData();
            	if(detailInfo == null) {
            		ToastUtil.shortShow(R.string.str_fail_get_activity_detail);
            		
            		DoLoadLogoHide();
                	setRefreshState(false);
                	return false;
            	}
            	
            	// Each accepted detail load increments the cached open count, starting from 0 if
            	// it was never set: 3 becomes 4, and null becomes 1.
            	SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
            	if(activityInfo != null) {
            		Integer nOpenCount = activityInfo.getOpenCount();
                	if(nOpenCount == null) {
                		nOpenCount = 0;
                	}
                	++nOpenCount;
                	activityInfo.setOpenCount(nOpenCount);
            	}

            	// The flag is cleared before the body is filled, and this success path is the only
            	// place the scroll view is made visible.
            	DoLoadLogoHide();
            	setRefreshState(false);

            	UpdateDetailInfo(detailInfo);
            	m_scrollInfo.setVisibility(View.VISIBLE);
            	break;
			}
            	
            case MSG_ACTIVITYDETAILVIEW_GETDETAIL_FAILED:
            	// The same staleness check as the success case, so a late failure from a
            	// superseded request neither shows a toast nor closes a dialog that belongs to a
            	// newer load.
            	if(!IsRefreshing() || msg.arg1 != m_nRefreshSeq) {
					return false;
				}
            	
            	DoLoadLogoHide();
            	setRefreshState(false);

        		ToastUtil.shortShow(R.string.str_fail_get_activity_detail);
        		break;
			
            case MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FINISHED: {
            	// Praise replies carry no sequence number, so they are applied whenever they
            	// arrive, even after the view has been left.
            	SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null) {
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					return false;
				}
				
				if(!retData.isSuccessfulReturn()) {
					// A return code of -19 gets its own message; any other failed return gets the
					// generic praise-failure message.
					if(-19 == retData.getRetCode()) {
						ToastUtil.shortShow(R.string.str_praised_thread);
					} else {
						ToastUtil.shortShow(R.string.str_request_praised_failed);
					}
					setPraiseState(false);
					return false;
				}
				
				SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
				if(retInfo == null) {
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					return false;
				}
				
				// A reply for a user other than the one now logged in is dropped without a toast,
				// but the flag is still cleared.
				if(!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())) {
					setPraiseState(false);
					return false;
				}
				
				SCPropertyActivityBaseInfo curActivityInfo = DYPropertyShowManager.get().getCurPropActivity();

				// The count and the own-praise flag are updated locally rather than reloaded, so
				// afterShowModuleView shows the new state later: a count of 4 becomes 5 and the
				// label reads "5".
				curActivityInfo.setPraiseCount(curActivityInfo.getPraiseCount() + 1);
				curActivityInfo.setMePraised(1);
				
				m_txtPraise.setText(String.format("%d", curActivityInfo.getPraiseCount()));
				m_imagePraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
				
				setPraiseState(false);
            	break;
			}
            	
            // Transport failure or cancellation; it uses a different message from the parse and
            // server failures above.
            case MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FAILED:
        		ToastUtil.shortShow(R.string.str_failed_praised);
				setPraiseState(false);
        		break;
        		
            // Mirrors the praise branch, with the apply flag, the apply counters and the apply
            // messages.
            case MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FINISHED: {
            	SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if(retData == null) {
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				
				if(!retData.isSuccessfulReturn()) {
					// A return code of -92 gets its own message; any other failed return gets the
					// generic apply-failure message.
					if(-92 == retData.getRetCode()) {
						ToastUtil.shortShow(R.string.str_applied_thread);
					} else {
						ToastUtil.shortShow(R.string.str_request_apply_failed);
					}
					setApplyState(false);
					return false;
				}
				
				SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
				if(retInfo == null) {
					ToastUtil.shortShow(R.string.str_request_apply_failed);
					setApplyState(false);
					return false;
				}
				
				// A reply for another user is dropped silently, with the flag still cleared.
				if(!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())) {
					setApplyState(false);
					return false;
				}
				
				SCPropertyActivityBaseInfo curActivityInfo = DYPropertyShowManager.get().getCurPropActivity();

				curActivityInfo.setApplyCount(curActivityInfo.getApplyCount() + 1);
				curActivityInfo.setMeApplied(1);
				
				m_txtApply.setText(String.format("%d", curActivityInfo.getApplyCount()));
				m_imageApply.setImageBitmap(DYGeneralImageRes.get().getAppliedIconImageBitmap());
				
				setApplyState(false);
            	break;
			}
            	
            case MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FAILED:
        		ToastUtil.shortShow(R.string.str_request_apply_failed);
				setApplyState(false);
        		break;
			}
            
            return true; 
        }
    });
	
	/**
	 * Header text is filled by a message posted 260 ms after the show animation, not during it.
	 */
	@Override
	public void afterShowAnimation() {
		mHandler.sendEmptyMessageDelayed(MSG_ACTIVITYDETAILVIEW_INITVIEW, TIMEINTERVAL_ACTIVITYDETAILVIEW_INITVIEW);
	}
	
	/**
	 * Marks the root as not showing and calls AfterHide on each view that afterShowModuleView gave
	 * AfterShow.
	 */
	@Override
	public void afterHideModuleView() {
		m_activityDetailRoot.setShowing(false);
		
		m_titleBar.AfterHide();
		
		m_imageTop.AfterHide();
		
		m_imgTime.AfterHide();
		
		m_imgAddr.AfterHide();
		
		m_imgPhone.AfterHide();
	}

	/**
	 * Raising the sequence number makes any in-flight detail reply stale before the flag is
	 * cleared; the view is then emptied and hidden, so the next activity opens blank. The praise
	 * and apply flags are left as they are.
	 */
	@Override
	public boolean backBtnPressed() {
		++m_nRefreshSeq;
		setRefreshState(false);
		m_imageTop.ReloadImageBitmap(null);
		m_imageTop.setDrawMode(4);
		
		m_txtName.setText("");
		m_txtTime.setText("");
		m_txtDesc.setText("");
		m_txtAddr.setText("");
		m_txtPhone.setText("");
		m_txtTop.setText("");
		
		m_scrollInfo.setVisibility(View.INVISIBLE);
		
		return false;   
	}
	
	/**
	 * Does nothing while a refresh is running or when no activity is selected. Otherwise it shows
	 * the logo and the base info, with the summary filling the description until the reply
	 * arrives, opens the loading dialog, and sets the flag before requesting, because the reply
	 * handler discards anything that arrives while the flag is false.
	 */
	@Override
	public void forceRefresh() {
		if(!IsRefreshing()) {
			SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
			if(activityInfo != null) {
				//更新当前属性活动消息
				m_imageTop.setDrawMode(4);
				m_imageTop.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
				m_txtName.setText(activityInfo.getSubject());
				m_txtTime.setText(DYUtils.getDateDescByDate(activityInfo.getActivityDate()));
				m_txtAddr.setText(activityInfo.getActivityAddr());
				m_txtPhone.setText(activityInfo.getActivityPhone());
				m_txtDesc.setText(activityInfo.getSummary());

				DoLoadLogoShow(m_waitingGetShopDlgListener, 0);
				
				setRefreshState(true);
				// If the request could not be queued, no reply will come, so the flag and the
				// dialog are undone here.
				if(!DoGetPropActivityDetail(activityInfo.getActivityID())) {
					setRefreshState(false);
					DoLoadLogoHide();
				}
			}
		}
	}
	
	/**
	 * Builds the detail URL from the configured format and the activity ID, then queues it. It
	 * returns true only when the worker accepts the mission; a malformed URL or any other
	 * exception is printed and yields false. The sequence value is captured in a final local, so
	 * each callback reports the request it belongs to.
	 */
	private boolean DoGetPropActivityDetail(long lActivityID)  {
		boolean bIsRequested = false;
		
		ClearWaitingDownloadMission();
		
		final int nRefreshSeq = ++m_nRefreshSeq;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPropertyActivityDetailInfo(), lActivityID);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed) {
						// The raw bytes become a String using the platform default charset before
						// being passed to the handler.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_GETDETAIL_FINISHED, nRefreshSeq, 0, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_GETDETAIL_FAILED, nRefreshSeq, 0, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission is reported as a failure with the same sequence number.
					mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_GETDETAIL_FAILED, nRefreshSeq, 0, null).sendToTarget();
				}
			});
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bIsRequested = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bIsRequested;
	}
	
	/**
	 * Does nothing unless the current activity ID is positive; otherwise it sets up the shared
	 * attachment manager and then opens DYAttachViews as a child view.
	 */
	private void DoShowAtta() {
    	long lActivityID = DYPropertyShowManager.get().getCurPropActivityID();
		if(lActivityID > 0) {
			DYAttachInfoManager.get().SetAttachType(6);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(0);
			DYAttachInfoManager.get().SetAttachThreadID(lActivityID);
			
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
    }
	
	/**
	 * A guest gets a toast, a return module code is recorded, and the login view opens; no request
	 * is sent. Logged-in users go on to DoRealPraise.
	 */
	private void DoClickPraise() {
		if(SysConfigInfo.get().IsCurGuestUser()) {
			ToastUtil.longShow(R.string.str_login_before_praise);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(9);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
			return;
		} else {
			DoRealPraise();
		}
	}
	
	/**
	 * There are three guards: no current activity does nothing, an activity the user already
	 * praised shows a toast, and a praise already in flight silently ignores the tap. The flag is
	 * set before the request and cleared here only if the request could not be queued; otherwise
	 * mHandler clears it.
	 */
	private void DoRealPraise() {
		SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
		if(activityInfo != null) {
			if(activityInfo.getMePraised() >= 1) {
				ToastUtil.shortShow(R.string.str_praised_thread);
			} else {
				if(!IsPraising()) {
					setPraiseState(true);
					if(!DoRequestPraise(activityInfo)) {
						setPraiseState(false);
						ToastUtil.shortShow(R.string.str_failed_praised);
					}
				}
			}
		}
	}
	
	/**
	 * The URL is formatted with the activity ID and the current user ID, in that order. It returns
	 * true only when the worker accepts the mission; any exception, including a malformed URL,
	 * gives false.
	 */
	private boolean DoRequestPraise(SCPropertyActivityBaseInfo activityInfo) {
		boolean bIsRequested = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfPraisePropertyActivity(), activityInfo.getActivityID(), SysConfigInfo.get().GetCurUserID());
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
				}
			});
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bIsRequested = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bIsRequested;
	}
	
	/**
	 * Same guest check as DoClickPraise, with its own toast and module code.
	 */
	private void DoClickApply() {
		if(SysConfigInfo.get().IsCurGuestUser()) {
			ToastUtil.longShow(R.string.str_login_before_apply);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(10);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
			return;
		} else {
			DoRealApply();
		}
	}
	
	/**
	 * Mirrors DoRealPraise, using the apply flag, the MeApplied field and the apply messages.
	 */
	private void DoRealApply() {
		SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
		if(activityInfo != null) {
			if(activityInfo.getMeApplied() >= 1) {
				ToastUtil.shortShow(R.string.str_applied_thread);
			} else {
				if(!IsApplying()) {
					setApplyState(true);
					if(!DoRequestApply(activityInfo)) {
						setApplyState(false);
						ToastUtil.shortShow(R.string.str_request_apply_failed);
					}
				}
			}
		}
	}
	
	/**
	 * Same request shape as DoRequestPraise, using the apply URL format and posting the apply
	 * messages.
	 */
	private boolean DoRequestApply(SCPropertyActivityBaseInfo activityInfo) {
		boolean bIsRequested = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfApplyPropertyActivity(), activityInfo.getActivityID(), SysConfigInfo.get().GetCurUserID());
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			mission.setMissionListener(new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {
					
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed) {
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FINISHED, strInfo).sendToTarget();
					} else {
						mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_ACTIVITYDETAILVIEW_REQUESTAPPLY_FAILED, null).sendToTarget();
				}
			});
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bIsRequested = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bIsRequested;
	}
	
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call, so no
	 * call permission is needed; with no current activity, nothing happens.
	 */
	private void DoCallActivityPhone() {
		SCPropertyActivityBaseInfo activityInfo = DYPropertyShowManager.get().getCurPropActivity();
		if(activityInfo != null) {
			Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", activityInfo.getActivityPhone())));
			DYMainActivity.m_mainActivity.startActivity(intentDial);
		}
    }
}

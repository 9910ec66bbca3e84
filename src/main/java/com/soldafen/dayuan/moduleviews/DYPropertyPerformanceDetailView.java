/*
 * Shows one announcement from the property module in detail: subject, date, body, up to five
 * attachment thumbnails, an open count, up to two praising users' heads and a praise button. The
 * currently selected announcement is read from DYPropertyShowManager on every refresh, so
 * forceRefresh must run after that selection is set. Thumbnail and head downloads go through
 * DownloadImgHandler; their listeners find the target views through mission-ID maps that
 * refreshData and UpdateUserHead fill, and ClearWaitingDownloadMission empties them. A praise
 * request goes out on SCHttpWorker, and its reply is posted to mHandler, which updates the shared
 * announcement object and redraws through refreshData(false).
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYDetailAttaBmpInfo;
import com.soldafen.dayuan.basedata.DYPraiseUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYPraiseUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.envi.DYUserLoginInfoBuffManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.DYUtils;
import com.soldafen.dayuan.utils.ToastUtil;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserOperateRetInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Module view for the announcement detail screen; all data shown comes from the shared
 * announcement object, and the view holds only download bookkeeping and widget references.
 */
public class DYPropertyPerformanceDetailView extends DYBaseModuleView {
	/** 界面ID */
	public static final int ID_MODULE_VIEW = DYPropertyPerformanceDetailView.class.hashCode();

	/** 主视图 */
	private SGRelativeLayout m_detailRoot = null;
	/**
	 * Fraction of screen height taken by the bottom praise bar; createModuleView also subtracts it
	 * when sizing the scroll area.
	 */
	private float m_fBottomBarHeightScale = 0.0784f;
	/** 是否显示图片 **/
	private boolean m_bShowPic = true;
	
	/** 缩略图列表 **/
	private Map<Long, SGCustomLoadImageView> m_mapItemThumbImageView = new HashMap<Long, SGCustomLoadImageView>();
	/**
	 * Keyed by slot position, not by mission; UpdateUserHead only ever stores key 0, the single
	 * first-head view.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser1ImageView = new SparseArray<SGCustomLoadImageView>();
	/**
	 * Same as the first-head array but for the second head view, also only under key 0.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemPraiseUser2ImageView = new SparseArray<SGCustomLoadImageView>();
	
	/** 下载缩略图的任务列表 **/
	private Map<Long, Long> m_mapDownloadMissionToPosition = new HashMap<Long, Long>();
	/**
	 * Maps a head download mission ID back to the head URL, which is then the key into
	 * m_mapHeadInfo.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards both mission maps and the three view maps; wherever it nests with the attachment or
	 * head lock, it is always taken second.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();

	/** 主滚动条 **/
	private ScrollView m_mainScroll = null;
	/** 主题 **/
	private TextView m_txtSubject = null;
	/** 时间 **/
	private TextView m_txtDate = null;
	/** 内容 **/
	private TextView m_txtContent = null;
	/** 缩略图区域 **/
	private LinearLayout m_layoutBrowseImg = null;
	/** 浏览图标 **/
	private ImageView m_imgBrowseCount = null;
	/** 浏览人数 **/
	private TextView m_txtBrowseCount = null;
	/** 点赞区域 **/
	private LinearLayout m_layoutPraiseCount = null;
	/** 点赞图标 **/
	private ImageView m_iconPraiseCount = null;
	/** 点赞人列表第1个头像 **/
	private SGCustomLoadImageView m_imgPriaseUser1 = null;
	/** 点赞人列表第2个头像 **/
	private SGCustomLoadImageView m_imgPriaseUser2 = null;
	/** 点赞人数 **/
	private TextView m_txtPraiseCount = null;
	/** 点赞按钮 **/
	private RelativeLayout m_btnPraise = null;
	/** 点赞按钮图标 **/
	private ImageView m_imgPraise = null;
	
	/** 是否正在请求点赞 **/
	private boolean m_bIsPraising = false;
	/**
	 * Guards m_bIsPraising, which is read on the click path and reset from the handler.
	 */
	private ReentrantLock m_lockPraiseState = new ReentrantLock();
	
	/** 附件信息 **/
	private DYDetailAttaBmpInfo m_attaInfo = null;
	/**
	 * Guards m_attaInfo; ClearAttaInfo can null it while a download callback is running, so
	 * callbacks recheck it under this lock.
	 */
	private ReentrantLock m_lockAttaInfo = new ReentrantLock();
	/** 头像信息列表 **/
	private Map<String, DYPraiseUserHeadBmpInfo> m_mapHeadInfo = new HashMap<String, DYPraiseUserHeadBmpInfo>();
	/**
	 * Guards m_mapHeadInfo; taken before m_lockDownloadMission in every nested use.
	 */
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	/** 标题栏 **/
	private SGBarView m_titleBar = null;
	/**
	 * The only bar item added; the bar listener compares against this reference to detect the back
	 * press.
	 */
	private SGBarView.SGBarItem m_backItem = null;
	
	/** 浏览图片垂直间距 */
	private final int m_nBrowseImgVerDiff = 5;
	
	/**
	 * Message code posted when the praise HTTP mission succeeds; msg.obj carries the response body
	 * as a String.
	 */
	private final int MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FINISHED = 1;
	/**
	 * Message code for a failed or cancelled praise mission; no payload is attached.
	 */
	private final int MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FAILED = 2;
	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs this view, and the praise reply is handled there rather than on the HTTP worker
	 * thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				// Each early exit below first resets the praising flag, so a bad reply never
				// leaves the button blocked.
				case MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FINISHED: {
					String retString = (String) msg.obj;
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(retString);
					if (retData == null){
						ToastUtil.shortShow(R.string.str_request_praised_failed);
						setPraiseState(false);
						return false;
					} 
					
					if (!retData.isSuccessfulReturn()){
						// This return code gets its own message string; every other failure code
						// shares the generic failure toast.
						if (-19 == retData.getRetCode()){
							ToastUtil.shortShow(R.string.str_praised_thread);
						} else {
							ToastUtil.shortShow(R.string.str_request_praised_failed);
						}
						setPraiseState(false);
						return false;
					}
					
					SCUserOperateRetInfo retInfo = (SCUserOperateRetInfo)retData.getObjectData();
					if (retInfo == null){
						ToastUtil.shortShow(R.string.str_request_praised_failed);
						setPraiseState(false);
						return false;
					} 
					
					// Only a reply whose user ID matches the current user updates the local
					// counts; any other reply just resets the flag.
					if (!retInfo.getUserID().equals(SysConfigInfo.get().GetCurUserID())){
						// 不是自己的响应,直接返回
						setPraiseState(false);
						return false;
					}
					
					// Applies the praise locally rather than reloading from the server;
					// UpdatePerformancePraiseInfo then redraws.
					UpdatePerformancePraiseInfo(retInfo);
					setPraiseState(false);
					break;
				}
				case MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FAILED:
					ToastUtil.shortShow(R.string.str_request_praised_failed);
					setPraiseState(false);
					break;
			}
			return true;
		}
	});
	
	/**
	 * Writes the flag under its lock so the click path and the handler see a consistent value.
	 */
	private void setPraiseState(boolean bIsPraising){
		m_lockPraiseState.lock();
		m_bIsPraising = bIsPraising;
		m_lockPraiseState.unlock();
	}
	
	private boolean IsPraising(){
		boolean bIsPraising;
		m_lockPraiseState.lock();
		bIsPraising = m_bIsPraising;
		m_lockPraiseState.unlock();
		return bIsPraising;
	}
	
	public DYPropertyPerformanceDetailView(){
		super();
	}
	
	/**
	 * Only onBarItemTouched does anything, and only for the back item, which is handed to the view
	 * switcher.
	 */
	private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener(){public void onBarTitleTouched(){}
		public void onBarItemTouchIn(SGBarView.SGBarItem sgBarItem){}
		public void onBarItemTouchOut(SGBarView.SGBarItem sgBarItem){}
		public void onBarItemTouched(SGBarView.SGBarItem sgBarItem){
			if (sgBarItem == m_backItem){
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}
	};

	/**
	 * Receives thumbnail download results; the mission ID maps to a position key whose high 32
	 * bits hold the attachment index, set up in refreshData.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		/** 下载失败 */
		public void onFailed(long lMissionID) {
			// Takes the attachment lock before the mission lock, the same order refreshData and
			// the click path use.
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param != null){
				// Masks then shifts the position key back to the attachment index; for slot 2 the
				// key 2<<32 = 8589934592 gives 2.
				int nAttaIndex = (int) ((param & 0xFFFFFFFF00000000L) >> 32);
				if (m_attaInfo != null){
					// Status 3 is the failed state; refreshData shows the logo bitmap for it on
					// the next redraw, as is done here immediately.
					m_attaInfo.setDownloadStatus(nAttaIndex, 3);
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(param);
					if (imgView != null) {
						imgView.setDrawMode(4);
						imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
					}
				}
			}
			// Removed even when no position was found, so a stale mission ID never stays in the
			// map.
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}

		/** 下载完成 */
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param!=null){
				// Same index recovery as onFailed, without the mask; for non-negative indexes the
				// result is the same.
				int nAttaIndex = (int)(param >> 32);
				
				if (m_attaInfo != null){
					// Status 2 plus the stored local file lets a later refreshData redraw from
					// disk without downloading again.
					m_attaInfo.setDownloadStatus(nAttaIndex, 2);
					m_attaInfo.setLocalFile(nAttaIndex, strImagePath);
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(param);
					if (imgView != null) {
						// Hide then show around SetCustomImage so the view reloads its bitmap from
						// the new path.
						imgView.AfterHide();
						imgView.setDrawMode(3);
						imgView.SetCustomImage(0, strImagePath, 8);
						imgView.AfterShow();
					}
				}
			}
			m_mapDownloadMissionToPosition.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}

	};

	/**
	 * Receives head image results; the mission ID maps to the head URL, whose entry lists which
	 * head slots are waiting for it.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_headImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		/** 下载失败 */
		public void onFailed(long lMissionID) {
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null){
				DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if (headInfo != null){
					headInfo.setDownloadStatus(3);
				}
				
				// Every slot that registered for this URL gets the default head bitmap, for both
				// the first and the second head view.
				List<Integer> listIndex = headInfo.getPraiseUser1IndexList();
				if (listIndex != null){
					SGCustomLoadImageView imgView;
					for (Integer nPosition : listIndex) {
						imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
						if (imgView != null){
							imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
							imgView.invalidate();
						}
					}
				}
				
				listIndex = headInfo.getPraiseUser2IndexList();
				if (listIndex != null){
					SGCustomLoadImageView imgView;
					for (Integer nPosition : listIndex) {
						imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
						if (imgView != null){
							imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
							imgView.invalidate();
						}
					}
				}
			}
			// Cleared unconditionally so a finished or failed head mission never lingers in the
			// map.
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}

		/** 下载完成 */
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null){
				SGCustomLoadImageView imgView;
				DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHttpFile);
				if (headInfo != null){
					// Recording status 2 with the local path lets UpdateUserHead draw straight
					// from disk on the next refresh.
					headInfo.setDownloadStatus(2);
					headInfo.setHeadLocalFile(strImagePath);
				}
				
				// Shows the downloaded head in each registered first-head slot; the second list
				// below does the same for the other view.
				List<Integer> listIndex = headInfo.getPraiseUser1IndexList();
				if (listIndex != null){
					for (Integer nPosition : listIndex) {
						imgView = m_mapItemPraiseUser1ImageView.get(nPosition);
						if (imgView != null) {
							imgView.setDrawMode(3);
							imgView.SetCustomImage(0, strImagePath, 7);
							imgView.AfterShow();
						}
					}
				}
				listIndex = headInfo.getPraiseUser2IndexList();
				if (listIndex != null){
					for (Integer nPosition : listIndex) {
						imgView = m_mapItemPraiseUser2ImageView.get(nPosition);
						if (imgView != null) {
							imgView.setDrawMode(3);
							imgView.SetCustomImage(0, strImagePath, 7);
							imgView.AfterShow();
						}
					}
				}
			}
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}

	};

	/**
	 * Drops all pending mission mappings and view references; a callback arriving afterwards finds
	 * no entry and only removes its ID.
	 */
	private void ClearWaitingDownloadMission(){
		m_lockDownloadMission.lock();
		m_mapDownloadMissionToPosition.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemThumbImageView.clear();
		m_mapItemPraiseUser1ImageView.clear();
		m_mapItemPraiseUser2ImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	/**
	 * Inflates the layout and sizes the title bar, scroll area and bottom bar from screen height;
	 * on a 1920 px screen the title is 160 px, the scroll area starts at 160 and is 1610 px tall,
	 * and the praise bar starts at 1769 and is 151 px tall.
	 */
	public void createModuleView(Context context) {
		// 装载布局文件
		m_detailRoot = (SGRelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_property_performance_detail, null);
		// 初始化标题栏
		m_titleBar = (SGBarView) m_detailRoot.findViewById(R.id.performance_detail_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        // 0.0833 of the screen height, rounded by adding 0.5 before truncation; the scroll area
        // uses the same value as its top margin.
        layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_property_performance_detail));
		m_backItem = new SGBarView.SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);

		m_btnPraise = (RelativeLayout) m_detailRoot.findViewById(R.id.performance_detail_view_btn_praise);
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) m_btnPraise.getLayoutParams();
        // The bottom bar is pinned by top margin rather than alignment, so its top equals screen
        // height minus its own height.
        layoutParams1.topMargin = (int) ((1 - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
        layoutParams1.height = (int) (m_fBottomBarHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
        m_btnPraise.setLayoutParams(layoutParams1);
		m_imgPraise = (ImageView) m_detailRoot.findViewById(R.id.performance_detail_view_btn_priase_img);

		m_btnPraise.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doClickPraise();
			}
		});

		m_mainScroll = (ScrollView) m_detailRoot.findViewById(R.id.performance_detail_view_main_scroll);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams) m_mainScroll.getLayoutParams();
		layoutParam.topMargin = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// 0.9167 is the screen minus the title share, so scroll height is what remains after title
		// and bottom bar.
		layoutParam.height = (int) ((0.9167f - m_fBottomBarHeightScale) * SGContextFactory.getScreenHeight() + 0.5f);
		m_mainScroll.setLayoutParams(layoutParam);

		m_txtSubject = (TextView) m_detailRoot.findViewById(R.id.performance_detail_view_subject_text);
		m_txtDate = (TextView) m_detailRoot.findViewById(R.id.performance_detail_view_date_text);
		m_txtContent = (TextView) m_detailRoot.findViewById(R.id.performance_detail_view_content_text);
		m_layoutBrowseImg = (LinearLayout) m_detailRoot.findViewById(R.id.performance_detail_view_browseimg_layout);
		m_imgBrowseCount = (ImageView) m_detailRoot.findViewById(R.id.performance_detail_view_browsecount_iconimg);
		m_txtBrowseCount = (TextView) m_detailRoot.findViewById(R.id.performance_detail_view_browse_count_text);
		
		m_layoutPraiseCount = (LinearLayout) m_detailRoot.findViewById(R.id.performance_detail_view_praiseuser_layout);
		m_iconPraiseCount = (ImageView) m_detailRoot.findViewById(R.id.performance_detail_view_praiseduser_iconimg);
		m_imgPriaseUser1 = (SGCustomLoadImageView) m_detailRoot.findViewById(R.id.performance_detail_view_praiseuser_head_img1);
		m_imgPriaseUser2 = (SGCustomLoadImageView) m_detailRoot.findViewById(R.id.performance_detail_view_praiseuser_head_img2);
		m_txtPraiseCount = (TextView) m_detailRoot.findViewById(R.id.performance_detail_view_praiseuser_count);
		
		// Gives both head views their head-image setup before any user heads are assigned in
		// refreshData.
		m_imgPriaseUser1.setHeadImage();
		m_imgPriaseUser2.setHeadImage();
		
		m_imgBrowseCount.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
		m_iconPraiseCount.setImageBitmap(DYGeneralImageRes.get().getPraiseCountImageBitmap());
		// Tapping anywhere in the praise area opens the praise user list, as tapping either head
		// does.
		m_layoutPraiseCount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowPraiseUsers();
			}
		});

	}

	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	public View getModuleView() {
		return m_detailRoot;
	}

	/**
	 * Decides per showing whether thumbnails load automatically: pictures are off only when the
	 * wifi-only setting is 1 and the device is not on wifi.
	 */
	public void afterShowModuleView() {
		if (SysConfigInfo.get().getOnlyWifiHasPicSetting() == (short) 1 && !SeanUtil.isWifi(DYMainActivity.m_mainActivity)){
			m_bShowPic = false;
		} else {
			m_bShowPic = true;
		}
		
		// 设置状态
		m_detailRoot.setShowing(true);
		// 公共栏按钮禁止
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
	}

	public void afterShowAnimation() {
	}

	/**
	 * Mirror of afterShowModuleView for the root and title bar; the bottom bar flag is not
	 * restored here.
	 */
	public void afterHideModuleView() {
		// 设置状态
		m_detailRoot.setShowing(false);
		m_titleBar.AfterHide();
	}

	/**
	 * Drops pending downloads and cached attachment and head state, and hides the scroll area so
	 * old content is not seen before forceRefresh makes it visible again.
	 */
	public boolean backBtnPressed() {
		// 清空等待加载列表
		ClearWaitingDownloadMission();
		
		// 清除附件备份
		ClearAttaInfo();
		ClearHeadInfo();
		
		m_mainScroll.setVisibility(View.INVISIBLE);
		return false;
	}
	
	/**
	 * Entry point for a new showing; passing true resets the scroll position and counts one more
	 * open.
	 */
	public void forceRefresh() {
		m_mainScroll.setVisibility(View.VISIBLE);
		refreshData(true);
	}
	
	/**
	 * Fire-and-forget request with no listener; true only means the worker accepted the mission,
	 * and an invalid URL is caught and gives false.
	 */
	private boolean increaseOpenCount(){
		boolean bSucceed = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseAnnounceOpenCount(), DYPropertyShowManager.get().getAnnounceShowID());
	    SCHttpMission mission = new SCHttpMission();
	    try {
	        URL httpurl = new URL(strHttpAddr);
	        mission.setHttpUrl(httpurl.toString());
	        mission.setRequestType(2);
	        if (SCHttpWorker.get().addMission(mission, 0)){
	        	bSucceed = true;
	        }
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return bSucceed;
	}
	
	/**
	 * Shows a praising user's head in imgView, nType 1 or 2 choosing which slot list is used; the
	 * head's download status decides between starting a download, waiting, drawing the cached file
	 * or falling back to the default bitmap.
	 */
	private void UpdateUserHead(int nType, SGCustomLoadImageView imgView, String strHeadAddr){
		// No head address means the default bitmap; comparing bitmaps first avoids a needless
		// redraw when it is already shown.
		if (strHeadAddr == null || strHeadAddr.isEmpty()){
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			if (bmp != imgView.getImage()){
				imgView.setImage(bmp);
				imgView.invalidate();
			}
			return;
		}
		
		m_lockHeadInfo.lock();
		DYPraiseUserHeadBmpInfo headInfo = m_mapHeadInfo.get(strHeadAddr);
		// One status entry per head URL, so both head slots with the same user share a single
		// download.
		if (headInfo == null){
			headInfo = new DYPraiseUserHeadBmpInfo();
			m_mapHeadInfo.put(strHeadAddr, headInfo);
		}
		int nStatus = headInfo.getDownloadStatus();
		switch (nStatus){
			case 0:
				m_lockDownloadMission.lock();
				// Only when this lookup finds nothing is a new mission registered; its key is the
				// URL's hash code, the same value used as mission ID below.
				if (m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode())==null){
					switch (nType){
					case 1:
						m_mapItemPraiseUser1ImageView.put(0, imgView);
						break;
					case 2:
						m_mapItemPraiseUser2ImageView.put(0, imgView);
						break;
					}	
					// The file name after the last slash becomes the cache file name; an address
					// with no slash is treated as an error.
					int nFileNameIndex = strHeadAddr.lastIndexOf("/");
					if (nFileNameIndex >= 0) {
						// 添加新任务
						String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
						DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
						mission.setMissionID(strHeadAddr.hashCode());
						mission.setHttpAddr(strHeadAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_headImgDownloadListener);

						int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
						// AddHeadMissionToList result 0 queues the download (status 1), -1 fails
						// (3), 1 means the file is already on disk (2) and 2 sets status 4.
						if (nRetStatus == 0) {
							headInfo.setDownloadStatus(1);
							switch (nType){
							case 1:
								headInfo.addPraiseUser1IndexToList(0);
								break;
							case 2:
								headInfo.addPraiseUser2IndexToList(0);
								break;
							}	
							m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
						} else if (-1 == nRetStatus) {
							headInfo.setDownloadStatus(3);
						} else if (1 == nRetStatus) {
							headInfo.setDownloadStatus(2);
							// The handler has already set the file on imgView, so its path is
							// taken from the view.
							headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
						} else if (2 == nRetStatus) {
							headInfo.setDownloadStatus(4);
						}
					} else {
						// 出错
						headInfo.setDownloadStatus(3);
						imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
						imgView.invalidate();
					}
				}
				m_lockDownloadMission.unlock();
				break;
			// Download already running: register this slot so the finish callback updates it, and
			// show the default head meanwhile.
			case 1:
				m_lockDownloadMission.lock();
				switch (nType){
				case 1:
					m_mapItemPraiseUser1ImageView.put(0, imgView);
					headInfo.addPraiseUser1IndexToList(0);
					break;
				case 2:
					m_mapItemPraiseUser2ImageView.put(0, imgView);
					headInfo.addPraiseUser2IndexToList(0);
					break;
				}	
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				m_lockDownloadMission.unlock();
				break;
			case 2: {
				// Draw mode 1 here, while the download callback uses 3 for the same file.
				imgView.setDrawMode(1);
				imgView.SetCustomImage(0, headInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
				break;
			}
			// Failed and status-4 heads both fall back to the default head bitmap.
			default: {
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage()){
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
		}
		m_lockHeadInfo.unlock();
	}
	
	/**
	 * Rebuilds the whole detail from the current announcement; bScroll is true for a fresh open
	 * and false for the redraw after a praise, and nothing happens if no announcement is selected.
	 */
	private void refreshData(boolean bScroll){
		// 获取公告
        SCAnnounceInfo info = DYPropertyShowManager.get().getAnnounceShowInfo();
        if (info != null) {
        	// Clearing first means callbacks from earlier downloads no longer find their views,
        	// and every attachment and head starts again at status 0.
        	ClearWaitingDownloadMission();
        	ClearAttaInfo();
        	ClearHeadInfo();
        	
    		// 重置数据
    		m_imgPriaseUser1.ReloadImageBitmap(null);
    		m_imgPriaseUser2.ReloadImageBitmap(null);
    		if (bScroll){
    			m_mainScroll.scrollTo(0, 0);
    		}

    		// 添加图片
        	SGCustomLoadImageView hostBrowseImgs[] = new SGCustomLoadImageView[5];
        	RelativeLayout hostBrowseImgsLayout[] = new RelativeLayout[5];
        	m_layoutBrowseImg.removeAllViews();
    		
        	for (int i=0; i<5; ++i)
        	{
        		hostBrowseImgsLayout[i] = new RelativeLayout(DYMainActivity.m_mainActivity);
        		LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(0, 0);
    			imgLayoutParam.topMargin = (int) (SeanUtil.dip2px(DYMainActivity.m_mainActivity, m_nBrowseImgVerDiff) + 0.5f);
    			hostBrowseImgsLayout[i].setLayoutParams(imgLayoutParam);
    			hostBrowseImgsLayout[i].setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.loadingimg_bk_color));
        		m_layoutBrowseImg.addView(hostBrowseImgsLayout[i]);
        		
        		hostBrowseImgs[i] = new SGCustomLoadImageView(DYMainActivity.m_mainActivity);
        		hostBrowseImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        		hostBrowseImgs[i].setDrawMode(4);
        		hostBrowseImgsLayout[i].addView(hostBrowseImgs[i]);
        	}
        	int i;
			m_lockDownloadMission.lock();
			// Registers every slot under key index<<32 before any mission exists, so a download
			// callback can already find its view.
			for (long nTmp=0; nTmp<5; nTmp++){
				Long lIndex = nTmp << 32;
				m_mapItemThumbImageView.put(lIndex, hostBrowseImgs[(int)nTmp]);
			}
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.lock();
			// Fresh attachment state built from the announcement's addresses and sizes; all
			// download statuses start again from here.
			m_attaInfo = new DYDetailAttaBmpInfo(info.getAttaAddrs(), info.getAttaSizes());
			m_lockAttaInfo.unlock();
			
			// 设置主题、时间、内容
    		m_txtSubject.setText(info.getSubject());
    		m_txtDate.setText(DYUtils.getDateTimeDescByDate(info.getDtPub()));
    		m_txtContent.setText(info.getContent());
    		
			if (info.getAttaCount() > 0){
    			m_layoutBrowseImg.setVisibility(View.VISIBLE);
    			m_lockAttaInfo.lock();
    			if (m_attaInfo != null){
    				// Slot i shows attachment i; a slot without a size or address is hidden.
    				for (i=0; i<m_attaInfo.getAttaCount(); i++){
    					RelativeLayout tmpLayout = hostBrowseImgsLayout[i];
    					Point ptImage = m_attaInfo.getAttaSize(i);
    					String strAttaHttpFile = m_attaInfo.getHttpFile(i);
    					if (ptImage != null && strAttaHttpFile != null){
							tmpLayout.setVisibility(View.VISIBLE);
	        				LinearLayout.LayoutParams imgLayoutParam = (LinearLayout.LayoutParams) tmpLayout.getLayoutParams();
							// The host is sized to the attachment's stored pixel size, for example
							// 300x200 gives a 300x200 thumbnail box.
							imgLayoutParam.width = ptImage.x;
							imgLayoutParam.height = ptImage.y;
							tmpLayout.setLayoutParams(imgLayoutParam);
							
							
							SGCustomLoadImageView tmpImgView = hostBrowseImgs[i];
							final int nTmpAttaIndex = i;
							final long lIndex = (long)i << 32;
							tmpImgView.setOnClickListener(new View.OnClickListener(){
								public void onClick(View arg0) {
									m_lockAttaInfo.lock();
									// Status 4 turns a tap into a manual download; any other
									// status opens the attachment viewer.
									if (4 == m_attaInfo.getDownloadStatus(nTmpAttaIndex)) {
										m_lockDownloadMission.lock();
										if (m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null){
											m_mapItemThumbImageView.put(lIndex, tmpImgView);
											
											int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
											if (nFileNameIndex >= 0) {
												// 添加新任务
												String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
												String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
												DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
												mission.setMissionID(strAttaHttpFile.hashCode());
												mission.setHttpAddr(strAttaHttpFile);
												mission.setLocalDir(strLocalDir);
												mission.setLocalName(strFileName);
												mission.setListener(m_thumbImgDownloadListener);

												// This call passes no show-picture flag, unlike the
												// automatic load below, which passes m_bShowPic.
												int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView);
												if (nRetStatus == 0) {
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 1);
													m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
												} else if (-1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
												} else if (1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 2);
													m_attaInfo.setLocalFile(nTmpAttaIndex, tmpImgView.GetCustomImagePath());
												} else if (2 == nRetStatus) {
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 4);
												}
											} else {
												// 出错
												tmpImgView.setDrawMode(4);
												tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
												m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
											}
										}
										m_lockDownloadMission.unlock();
										m_lockAttaInfo.unlock();
									} else {
										// The lock is released before switching views so
										// DoShowAtta runs without holding it.
										m_lockAttaInfo.unlock();
										DoShowAtta(nTmpAttaIndex);
									}
								}
							});
							
							// Same status codes as the head path: 0 starts a download, 1 only
							// re-registers the view, 2 draws the local file, 3 shows the logo and
							// 4 shows the tap-to-load bitmap.
							int nStatus = m_attaInfo.getDownloadStatus(i);
							switch (nStatus){
								case 0:
									{
										m_lockDownloadMission.lock();
										if (m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode()) == null){
											m_mapItemThumbImageView.put(lIndex, tmpImgView);
											
											int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
											if (nFileNameIndex >= 0) {
												// 添加新任务
												String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
												String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
												DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
												mission.setMissionID(strAttaHttpFile.hashCode());
												mission.setHttpAddr(strAttaHttpFile);
												mission.setLocalDir(strLocalDir);
												mission.setLocalName(strFileName);
												mission.setListener(m_thumbImgDownloadListener);

												// m_bShowPic comes from afterShowModuleView; the
												// handler's result code then sets the slot status as
												// in the click path.
												int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView, m_bShowPic);
												if (nRetStatus == 0) {
													m_attaInfo.setDownloadStatus(i, 1);
													m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
												} else if (-1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 3);
												} else if (1 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 2);
													m_attaInfo.setLocalFile(i, tmpImgView.GetCustomImagePath());
												} else if (2 == nRetStatus) {
													m_attaInfo.setDownloadStatus(i, 4);
												}
											} else {
												// 出错
												tmpImgView.setDrawMode(4);
												tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
												m_attaInfo.setDownloadStatus(i, 3);
											}
										}
										m_lockDownloadMission.unlock();
									}
									break;
								case 1:
									m_lockDownloadMission.lock();
									m_mapItemThumbImageView.put(lIndex, tmpImgView);
									m_lockDownloadMission.unlock();
									break;
								case 2: {
									String strTmpLocalFile = m_attaInfo.getLocalFile(i);
									// A different file from the one the view already holds is
									// loaded through SetCustomImage; the same file is decoded
									// directly and set.
									if (!strTmpLocalFile.equals(tmpImgView.GetCustomImagePath())){
										tmpImgView.AfterHide();
										tmpImgView.setDrawMode(3);
										tmpImgView.SetCustomImage(0, strTmpLocalFile, 8);
										tmpImgView.AfterShow();
									} else {
										tmpImgView.setDrawMode(3);
										tmpImgView.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
									}
									break;
								}
								case 3:
									tmpImgView.setDrawMode(4);
									tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
									break;
								case 4:
									tmpImgView.setDrawMode(4);
									tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getClickImageBitmap());
									break;
								default:
									break;
							}
    					} else {
    						tmpLayout.setVisibility(View.GONE);
    					}
    				}
    			}
				// Hides the unused slots; with 3 attachments, slots 3 and 4 are hidden.
				for (i = m_attaInfo.getAttaCount(); i< 5; i++){
    				hostBrowseImgsLayout[i].setVisibility(View.GONE);
    			}
    			m_lockAttaInfo.unlock();
    		} else {
    			m_layoutBrowseImg.setVisibility(View.GONE);
    		}
    		
			// The displayed count goes up by one as soon as the request is queued, without waiting
			// for the server's answer. Only a fresh open (bScroll) counts, not the redraw after a praise.
			if (bScroll && increaseOpenCount()){
				info.setOpenCount(info.getOpenCount() + 1);
			}
			m_txtBrowseCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), info.getOpenCount()));

    		// With no praises the whole praise area is hidden; otherwise up to two heads are shown
    		// from the announcement's first and second praise user.
    		if (info.getPraiseCount() > 0){
    			m_layoutPraiseCount.setVisibility(View.VISIBLE);
    			if (info.getPraiseUserID1() != null){
    				m_imgPriaseUser1.setVisibility(View.VISIBLE);
    				UpdateUserHead(1, m_imgPriaseUser1, info.getPraiseUserHead1());
    				m_imgPriaseUser1.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ShowPraiseUsers();
						}
    				});
    				
    				// The second head is only considered when a first praise user exists.
    				Long lPraiseUser2ID = info.getPraiseUserID2();
    				if (lPraiseUser2ID != null){
	    				m_imgPriaseUser2.setVisibility(View.VISIBLE);
	    				UpdateUserHead(2, m_imgPriaseUser2, info.getPraiseUserHead2());
	       				m_imgPriaseUser2.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								ShowPraiseUsers();
							}
	       				});
    				} else {
    					m_imgPriaseUser2.setVisibility(View.GONE);
    				}
    			} else {
    				m_imgPriaseUser1.setVisibility(View.GONE);
    			}
    			
    			// The number is only shown above two, since up to two praisers already appear as
    			// heads; 3 praises shows two heads and the text 3.
    			if (info.getPraiseCount() > 2){
    				m_txtPraiseCount.setText(String.format("%d", info.getPraiseCount()));
    				m_txtPraiseCount.setVisibility(View.VISIBLE);
    			} else {
    				m_txtPraiseCount.setVisibility(View.GONE);
    			}
    		} else {
    			m_layoutPraiseCount.setVisibility(View.GONE);
    		}
    		
			// Chooses the filled or plain praise icon from the announcement's praised flag.
			if (info.getMePraised().intValue() > 0){
				m_imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraisedIconImageBitmap());
			} else {
				m_imgPraise.setImageBitmap(DYGeneralImageRes.get().getPraiseIconImageBitmap());
			}
        }
	}
	
	private void DoClickPraiseUser(long lUserID){
		
	}
	
	/**
	 * Hands the attachment index and announcement ID to the attachment manager, then opens the
	 * attachment view as a child of this one.
	 */
	private void DoShowAtta(int nAttaIndex){
		SCAnnounceInfo info = DYPropertyShowManager.get().getAnnounceShowInfo();
		if (info != null){
			DYAttachInfoManager.get().SetAttachType(3);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(nAttaIndex);
			DYAttachInfoManager.get().SetAttachThreadID(info.getAnnouID().longValue());
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	private void ClearAttaInfo(){
		m_lockAttaInfo.lock();
		m_attaInfo = null;
		m_lockAttaInfo.unlock();
	}
	
	/**
	 * After this, every head URL starts again at status 0 on the next UpdateUserHead.
	 */
	private void ClearHeadInfo(){
		m_lockHeadInfo.lock();
		m_mapHeadInfo.clear();
		m_lockHeadInfo.unlock();
	}
	
	/**
	 * A guest is sent to the login view, with 18 recorded as the module to return to; a logged-in
	 * user goes straight to the request.
	 */
	private void doClickPraise(){
		if (SysConfigInfo.get().IsCurGuestUser()) {
	        ToastUtil.longShow(R.string.str_login_before_praise);
	        DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(18);
	        DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		} else {
			DoRealPraise();
		}
	}
	
	/**
	 * Skips the request while the praising flag is set; when the worker refuses the mission, a
	 * failure toast is shown and the flag is reset.
	 */
	private void DoRealPraise(){
		SCAnnounceInfo info = DYPropertyShowManager.get().getAnnounceShowInfo();
		if (info != null){
			if (!IsPraising()){
				if (!DoRequestPraise(info.getAnnouID())){
					ToastUtil.shortShow(R.string.str_failed_praised);
					setPraiseState(false);
				}
			}
		}
	}
	
	/**
	 * The URL is formatted from the announcement ID and the current user ID; true only means the
	 * mission was queued, and the answer arrives later through mHandler.
	 */
	private boolean DoRequestPraise(long lAnnouID){
		boolean bSucceed = false;
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfPraiseAnnounce(), lAnnouID, SysConfigInfo.get().GetCurUserID());
		
		// 添加点赞请求任务
		SCHttpMission mission = new SCHttpMission();                                  
		try {                                                                           
		 URL httpurl = new URL(strHttpAddr);                                          
		 mission.setHttpUrl(httpurl.toString());                                      
		 mission.setRequestType(2);
		 SCMissionListener param = new SCMissionListener() {  
			 
		            public void onHttpMissionStart(SCHttpMission mission) {             
		            }                                                                   
		                                                                            
		            public void onHttpMissionWorking(SCHttpMission mission, int filesize,
		                    int readsize) {                                             
		            }                                                                   
		                                                                            
		            // The body is passed as a String to the handler thread, which parses it; a
		            // failed mission sends no payload.
		            public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {    
		                if (succesed) {                                                 
		                    String strInfo = new String(mission.getHttpData());         
		                    mHandler.obtainMessage(MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FINISHED, strInfo).sendToTarget();
		                } else {                                                        
		                    mHandler.obtainMessage(MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
		                }                                                               
		            }                                                                   
		              
		            // A cancelled mission is reported the same way as a failed one.
		            public void onHttpMissionCancel(SCHttpMission mission) {    
		            	mHandler.obtainMessage(MSG_PERFORMANCEDETAILVIEW_REQUESTPRAISE_FAILED, null).sendToTarget();
		            }                                                                   
		        };   

		 mission.setMissionListener(param); 

		 if (SCHttpWorker.get().addMission(mission, 0)){
			 bSucceed = true;
		 }
		} catch (Exception e) {                                                         
			e.printStackTrace();                                                        
		}               
		
		return bSucceed;
	}
	
	/**
	 * Updates the shared announcement in place: count plus one, the old first praiser moved to the
	 * second slot and the current user placed first; for example 1 praise by user A becomes 2 with
	 * heads current user then A.
	 */
	private void UpdatePerformancePraiseInfo(SCUserOperateRetInfo praiseInfo) {
		SCAnnounceInfo info = DYPropertyShowManager.get().getAnnounceShowInfo();
		if (info == null){
			return;
		}
		// A reply for another announcement, such as one that was switched away from, changes
		// nothing.
		if (info.getAnnouID().equals(praiseInfo.getKeyID())) {
			info.setPraiseCount(info.getPraiseCount().intValue() + 1);
			info.setPraiseUserID2(info.getPraiseUserID1());
			info.setPraiseUserHead2(info.getPraiseUserHead1());
			SCUserBaseInfo curUser=SysConfigInfo.get().GetCurUserData();
			info.setPraiseUserID1(curUser.getUserid());
			info.setPraiseUserHead1(curUser.getHeadPath());			
			info.setMePraised(1);
			// false keeps the scroll position and does not count another open.
			refreshData(false);
		}
	}

	/**
	 * Records this view as parent and the announcement as key before opening the praise user list.
	 */
	private void ShowPraiseUsers(){
		SCAnnounceInfo info = DYPropertyShowManager.get().getAnnounceShowInfo();
		if (info != null) {
			DYPraiseUserManager.get().setParentModuleViewID(getModuleViewID());
			DYPraiseUserManager.get().setKeyID(info.getAnnouID());
			DYPraiseUserManager.get().setKeyObj(info);
			DYSwitchViewManager.get().ShowChildModuleView(DYPraiseUserView.ID_MODULE_VIEW, true);
		}
	}
}

/*
 * Shows the detail screen for the current discount item held by DYPropertyShowManager: a top
 * image, prices, a countdown or remaining stock, a description, a list of further images and a buy
 * bar. After the show animation a delayed message fills the text fields, and forceRefresh requests
 * the attachment list over HTTP. The reply comes back as a handler message that stores the list,
 * loads the first attachment into the top image and sizes the list for the rest. Image downloads
 * are tracked in lock-guarded maps keyed by mission ID so their callbacks can find the views to
 * update. A background thread counts the end date down through the handler, and backBtnPressed
 * stops it and clears the cached state.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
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
import com.soldafen.dayuan.views.DYListView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCheapInfo;
import com.brasarel.bean.SCShopAttachInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SCMarqueeTextView;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYCheapDetailView extends DYBaseModuleView {

	/**
	 * Returned by getModuleViewID; the same kind of ID is what DoShowAtta and doBuy pass to
	 * ShowChildModuleView for other modules.
	 */
	public static final int ID_MODULE_VIEW = DYCheapDetailView.class.hashCode();
	
	private SGRelativeLayout m_cheapDetailRoot = null;
	
	/**
	 * Layout scales are fractions of the screen: the top image height is 0.5556 of the screen
	 * width, the bottom bar 0.0833 of the height, and the detail padding 0.0278 of the width. On a
	 * 1080-pixel-wide screen that gives a 600-pixel top image and 30 pixels of padding.
	 */
	private final float m_fTopImageHeightScale = 0.5556f;
	private float m_fBottomBarHeightScale = 0.0833f;
	private float m_fDetailImageHorPadding = 0.0278f;
	/**
	 * Pixel form of the padding, set in createModuleView. updateDetailInfo and getView pass it to
	 * the same height function, so the summed list height matches the rows it holds.
	 */
	private int m_nDetailImageHorPadding = 0;
	
	private ScrollView m_scrollInfo = null;
	private RelativeLayout m_layoutTopImage = null;
	private SGCustomLoadImageView m_imageTop = null;
	private TextView m_txtPrice = null;
	private TextView m_txtOrgPrice = null;
	private LinearLayout m_layoutTime = null;
	private SGCustomLoadImageView m_imageTime = null;
	private TextView m_labelTime = null;
	private TextView m_txtTime = null;
	
	private TextView m_txtRemain = null;
	private TextView m_txtDescription = null;
	
	private LinearLayout m_layoutDetail = null;
	private RelativeLayout m_layoutDetailList = null;
	private DYListView m_listDetail = null;
	private DetailImageListAdapter m_listItemAdapter = null;
	
	private RelativeLayout m_titleBar = null;
	private ImageView m_imgBack = null;
	private SCMarqueeTextView m_txtTitle = null;
	
	private LinearLayout m_layoutBottom = null;	
	private TextView m_txtTotalPrice = null;
	private TextView m_txtBuyNow = null;
	
	/**
	 * Index 0 is shown as the top image and the rest as list rows. Guarded by m_lockAttachData;
	 * null until a detail reply arrives and again after backBtnPressed.
	 */
	private List<SCShopAttachInfo> m_listAttachData = null;
	private ReentrantLock m_lockAttachData = new ReentrantLock();
	
	/**
	 * Sum of the scaled heights of the list rows, assigned to the list container in
	 * updateDetailInfo.
	 */
	private int m_nCurListHeight = 0;
	private int m_nListViewTopPos = 0;
	private int m_nListViewBottomPos = 0;
	
	/**
	 * Milliseconds left until the end date. UpdateViewInfo sets it and DateRefreshThread
	 * decrements it.
	 */
	private long m_lRemainDate = 0; 
	private DateRefreshThread m_hRefreshThread = null;
	
	/**
	 * Top-image download mission ID to its view, read back by m_thumbImgDownloadListener.
	 */
	private Map<Long, SGCustomLoadImageView> m_mapDownloadMissionToImgView = new HashMap<Long, SGCustomLoadImageView>();
	private ReentrantLock m_lockDownloadMissionToImgView = new ReentrantLock();
	
	/**
	 * Row position to icon view, and below it mission ID to image address. Both maps are guarded
	 * by m_lockDownloadMission and cleared together in ClearWaitingDownloadMission.
	 */
	private SparseArray<SGCustomLoadImageView> m_mapItemIconImageView = new SparseArray<SGCustomLoadImageView>();
	private Map<Long, String> m_mapDownloadIconMissionToHttp = new HashMap<Long, String>();
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();;
	
	/**
	 * Last view handed out for each row position, kept so ClearItemView can drop their bitmaps.
	 */
	private SparseArray<View> m_mapItemView = new SparseArray<View>(); 
	private ReentrantLock m_lockItemView = new ReentrantLock();;
	
	/**
	 * Image address to its download state and the row positions waiting on it. updateDetailIcon
	 * and both detail listener methods take m_lockIconInfo before m_lockDownloadMission; new code
	 * should keep that order.
	 */
	private Map<String, DYUserHeadBmpInfo> m_mapIconInfo = new HashMap<String, DYUserHeadBmpInfo>();;
	private ReentrantLock m_lockIconInfo = new ReentrantLock();;
	
	/**
	 * True while one detail request is outstanding. forceRefresh won't start another, and the
	 * handler drops replies that arrive while it is false.
	 */
	private boolean m_bIsRefreshing = false;
	private ReentrantLock m_lockRefreshState = new ReentrantLock();;
	private DYWaitingDialog m_waitingDlg = new DYWaitingDialog();
	
	/**
	 * Delay in milliseconds between the end of the show animation and filling the view.
	 */
	private final int TIMEINTERVAL_ACTIVITYDETAILVIEW_INITVIEW = 260;
	
	private final int MSG_CHEAPDETAILVIEW_INITVIEW = 1;
	private final int MSG_CHEAPDETAILVIEW_GETDETAIL_FINISHED = 2;
	private final int MSG_CHEAPDETAILVIEW_GETDETAIL_FAILED = 3;
	private final int MSG_CHEAPDETAILVIEW_UPDATE_DATE = 21;
	private final int MSG_CHEAPDETAILVIEW_UPDATE_EXPIREDDATE = 22;
	
	/**
	 * Built with only a callback, so it runs on the Looper of the thread that constructs this
	 * view. The HTTP listener and the countdown thread post here, so their view changes happen on
	 * that thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			final int nMessage = msg.what;
			switch (nMessage) {
			case MSG_CHEAPDETAILVIEW_INITVIEW:
				UpdateViewInfo();
				break;
			case MSG_CHEAPDETAILVIEW_GETDETAIL_FINISHED:
				// A reply that arrives when no request is marked in progress is dropped without
				// touching the view.
				if (!IsRefreshing()) {
					return false;
				}
				
				SCBaseServerData<List<SCShopAttachInfo>> retData = null;
				// A null parse result and an unsuccessful server return are both reported as a
				// failed fetch.
				retData = (SCBaseServerData<List<SCShopAttachInfo>>) JsonUtil.ParseCommonJson((String) msg.obj);
				if ((retData == null) || (!retData.isSuccessfulReturn())) {
					ToastUtil.shortShow(R.string.str_fail_get_cheap_detail);
					DoLoadLogoHide();
					setRefreshState(false);
					return false;
				}
				
				// A successful return with no list is handled like a failure: toast, hide the
				// dialog and clear the flag.
				List<SCShopAttachInfo> listAttach = retData.getObjectData();
				if (listAttach == null) {
					ToastUtil.shortShow(R.string.str_fail_get_cheap_detail);
					DoLoadLogoHide();
					setRefreshState(false);
					return false;
				}
				else {
					m_lockAttachData.lock();
					m_listAttachData = listAttach; 
					m_lockAttachData.unlock();
				}
				
				// The browse count is bumped locally once per successful fetch, with null counted
				// as 0, so null becomes 1.
				SCCheapInfo cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
				if (cheapInfo != null) {
					Integer nBrowseCount = cheapInfo.getBrowseCount();
					if (nBrowseCount == null) {
						nBrowseCount = 0;
					}
					nBrowseCount = nBrowseCount + 1;
					cheapInfo.setBrowseCount(nBrowseCount);
				}
				
				DoLoadLogoHide();
				setRefreshState(false);
				
				// The scroll view is made visible only after the attachments are applied.
				updateDetailInfo();
				m_scrollInfo.setVisibility(View.VISIBLE);
				break;
			case MSG_CHEAPDETAILVIEW_GETDETAIL_FAILED:
				if (!IsRefreshing()) {
					return false;
				}
				DoLoadLogoHide();
				setRefreshState(false);
				ToastUtil.shortShow(R.string.str_fail_get_cheap_detail);
				break;
			case MSG_CHEAPDETAILVIEW_UPDATE_DATE:
				m_txtTime.setText((String)msg.obj);
				break;
			// Sent when the countdown reaches zero. It repeats the expired branch of
			// UpdateViewInfo and also sets the expired flag, so afterShowModuleView and doBuy
			// later treat the item as expired. cheapInfo reuses the variable declared in the
			// earlier case of this switch.
			case MSG_CHEAPDETAILVIEW_UPDATE_EXPIREDDATE:
				m_layoutTime.setVisibility(View.VISIBLE);
				m_txtRemain.setVisibility(View.GONE);
				m_txtTime.setVisibility(View.GONE);
				cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
				m_labelTime.setText(String.format("%s %s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_end_date_to),
						DYUtils.getDateDescByDate(cheapInfo.getEndDate()))); 
				m_txtBuyNow.setEnabled(false);
				cheapInfo.setExpired(1);
				break;
			default:
				break;
			}
			return true;
		}});
	
	/**
	 * Setter and getter both go through m_lockRefreshState so the flag is read and written under
	 * one lock.
	 */
	private void setRefreshState(boolean bIsRefreshing) {
		m_lockRefreshState.lock();
		m_bIsRefreshing = bIsRefreshing;
		m_lockRefreshState.unlock();
	}
	
	private boolean IsRefreshing() {
		boolean bIsRefreshing = false;
		m_lockRefreshState.lock();
		bIsRefreshing = m_bIsRefreshing;
		m_lockRefreshState.unlock();
		return bIsRefreshing;
	}
	
	/**
	 * An infoID of 0 selects the default loading text; any other value is used as a string
	 * resource ID.
	 */
	private void DoLoadLogoShow(DYWaitingDialog.DYWaitingListener waitingListener, int infoID) {
		if (infoID == 0) {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
							DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));	
		}
		else {
			m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener,
					DYMainActivity.m_mainActivity.getResources().getString(infoID));
		}
	}
	
	private void DoLoadLogoHide() {
		m_waitingDlg.stop();
	}
	
	/**
	 * Records which view a queued top-image mission belongs to, so onFinished can find it.
	 */
	private void AddWaitingDownloadMission(long lMissionID, SGCustomLoadImageView imgView) {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.put(lMissionID, imgView);
		m_lockDownloadMissionToImgView.unlock();
	}
	
	/**
	 * Forgets every pending download. Callbacks that arrive later find no entry and change no
	 * view. Icon states and row views are cleared separately by ClearIconInfo and ClearItemView.
	 */
	private void ClearWaitingDownloadMission() {
		m_lockDownloadMissionToImgView.lock();
		m_mapDownloadMissionToImgView.clear();
		m_lockDownloadMissionToImgView.unlock();
		
		m_lockDownloadMission.lock();
		m_mapDownloadIconMissionToHttp.clear();
		m_mapItemIconImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	/**
	 * Lookup and removal happen under one lock, so a second callback for the same ID gets null and
	 * does nothing.
	 */
	private SGCustomLoadImageView GetAndRemoveListIndexByDownloadMissionID(long lMissionID) {
		m_lockDownloadMissionToImgView.lock();
		SGCustomLoadImageView imgView = m_mapDownloadMissionToImgView.get(lMissionID);
		m_mapDownloadMissionToImgView.remove(lMissionID);
		m_lockDownloadMissionToImgView.unlock();
		
		return imgView;
	}

	@Override
	public void createModuleView(Context context) {
		// Adding 0.5 before the int cast rounds to nearest: 0.0278 × 1080 = 30.02 gives 30.
		m_nDetailImageHorPadding = (int)(m_fDetailImageHorPadding * SGContextFactory.getScreenWidth() + 0.5f);
		
		m_cheapDetailRoot = (SGRelativeLayout) LayoutInflater.from(context).
				inflate(R.layout.layout_moduleview_cheap_detail, null);
		
		m_titleBar = (RelativeLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
		// The title bar is 0.0833 of the screen height; on a 1920-pixel screen that is 159.94 +
		// 0.5, cast to 160.
		layoutParams.height = (int) (SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_imgBack = (ImageView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_title_backimg);
		// The back button is a square as tall as the title bar.
		RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams)m_imgBack.getLayoutParams();
		imgParams.height = layoutParams.height;
		imgParams.width = imgParams.height;
		m_imgBack.setLayoutParams(imgParams);
		m_imgBack.setImageBitmap(DYGeneralImageRes.get().getBackImage());
		m_imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DYSwitchViewManager.get().DoBackBtnPressed();
			}});
		
		m_txtTitle = (SCMarqueeTextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_title_text);
		RelativeLayout.LayoutParams txtParams = (RelativeLayout.LayoutParams)m_txtTitle.getLayoutParams();
		// The title leaves room for 2.5 button widths: 1080 − 160 × 2.5 = 680 pixels.
		txtParams.width = (int) (SGContextFactory.getScreenWidth() - imgParams.width * 2.5f + 0.5f);
		m_txtTitle.setLayoutParams(txtParams);
		
		m_scrollInfo = (ScrollView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_scroll);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)m_scrollInfo.getLayoutParams();
		// The scroll view starts below the title bar and takes 0.9167 − 0.0833 = 0.8334 of the
		// height. On 1920 pixels that is 1600, so 160 + 1600 + 160 fills the screen with the
		// bottom bar.
		layoutParams1.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		layoutParams1.height = (int)(SGContextFactory.getScreenHeight() * (0.9167f - m_fBottomBarHeightScale) + 0.5f);
		m_scrollInfo.setLayoutParams(layoutParams1);
		
		m_layoutTopImage = (RelativeLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_topimage_layout);
		LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams)m_layoutTopImage.getLayoutParams();
		layoutParams2.height = (int) (SGContextFactory.getScreenWidth() * m_fTopImageHeightScale + 0.5f);
		m_layoutTopImage.setLayoutParams(layoutParams2);
		m_imageTop = (SGCustomLoadImageView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_topimage);
		m_imageTop.setDrawMode(4);
		// Tapping the top image opens the attachment viewer for the current item.
		m_layoutTopImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoShowAtta();
			}});
		
		m_txtPrice = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_price_text);
		m_txtOrgPrice = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_originalprice_text);
		m_layoutTime = (LinearLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_time_layout);
		// Setting the paint flags draws the original price struck through, with anti-aliasing kept
		// on.
		m_txtOrgPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);
		

		m_imageTime = (SGCustomLoadImageView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_time_image);
		LinearLayout.LayoutParams imgParams1 = (LinearLayout.LayoutParams)m_imageTime.getLayoutParams();
		m_imageTime.setLayoutParams(imgParams1);
		m_imageTime.setDrawMode(1);
		m_imageTime.SetCustomImageID(R.drawable.sc_time_icon, 2);
		
		m_labelTime = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_time_label);
		m_txtTime = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_time_text);
		m_txtRemain = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_remain_text);
		m_txtDescription = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_description_text);
		
		m_layoutDetail = (LinearLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_detail_layout);
		m_layoutDetailList = (RelativeLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_detail_list_layout);
		// Hidden until updateDetailInfo finds more than one attachment.
		m_layoutDetail.setVisibility(View.GONE);
		
		m_layoutDetailList.setPadding(m_nDetailImageHorPadding, 0, m_nDetailImageHorPadding, 0);
		m_listDetail = (DYListView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_detail_list);
		
		m_listItemAdapter = new DetailImageListAdapter(DYMainActivity.m_mainActivity);
		m_listDetail.setAdapter(m_listItemAdapter);
		m_listDetail.HideFooterView();
		m_listDetail.ShowHeaderView(false);
		
		// Both edges are screen y positions and include the status bar height: the top under the
		// title bar, the bottom at the start of the bottom bar.
		m_nListViewTopPos = (int)SGContextFactory.getStatusBarHeight() + (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_nListViewBottomPos =  (int)SGContextFactory.getStatusBarHeight() + (int)(SGContextFactory.getScreenHeight() * (1.0f - m_fBottomBarHeightScale) + 0.5f);
		
		m_layoutBottom = (LinearLayout)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_bottom_layout);
		RelativeLayout.LayoutParams layoutParams3 = (RelativeLayout.LayoutParams)m_layoutBottom.getLayoutParams();
		// The bottom bar sits at 1 − 0.0833 of the height, 1760 on a 1920-pixel screen, and is 160
		// pixels tall.
		layoutParams3.topMargin = (int)(SGContextFactory.getScreenHeight() * (1.0f - m_fBottomBarHeightScale) + 0.5f);
		layoutParams3.height = (int)(SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5f);
		m_layoutBottom.setLayoutParams(layoutParams3);
		
		m_txtTotalPrice = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_total_price_text);
		m_txtBuyNow = (TextView)m_cheapDetailRoot.findViewById(R.id.cheap_detailview_btn_buy);
		m_txtBuyNow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doBuy();
			}});
		
		m_scrollInfo.setVerticalFadingEdgeEnabled(false);
        m_scrollInfo.setVerticalScrollBarEnabled(false);
	}
	
	/**
	 * Picks the state shown from the current item. The checks run in order: expired flag, emptied
	 * flag, no end date, end date already past, end date in the future. Only the last case starts
	 * the countdown thread and enables buying with a timer. With no current item nothing changes.
	 */
	public void UpdateViewInfo() {
		SCCheapInfo cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
		if (cheapInfo != null) {
			m_txtDescription.setText(cheapInfo.getCheapDesc());
			m_txtPrice.setText(DYUtils.getMoneyStandardString(cheapInfo.getUnitPrice()));
			m_txtTotalPrice.setText(DYUtils.getMoneyStandardString(cheapInfo.getUnitPrice()));
			
			if (cheapInfo.getOriginalPrice() != null) {
				m_txtOrgPrice.setVisibility(View.VISIBLE);
				m_txtOrgPrice.setText(DYUtils.getMoneyStandardString(cheapInfo.getOriginalPrice()));
			}
			else {
				m_txtOrgPrice.setVisibility(View.GONE);
			}
			
			if (1 == cheapInfo.getExpired()) {
				// expired
				m_layoutTime.setVisibility(View.VISIBLE);
				m_txtRemain.setVisibility(View.GONE);
				m_txtTime.setVisibility(View.GONE);
				m_labelTime.setText(String.format("%s %s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_end_date_to),
						DYUtils.getDateDescByDate(cheapInfo.getEndDate()))); 
				m_txtBuyNow.setEnabled(false);
			}
			else {
				if (1 == cheapInfo.getEmptied()) {
					// emptied
					m_layoutTime.setVisibility(View.GONE);
					m_txtRemain.setVisibility(View.VISIBLE);
					m_txtRemain.setText(R.string.str_emptied);
					m_txtBuyNow.setEnabled(false);
				}
				else {
					if (cheapInfo.getEndDate() == null) {
						// no end date
						m_layoutTime.setVisibility(View.GONE);
						// Stock is shown only when the total count is positive, as total minus
						// bought; for example, 50 total and 12 bought gives 38.
						if ((cheapInfo.getTotalCount() == null) || (cheapInfo.getTotalCount() <= 0)) {
							m_txtRemain.setVisibility(View.GONE);
						}
						else {
							m_txtRemain.setVisibility(View.VISIBLE);
							m_txtRemain.setText(String.format("%s %d %s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain),
									cheapInfo.getTotalCount() - cheapInfo.getBoughtCount(),
									DYMainActivity.m_mainActivity.getResources().getString(R.string.str_productunit)));
						}
						
						m_txtBuyNow.setEnabled(true);
					}
					else {
						m_layoutTime.setVisibility(View.VISIBLE);
						// still valid
						m_lRemainDate = DYUtils.getRemainDateMillisecond(cheapInfo.getEndDate());
						if (m_lRemainDate <= 0) {
							m_txtRemain.setVisibility(View.GONE);
							m_txtTime.setVisibility(View.GONE);
							m_labelTime.setText(String.format("%s %s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_end_date_to),
									DYUtils.getDateDescByDate(cheapInfo.getEndDate()))); 
							m_txtBuyNow.setEnabled(false);
						}
						else {
							if ((cheapInfo.getTotalCount() == null) || (cheapInfo.getTotalCount() <= 0)) {
								m_txtRemain.setVisibility(View.GONE);
							}
							else {
								m_txtRemain.setVisibility(View.VISIBLE);
								m_txtRemain.setText(String.format("%s %d %s", DYMainActivity.m_mainActivity.getResources().getString(R.string.str_remain),
										cheapInfo.getTotalCount() - cheapInfo.getBoughtCount(),
										DYMainActivity.m_mainActivity.getResources().getString(R.string.str_productunit)));
							}
							m_txtTime.setVisibility(View.VISIBLE);
							m_labelTime.setText(R.string.str_still_remain);
							m_txtTime.setText(DYUtils.convertMillisecondsToTime(m_lRemainDate));
							m_txtBuyNow.setEnabled(true);
							
							// Does nothing if a countdown thread already exists.
							StartRefreshThread();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns 0 when no list has been stored.
	 */
	private int getAttachCount() {
		int nRet = 0;
		m_lockAttachData.lock();
		if (m_listAttachData != null) {
			nRet = m_listAttachData.size();
		}
		m_lockAttachData.unlock();
		return nRet;
	}
	
	/**
	 * Holds the attachment lock for the whole update so getView can't read the list while the top
	 * image and list height are being set.
	 */
	private void updateDetailInfo() {
		if (getAttachCount() != 0) {
			m_lockAttachData.lock();
			
			SCShopAttachInfo attach = m_listAttachData.get(0);
			String strTmpAttaAddr = attach.getBrowseAddr();
			int nFileNameIndex = strTmpAttaAddr.lastIndexOf("/");
			
			if (nFileNameIndex >= 0) {
				String strFileName = strTmpAttaAddr.substring(nFileNameIndex + 1);
				String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getBrowseImageCacheRoot(), "/shop");
				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
				// The mission ID is the address's hashCode, so the same address always maps to the
				// same ID.
				mission.setMissionID(strTmpAttaAddr.hashCode()); 
				mission.setHttpAddr(strTmpAttaAddr);
				mission.setLocalDir(strLocalDir);
				mission.setLocalName(strFileName);
				mission.setListener(m_thumbImgDownloadListener);
				// A waiting mission is recorded only when the handler returns 0. Other returns
				// leave the top image as the handler left it.
				if (DownloadImgHandler.get().AddMissionToList(mission, m_imageTop) == 0) {	
					AddWaitingDownloadMission(mission.getMissionID(), m_imageTop);
				}
			}
			else {
				// An address with no '/' has no file name to cache under, so the top image shows
				// the logo instead.
				m_imageTop.AfterHide();
				m_imageTop.SetCustomImage(0, null, 8);
				m_imageTop.setDrawMode(4);
				m_imageTop.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
				m_imageTop.invalidate();
			}
			
			m_nCurListHeight = 0;
			if (m_listAttachData.size() > 1) {
				m_layoutDetail.setVisibility(View.VISIBLE);
				// Rows start at index 1. For example, two rows scaled to 400 and 300 pixels make
				// the list container 700 pixels tall.
				for (int i = 1; i < m_listAttachData.size(); ++i) {
					SCShopAttachInfo tmpAttach = m_listAttachData.get(i);
					m_nCurListHeight += DYUtils.getScaledImageHeightByWidthHeight(tmpAttach.getBrowseWidth(), 
							tmpAttach.getBrowseHeight(), m_nDetailImageHorPadding);
				}
				LinearLayout.LayoutParams listParams = (LinearLayout.LayoutParams) m_layoutDetailList.getLayoutParams();
				listParams.height = m_nCurListHeight;
				m_layoutDetailList.setLayoutParams(listParams);
			}
			else {
				m_layoutDetail.setVisibility(View.GONE);
			}
			
			m_lockAttachData.unlock();
		}
	}

	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}

	@Override
	public View getModuleView() {
		return m_cheapDetailRoot;
	}

	@Override
	public void afterShowModuleView() {
		m_cheapDetailRoot.setShowing(true);
		DYSwitchViewManager.get().setBottomValid(false);
		
		SCCheapInfo cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
		if (cheapInfo == null) {
			m_txtBuyNow.setEnabled(false);
		}
		else {
			if ((1 == cheapInfo.getEmptied())
					|| (1 == cheapInfo.getExpired())) {
				m_txtBuyNow.setEnabled(false);
			}
			else {
				m_txtBuyNow.setEnabled(true);
			}
		}
		
		m_imageTop.AfterShow();
		m_imageTime.AfterShow();
	}

	@Override
	public void afterShowAnimation() {
		// Filling the fields waits 260 ms after the show animation, through
		// MSG_CHEAPDETAILVIEW_INITVIEW.
		mHandler.sendEmptyMessageDelayed(MSG_CHEAPDETAILVIEW_INITVIEW, TIMEINTERVAL_ACTIVITYDETAILVIEW_INITVIEW);
	}

	@Override
	public void afterHideModuleView() {
		m_cheapDetailRoot.setShowing(false);
		m_imageTop.AfterHide();
		m_imageTime.AfterHide();
	}

	@Override
	public boolean backBtnPressed() {
		m_imageTop.ReloadImageBitmap(null);
		m_imageTop.setDrawMode(4);
		
		m_txtPrice.setText("");
		m_txtOrgPrice.setText("");
		m_txtTotalPrice.setText("");
		m_txtDescription.setText("");
		m_txtRemain.setText("");
		m_txtTime.setText("");
		m_txtTitle.setText("");
		
		StopRefreshThread();
		ClearWaitingDownloadMission();
		
		m_lockAttachData.lock();
		m_listAttachData = null;
		m_lockAttachData.unlock();
		ClearIconInfo();
		ClearItemView();
		m_listItemAdapter.notifyDataSetChanged();
		m_listItemAdapter = null;
		m_listItemAdapter = new DetailImageListAdapter(DYMainActivity.m_mainActivity.getApplicationContext());
		m_listDetail.setAdapter(m_listItemAdapter);
		m_layoutDetail.setVisibility(View.GONE);
		return false;
	}

	@Override
	public void forceRefresh() {
		if (!IsRefreshing()) {
			SCCheapInfo cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
			if (cheapInfo != null) {
				m_imageTop.setDrawMode(4);
				m_imageTop.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
				m_txtTitle.setText(cheapInfo.getCheapName());
				DoLoadLogoShow(m_waitingGetDetailDlgListener, 0);
				setRefreshState(true);
				if (!doGetCheapDetail(cheapInfo.getCheapID())) {
					setRefreshState(false);
					DoLoadLogoHide();	
				}
			}
		}
	}
	
	
	/**
	 * Cancelling the loading dialog leaves the screen through the back-button path.
	 */
	private DYWaitingDialog.DYWaitingListener m_waitingGetDetailDlgListener = new DYWaitingDialog.DYWaitingListener() {
		
		@Override
		public void waitingFinished() {
			
		}

		@Override
		public void waitingCanceled() {
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/**
	 * Clears earlier download state first, so callbacks from a previous item find no entry. The
	 * item ID is formatted into the configured URL. A malformed URL throws, is caught, and yields
	 * false, just as a refused addMission does.
	 */
	private boolean doGetCheapDetail(long lDetailID) {
		boolean bRet = false;
		
		ClearWaitingDownloadMission();
		ClearIconInfo();
		ClearItemView();
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCheapDetailInfo(), lDetailID);
		SCHttpMission mission = new SCHttpMission();
		try {
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}
	
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize) {
				}
	
				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if (succesed) {
						// The reply bytes are turned into a string with the platform default
						// charset and passed to the handler for parsing.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_CHEAPDETAILVIEW_GETDETAIL_FINISHED, strInfo).sendToTarget();
					}
					else {
						mHandler.obtainMessage(MSG_CHEAPDETAILVIEW_GETDETAIL_FAILED, null).sendToTarget();
					}
				}
	
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled request is reported to the handler the same way as a failed one.
					mHandler.obtainMessage(MSG_CHEAPDETAILVIEW_GETDETAIL_FAILED, null).sendToTarget();
				}
			});
	
			if (SCHttpWorker.get().addMission(mission, 0)) {
				bRet = true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}
	
	private void DoShowAtta() {
	    // Opens the attachment viewer only for a positive item ID, starting at index 0.
	    long lDetailID = DYPropertyShowManager.get().getCurCheapID();
	    if (lDetailID > 0) {
	        DYAttachInfoManager.get().SetAttachType(11);
	        DYAttachInfoManager.get().SetSwitchAttachType(2);
	        DYAttachInfoManager.get().SetAttachSelIndex(0);
	        DYAttachInfoManager.get().SetAttachThreadID(lDetailID);
	        DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
	    }
	}
	
	/**
	 * At most one countdown thread exists; m_hRefreshThread is reset only by StopRefreshThread.
	 */
	public void StartRefreshThread() {
		if (m_hRefreshThread == null) {
			m_hRefreshThread = new DateRefreshThread();
			m_hRefreshThread.start();
		}
	}
	
	public void StopRefreshThread() {
		// Interrupts the thread, then polls every 10 ms until it has terminated, so the caller
		// blocks until run returns.
		if (m_hRefreshThread != null) {
			m_hRefreshThread.interrupt();
			while (Thread.State.TERMINATED != m_hRefreshThread.getState()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}	
			m_hRefreshThread = null;
		}
	}
	
	/**
	 * Each 100 ms tick subtracts 100 and posts the formatted time. With 250 ms left the ticks give
	 * 150, 50 and −50; −50 is clamped to 0, the expiry message is posted, and the loop ends
	 * because the value is 0. An interrupt during sleep throws and also ends run.
	 */
	public class DateRefreshThread extends Thread {
		@Override
		public void run() {
			try {
				while ((!Thread.currentThread().isInterrupted()) 
						&& (0 != m_lRemainDate)) {
					m_lRemainDate -= 100;
					mHandler.obtainMessage(MSG_CHEAPDETAILVIEW_UPDATE_DATE, 
							DYUtils.convertMillisecondsToTime(m_lRemainDate)).sendToTarget();
					if (m_lRemainDate <= 0) {
						m_lRemainDate = 0;
						mHandler.sendEmptyMessage(MSG_CHEAPDETAILVIEW_UPDATE_EXPIREDDATE);
					}
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles top-image missions queued by updateDetailInfo; a failure just forgets the mission.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		@Override
		public void onFailed(long lMissionID) {
			GetAndRemoveListIndexByDownloadMissionID(lMissionID);
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			SGCustomLoadImageView imgView = GetAndRemoveListIndexByDownloadMissionID(lMissionID);
			if (imgView != null) {
				imgView.AfterHide();
				// Switches the top image to draw mode 3 before loading the downloaded file into
				// the registered view.
				m_imageTop.setDrawMode(3);
				imgView.SetCustomImage(0, strImagePath, 8);
				imgView.AfterShow();
			}
		}
	};
	
	/**
	 * Shows the image at strIconAddr in a row view, keyed by address in m_mapIconInfo. Status 0
	 * queues a download, 1 is set once a mission is queued, 2 once a local file is known, and 3 on
	 * failure; any status other than 0, 1 or 2 shows the logo. A null or empty address shows the
	 * logo.
	 */
	private void updateDetailIcon(int nPosition, final SGCustomLoadImageView imgView, String strIconAddr) {
		if ((strIconAddr == null) 
				|| (strIconAddr.isEmpty())) {
			imgView.setDrawMode(4);
			Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
			if (bmp != imgView.getImage()) {
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
		else {
			m_lockIconInfo.lock();
			DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strIconAddr);
			if (iconInfo == null) {
				iconInfo = new DYUserHeadBmpInfo();
				m_mapIconInfo.put(strIconAddr, iconInfo);
			}
			
			switch (iconInfo.getDownloadStatus()) {
			case 0:
				m_lockDownloadMission.lock();
				{
					DYUserHeadBmpInfo info = iconInfo;
					if (m_mapDownloadIconMissionToHttp.get(strIconAddr.hashCode()) == null) {
						// The row view is registered before queuing, so the finish callback can
						// reach it.
						m_mapItemIconImageView.put(nPosition, imgView);
						int nFileNameIndex = strIconAddr.lastIndexOf("/");
						
						if (nFileNameIndex >= 0) {
							String strFileName = strIconAddr.substring(nFileNameIndex + 1);
							String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/property");
							DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
							mission.setMissionID(strIconAddr.hashCode()); 
							mission.setHttpAddr(strIconAddr);
							mission.setLocalDir(strLocalDir);
							mission.setLocalName(strFileName);
							mission.setListener(m_detailImgDownloadListener);
							// A return of 0 means queued and records the position and mission. A
							// return of 1 takes the local path already loaded into the view. A
							// return of −1 marks failure, and 2 sets status 4, which later calls
							// treat as the logo case.
							int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, imgView);
							
							if (nRetStatus == 0) {	
								info.setDownloadStatus(1);
								info.addIndexToList(nPosition);
								m_mapDownloadIconMissionToHttp.put(mission.getMissionID(), strIconAddr);
							}
							else if (-1 == nRetStatus) {
								info.setDownloadStatus(3);
							}
							else if (1 == nRetStatus) {
								info.setDownloadStatus(2);
								info.setHeadLocalFile(imgView.GetCustomImagePath());
							}
							else if (2 == nRetStatus) {
								info.setDownloadStatus(4);
							}
						}
						else {
							info.setDownloadStatus(3);
							imgView.setDrawMode(4);
							imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
							imgView.invalidate();
						}
					}
				}
				m_lockDownloadMission.unlock();
				break;
			case 1:
				// A download for this address is already queued: register this position too so the
				// callback updates it, and show the logo meanwhile.
				m_lockDownloadMission.lock();
				m_mapItemIconImageView.put(nPosition, imgView);
				imgView.setDrawMode(4);
				imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
				imgView.invalidate();
				iconInfo.addIndexToList(nPosition);
				m_lockDownloadMission.unlock();
				break;
			case 2:
				// The file is already local, so it is loaded straight into the view.
				imgView.setDrawMode(3);
				imgView.SetCustomImage(0, iconInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
				break;
			default:
				imgView.setDrawMode(4);
				Bitmap bmp = DYGeneralImageRes.get().getLogoImageBitmap();
				if (bmp != imgView.getImage()) {
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
			m_lockIconInfo.unlock();
		}
	}
	
	/**
	 * Callbacks for row-image missions. Each looks up the address by mission ID, updates its
	 * state, redraws every registered position and then drops the mission entry. A mission ID not
	 * in the map only triggers the removal.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_detailImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		@Override
		public void onFailed(long lMissionID) {
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (strHttpFile != null) {
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (iconInfo != null) {
					iconInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (listIndex != null) {
					for (Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (imgView != null) {
								imgView.setDrawMode(4);
								imgView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
								imgView.invalidate();
							}
						}
					}
				}
			}
			// Removed even when no address was found, so the map doesn't keep the entry.
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}

		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			m_lockIconInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadIconMissionToHttp.get(lMissionID);
			if (strHttpFile != null) {
				DYUserHeadBmpInfo iconInfo = m_mapIconInfo.get(strHttpFile);
				if (iconInfo != null) {
					iconInfo.setDownloadStatus(2);
					iconInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = iconInfo.getIndexList();
				if (listIndex != null) {
					for (Integer nPosition : listIndex) {
						if (isListItemVisible(nPosition)) {
							SGCustomLoadImageView imgView = m_mapItemIconImageView.get(nPosition);
							if (imgView != null) {
								imgView.setDrawMode(3);
								imgView.SetCustomImage(0, strImagePath, 7);
								imgView.AfterShow();
							}
						}
					}
				}
			}
			m_mapDownloadIconMissionToHttp.remove(lMissionID);
			m_lockDownloadMission.unlock();
			m_lockIconInfo.unlock();
		}
	};
	
	private void ClearIconInfo() {
		m_lockIconInfo.lock();
		m_mapIconInfo.clear();
		m_lockIconInfo.unlock();
	}
	
	private void ClearItemView() {
		// Releases the bitmap of every tracked row view, then forgets them. Relies on each tracked
		// view carrying the holder tag that getView sets.
		m_lockItemView.lock();
		for (int i = 0; i < m_mapItemView.size(); ++i) {
			DetailImageViewHolder holder = (DetailImageViewHolder)m_mapItemView.valueAt(i).getTag();
			holder.imgIcon.ReloadImageBitmap(null);
		}
		m_mapItemView.clear();
		m_lockItemView.unlock();
	}
	
	private boolean isListItemVisible(int nItem) {
		return true;
	}
	
	private void doBuy() {
		// Guests are sent to the login view first. Otherwise an emptied or expired item shows a
		// toast, and any other item opens the new-order view.
		if (SysConfigInfo.get().IsCurGuestUser()) {
			ToastUtil.longShow(R.string.str_login_before_newcheaporder);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(24);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW , true);
			return;
		}
		
		SCCheapInfo cheapInfo = DYPropertyShowManager.get().getCurCheapInfo();
		if (cheapInfo != null) {
			if (1 == cheapInfo.getEmptied()) {
				ToastUtil.shortShow(R.string.str_emptied_cannot_buy);
			}
			else if (1 == cheapInfo.getExpired()) {
				ToastUtil.shortShow(R.string.str_expired_cannot_buy);
			}
			else {
				DYSwitchViewManager.get().ShowChildModuleView(DYNewCheapOrderView.ID_MODULE_VIEW, true);
			}
		}
	}

	private final class DetailImageViewHolder {
		public RelativeLayout imgLayout;
		public SGCustomLoadImageView imgIcon;
	}

	/**
	 * One row per attachment after the first, so one attachment gives zero rows.
	 */
	private class DetailImageListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;

		public DetailImageListAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (getAttachCount() - 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			DetailImageViewHolder holder = null;
			// Row views are built once, given the logo, and reused through the holder stored in
			// the view tag.
			if (convertView == null) {

				holder = new DetailImageViewHolder();
				convertView = mInflater.inflate(R.layout.layout_cheap_detail_list, null);
				
				holder.imgLayout = (RelativeLayout)convertView.findViewById(R.id.cheap_detail_list_item_icon_layout);
				holder.imgIcon = (SGCustomLoadImageView)convertView.findViewById(R.id.cheap_detail_list_item_iconimg);
				
				holder.imgIcon.setDrawMode(4);
				holder.imgIcon.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());

				convertView.setTag(holder);
			} 
			else {
				holder = (DetailImageViewHolder) convertView.getTag();
			}

			
			m_lockItemView.lock();
			// Tracks the latest view used for each position so ClearItemView can reach every view
			// that holds a bitmap.
			if (convertView != m_mapItemView.get(position)) {
				m_mapItemView.put(position, convertView);
			}
			m_lockItemView.unlock();

			
			final int curPosition = position;
			m_lockAttachData.lock();
			
			// the first attachment is shown as the top image, so rows start at the second one
			SCShopAttachInfo attachInfo = m_listAttachData.get(position + 1);
			// Uses the same height function and padding as updateDetailInfo, so the rows add up to
			// the container height set there.
			int nImageHeight = DYUtils.getScaledImageHeightByWidthHeight(attachInfo.getBrowseWidth(), 
					attachInfo.getBrowseHeight(), m_nDetailImageHorPadding);
			
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)holder.imgLayout.getLayoutParams();
			params.height = nImageHeight;
			holder.imgLayout.setLayoutParams(params);
			String strIconAddr = attachInfo.getBrowseAddr();
			
			updateDetailIcon(curPosition, holder.imgIcon, strIconAddr);
			
			m_lockAttachData.unlock();
			
			return convertView;
		}

	}
}

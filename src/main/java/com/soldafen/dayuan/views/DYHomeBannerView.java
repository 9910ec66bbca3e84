/*
 * Runs a home-screen banner carousel: a horizontal scroll view holds one screen-wide image page
 * per banner in a LinearLayout, with a page indicator pinned bottom-right. initBanners builds the
 * views once, adds a built-in default page at index 0, then asks downloadImage to show each banner
 * from the list. Images already cached are shown at once; the rest wait in m_mapDownloadBanner
 * until the download listener creates or reloads their page. A background AutoScrollThread asks
 * the main-thread Handler to advance the page every five seconds, and user swipes restart that
 * timer. initBanners must run before the other public methods, since the handler and helpers use
 * the views it creates.
 */
package com.soldafen.dayuan.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.CommuBannerHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.moduleviews.DYDownLoadQRCodeView;
import com.soldafen.dayuan.moduleviews.DYHomeView;
import com.soldafen.dayuan.moduleviews.DYWebBrowseView;
import com.brasarel.bean.SCBannerInfo;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGHorizontalScrollView;
import com.cyrovan.generalview.SGMulImageTextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYHomeBannerView extends RelativeLayout {
	private SGHorizontalScrollView m_scrollView = null;
    private LinearLayout m_layoutImgs = null;
	private SGMulImageTextView m_mulImgTextView = null;

	/**
	 * Fractions of screen size used to size the indicator. For example, on a 1080x1920 screen the
	 * width is 0.1181*1080+0.5 = 128.05, truncated to 128 px, and the bottom margin is
	 * 0.012*1920+0.5 = 23.54, truncated to 23 px.
	 */
	private final float m_fMulImgTextWidthScale = 0.1181f;
	private final float m_fMulImgTextHeightScale = 0.034f;
	private final float m_fMulImgTextToBottomScale = 0.012f;
	private final float m_fMulImgTextSize = 13f;
	
	/**
	 * Guard so initBanners builds the views only once.
	 */
	private boolean m_bInitedBanner = false;
    /**
     * Show level passed to every SetCustomImage and SetCustomImageID call; the first initBanners
     * call replaces it.
     */
    private int m_nLevel = 8; //image show level
    /**
     * Image pages keyed by banner index, guarded by m_lockImageMap. Key 0 starts as the built-in
     * default page.
     */
    private SparseArray<SGCustomLoadImageView> m_mapBannerImg = new SparseArray<SGCustomLoadImageView>();
    private ReentrantLock m_lockImageMap = new ReentrantLock();
    /**
     * Banners whose image is still downloading, keyed by mission ID (hash of the server path) and
     * guarded by m_lockDownloadState. onFinished removes entries; redownload retries those left
     * behind.
     */
    private Map<Long, SCBannerInfo> m_mapDownloadBanner = new HashMap<Long, SCBannerInfo>();
    private ReentrantLock m_lockDownloadState = new ReentrantLock(); 
    /**
     * Index of the page now shown. It is written by both the Handler and the swipe listener, so it
     * is guarded by m_lockShowIndexState.
     */
    private int m_nCurShowImgIndex = 0;
    private ReentrantLock m_lockShowIndexState = new ReentrantLock();
    
    private AutoScrollThread m_hScrollThread = null;
    /**
     * Uptime in milliseconds of the last auto or manual page change. The scroll thread reads it
     * and the UI writes it, so m_lockScrollState guards it.
     */
    private long m_lPrevAutoScrollTime = 0;
    private ReentrantLock m_lockScrollState = new ReentrantLock();
    
	//Constants define
    private final int TIMEINTERVAL_SCROLL_AUTO = 5 * 1000;
    
	//Message Handler for main UI 		
	private final int MSG_BANNERVIEW_DOAUTOSCROLL = 4;
    
	// handler for processing all task and process
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(new Handler.Callback() {
		public boolean handleMessage(Message xMsg) {		
			switch (xMsg.what){
			case MSG_BANNERVIEW_DOAUTOSCROLL:
		    	m_lockShowIndexState.lock();
		    	++m_nCurShowImgIndex;
		    	// Wraps after the last page. With 3 pages, index 2 becomes 3 and resets to 0 at
		    	// x=0; index 1 on a 1080 px screen scrolls to x=1080.
		    	if (m_nCurShowImgIndex >= getBannerCount()) {
		    		m_nCurShowImgIndex = 0;
		    		m_scrollView.scrollTo(0, 0);
		    	}
		    	else {
		    		m_scrollView.scrollTo(m_nCurShowImgIndex * (int)SGContextFactory.getScreenWidth(), 0);
		    	}
		    	m_mulImgTextView.SetCurImageIndex(m_nCurShowImgIndex);
		    	m_lockShowIndexState.unlock();
		    	break;
			default:
				break;				
			}
			return true;
		}
	});
	
	/************************************/
	//OnSGHorizontalScrollListener
	private SGHorizontalScrollView.OnSGHorizontalScrollListener m_scrollListener = 
			new SGHorizontalScrollView.OnSGHorizontalScrollListener() {
		@Override
		public void showNextPage() {
	    	// Restarting the timer makes auto-scroll wait a full interval after any swipe.
	    	updatePrevAutoScrollTime();
			
	    	m_lockShowIndexState.lock();
	    	// Swiping stops at the last page without wrapping, and the lock is released before the
	    	// early return.
	    	if (m_nCurShowImgIndex >= (getBannerCount() - 1)) {
	    		m_lockShowIndexState.unlock();
	    		return;
	    	}
	    	++m_nCurShowImgIndex;
	    	m_mulImgTextView.SetCurImageIndex(m_nCurShowImgIndex);
	    	m_lockShowIndexState.unlock();
		}
		
		@Override
		public void showPrevPage() {
	    	updatePrevAutoScrollTime();
			
	    	m_lockShowIndexState.lock();
	    	if (m_nCurShowImgIndex > 0) {
	    		--m_nCurShowImgIndex;
	    		m_mulImgTextView.SetCurImageIndex(m_nCurShowImgIndex);
	    	}
	    	m_lockShowIndexState.unlock();
		}
	};
	
	//Banner handler listener
	private CommuBannerHandler.BannerHandleListener m_listener = new CommuBannerHandler.BannerHandleListener() {
		@Override
		public void gotBanners() {
			updateBanners();
		}
	};
	
	//Listener for image download
	private DownloadImgHandler.ImageDownloadHandleListener m_bannerImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
			@Override
			public void onFinished(long lMissionID, String strImagePath) {
				// The entry is read and removed under the download lock, which is released before
				// the image lock is taken, so this path never holds both.
				m_lockDownloadState.lock();
				
				SCBannerInfo banner = m_mapDownloadBanner.get(lMissionID);
				m_mapDownloadBanner.remove(lMissionID);
				
				m_lockDownloadState.unlock();
				
				// A null entry means the mission ID is not pending, and the callback then does
				// nothing.
				if (banner != null) {
				    m_lockImageMap.lock();
					SGCustomLoadImageView imgView = m_mapBannerImg.get(banner.getIndex());
					// A new page is appended to the end of m_layoutImgs, so its scroll position
					// follows the order in which images arrive, not banner.getIndex().
					if (imgView == null) {
						// A final copy lets the click listener capture the index.
						final int nBannerIndex = banner.getIndex();
						imgView = new SGCustomLoadImageView(DYMainActivity.m_mainActivity.getApplicationContext());
						imgView.setLayoutParams(new LinearLayout.LayoutParams((int)SGContextFactory.getScreenWidth(), -1));
						imgView.setDrawMode(2);
						m_layoutImgs.addView(imgView);
						imgView.SetCustomImage(0, strImagePath, m_nLevel); //show banner animate
						// The page animates in only while the home module is the current view.
						if (DYHomeView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) { //only for current DYHomeBannerView is visible now
							imgView.AfterShow();
						}
						imgView.setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoShowViewByBannerIndex(nBannerIndex); //perform show view by banner index
							}
						});
						m_mapBannerImg.put(nBannerIndex, imgView);
						// This raises the count that getBannerCount returns, so the scroll wrap
						// and the indicator include the new page.
						m_mulImgTextView.AddOneImage();
					}
					else {
						// An existing page, such as the default at index 0, takes the new file
						// instead of adding a page; it is hidden again if home is not current.
						imgView.ReloadImage(strImagePath);
						if (DYHomeView.ID_MODULE_VIEW != DYSwitchViewManager.get().GetCurModuleViewID()) {
							imgView.AfterHide();
						}
					}
					m_lockImageMap.unlock();
				}
			}
			
			@Override
			public void onFailed(long lMissionID) {
			}
	};

	/***********************************/
	public DYHomeBannerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DYHomeBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DYHomeBannerView(Context context) {
		super(context);
	}
	
	/**
	 * Pages and indicator images are always added together, so this count equals the number of
	 * pages.
	 */
	private int getBannerCount() {
		return m_mulImgTextView.GetImageCount();
	}
		
	/**
	 * Only the first call has any effect; later calls, and their nLevel, are ignored.
	 */
	public void initBanners(int nLevel) {
		if (m_bInitedBanner == false) {
			m_bInitedBanner = true;
			
			m_nLevel = nLevel; //for animate show banner and must defined one level for initial banner 
			
			//initialize position for horizontal scroll view
			m_scrollView = new SGHorizontalScrollView(DYMainActivity.m_mainActivity.getApplicationContext());
			m_scrollView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			addView(m_scrollView);
			m_scrollView.RegisterListener(m_scrollListener);
			m_scrollView.setChangePageOffsetScale(0.15f);	
			m_scrollView.setNotifyToEnd(true);
					
			//initial text indicate for banner image
			m_mulImgTextView = new SGMulImageTextView(DYMainActivity.m_mainActivity.getApplicationContext());
			addView(m_mulImgTextView);
			RelativeLayout.LayoutParams posParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
			// The rules pin the indicator to the bottom-right corner; the margins set below inset
			// it from both edges.
			posParam.addRule(ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
			posParam.addRule(ALIGN_PARENT_RIGHT, LayoutParams.MATCH_PARENT);
			posParam.width = (int)(m_fMulImgTextWidthScale * SGContextFactory.getScreenWidth() + 0.5f);
			posParam.height = (int)(m_fMulImgTextHeightScale * SGContextFactory.getScreenHeight() + 0.5f);
			posParam.bottomMargin = (int)(m_fMulImgTextToBottomScale * SGContextFactory.getScreenHeight() + 0.5f);
			// An equal right margin keeps the indicator the same distance from the bottom and
			// right edges.
			posParam.rightMargin = posParam.bottomMargin;
			m_mulImgTextView.setLayoutParams(posParam);
			m_mulImgTextView.setGravity(Gravity.CENTER);
			m_mulImgTextView.setTextSize(m_fMulImgTextSize);
			m_mulImgTextView.setBackgroundResource(R.layout.mulimage_textview_bk);
			
			//container for banner images inside the scroll view
			m_layoutImgs = new LinearLayout(DYMainActivity.m_mainActivity.getApplicationContext());
			m_layoutImgs.setOrientation(LinearLayout.HORIZONTAL);
			m_layoutImgs.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			m_scrollView.addView(m_layoutImgs);

				// The default page exists before any network image, so the carousel is never empty
				// after init. A banner with index 0 later reloads into this view instead of adding
				// a page.
				SGCustomLoadImageView imgView = new SGCustomLoadImageView(DYMainActivity.m_mainActivity.getApplicationContext());
				imgView.setLayoutParams(new LinearLayout.LayoutParams((int)SGContextFactory.getScreenWidth(), -1));
				imgView.setDrawMode(2);
				m_layoutImgs.addView(imgView);
                imgView.setOnClickListener (new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// If banner 0 has no parameter, DoShowViewByBannerIndex opens the QR
						// download view.
						DoShowViewByBannerIndex(0); //perform show view by banner index
					}
				});
				m_lockImageMap.lock();
				m_mapBannerImg.put(0, imgView);
				m_lockImageMap.unlock();
				m_mulImgTextView.AddOneImage();
				imgView.SetCustomImageID(R.drawable.sc_main_banner, m_nLevel); 
				imgView.AfterShow(); //as for default banner immediately show
		
			//load net image from business logic server 
			updateBanners(); //perform banner update
			
			CommuBannerHandler.get().registerListener(m_listener);
		}
    }

    /**
     * The local file name is taken after the last '/', e.g. "/img/a.png" gives "a.png", and paths
     * without '/' are skipped. The same path always yields the same mission ID, so repeat calls
     * share one pending entry.
     */
    private void downloadImage(SCBannerInfo banner) {
	    if (banner != null) {
		    m_lockDownloadState.lock();
		    	    	
		    String strServerImagePath = banner.getImgPath();
		    int nFileNameIndex = strServerImagePath.lastIndexOf("/");
		    if (nFileNameIndex >= 0) {
			    String strFileName = strServerImagePath.substring(nFileNameIndex + 1);
				
				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
				mission.setMissionID(strServerImagePath.hashCode());
				mission.setHttpAddr(strServerImagePath);
				mission.setLocalDir(DYCacheFactory.get().getBannerImageCacheRoot());
				mission.setLocalName(strFileName);
				mission.setListener(m_bannerImgDownloadListener);
				
				int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission);
				// Same page handling as onFinished, except the new page always calls AfterShow.
				if (1 == nRetStatus) { //image already available in local cache
					m_lockImageMap.lock();
					SGCustomLoadImageView imgView = m_mapBannerImg.get(banner.getIndex());
					if (imgView == null) {
						String strLocalPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
						imgView = new SGCustomLoadImageView(DYMainActivity.m_mainActivity.getApplicationContext());
						imgView.setLayoutParams(new LinearLayout.LayoutParams((int)SGContextFactory.getScreenWidth(), -1));
						imgView.setDrawMode(2);
						m_layoutImgs.addView(imgView);
						imgView.SetCustomImage(0, strLocalPath, m_nLevel); 
						imgView.AfterShow();
						int nBannerIndex = banner.getIndex();
						imgView.setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoShowViewByBannerIndex(nBannerIndex); //perform show view by banner index
							}
						});
						m_mapBannerImg.put(banner.getIndex(), imgView);
						// The image lock is released before AddOneImage on this path.
						m_lockImageMap.unlock();
						m_mulImgTextView.AddOneImage();
					}
					else {
						String strLocalPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
						imgView.ReloadImage(strLocalPath);
						m_lockImageMap.unlock();
					}
				}
				else {
					// Any status other than 1 leaves the banner pending until onFinished receives
					// this mission ID.
					m_mapDownloadBanner.put(Long.valueOf(mission.getMissionID()), banner);
				}
		    }
		    
		    m_lockDownloadState.unlock();
	    }
    }
    
	/**
	 * Re-submits each pending banner with the same mission ID, so a later onFinished still finds
	 * its entry. The whole loop holds the download lock, so onFinished waits for it.
	 */
	private void redownload() {
		m_lockDownloadState.lock();

		Long lMissionID = null;
		SCBannerInfo banner = null;
		String strServerImagePath = null;
		for (Iterator<Long> Iter = m_mapDownloadBanner.keySet().iterator(); Iter.hasNext();) {
			lMissionID = Iter.next();
			banner = m_mapDownloadBanner.get(lMissionID);
			
		    strServerImagePath = banner.getImgPath();
		    int nFileNameIndex = strServerImagePath.lastIndexOf("/");
		    if (nFileNameIndex >= 0) {
			    String strFileName = strServerImagePath.substring(nFileNameIndex + 1);
				
				DownloadImgHandler.DYDownloadImgMissionItem mission = new DownloadImgHandler.DYDownloadImgMissionItem();
				mission.setMissionID(strServerImagePath.hashCode());
				mission.setHttpAddr(strServerImagePath);
				mission.setLocalDir(DYCacheFactory.get().getBannerImageCacheRoot());
				mission.setLocalName(strFileName);
				mission.setListener(m_bannerImgDownloadListener);
				
				int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission);
				if (1 == nRetStatus) { //image already available in local cache
					m_lockImageMap.lock();
					SGCustomLoadImageView imgView = m_mapBannerImg.get(banner.getIndex());
					if (imgView == null) {
						String strLocalPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
						imgView = new SGCustomLoadImageView(DYMainActivity.m_mainActivity.getApplicationContext());
						imgView.setLayoutParams(new LinearLayout.LayoutParams((int)SGContextFactory.getScreenWidth(), -1));
						imgView.setDrawMode(2);
						m_layoutImgs.addView(imgView);
						imgView.SetCustomImage(0, strLocalPath, m_nLevel); 
						imgView.AfterShow();
						int nBannerIndex = banner.getIndex();
					    imgView.setOnClickListener (new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								DoShowViewByBannerIndex(nBannerIndex); //perform show view by banner index
							}
						});
						m_mapBannerImg.put(banner.getIndex(), imgView);
						m_lockImageMap.unlock();
						m_mulImgTextView.AddOneImage();
					}
					else {
						String strLocalPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
						imgView.ReloadImage(strLocalPath);
						m_lockImageMap.unlock();
					}
				}
            }
		}
		
		m_lockDownloadState.unlock();
    }
	
    /**
     * Banners are processed in list order, and each is either shown from cache or queued.
     */
    private void updateBanners() {
    	List<SCBannerInfo> listBanner = CommuBannerHandler.get().getBannerList();
    	SCBannerInfo banner = null;
    	for (int i = 0; i < listBanner.size(); i++) {
	    	banner = listBanner.get(i);
	    	downloadImage(banner); //default download image for banner
	    }
   }
    
    /**
     * Forwards the show event to every page, then retries downloads that are still pending.
     */
    public void afterShow() {
    	m_lockImageMap.lock();
    	for (int nIndex = 0; nIndex < m_mapBannerImg.size(); ++nIndex) {
    		int nBannerIndex = m_mapBannerImg.keyAt(nIndex);
    		SGCustomLoadImageView imageView = m_mapBannerImg.get(nBannerIndex);
    		imageView.AfterShow();
    	}
    	m_lockImageMap.unlock();
    	redownload();
	}
	
    /**
     * The auto-scroll thread stops before the pages are hidden, so it posts no new scroll messages
     * while the view is away.
     */
    public void afterHide() {
        StopAutoScrollThread();
        m_lockImageMap.lock();
    	for (int nIndex = 0; nIndex < m_mapBannerImg.size(); ++nIndex) {
    		int nBannerIndex = m_mapBannerImg.keyAt(nIndex);
    		SGCustomLoadImageView imageView = m_mapBannerImg.get(nBannerIndex);
    		imageView.AfterHide();
    	}
        m_lockImageMap.unlock();
    }
	
    /**
     * The parameter has the form "type@argument". For example, "101@" followed by an address
     * stores that address and opens the web view, as a new module when home is current and as a
     * child otherwise. Other types do nothing, a non-numeric type is caught and printed, and a
     * missing parameter opens the QR view only for index 0.
     */
    private void DoShowViewByBannerIndex(int nBannerIndex) {
    	String strParam = CommuBannerHandler.get().getBannerParamByIndex(nBannerIndex);
    	if ((strParam != null) && (!strParam.isEmpty())) {
	    	String[] arrParam = strParam.split("@");
			if ((arrParam != null) && (arrParam.length >= 1)) {
				try {
					int nViewType = Integer.valueOf(arrParam[0]);
					String strRealParam = "";
					if (arrParam.length >= 2) {
						strRealParam = arrParam[1];
					}
					
			    	switch (nViewType) {
			    	case 101: //web page banner
			    			DYPropertyShowManager.get().setCurShowWebAddr(strRealParam); //set web address
			    			if (DYHomeView.ID_MODULE_VIEW == DYSwitchViewManager.get().GetCurModuleViewID()) { //if current module view is main home
			    				DYSwitchViewManager.get().ShowNewModuleView(DYWebBrowseView.ID_MODULE_VIEW, true);
			    			}
			    			else {
			    				DYSwitchViewManager.get().ShowChildModuleView(DYWebBrowseView.ID_MODULE_VIEW, true);
			    			}
			    		break;
			    	default:
			    		break;
			    	}
		    	}
				catch (Exception exp) {
					exp.printStackTrace();
				}
	    	}
    	}
    	else {
    		if (nBannerIndex == 0) {
    			ShowQRDownloadInfo();
    		}
    	}
    }

    /**
     * The lock gives the scroll thread a consistent read, since plain long fields are not
     * guaranteed atomic in Java.
     */
    private long getPrevAutoScrollTime() {
    	m_lockScrollState.lock();
    	long lRet = m_lPrevAutoScrollTime;
    	m_lockScrollState.unlock();
    	
    	return lRet;
    }
    
    private void updatePrevAutoScrollTime() {
    	m_lockScrollState.lock();
    	m_lPrevAutoScrollTime = SystemClock.uptimeMillis();
    	m_lockScrollState.unlock();
    }
    
    /**
     * Starts at most one thread and resets the timer, so the first auto scroll comes five seconds
     * later.
     */
    public void startAutoScroll() {
    	if (null == m_hScrollThread) {
        	updatePrevAutoScrollTime();
        	m_hScrollThread = new AutoScrollThread();
        	m_hScrollThread.start();
    	}
    }
    
    /**
     * Interrupts the thread, then polls every 10 ms until it has terminated. Setting the field to
     * null afterwards lets startAutoScroll create a fresh thread.
     */
    public void StopAutoScrollThread() {
    	if (m_hScrollThread != null) {
            m_hScrollThread.interrupt();
            while (Thread.State.TERMINATED != m_hScrollThread.getState()) {
                try {
					Thread.sleep(10);
				} 
                catch (InterruptedException e) {
					e.printStackTrace();
				} 
            }
            m_hScrollThread = null;
    	}
    }
    
    /**
     * Checks the clock every 10 ms and posts one scroll message once five seconds have passed
     * since the last change, then restarts the timer. An interrupt ends the loop, whether it
     * arrives during sleep or between checks.
     */
    public class AutoScrollThread extends Thread {
    	@Override
    	public void run() {
    		try {
        		while (!Thread.currentThread().isInterrupted()) {
        			if ((SystemClock.uptimeMillis() - getPrevAutoScrollTime()) >= TIMEINTERVAL_SCROLL_AUTO) {
    			   	    mHandler.sendEmptyMessage(MSG_BANNERVIEW_DOAUTOSCROLL);
    			   	    updatePrevAutoScrollTime();
        			}
    			
        			Thread.sleep(10);
        		}
    		} 
    		catch (InterruptedException e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * Reached only from a click on banner 0 when it has no parameter.
     */
    private void ShowQRDownloadInfo() {
		DYSwitchViewManager.get().ShowNewModuleView(DYDownLoadQRCodeView.ID_MODULE_VIEW);
    }
    
}

/*
 * Shows the detail page of one used-market listing. createModuleView inflates the layout and sizes
 * the title bar, scroll area and bottom call bar from the screen height. forceRefresh then clears
 * the per-listing state and calls refreshData, which reads the current listing from
 * DYPropertyShowManager, fills the texts and lays out up to five picture slots. The author head
 * and each picture keep a download status in m_headInfo and m_attaInfo: 0 not downloaded, 1
 * downloading, 2 done, 3 failed, and 4, which for pictures shows a tap-to-load image. Queued
 * missions are recorded in maps keyed by mission ID, so the two listener objects can find the
 * status entry and the view when a download ends. Where two locks are held, the info lock is
 * always taken before the mission lock.
 */
package com.soldafen.dayuan.moduleviews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.basedata.DYDetailAttaBmpInfo;
import com.soldafen.dayuan.basedata.DYUserHeadBmpInfo;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYAttachInfoManager;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYOtherUserManager;
import com.soldafen.dayuan.envi.DYPropertyShowManager;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.handler.DownloadImgHandler;
import com.soldafen.dayuan.handler.DownloadImgHandler.DYDownloadImgMissionItem;
import com.soldafen.dayuan.handler.DownloadImgHandler.ImageDownloadHandleListener;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.utils.DYUtils;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.util.GeneralUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanUtil;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYUsedMarketDetailView extends DYBaseModuleView
{
	/**
	 * Identifies this view to DYSwitchViewManager. The value comes from the Class object's hash,
	 * so it is fixed only for the life of the process.
	 */
	public static final int ID_MODULE_VIEW = DYUsedMarketDetailView.class.hashCode();
	
	private SGRelativeLayout m_detailRoot = null;
	
	/**
	 * Fraction of the screen height given to the bottom call bar. The scroll area's height is
	 * derived from the same fraction, so changing it keeps the three areas adding up to the full
	 * screen.
	 */
	private float m_fBottomBarHeightScale = 0.0784f;
	/**
	 * Set in afterShowModuleView and passed to the download handler when refreshData queues
	 * pictures. It is false only when the wifi-only-pictures setting is 1 and the device is not on
	 * wifi.
	 */
	private boolean m_bShowPic = true;
	
	/**
	 * Maps a position key (picture index shifted left 32 bits) to the slot view that should
	 * receive that picture, so the thumbnail listener can update it.
	 */
	private Map<Long, SGCustomLoadImageView> m_mapItemThumbImageView = new HashMap<Long, SGCustomLoadImageView>();
	/**
	 * Maps a picture mission ID to its position key. An entry exists only while that mission is
	 * queued; both listener callbacks remove it.
	 */
	private Map<Long, Long> m_mapDownloadMissionToPosition = new HashMap<Long, Long>();
	/**
	 * Maps a head mission ID to the head image address, and marks that the head download is in
	 * flight.
	 */
	private Map<Long, String> m_mapDownloadHeadMissionToHttp = new HashMap<Long, String>();
	/**
	 * Guards the three maps above. It is shared between the UI code and the download callbacks.
	 */
	private ReentrantLock m_lockDownloadMission = new ReentrantLock();
	
	private ScrollView m_mainScroll = null;
	private SGCustomLoadImageView m_imgHead = null;
	private TextView m_txtAlias = null;
	private TextView m_txtDate = null;
	private TextView m_txtType = null;
	private TextView m_txtContent = null;
	private TextView m_txtTradeStatus = null;
	private TextView m_txtPrice = null;
	private TextView m_txtPhone = null;
	private LinearLayout m_layoutBrowseImg = null;
	private ImageView m_imgBrowseCount = null;
	private TextView m_txtBrowseCount = null;
	private ImageView m_imgCallCount = null;
	private TextView m_txtCallCount = null;
	
	
	private DYDetailAttaBmpInfo m_attaInfo = null;
	/**
	 * Guards m_attaInfo, which refreshData replaces and ClearAttaInfo sets to null while download
	 * callbacks may still read it.
	 */
	private ReentrantLock m_lockAttaInfo = new ReentrantLock();
	
	private DYUserHeadBmpInfo m_headInfo = null;
	private ReentrantLock m_lockHeadInfo = new ReentrantLock();
	
	private SGBarView m_titleBar = null;
	private SGBarItem m_backItem = null;
	private Button m_btnCall = null;
	
	private final int m_nBrowseImgVerDiff = 5;
	
	/**
	 * Every message is consumed with no action, since the switch has only a default branch.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			switch (msg.what)
			{
			default:
				break;
			}
			
			return true;
		}
	});
	
	
	public DYUsedMarketDetailView()
	{
		super();
	}
	
	
	/**
	 * Dropping these entries means that any download finishing later finds no mission entry, and
	 * so neither touches a status nor redraws a view of a listing that is no longer shown.
	 */
	private void ClearWaitingDownloadMission()
	{
		m_lockDownloadMission.lock();
		m_mapDownloadMissionToPosition.clear();
		m_mapDownloadHeadMissionToHttp.clear();
		m_mapItemThumbImageView.clear();
		m_lockDownloadMission.unlock();
	}
	
	//抽象函数，创建Module View
	public void createModuleView(Context context)
	{
		m_detailRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_usedmarket_detail, null);
		m_titleBar = (SGBarView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_titlebar);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams();
		// Title bar height is 8.33% of the screen. For example, 1280 px gives 1280*0.0833 = 106.6,
		// plus 0.5 for rounding, truncated to 107.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		m_titleBar.setLayoutParams(layoutParams);
		
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_detail));
		
		m_backItem = new SGBarItem(context);
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		RelativeLayout bottomBar = (RelativeLayout)m_detailRoot.findViewById(R.id.usedmarket_detail_view_bottombar);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)bottomBar.getLayoutParams();
		// Anchors the bar at the bottom edge. For example, with 1280 px the top margin is
		// (int)(1280*0.9216+0.5) = 1180 and the height is (int)(1280*0.0784+0.5) = 100.
		layoutParams1.topMargin = (int)(SGContextFactory.getScreenHeight() * (1.0f - m_fBottomBarHeightScale) + 0.5f);
		layoutParams1.height = (int)(SGContextFactory.getScreenHeight() * m_fBottomBarHeightScale + 0.5f);
		bottomBar.setLayoutParams(layoutParams1);
		
		m_btnCall = (Button)m_detailRoot.findViewById(R.id.usedmarket_detail_view_bottom_call_btn);
		m_btnCall.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				doCallAuthor();
			}
		});
		
		m_mainScroll = (ScrollView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_main_scroll);
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_mainScroll.getLayoutParams();
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
		// The scroll area fills what lies between the two bars. For example, with 1280 px:
		// 1280*(0.9167-0.0784)+0.5 truncates to 1073, and 107+1073+100 = 1280.
		layoutParam.height = (int)(SGContextFactory.getScreenHeight() * (0.9167f - m_fBottomBarHeightScale) + 0.5f);
		
		m_mainScroll.setLayoutParams(layoutParam);
		
		m_imgHead = (SGCustomLoadImageView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_head_img);
		// Puts the head view into its head-image mode before any address is known; UpdateUserHead
		// later fills it.
		m_imgHead.setHeadImage();
		
		m_txtAlias = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_name_text);
		m_txtDate = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_date_text);
		m_txtType = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_type_text);
		m_txtContent = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_content_text);
		m_txtTradeStatus = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_tradestatus_text);
		m_txtPrice = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_price_text);
		m_txtPhone = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_contactphone_text);
		m_layoutBrowseImg = (LinearLayout)m_detailRoot.findViewById(R.id.usedmarket_detail_view_browseimg_layout);
		m_imgBrowseCount = (ImageView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_browsecount_iconimg);
		m_txtBrowseCount = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_browse_count_text);
		m_imgCallCount = (ImageView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_callcount_iconimg);
		m_txtCallCount = (TextView)m_detailRoot.findViewById(R.id.usedmarket_detail_view_call_count_text);
		
		
		
		// The counter icons are set once here; refreshData only rewrites the counter texts.
		m_imgBrowseCount.setImageBitmap(DYGeneralImageRes.get().getOpenCountBitmapImage());
		m_imgCallCount.setImageBitmap(DYGeneralImageRes.get().getCallCountBitmapImage());
	}
	
	//抽象函数，获取modele view的ID
	public int getModuleViewID()
	{
		return ID_MODULE_VIEW;
	}
	
	//抽象函数，获取对应的数值View
	public View getModuleView()
	{
		return m_detailRoot;
	}
	
	//抽象函数，显示module view之后的处理
	public void afterShowModuleView()
	{
		// Re-evaluated on each show, so a change of network or setting takes effect for the next
		// refreshData.
		if (1==SysConfigInfo.get().getOnlyWifiHasPicSetting() 
				&& !SeanUtil.isWifi(DYMainActivity.m_mainActivity) )
		{
			m_bShowPic = false;
		}
		else
			m_bShowPic = true;
		
		m_detailRoot.setShowing(true);
		// Turns off the switch manager's bottom bar while this page, which has its own call bar,
		// is visible.
		DYSwitchViewManager.get().setBottomValid(false);
		m_titleBar.AfterShow();
	}
	
	public void afterShowAnimation()
	{
		
	}
	
	//抽象函数，隐藏module view之后处理
	public void afterHideModuleView()
	{
		m_detailRoot.setShowing(false);
		m_titleBar.AfterHide();
	}
	
	//抽象函数，后退键被按下
	public boolean backBtnPressed()
	{
		ClearWaitingDownloadMission();
		ClearAttaInfo();
		ClearHeadInfo();
		
		m_mainScroll.setVisibility(View.INVISIBLE);
		
		return false;
	}
	
	//抽象函数，强制刷新
	public void forceRefresh()
	{
		// Environment 1 uses the general detail title and environment 2 the own-listing title; any
		// other value keeps the current title.
		if (1==DYPropertyShowManager.get().getCurEnvironment())
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_usedmarket_detail));
		else if (2==DYPropertyShowManager.get().getCurEnvironment())
			m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_my_usedmarket_detail));
		
		m_titleBar.invalidate();
		
		// State is cleared before refreshData, so statuses and mission entries from a previously
		// shown listing cannot leak into the new one.
		ClearWaitingDownloadMission();
		ClearAttaInfo();
		ClearHeadInfo();
		
		m_mainScroll.setVisibility(View.VISIBLE);
		
		refreshData();
	}
	
	private OnBarItemListener m_BarItemListener = new OnBarItemListener()
	{
		public void onBarItemTouched(SGBarItem item)
		{
			// Only the back item reacts. It routes through the switch manager, which is expected
			// to end up in backBtnPressed.
			if (item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		public void onBarItemTouchIn(SGBarItem item)
		{
			
		}

		public void onBarItemTouchOut(SGBarItem item)
		{
			
		}

		public void onBarTitleTouched()
		{
			
		}
	};
	
	/*
	 * 下载图片，回调接口
	 * */
	private ImageDownloadHandleListener m_thumbImgDownloadListener = new ImageDownloadHandleListener()
	{
		
		// Runs when a picture download completes. It takes the atta lock and then the mission
		// lock, the same order refreshData uses, so the two paths cannot deadlock.
		@Override
		public void onFinished(long lMissionID, String strImagePath)
		{
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param != null)
			{
				// Recovers the picture index from the high 32 bits of the position key. For
				// example, key 3<<32 = 12884901888 gives index 3.
				int nAttaIndex = (int)((param&0xFFFFFFFF00000000L) >> 32);
				if (m_attaInfo != null)
				{
					m_attaInfo.setDownloadStatus(nAttaIndex, 2);
					m_attaInfo.setLocalFile(nAttaIndex, strImagePath);
					
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(param);
					if (imgView != null)// 如果能唯一确定这个imgView，则直接设置成透明进入，才能自动返回
					{
						// 这里还是把图片置上，免得多次采样
						imgView.AfterHide();
						
						imgView.setDrawMode(3);
						imgView.SetCustomImage(0, strImagePath, 8);
						
						imgView.AfterShow();
					}
				}
			}
			
			// Removed whether or not a matching entry was found, so each mission ID is resolved at
			// most once.
			m_mapDownloadMissionToPosition.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}
		
		@Override
		public void onFailed(long lMissionID)
		{
			m_lockAttaInfo.lock();
			m_lockDownloadMission.lock();
			
			// 这里作个模拟, lMissionID --》 nAttaIndex
			Long param = m_mapDownloadMissionToPosition.get(lMissionID);
			if (param != null)
			{
				int nAttaIndex = (int)((param&0xFFFFFFFF00000000L) >> 32);
				if (m_attaInfo != null)
				{
					m_attaInfo.setDownloadStatus(nAttaIndex, 3);
					
					SGCustomLoadImageView imgView = m_mapItemThumbImageView.get(param);
					if (imgView != null)
					{
						imgView.setDrawMode(4);
						imgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
					}
				}
			}
			
			m_mapDownloadMissionToPosition.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockAttaInfo.unlock();
		}
	};
	
	private ImageDownloadHandleListener m_headImgDownloadListener = new ImageDownloadHandleListener()
	{
		
		// Runs when the head download completes. It records status 2 and the local path, then
		// redraws the head from that file once per recorded index.
		@Override
		public void onFinished(long lMissionID, String strImagePath)
		{
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null)
			{
				if (m_headInfo != null)
				{
					m_headInfo.setDownloadStatus(2);
					m_headInfo.setHeadLocalFile(strImagePath);
				}
				
				List<Integer> listIndex = m_headInfo.getIndexList();
				if (listIndex != null)
				{
					for (Integer index : listIndex)
					{
						if (m_imgHead != null)
						{
							m_imgHead.setDrawMode(3);
							m_imgHead.SetCustomImage(0, strImagePath, 7);
							
							m_imgHead.AfterShow();
						}
					}
				}
			}
			
			m_mapDownloadHeadMissionToHttp.remove(lMissionID);
			
			m_lockDownloadMission.unlock();
			m_lockHeadInfo.unlock();
		}
		
		@Override
		public void onFailed(long lMissionID)
		{
			m_lockHeadInfo.lock();
			m_lockDownloadMission.lock();
			
			String strHttpFile = m_mapDownloadHeadMissionToHttp.get(lMissionID);
			if (strHttpFile != null)
			{
				// 失败之后赋默认的图片
				if (m_headInfo != null)
				{
					m_headInfo.setDownloadStatus(3);
				}
				
				List<Integer> listIndex = m_headInfo.getIndexList();
				if (listIndex != null)
				{
					for (Integer index : listIndex)
					{
						if (m_imgHead != null)
						{
							m_imgHead.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
							m_imgHead.invalidate();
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
	 * Builds the URL from the configured format and the current listing ID, then queues it with
	 * SCHttpWorker. Returns true only if the mission was accepted; a malformed URL or any other
	 * exception gives false. The server's reply is not awaited.
	 */
	private boolean increaseOpenCount()
	{
		boolean bRet = false;
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseUsedMarketOpenCount(), DYPropertyShowManager.get().getCurUsedMarketID());
		
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			
			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bRet = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Same flow as increaseOpenCount, using the call-count URL format.
	 */
	private boolean increaseCallCount()
	{
		boolean bRet = false;
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseUsedMarketCallCount(), DYPropertyShowManager.get().getCurUsedMarketID());
		
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setRequestType(2);
			
			if (SCHttpWorker.get().addMission(mission, 0))
			{
				bRet = true;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Shows the author's head in imgView. A null or empty address shows the default head.
	 * Otherwise the action follows m_headInfo's download status: queue a download, keep the
	 * default, or load the cached file.
	 */
	private void UpdateUserHead(SGCustomLoadImageView imgView, String strHeadAddr)
	{
		if (strHeadAddr == null || strHeadAddr.isEmpty())
		{
			Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
			// Compares references so the view is reset and redrawn only when it holds a different
			// bitmap.
			if (bmp != imgView.getImage())
			{
				imgView.setImage(bmp);
				imgView.invalidate();
			}
		}
		else
		{
			m_lockHeadInfo.lock();
			// Created lazily, so the first call after ClearHeadInfo starts again from status 0.
			if (m_headInfo == null)
				m_headInfo = new DYUserHeadBmpInfo();
			
			int nStatus = m_headInfo.getDownloadStatus();
			
			switch (nStatus)
			{
			case 0:
			{
				m_lockDownloadMission.lock();
				
				String strTest = m_mapDownloadHeadMissionToHttp.get(strHeadAddr.hashCode());
				if (strTest == null)
				{
					int nFileNameIndex = strHeadAddr.lastIndexOf("/");
					if (nFileNameIndex>=0)
					{
						String strFileName = strHeadAddr.substring(nFileNameIndex + 1);
						
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/head");
						
						DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
						mission.setMissionID(strHeadAddr.hashCode());
						mission.setHttpAddr(strHeadAddr);
						mission.setLocalDir(strLocalDir);
						mission.setLocalName(strFileName);
						mission.setListener(m_headImgDownloadListener);
						
						// A result of 0 means queued, -1 failed, 1 already cached (its path is
						// taken from the view), and 2 maps to status 4. Only the queued case is
						// recorded in the head mission map.
						int nRetStatus = DownloadImgHandler.get().AddHeadMissionToList(mission, imgView);
						if (nRetStatus==0)
						{
							m_headInfo.setDownloadStatus(1);
							m_headInfo.addIndexToList(0);
							
							m_mapDownloadHeadMissionToHttp.put(mission.getMissionID(), strHeadAddr);
						}
						else if (-1==nRetStatus)
						{
							m_headInfo.setDownloadStatus(3);
						}
						else if (1==nRetStatus)
						{
							m_headInfo.setDownloadStatus(2);
							m_headInfo.setHeadLocalFile(imgView.GetCustomImagePath());
						}
						else if (2==nRetStatus)
						{
							m_headInfo.setDownloadStatus(4);
						}
					}
					else
					{
						m_headInfo.setDownloadStatus(3);
						
						imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
						imgView.invalidate();
					}
				}
				
				m_lockDownloadMission.unlock();
				break;
			}
			case 1:
			{
				// While a download is in flight, the default head is shown; the finish callback
				// replaces it later.
				m_lockDownloadMission.lock();
				
				imgView.setImage(DYGeneralImageRes.get().getUserHeadImageBitmap());
				imgView.invalidate();
				
				m_lockDownloadMission.unlock();
				break;
			}
			case 2:
			{
				// The file is already local, so it is loaded straight from m_headInfo's path.
				imgView.setDrawMode(1);
				imgView.SetCustomImage(0, m_headInfo.getHeadLocalFile(), 7);
				imgView.AfterShow();
				break;
			}
			case 3:
			{
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage())
				{
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
			default:
			{
				Bitmap bmp = DYGeneralImageRes.get().getUserHeadImageBitmap();
				if (bmp != imgView.getImage())
				{
					imgView.setImage(bmp);
					imgView.invalidate();
				}
				break;
			}
			}
			
			m_lockHeadInfo.unlock();
		}
	}
	
	@SuppressLint("DefaultLocale")
	private void refreshData()
	{
		// Nothing is drawn when no listing is current. The previous contents then stay on screen.
		SCUsedMarketBaseInfo info = DYPropertyShowManager.get().getCurUsedMarketInfo();
		if (info != null)
		{
			m_mainScroll.scrollTo(0, 0);
			
			// The five slots are rebuilt on each refresh, so views from an earlier listing never
			// receive late callbacks through the thumbnail map.
			m_layoutBrowseImg.removeAllViews();
			
			RelativeLayout[] hostBrowseImgsLayout = new RelativeLayout[5];
			SGCustomLoadImageView[] hostBrowseImgs = new SGCustomLoadImageView[5];
			for (int i=0; i<5; i++)
			{
				hostBrowseImgsLayout[i] = new RelativeLayout(DYMainActivity.m_mainActivity);
				// Slots start at 0x0 with a 5 dp top margin. Only slots with a known attachment
				// size are later resized and made visible.
				LinearLayout.LayoutParams imgLayoutParam = new LinearLayout.LayoutParams(0, 0);
				imgLayoutParam.topMargin = (int)(SeanUtil.dip2px(DYMainActivity.m_mainActivity, 5) + 0.5f);
				hostBrowseImgsLayout[i].setLayoutParams(imgLayoutParam);
				hostBrowseImgsLayout[i].setBackgroundColor(DYMainActivity.m_mainActivity.getResources().getColor(R.drawable.loadingimg_bk_color));
				m_layoutBrowseImg.addView(hostBrowseImgsLayout[i]);
				
				hostBrowseImgs[i] = new SGCustomLoadImageView(DYMainActivity.m_mainActivity);
				hostBrowseImgs[i].setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				hostBrowseImgs[i].setDrawMode(4);
				hostBrowseImgsLayout[i].addView(hostBrowseImgs[i]);
			}
			
			m_lockDownloadMission.lock();
			for (long i=0; i<5; i++)
			{
				// Position key for slot i is i shifted into the high 32 bits, matching the
				// decoding in m_thumbImgDownloadListener.
				Long lIndex = i << 32;
				m_mapItemThumbImageView.put(lIndex, hostBrowseImgs[(int)i]);
			}
			
			m_lockDownloadMission.unlock();
			
			m_imgHead.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					DoShowAuthorInfo();
				}
			});
			
			m_lockAttaInfo.lock();// 先锁定
			// A fresh holder built from the listing's addresses and sizes, so every picture starts
			// at status 0.
			m_attaInfo = new DYDetailAttaBmpInfo(info.getAttaAddrs(), info.getAttaSizes());
			m_lockAttaInfo.unlock();// 解锁
			
			UpdateUserHead(m_imgHead, info.getAuthorHeadAddr());
			m_txtAlias.setText(info.getAuthorAlias());
			m_txtDate.setText(DYUtils.getDateTimeDescByDate(info.getPubDate()));
			
			m_txtType.setText(info.getGoodsTypeDesc());
			m_txtContent.setText(info.getGoodsDesc());
			
			if (2==DYPropertyShowManager.get().getCurEnvironment())
			{
				m_txtTradeStatus.setVisibility(View.VISIBLE);
				m_txtTradeStatus.setText(DYUtils.GetTradeStatusDesc(info.getIsClosed()));
			}
			else
				m_txtTradeStatus.setVisibility(View.GONE);
			
			// An empty price string shows the unknown-price text instead of a blank.
			if (GeneralUtil.IsEmptyString(info.getGoodsPrice()))
				m_txtPrice.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_unknown_price));
			else
				m_txtPrice.setText(info.getGoodsPrice());
			m_txtPhone.setText(info.getContactPhone());
			if (info.getPicCount() > 0)
			{
				m_layoutBrowseImg.setVisibility(View.VISIBLE);
				
				m_lockAttaInfo.lock();
				if (m_attaInfo != null)
				{
					// Each attachment maps to the slot of the same index. A slot whose size or URL
					// is null is hidden.
					for (int i=0; i<m_attaInfo.getAttaCount(); i++)
					{
						RelativeLayout tmpLayout = hostBrowseImgsLayout[i];
						
						Point ptImage = m_attaInfo.getAttaSize(i);
						String strAttaHttpFile = m_attaInfo.getHttpFile(i);
						if (ptImage != null
								&& strAttaHttpFile != null)
						{
							tmpLayout.setVisibility(View.VISIBLE);
							
							LinearLayout.LayoutParams imgLayoutParam = (LinearLayout.LayoutParams)tmpLayout.getLayoutParams();
							// Slots take the pixel size reported for the attachment, so the column
							// of pictures keeps their aspect ratios before the images load.
							imgLayoutParam.width = ptImage.x;
							imgLayoutParam.height = ptImage.y;
							tmpLayout.setLayoutParams(imgLayoutParam);
							
							final SGCustomLoadImageView tmpImgView = hostBrowseImgs[i];
							Long lIndex = ((long)i) << 32;
							final int nTmpAttaIndex = i;
							tmpImgView.setOnClickListener(new OnClickListener()
							{
								
								@Override
								public void onClick(View v)
								{
									m_lockAttaInfo.lock();// 先锁定
									// A tap on a picture still in status 4 queues its download
									// now, through the overload without the show-picture flag. A
									// tap in any other status opens the attachment viewer at that
									// index.
									if (4==m_attaInfo.getDownloadStatus(nTmpAttaIndex))
									{
										m_lockDownloadMission.lock();
										
										Long lTest = m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode());
										if (lTest==null)
										{
											m_mapItemThumbImageView.put(lIndex, tmpImgView);
											int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
											
											if (nFileNameIndex>=0)
											{
												String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
												
												String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
												
												DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
												mission.setMissionID(strAttaHttpFile.hashCode());
												mission.setHttpAddr(strAttaHttpFile);
												mission.setLocalDir(strLocalDir);
												mission.setLocalName(strFileName);
												mission.setListener(m_thumbImgDownloadListener);
												
												int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView);
												if (nRetStatus==0)
												{
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 1);
													m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
												}
												else if (-1==nRetStatus)
												{
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
												}
												else if (1==nRetStatus)
												{
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 2);
													m_attaInfo.setLocalFile(nTmpAttaIndex, tmpImgView.GetCustomImagePath());
												}
												else if (2==nRetStatus)
												{
													m_attaInfo.setDownloadStatus(nTmpAttaIndex, 4);
												}
											}
											else
											{
												tmpImgView.setDrawMode(4);
												tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
												
												m_attaInfo.setDownloadStatus(nTmpAttaIndex, 3);
											}
										}
										m_lockDownloadMission.unlock();
										
										m_lockAttaInfo.unlock();
									}
									else
									{
										// The atta lock is released before DoShowAtta, so the view
										// switch runs without holding it.
										m_lockAttaInfo.unlock();
										DoShowAtta(nTmpAttaIndex);
									}
								}
							});
							
							int nStatus = m_attaInfo.getDownloadStatus(i);
							switch (nStatus)
							{
							case 0: // 未下载
							{
								m_lockDownloadMission.lock();
								
								Long lTest = m_mapDownloadMissionToPosition.get(strAttaHttpFile.hashCode());
								if (lTest==null)
								{
									m_mapItemThumbImageView.put(lIndex, tmpImgView);
									int nFileNameIndex = strAttaHttpFile.lastIndexOf("/");
									
									if (nFileNameIndex>=0)
									{
										String strFileName = strAttaHttpFile.substring(nFileNameIndex + 1);
										
										String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getThumbImageCacheRoot(), "/general");
										
										DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
										mission.setMissionID(strAttaHttpFile.hashCode());
										mission.setHttpAddr(strAttaHttpFile);
										mission.setLocalDir(strLocalDir);
										mission.setLocalName(strFileName);
										mission.setListener(m_thumbImgDownloadListener);
										
										// m_bShowPic is passed here; a result of 2 becomes status
										// 4, and the slot then shows the tap-to-load bitmap on a
										// later refresh.
										int nRetStatus = DownloadImgHandler.get().AddMissionToList(mission, tmpImgView, m_bShowPic);
										if (nRetStatus==0)
										{
											m_attaInfo.setDownloadStatus(i, 1);
											m_mapDownloadMissionToPosition.put(mission.getMissionID(), lIndex);
										}
										else if (-1==nRetStatus)
										{
											m_attaInfo.setDownloadStatus(i, 3);
										}
										else if (1==nRetStatus)
										{
											m_attaInfo.setDownloadStatus(i, 2);
											m_attaInfo.setLocalFile(i, tmpImgView.GetCustomImagePath());
										}
										else if (2==nRetStatus)
										{
											m_attaInfo.setDownloadStatus(i, 4);
										}
									}
									else
									{
										tmpImgView.setDrawMode(4);
										tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
										
										m_attaInfo.setDownloadStatus(i, 3);
									}
								}
								
								m_lockDownloadMission.unlock();
								break;
							}
							case 1: // 下载中
							{
								m_lockDownloadMission.lock();
								
								// The download is already running, so only the slot view is
								// re-registered for the finish callback to draw into.
								m_mapItemThumbImageView.put(lIndex, tmpImgView);
								
								m_lockDownloadMission.unlock();
								
								break;
							}
							case 2: // 下载完毕
							{
								String strTmpLocalFile = m_attaInfo.getLocalFile(i);
								// If the view holds a different path, the file is swapped in with
								// the fade; if it already holds this path, the bitmap is decoded
								// again and set directly.
								if (!strTmpLocalFile.equals(tmpImgView.GetCustomImagePath()))
								{
									tmpImgView.AfterHide();// 设置透明成功后，才能自动返回
									
									tmpImgView.setDrawMode(3);
									tmpImgView.SetCustomImage(0, strTmpLocalFile, 8);
									
									tmpImgView.AfterShow();
								}
								else
								{
									tmpImgView.setDrawMode(3);
									tmpImgView.setImage(SGImageFactory.get().decodeResourceBySafeMode(strTmpLocalFile, 8));
								}
								
								break;
							}
							case 3: // 失败状态
							{
								tmpImgView.setDrawMode(4);
								tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
								break;
							}
							case 4:
							{
								tmpImgView.setDrawMode(4);
								tmpImgView.ReloadImageBitmap(DYGeneralImageRes.get().getClickImageBitmap());
								break;
							}
							}
						}
						else
						{
							tmpLayout.setVisibility(View.GONE);
						}
					}
				}
				
				// Hides the slots left over past the attachment count. For example, 2 attachments
				// hide slots 2, 3 and 4.
				for (int i=m_attaInfo.getAttaCount(); i<5; i++)
				{
					hostBrowseImgsLayout[i].setVisibility(View.GONE);
				}
				
				m_lockAttaInfo.unlock();
			}
			else
			{
				m_layoutBrowseImg.setVisibility(View.GONE);
			}
			
			m_txtCallCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_called_count), info.getCallCount()));
			
			// 这里增加一个增加打开次数的地方
			if (increaseOpenCount())
			{
				info.setOpenCount(info.getOpenCount()+1);
			}
			m_txtBrowseCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_browsed_count), info.getOpenCount()));
		}
	}
	
	
	private void DoShowAuthorInfo()
	{
		SCUsedMarketBaseInfo info = DYPropertyShowManager.get().getCurUsedMarketInfo();
		if (info != null)
		{
			// Tapping one's own head opens the mine page. Any other author is first stored in
			// DYOtherUserManager, which the other-user view reads.
			if (info.getAuthorID().equals(SysConfigInfo.get().GetCurUserID()))// 如果就是自己，则直接跳转到自己的页面
			{
				DYSwitchViewManager.get().ShowChildModuleView(DYMineInfoView.ID_MODULE_VIEW, true);
			}
			else
			{
				DYOtherUserManager.get().setOtherUser(info.getAuthorID(), info.getAuthorAlias(), info.getAuthorHeadAddr());
				
				DYSwitchViewManager.get().ShowChildModuleView(DYOtherUserView.ID_MODULE_VIEW, true);
			}
		}
	}
	
	private void DoShowAtta(int nAttaIndex)
	{
		SCUsedMarketBaseInfo info = DYPropertyShowManager.get().getCurUsedMarketInfo();
		if (info != null)
		{
			// Configures the shared attachment manager with type values, the tapped index and this
			// listing's ID before switching to DYAttachViews, which reads them.
			DYAttachInfoManager.get().SetAttachType(8);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(nAttaIndex);
			DYAttachInfoManager.get().SetAttachThreadID(info.getInfoID());
			
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	private void ClearAttaInfo()
	{
		m_lockAttaInfo.lock();// 先锁定
		m_attaInfo = null;
		m_lockAttaInfo.unlock();// 解锁
	}
	
	private void ClearHeadInfo()
	{
		m_lockHeadInfo.lock();// 先锁定
		m_headInfo = null;
		m_lockHeadInfo.unlock();// 解锁
	}
	
	private void doCallAuthor()
	{
		SCUsedMarketBaseInfo info = DYPropertyShowManager.get().getCurUsedMarketInfo();
		if (info != null)
		{
			// The dialer opens, and the local call count rises, only if the call-count request was
			// queued. ACTION_DIAL only pre-fills the number and does not place the call.
			if (increaseCallCount())
			{
				Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", info.getContactPhone())));
				DYMainActivity.m_mainActivity.startActivity(intentDial);
				
				info.setCallCount(info.getCallCount()+1);
				m_txtCallCount.setText(String.format(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_called_count), info.getCallCount()));
			}
		}
	}
}

/*
 * Shows the detail page of the shop currently held by DYPropertyShowManager, and lets the user
 * call the shop, open its photo gallery or go on to scoring it. createModuleView inflates the
 * layout and sizes each row as a fraction of the screen. After the show animation, a delayed
 * message fills the name, address and score. forceRefresh fills the basic fields, shows a waiting
 * dialog, sets the refreshing flag and queues an HTTP request for the shop's details. The request
 * listener posts the reply to mHandler, which parses it, fills the description and starts the top
 * image download. The download listener then finds the waiting image view by mission ID in a
 * lock-guarded map.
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
import com.soldafen.dayuan.handler.DownloadImgHandler.DYDownloadImgMissionItem;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.soldafen.dayuan.views.DYFiveStarEvaluateView;
import com.soldafen.dayuan.views.DYWaitingDialog;
import com.soldafen.dayuan.views.DYWaitingDialog.DYWaitingListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCShopDetailInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYShopDetailView extends DYBaseModuleView {

    /**
     * Identity hash of the Class object, so the value holds only within one process run and must
     * not be stored. The switch manager and other views use it to address this view.
     */
    public static final int 	ID_MODULE_VIEW = (DYShopDetailView.class.hashCode());
	
    private SGRelativeLayout m_shopDetailRoot = null;
    
    /**
     * Multiplied by screen width to get the top image area's height: 1080 px wide gives
     * (int)(1080*0.5556+0.5) = 600.
     */
    private final float m_fTopImageHeightScale 		= 0.5556f;//顶部图像的高度比例
    /**
     * Also multiplied by screen width: 1080 gives (int)(68.364+0.5) = 68, and the strip is pushed
     * to the image area's bottom edge with topMargin 600-68 = 532.
     */
    private final float m_fTopImageTextHeightScale 	= 0.0633f;//顶部图像文本的高度比例
    
    /**
     * Multiplied by screen height for the name, address, phone and comment rows: 1920 px high
     * gives (int)(122.88+0.5) = 123.
     */
    private final float m_fInfoHeightScale 			= 0.064f;//信息项高度的比例
    /**
     * Width fraction of screen width; the icon height is set equal to it, so the icon is square:
     * 1080 gives (int)(60.048+0.5) = 60.
     */
    private final float m_fAddrImageWidthScale 		= 0.0556f;//细节地址图像的宽度比例
    private final float m_fPhoneImageWidthScale 	= 0.0556f;//电话图像的宽度比例
    /**
     * Width of the star view only, from screen width: 1080 gives (int)(255.636+0.5) = 256.
     */
    private final float m_fFiveStarWidthScale 		= 0.2367f;//星级的宽度比例
    private final float m_fRightArrowImageWidthScale= 0.0533f;//评论右箭头图像的宽度比例
    
    private ScrollView  m_scrollInfo 			= null;
    
    private RelativeLayout m_layoutTopImage 	= null;//点击跳转到相册显示的消息显示区域
    private SGCustomLoadImageView m_imageTop 	= null;//顶部图像View
    private TextView m_txtTop 					= null;//点击跳转到相册显示的消息显示区域
    
    private TextView m_txtName 					= null;//名称为显示控件
    
    private LinearLayout m_layoutAddr 			= null;//地址的显示区域
    private TextView m_txtAddr 					= null;//地址的显示控件
    private SGCustomLoadImageView m_imgAddr 	= null;//地址的显示小图标的显示控件
    
    private LinearLayout m_layoutPhone 			= null;//电话的显示区域
    private SGCustomLoadImageView m_imgPhone 	= null;//电话的显示小图标的显示控件
    private TextView m_txtPhone 				= null;//电话的显示控件
    
    private RelativeLayout m_layoutComment 		= null;//评论的布局
    private DYFiveStarEvaluateView m_fiveStarView = null;
    private TextView m_txtScore 				= null;//平均分、总数的显示控件
    private ImageView m_imgEnterComment 		= null;//进入用户单个评论的图像指示器
    
    private TextView m_txtDesc 					= null;//详细介绍的显示控件
    
    /* 添加对下载到ImageView的处理过程的相关信息 */
    private Map<Long, SGCustomLoadImageView> 		m_mapDownloadMissionToImgView	= new HashMap<Long, SGCustomLoadImageView>();
    private ReentrantLock 							m_lockDownloadMissionToImgView	= new ReentrantLock();
    
    /* 添加顶部titlebar控件显示相关成员 */
    private SGBarView		m_titleBar = null;
    private SGBarItem		m_backItem = null;
    
    /* 添加加载相应进程状态的成员 */
    private boolean					m_bIsRefreshing					= false;
    private ReentrantLock 			m_lockRefreshState 				= new ReentrantLock();
    private DYWaitingDialog			m_waitingDlg					= new DYWaitingDialog();
    
    /**
     * Delay in milliseconds between the end of the show animation and filling the basic fields.
     */
    private final int TIMEINTERVAL_SHOPDETAILVIEW_INITVIEW 		= 260;
    private final int MSG_SHOPDETAILVIEW_INITVIEW 				= 1;//初始化界面状态的消息代码
    private final int MSG_SHOPDETAILVIEW_GETDETAIL_FINISHED 	= 2;//获取详细信息完成后的消息提醒
    private final int MSG_SHOPDETAILVIEW_GETDETAIL_FAILED 		= 3;//获取详细信息失败的提醒
	/**
	 * Built with Handler(Callback) and no Looper, so it is bound to the looper of the thread that
	 * constructs this view. The HTTP callbacks post here so that widget updates run on that
	 * thread.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
			
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
	            case MSG_SHOPDETAILVIEW_INITVIEW:
	            {
	            	UpdateViewInfo();
	            }
	            break;
	            case MSG_SHOPDETAILVIEW_GETDETAIL_FINISHED:
	            {
	            	// A false flag means the waiting dialog was canceled or the request already
	            	// ended, so this late reply is discarded.
	            	if ( !IsRefreshing() )
	            	{	//再也不用这个查询结果了
	            		return false;
	            	}
	            	
	            	// Any parse failure or non-success reply ends the refresh the same way: toast,
	            	// hide the dialog, clear the flag.
	            	SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
	            	if ( retData == null || !retData.isSuccessfulReturn() )
	            	{
	            		ToastUtil.shortShow(R.string.str_fail_get_shop_detail);
	            		DoLoadLogoHide();
	            		setRefreshState(false);
	            		return false;
	            	}
	            	
	            	SCShopDetailInfo detailInfo = (SCShopDetailInfo)retData.getObjectData();
	            	if ( detailInfo == null )
	            	{
	            		ToastUtil.shortShow(R.string.str_fail_get_shop_detail);
	            		DoLoadLogoHide();
	            		setRefreshState(false);
	            		return false;
	            	}
	            	
	            	// The open count lives on the shared base-info object and goes up only after a
	            	// successful detail fetch; a null count counts as 0, so it becomes 1.
	            	SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
	            	if ( shopInfo != null )
	            	{	// 在这里增加阅读次数统计
	            		Integer nOpenCount = shopInfo.getOpenCount();
	            		if ( nOpenCount == null )
	            			nOpenCount = 0;
	            		++nOpenCount;
	            		shopInfo.setOpenCount(nOpenCount);
	            	}
	            	
	            	// The dialog and flag are cleared before the view is filled. The scroll area
	            	// becomes visible only here, because createModuleView and backBtnPressed leave
	            	// it hidden.
	            	DoLoadLogoHide();
            		setRefreshState(false);
            		
	            	UpdateDetailInfo(detailInfo);
	            	m_scrollInfo.setVisibility(View.VISIBLE);
	            	
	            }
	            break;
	            // Reached both from onHttpMissionDone with failure and from onHttpMissionCancel.
	            case MSG_SHOPDETAILVIEW_GETDETAIL_FAILED:
	            {
	            	if ( !IsRefreshing() )
	            	{	//再也不用这个查询结果了
	            		return false;
	            	}
	            	
	            	DoLoadLogoHide();
            		setRefreshState(false);
	            	ToastUtil.shortShow(R.string.str_fail_get_shop_detail);
	            }
	            break;
	            default:
                    break;
            }

            // True marks the message handled. The early false returns let the plain Handler's own
            // handleMessage run, which does nothing here.
            return true;
        }
    });
    
    /**
     * Writes the refresh flag under its lock; it is written from the UI paths and from the dialog
     * cancel listener.
     */
    private void setRefreshState(boolean bIsRefreshing)
    {
    	m_lockRefreshState.lock();
    	{
    		m_bIsRefreshing = bIsRefreshing;
    	}
    	m_lockRefreshState.unlock();
    }
    
    /**
     * Reads the flag under the same lock as setRefreshState.
     */
    private boolean IsRefreshing()
    {
    	boolean bIsRefreshing = false;
    	
    	m_lockRefreshState.lock();
    	{
    		bIsRefreshing = m_bIsRefreshing;
    	}
    	m_lockRefreshState.unlock();
    	
    	return bIsRefreshing;
    }
    
    /**
     * An infoID of 0 selects the default loading text; any other value is used as a string
     * resource ID. The listener's cancel callback ends the refresh and goes back.
     */
    private void DoLoadLogoShow(DYWaitingListener waitingListener, int infoID)
    {
    	if ( infoID == 0 )
    	{
    		m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
    				DYMainActivity.m_mainActivity.getResources().getString(R.string.str_loading_data));
    	}
    	else
    	{
    		m_waitingDlg.start(DYMainActivity.m_mainActivity, true, waitingListener, 
    				DYMainActivity.m_mainActivity.getResources().getString(infoID));
    	}
    }
    private void DoLoadLogoHide()
    {
    	m_waitingDlg.stop();
    }
    
    /**
     * HashMap.put replaces any view already stored under the same ID, so one mission ID maps to at
     * most one view.
     */
    private void AddWaitingDownloadMission(long lMissionID, SGCustomLoadImageView imgView)
    {
    	m_lockDownloadMissionToImgView.lock();
    	{
    		m_mapDownloadMissionToImgView.put(lMissionID, imgView);
    	}
    	m_lockDownloadMissionToImgView.unlock();
    }
    
    private void ClearWaitingDownloadMission()
    {
    	m_lockDownloadMissionToImgView.lock();
    	{
    		m_mapDownloadMissionToImgView.clear();
    	}
    	m_lockDownloadMissionToImgView.unlock();
    }
    
    /**
     * Get and remove happen under one lock hold, so each registered mission resolves at most once;
     * an unknown or already removed ID returns null.
     */
    private SGCustomLoadImageView GetAndRemoveListIndexByDownloadMissionID(long lMissionID)
    {
    	SGCustomLoadImageView imgView = null;
    	
    	m_lockDownloadMissionToImgView.lock();
    	{
    		imgView = m_mapDownloadMissionToImgView.get(lMissionID);
    		m_mapDownloadMissionToImgView.remove(lMissionID);
    	}
    	m_lockDownloadMissionToImgView.unlock();
    	
    	return imgView;
    }
    
    
    @Override
    public void createModuleView(Context context) {
    	// 创建模型界面
        m_shopDetailRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_shop_detail, null);
        
        
        // 对titlebar进行处理
        m_titleBar = (SGBarView)m_shopDetailRoot.findViewById(R.id.shopdetailview_titlebar);
        // Title bar height is 8.33% of screen height: 1920 gives (int)(159.936+0.5) = 160.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_titleBar.getLayoutParams();
        layoutParams.height = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        m_titleBar.setLayoutParams(layoutParams);
        
        m_titleBar.InitParams(m_BarItemListener);
        m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nearby_shops));
        m_backItem = new SGBarItem(context);
        m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
        m_titleBar.AddBarItem(m_backItem, 1);
        
        /* 设置各个Item的高度信息 */
        m_scrollInfo = (ScrollView)m_shopDetailRoot.findViewById(R.id.shopdetailview_scroll);
        RelativeLayout.LayoutParams scrollViewParams 	= (RelativeLayout.LayoutParams)m_scrollInfo.getLayoutParams();
        // The top margin equals the title bar height, so the scroll area starts right under it.
        // The height of 91.67% fills the rest: 1920 gives 1760, and 160+1760 = 1920.
        scrollViewParams.topMargin = (int)(SGContextFactory.getScreenHeight() * 0.0833f + 0.5f);
        scrollViewParams.height = (int)(SGContextFactory.getScreenHeight() * 0.9167f + 0.5f);
        m_scrollInfo.setLayoutParams(scrollViewParams);
        /* 顶部的图像显示区域 */
        m_layoutTopImage = (RelativeLayout)m_shopDetailRoot.findViewById(R.id.shopdetailview_topimage_layout);
        LinearLayout.LayoutParams layoutParamsTopImage	= (LinearLayout.LayoutParams)m_layoutTopImage.getLayoutParams();
        layoutParamsTopImage.height 					= (int)(SGContextFactory.getScreenWidth() * m_fTopImageHeightScale + 0.5f);
        m_layoutTopImage.setLayoutParams(layoutParamsTopImage);
        m_imageTop = (SGCustomLoadImageView)m_shopDetailRoot.findViewById(R.id.shopdetailview_topimage);
        m_imageTop.setDrawMode(4);
        /* 图像底部显示内容的区域 */
        m_txtTop = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_topimage_text);
        RelativeLayout.LayoutParams layoutParamsTopImageText	= (RelativeLayout.LayoutParams)m_txtTop.getLayoutParams();
        layoutParamsTopImageText.height 						= (int)(SGContextFactory.getScreenWidth() * m_fTopImageTextHeightScale + 0.5f);
        // Putting the strip's top at the image area height minus its own height pins it to the
        // image area's bottom edge.
        layoutParamsTopImageText.topMargin 						= layoutParamsTopImage.height - layoutParamsTopImageText.height;
        m_txtTop.setLayoutParams(layoutParamsTopImageText);
        // Tapping the top image opens the shop's photo gallery through DoShowAtta.
        m_layoutTopImage.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		DoShowAtta();
        	}
        });
        /* 名称显示区域 */
        m_txtName = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_name_text);
        LinearLayout.LayoutParams layoutParamsName	= (LinearLayout.LayoutParams)m_txtName.getLayoutParams();
        layoutParamsName.height 					= (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
        m_txtName.setLayoutParams(layoutParamsName);
        /* 地址显示区域 */
        m_layoutAddr = (LinearLayout)m_shopDetailRoot.findViewById(R.id.shopdetailview_addr_layout);
        LinearLayout.LayoutParams layoutParamsAddr	= (LinearLayout.LayoutParams)m_layoutAddr.getLayoutParams();
        layoutParamsAddr.height 					= (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
        m_layoutAddr.setLayoutParams(layoutParamsAddr);
        m_txtAddr = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_addr_text);
        m_imgAddr = (SGCustomLoadImageView)m_shopDetailRoot.findViewById(R.id.shopdetailview_addr_image);
        LinearLayout.LayoutParams layoutParamsAddrImage	= (LinearLayout.LayoutParams)m_imgAddr.getLayoutParams();
        layoutParamsAddrImage.width 					= (int)(SGContextFactory.getScreenWidth() * m_fAddrImageWidthScale + 0.5f);
        // Height copied from width, so the icon stays square at any screen size.
        layoutParamsAddrImage.height 					= layoutParamsAddrImage.width;
        m_imgAddr.setLayoutParams(layoutParamsAddrImage);
        m_imgAddr.setDrawMode(1);
        m_imgAddr.SetCustomImageID(R.drawable.sc_addr_icon, 2);
        // Registering a listener makes the row clickable, but a tap on it does nothing.
        m_layoutAddr.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		// 不做任何跳转
        	}
        });
        /* 电话显示区域 */
        m_layoutPhone = (LinearLayout)m_shopDetailRoot.findViewById(R.id.shopdetailview_phone_layout);
        LinearLayout.LayoutParams layoutParamsPhone	= (LinearLayout.LayoutParams)m_layoutPhone.getLayoutParams();
        layoutParamsPhone.height 					= (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
        m_layoutPhone.setLayoutParams(layoutParamsPhone);
        m_txtPhone = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_phone_text);
        m_imgPhone = (SGCustomLoadImageView)m_shopDetailRoot.findViewById(R.id.shopdetailview_phone_image);
        LinearLayout.LayoutParams layoutParamsPhoneImage	= (LinearLayout.LayoutParams)m_imgPhone.getLayoutParams();
        layoutParamsPhoneImage.width 						= (int)(SGContextFactory.getScreenWidth() * m_fPhoneImageWidthScale + 0.5f);
        layoutParamsPhoneImage.height 						= layoutParamsPhoneImage.width;
        m_imgPhone.setLayoutParams(layoutParamsPhoneImage);
        m_imgPhone.setDrawMode(1);
        m_imgPhone.SetCustomImageID(R.drawable.sc_phone_icon, 2);
        // Tapping the phone row reports the call and opens the dialer through DoCallShop.
        m_layoutPhone.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		DoCallShop();
        	}
        });
        /* 评论显示区域 */
        m_layoutComment = (RelativeLayout)m_shopDetailRoot.findViewById(R.id.shopdetailview_comment_layout);
        LinearLayout.LayoutParams layoutParamsComment	= (LinearLayout.LayoutParams)m_layoutComment.getLayoutParams();
        layoutParamsComment.height						= (int)(SGContextFactory.getScreenHeight() * m_fInfoHeightScale + 0.5f);
        m_layoutComment.setLayoutParams(layoutParamsComment);
        m_fiveStarView = (DYFiveStarEvaluateView)m_shopDetailRoot.findViewById(R.id.shopdetailview_score_fivestarview);
        LinearLayout.LayoutParams layoutParamsFiveStar	= (LinearLayout.LayoutParams)m_fiveStarView.getLayoutParams();
        layoutParamsFiveStar.width 						= (int)(SGContextFactory.getScreenWidth() * m_fFiveStarWidthScale + 0.5f);
        m_fiveStarView.setLayoutParams(layoutParamsFiveStar);
        m_fiveStarView.SetMayChange(false);
        m_txtScore = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_score_value_text);
        m_imgEnterComment = (ImageView)m_shopDetailRoot.findViewById(R.id.shopdetailview_evaluate_enter_img);
        RelativeLayout.LayoutParams layoutParamsInEnterImg	= (RelativeLayout.LayoutParams)m_imgEnterComment.getLayoutParams();
        // The arrow is square, sized from screen width like the icons above.
        layoutParamsInEnterImg.width 						= (int)(SGContextFactory.getScreenWidth() * m_fRightArrowImageWidthScale + 0.5f);
        layoutParamsInEnterImg.height 						= layoutParamsInEnterImg.width;
        m_imgEnterComment.setLayoutParams(layoutParamsInEnterImg);
        m_imgEnterComment.setImageBitmap(DYGeneralImageRes.get().getRightArrowImage());
        // The comment row is enabled only between a successful detail load and the next
        // forceRefresh or back press, so this click fires only then.
        m_layoutComment.setOnClickListener(new View.OnClickListener() {
        	
        	@Override
        	public void onClick(View v) {
        		DoShowCommentInfo();
        	}
        });
        /* 详细介绍显示区域 */
        m_txtDesc = (TextView)m_shopDetailRoot.findViewById(R.id.shopdetailview_desc_text);
        // Hidden until a detail reply arrives; the handler makes it visible.
        m_scrollInfo.setVisibility(View.INVISIBLE);
    }
    /**
     * Runs from the delayed INITVIEW message and fills only name, address and score from the base
     * info; phone and description are set in forceRefresh. The format uses the device's default
     * locale, so the decimal separator follows it: a score of 3.76 with 12 ratings gives "3.8
     * (12)".
     */
    @SuppressLint("DefaultLocale")
	public void UpdateViewInfo()
    {
    	SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
    	if ( shopInfo != null )
    	{
	    	m_txtName.setText(shopInfo.getShopName());
	
	    	m_txtAddr.setText(shopInfo.getShopAddr());
	    	double dScore = shopInfo.getAverageScore();
	    	m_txtScore.setText(String.format("%.1f (%d)", dScore, shopInfo.getScoreCount()));
	    	m_fiveStarView.SetCurSeledStarCount(dScore);
    	}
    }
    /**
     * Fills the description and enables the comment row, then uses only the first '@'-separated
     * attachment address for the top image.
     */
    private void UpdateDetailInfo(SCShopDetailInfo detailInfo)
    {
    	if (detailInfo == null)
    		return;
    	m_txtDesc.setText(detailInfo.getDescription());
    	m_layoutComment.setEnabled(true); // 在这时，允许用户点击评论按钮
		
    	/* 显示顶部图像框的相关内容，只加载第一张图片 */
		String strBrowseAddrs = detailInfo.getBrowseAttachAddr();
		if ( strBrowseAddrs != null )
		{
			// Example: "a/b/p1.jpg@a/b/p2.jpg" gives two entries, and only "a/b/p1.jpg" is used,
			// with file name "p1.jpg". An input of just "@" splits to zero entries, because
			// trailing empty strings are dropped, so nothing below runs, not even the gallery
			// hint. An empty string splits to one empty entry and falls to the default-logo
			// branch.
			String[] arrBrowseAddr = strBrowseAddrs.split("@");
			if ( arrBrowseAddr != null && arrBrowseAddr.length > 0 )
			{
				if ( arrBrowseAddr.length > 0 )
				{
					String strTmpAttaAddr = arrBrowseAddr[0];
					
					int nFileNameIndex = strTmpAttaAddr.lastIndexOf("/");
					if ( nFileNameIndex >= 0 )
					{	//文件名
						String strFileName  = strTmpAttaAddr.substring(nFileNameIndex+1);
						
						// Downloaded images are cached under the browse image root in a "shop"
						// subdirectory, named by the address's last path segment.
						String strLocalDir = String.format("%s/%s", DYCacheFactory.get().getBrowseImageCacheRoot(), "/shop");
						
						// 添加下载请求
						DYDownloadImgMissionItem mission = new DYDownloadImgMissionItem();
		    			// The ID is the address's hashCode, so requests for the same address share
		    			// an ID, and the listener uses it to find the view again.
		    			mission.setMissionID(strTmpAttaAddr.hashCode());
		    			mission.setHttpAddr(strTmpAttaAddr);
		    			mission.setLocalDir(strLocalDir);
		    			mission.setLocalName(strFileName);
						mission.setListener(m_thumbImgDownloadListener);
						
						// Only a return of 0 registers the view to wait for the listener callback;
						// any other result leaves no map entry, and the callback will then be
						// ignored.
						if ( DownloadImgHandler.get().AddMissionToList(mission, m_imageTop) == 0 )
						{
							AddWaitingDownloadMission(mission.getMissionID(), m_imageTop);
						}
					}
					else
					{	// 没有图像时显示默认图像
						// An address with no '/' yields no file name, so the logo bitmap is drawn
						// instead of a downloaded image.
						m_imageTop.AfterHide();
						m_imageTop.SetCustomImage(0, null, 8);
						m_imageTop.setDrawMode(4);
						m_imageTop.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
						
						m_imageTop.invalidate();
					}
				}
				// Set whenever at least one address entry exists, whether or not a download was
				// started.
				m_txtTop.setText(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_click_view_photogallery));
			}
		}
    }
    
    private SGBarView.OnBarItemListener m_BarItemListener = new SGBarView.OnBarItemListener() {
        
        @Override
        public void onBarTitleTouched() {
        }
        
        @Override
        public void onBarItemTouched(SGBarItem barItem) {
            // The back item is the only bar item added, and only it triggers navigation.
            if ( barItem == m_backItem )
            {
            	DYSwitchViewManager.get().DoBackBtnPressed();
            }
        }
        
        @Override
        public void onBarItemTouchOut(SGBarItem item) {
        }
        
        @Override
        public void onBarItemTouchIn(SGBarItem item) {
        }
    };
    
    @Override
    public int getModuleViewID() {
        return ID_MODULE_VIEW;
    }
    
    @Override
    public View getModuleView() {
    	return m_shopDetailRoot;
    }
    
    /**
     * Marks the root as showing, disables the bottom bar and picks the title from the main shop
     * type. Types 1 to 5 each have a title; any other value keeps the title last set.
     */
    @Override
    public void afterShowModuleView() {
    	
    	// 将界面设置为显示状态
    	m_shopDetailRoot.setShowing(true);
    	
    	// 设置底部导航条不可用
    	DYSwitchViewManager.get().setBottomValid(false);
    	
    	// 设置显示的Title，根据各个不同子模块设置不同的显示内容
    	if ( 2 == DYPropertyShowManager.get().getMainShopType() )
    	{
    		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_nearby_shops));
    	}
    	else if ( 1 == DYPropertyShowManager.get().getMainShopType() )
    	{
    		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_mainmodule_household));
    	}
    	else if ( 3 == DYPropertyShowManager.get().getMainShopType() )
    	{
    		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_lock));
    	}
    	else if ( 4 == DYPropertyShowManager.get().getMainShopType() )
    	{
    		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_water_pipe));
    	}
    	else if ( 5 == DYPropertyShowManager.get().getMainShopType() )
    	{
    		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_fixsub_appliance));
    	}
    	
    	m_titleBar.invalidate();
        
    	// 某些控件在显示后需要做一些工作
    	m_titleBar.AfterShow();
    	// Each custom image view gets AfterShow here, and afterHideModuleView calls AfterHide on
    	// the same views.
    	m_imageTop.AfterShow();
    	m_imgAddr.AfterShow();
    	m_imgPhone.AfterShow();
    }
    
    @Override
    public void afterShowAnimation()
    {
    	// The basic fields are filled after the animation rather than during it.
    	mHandler.sendEmptyMessageDelayed(MSG_SHOPDETAILVIEW_INITVIEW, TIMEINTERVAL_SHOPDETAILVIEW_INITVIEW);
    }
    
    @Override
    public void afterHideModuleView() {
    	
    	// 将界面设置为隐藏状态
    	m_shopDetailRoot.setShowing(false);
    	
    	// 某些控件在隐藏时需要做工作
    	m_titleBar.AfterHide();
    	m_imageTop.AfterHide();
    	m_imgAddr.AfterHide();
    	m_imgPhone.AfterHide();
    }
    
    /**
     * Clears every field, resets the stars, disables the comment row and hides the scroll area, so
     * the next shop shown never briefly shows this shop's data.
     */
    @Override
    public boolean backBtnPressed() {
    	
    	// 重置界面相关内容
    	// 顶部的图像框
    	m_imageTop.ReloadImageBitmap(null);
    	m_imageTop.setDrawMode(4);
    	// 名称框
    	m_txtName.setText("");
    	// 地址框
    	m_txtAddr.setText("");
    	// 电话框
    	m_txtPhone.setText("");
    	// 平均评分等
    	m_txtScore.setText("");
    	// 介绍框
    	m_txtDesc.setText("");
    	m_fiveStarView.SetCurSeledStarCount(0.0);
    	m_txtTop.setText("");
    	m_layoutComment.setEnabled(false);
    	m_scrollInfo.setVisibility(View.INVISIBLE);
    	
    	return false;
    }
    
    @SuppressLint("DefaultLocale")
	@Override
    public void	forceRefresh()
    {
    	// A second call while a request is in flight is ignored; with no selected shop nothing
    	// changes.
    	if ( IsRefreshing() )
    		return;
    	
    	// 获取DYPropertyShowManager中存储的shopbase信息
    	SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
    	
    	if ( shopInfo == null )
    		return;

        // 显示基本相关信息
    	m_imageTop.setDrawMode(4);
    	// The logo is shown first, and the downloaded image replaces it only if its download
    	// finishes.
    	m_imageTop.ReloadImageBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
    	m_txtName.setText(shopInfo.getShopName());
    	m_txtAddr.setText(shopInfo.getShopAddr());
    	m_txtPhone.setText(shopInfo.getShopPhone());
    	double dScore = shopInfo.getAverageScore();
    	m_txtScore.setText(String.format("%.1f (%d)", dScore, shopInfo.getScoreCount()));
    	m_fiveStarView.SetCurSeledStarCount(dScore);
    	m_txtDesc.setText(shopInfo.getShopDesc());
    	
    	// 显示等待界面
    	DoLoadLogoShow(m_waitingGetShopDlgListener, 0);
    	// The flag is set only after the dialog starts. If queuing the request fails, both are
    	// undone at once, so no refresh is left waiting for a reply that will never come.
    	setRefreshState(true);
    	
    	// 设置评论的不可用
    	m_layoutComment.setEnabled(false);
    	
        
        // 发起店铺的详细信息请求
    	if ( !DoGetShopDetail(shopInfo.getShopID()) )
    	{
    		setRefreshState(false);
    		DoLoadLogoHide();
    	}
    }
    
    /**
     * The empty finished callback leaves all cleanup to the handler messages.
     */
    private DYWaitingListener m_waitingGetShopDlgListener = new DYWaitingListener() {
	    
		@Override
		public void waitingFinished() {
		}
		
		@Override
		public void waitingCanceled() {
			// Clearing the flag makes the handler drop any reply that arrives after the cancel;
			// then the view navigates back.
			setRefreshState(false);
			DYSwitchViewManager.get().DoBackBtnPressed();
		}
	};
	
	/* 获取店铺的详细信息 */
	private boolean DoGetShopDetail(final long lShopID)
	{
		boolean bSucc = false;
		
		ClearWaitingDownloadMission();
		
		// The configured URL is a format pattern filled with the shop ID. new URL throws on
		// malformed text, which the catch turns into a false return.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetShopDetail(), lShopID);
		
		SCHttpMission mission = new SCHttpMission();
		try 
		{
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
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					// Compares the requested shop with the one shown now, so a reply for a shop
					// the user has already left is discarded before reaching the handler.
					if ( lShopID != DYPropertyShowManager.get().getShopShowID() )
						return;
					if ( succesed )
					{
						// new String(byte[]) decodes with the platform default charset.
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_SHOPDETAILVIEW_GETDETAIL_FINISHED, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_SHOPDETAILVIEW_GETDETAIL_FAILED, null).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					if ( lShopID != DYPropertyShowManager.get().getShopShowID() )
						return;
					mHandler.obtainMessage(MSG_SHOPDETAILVIEW_GETDETAIL_FAILED, null).sendToTarget();
				}
			});
	    	
	    	// Queuing is the only success condition; the request's outcome arrives later through
	    	// the listener.
	    	if ( SCHttpWorker.get().addMission(mission, 0) )
	    	{
	    		bSucc = true;
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bSucc;
	}
	
	/**
	 * Queues a request to raise the shop's server-side call count first. The dialer opens only if
	 * that request was queued and its URL was valid. ACTION_DIAL only prefills the number; the
	 * user still places the call.
	 */
	private void DoCallShop()
	{
		SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
		if ( shopInfo != null )
		{
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfIncreaseShopCallCount(), shopInfo.getShopID());
			SCHttpMission mission = new SCHttpMission();
			try 
			{
				URL httpurl = new URL(strHttpAddr);
				mission.setRequestType(2);
				mission.setHttpUrl(httpurl.toString());
				
				if ( !SCHttpWorker.get().addMission(mission, 0) )
					return;
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
				return;
			}
			
			// 拨打电话本地端的处理
			
			Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse(String.format("tel:%s", shopInfo.getShopPhone())));
			DYMainActivity.m_mainActivity.startActivity(intentDial);
			// Keeps the local count in step with the increment just sent, without waiting for the
			// server.
			shopInfo.setCallCount(shopInfo.getCallCount() + 1); // 本地的拨打电话次数加1
		}
	}
	
	private void DoShowCommentInfo()
	{
		// A user ID of 0 or less means not logged in; the login view opens, with 2 recorded as the
		// module to return to.
		if ( SysConfigInfo.get().GetCurUserID() <= 0 )
		{
			ToastUtil.shortShow(R.string.str_login_before_score);
			DYUserLoginInfoBuffManager.get().setModuleBeforeLogin(2);
			DYSwitchViewManager.get().ShowChildModuleView(DYLoginView.ID_MODULE_VIEW, true);
		}
		else
		{
			// 如果已经在本月给该店铺评过分，则需要阻止其评分
			SCShopBaseInfo shopInfo = DYPropertyShowManager.get().getShopShowInfo();
			Date dtLastScore = shopInfo.getLastScoreDate();
			if ( dtLastScore != null )
			{
				Date curDate = new Date();
				// Year*12+month gives one month index that differs whenever year or month differs:
				// year 10, month 3 gives 123, while year 9, month 3 gives 111. The same month in
				// another year is therefore never blocked.
				int nLastYear = (int)GeneralUtil.getYearNumber(dtLastScore);
				int nLastMonth = nLastYear*12 + (int)GeneralUtil.getMonthNumber(dtLastScore);
				int nThisYear = (int)GeneralUtil.getYearNumber(curDate);
				int nThisMonth = nThisYear*12 + (int)GeneralUtil.getMonthNumber(curDate);
				if ( nLastMonth == nThisMonth )
				{
					ToastUtil.shortShow(R.string.str_scored_thisshop_thismonth);
					return;
				}
			}
			
			DYSwitchViewManager.get().ShowChildModuleView(DYShopScoreView.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Opens the gallery only for a positive shop ID, setting type, switch type, selection index 0
	 * and the shop ID as thread ID before the switch.
	 */
	private void DoShowAtta()
	{
		long lShopID = DYPropertyShowManager.get().getShopShowID();
		if ( lShopID > 0 )
		{
			DYAttachInfoManager.get().SetAttachType(5);
			DYAttachInfoManager.get().SetSwitchAttachType(2);
			DYAttachInfoManager.get().SetAttachSelIndex(0);
			DYAttachInfoManager.get().SetAttachThreadID(lShopID);
			
			DYSwitchViewManager.get().ShowChildModuleView(DYAttachViews.ID_MODULE_VIEW, true);
		}
	}
	
	/**
	 * Both callbacks first take the view out of the map, so a mission that was never registered,
	 * or was cleared by a new request, is ignored.
	 */
	private DownloadImgHandler.ImageDownloadHandleListener m_thumbImgDownloadListener = new DownloadImgHandler.ImageDownloadHandleListener() {
		
		@Override
		public void onFailed(long lMissionID) {
			// On failure the entry is only dropped, and the logo set by forceRefresh stays
			// visible.
			SGCustomLoadImageView imgView = GetAndRemoveListIndexByDownloadMissionID(lMissionID);
        	if ( imgView == null )
        	{	// 找不到对应的处理者
        		return;
        	}
		}
		
		@Override
		public void onFinished(long lMissionID, String strImagePath) {
			SGCustomLoadImageView imgView = GetAndRemoveListIndexByDownloadMissionID(lMissionID);
			if ( imgView == null )
			{	// 找不到对应的处理者
				return;
			}
        	
        	// 给图像进行设置显示
			imgView.AfterHide();
			m_imageTop.setDrawMode(3);
        	imgView.SetCustomImage(0, strImagePath, 8);
        	imgView.AfterShow();
		}
	};
}

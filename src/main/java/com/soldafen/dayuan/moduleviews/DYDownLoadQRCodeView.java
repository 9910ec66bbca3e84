/*
 * Shows a fixed QR code image under a title bar, with a text area across the bottom, and sizes
 * each part as a fraction of the screen height. createModuleView must run first, because it
 * inflates the layout and sets the fields that getModuleView and the show and hide hooks use. The
 * show and hide hooks set the root's showing flag and forward to the image view. Touching the back
 * item goes back through the shared view switcher.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.cyrovan.generalhandler.SGContextFactory;
import com.cyrovan.generalview.SGBarView;
import com.cyrovan.generalview.SGBarView.OnBarItemListener;
import com.cyrovan.generalview.SGBarView.SGBarItem;
import com.cyrovan.generalview.SGCustomLoadImageView;
import com.cyrovan.generalview.SGRelativeLayout;

public class DYDownLoadQRCodeView extends DYBaseModuleView
{
	private SGRelativeLayout m_downloadRoot = null ;
	/**
	 * Fraction of screen height given to the bottom text view; the image above is sized so that it
	 * ends where this view begins.
	 */
	private final float m_fTextViewHeightScale = 0.2f ;
	
	private SGBarView m_titleBar = null ;
	private SGBarItem m_backItem = null ;
	private SGCustomLoadImageView m_imgDownload = null ;
	private TextView m_txtDownload = null ;
	
	/**
	 * Identity hash of the Class object: it is fixed for one process run but not across runs, so
	 * it only serves lookups in memory.
	 */
	public static final int ID_MODULE_VIEW = DYDownLoadQRCodeView.class.hashCode();  
	
	@Override
	public void createModuleView(Context context) 
	{
		m_downloadRoot = (SGRelativeLayout)LayoutInflater.from(context).inflate(R.layout.layout_moduleview_downloadqrcode, null);
		m_titleBar = (SGBarView)m_downloadRoot.findViewById(R.id.download_view_titlebar) ;
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)m_titleBar.getLayoutParams() ;
		// The title bar takes 8.33% of screen height, rounded to the nearest pixel by adding 0.5
		// before truncating; on a 1920-pixel screen 159.94 + 0.5 gives 160.
		layoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f) ;
		m_titleBar.setLayoutParams(layoutParams);
		m_titleBar.InitParams(m_BarItemListener);
		m_titleBar.SetTitle(DYMainActivity.m_mainActivity.getResources().getString(R.string.str_download_code)) ;
		
		//add back bar item
		m_backItem = new SGBarItem(DYMainActivity.m_mainActivity) ;
		m_backItem.SetImageBitmap(DYGeneralImageRes.get().getBackImage(), DYGeneralImageRes.get().getBackImage());
		m_titleBar.AddBarItem(m_backItem, 1);
		
		m_imgDownload = (SGCustomLoadImageView)m_downloadRoot.findViewById(R.id.download_view_img) ;
		RelativeLayout.LayoutParams imgLayoutParams = (RelativeLayout.LayoutParams)m_imgDownload.getLayoutParams() ;
		// The image starts at the title bar's height and spans 71.67%, so it ends at 0.0833 +
		// 0.7167 = 80% of the screen, which is the top of the text view.
		imgLayoutParams.topMargin = (int)(SGContextFactory.getScreenHeight()*0.0833f+0.5f) ;
		imgLayoutParams.height = (int)(SGContextFactory.getScreenHeight()*0.7167f+0.5f) ;
		m_imgDownload.setLayoutParams(imgLayoutParams) ;
		m_imgDownload.SetCustomImageID(R.drawable.sc_ajy_qrcode, 0);
		m_imgDownload.setDrawMode(4);
		
		m_txtDownload = (TextView)m_downloadRoot.findViewById(R.id.download_view_text) ;
		RelativeLayout.LayoutParams layoutParam = (RelativeLayout.LayoutParams)m_txtDownload.getLayoutParams() ;
		// The text view fills the last 20%: on a 1920-pixel screen its top margin is 1536 and its
		// height 384.
		layoutParam.topMargin = (int)(SGContextFactory.getScreenHeight()*(1-m_fTextViewHeightScale)+0.5f) ;
		layoutParam.height = (int)(SGContextFactory.getScreenHeight()*m_fTextViewHeightScale+0.5f) ;
		m_txtDownload.setLayoutParams(layoutParam) ;
	}
	
	@Override
	public int getModuleViewID() 
	{
		return ID_MODULE_VIEW ;
	}

	@Override
	public View getModuleView() 
	{
		return m_downloadRoot;
	}

	@Override
	public void afterShowModuleView() 
	{
		m_downloadRoot.setShowing(true) ;
		
		DYSwitchViewManager.get().setBottomValid(false) ;
		m_imgDownload.AfterShow();
	}
	
	@Override
	public void afterHideModuleView() 
	{
		m_downloadRoot.setShowing(false);
		
		m_imgDownload.AfterHide();
	}
	
	private OnBarItemListener m_BarItemListener = new OnBarItemListener() {
		@Override
		public void onBarItemTouched(SGBarItem item) 
		{
			// Only the back item reacts; touches on other items do nothing.
			if(item == m_backItem)
			{
				DYSwitchViewManager.get().DoBackBtnPressed();
			}
		}

		@Override
		public void onBarItemTouchIn(SGBarItem item) 
		{
		}

		@Override
		public void onBarItemTouchOut(SGBarItem item) 
		{
		}

		@Override
		public void onBarTitleTouched() 
		{
		}
	};
}

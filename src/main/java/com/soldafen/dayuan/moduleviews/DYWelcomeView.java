/*
 * Shows the first-start preview. The four preview images sit side by side in a horizontal scroll,
 * each one screen wide, and lifting the finger snaps the scroll to the nearest page. The enter
 * button records in the local database that the preview was shown. It then opens community
 * selection when no community is set yet, or the home view otherwise.
 */
package com.soldafen.dayuan.moduleviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.cyrovan.generalhandler.SGContextFactory;

/// 首次启动的预览页面
public class DYWelcomeView extends DYBaseModuleView {
	public final static int ID_MODULE_VIEW = DYWelcomeView.class.hashCode();
	
	/**
	 * The images appear left to right in this order, one page each.
	 */
	private final int[] m_arrPreviewIDs = { R.drawable.sc_preview_1, R.drawable.sc_preview_2,
			R.drawable.sc_preview_3, R.drawable.sc_preview_4 };
	
	private RelativeLayout m_welcomeRoot = null;
	private HorizontalScrollView m_scrollPreview = null;
	
	@Override
	public void createModuleView(Context context) {
		m_welcomeRoot = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_moduleview_welcome, null);
		
		// 每页宽度为屏幕宽度
		final int nPageWidth = (int) SGContextFactory.getScreenWidth();
		LinearLayout layoutImgs = (LinearLayout) m_welcomeRoot.findViewById(R.id.preview_imgs_layout);
		for (int nID : m_arrPreviewIDs) {
			ImageView img = new ImageView(context);
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(nID);
			// Each image is exactly one page wide, so page n starts at scroll offset n times the
			// page width.
			layoutImgs.addView(img, new LinearLayout.LayoutParams(nPageWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		
		// 松手后停在最近的一页
		m_scrollPreview = (HorizontalScrollView) m_welcomeRoot.findViewById(R.id.preview_scroll);
		m_scrollPreview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the release is handled. The width check keeps the division below from
				// dividing by zero. Returning true keeps the up event away from the scroll view's
				// own touch handling, so only the snap scroll runs.
				if (event.getAction() == MotionEvent.ACTION_UP && nPageWidth > 0) {
					// Adding half a page rounds to the nearest page. With a width of 1080, scrollX
					// 1700 gives 2240 / 1080 = 2 and scrolls to 2160; scrollX 1500 gives 2040 /
					// 1080 = 1 and scrolls to 1080.
					int nPage = (m_scrollPreview.getScrollX() + nPageWidth / 2) / nPageWidth;
					m_scrollPreview.smoothScrollTo(nPage * nPageWidth, 0);
					return true;
				}
				return false;
			}
		});
		
		Button btnEnter = (Button) m_welcomeRoot.findViewById(R.id.preview_btn_enter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doEnter();
			}
		});
	}
	
	// 进入：记录预览页已显示，继续启动流程
	private void doEnter() {
		// This is recorded before leaving, whichever branch is taken next.
		DYLocalDBHandler.get().updatePreviewPageToShowed();
		// A community ID of zero or less means none is chosen yet; setExitDirect(true) is set
		// before the selection view is shown.
		if (SysConfigInfo.get().getCurCommuID() <= 0) {
			DYSwitchViewManager.get().setExitDirect(true);
			DYSwitchViewManager.get().ShowFirstSelCommuView();
		} else {
			DYSwitchViewManager.get().ShowHomeView(true);
		}
	}
	
	@Override
	public int getModuleViewID() {
		return ID_MODULE_VIEW;
	}
	
	@Override
	public View getModuleView() {
		return m_welcomeRoot;
	}
	
	@Override
	public void afterShowModuleView() {
		DYSwitchViewManager.get().setBottomValid(false);
	}
	
	// 预览页上不响应返回键（否则会在未选小区时进入主页）
	@Override
	public boolean backBtnPressed() {
		return true;
	}
}

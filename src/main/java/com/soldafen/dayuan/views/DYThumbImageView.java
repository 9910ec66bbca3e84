/*
 * An ImageView for one gallery image thumbnail that also records its top and bottom position, so a
 * scrolling container can test whether it is on screen. Loading and showing the thumbnail are
 * separate steps. DoGetThumbImage fills the image's cached bitmap through DYScanSDHandler, and
 * RefreshImageBitmap then puts that bitmap into the view.
 */
package com.soldafen.dayuan.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.soldafen.dayuan.basedata.DYExternalImageDir;
import com.soldafen.dayuan.handler.DYScanSDHandler;

public class DYThumbImageView extends ImageView {

	private int m_nTopPos = 0;
	private int m_nBottomPos = 0;
	private DYExternalImageDir.DYExternalImage m_externalImage;
	
	public DYThumbImageView(Context context) {
		super(context);
	}

	public DYThumbImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DYThumbImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	/**
	 * Shows the cached thumbnail right away when there is one. Otherwise the current drawable
	 * stays until RefreshImageBitmap runs.
	 */
	public void setExternalImage(DYExternalImageDir.DYExternalImage img){
		m_externalImage = img;
		if(m_externalImage.getThumbBitmap() != null){
			setImageBitmap(m_externalImage.getThumbBitmap());
		}
	}
	
	/**
	 * Top and bottom must use the same coordinates as the offset passed to isVisible.
	 */
	public void setPos(int nTopPos, int nBottomPos){
		m_nTopPos = nTopPos;
		m_nBottomPos = nBottomPos;
	}
	
	/**
	 * True when top..bottom overlaps offset..offset+height. For example, height 800 and offset
	 * 1000 give the range 1000..1800, so top 1700 and bottom 1900 count as visible.
	 */
	public boolean isVisible(int nViewHeight, int nYOffset){
		return (m_nTopPos <= nViewHeight + nYOffset) && (m_nBottomPos >= nYOffset);
	}
	
	/**
	 * Loads only when no thumbnail is cached, and does not update the view itself.
	 */
	public void DoGetThumbImage(){
		if(m_externalImage != null){
			if(m_externalImage.getThumbBitmap() == null){
				m_externalImage.setThumbBitmap(DYScanSDHandler.getThumbImageBitmapInSysGallery(m_externalImage.getImageID()));
			}
		}
	}
	
	public void RefreshImageBitmap(){
		setImageBitmap(m_externalImage.getThumbBitmap());
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
	}
}

/*
 * Loads a view's normal and pressed bitmaps through the shared SGImageFactory. Each image comes
 * either from a resource ID or from a file path, and a non-empty path takes precedence over the
 * ID. Every decode and release is keyed by the image source together with the lifetime level.
 * Setters only record the sources; AfterShow decodes the image, and AfterHide or
 * RecycleBitmapResource releases it. The Reload methods set the new image on the view before
 * releasing the old one through the factory.
 */
package com.cyrovan.generalview;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.cyrovan.generalhandler.SGImageFactory;

@SuppressWarnings("unused")
public class SGCustomLoadImageView  extends SGImageView
{
	private Context m_context = null;
	private int     m_nImageID = 0;
	private int     m_nPressedImgID = 0;
	private String  m_strImagePath = null;
	private String  m_strPressedImagePath = null;
	/**
	 * The lifetime level is passed with every decode and recycle call, so both calls use the same
	 * key.
	 */
	private int     m_nLifeLevel = 0;
	private boolean m_bNeedCompress = false;  // default needCompress is false
	
	public SGCustomLoadImageView(Context context) {
		super(context);
		init(context);
	}
	public SGCustomLoadImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public SGCustomLoadImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		m_context = context;
	}
	
	/**
	 * A pressed image exists if it has a nonzero ID or a non-empty path.
	 */
	public boolean havePressedImg() {
		if (m_nPressedImgID != 0 || (m_strPressedImagePath != null && !m_strPressedImagePath.equals(""))) return true;
		return false;
	}
	
	/**
	 * This leaves m_strImagePath as it is, so an earlier non-empty path still overrides the new
	 * ID.
	 */
	public void SetCustomImageID(int nImageID, int nLevel, boolean bNeedCompress) {
		m_nImageID = nImageID;
		m_nLifeLevel = nLevel;
		m_bNeedCompress = bNeedCompress;
	}
	public void SetCustomImageID(int nImageID, int nLevel) {
		this.SetCustomImageID(nImageID, nLevel, false);
	}
	public void SetPressedImageID(int nImageID) {
		m_nPressedImgID = nImageID;
		m_strPressedImagePath = null;
	}
	public void SetCustomImage(int nImageID, String strImagePath, int nLevel)
	{
		this.SetCustomImage(nImageID, strImagePath, nLevel, false);
	}
	
	public String GetCustomImagePath() {
		return this.m_strImagePath;
	}
	
	/**
	 * Resets the inherited drawing rectangles to null along with the new source.
	 */
	public void SetCustomImage(int nImageID, String strImagePath, int nLevel, boolean bNeedCompress) {
		rectScreen = null;
		rectImage = null;
		rectImgDraw = null;
		
		m_nImageID = nImageID;
		m_nLifeLevel = nLevel;
		m_strImagePath = strImagePath;
		m_bNeedCompress = bNeedCompress;
	}
	public void SetPressedImage(String strImagePath) {
		m_strPressedImagePath = strImagePath;
	}
	
	/**
	 * A null or empty path means the resource ID is the source.
	 */
	private boolean isResImage()
	{
		return (m_strImagePath == null || m_strImagePath.equals(""));
	}

	public boolean isFileImage() {
		return (m_strImagePath != null && !m_strImagePath.isEmpty());
	}

	private boolean isPressedResImage() {
		return (m_strPressedImagePath == null || m_strPressedImagePath.equals(""));
	}
	
	/**
	 * With a resource source and ID 0, the image is left as it is, but the view is still
	 * invalidated.
	 */
	public void AfterShow()
	{
		if (isResImage()) {
			if (m_nImageID != 0) {
				setImage(SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nImageID, m_nLifeLevel, m_bNeedCompress));
			}
		}
		else {
			setImage(SGImageFactory.get().decodeResourceBySafeMode(m_strImagePath, m_nLifeLevel, m_bNeedCompress));
		}
		invalidate();
	}
	
	/**
	 * Decodes a bitmap for the current source without setting it on the view; an empty resource ID
	 * returns null.
	 */
	public Bitmap GetBitmap() {
		if (isResImage()) {
			if (m_nImageID == 0) {
				return null;
			}
			return SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nImageID, m_nLifeLevel, m_bNeedCompress);
		}
		else {
			return SGImageFactory.get().decodeResourceBySafeMode(m_strImagePath, m_nLifeLevel, m_bNeedCompress);
		}
	}
	
	public void AfterHide() {
		RecycleBitmapResource();
	}
	
	public void RecycleBitmapResource() {
		if (isResImage()) {
			if (m_nImageID != 0) {
				this.setImage(null);
				SGImageFactory.get().recycleImage(m_nImageID, m_nLifeLevel);
			}
		}
		else {
			this.setImage(null);
			SGImageFactory.get().recycleImage(m_strImagePath, m_nLifeLevel);
		}
	}
	
	/**
	 * A non-empty pressed path wins over the pressed ID, and the ID is only used when it is
	 * positive.
	 */
	public void DoPressDown()
	{
		if (isPressedResImage()) {
			if (m_nPressedImgID > 0) {
				setImage(SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nPressedImgID, m_nLifeLevel, m_bNeedCompress));
				invalidate();
			}
		}
		else {
			setImage(SGImageFactory.get().decodeResourceBySafeMode(m_strPressedImagePath, m_nLifeLevel, m_bNeedCompress));
			invalidate();
		}
	}
	/**
	 * Reloads the normal image and then releases the pressed one. If neither a pressed ID nor a
	 * pressed path is set, nothing changes.
	 */
	public void DoPressUp() {
		if (isPressedResImage()) {
			if (m_nPressedImgID > 0) {
				if (isResImage()) {
					setImage(SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nImageID, m_nLifeLevel, m_bNeedCompress));
				}
				else {
					setImage(SGImageFactory.get().decodeResourceBySafeMode(m_strImagePath, m_nLifeLevel, m_bNeedCompress));
				}
				
				SGImageFactory.get().recycleImage(m_nPressedImgID, m_nLifeLevel);
				invalidate();
			}
		}
		else {
			if (isResImage()) {
				setImage(SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), m_nImageID, m_nLifeLevel, m_bNeedCompress));
			}
			else {
				setImage(SGImageFactory.get().decodeResourceBySafeMode(m_strImagePath, m_nLifeLevel, m_bNeedCompress));
			}
			SGImageFactory.get().recycleImage(m_strPressedImagePath, m_nLifeLevel);
			invalidate();
		}
	}
	
	/**
	 * An ID of 0, or the ID already set, is ignored. Clearing the path afterwards switches the
	 * view to resource mode.
	 */
	public void ReloadImage(int nImageID) {
		if (nImageID != 0 && m_nImageID != nImageID) {
			setImage(SGImageFactory.get().decodeResourceBySafeMode(m_context.getResources(), nImageID, m_nLifeLevel, m_bNeedCompress));
			if (isResImage()) {
				if (m_nImageID > 0) {
					SGImageFactory.get().recycleImage(m_nImageID, m_nLifeLevel);
				}
			}
			else {
				SGImageFactory.get().recycleImage(m_strImagePath, m_nLifeLevel);
			}
			m_nImageID = nImageID;
			m_strImagePath = null;
			invalidate();
		}
	}
	
	public void ReloadImage(String strImagePath)
	{
		ReloadImage(strImagePath, m_nLifeLevel);
	}
	
	/**
	 * The new level is stored first, so both the decode and the release of the old image use it.
	 * The old path is not released when it equals the new path.
	 */
	public void ReloadImage(String strImagePath, int nLifeLevel)
	{
		m_nLifeLevel = nLifeLevel;
		
		setImage(SGImageFactory.get().decodeResourceBySafeMode(strImagePath, m_nLifeLevel, m_bNeedCompress));
		if( isResImage() )
		{
			if( m_nImageID != 0 )
			{
				SGImageFactory.get().recycleImage(m_nImageID, m_nLifeLevel);
			}
		}
		else
		{
			if( m_strImagePath != null && !m_strImagePath.isEmpty() && !m_strImagePath.equals(strImagePath) )
			{
				SGImageFactory.get().recycleImage(m_strImagePath, m_nLifeLevel);
			}
		}
		
		m_nImageID = 0;
		m_strImagePath = strImagePath;
		
		invalidate();
	}
	
	/**
	 * All IDs and paths are cleared, so AfterShow, GetBitmap and RecycleBitmapResource then see a
	 * resource source with ID 0. The first two then leave the bitmap alone, and GetBitmap returns
	 * null.
	 */
	public void ReloadImageBitmap(Bitmap image)
	{
		setImage(image);
		
		if( isResImage() )
		{
			if( m_nImageID != 0 )
			{
				SGImageFactory.get().recycleImage(m_nImageID, m_nLifeLevel);
			}
		}
		else
		{
			if( m_strImagePath != null && !m_strImagePath.isEmpty() )
			{
				SGImageFactory.get().recycleImage(m_strImagePath, m_nLifeLevel);
			}
		}
		
		m_nImageID = 0;
		m_nPressedImgID = 0;
		m_strImagePath = "";
		m_strPressedImagePath = "";
		
		invalidate();
	}
}

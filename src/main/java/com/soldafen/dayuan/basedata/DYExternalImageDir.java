/*
 * Groups images under one directory name and manages their thumbnails lazily. getThumbBitmap
 * builds a thumbnail only for the first image: it asks DYScanSDHandler using that image's id and
 * caches the result on the image. clearSelf recycles every cached thumbnail and nulls it, so the
 * next request fetches it again.
 */
package com.soldafen.dayuan.basedata;

import android.graphics.Bitmap;

import com.soldafen.dayuan.handler.DYScanSDHandler;

import java.util.List;

public class DYExternalImageDir
{
	private String dirName;
	private List<DYExternalImage> imageList;
	
	
	public String getDirName() {
		return dirName;
	}
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	public List<DYExternalImage> getImageList() {
		return imageList;
	}
	public void setImageList(List<DYExternalImage> imageList) {
		this.imageList = imageList;
	}
	public int getImageCount()
	{
		// A list that was never set counts as 0 images.
		return imageList==null ? 0 : imageList.size();
	}
	
	public void clearSelf()
	{
		if(imageList!=null)
		{
			for(DYExternalImage item : imageList)
			{
				if(item != null)
				{
					item.clearSelf();
				}
			}
		}
	}
	public Bitmap getThumbBitmap() 
	{
		Bitmap bitmap = null;
		if(imageList!=null)
		{
			// Only the first entry is used; on an empty, non-null list, get(0) throws
			// IndexOutOfBoundsException.
			DYExternalImage tmpItem = imageList.get(0);
			if(tmpItem != null)
			{
				bitmap = tmpItem.createAndGetThumbBitmap();
			}
		}
		return bitmap;
	}
	
	public static class DYExternalImage{
		private Long imageID;
		private String imagePath;
		private Bitmap thumbBitmap;
		public Long getImageID() {
			return imageID;
		}
		public void setImageID(Long imageID) {
			this.imageID = imageID;
		}
		public String getImagePath() {
			return imagePath;
		}
		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}
		public Bitmap getThumbBitmap() {
			return thumbBitmap;
		}
		public void setThumbBitmap(Bitmap thumbBitmap) {
			this.thumbBitmap = thumbBitmap;
		}
		public Bitmap createAndGetThumbBitmap()
		{
			// A cached bitmap is returned without a new lookup. After clearSelf it is null again,
			// so the next call fetches it anew.
			if(thumbBitmap != null)
			{
				return thumbBitmap;
			}
			thumbBitmap = DYScanSDHandler.getThumbImageBitmapInSysGallery(imageID);
			return thumbBitmap;
		}
		public void clearSelf() {
			if(thumbBitmap != null)
			{
				// recycle frees the pixel memory, and the field is cleared right after it, so a
				// recycled bitmap is never handed out again.
				thumbBitmap.recycle();
				thumbBitmap = null;
			}
		}
	}
}

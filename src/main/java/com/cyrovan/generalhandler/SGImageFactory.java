/*
 * Loads Android bitmaps from files, resources and assets, shrinking large ones, and keeps each
 * decoded bitmap in one of nine lifetime caches so that repeat requests return the same object. A
 * shared instance, created lazily, holds a list of maps indexed by life level. Each map is keyed
 * by file path, asset uri or the resource id written in hex, and every decode and recycle call
 * locks that list. Bitmaps leave the cache only through recycleImage, which removes one entry, or
 * recycleLevels, which clears a level and all higher ones, either directly or later through a
 * delayed Handler message. Two static helpers re-encode an oversized image file as JPEG, either to
 * a new file or over the source.
 */
package com.cyrovan.generalhandler;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;

import com.cyrovan.generalutils.SeanUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends Handler so that delayRecycleLevels can post a delayed message back to itself. The
 * no-argument Handler constructor binds the instance to the Looper of the thread that first calls
 * get(), so that thread must have a Looper.
 */
public class SGImageFactory extends Handler {
	//Genuine basic screen size that develop environment set
	private static final float BASE_SCREEN_WIDTH					= 1280.0f;
	private static final float BASE_SCREEN_HEIGHT					= 720.0f;
	
	//Type of sticker 
	public static final int			STICKER_TYPE_LARGE					= 3;
	public static final int			STICKER_TYPE_MEDIUM					= 2;
	public static final int			STICKER_TYPE_SMALL					= 1;
	
	//Bitmap life circle
	public static final int 		BITMAP_LIFERYCLE_APP				= 0;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_1			= 1;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_2			= 2;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_3			= 3;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_4			= 4;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_5			= 5;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_6			= 6;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_HEAD			= 7;
	public static final int 		BITMAP_LIFERYCLE_LEVEL_MAX			= 8;
	/**
	 * The temporary slot is the last one, so any recycleLevels call with a level from 0 to 8
	 * clears it.
	 */
	public static final int 		BITMAP_LIFERYCLE_LEVEL_TEMP 		= BITMAP_LIFERYCLE_LEVEL_MAX;
	
	private static SGImageFactory 	showImageFactory					= null;
	/**
	 * One map per life level, filled in init. The list index equals the level, so callers must
	 * pass levels 0 to 8.
	 */
	private List<Map<String,Bitmap>> bitmapCache						= new ArrayList<Map<String,Bitmap>>();
	/**
	 * Builds the shared instance on first use and fills its level maps before returning it; later
	 * calls return the same object.
	 */
	public static SGImageFactory get() {
        if (showImageFactory != null) {
            return showImageFactory;
        }
        showImageFactory = new SGImageFactory();
        showImageFactory.init();
        return showImageFactory;
	}
	private void init()
	{
		// The inclusive bound gives nine maps, one for each level from APP (0) to MAX (8).
		for (int index = 0; index <= BITMAP_LIFERYCLE_LEVEL_MAX; ++index)
		{
			bitmapCache.add(new HashMap<String, Bitmap>());
		}
	}
	
	public Bitmap decodeFile(String szImageFilePath)
	{
		return decodeFile(szImageFilePath, BITMAP_LIFERYCLE_APP);
	}
	/**
	 * Returns the cached bitmap for the path if there is one; otherwise decodes the file, shrunk
	 * by how many screens it spans, and caches it. The key is the path alone, so a path first
	 * cached at this level by another method comes back with that method's sampling. The result
	 * stays in the cache: recycling it directly would leave a recycled bitmap for later calls to
	 * return.
	 */
	public Bitmap decodeFile(String szImageFilePath, int nImageLifeLevel)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			// A level past the last slot returns null instead of throwing; a negative level still
			// reaches get and throws.
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageFilePath)) == null)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();			
				// The first pass reads only the dimensions and allocates no pixels.
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(szImageFilePath, opt); 
				if (opt.outWidth > 0 && opt.outHeight > 0)
				{					
					// The image-to-screen ratio is taken per axis, and the larger bucket wins.
					// Example on a 1280x720 screen: a 6000x4000 file exceeds 4 screens in height,
					// so inSampleSize becomes 4 and the result is 1500x1000. When neither axis
					// exceeds twice the screen, the default sample applies and the image decodes
					// at full size.
					float fJxyW = opt.outWidth/SGContextFactory.getScreenWidth();
					float fJxyH = opt.outHeight/SGContextFactory.getScreenHeight();
					if (fJxyW > 8.0f || fJxyH > 8.0f) {
						opt.inSampleSize = 8;
					} else if (fJxyW > 4.0f || fJxyH > 4.0f) {
						opt.inSampleSize = 4;
					} else if (fJxyW > 2.0f || fJxyH > 2.0f) {						
						opt.inSampleSize = 2;						
					}
					// Turns off density scaling and resets the bounds flag so that the second pass
					// allocates pixels.
					opt.inScaled=false;
					opt.inJustDecodeBounds = false;
					retBitmap = BitmapFactory.decodeFile(szImageFilePath, opt);
					// A failed full decode returns before caching, so the next call tries the file
					// again.
					if (retBitmap == null)
						return null;
					currentLevelBitmapCache.put(szImageFilePath, retBitmap);
				}
			}
		}
		// When the bounds pass finds no size, the method reaches this line with null and caches
		// nothing.
		return retBitmap;
	}
	/**
	 * 限定最大的尺寸来读取图片
	 */
	public Bitmap decodeFileWithMaxSize(int maxSize, String szImageFilePath)
	{
		return decodeFileWithMaxSize(maxSize, szImageFilePath, BITMAP_LIFERYCLE_APP);
	}
	/**
	 * Works like decodeFile but measures both axes against maxSize instead of the screen. Example:
	 * maxSize 1000 and a 3000x2000 file give ratios of 3.0 and 2.0, so the sample is 2 and the
	 * result is 1500x1000, which is still larger than maxSize. A maxSize of 0 divides to infinity
	 * and selects 8.
	 */
	public Bitmap decodeFileWithMaxSize(int maxSize, String szImageFilePath, int nImageLifeLevel)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageFilePath)) == null)
			{
				BitmapFactory.Options opt = new BitmapFactory.Options();			
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(szImageFilePath, opt); 
				if (opt.outWidth > 0 && opt.outHeight > 0)
				{					
					float fJxyW = opt.outWidth / (float)maxSize;
					float fJxyH = opt.outHeight / (float)maxSize;
					if (fJxyW > 8.0f || fJxyH > 8.0f) {
						opt.inSampleSize = 8;
					} else if (fJxyW > 4.0f || fJxyH > 4.0f) {
						opt.inSampleSize = 4;
					} else if (fJxyW > 2.0f || fJxyH > 2.0f) {						
						opt.inSampleSize = 2;						
					}
					opt.inScaled=false;
					opt.inJustDecodeBounds = false;
					retBitmap = BitmapFactory.decodeFile(szImageFilePath, opt);
					if (retBitmap == null)
						return null;
					currentLevelBitmapCache.put(szImageFilePath, retBitmap);
				}
			}
		}
		return retBitmap;
	}

	public Bitmap decodeFileOriginal(String szImageFilePath)
	{
		return decodeFileOriginal(szImageFilePath, BITMAP_LIFERYCLE_APP);
	}
	/**
	 * Decodes at full resolution with default options. It shares the path key with decodeFile, so
	 * whichever call caches first decides the pixel size that both return afterwards.
	 */
	public Bitmap decodeFileOriginal(String szImageFilePath, int nImageLifeLevel)
	{
		Bitmap retBitmap = null;
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
		
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageFilePath)) == null)
			{
				
				retBitmap = BitmapFactory.decodeFile(szImageFilePath);
				if (retBitmap == null)
					return null;
				currentLevelBitmapCache.put(szImageFilePath, retBitmap);
				
			}
		}
		
		return retBitmap;
	}
	
	public Bitmap decodeResourceBySafeMode(String szImageFile, int nImageLifeLevel)
	{
		return decodeResourceBySafeMode(szImageFile, nImageLifeLevel, false);	
	}
	/**
	 * Decodes a file path through a FileInputStream in RGB_565, which stores 2 bytes per pixel and
	 * has no alpha. With bNeedCompress, a bounds pass picks a sample size from ComputeSampleSize
	 * so the decoded pixel count stays near the screen's; without it, the image decodes at full
	 * size.
	 */
	public Bitmap decodeResourceBySafeMode(String szImageFile, int nImageLifeLevel, boolean bNeedCompress) 
	{
		Bitmap retBitmap = null;		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageFile)) == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (bNeedCompress) {				
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(szImageFile, opts);
					// A failed bounds pass leaves -1 in both dimensions. Their product of 1 makes
					// the sample size 1.
					opts.inSampleSize = ComputeSampleSize(opts.outWidth, opts.outHeight); 
					opts.inJustDecodeBounds = false;
				}
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				// A 16 KiB scratch buffer for the decoder, allocated anew for each decode.
				opts.inTempStorage=new byte[16*1024];
				InputStream inputStream = null;
				// Open and decode failures are only printed. retBitmap stays null, so the method
				// returns null below and caches nothing.
				try {
					inputStream = new FileInputStream(szImageFile);
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream is closed whether or not decoding succeeded.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				
				currentLevelBitmapCache.put(szImageFile, retBitmap);
			}
		}
		
		return retBitmap;
	}
	/**
	 * Like the compress variant, but the caller chooses the sample size. A value of 4 yields a
	 * quarter of each dimension, and BitmapFactory treats values below 1 as 1. The path is the
	 * cache key, so the sample size matters only for the first decode at this level.
	 */
	public Bitmap decodeResourceBySafeMode(String szImageName, int nImageLifeLevel, int nSampleSize)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageName)) == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = nSampleSize;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage=new byte[16*1024];
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(szImageName);
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				currentLevelBitmapCache.put(szImageName, retBitmap);
			}
		}
		
		return retBitmap;
	}
	/**
	 * Decodes only the resource header to report its size; no pixels are allocated and nothing is
	 * cached.
	 */
	public Point getBmpSize(Resources res, int resId)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, opts);
		Point point = new Point();
		point.set(opts.outWidth, opts.outHeight);
		return point; 
	}
	/**
	 * File counterpart of the header-only read; an unreadable path gives -1 for both coordinates.
	 */
	public Point getBmpSize(String path)
	{
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		Point point = new Point();
		point.set(opts.outWidth, opts.outHeight);
		return point; 
	}
	public Bitmap decodeResourceBySafeMode(Resources res, int resId, int nImageLifeLevel) 
	{
		return decodeResourceBySafeMode(res, resId, nImageLifeLevel, false);
	}
	/**
	 * Resource counterpart of the path decoder. The cache key is the id as eight uppercase hex
	 * digits, so id 255 becomes "0x000000FF", and recycleImage(int) builds the same key. The
	 * bounds pass uses decodeResource, while the pixels come from openRawResource through
	 * decodeStream.
	 */
	public Bitmap decodeResourceBySafeMode(Resources res, int resId, int nImageLifeLevel, boolean bNeedCompress) 
	{
		Bitmap retBitmap = null;
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			String szImageName = String.format("0x%08X", resId);
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageName)) == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				if (bNeedCompress) {
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeResource(res, resId, opts);
					opts.inSampleSize = ComputeSampleSize(opts.outWidth, opts.outHeight); 
					opts.inJustDecodeBounds = false;
				}
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage=new byte[16*1024];
				InputStream inputStream = null;
				try {
					inputStream = res.openRawResource(resId);
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				currentLevelBitmapCache.put(szImageName, retBitmap);
			}
		}
		
		return retBitmap;
	}
	/**
	 * Fixed-sample counterpart for resources. It shares keys with the other resource decoders and
	 * with stretchResource, so whichever caches an id first at a level decides what all of them
	 * return.
	 */
	public Bitmap decodeResourceBySafeMode(Resources res, int resId, int nImageLifeLevel, int nSampleSize)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			String szImageName = String.format("0x%08X", resId);
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageName)) == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inSampleSize = nSampleSize;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage=new byte[16*1024];
				InputStream inputStream = null;
				try {
					inputStream = res.openRawResource(resId);
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				currentLevelBitmapCache.put(szImageName, retBitmap);
			}
		}
		
		return retBitmap;
	}
	/**
	 * Decodes a resource at full size in RGB_565 and caches only a copy, scaled uniformly by the
	 * larger of the two screen-to-1280x720 ratios, so the aspect ratio is kept. Example: a
	 * 1080x1920 screen gives 0.84375 and about 2.67, so a 100x100 image becomes about 267x267.
	 */
	public Bitmap stretchResource(Resources res, int resId, int nImageLifeLevel)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			String szImageName = String.format("0x%08X", resId);
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(szImageName)) == null)
			{
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inTempStorage=new byte[16*1024];
				InputStream inputStream = null;
				try {
					inputStream = res.openRawResource(resId);
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				// BASE_SCREEN_WIDTH and BASE_SCREEN_HEIGHT are floats, so these divisions are done
				// in floating point.
				float fXScreenScale = SGContextFactory.getScreenWidth()/BASE_SCREEN_WIDTH;
				float fYScreenScale = SGContextFactory.getScreenHeight()/BASE_SCREEN_HEIGHT;
				float fBaseScreeScale;
				if (fXScreenScale > fYScreenScale) {
					fBaseScreeScale = fXScreenScale;
				} else {
					fBaseScreeScale = fYScreenScale;
				}
				Matrix mt = new Matrix();
				mt.postScale(fBaseScreeScale, fBaseScreeScale);
				int nBmpWidth = retBitmap.getWidth();
				int nBmpHeight = retBitmap.getHeight();
				// With filter set to true the scaled pixels are smoothed. At a factor of exactly
				// 1, createBitmap can return the source object itself, which the check below
				// allows for.
				Bitmap newBitmap = Bitmap.createBitmap(retBitmap,0,0,nBmpWidth,nBmpHeight,mt,true);
				currentLevelBitmapCache.put(szImageName, newBitmap);
				// Only the scaled copy is cached, so the decoded original is released right after
				// the copy is made, unless the copy is the original itself.
				if (newBitmap != retBitmap)
					retBitmap.recycle();
				retBitmap = newBitmap;
			}
		}
		
		return retBitmap;
	}
	public Bitmap decodeAssetResourceBySafeMode(AssetManager assetsManager, String uri, int nImageLifeLevel)
	{
		return decodeAssetResourceBySafeMode(assetsManager, uri, nImageLifeLevel, false);
	}
	/**
	 * Asset counterpart, keyed by the asset path. The bounds pass consumes the asset stream, so
	 * the stream is closed and reopened before the real decode. Any exception, including one from
	 * the reopen, is printed and gives null.
	 */
	public Bitmap decodeAssetResourceBySafeMode(AssetManager assetsManager, String uri, int nImageLifeLevel, boolean bNeedCompress)
	{
		Bitmap retBitmap = null;
		
		synchronized(bitmapCache) {
			if (bitmapCache.size() <= nImageLifeLevel)
				return null;
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if ((retBitmap = currentLevelBitmapCache.get(uri)) == null)
			{
				InputStream inputStream = null;
				try {
					inputStream = assetsManager.open(uri);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					if (bNeedCompress) {
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(inputStream, null, opts);
						opts.inSampleSize = ComputeSampleSize(opts.outWidth, opts.outHeight); 
						opts.inJustDecodeBounds = false;
						inputStream.close();
						inputStream = assetsManager.open(uri);
					}
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					opts.inPreferredConfig = Bitmap.Config.RGB_565;
					opts.inTempStorage=new byte[16*1024];
					retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if(inputStream != null) {
							inputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (retBitmap == null)
					return null;
				
				currentLevelBitmapCache.put(uri, retBitmap);
			}
		}
		
		return retBitmap;
	}
	
	/**
	 * Returns sqrt(screen pixels / fworkSize), the linear factor at which an area of fworkSize
	 * pixels would fill the screen. Example: a 1280x720 screen and fworkSize 230400 give sqrt(4) =
	 * 2. A value of 0 divides to infinity rather than throwing.
	 */
	public double GetScaling(int fworkSize) {
		double scaleWidth = Math.sqrt((double)SGContextFactory.getScreenWidth() * (double)SGContextFactory.getScreenHeight()
						/(double)fworkSize);
		
		return scaleWidth;
	}
	
	/**
	 * Turns the initial estimate into a BitmapFactory sample size. Up to 8 it rounds up to a power
	 * of two (3 becomes 4, 5 becomes 8); above 8 it rounds up to a multiple of 8 (10 becomes 16).
	 * Example on a 1280x720 screen: 4000x3000 holds about 13.02 screens of pixels, whose square
	 * root of 3.61 rounds up to 4, and 4 stays 4.
	 */
	public static int ComputeSampleSize(double width, double height) {
		int initialSize = ComputeInitialSampleSize(width, height);
		int roundedSize;
		
		if (initialSize <= 8) {
			// An estimate of 0 or 1, as for an image no larger than the screen, leaves 1, so the
			// image decodes at full size.
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		
		return roundedSize;
	}
	
	/**
	 * Finds the smallest integer k for which (w*h)/k² does not exceed the screen's pixel count,
	 * computed as ceil(sqrt(w*h / screen pixels)).
	 */
	private static int ComputeInitialSampleSize(double width, double height) {
		double w = width;
		double h = height;
		
		double dMaxNumOfPixels = (double)SGContextFactory.getScreenWidth() * (double)SGContextFactory.getScreenHeight();
		int lowerBound = (int) Math.ceil(Math.sqrt(w * h / dMaxNumOfPixels));
		
		return lowerBound;
	}
	
	public void recycleImage(int resId)
	{
		recycleImage(resId, BITMAP_LIFERYCLE_APP, false);
	}
	public void recycleImage(int resId, int nImageLifeLevel)
	{
		recycleImage(resId, nImageLifeLevel, false);
	}
	/**
	 * Removes the entry for a resource id at one level and recycles it, using the same hex key
	 * that the resource decoders build. Ids of 0 or below are ignored. The level must be 0 to 8,
	 * because it goes straight to List.get. With bNeedGC set, System.gc() is requested after the
	 * lock is released.
	 */
	public void recycleImage(int resId, int nImageLifeLevel, boolean bNeedGC)
	{
		if(resId > 0) {
			synchronized(bitmapCache) {
				Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
				// An empty level returns early and skips formatting the key.
				if (currentLevelBitmapCache.size() == 0)
				{
					return;
				}
				String szImageName = String.format("0x%08X", resId);
				Bitmap currBitmap = currentLevelBitmapCache.get(szImageName);
				if (currBitmap != null)
				{
					currentLevelBitmapCache.remove(szImageName);
					currBitmap.recycle();
				}
			}
			if (bNeedGC)
			{
				System.gc();
			}
		}
	}
	public void recycleImage(String szImagePath)
	{
		recycleImage(szImagePath, BITMAP_LIFERYCLE_APP, false);
	}
	public void recycleImage(String szImagePath, int nImageLifeLevel)
	{
		recycleImage(szImagePath, nImageLifeLevel, false);
	}
	/**
	 * Counterpart for paths and asset uris; the key must match exactly the string the image was
	 * decoded with. Any reference the caller still holds becomes unusable once the bitmap is
	 * recycled.
	 */
	public void recycleImage(String szImagePath, int nImageLifeLevel, boolean bNeedGC)
	{
		synchronized(bitmapCache) {
			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(nImageLifeLevel);
			if (currentLevelBitmapCache.size() == 0)
			{
				return;
			}
			Bitmap currBitmap = currentLevelBitmapCache.get(szImagePath);
			if (currBitmap != null)
			{
				currentLevelBitmapCache.remove(szImagePath);
				currBitmap.recycle();
			}
		}
		if (bNeedGC)
		{
			System.gc();
		}
	}
	/**
	 * Recycles and clears every cached bitmap in levels nImageLifeLevel through 8, and returns how
	 * many were recycled. Example: 5 clears levels 5, 6, HEAD (7) and TEMP (8) and leaves 0 to 4
	 * untouched. A level above 8 clears nothing and returns 0.
	 */
	public int recycleLevels(int nImageLifeLevel)
	{
		int nRecycleCount = 0;
     	synchronized(bitmapCache) {
    		for (int index = nImageLifeLevel; index <= BITMAP_LIFERYCLE_LEVEL_MAX; ++index)
    		{
    			Map<String, Bitmap> currentLevelBitmapCache = bitmapCache.get(index);
    			if (currentLevelBitmapCache.size() == 0)
    			{
    				continue;
    			}
    			Collection<Bitmap> iBMPCollection = currentLevelBitmapCache.values();
    			for (Bitmap bitmap : iBMPCollection) {
    				bitmap.recycle();
    				++nRecycleCount;
    			}
    			// Cleared after the loop, because removing entries while iterating the values view
    			// would throw ConcurrentModificationException.
    			currentLevelBitmapCache.clear();
    		}
		}
    	
    	return nRecycleCount;
	}
	
	/**
	 * Schedules recycleLevels on this Handler's looper after nDelaySecond seconds, passing the
	 * level as the message code. Each call posts its own message, so two calls lead to two
	 * recycles.
	 */
	public void delayRecycleLevels(int nDelaySecond, int nImageLifeLevel)
	{
		sendEmptyMessageDelayed(nImageLifeLevel, nDelaySecond * 1000);
	}

	@Override
	public void handleMessage(Message msg) {
		recycleLevels(msg.what);
		return;
	}
	
	/**
	 * Shrinks an image file with ComputeSampleSize and writes it as JPEG at quality 100 to
	 * strCachePath/livein<current millis>.jpg, returning the new path. When the sample size is 1,
	 * it returns the source path itself and writes nothing. Any exception, including a failure to
	 * close, gives null. The decoded bitmap is never cached and is recycled before the method
	 * returns.
	 */
	public static String compressImageFile(String fromFilePath, String strCachePath) {
		String strRetPath = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromFilePath, opts);
		opts.inSampleSize = ComputeSampleSize(opts.outWidth, opts.outHeight); 
		opts.inJustDecodeBounds = false;
		if (1 == opts.inSampleSize) {
			//No need to recompress
			strRetPath = fromFilePath;
		} else {
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inTempStorage=new byte[16*1024];
			InputStream inputStream = null;
			FileOutputStream fTempOut = null;
			Bitmap retBitmap = null;
			try {
				inputStream = new FileInputStream(fromFilePath);
				retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				strRetPath = String.format("%s/livein%d.jpg", strCachePath, (new Date()).getTime());
				fTempOut = new FileOutputStream(strRetPath);
				retBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fTempOut);
			} catch (Exception e) {
				strRetPath = null;
				e.printStackTrace();
			} finally {
				try {
					if (inputStream != null) {
						inputStream.close();
					}
					if (fTempOut != null) {
						fTempOut.flush();
						fTempOut.close();
					}
				} catch (IOException e) {
					strRetPath = null;
					e.printStackTrace();
				}
			}
			if (retBitmap != null) {
				retBitmap.recycle();
			}
		}
		return strRetPath;
	}
	/**
	 * Replaces the file at fromFilePath with a shrunk JPEG at quality 100, whatever the original
	 * format. Returns true when no shrinking is needed or the rewrite succeeds, and false when the
	 * decode or the write fails.
	 */
	public static boolean compressImageFileInFile(String fromFilePath) {
		boolean bResult = true;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromFilePath, opts);
		opts.inSampleSize = ComputeSampleSize(opts.outWidth, opts.outHeight); 
		opts.inJustDecodeBounds = false;
		if (1 == opts.inSampleSize) {
			//No need to recompress
			bResult = true;
		} else {
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inTempStorage=new byte[16*1024];
			InputStream inputStream = null;
			Bitmap retBitmap = null;
			try {
				inputStream = new FileInputStream(fromFilePath);
				// The whole image is decoded into memory before the source is deleted. A null
				// result closes the stream and returns false, leaving the file untouched.
				retBitmap = BitmapFactory.decodeStream(inputStream, null, opts);
				if (retBitmap == null) {
					inputStream.close();
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			FileOutputStream fTempOut = null;
			try {
				// The input is closed before the same path is deleted and recreated. The finally
				// block closes it again, which has no effect on an already closed FileInputStream.
				inputStream.close();
				SeanUtil.deleteFile(fromFilePath);
				fTempOut = new FileOutputStream(fromFilePath);
				retBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fTempOut);
			} catch (Exception e) {
				e.printStackTrace();
				bResult = false;
			} finally {
				try {
					inputStream.close();
					if (fTempOut != null) {
						fTempOut.flush();
						fTempOut.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
					bResult = false;
				}
			}
			if (retBitmap != null) {
				retBitmap.recycle();
			}
		}
		return bResult;
	}
}

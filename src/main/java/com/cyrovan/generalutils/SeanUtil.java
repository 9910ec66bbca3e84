/*
 * Static helpers that scale sizes against a 720 px design screen, delegate the Chinese character
 * and Wi-Fi checks, copy and delete files, and derive a device id. The scaling methods read the
 * system display metrics on each call, so they need no Context and keep no state.
 */
package com.cyrovan.generalutils;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.brasarel.util.GeneralUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * General helpers: screen scaling, Chinese characters, Wi-Fi state, files and the device id.
 */
public class SeanUtil
{
	/**
	 * Design screen the server's picture sizes and the fixed sizes refer to: 720 px wide, 360 dp wide.
	 */
	private static final float BASE_SCREEN_WIDTH_PX = 720.0f;
	private static final float BASE_SCREEN_WIDTH_DP = 360.0f;
	
	/**
	 * dp转像素。
	 */
	public static float dip2px(Context context, float dpValue) {
		// Not rounded: with density 2.0, 16 dp gives 32.0 px; density 1.5 gives 24.0.
		final float scale = context.getResources().getDisplayMetrics().density;
		return dpValue * scale;
	}
	
	//本机屏幕宽度与设计屏幕宽度（像素）的比例
	private static float getWidthScale() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Without real metrics the scale is 1, so sizes pass through unchanged instead of
		// collapsing to 0.
		if (dm.widthPixels <= 0)
			return 1.0f;
		// The shorter side is used, so landscape and portrait scale alike; a 1080x1920 screen
		// gives 1080 / 720 = 1.5.
		return Math.min(dm.widthPixels, dm.heightPixels) / BASE_SCREEN_WIDTH_PX;
	}
	
	/**
	 * 按本机屏幕宽度（dp）缩放字号。
	 */
	public static float GetScaleTextSizeOfThisMobile(float fSize) {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		// Guards the division by density; unusable metrics leave the size unchanged.
		if (dm.widthPixels <= 0 || dm.density <= 0)
			return fSize;
		// Example: 1440 px at density 3.5 is about 411.4 dp, so a size of 14 becomes 14 * 411.4 /
		// 360, about 16.0; a 1080 px, density 3 screen gives 360 dp and leaves 14 as is.
		float fWidthDp = Math.min(dm.widthPixels, dm.heightPixels) / dm.density;
		return fSize * fWidthDp / BASE_SCREEN_WIDTH_DP;
	}
	
	/**
	 * 按本机屏幕宽度缩放尺寸（像素）。
	 */
	public static int GetScaleSizeOfThisMobile(int nSize) {
		// Adding 0.5 before the cast rounds positive values half up: 101 at scale 1.5 is 151.5,
		// then 152.
		return (int) (nSize * getWidthScale() + 0.5f);
	}
	
	/**
	 * 按本机屏幕缩放宽度（像素）。
	 */
	public static int GetScaleWidthofThisMobile(int nWidth) {
		return (int) (nWidth * getWidthScale() + 0.5f);
	}
	
	/**
	 * 按本机屏幕缩放高度（像素）。与宽度用同一比例，以保持图片的宽高比。
	 */
	public static int GetScaleHeightofThisMobile(int nHeight) {
		return (int) (nHeight * getWidthScale() + 0.5f);
	}
	
	/**
	 * 判断字符是否为中文（长度限制中按2计）。
	 */
	public static boolean IsChinese(char c) {
		// Delegates to GeneralUtil.IsChinese.
		return GeneralUtil.IsChinese(c);
	}
	
	/**
	 * 当前网络是否为Wi-Fi。
	 */
	public static boolean isWifi(Context context) {
		return SeanNetworkUtil.isWifi(context);
	}
	
	/**
	 * 删除文件。
	 * @return 文件已不存在时返回true
	 */
	public static boolean deleteFile(String strPath) {
		if (null == strPath)
			return false;
		File file = new File(strPath);
		// True when the path no longer exists, either before the call or after a successful
		// delete; false only for a null path or a failed delete.
		return !file.exists() || file.delete();
	}
	
	/**
	 * 复制文件。
	 * @param bRewrite 目标文件已存在时是否覆盖
	 * @return 是否复制成功
	 */
	public static boolean copyfile(File fromFile, File toFile, boolean bRewrite) {
		// The source must be an existing, readable plain file; directories are refused.
		if (!fromFile.exists() || !fromFile.isFile() || !fromFile.canRead())
			return false;
		// An existing target is kept unless bRewrite is set.
		if (toFile.exists() && !bRewrite)
			return false;
		File parent = toFile.getParentFile();
		// Missing parent folders are created first; if that fails, nothing is opened.
		if (null != parent && !parent.exists() && !parent.mkdirs())
			return false;
		
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new FileOutputStream(toFile);
			// Copies in 4 KB chunks; read gives -1 at the end of the file, which ends the loop.
			byte[] buf = new byte[4096];
			int nLen;
			while ((nLen = in.read(buf)) > 0) {
				out.write(buf, 0, nLen);
			}
			return true;
		} catch (Exception e) {
			// Any failure while opening or copying is printed and reported as false.
			e.printStackTrace();
			return false;
		} finally {
			// Both streams are closed whether the copy succeeded or failed.
			try {
				if (null != in)
					in.close();
				if (null != out)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 递归删除目录下的文件。
	 * @param bDeleteRoot 是否同时删除目录本身
	 * @return 0 已删除，1 没有可删除的文件，2 删除失败
	 */
	public static int RecursionDeleteFile(File file, boolean bDeleteRoot) {
		// Returns 1 for a null or missing path.
		if (null == file || !file.exists())
			return 1;
		File[] arrChild = file.listFiles();
		// An empty directory that is to be kept has nothing to delete and also gives 1; for a
		// plain file listFiles gives null but isDirectory is false, so it goes on to be deleted.
		if (file.isDirectory() && (null == arrChild || 0 == arrChild.length) && !bDeleteRoot)
			return 1;
		// Maps the recursive result: full success gives 0, any single failure gives 2.
		return doDeleteFile(file, bDeleteRoot) ? 0 : 2;
	}
	
	/**
	 * Deletes depth first, children before their directory, since a directory can only be deleted
	 * once it is empty.
	 */
	private static boolean doDeleteFile(File file, boolean bDeleteSelf) {
		boolean bRet = true;
		if (file.isDirectory()) {
			File[] arrChild = file.listFiles();
			if (null != arrChild) {
				for (File child : arrChild) {
					// Children are always deleted, even when bDeleteSelf is false for the root; a
					// failure is remembered, and the loop goes on to the remaining children.
					bRet &= doDeleteFile(child, true);
				}
			}
		}
		if (bDeleteSelf)
			bRet &= file.delete();
		return bRet;
	}
	
	/**
	 * 获取设备唯一标识（由ANDROID_ID生成的UUID）。
	 */
	public static String getDevUUID(Context context) {
		// Reads the system ANDROID_ID; a null result is replaced so the byte conversion below has
		// text to work on.
		String strAndroidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (null == strAndroidID)
			strAndroidID = "";
		// A name-based UUID from the bytes, so the same id always yields the same UUID string on
		// this device.
		return UUID.nameUUIDFromBytes(strAndroidID.getBytes()).toString();
	}
}

/*
 * Splits a separator-joined list of attachment addresses and a matching list of size strings into
 * per-position data. It then tracks each attachment's download status and local path by that
 * position. The constructor fills the address array, the sizes and a zeroed status array. Index
 * getters return a fallback (null, or 3 for status) when the index is at or past the end, and the
 * status setter ignores such indices.
 */
package com.soldafen.dayuan.basedata;

import android.graphics.Point;
import android.util.SparseArray;

import com.soldafen.dayuan.utils.DYUtils;
import com.brasarel.bean.SCBitmapRelativeInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: 	DYDetailAttaBmpInfo
 * @Description:心愿详情附件Bitmap对象信息类
 *
 */
public class DYDetailAttaBmpInfo
{
	private int		attaCount;//附件数
	private String	listAttaHttpFile[];//附件http地址列表
	private List<Point> listAttaSize;//附件图片size信息列表
	private SparseArray<String> mapAttaLocalFile;//key值为文件在Adapter中的位置，value为图片附件本地路径
	private int[]	downloadStatus;//附件是否已下载

	public DYDetailAttaBmpInfo(String strAttaAddr, String strAttaSize)
	{
		this.attaCount = 0;
		this.listAttaHttpFile = null;
		this.listAttaSize = new ArrayList<Point>();
		this.mapAttaLocalFile = new SparseArray<String>();
		this.downloadStatus = null;
		
		// If either string is null, the object stays empty: the count is 0 and the status array is
		// null. getDownloadStatus then returns 3 and getHttpFile returns null for every index.
		if (strAttaAddr == null || strAttaSize == null)
		{
			return;
		}

		this.listAttaHttpFile = strAttaAddr.split(SCBitmapRelativeInfo.THUMB_ATTAINFO_SEPERATOR_SIGN);
		this.attaCount = this.listAttaHttpFile.length;
		String[] arrAttaSize = strAttaSize.split(SCBitmapRelativeInfo.THUMB_ATTAINFO_SEPERATOR_SIGN);
		// Sizes are kept only when both strings split into the same count. With three addresses
		// and two sizes, listAttaSize stays empty and getAttaSize returns null for every index.
		if (this.attaCount == arrAttaSize.length)
		{
			for (int i=0; i < arrAttaSize.length; i++)
			{
				this.listAttaSize.add(DYUtils.calcImageSizeOfThisMobile(arrAttaSize[i]));
			}
		}
		
		// There is one status slot per address, and all start at 0.
		this.downloadStatus = new int[this.attaCount];
		for (int i=0; i < this.attaCount; i++)
		{
			this.downloadStatus[i] = 0;
		}
	}
	
	/**
	 * 获取附件的个数
	 * @return Int
	 */
	public int getAttaCount()
	{
		return this.attaCount;
	}
	
	/**
	 * 获取本地对应文件的下载状态
	 * @param nIndex 下载状态数组中的索引位置
	 * @return 下载状态
	 */
	public int getDownloadStatus(int nIndex)
	{
		// Returns 3 when there is no array or the index is at or past the end, whereas the
		// constructor sets every real slot to 0.
		if (this.downloadStatus == null || this.downloadStatus.length <= nIndex)
		{
			return 3;
		}
		return this.downloadStatus[nIndex];
	}
	/**
	 * 设置主题本地对应文件的下载状态
	 * @param nIndex 下载状态数组中的索引位置
	 * @param nStatus 下载状态
	 */
	public void setDownloadStatus(int nIndex, int nStatus)
	{
		if (this.downloadStatus == null || this.downloadStatus.length <= nIndex)
		{
			return;
		}
		this.downloadStatus[nIndex] = nStatus;
	}
	
	/**
	 * 获取远程http文件地址
	 * @param nIndex 下载状态数组中的索引位置
	 * @return 远程http文件地址
	 */
	public String getHttpFile(int nIndex)
	{
		if (this.listAttaHttpFile == null || this.listAttaHttpFile.length <= nIndex)
		{
			return null;
		}
		return this.listAttaHttpFile[nIndex];
	}
	
	/**
	 * 获取本地存储路径地址(若未下载就获取到的是null)
	 * @param nIndex 下载状态数组中的索引位置
	 * @return 本地存储路径地址
	 */
	public String getLocalFile(int nIndex)
	{
		// Returns null for any index never passed to setLocalFile.
		return this.mapAttaLocalFile.get(nIndex);
	}
	
	/**
	 * 获取图片附件的宽*高
	 * @param nIndex 下载状态数组中的索引位置
	 * @return 图片宽高
	 */
	public Point getAttaSize(int nIndex)
	{
		// Falls back to null when the sizes were dropped because the counts differed, or when the
		// index is at or past the end.
		return this.listAttaSize.size() > nIndex ? this.listAttaSize.get(nIndex) : null;
	}

	/**
	 * 设置图片本地存储路径
	 * @param nIndex 下载状态数组中的索引位置
	 * @param strLocalFile 本地存储路径
	 */
	public void setLocalFile(int nIndex, String strLocalFile)
	{
		// Keyed by position in a SparseArray, so indices need not be contiguous, and a later call
		// for the same index replaces the earlier path.
		this.mapAttaLocalFile.put(nIndex, strLocalFile);
	}
}

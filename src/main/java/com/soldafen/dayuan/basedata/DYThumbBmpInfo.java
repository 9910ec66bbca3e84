package com.soldafen.dayuan.basedata;

/**
 * 
 * @ClassName:	DYThumbBmpInfo
 * @Description:主题图片缩略图信息类
 *
 */
public class DYThumbBmpInfo
{
	private String thumbHttpFile = null;//远程http地址(若未下载就是为null)
	private String thumbLocalFile = null;//本地存储路径(若未下载就是为null)
	private int downloadStatus = 0;//是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)

	/**
	 * Only the remote address is given; the status starts at 0 and the local path at null.
	 */
	public DYThumbBmpInfo(String strAttaAddr)
	{
		this.thumbHttpFile = strAttaAddr;
	}
	
	/**
	 * Marks the thumbnail as not downloaded; thumbLocalFile is left unchanged.
	 */
	public void resetDownloadStatus()
	{
		this.downloadStatus = 0;
	}
	/**
	 * 获取是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)
	 * @return Int
	 */
	public int getDownloadStatus()
	{
		return this.downloadStatus;
	}
	/**
	 * 设置是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)
	 * @param nStatus 下载状态
	 */
	public void setDownloadStatus(int nStatus)
	{
		// No range check is made; any int is stored.
		this.downloadStatus = nStatus;
	}
	
	/**
	 * 获取远程http文件地址
	 * @return 远程http文件地址
	 */
	public String getHttpFile()
	{
		return this.thumbHttpFile;
	}
	
	/**
	 * 获取本地存储路径地址(若未下载就是为null)
	 * @return 本地存储路径地址
	 */
	public String getLocalFile()
	{
		return this.thumbLocalFile;
	}

	/**
	 * 设置图片本地存储路径
	 * @param strLocalFile 本地存储路径
	 */
	public void setLocalFile(String strLocalFile)
	{
		this.thumbLocalFile = strLocalFile;
	}
}

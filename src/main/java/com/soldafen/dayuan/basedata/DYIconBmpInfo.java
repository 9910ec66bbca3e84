package com.soldafen.dayuan.basedata;

/**
 * 
 * @ClassName:	DYIconBmpInfo
 * @Description:Icon图片信息类
 *
 */
public class DYIconBmpInfo
{
	private String httpFile;//远程http地址(若未下载就是为null)
	private String localFile;//本地存储路径(若未下载就是为null)
	private int downloadStatus;//是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)

	/**
	 * Only the remote address is given; the object starts with status 0 and no local path.
	 */
	public DYIconBmpInfo(String strIconAddr)
	{
		httpFile = null;
		localFile = null;
		downloadStatus = 0;
		
		this.httpFile = strIconAddr;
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
		// No range check is made; any int is stored as it is.
		this.downloadStatus = nStatus;
	}
	
	/**
	 * 获取远程http文件地址
	 * @return 远程http文件地址
	 */
	public String getHttpFile()
	{
		return this.httpFile;
	}
	
	/**
	 * 获取本地存储路径地址(若未下载就是为null)
	 * @return 本地存储路径地址
	 */
	public String getLocalFile()
	{
		return this.localFile;
	}

	/**
	 * 设置图片本地存储路径
	 * @param strLocalFile 本地存储路径
	 */
	public void setLocalFile(String strLocalFile)
	{
		this.localFile = strLocalFile;
	}
}

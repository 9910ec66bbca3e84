package com.soldafen.dayuan.basedata;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName:	DYUserHeadBmpInfo
 * @Description:	用户头像信息
 *
 */
public class DYUserHeadBmpInfo
{
	private String headLocalFile;//本地存储路径(若未下载就是为null)
	private int downloadStatus;//是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)
	private List<Integer> m_listIndex;//头像图片在每个绑定该bean的holder中的index值存在该list中
	
	
	/**
	 * headLocalFile stays null until setHeadLocalFile is called.
	 */
	public DYUserHeadBmpInfo() 
	{
		downloadStatus = 0;
		m_listIndex = new ArrayList<Integer>();
	}
	
	/**
	 * 获取是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)
	 * @return Int
	 */
	public int getDownloadStatus() 
	{
		return downloadStatus;
	}
	/**
	 * 设置是否已下载(0 - 未下载、 1 - 下载中、 2 - 已下载)
	 * @param downloadStatus 下载状态
	 */
	public void setDownloadStatus(int downloadStatus) 
	{
		this.downloadStatus = downloadStatus;
	}
	/**
	 * 获取本地存储路径地址(若未下载就是为null)
	 * @return 本地存储路径地址
	 */
	public String getHeadLocalFile() 
	{
		return headLocalFile;
	}
	/**
	 * 设置图片本地存储路径
	 * @param headLocalFile 本地存储路径
	 */
	public void setHeadLocalFile(String headLocalFile) 
	{
		this.headLocalFile = headLocalFile;
	}
	
	/**
	 * Adds nIndex only if it is not already present, so each holder index is kept once.
	 */
	public void addIndexToList(int nIndex)
	{
		for(Integer nTmp : m_listIndex)
		{
			if(nTmp.intValue() == nIndex)
				return;
		}
		m_listIndex.add(nIndex);
	}
	
	/**
	 * Returns the list itself, not a copy; changes made by the caller show up here.
	 */
	public List<Integer> getIndexList()
	{
		return m_listIndex;
	}

}

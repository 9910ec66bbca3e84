/*
 * Mutable holder for one uploaded attachment's server file name and picture size, filled through
 * setters after an upload.
 */
package com.soldafen.dayuan.basedata;

/**
 * 
 * @ClassName:	DYTmpAttaAbbrInfo
 * @Description:已上传附件的简要信息（服务器文件名与图片宽高），发帖时作为atta<N>addr/width/height提交
 *
 */
public class DYTmpAttaAbbrInfo
{
	private String httpFileName;//服务器上的文件名
	private int imageWidth;//图片宽度
	private int imageHeight;//图片高度
	
	/**
	 * Spells out the defaults: the name stays null and both sizes stay 0 until set.
	 */
	public DYTmpAttaAbbrInfo()
	{
		httpFileName = null;
		imageWidth = 0;
		imageHeight = 0;
	}
	
	public String getHttpFileName()
	{
		return this.httpFileName;
	}
	public void setHttpFileName(String strFileName)
	{
		this.httpFileName = strFileName;
	}
	
	public int getImageWidth()
	{
		return this.imageWidth;
	}
	public void setImageWidth(int nWidth)
	{
		this.imageWidth = nWidth;
	}
	
	public int getImageHeight()
	{
		return this.imageHeight;
	}
	public void setImageHeight(int nHeight)
	{
		this.imageHeight = nHeight;
	}
}

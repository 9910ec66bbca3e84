/*
 * Holds one bitmap with its local path, id, level, draw mode and a flag marking it as a resource
 * image. Only the downloading flag is guarded by a ReentrantLock: IsRefreshing reads it and
 * RefreshState writes it. The other fields are plain getters and setters with no locking.
 */
package com.soldafen.dayuan.basedata;

import android.graphics.Bitmap;

import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * @ClassName:	DYBitmapInfo
 * @Description:	Bitmap信息对象
 *
 */
public class DYBitmapInfo
{
	private Bitmap		m_bitmap;//Bitmap对象
	private String		m_strPath;//Bitmap对象对应的本地文件路径
	private int 		m_Id;//Bitmap对象的id
	private int		m_level;//该Bitmap对象对应的本地文件路径大小
	private boolean 	m_bDownLoading;
	/**
	 * Stays 0 until setDrawMode is called.
	 */
	private int			m_nDrawMode;
	private boolean		m_bResImage;

	private ReentrantLock m_lockLoading;
	public DYBitmapInfo()
	{
		// A new object starts in the downloading state, so IsRefreshing returns true until
		// RefreshState(false) is called.
		m_bDownLoading = true;
		m_bResImage = false;
		m_lockLoading = new ReentrantLock();
	}
	
	public void RefreshState(boolean bFresh)
	{
		m_lockLoading.lock();
		m_bDownLoading = bFresh;
		m_lockLoading.unlock();
	}
	
	public boolean IsRefreshing()
	{
		boolean bIsRefreshing;
		// The flag is copied into a local while the lock is held, and that copy is returned after
		// the lock is released.
		m_lockLoading.lock();
		bIsRefreshing = m_bDownLoading;
		m_lockLoading.unlock();
		
		return bIsRefreshing;
	}

	public int getDrawMode()
	{
		return m_nDrawMode;
	}

	public void setDrawMode(int nDrawMode)
	{
		m_nDrawMode = nDrawMode;
	}

	public void setResImageType(boolean bRes)
	{
		m_bResImage = bRes;
	}
	
	public boolean IsResImageType()
	{
		return m_bResImage;
	}
	
	public Bitmap getBitmap()
	{
		return m_bitmap;
	}

	public void setBitmap(Bitmap bitmap)
	{
		this.m_bitmap = bitmap;
	}
	
	public String getstrPath()
	{
		return m_strPath;
	}

	public void setstrPath(String strPath)
	{
		this.m_strPath = strPath;
	}

	public void setId(int nId)
	{
		this.m_Id = nId;
	}

	public int getId()
	{
		return m_Id;
	}

	public void setLevel(int nLevel)
	{
		this.m_level = nLevel;
	}

	public int getLevel()
	{
		return m_level;
	}
}

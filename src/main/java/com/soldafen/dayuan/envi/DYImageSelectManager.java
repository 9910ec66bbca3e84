/*
 * Keeps, for each image type, which image IDs the user has picked and the path of the last photo
 * taken, so the choice survives moves between the multi-image picker and other screens. One shared
 * instance holds a map from type to a selection record. setCurSelectImgType chooses the type, and
 * each selection method afterwards works on that type's record; the setters create the record on
 * demand, and the getters return defaults when it does not exist. A static map from image ID to
 * local file path is shared by all types and turns selected IDs into paths. When a photo is added,
 * the current posting view is told so it can show it.
 */
package com.soldafen.dayuan.envi;

import com.soldafen.dayuan.moduleviews.DYBaseModuleView;
import com.soldafen.dayuan.moduleviews.DYPostNewFixView;
import com.soldafen.dayuan.moduleviews.DYPostNewForumThreadView;
import com.soldafen.dayuan.moduleviews.DYPostNewPropertyQAView;
import com.soldafen.dayuan.moduleviews.DYPostNewUsedMarketInfoView;
import com.soldafen.dayuan.moduleviews.DYPostNewUserActivityView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYImageSelectManager 
{
	/**
	 * Upper bound on selected attachments; the constructor fixes it at 5 and afterwards it is only
	 * read.
	 */
	private int m_nCurMaxAttachCount;		
	/**
	 * Key into m_mapSelectInfo that picks the record every selection method uses; starts at 0.
	 */
	private int m_nType;
	private int m_nMinImageWidth;
	private int m_nMinImageHeight;
	/**
	 * One selection record per image type, created lazily; reached only while m_lockSeledMap is
	 * held.
	 */
	private Map<Integer,LIImageSelectInfoItem> m_mapSelectInfo; 
	private int   m_nCurSelectIndex;		//选中的缩略图编号
	/**
	 * Shared by all types and records; addNewTakePhotoToSel fills it and getCurSeledImagePath
	 * reads it, so an ID selected under one type resolves to the same path under another.
	 */
	static public Map<Long,String> m_mapImagIDToPath = new HashMap<Long, String>();
	
	//按类型进行｛在多图选择的Activity和其他界面跳转时，存储如头像和论坛帖子等不同的image的选择情况｝
	private static class LIImageSelectInfoItem
	{		
	    /**
	     * Selected IDs in the order they were added; duplicates are kept, since add does not check
	     * membership.
	     */
	    private List<Long> m_listSeledImage;
	    private ReentrantLock m_lockSeledImage;
	    private String m_strCurTakePhotoPath;
	    
	    /**
	     * A new record starts with no selection and an empty photo path, so its path getter
	     * returns "" rather than null.
	     */
	    public LIImageSelectInfoItem()
	    {
	    	m_listSeledImage = new LinkedList<Long>();
	    	m_lockSeledImage = new ReentrantLock();
	    	m_strCurTakePhotoPath = "";
	    }
	    
	    //获取目前已经选中的image的个数
	    public int getCurSeledImageCount(){
	    	int nRet;
	    	m_lockSeledImage.lock();
	    	nRet = m_listSeledImage.size();
	    	m_lockSeledImage.unlock();
	    	return nRet;
	    }
	    
	    //获取目前保存的已经选中的image的列表
	    public List<Long> getCurSeledImageList(){
	    	List<Long> ret;
	    	m_lockSeledImage.lock();
	    	// Hands back the record's own list, not a copy, so later changes by the caller or by
	    	// this record are seen by both sides.
	    	ret = m_listSeledImage;
	    	m_lockSeledImage.unlock();
	    	return ret;
	    }
	    
	    //获取目前保存的拍照图片路径
	    public String getCurTakePhotoImagePath(){
	    	String strRet;
	    	m_lockSeledImage.lock();
	    	strRet = m_strCurTakePhotoPath;
	    	m_lockSeledImage.unlock();
	    	return strRet;
	    }
	    
	    //设置拍照图片路径
	    public void setCurTakePhotoImagePath(String strPath){
	    	m_lockSeledImage.lock();
	    	m_strCurTakePhotoPath = strPath;
	    	m_lockSeledImage.unlock();
	    }
	    
	    //获取目前保存的已经选中的image的本地图片路径
	    public List<String> getCurSeledImagePath() {
	    	List<String> ret = new ArrayList<String>();
	    	
	    	m_lockSeledImage.lock();
	    	// Paths are looked up in selection order; an ID with no path or an empty path is
	    	// skipped, so the result can be shorter than the ID list, e.g. IDs [7, 9] with only 7
	    	// mapped give one path.
	    	Iterator iter = m_listSeledImage.iterator();
	    	while (iter.hasNext()) {
				Long lImageID = (Long) iter.next();
				String strPath = m_mapImagIDToPath.get(lImageID);
				if (strPath != null && !strPath.isEmpty()) {
					ret.add(strPath);
				}
			}
	    	m_lockSeledImage.unlock();
	    	
	    	return ret;
	    }
	    
	    //保存任意数据并选中
	    public void setCurSeledImageList(List<Long> list){
	    	// Replaces the whole selection. The argument must not be this record's own list,
	    	// because clear() runs first and would empty it before addAll copies from it.
	    	m_lockSeledImage.lock();
	    	
	    	m_listSeledImage.clear();
	    	m_listSeledImage.addAll(list);
	    	
	    	m_lockSeledImage.unlock();
	    }
	    
	    //任意选中一张seledImage数据
	    public void addOneImageToSeledList(Long lImageID){
	    	m_lockSeledImage.lock();
	    	
	    	m_listSeledImage.add(lImageID);
	    	
	    	m_lockSeledImage.unlock();
	    }
	    
	    //清楚选中image
	    public void clearSeledImageList() {
	    	m_lockSeledImage.lock();
	    	m_listSeledImage.clear();
	    	m_lockSeledImage.unlock();
	    }

	    //删除第i个数据
	    public void removeSeledImageByIndex(int nIndex) {
	    	m_lockSeledImage.lock();
	    	
	    	// An index at or past the end is ignored; e.g. with three images, index 3 changes
	    	// nothing. remove(int) removes by position, not by ID value.
	    	if (nIndex < m_listSeledImage.size()) {
	    		m_listSeledImage.remove(nIndex);
	    	}
	    	
	    	m_lockSeledImage.unlock();
	    }

	    //获取保存在本地的该类型图片并加入以前选择的表中
	    public void addNewTakePhotoToSel(long lImageID,String strFileName){
	    	// IDs of zero or below are ignored. Otherwise the ID is appended and its file name
	    	// stored in the shared path map before the view is told, so the map already holds it
	    	// when AddNewPhoto runs.
	    	if (lImageID > 0)
	    	{
	    		addOneImageToSeledList(lImageID);
	    		
	    		//将文件名保存到文件表里
	    		m_mapImagIDToPath.put(lImageID, strFileName);	    		
	    		
	    		//主要是对不同的视图界面，添加同一张照片
	    		DYBaseModuleView moduleView = DYSwitchViewManager.get().GetCurModuleView();
				// Only the five posting views below are told of the new photo; with any other
				// current view, or none, the photo is only stored in the selection.
				if(moduleView!=null){
					//重新刷新布局管理器中图片显示信息
					if (DYPostNewFixView.ID_MODULE_VIEW == moduleView.getModuleViewID())
					((DYPostNewFixView)moduleView).AddNewPhoto(lImageID);
					else if(DYPostNewForumThreadView.ID_MODULE_VIEW==moduleView.getModuleViewID())
					((DYPostNewForumThreadView)moduleView).AddNewPhoto(lImageID);
					else if(DYPostNewUsedMarketInfoView.ID_MODULE_VIEW==moduleView.getModuleViewID())
					((DYPostNewUsedMarketInfoView)moduleView).AddNewPhoto(lImageID);
					else if(DYPostNewUserActivityView.ID_MODULE_VIEW==moduleView.getModuleViewID())
					((DYPostNewUserActivityView)moduleView).AddNewPhoto(lImageID);
					else if(DYPostNewPropertyQAView.ID_MODULE_VIEW==moduleView.getModuleViewID())
					((DYPostNewPropertyQAView)moduleView).AddNewPhoto(lImageID);
				}
	    	}
	    }
	}
	
	/**
	 * Created on the first call to get() and reused afterwards.
	 */
	private static DYImageSelectManager imageSelectManager = null;
	
	/**
	 * Starts with type 0, no minimum size, at most 5 attachments and thumbnail index 0; no record
	 * exists yet for type 0.
	 */
	private DYImageSelectManager()
	{
		m_nCurMaxAttachCount = 5;
		m_nType = 0;
		m_nMinImageWidth = 0;
		m_nMinImageHeight = 0;
		
		m_mapSelectInfo = new HashMap<Integer, LIImageSelectInfoItem>();
		
		m_nCurSelectIndex = 0;
		
		m_lockSeledMap = new ReentrantLock();
	}
	
	//获取当前选择缩略图的序号
	public int getCurSelectIndex(){
	    return m_nCurSelectIndex;
	}
	
	//设置当前选择缩略图的序号
	public void setCurSelectIndex(int nCurSelectIndex){
		m_nCurSelectIndex = nCurSelectIndex;
	}
	
 	public static DYImageSelectManager get()
	{
		// Lazily creates the single instance; every caller then shares the same selections.
		return imageSelectManager != null ? 
				imageSelectManager : (imageSelectManager = new DYImageSelectManager());
	}
    
    //设置最小图片宽度和高度
	public void setMinImageWidthHeight(int nImageWidth, int nImageHeight){
		m_lockSeledMap.lock();
		
		m_nMinImageWidth = nImageWidth;
		m_nMinImageHeight = nImageHeight;
		
		m_lockSeledMap.unlock();
	}
	
	//图片最小宽度
	public int getMinImageWidth(){
		int nRet;
		
		m_lockSeledMap.lock();
		nRet = m_nMinImageWidth;
		m_lockSeledMap.unlock();
		
		return nRet;
	}
	
	//图片最小高度
	public int getMinImageHeight(){
		int nRet;
		
		m_lockSeledMap.lock();
		nRet = m_nMinImageHeight;
		m_lockSeledMap.unlock();
		
		return nRet;
	}
	
	//返回一次类型的最大选择数量
	public int getCurMaxAttachCount(){
		return m_nCurMaxAttachCount;
	}
	
	//设置当前选择的Image的类型(用于显示选择过的图片)
	public void setCurSelectImgType(int nType){
		m_lockSeledMap.lock();
		
		m_nType = nType;
		LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item == null)
		{
			item = new LIImageSelectInfoItem();
			m_mapSelectInfo.put(m_nType, item);
		}
		
		m_lockSeledMap.unlock();
	}
	
	public int getCurSelectImageType(){
		int nRet;

		m_lockSeledMap.lock();
		nRet = m_nType;
		m_lockSeledMap.unlock();

		return nRet;
	}
	
	public int getCurSeledImageCount(){
		// Reports 0 when the active type has no record yet.
		int nRet = 0;
		m_lockSeledMap.lock();
		LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			nRet = item.getCurSeledImageCount();
		}
		m_lockSeledMap.unlock();
		
		return nRet;
	}
	
	//获取目前保存的已经选中的image的列表
    public List<Long> getCurSeledImageList(){
    	// Without a record the caller gets a fresh empty ArrayList; with one it gets the record's
    	// live LinkedList, so writes to the result reach the stored selection only in the second
    	// case.
    	List<Long> ret = new ArrayList<Long>();
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			ret = item.getCurSeledImageList();
		}
    	m_lockSeledMap.unlock();
    	return ret;
    }
    
    //得到目前内存中刚刚拍照的图片路径
    public String getCurTakePhotoImagePath(){
    	// Returns null when the active type has no record, but "" when the record exists and no
    	// path was set, so callers must handle both.
    	String strRet = null;
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			strRet = item.getCurTakePhotoImagePath();
		}
    	m_lockSeledMap.unlock();
    	return strRet;
    }
    
    //将拍照的照片路径临时保存到内存中
    public void setCurTakePhotoImagePath(String strPath){
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item == null)
		{
			item = new LIImageSelectInfoItem();
			m_mapSelectInfo.put(m_nType, item);
		}
		
		item.setCurTakePhotoImagePath(strPath);
		
    	m_lockSeledMap.unlock();
    }
    
    //获取目前保存的已经选中的image的本地图片路径
    public List<String> getCurSeledImagePath(){
    	List<String> ret = new ArrayList<String>();
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			ret = item.getCurSeledImagePath();
		}
    	m_lockSeledMap.unlock();
    	return ret;
    }
  
    //保存任意数据并选中
    public void setCurSeledImageList(List<Long> list){
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item == null)
		{
			item = new LIImageSelectInfoItem();
			m_mapSelectInfo.put(m_nType, item);
		}
    	item.setCurSeledImageList(list);
    	m_lockSeledMap.unlock();
    }
    
    //任意选中一张seledImage数据
    public void addOneImageToSeledList(Long lImageID){
    	// The map lock is taken before the record's own lock; keeping this order in any new method
    	// keeps two threads from each holding one of the two locks while waiting for the other.
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item == null)
		{
			item = new LIImageSelectInfoItem();
			m_mapSelectInfo.put(m_nType, item);
		}
		
		item.addOneImageToSeledList(lImageID);
		
    	m_lockSeledMap.unlock();
    }
    
    //清楚选中image
    public void clearSeledImageList() {
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			item.clearSeledImageList();
		}
    	m_lockSeledMap.unlock();
    }

    //删除第i个数据
    public void removeSeledImageByIndex(int nIndex) {
    	m_lockSeledMap.lock();
    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
		if (item != null)
		{
			item.removeSeledImageByIndex(nIndex);
		}
    	m_lockSeledMap.unlock();
    }
    
    public void addNewTakePhotoToSel(long lImageID, String strFileName){
    	// Non-positive IDs are turned away here as well, before any record would be created. The
    	// map lock stays held while the record notifies the current view, so AddNewPhoto runs
    	// under it; the lock is reentrant, so that thread may call back into this manager.
    	if (lImageID > 0)
    	{
	    	m_lockSeledMap.lock();
	    	LIImageSelectInfoItem item = m_mapSelectInfo.get(m_nType);
			if (item == null)
			{
				item = new LIImageSelectInfoItem();
				m_mapSelectInfo.put(m_nType, item);
			}
			item.addNewTakePhotoToSel(lImageID, strFileName);
	    	m_lockSeledMap.unlock();
    	}
    }
    
    /**
     * Guards m_nType, the minimum size and m_mapSelectInfo; it is created in the constructor even
     * though it is declared here.
     */
    private ReentrantLock m_lockSeledMap;
}

/*
 * Holds the context for a list of users who praised an item: the parent view ID, an item ID and
 * the item object itself. The parent view ID decides how the item object is read: forum thread and
 * post views treat it as SCForumThreadBaseInfo, property performance views as SCAnnounceInfo. The
 * same ID picks which praise-user list URL to take from SysConfigInfo. Callers must set the view
 * ID and a matching object before reading the subject, count or URL.
 */
package com.soldafen.dayuan.envi;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.moduleviews.DYForumPostView;
import com.soldafen.dayuan.moduleviews.DYForumThreadView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceDetailView;
import com.soldafen.dayuan.moduleviews.DYPropertyPerformanceView;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.util.GeneralUtil;

import java.util.concurrent.locks.ReentrantLock;

public class DYPraiseUserManager {
	private static DYPraiseUserManager praiseUserManager = null;
	private int m_nParentModuleViewID;		//父视图的ID
	/**
	 * Stored and returned as given; none of the derived getters use it.
	 */
	private long m_lKeyID;
	/**
	 * Its runtime type must match m_nParentModuleViewID, because the getters cast it without
	 * checking; a mismatch throws ClassCastException.
	 */
	private Object m_objKey;
	private ReentrantLock m_lockPraiseUserState;
	
	public static DYPraiseUserManager get() {
		return praiseUserManager != null ? praiseUserManager : (praiseUserManager = new DYPraiseUserManager());
	}
	
	private DYPraiseUserManager(){
		m_nParentModuleViewID = 0;
		m_lKeyID = 0;
		m_objKey = null;
		m_lockPraiseUserState = new ReentrantLock();
	}
	
	public void setParentModuleViewID(int nModuleViewID){
		m_lockPraiseUserState.lock();
		m_nParentModuleViewID = nModuleViewID;
		m_lockPraiseUserState.unlock();
	}
	
	public int getParentModuleViewID(){
		int nRet;
		
		m_lockPraiseUserState.lock();
		nRet = m_nParentModuleViewID;
		m_lockPraiseUserState.unlock();
		
		return nRet;
	}
	
	public void setKeyObj(Object objKey){
		m_lockPraiseUserState.lock();
		m_objKey = objKey;
		m_lockPraiseUserState.unlock();
	}
	
	public Object getKeyObj(){
		Object objRet;
		
		m_lockPraiseUserState.lock();
		objRet = m_objKey;
		m_lockPraiseUserState.unlock();
		
		return objRet;
	}
	
	public void setKeyID(long lKeyID){
		m_lockPraiseUserState.lock();
		m_lKeyID = lKeyID;
		m_lockPraiseUserState.unlock();
	}
	
	public long getKeyID(){
		long lRet;
		
		m_lockPraiseUserState.lock();
		lRet = m_lKeyID;
		m_lockPraiseUserState.unlock();
		
		return lRet;
	}
	
	/**
	 * Returns "" for any other parent view or a null item. The subject falls back to the content
	 * when GeneralUtil reports it empty, and newlines become spaces, e.g. "Fix\nlift" gives "Fix
	 * lift".
	 */
	public String getSubject(){
		String strSubject = "";
		m_lockPraiseUserState.lock();
		
		if (DYForumThreadView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYForumPostView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			if (null != m_objKey)
			{
				strSubject = ((SCForumThreadBaseInfo)m_objKey).getSubject();
				
				if (GeneralUtil.IsEmptyString(strSubject))
				{
					strSubject = ((SCForumThreadBaseInfo)m_objKey).getContent();
				}
				strSubject = strSubject.replace("\n", " ");
			}
		}
		else if (DYPropertyPerformanceView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYPropertyPerformanceDetailView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			if (null != m_objKey)
			{
				strSubject = ((SCAnnounceInfo)m_objKey).getSubject();
				
				if (GeneralUtil.IsEmptyString(strSubject))
				{
					strSubject = ((SCAnnounceInfo)m_objKey).getContent();
				}
				strSubject = strSubject.replace("\n", " ");
			}
		}
		
		m_lockPraiseUserState.unlock();
		return strSubject;
	}
	
	/**
	 * Returns 0 for any other parent view or a null item. The two item types name their counters
	 * differently, getPraisedCount and getPraiseCount.
	 */
	public int getPraiseCount(){
		int nPraiseCount = 0;
		m_lockPraiseUserState.lock();
		
		if (DYForumThreadView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYForumPostView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			if (null != m_objKey)
			{
				nPraiseCount = ((SCForumThreadBaseInfo)m_objKey).getPraisedCount();
			}
		}
		else if (DYPropertyPerformanceView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYPropertyPerformanceDetailView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			if (null != m_objKey && null != m_objKey)
			{
				nPraiseCount = ((SCAnnounceInfo)m_objKey).getPraiseCount();
			}
		}
		
		m_lockPraiseUserState.unlock();
		return nPraiseCount;
	}
	
	/**
	 * Picks the praise-user list URL by parent view; any other view yields "".
	 */
	public String getHttpUrlAddr(){
		String strURL = "";
		m_lockPraiseUserState.lock();
		
		if (DYForumThreadView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYForumPostView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			strURL = SysConfigInfo.GetURLOfGetForumPraiseUserList();
		}
		else if (DYPropertyPerformanceView.ID_MODULE_VIEW == m_nParentModuleViewID
				|| DYPropertyPerformanceDetailView.ID_MODULE_VIEW == m_nParentModuleViewID)
		{
			strURL = SysConfigInfo.GetURLOfGetAnnouPraiseUserList();
		}
		
		m_lockPraiseUserState.unlock();
		return strURL;
	}
}

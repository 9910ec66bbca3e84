/*
 * Holds, behind one lock, the context an applicant list needs: which module view opened it, a key
 * ID and a key object. Callers set the parent view ID and key object first. getSubject,
 * getApplyCount and getHttpUrlAddr then read that state under the same lock. They return data only
 * when the parent is one of the two user activity views; otherwise they return the empty string or
 * 0.
 */
package com.soldafen.dayuan.envi;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.moduleviews.DYUserActivityPostView;
import com.soldafen.dayuan.moduleviews.DYUserActivityView;
import com.brasarel.bean.SCUserActivityBaseInfo;
import com.brasarel.util.GeneralUtil;

import java.util.concurrent.locks.ReentrantLock;

public class DYApplicantManager {
	private static DYApplicantManager applicantManager;

	private int m_nParentModuleViewID;
	private long m_lKeyID;
	/**
	 * getSubject and getApplyCount cast this to SCUserActivityBaseInfo whenever the parent is a
	 * user activity view.
	 */
	private Object m_objKey;
	private ReentrantLock m_lockApplicantState;
	
	private DYApplicantManager() {
		m_nParentModuleViewID = 0;
		m_lKeyID = 0;
		m_objKey = null;	
		m_lockApplicantState = new ReentrantLock();
	}
	/**
	 * Creates the instance on the first call and returns the stored one on later calls, so state
	 * set through it is seen by every caller.
	 */
	public static DYApplicantManager get() {
		if (applicantManager != null)
			return applicantManager;			
		applicantManager = new DYApplicantManager();
		return applicantManager;
	}
	public void setParentModuleViewID(int nModuleViewID) {
		m_lockApplicantState.lock();
		m_nParentModuleViewID = nModuleViewID;
		m_lockApplicantState.unlock();
	}
	public int getParentModuleViewID() {
		m_lockApplicantState.lock();
		int nRet = m_nParentModuleViewID;
		m_lockApplicantState.unlock();
		return nRet;
	}
	public void setKeyObj(Object objKey) {
		m_lockApplicantState.lock();
		m_objKey = objKey;
		m_lockApplicantState.unlock();
	}
	public Object getKeyObj() {
		m_lockApplicantState.lock();
		Object objRet = m_objKey;
		m_lockApplicantState.unlock();
		return objRet;
	}
	public void setKeyID(long lKeyID) {
		m_lockApplicantState.lock();
		m_lKeyID = lKeyID;
		m_lockApplicantState.unlock();
	}
	public long getKeyID() {
		m_lockApplicantState.lock();
		long lRet = m_lKeyID;
		m_lockApplicantState.unlock();
		return lRet;
	}
	/**
	 * Builds a one-line title from the activity subject, or from its content when the subject is
	 * empty, turning each newline into a space: "a\nb" becomes "a b". With the initial parent ID
	 * 0, or with no key object, the result stays "".
	 */
	public String getSubject() {
		String strSubject = "";
		m_lockApplicantState.lock();
		if ((DYUserActivityView.ID_MODULE_VIEW == m_nParentModuleViewID 
				|| DYUserActivityPostView.ID_MODULE_VIEW == m_nParentModuleViewID) 
					&& null != m_objKey) {
			strSubject = ((SCUserActivityBaseInfo)m_objKey).getSubject();
			if (GeneralUtil.IsEmptyString(strSubject))
				strSubject = ((SCUserActivityBaseInfo)m_objKey).getContent();	
			strSubject = strSubject.replace("\n", " ");
		}
		m_lockApplicantState.unlock();
		return strSubject;
	}
	/**
	 * Uses the same view and null check as getSubject and falls back to 0 when that check fails.
	 */
	public int getApplyCount() {
		int nApplyCount = 0;
		m_lockApplicantState.lock();
		if ((DYUserActivityView.ID_MODULE_VIEW == m_nParentModuleViewID 
				|| DYUserActivityPostView.ID_MODULE_VIEW == m_nParentModuleViewID) 
					&& null != m_objKey)
			nApplyCount = ((SCUserActivityBaseInfo)m_objKey).getApplyCount();
		m_lockApplicantState.unlock();
		return nApplyCount;
	}
	/**
	 * Depends only on the parent view ID, not on the key object, so the URL is available before a
	 * key object is set.
	 */
	public String getHttpUrlAddr() {
		String strURL = "";
		
		m_lockApplicantState.lock();
		if (DYUserActivityView.ID_MODULE_VIEW == m_nParentModuleViewID 
				|| DYUserActivityPostView.ID_MODULE_VIEW == m_nParentModuleViewID) 
			strURL = SysConfigInfo.GetURLOfGetUserActivityApplicantList();
		m_lockApplicantState.unlock();
		
		return strURL;
	}
}

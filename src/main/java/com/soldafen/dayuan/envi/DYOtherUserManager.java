/*
 * Keeps the identity of another user, their ID, alias and head image address, in one shared
 * instance so one screen can set it and another read it. setOtherUser writes all three within a
 * single lock hold, while each getter reads one field.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYOtherUserManager {
	private static DYOtherUserManager otherUserManager = null;
	private long m_lOtherUserID;
	private String m_strOtherUserAlias;
	private String m_strOtherUserHeadAddr;
	private ReentrantLock m_lockUserState;

	public static DYOtherUserManager get() {
		return otherUserManager != null ? otherUserManager : (otherUserManager = new DYOtherUserManager());
	}
	
	private DYOtherUserManager(){
		// Until setOtherUser runs, the ID is 0 and both strings are null.
		m_lOtherUserID = 0;
		m_strOtherUserAlias = null;
		m_strOtherUserHeadAddr = null;
		m_lockUserState = new ReentrantLock();
	}
	
	public void setOtherUser(long lID, String strAlias, String strHeadAddr){
		m_lockUserState.lock();
		m_lOtherUserID = lID;
		m_strOtherUserAlias = strAlias;
		m_strOtherUserHeadAddr = strHeadAddr;
 		m_lockUserState.unlock();
	}
	
	public long getOtherUserID(){
		long lRet;
		
		m_lockUserState.lock();
		lRet = m_lOtherUserID;
		m_lockUserState.unlock();
		
		return lRet;
	}
	
	public String getOtherUserAlias(){
		String strRet;
		
		m_lockUserState.lock();
		strRet = m_strOtherUserAlias;
		m_lockUserState.unlock();
		
		return strRet;
	}
	
	public String getOtherUserHeadAddr(){
		String strRet;
		
		m_lockUserState.lock();
		strRet = m_strOtherUserHeadAddr;
		m_lockUserState.unlock();
		
		return strRet;
	}
}

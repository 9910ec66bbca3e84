/*
 * Carries the recipient of a private message, their ID, nickname, gender and head image address,
 * together with the ID of the parent view, in one shared instance. One screen sets the fields and
 * another reads them. Each recipient accessor reads or writes one field under the lock, so values
 * set by separate calls are not updated as a group.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYPrivateMsgManager 
{
	private static DYPrivateMsgManager privateMsgManager = null;
	
	private long m_lToUserID;
	private String m_strToUserNickname;
	private int	m_nToUserGender;
	private String m_strToUserHeadAddr;
	private int m_nParentViewID;//父视图的id
	private ReentrantLock m_lockPrivateMsgState;
	
	public static DYPrivateMsgManager get() {
		// Lazily creates the single instance on the first call.
		return privateMsgManager != null ? privateMsgManager : (privateMsgManager = new DYPrivateMsgManager());
	}
	
	/**
	 * Starts with ID 0, gender 0 and empty strings rather than null, so the string getters return
	 * null only after a caller stores null.
	 */
	private DYPrivateMsgManager(){
		m_lToUserID = 0;
		m_strToUserNickname = "";
		m_nToUserGender = 0;
		m_strToUserHeadAddr = ""; 
		m_nParentViewID = 0;
		m_lockPrivateMsgState = new ReentrantLock();
	}
	
	public long getToUserID(){
		long ToUserID;
		
		m_lockPrivateMsgState.lock();
		ToUserID = m_lToUserID;
		m_lockPrivateMsgState.unlock();
		
		return ToUserID;		
	}
	
	public void setToUserID(long lToUserID){
		m_lockPrivateMsgState.lock();
		m_lToUserID = lToUserID;
		m_lockPrivateMsgState.unlock();
	}
	
	public String getToUserNickname(){
		String ToUserNickname;
		
		m_lockPrivateMsgState.lock();
		ToUserNickname = m_strToUserNickname;
		m_lockPrivateMsgState.unlock();
		
		return ToUserNickname;
	}
	
	public void setToUserNickname(String strToUserNickname){
		m_lockPrivateMsgState.lock();
		m_strToUserNickname = strToUserNickname;
		m_lockPrivateMsgState.unlock();
	}
	
	public String getToUserHeadAddr(){
		String ToUserHeadAddr;
		
		m_lockPrivateMsgState.lock();
		ToUserHeadAddr = m_strToUserHeadAddr;
		m_lockPrivateMsgState.unlock();
		
		return ToUserHeadAddr;
	}
	
	public void setToUserHeadAddr(String strToUserHeadAddr){
		m_lockPrivateMsgState.lock();
		m_strToUserHeadAddr = strToUserHeadAddr;
		m_lockPrivateMsgState.unlock();
	}
	
	public int getToUserGender(){
		int Gender;
		
		m_lockPrivateMsgState.lock();
		Gender = m_nToUserGender;
		m_lockPrivateMsgState.unlock();
		
		return Gender;
	}
	
	public void setToUserGender(int nGender){
		m_lockPrivateMsgState.lock();
		m_nToUserGender = nGender;
		m_lockPrivateMsgState.unlock();
	}

	public int getParentViewID() {
		return m_nParentViewID;
	}

	public void setParentViewID(int ParentViewID) {
		this.m_nParentViewID = ParentViewID;
	}
	
}

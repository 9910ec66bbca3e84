/*
 * Keeps one shared record of the current attachment context. That record holds a type code from
 * the ATTACH_TYPE constants, a switch type, a selected index, an address and a thread ID. The
 * type, switch type and index read -1 until their setters run. Only the type and index setters
 * take a lock, and each of them has its own lock. Every getter reads its field directly.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYAttachInfoManager {
	public static final int ATTACH_SWITCHTYPE_THEME = 1;
	public static final int ATTACH_SWITCHTYPE_DETAIL  = 2;
	public static final int ATTACH_TYPE_FORUM = 1;
	public static final int ATTACH_TYPE_PROPERTY = 2;
	public static final int ATTACH_TYPE_PERFORMANCE = 3;
	public static final int ATTACH_TYPE_ACTIVITY	 	    = 4;
	public static final int ATTACH_TYPE_COMMERIAL = 5;
	public static final int ATTACH_TYPE_PROPACTIVITY = 6;
	public static final int ATTACH_TYPE_RECOMMEND 	  = 7;
	public static final int ATTACH_TYPE_USEDMARKET 	  = 8;
	public static final int ATTACH_TYPE_PROPERTYQA = 9;
	public static final int ATTACH_TYPE_PRIVATEFIX 		= 10;
	public static final int ATTACH_TYPE_CHEAP		   		   = 11;
	
	/**
	 * Created lazily by get(); later calls to get() return this same object.
	 */
	private static DYAttachInfoManager attachTypeManager = null;
	private ReentrantLock m_lockAttachType = new ReentrantLock();
	private ReentrantLock m_lockAttachIndex = new ReentrantLock();
	/**
	 * SetAttachType stores any int it is given, so values outside 1 to 11 are kept as they are.
	 */
	private int m_nAttachType = -1; 
	private int m_nAttachSwitchType = -1;
	private int m_nSelIndex = -1;
	/**
	 * Null until setstrAddr is called.
	 */
	private String m_strAddr;
	/**
	 * 0 until SetAttachThreadID is called.
	 */
	private long m_lThreadID;
	
	private DYAttachInfoManager(){	
	}
	
	/**
	 * Returns the stored instance when there is one; otherwise it creates the instance and keeps
	 * it for later calls.
	 */
	public static DYAttachInfoManager get() {
		if (null != attachTypeManager)
			return attachTypeManager;
		attachTypeManager = new DYAttachInfoManager();
		return attachTypeManager;
	}

	public String getstrAddr() {
		return m_strAddr;
	}
	public void setstrAddr(String strAddr) {
		m_strAddr = strAddr;
	}
	public void SetAttachType(int nType) {
		m_lockAttachType.lock();
		m_nAttachType = nType;
		m_lockAttachType.unlock();
	}
	public int getAttachType() {
		return m_nAttachType;
	}
	public void SetSwitchAttachType(int nType) {
		m_nAttachSwitchType = nType;
	}
	public int getAttachSwitchType() {
		return m_nAttachSwitchType;
	}
	public long getAttachThreadID() {
		return m_lThreadID;
	}
	public void SetAttachThreadID(long threadId) {
		m_lThreadID = threadId;
	}
	/**
	 * The lock covers only this write; getAttachSelIndex reads m_nSelIndex without it.
	 */
	public void SetAttachSelIndex(int nIndex) {
		m_lockAttachIndex.lock();
		m_nSelIndex = nIndex;
		m_lockAttachIndex.unlock();
	}
	public int getAttachSelIndex() {
		return m_nSelIndex;
	}
}

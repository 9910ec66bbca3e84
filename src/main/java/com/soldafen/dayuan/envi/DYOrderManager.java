/*
 * Holds one shared integer that records which order mode the app is in, read and written under a
 * lock.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYOrderManager {
	/**
	 * Two known modes; the initial value 0 matches neither, so getEnvironment returns 0 until
	 * setEnvironment is called.
	 */
	public static final int ENVIRONMENT_ORDER_NORMAL = 1;
	public static final int ENVIRONMENT_ORDER_RETURN = 2;

	private static DYOrderManager orderManager = null;
	private int m_nCurEnvironment;
	private ReentrantLock m_lockState;

	public static DYOrderManager get() {
		return orderManager != null ? orderManager : (orderManager = new DYOrderManager());
	}
	
	private DYOrderManager(){
		m_nCurEnvironment = 0;
		m_lockState = new ReentrantLock();
	}
	
	public void setEnvironment(int nEnvironment){
		m_lockState.lock();
		m_nCurEnvironment = nEnvironment;
		m_lockState.unlock();
	}
	
	public int getEnvironment(){
		int nRet;
		
		m_lockState.lock();
		nRet = m_nCurEnvironment;
		m_lockState.unlock();
		
		return nRet;
	}
}

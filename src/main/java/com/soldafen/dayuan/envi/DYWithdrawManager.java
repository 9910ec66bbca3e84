/*
 * Records which withdraw-password step is active (an ENVIRONMENT_WITHDRAW code) and which module
 * came before it (a WITHDRAW_BEFORE_MODULE code). Both are read and written under one lock through
 * the shared instance.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYWithdrawManager {
	public static final int ENVIRONMENT_WITHDRAW_STNEWPSW 	= 1;
	public static final int ENVIRONMENT_WITHDRAW_VERIFYPSW 	= 2;
	public static final int ENVIRONMENT_WITHDRAW_CHANGEPSW 	= 3;
	
	public static final int WITHDRAW_BEFORE_MODULE_ADDBANKCARD = 1;
	public static final int WITHDRAW_BEFORE_MODULE_PERSONALCENTER = 2;
	public static final int WITHDRAW_BEFORE_MODULE_WITHDRAW = 3;
	public static final int WITHDRAW_BEFORE_MODULE_RECHARGE = 4;
	
	private static DYWithdrawManager withdrawManager = null;
	public static DYWithdrawManager get() {
		return withdrawManager != null ? withdrawManager : (withdrawManager = new DYWithdrawManager());
	}
	
	/**
	 * Both fields start at 0, which matches none of the constants above, so a read before any set
	 * returns a value with no named meaning.
	 */
	private int m_nCurEnvironment = 0;
	private int m_nBeforeModule = 0;
	private ReentrantLock m_lockState = new ReentrantLock();
	
	private DYWithdrawManager() {
	}
	
	public void setEnvironment(int nEnvironment) {
		m_lockState.lock();
		// Any int is accepted, with no check against the three environment codes.
		m_nCurEnvironment = nEnvironment;
		m_lockState.unlock();
	}
	
	public int getEnvironment() {
		m_lockState.lock();
		int nRet = m_nCurEnvironment;
		m_lockState.unlock();
		return nRet;
	}
	
	//进入当前页面之前显示的是哪一页
	public void setBeforeModule(int nBeforeModule) {
		m_lockState.lock();
		m_nBeforeModule = nBeforeModule;
		m_lockState.unlock();
	}
	
	public int getBeforeModule() {
		m_lockState.lock();
		int nRet = m_nBeforeModule;
		m_lockState.unlock();
		return nRet;
	}
}

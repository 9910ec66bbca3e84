/*
 * Holds the amount to pay, kept as a string, and a listener for pay outcomes, both guarded by one
 * lock on the shared instance. Nothing in this class invokes the listener: it is only stored and
 * returned by getListener.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYWalletPayManager {
	public interface WalletPayListener {
		public void onPayFinished(String strPayResult);
		public void onPayCanceled();
	}
	
	/***********************单例**********************/
	private static DYWalletPayManager walletPayManager = null;
	public static DYWalletPayManager get(){
		return walletPayManager != null ? walletPayManager : (walletPayManager = new DYWalletPayManager());
	}
	
	private WalletPayListener m_listener = null;
	/**
	 * Stays empty until setNeedPayFee is called; the string is stored without parsing.
	 */
	private String m_strNeedPayFee = "";
	private ReentrantLock m_lockState = new ReentrantLock();
	
	private DYWalletPayManager() {
	}
	
	public void setNeedPayFee(String needPayFee) {
		m_lockState.lock();
		m_strNeedPayFee = needPayFee;
		m_lockState.unlock();
	}
	
	public String getNeedPayFee() {
		m_lockState.lock();
		String strRet = m_strNeedPayFee;
		m_lockState.unlock();
		return strRet;
	}
	
	public void setListener(WalletPayListener listener) {
		m_lockState.lock();
		m_listener = listener;
		m_lockState.unlock();
	}
	
	public WalletPayListener getListener() {
		WalletPayListener listener = null;
		m_lockState.lock();
		listener = m_listener;
		m_lockState.unlock();
		
		return listener;
	}
}

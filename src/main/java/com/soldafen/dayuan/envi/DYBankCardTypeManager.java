/*
 * Holds the current bank card selection shared by callers: the chosen bank's ID and name, the card
 * type, the current card object and a listener. Every getter and setter takes the single state
 * lock. Each field is therefore read or written under that lock, but separate calls are not
 * grouped into one change. This class only stores and returns the SelectBankListener; none of its
 * methods call it.
 */
package com.soldafen.dayuan.envi;

import com.brasarel.bean.SCBankCardInfo;

import java.util.concurrent.locks.ReentrantLock;

public class DYBankCardTypeManager {
	/**
	 * Passed in through setListener and returned unchanged by getListener.
	 */
	public interface SelectBankListener {
		public void onDefaultCardChanged(long lBankID);
		public void onFinished();
	}
	
	private static DYBankCardTypeManager bankCardTypeManager;
	
	private long m_lCurSelBankID;
	private String m_strCurSelBankName;
	private int m_nCurSelCardType;
	private SCBankCardInfo m_curBankCard;
	private SelectBankListener m_listener;
	private ReentrantLock m_lockState;
	
	/**
	 * A getter called before its setter returns these starting values: bank ID 0, name "", card
	 * type 0, and null for the card and the listener.
	 */
	private DYBankCardTypeManager() {
		m_lCurSelBankID = 0;
		m_strCurSelBankName = "";
		m_nCurSelCardType = 0;
		m_curBankCard = null;
		m_listener = null;	
		m_lockState = new ReentrantLock();
	}
	/**
	 * Creates the instance on the first call and returns the stored one on later calls.
	 */
	public static DYBankCardTypeManager get() {
		if (bankCardTypeManager != null)
			return bankCardTypeManager;			
		bankCardTypeManager = new DYBankCardTypeManager();
		return bankCardTypeManager;
	}
	
	public void setSelBankID(long nBankID) {
		m_lockState.lock();
		m_lCurSelBankID = nBankID;
		m_lockState.unlock();
	}
	public long getSelBankID() {
		m_lockState.lock();
		long lRet = m_lCurSelBankID;
		m_lockState.unlock();
		return lRet;
	}
	
	public void setSelCardType(int nCardType) {
		m_lockState.lock();
		m_nCurSelCardType = nCardType;
		m_lockState.unlock();
	}
	public int getSelCardType() {
		m_lockState.lock();
		int nRet = m_nCurSelCardType;
		m_lockState.unlock();
		return nRet;
	}
	public void setSelBankName(String strBankName) {
		m_lockState.lock();
		m_strCurSelBankName = strBankName;
		m_lockState.unlock();
	}
	public String getSelBankName() {
		m_lockState.lock();
		String strRet = m_strCurSelBankName;
		m_lockState.unlock();
		return strRet;
	}
	
	public void setListener(SelectBankListener listener) {
		m_lockState.lock();
		m_listener = listener;
		m_lockState.unlock();
	}
	/**
	 * Returns null until setListener has stored a listener.
	 */
	public SelectBankListener getListener() {
		m_lockState.lock();
		SelectBankListener listener = m_listener;
		m_lockState.unlock();
		return listener;
	}
	
	public void setCurBankCard(SCBankCardInfo card) {
		m_lockState.lock();
		m_curBankCard = card;
		m_lockState.unlock();
	}
	/**
	 * Returns the card object stored by setCurBankCard, or null if none has been set.
	 */
	public SCBankCardInfo getCurBankCard() {
		m_lockState.lock();
		SCBankCardInfo card = m_curBankCard;
		m_lockState.unlock();
		return card;
	}
}

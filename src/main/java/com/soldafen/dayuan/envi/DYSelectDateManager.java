/*
 * Holds one shared date-selection state: a current date, a day count, a cycle-display flag, a
 * seven-slot cycle array and a no-limit-date flag. The first four share m_lockDate, and the
 * no-limit flag has its own lock, so the two groups never block each other. A single registered
 * listener receives a chosen date and cycle through RefreshDateToListener.
 */
package com.soldafen.dayuan.envi;

import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public class DYSelectDateManager {
	private static DYSelectDateManager selectDateManager = null;
	
	private DYSelectDateListener m_listener = null;
	
	private Date m_curDate = new Date();
	private int m_nAfterDay = 14;
	private boolean m_bShowCycle = false;
	/**
	 * One slot per day of a seven-day cycle; only a slot holding 1 counts as selected in
	 * getCurCycling.
	 */
	private int[] m_listSeledCycle = new int[7];
	
	private ReentrantLock m_lockDate = new ReentrantLock();
	
	private boolean m_bShowNoLimitDate = false;
	private ReentrantLock m_lockNoLimitDate = new ReentrantLock();
	
	public static DYSelectDateManager get() {
		return selectDateManager != null ? selectDateManager : (selectDateManager = new DYSelectDateManager());
	}
	
	private DYSelectDateManager() {}
	
	public void setShowNoLimitDate(boolean bShowNoLimitDate){
		m_lockNoLimitDate.lock();
		m_bShowNoLimitDate = bShowNoLimitDate;
		m_lockNoLimitDate.unlock();
	}
	
	public boolean getShowNoLimitDate(){
		m_lockNoLimitDate.lock();
		boolean bRet = m_bShowNoLimitDate;
		m_lockNoLimitDate.unlock();
		return bRet;
	}
	
	public void setCurDate(Date date) {
		m_lockDate.lock();
		// Stores the caller's Date object itself, so later changes to that object show up through
		// getCurDate.
		m_curDate = date;
		m_lockDate.unlock();
	}
	
	public Date getCurDate() {
		m_lockDate.lock();
		Date dtRet = m_curDate;
		m_lockDate.unlock();
		
		return dtRet;
	}
	
	public void setAfterDay(int nAfterDay) {
		m_lockDate.lock();
		m_nAfterDay = nAfterDay;
		m_lockDate.unlock();
	}
	
	public int getAfterDay() {
		m_lockDate.lock();
		int nRet = m_nAfterDay;
		m_lockDate.unlock();
		
		return nRet;
	}
	
	public void setShowCycle(boolean bShowCycle) {
		m_lockDate.lock();
		m_bShowCycle = bShowCycle;
		m_lockDate.unlock();
	}
	
	public boolean getShowCycle() {
		m_lockDate.lock();
		boolean bRet = m_bShowCycle;
		m_lockDate.unlock();
		
		return bRet;
	}
	
	public void setSelectCycle(int[] nCycle) {
		// Arrays shorter than seven are ignored and the stored cycle stays unchanged; longer
		// arrays contribute only their first seven values.
		if (nCycle.length < 7){
			return;
		}
		
		m_lockDate.lock();
		for (int i = 0; i < m_listSeledCycle.length; i++){
			m_listSeledCycle[i] = nCycle[i];
		}
		m_lockDate.unlock();
	}
	
	public void clearSelectCycle(){
		m_lockDate.lock();
		for (int i = 0; i < m_listSeledCycle.length; i++){
			m_listSeledCycle[i] = 0;
		}
		m_lockDate.unlock();
	}
	
	public int[] getSelectCycle() {
		// Returns a fresh copy, so changing the result does not alter the stored cycle.
		int[] nRet = new int[7];
		
		m_lockDate.lock();
		for (int i = 0; i < m_listSeledCycle.length; i++){
			nRet[i] = m_listSeledCycle[i];
		}
		m_lockDate.unlock();
		
		return nRet;
	}
	
	// 判断循环是否存在被选中的日子
	public boolean getCurCycling() {
		boolean bRet = false;
		
		m_lockDate.lock();
		for (int i = 0; i < m_listSeledCycle.length; i++){
			// Only the exact value 1 counts; for example {0,0,2,0,0,0,0} yields false.
			if (1 == m_listSeledCycle[i]) {
				bRet = true;
				break;
			}
		}
		m_lockDate.unlock();
		
		return bRet;
	}
	
	public interface DYSelectDateListener {
		public abstract void onSelectFinished(Date dt, int[] seledCycle);
	};
	
	public void RegisterListener(DYSelectDateListener listener) {
		m_listener = listener;
	}
	
	public void UnRegisterListener() {
		m_listener = null;
	}
	
	public void RefreshDateToListener(Date dt, int[] seledCycle) {
		// With no listener registered, the refresh is dropped without notice.
		if (m_listener != null) {
			m_listener.onSelectFinished(dt, seledCycle);
		}
	}
}

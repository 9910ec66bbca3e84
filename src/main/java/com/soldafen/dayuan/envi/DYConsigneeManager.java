/*
 * Holds one shared selection state for choosing a consignee: an environment code, the current
 * consignee info and a listener to tell about the choice. Every getter and setter runs under the
 * same ReentrantLock, so a value set on one thread is visible to reads from another.
 */
package com.soldafen.dayuan.envi;

import com.brasarel.bean.SCConsigneeInfo;

import java.util.concurrent.locks.ReentrantLock;

public class DYConsigneeManager {

	/**
	 * Environment codes passed to setEnvironment; the constructor starts at 0, which matches
	 * neither code.
	 */
	public static final int ENVIRONMENT_CONSIGNEE_ADD = 1;
	
	public static final int ENVIRONMENT_CONSIGNEE_UPDATE = 2;
	
	private static DYConsigneeManager consigneeManager = null;
	
	private int m_nCurEnvironment;
	
	private SCConsigneeInfo m_curConsigneeInfo;
	
	private SelectConsigneeListener m_selectListener;
	
	private ReentrantLock m_lockState;
	
	private DYConsigneeManager(){
		this.m_nCurEnvironment = 0;
		this.m_curConsigneeInfo = null;
		this.m_selectListener = null;
		
		this.m_lockState = new ReentrantLock();
	}
	
	public static DYConsigneeManager get(){
		return consigneeManager != null ? consigneeManager : 
			(consigneeManager = new DYConsigneeManager()); 
	}
	
	public void setEnvironment(int nEnvironment){
		this.m_lockState.lock();
		
		this.m_nCurEnvironment = nEnvironment;
		
		this.m_lockState.unlock();
	}
	
	public int getEnvironment(){
		this.m_lockState.lock();
		
		int nRet = this.m_nCurEnvironment;
		
		this.m_lockState.unlock();
		
		return nRet;
	}
	
	public void setCurConsigneeInfo(SCConsigneeInfo info){
		this.m_lockState.lock();
		
		this.m_curConsigneeInfo = info;
		
		this.m_lockState.unlock();
	}
	
	public SCConsigneeInfo getCurConsigneeInfo(){
		this.m_lockState.lock();
		
		SCConsigneeInfo ret = this.m_curConsigneeInfo;
		
		this.m_lockState.unlock();
		
		return ret;
	}
	
	/**
	 * Returns 0 when no consignee is selected; the null check and the read happen under one lock
	 * hold.
	 */
	public long getCurConsigneeID(){
		long ret = 0;
		
		this.m_lockState.lock();
		
		if(this.m_curConsigneeInfo != null){
			ret = this.m_curConsigneeInfo.getConsigneeID();
		}
		
		this.m_lockState.unlock();
		
		return ret;
	}
	
	public void setSelectListener(SelectConsigneeListener listener){
		this.m_lockState.lock();
		
		this.m_selectListener = listener;
		
		this.m_lockState.unlock();
	}
	
	public SelectConsigneeListener getSelectListener(){
		this.m_lockState.lock();
		
		SelectConsigneeListener listener = this.m_selectListener;
		
		this.m_lockState.unlock();
		
		return listener;
	}
	
	/**
	 * Callback that receives the chosen consignee; this class only stores the listener and never
	 * invokes it.
	 */
	public static interface SelectConsigneeListener{
		public void onFinished(SCConsigneeInfo consignee);
	}
}

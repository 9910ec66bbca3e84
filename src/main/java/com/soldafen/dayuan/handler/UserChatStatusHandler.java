/*
 * Runs a background watchdog that keeps the XMPP session in step with network and login state. One
 * checker thread wakes every 10 ms and, at most once per 10 s after the last recorded check, does
 * one of three things. It disconnects when the network is gone, disconnects when the roster shows
 * the current user unavailable, and otherwise starts a new connection. The last-check time is
 * shared and lock-guarded; ClearLastCheckStatusTime resets it to 0 so the next pass checks at
 * once.
 */
package com.soldafen.dayuan.handler;

import android.os.SystemClock;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.cyrovan.generalutils.SeanNetworkUtil;

import java.util.concurrent.locks.ReentrantLock;

public class UserChatStatusHandler
{
	// 单一对象
	private static UserChatStatusHandler m_chatStatusHandler = null;
	public static UserChatStatusHandler get(){
		if(m_chatStatusHandler != null){
			return m_chatStatusHandler;
		}
		
		m_chatStatusHandler = new UserChatStatusHandler();
		
		return m_chatStatusHandler;
	}
	
	// 两次check用户连接状态的最小间隔时间
	private final long INTERVALTIME_CHECKSTATUS = 10000;
	
	// 上次check用户状态的时间
	private long m_lLastCheckStatusTime = 0;
	private ReentrantLock m_lockLastCheckTime = new ReentrantLock();
	
	// 检测线程
	public class ChatStatusCheckThread extends Thread
	{
		public void run()
		{
			try {
				while(!Thread.currentThread().isInterrupted())
				{
					// 间隔10秒再校验网络状态
					if(SystemClock.uptimeMillis() - GetLastCheckStatusTime() >= 10000)
					{
						if(!SeanNetworkUtil.isNetworkAvailable(DYMainActivity.m_mainActivity))
						{
							// 网络不可用,断开openfire的连接
							if(UserChatHandler.getHandler().isConnected())
							{
								UserChatHandler.getHandler().disconnect();
							}
						}
						else {
							// 此处不断的去连接服务器,但是会等待异步任务处理结束
							if(SysConfigInfo.get().IsConnectedToServer() && !SysConfigInfo.get().IsCurGuestUser()){
								if(UserChatHandler.getHandler().isConnected())
								{
									if(!UserChatHandler.getHandler().isCurUserOnline())
									{
										// 当前用户处于离线状态
										UserChatHandler.getHandler().disconnect();
									}
								}
								else {
									// Only starts an attempt; the next check, 10 s later, sees
									// whether it connected.
									UserChatHandler.getHandler().connectByCurUser();
								}
								
								// 更新上次check的时间
								UpdateLastCheckStatusTime();
							}
			            }
					}
				
					// 大概10ms check一次现在的时间,判定是否在10秒时间到了
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	private ChatStatusCheckThread m_hCheckThread = null;
	
	public void UpdateLastCheckStatusTime(){
		m_lockLastCheckTime.lock();
			m_lLastCheckStatusTime = SystemClock.uptimeMillis();
		m_lockLastCheckTime.unlock();
	}

	public void ClearLastCheckStatusTime(){
		m_lockLastCheckTime.lock();
			m_lLastCheckStatusTime = 0;
		m_lockLastCheckTime.unlock();		
	}
	
	private long GetLastCheckStatusTime(){
		long lRet = 0;		
		m_lockLastCheckTime.lock();
			lRet = m_lLastCheckStatusTime;
		m_lockLastCheckTime.unlock();
		return lRet;
	}
	
	// 开始和停止检测线程
	public void StartCheckThread(){
		if(m_hCheckThread == null){
			m_hCheckThread = new ChatStatusCheckThread();
			m_hCheckThread.start();
		}
	}
	
	/**
	 * Blocks the caller, polling every 10 ms, until the checker thread has terminated, which can
	 * include a connect or disconnect it is running.
	 */
	public void StopChekThread(){
		if(m_hCheckThread != null){
			m_hCheckThread.interrupt();
			
			while (true) {
				if(Thread.State.TERMINATED == m_hCheckThread.getState()){
					break;
				}
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			m_hCheckThread = null;
		}
	}
	
	// 不能被外部任意构造
	private UserChatStatusHandler ()
	{
	}
}

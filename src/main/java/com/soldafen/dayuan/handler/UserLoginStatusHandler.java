/*
 * Keeps the app's server session alive from one background thread. While a network is available,
 * it retries login every 15 s when disconnected. When connected, it sends a heartbeat if no server
 * reply has been recorded for 15 s, and it re-checks the credentials of a non-guest user every 30
 * s. Requests go onto the SCHttpWorker queue, and their listeners post the results as messages to
 * mHandler. That handler updates the failure streak and the connected flag in SysConfigInfo, and
 * it drops the user when the server rejects them. Timestamps and the streak are shared by the
 * thread, mHandler and outside callers, each group guarded by a ReentrantLock.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.R;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYSwitchViewManager;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.ToastUtil;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalutils.SeanNetworkUtil;

import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class UserLoginStatusHandler {

	private static final int MSG_HEARTBEAT_CHECK_FAILED 	= 0x01;
	private static final int MSG_HEARTBEAT_CHECK_SUCCESS 	= 0x02;
	private static final int MSG_USERINFO_CHECK_FAILED 		= 0x03;	
	private static final int MSG_USERINFO_CHECK_SUCCESS 	= 0x04;
	/**
	 * Single shared instance, created lazily by get(). Building it also builds mHandler, so the
	 * first call needs a thread that has a Looper.
	 */
	private static UserLoginStatusHandler m_syncCacheHandler = null;
	private LoginStatusCheckThread m_hCheckThread = null;
	/**
	 * Consecutive heartbeat failures; only UpdateServerRespTime sets it back to zero.
	 */
	private int m_nHeartbeatFailCount = 0;
	private ReentrantLock m_lockHeartbeats = new ReentrantLock();
	/**
	 * All timestamps are SystemClock.uptimeMillis values that start at 0, so each first interval
	 * check passes once uptime exceeds that interval.
	 */
	private long m_lLastServerResponseTime = 0;
	private long m_lLastCheckStatusTime = 0;
	private long m_lLastCheckInfoTime = 0;
	private ReentrantLock m_lockCheckInfo = new ReentrantLock();
	
	private final long INTERVALTIME_HEARTBEAT = 15000;
	private final int MAX_HEARTBEAT_FAIL_COUNT = 3;
	private final long INTERVALTIME_TRYLOGIN = 15000;
	private final long INTERVALTIME_INHOME_CHECK = 60000;
	private final long INTERVALTIME_USERINFO_CHECK = 30000;
    
	private UserLoginStatusHandler(){
		
	}
	static public UserLoginStatusHandler get(){
		if(null != m_syncCacheHandler){
			return m_syncCacheHandler;
		}else{
			m_syncCacheHandler = new UserLoginStatusHandler();
			return m_syncCacheHandler;
		}
	}
	
	/**
	 * Records the current time so the thread skips heartbeats for the next 15 s, and clears the
	 * failure streak.
	 */
	public void UpdateServerRespTime(){
		m_lockHeartbeats.lock();
		m_lLastServerResponseTime = SystemClock.uptimeMillis();
		m_nHeartbeatFailCount = 0;
		m_lockHeartbeats.unlock();
	}
	
	private long GetLastServerRespTime(){
		long lRet = 0;
		m_lockHeartbeats.lock();
		lRet = m_lLastServerResponseTime;
		m_lockHeartbeats.unlock();
		
		return lRet;
	}
	
	/**
	 * One stamp paces both the login retries and the heartbeats, since only one of the two
	 * branches runs on a given pass.
	 */
	public void UpdateLastCheckStatusTime(){
		m_lockHeartbeats.lock();
		m_lLastCheckStatusTime = SystemClock.uptimeMillis();
		m_lockHeartbeats.unlock();
	}

	private long GetLastCheckStatusTime(){
		long lRet = 0;
		m_lockHeartbeats.lock();
		lRet =  m_lLastCheckStatusTime;
		m_lockHeartbeats.unlock();
		
		return lRet;
	}
	
	private void UpdateLastCheckInfoTime(){
		m_lockCheckInfo.lock();
		m_lLastCheckInfoTime = SystemClock.uptimeMillis();
		m_lockCheckInfo.unlock();
	}

	private long GetLastCheckInfoTime(){
		long lRet = 0;
		m_lockCheckInfo.lock();
		lRet =  m_lLastCheckInfoTime;
		m_lockCheckInfo.unlock();
		
		return lRet;
	}
	
	/**
	 * Returns false once the streak reaches MAX_HEARTBEAT_FAIL_COUNT: 0→1 true, 1→2 true, 2→3
	 * false, and every later failure also returns false.
	 */
	private boolean IncreaseHeartbeatFailCount(){
		boolean bRet = true;
		
		m_lockHeartbeats.lock();
		m_nHeartbeatFailCount++;
		if(m_nHeartbeatFailCount >= MAX_HEARTBEAT_FAIL_COUNT){
			bRet = false;
		}
		m_lockHeartbeats.unlock();
		
		return bRet;
	}
	
	public void StartCheckThread(){
		if(null == m_hCheckThread){
			m_hCheckThread = new LoginStatusCheckThread();
			m_hCheckThread.start();			
		}
	}
	
	/**
	 * Interrupts the thread, then polls every 10 ms until it reaches TERMINATED, so the caller
	 * blocks until run() returns. If the caller is interrupted meanwhile, the exception is printed
	 * and the wait goes on. Clearing the field lets StartCheckThread create a new thread.
	 */
	public void StopChekThread(){
		if(null != m_hCheckThread){
			
			m_hCheckThread.interrupt();
			while(Thread.State.TERMINATED != m_hCheckThread.getState()){
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			m_hCheckThread = null;
		}
	}
	
	/**
	 * Returns true only if SCHttpWorker accepted the request; the outcome arrives later as a
	 * message. A malformed address throws from new URL, is printed, and gives false.
	 */
	private boolean DoSendHeartbeat(){
		boolean bRet = false;
		String strHttpAddr = SysConfigInfo.GetURLOfHeartbeat();
		try {
			URL httpurl = new URL(strHttpAddr);
			SCHttpMission mission = new SCHttpMission();
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener(){
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,
						int filesize, int readsize) {

				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					if(succesed){					
						String strInfo = new String(mission.getHttpData());
						// A body that does not parse counts as a failed heartbeat, even though the
						// HTTP call itself succeeded.
						SCBaseServerData retInfo =  (SCBaseServerData) JsonUtil.ParseCommonJson(strInfo);
						if(null == retInfo){
							mHandler.obtainMessage(MSG_HEARTBEAT_CHECK_FAILED,null).sendToTarget();
						}
						else{
							mHandler.obtainMessage(MSG_HEARTBEAT_CHECK_SUCCESS,null).sendToTarget();
						}
					}
					else{
						mHandler.obtainMessage(MSG_HEARTBEAT_CHECK_FAILED,null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_HEARTBEAT_CHECK_FAILED,null).sendToTarget();
				}
				
			});
			
			if(SCHttpWorker.get().addMission(mission, 0)){
				bRet = true;
			}				
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bRet;
	}
	
	/**
	 * The thread ignores this result. With no user, or a user of type 1, nothing is sent and true
	 * is returned.
	 */
	private boolean DoTryLogin(){
		boolean bRet = true;
		SCUserBaseInfo userInfo = SysConfigInfo.get().GetCurUserData();
		if(null != userInfo && 1 != userInfo.getType()){
			bRet = UserActHandler.get().NumberLogin(userInfo.getPhone(), userInfo.getPsw(), true);
		}
		
		return bRet;
	}
	
	/**
	 * Returns false when there is no user, the user is of type 1, or the queue refuses the
	 * request. The caller stamps the check time only on true, so a refused request is retried on
	 * the next 10 ms pass.
	 */
	private boolean DoCheckUserInfo(){
		boolean bRet = false;
		
		SCUserBaseInfo userInfo = SysConfigInfo.get().GetCurUserData();
		if(null != userInfo && 1 != userInfo.getType()){
			// The URL template is filled in this order: user id, phone, password.
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfCheckAccount(), 
					userInfo.getUserid(),
					userInfo.getPhone(),
					userInfo.getPsw());
			
			SCHttpMission mission = new SCHttpMission();
			try {
				URL httpurl;
				
				httpurl = new URL(strHttpAddr);
				mission.setHttpUrl(httpurl.toString());
				
				mission.setMissionListener(new SCMissionListener(){
					@Override
					public void onHttpMissionStart(SCHttpMission mission) {
					}

					@Override
					public void onHttpMissionWorking(SCHttpMission mission,
							int filesize, int readsize) {

					}

					@Override
					public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
						if(succesed){					
							String strInfo = new String(mission.getHttpData());
							// Passes the raw body as obj; it is parsed later on the handler's
							// thread.
							mHandler.obtainMessage(MSG_USERINFO_CHECK_SUCCESS,strInfo).sendToTarget();
						}
						else{
							mHandler.obtainMessage(MSG_USERINFO_CHECK_FAILED,null).sendToTarget();;
						}
					}

					@Override
					public void onHttpMissionCancel(SCHttpMission mission) {
						mHandler.obtainMessage(MSG_USERINFO_CHECK_FAILED,null).sendToTarget();
					}
					
				});
				
				if(SCHttpWorker.get().addMission(mission, 0)){
					bRet = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		
		return bRet;
	}
	
	public class LoginStatusCheckThread extends Thread{										
		public void run(){
			try{
				// Each pass ends with a 10 ms sleep. An interrupt during a sleep throws and ends
				// run() through the catch; an interrupt set between sleeps is caught by this
				// condition.
				while(!Thread.currentThread().isInterrupted()){	
					
					// Without a network every check is skipped, so any interval that elapsed
					// meanwhile fires on the first pass after the network returns.
					if(!SeanNetworkUtil.isNetworkAvailable(DYMainActivity.m_mainActivity)){
						Thread.sleep(10);
						continue;
					}						
					
					if(!SysConfigInfo.get().IsConnectedToServer()){
						// Example: a stamp taken at 100000 ms allows the next login attempt at
						// 115000 ms or later.
						if(SystemClock.uptimeMillis() - GetLastCheckStatusTime() >= INTERVALTIME_TRYLOGIN){
							
							DoTryLogin();
							UpdateLastCheckStatusTime();						
						}
					}
					else{
						if(SystemClock.uptimeMillis() - GetLastCheckStatusTime() >= INTERVALTIME_HEARTBEAT){
							// Both conditions must hold: the last attempt was at least 15 s ago,
							// and no reply has been recorded for 15 s. A fresh
							// UpdateServerRespTime call therefore suppresses the heartbeat.
							if(SystemClock.uptimeMillis() - GetLastServerRespTime() >= INTERVALTIME_HEARTBEAT){
								// A request the queue refuses counts toward the streak right away;
								// an accepted one counts only if its FAILED message arrives.
								// Reaching the limit clears the connected flag, so later passes
								// take the login branch.
								if(!DoSendHeartbeat()){
									if(!IncreaseHeartbeatFailCount()){
										SysConfigInfo.get().SetConnectedToServer(false);
									}
								}
								UpdateLastCheckStatusTime();	
							}
						}
						
						
						if(!SysConfigInfo.get().IsCurGuestUser()){						
							if(SystemClock.uptimeMillis() - GetLastCheckInfoTime() >= INTERVALTIME_USERINFO_CHECK){	
								
								if(DoCheckUserInfo()){
									UpdateLastCheckInfoTime();
								}
							}
						}
					}			
					
					
					Thread.sleep(10);
				}
			}
			catch(InterruptedException e){
				
			}
		}
	}
    /**
     * Runs on the Looper of the thread that created the instance. HTTP callbacks from any thread
     * are funnelled here, so results are applied one at a time.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case MSG_HEARTBEAT_CHECK_FAILED:
                	
            		if(!IncreaseHeartbeatFailCount()){
            			SysConfigInfo.get().SetConnectedToServer(false);
            		}
                	                    	
                    break;
                case MSG_HEARTBEAT_CHECK_SUCCESS:
                	
                	// A successful heartbeat restores the connected flag but does not reset the
                	// failure streak.
                	if(!SysConfigInfo.get().IsConnectedToServer()){
                		SysConfigInfo.get().SetConnectedToServer(true);
                	}
                	
                	break;
                case MSG_USERINFO_CHECK_FAILED:
                	
                	break;
                case MSG_USERINFO_CHECK_SUCCESS:
                	
                	String strCheckInfo = (String)msg.obj;
					SCBaseServerData retInfo =  (SCBaseServerData) JsonUtil.ParseCommonJson(strCheckInfo);
					if(null == retInfo){
						// Returning false from a Handler.Callback lets the Handler's own
						// handleMessage run as well; here that happens when the body does not
						// parse.
						return false;
					}
					
					if(retInfo.isSuccessfulReturn()){
					
					}else{
						// The server rejected the credentials. The code shows a toast, clears the
						// user and session unless a guest is current, and switches to the home
						// view.
						ToastUtil.longShow(R.string.str_passwordornumber_changed);
						
						if(!SysConfigInfo.get().IsCurGuestUser()){
							SysConfigInfo.get().SetCurUser(null);	
							SysConfigInfo.get().setCurSessionID("");
						}	
						DYSwitchViewManager.get().ShowHomeView();	
						
						return false;
					}       
					
                	break;
                default:
                    break;

            }
            return true;
        }
    });
}

/*
 * Fetches the current community's banner list from the server, caches it, and retries every 3
 * seconds when a request cannot be queued, fails, is cancelled or returns unusable JSON.
 * getBannerFromServer or a delayed REGET message sets the refreshing flag and queues an HTTP
 * mission through DoGetBannerData. The mission's listener posts FINISHED or FAILED to mHandler,
 * whose callback parses the reply, replaces the cached list under its lock, clears the flag and
 * notifies listeners only when the new list is non-empty. The refreshing flag keeps a second
 * request from starting while one is in flight, and each failure path clears it before scheduling
 * the next REGET.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.brasarel.bean.SCBannerInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class CommuBannerHandler
{
	/**
	 * Single shared instance, created by the first call to get().
	 */
	private static CommuBannerHandler m_bannerHandler = null;
	
	// )获取或者刷新banner数据后事件
	public static interface BannerHandleListener
	{
		void gotBanners();
	}
	
	private List<BannerHandleListener> m_listListener = new ArrayList<BannerHandleListener>();
	private ReentrantLock m_lockListener = new ReentrantLock();
	
	// )当前刷新状态, true表示正在刷新，false表示未在刷新
	private boolean 				m_bIsRefreshing = false;
	/**
	 * Guards m_bIsRefreshing, which is read and written only through isRefreshing and
	 * setRefreshState.
	 */
	private ReentrantLock 			m_lockRefreshState = new ReentrantLock();
	
	// )专区banner状态
	private List<SCBannerInfo>		m_listBanner = new ArrayList<SCBannerInfo>();
	/**
	 * Guards m_listBanner against readers on other threads while the handler thread replaces its
	 * contents.
	 */
	private ReentrantLock 			m_lockBannerState = new ReentrantLock();
	
	/**
	 * Retry delay in milliseconds as passed to sendEmptyMessageDelayed, so 3000 means a retry 3
	 * seconds later.
	 */
	private final int TIMEINTERVAL_GETBANNERINFO = 3000;
	
	// )从服务器获取banner消息通知
	private final int MSG_BANNERVIEW_GET_FINISHED = 1;
	private final int MSG_BANNERVIEW_GET_FAILED = 2;
	private final int MSG_BANNERVIEW_REGET = 3;
	
	/**
	 * A Handler built without a Looper argument binds to the looper of the thread that constructs
	 * this instance, so every case below runs on that thread.
	 */
	private Handler mHandler = new Handler( new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch( msg.what )
			{
				case MSG_BANNERVIEW_REGET:
				{
					// A retry arriving while a request is already in flight is dropped, so no
					// duplicate request starts.
					if( true == isRefreshing() ) return false;
					setRefreshState(true);
					
					// )发起请求
					if( false == DoGetBannerData() )
					{
						setRefreshState(false);
						// )延时请求
						mHandler.sendEmptyMessageDelayed(MSG_BANNERVIEW_REGET, TIMEINTERVAL_GETBANNERINFO);
					}
					break;
				}
				
				case MSG_BANNERVIEW_GET_FINISHED:
				{
					// A reply is only accepted while a request is marked in flight, so a late
					// message after the flag was cleared is ignored.
					if( false == isRefreshing() ) return false;
					
					String strJson = (String)msg.obj;
					// A null parse result or a non-success return is handled the same way as a
					// network failure: clear the flag and retry.
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(strJson);
					if( null != retData && true == retData.isSuccessfulReturn() )
					{
						// )JSON解析成功，更新banner数据
						@SuppressWarnings("unchecked")
						List<SCBannerInfo> listBanner = (List<SCBannerInfo>)retData.getObjectData();
						
						// The clear and addAll happen under one lock, so getBannerList and
						// getBannerCount see either the old list or the new one, not a mix.
						m_lockBannerState.lock();
						
						m_listBanner.clear();
						m_listBanner.addAll(listBanner);
						
						m_lockBannerState.unlock();
						
						setRefreshState(false);
						
						// )如果banner数大于0，才通知
						if( m_listBanner.size() > 0 )
						{
							// An empty reply still replaces the cache, but listeners are only told
							// when at least one banner arrived.
							notifyListener();
						}
					}
					else
					{
						// )JSON解析错误，设置时间间隔后再次请求
						setRefreshState(false);
						mHandler.sendEmptyMessageDelayed(MSG_BANNERVIEW_REGET, TIMEINTERVAL_GETBANNERINFO);
						return false;
					}
					break;
				}
				case MSG_BANNERVIEW_GET_FAILED:
				{
					if( false == isRefreshing() ) return false;
					
					// )请求失败，设置时间间隔后再次请求
					mHandler.sendEmptyMessageDelayed(MSG_BANNERVIEW_REGET, TIMEINTERVAL_GETBANNERINFO);
					setRefreshState(false);
					break;
				}
			}
			// Returning true marks the message as handled by this callback.
			return true;
		}
	} );
	
	public static CommuBannerHandler get()
	{
		if( null != m_bannerHandler )
		{
			return m_bannerHandler;
		}
		m_bannerHandler = new CommuBannerHandler();
		return m_bannerHandler;
	}
	
	private CommuBannerHandler()
	{
	}
	
	public void registerListener( BannerHandleListener listener )
	{
		m_lockListener.lock();
		
		m_listListener.add(listener);
		
		m_lockListener.unlock();
	}
	
	/**
	 * Runs on the handler thread; listeners are called in registration order while the listener
	 * lock is held.
	 */
	private void notifyListener()
	{
		m_lockListener.lock();
		
		for( BannerHandleListener listener : m_listListener )
		{
			listener.gotBanners();
		}
		
		m_lockListener.unlock();
	}
	
	/**
	 * Returns a copy taken under the lock, so callers can iterate it while the cache is being
	 * replaced.
	 */
	public List<SCBannerInfo> getBannerList()
	{
		List<SCBannerInfo> ret = new ArrayList<SCBannerInfo>();
		m_lockBannerState.lock();
		ret.addAll(m_listBanner);
		m_lockBannerState.unlock();
		
		return ret;
	}
	
	/**
	 * Returns the param of the first cached banner whose getIndex equals nBannerIndex, or null
	 * when none matches.
	 */
	public String getBannerParamByIndex( int nBannerIndex )
	{
		String strParam = null;
		
		m_lockBannerState.lock();
		for( SCBannerInfo bannerInfo : m_listBanner )
		{
			if( bannerInfo.getIndex() == nBannerIndex )
			{
				strParam = bannerInfo.getParam();
				break;
			}
		}
		m_lockBannerState.unlock();
		
		return strParam;
	}
	
	public int getBannerCount()
	{
		int nCount = 0;
		m_lockBannerState.lock();
		nCount = m_listBanner.size();
		m_lockBannerState.unlock();
		return nCount;
	}
	
	// )设置刷新状态
	private void setRefreshState( boolean bIsRefreshing )
	{
		m_lockRefreshState.lock();
		
		m_bIsRefreshing = bIsRefreshing;
		
		m_lockRefreshState.unlock();
	}
	
	// )是否正在刷新
	private boolean isRefreshing()
	{
		boolean bIsRefreshing = false;
		
		m_lockRefreshState.lock();
		
		bIsRefreshing = m_bIsRefreshing;
		
		m_lockRefreshState.unlock();
		
		return bIsRefreshing;
	}
	
	// )使用接口获取服务器banner数据
	public void getBannerFromServer()
	{
		// Public entry point; it does nothing while a request is in flight, and the result arrives
		// later through mHandler.
		if( true == isRefreshing() ) return;
		
		setRefreshState(true);
		
		if( false == DoGetBannerData() )
		{
			setRefreshState(false);
			
			// )延时请求
			mHandler.sendEmptyMessageDelayed(MSG_BANNERVIEW_REGET, TIMEINTERVAL_GETBANNERINFO);
		}
	}
	

	/**
	 * Returns true only when SCHttpWorker accepts the mission. It returns false when the community
	 * ID is zero or less, when the URL cannot be built, or when addMission refuses, and each false
	 * makes the callers schedule a retry.
	 */
	private boolean DoGetBannerData()
	{
		boolean bAdded = false;
		
		// )获取当前专区ID
		long lCommuID = SysConfigInfo.get().getCurCommuID();
		if ( 0 < lCommuID )
		{
			// )获取banner信息
			String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetBanners(),lCommuID );
			SCHttpMission mission = new SCHttpMission();

			try
			{
				// Constructing the URL checks the formatted address; an exception is caught below
				// and leaves bAdded false.
				URL httpurl = new URL(strHttpAddr);

				mission.setHttpUrl(httpurl.toString());
				mission.setMissionListener( new SCMissionListener()
				{

					@Override
					public void onHttpMissionStart(SCHttpMission mission)
					{
					}

					@Override
					public void onHttpMissionWorking(SCHttpMission mission,int filesize, int readsize)
					{
					}

					@Override
					public void onHttpMissionDone(SCHttpMission mission,boolean succesed) 
					{
						if (succesed) 
						{
							// The body bytes are decoded with the platform default charset before
							// being handed to the handler thread.
							String strInfo = new String( mission.getHttpData() );
							mHandler.obtainMessage(MSG_BANNERVIEW_GET_FINISHED, strInfo).sendToTarget();
						}
						else
						{
							mHandler.obtainMessage(MSG_BANNERVIEW_GET_FAILED, null).sendToTarget();
						}
					}

					@Override
					public void onHttpMissionCancel(SCHttpMission mission) 
					{
						// Cancellation is reported as a failure, so it also leads to a retry.
						mHandler.obtainMessage(MSG_BANNERVIEW_GET_FAILED, null).sendToTarget();
					}

				});
				
				if ( true == SCHttpWorker.get().addMission(mission,0) )
				{
					bAdded = true;
				}
				
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}		
			
		}
		
		return bAdded;
	}
}

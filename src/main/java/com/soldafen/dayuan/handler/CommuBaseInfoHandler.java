/*
 * Requests the current community's base info from the server and stores it in SysConfigInfo.
 * DoGetCommuInfoFromServer builds the URL from the current community ID and queues an HTTP
 * mission. The mission's listener forwards either the response body or a failure to mHandler. Its
 * callback parses the JSON and calls setCurCommuInfo only for a successful, non-null result.
 * Failures schedule no retry, and nothing stops repeated calls from queueing repeated requests.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.util.JsonUtil;

import java.net.URL;

public class CommuBaseInfoHandler 
{
	private static CommuBaseInfoHandler m_commuBaseInfoHandler = null;

	/**
	 * Message codes posted from the HTTP callbacks to mHandler.
	 */
	private static final int MSG_GET_COMMUBASEINFO_FAILED = 1;
	private static final int MSG_GET_COMMUBASEINFO_GOTRESULT = 2;
	
	private Handler mHandler = new Handler( new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) 
		{
			switch( msg.what )
			{
				case MSG_GET_COMMUBASEINFO_FAILED:
				{
					// Failure is dropped: nothing is retried and the stored community info stays
					// unchanged.
					break;
				}
				
				case MSG_GET_COMMUBASEINFO_GOTRESULT:
				{
					// 解析JSON
					String strJson = (String)msg.obj;
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson(strJson);
					// The stored info changes only when parsing succeeds, the server reports
					// success and the payload is non-null.
					if( null != retData && true == retData.isSuccessfulReturn() )
					{
						SCCommunityBaseInfo commuInfo = (SCCommunityBaseInfo)retData.getObjectData();
						if( null != commuInfo )
						{
							// JSON解析成功，更新当前专区数据
							SysConfigInfo.get().setCurCommuInfo(commuInfo);
						}
					}
					break;
				}
			}
			
			return true;
		}
	} );
	
	public static CommuBaseInfoHandler get()
	{
		if( null != m_commuBaseInfoHandler )
		{
			return m_commuBaseInfoHandler;
		}
		m_commuBaseInfoHandler = new CommuBaseInfoHandler();
		return m_commuBaseInfoHandler;
	}
	
	private CommuBaseInfoHandler()
	{
	}
	
	/**
	 * Returns true only when the mission was queued; the data is applied later on mHandler's
	 * thread.
	 */
	public boolean DoGetCommuInfoFromServer()
	{
		boolean bAdded = false;
		
		// )获取当前专区ID
		long lCommuID = SysConfigInfo.get().getCurCommuID();
		// An ID of zero or less means no current community, so no request is made.
		if( 0 >= lCommuID )
		{
			// )当前专区ID不存在
			return false;
		}
		
		// )获取当前专区信息
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetCommuBaseInfo(),lCommuID );
		SCHttpMission mission = new SCHttpMission();
		
		try 
		{
			URL httpurl = new URL(strHttpAddr);
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener( new SCMissionListener() {

				@Override
				public void onHttpMissionStart(SCHttpMission mission) 
				{
				}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,int readsize) 
				{
				}

				@Override
				public void onHttpMissionDone(SCHttpMission mission,boolean succesed) 
				{
					if (succesed) 
					{
						String strInfo = new String( mission.getHttpData() );
						mHandler.obtainMessage(MSG_GET_COMMUBASEINFO_GOTRESULT, strInfo).sendToTarget();
					}
					else
					{
						mHandler.obtainMessage(MSG_GET_COMMUBASEINFO_FAILED, null).sendToTarget();
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) 
				{
					mHandler.obtainMessage(MSG_GET_COMMUBASEINFO_FAILED, null).sendToTarget();
				}
				
			});
			
			// A refused mission or an exception while building the URL leaves the result false.
			if( true == SCHttpWorker.get().addMission(mission, 0) )
			{
				bAdded = true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return bAdded;
	}
}

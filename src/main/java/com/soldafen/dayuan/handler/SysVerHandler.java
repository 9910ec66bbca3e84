/*
 * Asks the server for the latest app version and reports the outcome to a caller-supplied
 * listener. DoCheckNewerAppVer records the listener and queues an HTTP request. Its callbacks only
 * post messages to mHandler, and mHandler parses the reply and compares the server version with
 * the installed one. mHandler then calls exactly one listener method per posted message: a newer
 * version, already the latest, or failure.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.brasarel.bean.SCAppVerInfo;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGContextFactory;

import java.net.URL;

public class SysVerHandler
{
    /**
     * Codes posted from the HTTP callbacks to mHandler.
     */
    private static final int MSG_SYSVER_GETLASTVERCODE_FAILED = 1;
    private static final int MSG_SYSVER_GETLASTVERCODE_FINISHED = 2;
    
    /**
     * All three methods are called on mHandler's thread.
     */
    public interface SysVerHandleListener
    {
        public void CheckedNewerAppVer(SCAppVerInfo appVerInfo);
        public void OnLatestVersion();
        public void FailedGetVerInfo();
    }
    
    private static SysVerHandler m_sysVerHandler = null;
    /**
     * Holds only the listener from the most recent DoCheckNewerAppVer call; an earlier request
     * that completes later reports to this newer listener.
     */
    private SysVerHandleListener m_listener = null;
    
    
    
    /**
     * The first call must come from a thread with a Looper, since mHandler is created without an
     * explicit Looper in the constructor.
     */
    public static SysVerHandler get()
    {
        return m_sysVerHandler != null ? m_sysVerHandler : (m_sysVerHandler = new SysVerHandler());
    }
    
    private SysVerHandler()
    {
        
    }
    
    //******************************************************Public Methods & Async Methods
    public boolean DoCheckNewerAppVer(SysVerHandleListener listener)
    {
        // The listener is replaced before the request is built, so it changes even when this
        // method then returns false.
        m_listener = listener;
        
        // The configured address is a format string whose placeholder is filled with 1.
        String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetLastVerInfo(), 1);
        
        SCHttpMission mission = new SCHttpMission();
        
        try
        {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setMissionListener(new SCMissionListener()
            {
                @Override
                public void onHttpMissionStart(SCHttpMission mission)
                {
                    
                }
                
                @Override
                public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize)
                {
                    
                }
                
                @Override
                public void onHttpMissionDone(SCHttpMission mission, boolean succesed)
                {
                    if(succesed)
                    {
                        String strInfo = new String(mission.getHttpData());
                        // Only the raw body is passed on; parsing happens on mHandler's thread.
                        mHandler.obtainMessage(MSG_SYSVER_GETLASTVERCODE_FINISHED, strInfo).sendToTarget();
                    }
                    else
                    {
                        mHandler.obtainMessage(MSG_SYSVER_GETLASTVERCODE_FAILED, null).sendToTarget();
                    }
                }
                
                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_SYSVER_GETLASTVERCODE_FAILED, null).sendToTarget();
                }
            });
            
            return SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e)
        {
            // The catch only prints the exception and returns false; it does not notify the
            // listener.
            e.printStackTrace();
            return false;
        }
    }
    
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        // Network failure, cancellation, an unparsable or unsuccessful reply and a missing version
        // object all end in FailedGetVerInfo.
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_SYSVER_GETLASTVERCODE_FAILED:
                    if(m_listener != null) m_listener.FailedGetVerInfo();
                    break;
                    
                case MSG_SYSVER_GETLASTVERCODE_FINISHED:
                {
                    String strRetInfo = (String) msg.obj;
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strRetInfo);
                    if(retData != null && retData.isSuccessfulReturn())
                    {
                        SCAppVerInfo appVer = (SCAppVerInfo) retData.getObjectData();
                        if(appVer != null)
                        {
                            int nVerCode = appVer.getVerVal();
                            // Only a strictly greater server code counts as newer; e.g. server 12
                            // against installed 11 reports an upgrade, while 11 against 11 reports
                            // the latest version.
                            if(nVerCode > SGContextFactory.getVerCode())
                            {
                                //do the upgrade message
                                if(m_listener != null) m_listener.CheckedNewerAppVer(appVer);
                            }
                            else
                            {
                                if(m_listener != null)
                                {
                                    m_listener.OnLatestVersion();
                                }
                            }
                        }
                        else
                        {
                            // A successful reply without a version object is treated as a failure.
                            if(m_listener != null) m_listener.FailedGetVerInfo();
                        }
                    }
                    else
                    {
                        if(m_listener != null) m_listener.FailedGetVerInfo();
                    }
                    break;
                }
                
                default:break;
            }
            // Every message is consumed here.
            return true;
        }
    });
    
}

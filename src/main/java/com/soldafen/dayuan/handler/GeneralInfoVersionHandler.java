/*
 * Checks whether locally cached type lists (shop types, yellow-page types and used-market goods
 * types) are older than the server's and refreshes the stale ones. doCheckGeneralInfoVersion
 * queues an HTTP request for the server's version list. Every HTTP callback only posts a message
 * to mHandler, so JSON parsing, version comparison and database writes all run on that handler's
 * thread. For each type whose server version is newer, doUpdateGeneralInfo starts a second request
 * and carries the new version number along with it. The new version is written to the local
 * database only after that type's list has been stored there.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.localdb.DYLocalDBHandler;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCGeneralInfoVersion;
import com.brasarel.bean.SCGeneralTypeInfo;
import com.brasarel.bean.SCShopTypeInfo;
import com.brasarel.util.JsonUtil;

import java.net.URL;
import java.util.List;

public class GeneralInfoVersionHandler
{
    /**
     * Message codes for mHandler; the failed/result pairs (1/2, 11/12, 13/14, 15/16) must stay
     * distinct because one switch dispatches all of them.
     */
    private static final int MSG_GET_GENERALINFOVER_FAILED = 1;
    private static final int MSG_GET_GENERALINFOVER_GOTRESULT = 2;
    
    private static final int MSG_GET_GETSHOPTYPE_FAILED = 11;
    private static final int MSG_GET_GETSHOPTYPE_GOTRESULT = 12;
    
    private static final int MSG_GET_GETYELLOWPAGETYPE_FAILED = 13;
    private static final int MSG_GET_GETYELLOWPAGETYPE_GOTRESULT = 14;
    
    private static final int MSG_GET_GETUSEDMARKETGOODSTYPE_FAILED = 15;
    private static final int MSG_GET_GETUSEDMARKETGOODSTYPE_GOTRESULT = 16;
    
    
    
    /**
     * Created lazily by get() and then reused, so mHandler is bound to the Looper of the thread
     * that makes the first get() call.
     */
    private static GeneralInfoVersionHandler m_generalInfoVerHandler = null;
    
    /**
     * The first call must come from a thread with a Looper (such as the main thread), because the
     * mHandler field initializer runs inside the constructor and creates a Handler with no Looper
     * argument.
     */
    public static GeneralInfoVersionHandler get()
    {
        return m_generalInfoVerHandler != null ? m_generalInfoVerHandler : (m_generalInfoVerHandler = new GeneralInfoVersionHandler());
    }
    
    private GeneralInfoVersionHandler()
    {
        
    }

    /**
     * Keys are version types and values are the server versions to record after a successful
     * download; the return values of the doUpdate methods are ignored here, so a request that
     * cannot be queued is simply skipped.
     */
    private void doUpdateGeneralInfo(SparseArray<Long> listNeedUpdateTypes)
    {
        if(listNeedUpdateTypes != null)
        {
            for(int i = 0; i < listNeedUpdateTypes.size(); i++)
            {
                // Type 1 maps to shop types, 2 to yellow-page types and 3 to used-market goods
                // types, the same numbers that are passed back to UpdateGeneralInfoVerValByVerType
                // in mHandler; any other key is ignored.
                int nType = listNeedUpdateTypes.keyAt(i);
                switch(nType)
                {
                    case 1:
                        doUpdateShopTypeInfo(listNeedUpdateTypes.valueAt(i).longValue());
                        break;
                        
                    case 2:
                        doUpdateYellowPageTypeInfo(listNeedUpdateTypes.valueAt(i).longValue());
                        break;
                        
                    case 3:
                        doUpdateGoodsTypeInfo(listNeedUpdateTypes.valueAt(i).longValue());
                        break;
                        
                    default:
                        break;
                }
            }
        }
    }
    
    /**
     * Queues a download of the used-market goods types and returns false if the mission could not
     * be built or queued; the outcome arrives later as MSG_GET_GETUSEDMARKETGOODSTYPE_GOTRESULT or
     * _FAILED.
     */
    private boolean doUpdateGoodsTypeInfo(long lVerVal)
    {
        String strHttpAddr = SysConfigInfo.GetURLOfGetUsedMarketGoodsType();
        
        SCHttpMission mission = new SCHttpMission();
        
        try
        {
            // Building a URL checks the configured address; a malformed one throws and ends in the
            // catch, which returns false.
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            // The version is boxed into the mission so the async callback can recover it; it is
            // stored only when the download succeeds.
            mission.setUserParam(lVerVal);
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
                        Long lVerVal = (Long) mission.getUserParam();
                        // The response bytes are decoded with the platform default charset.
                        String strInfo = new String(mission.getHttpData());
                        
                        // Message args are ints, so the 64-bit version is split into a high and a
                        // low half; e.g. 5000000000 (0x12A05F200) becomes arg1 = 1 and arg2 =
                        // 705032704 (0x2A05F200).
                        mHandler.obtainMessage(MSG_GET_GETUSEDMARKETGOODSTYPE_GOTRESULT, (int)((lVerVal & 0xFFFFFFFF00000000L) >> 32), (int)(lVerVal & 0x00000000FFFFFFFFL), strInfo).sendToTarget();
                    }
                    else
                    {
                        // A failed download leaves the stored version unchanged, so a later
                        // version check still sees this type as out of date.
                        mHandler.obtainMessage(MSG_GET_GETUSEDMARKETGOODSTYPE_FAILED, null).sendToTarget();
                    }
                }
                
                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_GET_GETUSEDMARKETGOODSTYPE_FAILED, null).sendToTarget();
                }
            });
            
            // The return value only says whether the mission was queued, not whether the download
            // succeeded.
            return SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Same flow as doUpdateGoodsTypeInfo, for yellow-page types, using the
     * MSG_GET_GETYELLOWPAGETYPE_* codes.
     */
    private boolean doUpdateYellowPageTypeInfo(long lVerVal)
    {
        String strHttpAddr = SysConfigInfo.GetURLOfGetYellowPageType();
        
        SCHttpMission mission = new SCHttpMission();
        
        try
        {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(lVerVal);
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
                        Long lVerVal = (Long) mission.getUserParam();
                        String strInfo = new String(mission.getHttpData());
                        
                        mHandler.obtainMessage(MSG_GET_GETYELLOWPAGETYPE_GOTRESULT, (int)((lVerVal & 0xFFFFFFFF00000000L) >> 32), (int)(lVerVal & 0x00000000FFFFFFFFL), strInfo).sendToTarget();
                    }
                    else
                    {
                        mHandler.obtainMessage(MSG_GET_GETYELLOWPAGETYPE_FAILED, null).sendToTarget();
                    }
                }
                
                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_GET_GETYELLOWPAGETYPE_FAILED, null).sendToTarget();
                }
            });
            
            return SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Same flow as doUpdateGoodsTypeInfo, for shop types, using the MSG_GET_GETSHOPTYPE_* codes.
     */
    private boolean doUpdateShopTypeInfo(long lVerVal)
    {
        String strHttpAddr = SysConfigInfo.GetURLOfGetShopType();
        
        SCHttpMission mission = new SCHttpMission();
        
        try
        {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            mission.setUserParam(lVerVal);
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
                        Long lVerVal = (Long) mission.getUserParam();
                        String strInfo = new String(mission.getHttpData());
                        
                        mHandler.obtainMessage(MSG_GET_GETSHOPTYPE_GOTRESULT, (int)((lVerVal & 0xFFFFFFFF00000000L) >> 32), (int)(lVerVal & 0x00000000FFFFFFFFL), strInfo).sendToTarget();
                    }
                    else
                    {
                        mHandler.obtainMessage(MSG_GET_GETSHOPTYPE_FAILED, null).sendToTarget();
                    }
                }
                
                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_GET_GETSHOPTYPE_FAILED, null).sendToTarget();
                }
            });
            
            return SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    ///////////////////////////////////////////////////////////Public Methods
    public boolean doCheckGeneralInfoVersion()
    {
        // Entry point: queues the version-list request and returns whether it was queued; any
        // updates it triggers happen later, on mHandler's thread.
        String strHttpAddr = SysConfigInfo.GetURLOfGetGeneralInfoVersion();
        
        SCHttpMission mission = new SCHttpMission();
        
        try
        {
            URL httpurl = new URL(strHttpAddr);
            mission.setHttpUrl(httpurl.toString());
            // No user parameter is set here because the version numbers come from the response
            // body itself.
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
                        mHandler.obtainMessage(MSG_GET_GENERALINFOVER_GOTRESULT, strInfo).sendToTarget();
                    }
                    else
                    {
                        mHandler.obtainMessage(MSG_GET_GENERALINFOVER_FAILED, null).sendToTarget();
                    }
                }
                
                @Override
                public void onHttpMissionCancel(SCHttpMission mission)
                {
                    mHandler.obtainMessage(MSG_GET_GENERALINFOVER_FAILED, null).sendToTarget();
                }
            });
            
            return SCHttpWorker.get().addMission(mission, 0);
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }
    
    ///////////////////////////////////////////////////////////Message Handler
    private Handler mHandler = new Handler(new Handler.Callback()
    {
        // Runs on the Looper thread bound at construction, so database access and the follow-up
        // requests issued from here stay on that one thread.
        @Override
        public boolean handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case MSG_GET_GENERALINFOVER_GOTRESULT:
                {
                    String strRetInfo = (String) msg.obj;
                    // A null parse result or an unsuccessful return drops the message without any
                    // further action.
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strRetInfo);
                    
                    if(retData != null && retData.isSuccessfulReturn())
                    {
                        List<SCGeneralInfoVersion> listInfoVer = (List<SCGeneralInfoVersion>) retData.getObjectData();
                        if(listInfoVer != null && listInfoVer.size() > 0)
                        {
                            //now get the local general info version
                            SparseArray<Long> localVers = DYLocalDBHandler.get().GetAllGeneralInfoVerVal();
                            if(localVers != null)
                            {
                                // Starting from the local versions, each server entry either
                                // removes its type (local >= server) or puts the server version;
                                // e.g. local {1:3, 2:5} and server [{1,4},{2,5}] leave {1:4}, so
                                // only shop types are fetched, with 4 as the version to record.
                                // Types held locally but absent from the server list keep their
                                // local value and are passed on too.
                                for(SCGeneralInfoVersion infoVersion : listInfoVer)
                                {
                                    // A null result means the type has no local version yet, which
                                    // counts as out of date.
                                    Long lTmpLocalVerVal = localVers.get(infoVersion.getVerType());
                                    if (lTmpLocalVerVal != null && lTmpLocalVerVal >= infoVersion.getVerVal())
                                    {
                                        localVers.remove(infoVersion.getVerType());
                                    }
                                    else
                                    {
                                        localVers.put(infoVersion.getVerType(), infoVersion.getVerVal());
                                    }
                                }
                                
                                //now is there any needed to update?
                                if(localVers.size() > 0)
                                {
                                    //means we have to update some information.
                                    doUpdateGeneralInfo(localVers);
                                }
                            }
                        }
                    }
                    
                    break;
                }
                
                case MSG_GET_GETSHOPTYPE_GOTRESULT:
                {
                    String strRetInfo = (String) msg.obj;
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strRetInfo);
                    
                    if(retData != null && retData.isSuccessfulReturn())
                    {
                        List<SCShopTypeInfo> listShopType = (List<SCShopTypeInfo>) retData.getObjectData();
                        if(listShopType != null && listShopType.size() > 0)
                        {
                            // Rebuilds the version from the two halves; the mask keeps the low
                            // half unsigned. For example, arg2 = -2147483648 (0x80000000) becomes
                            // 2147483648 rather than being sign-extended, which would set every
                            // bit of the high half.
                            long lVerVal = ((long)msg.arg1) << 32;
                            lVerVal |= (msg.arg2 & 0x00000000FFFFFFFFL);
                            
                            //now we will insert these types into local database.
                            if(DYLocalDBHandler.get().updateAllShopType(listShopType))
                            {
                                // The version is bumped only after the type list was stored
                                // successfully; if the store fails, the next check fetches this
                                // type again.
                                DYLocalDBHandler.get().UpdateGeneralInfoVerValByVerType(1, lVerVal);
                            }
                        }
                    }
                    break;
                }
                
                case MSG_GET_GETYELLOWPAGETYPE_GOTRESULT:
                {
                    String strRetInfo = (String) msg.obj;
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strRetInfo);
                    
                    if(retData != null && retData.isSuccessfulReturn())
                    {
                        List<SCGeneralTypeInfo> listYellowPageType = (List<SCGeneralTypeInfo>) retData.getObjectData();
                        if(listYellowPageType != null && listYellowPageType.size() > 0)
                        {
                            long lVerVal = ((long)msg.arg1) << 32;
                            lVerVal |= (msg.arg2 & 0x00000000FFFFFFFFL);
                            
                            //now we will insert these types into local database.
                            if(DYLocalDBHandler.get().updateAllYellowPageType(listYellowPageType))
                            {
                                // Records version type 2 only after the yellow-page list was
                                // stored successfully.
                                DYLocalDBHandler.get().UpdateGeneralInfoVerValByVerType(2, lVerVal);
                            }
                        }
                    }
                    break;
                }
                
                case MSG_GET_GETUSEDMARKETGOODSTYPE_GOTRESULT:
                {
                    String strRetInfo = (String) msg.obj;
                    SCBaseServerData retData = (SCBaseServerData) JsonUtil.ParseCommonJson(strRetInfo);
                    
                    if(retData != null && retData.isSuccessfulReturn())
                    {
                        List<SCGeneralTypeInfo> listGoodsType = (List<SCGeneralTypeInfo>) retData.getObjectData();
                        if(listGoodsType != null && listGoodsType.size() > 0)
                        {
                            long lVerVal = ((long)msg.arg1) << 32;
                            lVerVal |= (msg.arg2 & 0x00000000FFFFFFFFL);
                            
                            //now we will insert these types into local database.
                            if(DYLocalDBHandler.get().updateAllUsedMarketGoodsType(listGoodsType))
                            {
                                // Records version type 3 only after the goods-type list was stored
                                // successfully.
                                DYLocalDBHandler.get().UpdateGeneralInfoVerValByVerType(3, lVerVal);
                            }
                        }
                    }
                    break;
                }
                
                
                // The failure codes have no case of their own, so they end here with no further
                // action.
                default:break;
            }
            
            
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    });
    
}

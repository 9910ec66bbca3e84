/*
 * Holds what each property-service screen is currently showing (announcement, shop, repair type,
 * forum thread, activities, used-market item, Q&A, chat friend, web address, cheap offer and
 * order, environment) in one process-wide instance obtained from get(). One screen stores an
 * object with a setter, and another screen later reads it back or asks only for its ID, so the
 * setter must run before the reads that depend on it. Each group of fields has its own
 * ReentrantLock, so accessors within a group do not interleave, while accessors of different
 * groups never wait on each other. ID getters return 0 and object getters return null while
 * nothing is set.
 */
package com.soldafen.dayuan.envi;

import com.soldafen.dayuan.basedata.DYLocalFriendData;
import com.brasarel.bean.SCAnnounceInfo;
import com.brasarel.bean.SCCheapInfo;
import com.brasarel.bean.SCCheapOrderInfo;
import com.brasarel.bean.SCForumThreadBaseInfo;
import com.brasarel.bean.SCPropertyActivityBaseInfo;
import com.brasarel.bean.SCPropertyQABaseInfo;
import com.brasarel.bean.SCShopBaseInfo;
import com.brasarel.bean.SCUsedMarketBaseInfo;
import com.brasarel.bean.SCUserActivityBaseInfo;

import java.util.concurrent.locks.ReentrantLock;

//物业服务界面显示管理器
public class DYPropertyShowManager {
	/**
	 * The single shared instance, created on the first get() call and never cleared here.
	 */
	private static DYPropertyShowManager propertyShowManager=null;
	
	//物业通知
	private SCAnnounceInfo m_curShowAnnounceInfo=null;
	/**
	 * Guards m_curShowAnnounceInfo; each announcement accessor holds it for one read or one write.
	 */
	private ReentrantLock m_lockShowAnnounce=new ReentrantLock();
	
	//商家信息
	private SCShopBaseInfo m_curShowShopInfo=null;
	private int m_nCurMainShopType=0;
	/**
	 * One lock covers both the shown shop and the main shop type, so accessors of either field
	 * wait on each other.
	 */
	private ReentrantLock m_lockShowShop=new ReentrantLock();
	
	//维修
	private int m_nCurFixType=0;
	private ReentrantLock m_lockFixType=new ReentrantLock();
	
	//投诉建议
	private SCForumThreadBaseInfo m_curForumThreadInfo=null;
	private ReentrantLock m_lockForumThread=new ReentrantLock();
	
	//物业活动
	private SCPropertyActivityBaseInfo m_curPropActivityInfo=null;
	private ReentrantLock m_lockPropActivity=new ReentrantLock();
	
	//二手交易
	private SCUsedMarketBaseInfo m_curUsedMarketInfo=null;
	private ReentrantLock m_lockUsedMarket=new ReentrantLock();
	
	//邻里活动
	private int m_nCurUserActivityType=0;
	private SCUserActivityBaseInfo m_curShowUserActivity=null;
	/**
	 * Shared by the activity type and the shown activity, so writes to one are serialized against
	 * reads and writes of the other, though each setter changes only its own field.
	 */
	private ReentrantLock m_lockUserActivity=new ReentrantLock();
	
	//物业问答
	private SCPropertyQABaseInfo m_curShowPropertyQA=null;
	private ReentrantLock m_lockPropertyQA=new ReentrantLock();
	
	//聊天对象
	private DYLocalFriendData m_curChatFriend=null;
	private ReentrantLock m_lockFriendData=new ReentrantLock();
	
	
	//当前的浏览网页地址
	private String m_strBrowseWebAddr=null;
	private ReentrantLock m_lockWebAddr=new ReentrantLock();
	
	/**
	 * The cheap offer and its order each have their own lock, so working with one never waits on
	 * the other.
	 */
	private SCCheapInfo m_curCheapInfo=null;
	private ReentrantLock m_lockCheapInfo=new ReentrantLock();
	
	private SCCheapOrderInfo m_curCheapOrderInfo=null;
	private ReentrantLock m_lockCheapOrderInfo=new ReentrantLock();

	public static final int DY_ENVIRONMENT_PUBLIC=1;
	public static final int DY_ENVIRONMENT_MINE=2;
	
	//环境 公众区域还是个人区域
	private int m_nCurEnvironment=0;
	private ReentrantLock m_lockEnvironment=new ReentrantLock();
	
	/**
	 * Private, so the only instance comes from get().
	 */
	private DYPropertyShowManager() {
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call; the
	 * null check and the assignment take no lock.
	 */
	public static DYPropertyShowManager get() {
		if(propertyShowManager!=null){
			return propertyShowManager;
		}else{
			propertyShowManager=new DYPropertyShowManager();
			return propertyShowManager;
		}
	}
	
	//物业通知相关
	public int getAnnounceShowType() {
		// 0 is also the result when no announcement is set, so callers cannot tell that case apart
		// from an announcement whose getOwnForum is 0.
		int nRet=0;
		
		m_lockShowAnnounce.lock();
		// The field is read while the lock is held, so a concurrent setAnnounceShowInfo cannot
		// swap the object between the null check and the call.
		if(m_curShowAnnounceInfo!=null){
			nRet=m_curShowAnnounceInfo.getOwnForum();
		}
		
		m_lockShowAnnounce.unlock();
		
		return nRet;
	}
	
	public long getAnnounceShowID() {
		long lThreadID=0;
		
		m_lockShowAnnounce.lock();
		if(m_curShowAnnounceInfo!=null){
			lThreadID=m_curShowAnnounceInfo.getAnnouID();
		}
		
		m_lockShowAnnounce.unlock();
		
		return lThreadID;
	}
	
	public void setAnnounceShowInfo(SCAnnounceInfo annouInfo) {
		m_lockShowAnnounce.lock();
		// Stores the reference as given; passing null clears it, after which the type and ID
		// getters return 0.
		m_curShowAnnounceInfo=annouInfo;
		m_lockShowAnnounce.unlock();
	}
	
	public SCAnnounceInfo getAnnounceShowInfo() {
		SCAnnounceInfo annouInfo=null;
		m_lockShowAnnounce.lock();
		// Returns the shared reference itself, so changes a caller makes through it are seen by
		// every later reader.
		annouInfo=m_curShowAnnounceInfo;
		m_lockShowAnnounce.unlock();
		return annouInfo;
	}
	
	//物业服务相关
	
	public long getShopShowID() {
		// Stays 0 when no shop is set.
		long lThreadID=0;
		
		m_lockShowShop.lock();
		if(m_curShowShopInfo!=null){
			lThreadID=m_curShowShopInfo.getShopID();
		}
		m_lockShowShop.unlock();
		
		return lThreadID;
	}
	
	public void setShopShowInfo(SCShopBaseInfo shopInfo) {
		m_lockShowShop.lock();
		m_curShowShopInfo=shopInfo;
		m_lockShowShop.unlock();
	}
	
	public SCShopBaseInfo getShopShowInfo() {
		SCShopBaseInfo shopInfo=null;
		m_lockShowShop.lock();
		shopInfo=m_curShowShopInfo;
		m_lockShowShop.unlock();
		return shopInfo;
	}
	
	public void setMainShopType(int nType) {
		m_lockShowShop.lock();
		// Independent of m_curShowShopInfo: setting a shop does not reset the type, and setting
		// the type does not touch the shop.
		m_nCurMainShopType=nType;
		m_lockShowShop.unlock();
	}
	
	public int getMainShopType() {
		int nRet=0;
		
		m_lockShowShop.lock();
		nRet=m_nCurMainShopType;
		m_lockShowShop.unlock();
		
		return nRet;
	}
	
	public void setCurFixType(int nFixType) {
		m_lockFixType.lock();
		// Any int is stored as given; the getter returns 0 until this is first called.
		m_nCurFixType=nFixType;
		m_lockFixType.unlock();
	}
	
	public int getCurFixType() {
		int nRet=0;
		
		m_lockFixType.lock();
		nRet=m_nCurFixType;
		m_lockFixType.unlock();
		
		return nRet;
	}
	
	public void setCurForumThread(SCForumThreadBaseInfo threadInfo) {
		m_lockForumThread.lock();
		m_curForumThreadInfo=threadInfo;
		m_lockForumThread.unlock();
	}
	
	public SCForumThreadBaseInfo getCurForumThread() {
		SCForumThreadBaseInfo retInfo=null;
		
		m_lockForumThread.lock();
		retInfo=m_curForumThreadInfo;
		m_lockForumThread.unlock();
		
		return retInfo;
	}
	
	/**
	 * Returns 0 before setCurForumThread is called or after it is called with null.
	 */
	public long getCurForumThreadID() {
		long lRet=0;
		
		m_lockForumThread.lock();
		if(m_curForumThreadInfo!=null) {
			lRet=m_curForumThreadInfo.getThreadID();
		}
		m_lockForumThread.unlock();
		
		return lRet;
	}
	
	public void setCurPropActivity(SCPropertyActivityBaseInfo activityInfo) {
		m_lockPropActivity.lock();
		m_curPropActivityInfo=activityInfo;
		m_lockPropActivity.unlock();
	}
	
	public SCPropertyActivityBaseInfo getCurPropActivity() {
		SCPropertyActivityBaseInfo retInfo=null;
		
		m_lockPropActivity.lock();
		retInfo=m_curPropActivityInfo;
		m_lockPropActivity.unlock();
		
		return retInfo;
	}
	
	/**
	 * Same pattern as the other ID getters: 0 when no property activity is set, otherwise its
	 * getActivityID.
	 */
	public long getCurPropActivityID() {
		long lRet=0;
		
		m_lockPropActivity.lock();
		if(m_curPropActivityInfo!=null) {
			lRet=m_curPropActivityInfo.getActivityID();
		}
		m_lockPropActivity.unlock();
		
		return lRet;
	}
	
	public void setCurUsedMarketInfo(SCUsedMarketBaseInfo info) {
		m_lockUsedMarket.lock();
		m_curUsedMarketInfo=info;
		m_lockUsedMarket.unlock();
	}
	
	public SCUsedMarketBaseInfo getCurUsedMarketInfo() {
		SCUsedMarketBaseInfo retInfo=null;
		
		m_lockUsedMarket.lock();
		retInfo=m_curUsedMarketInfo;
		m_lockUsedMarket.unlock();
		
		return retInfo;
	}
	
	/**
	 * Returns 0 when no used-market item is set.
	 */
	public long getCurUsedMarketID() {
		long lRet=0;
		
		m_lockUsedMarket.lock();
		if(m_curUsedMarketInfo!=null) {
			lRet=m_curUsedMarketInfo.getInfoID();
		}
		m_lockUsedMarket.unlock();
		
		return lRet;
	}
	
	public void setCurUserActivityType(int nType) {
		m_lockUserActivity.lock();
		m_nCurUserActivityType=nType;
		m_lockUserActivity.unlock();
	}
	
	public int getCurUserActivityType() {
		int nRet=0;
		
		m_lockUserActivity.lock();
		nRet=m_nCurUserActivityType;
		m_lockUserActivity.unlock();
		
		return nRet;
	}
	
	public void setCurUserActivity(SCUserActivityBaseInfo activityInfo) {
		m_lockUserActivity.lock();
		m_curShowUserActivity=activityInfo;
		m_lockUserActivity.unlock();
	}
	
	public SCUserActivityBaseInfo getCurUserActivity() {
		SCUserActivityBaseInfo retInfo=null;
		
		m_lockUserActivity.lock();
		retInfo=m_curShowUserActivity;
		m_lockUserActivity.unlock();
		
		return retInfo;
	}
	
	public long getCurUserActivityID() {
		long lRet=0;
		
		m_lockUserActivity.lock();
		// Reads the ID under m_lockUserActivity, the lock that also guards the activity type.
		if(m_curShowUserActivity!=null) {
			lRet=m_curShowUserActivity.getActivityID();
		}
		m_lockUserActivity.unlock();
		
		return lRet;
	}
	
	public void setCurPropertyQAInfo(SCPropertyQABaseInfo qaInfo) {
		m_lockPropertyQA.lock();
		m_curShowPropertyQA=qaInfo;
		m_lockPropertyQA.unlock();
	}
	
	public SCPropertyQABaseInfo getCurPropertyQAInfo() {
		SCPropertyQABaseInfo retInfo=null;
		
		m_lockPropertyQA.lock();
		retInfo=m_curShowPropertyQA;
		m_lockPropertyQA.unlock();
		
		return retInfo;
	}
	
	public long getCurPropertyQAID() {
		long lRet=0;
		
		m_lockPropertyQA.lock();
		// Returns 0 when no Q&A item is set.
		if(m_curShowPropertyQA!=null) {
			lRet=m_curShowPropertyQA.getQaID();
		}
		m_lockPropertyQA.unlock();
		
		return lRet;
	}
	
	public void setCurEnvironment(int nEnvironmentType) {
		m_lockEnvironment.lock();
		m_nCurEnvironment=nEnvironmentType;
		m_lockEnvironment.unlock();
	}
	
	public int getCurEnvironment() {
		int nRet=0;
		
		m_lockEnvironment.lock();
		nRet=m_nCurEnvironment;
		m_lockEnvironment.unlock();
		
		return nRet;
	}
	
	/**
	 * Stores the reference without copying; null clears the current chat friend.
	 */
	public void setCurChatFriend(DYLocalFriendData friend) {
		m_lockFriendData.lock();
		m_curChatFriend=friend;
		m_lockFriendData.unlock();
	}
	
	public DYLocalFriendData getCurChatFriend() {
		DYLocalFriendData retInfo=null;
		
		m_lockFriendData.lock();
		retInfo=m_curChatFriend;
		m_lockFriendData.unlock();
		
		return retInfo;
	}
	
	public void setCurShowWebAddr(String strAddr) {
		m_lockWebAddr.lock();
		// The address is stored unchanged; null means no page is set.
		m_strBrowseWebAddr=strAddr;
		m_lockWebAddr.unlock();
	}
	
	public String getCurShowWebAddr() {
		String strRet=null;
		
		m_lockWebAddr.lock();
		strRet=m_strBrowseWebAddr;
		m_lockWebAddr.unlock();
		
		return strRet;
	}
	
	public void setCurCheapInfo(SCCheapInfo cheapInfo) {
		m_lockCheapInfo.lock();
		m_curCheapInfo=cheapInfo;
		m_lockCheapInfo.unlock();
	}
	
	public SCCheapInfo getCurCheapInfo() {
		SCCheapInfo retInfo=null;
		
		m_lockCheapInfo.lock();
		retInfo=m_curCheapInfo;
		m_lockCheapInfo.unlock();
		
		return retInfo;
	}
	
	public long getCurCheapID() {
		long lRet=0;
		
		m_lockCheapInfo.lock();
		// Returns 0 when no cheap offer is set.
		if(m_curCheapInfo!=null) {
			lRet=m_curCheapInfo.getCheapID();
		}
		m_lockCheapInfo.unlock();
		
		return lRet;
	}
	
	public void setCurCheapOrderInfo(SCCheapOrderInfo orderInfo) {
		m_lockCheapOrderInfo.lock();
		m_curCheapOrderInfo=orderInfo;
		m_lockCheapOrderInfo.unlock();
	}
	
	public SCCheapOrderInfo getCurCheapOrderInfo() {
		SCCheapOrderInfo retInfo=null;
		
		m_lockCheapOrderInfo.lock();
		retInfo=m_curCheapOrderInfo;
		m_lockCheapOrderInfo.unlock();
		
		return retInfo;
	}
	
	public long getCurCheapOrderID() {
		long lRet=0;
		
		m_lockCheapOrderInfo.lock();
		// Returns 0 when no order is set; this does not depend on whether a cheap offer is set.
		if(m_curCheapOrderInfo!=null) {
			lRet=m_curCheapOrderInfo.getOrderID();
		}
		m_lockCheapOrderInfo.unlock();
		
		return lRet;
	}
}

/*
 * Records a step-by-step choice of community, building, unit and room, plus which flow started it,
 * in one process-wide instance obtained from get(). Each step's screen stores its pick, and later
 * screens read the earlier picks back. A single lock guards every field, so each accessor sees a
 * whole value. The picks are not linked: setting a new community does not clear the building, unit
 * or room chosen before.
 */
package com.soldafen.dayuan.envi;

import com.brasarel.bean.SCCommunityBaseInfo;
import com.brasarel.bean.SCRoomBaseInfo;

import java.util.concurrent.locks.ReentrantLock;

public class DYRoomSelectManager {
	private static DYRoomSelectManager roomSelectManager=null;
	/**
	 * Values for m_nCurEnvironment; it starts at 0, which is neither of them.
	 */
	public static final int ENVIRONMENT_FROM_HOME=1;
	public static final int ENVIRONMENT_FROM_CHANGEROOM=2;
	
	//环境
	private int m_nCurEnvironment=0;
	
	//选择过的物业信息
	private SCCommunityBaseInfo m_seledCommuInfo=null;
	
	//选择过的楼栋信息
	private String m_strSelectedBuildInfo=null;
	
	//选择过的单元信息（包括楼层）
	private String m_strSelectedUnitInfo=null;
	
	//选择过的房间信息
	private SCRoomBaseInfo m_selectedRoomInfo=null;
	
	/**
	 * One lock for every field, so any two accessors of this class wait on each other.
	 */
	private ReentrantLock m_lockRoomSelectState=new ReentrantLock();
	
	private DYRoomSelectManager() {
		
	}
	
	public static DYRoomSelectManager get() {
		if(roomSelectManager!=null){
			return roomSelectManager;
		}else{
			roomSelectManager=new DYRoomSelectManager();
			return roomSelectManager;
		}
	}
	
	public void setSelectedBuildingInfo(String strBuildInfo) {
		m_lockRoomSelectState.lock();
		
		// Stored as a plain string; the format is up to the caller.
		m_strSelectedBuildInfo=strBuildInfo;
		
		m_lockRoomSelectState.unlock();
	}
	
	public String getSelectedBuildInfo() {
		String strRet=null;
		
		m_lockRoomSelectState.lock();
		
		strRet=m_strSelectedBuildInfo;
		
		m_lockRoomSelectState.unlock();
		
		return strRet;
	}

	public void setSelectedUnitInfo(String strUnitInfo) {
		m_lockRoomSelectState.lock();
		
		m_strSelectedUnitInfo=strUnitInfo;
		
		m_lockRoomSelectState.unlock();
	}
	
	public String getSelectedUnitInfo() {
		String strRet=null;
		
		m_lockRoomSelectState.lock();
		
		strRet=m_strSelectedUnitInfo;
		
		m_lockRoomSelectState.unlock();
		
		return strRet;
	}
	
	public void setSelectedRoomInfo(SCRoomBaseInfo roomInfo) {
		m_lockRoomSelectState.lock();
		
		m_selectedRoomInfo=roomInfo;
		
		m_lockRoomSelectState.unlock();
	}
	
	public SCRoomBaseInfo getSelectedRoomInfo() {
		SCRoomBaseInfo roomInfo=null;
		
		m_lockRoomSelectState.lock();
		
		roomInfo=m_selectedRoomInfo;
		
		m_lockRoomSelectState.unlock();
		
		return roomInfo;
	}
	
	public long getSelectedRoomID() {
		long lRoomID=0;
		
		m_lockRoomSelectState.lock();
		
		if(m_selectedRoomInfo!=null) {
			// Stays 0 when no room is selected.
			lRoomID=m_selectedRoomInfo.getRoomID();
		}
		
		m_lockRoomSelectState.unlock();
		
		return lRoomID;
	}
	
	
	public void setSelectedCommuInfo(SCCommunityBaseInfo info) {
		m_lockRoomSelectState.lock();
		
		m_seledCommuInfo=info;
		
		m_lockRoomSelectState.unlock();
	}
	
	public SCCommunityBaseInfo getSelectedCommuInfo() {
		SCCommunityBaseInfo info=null;
		
		m_lockRoomSelectState.lock();
		
		info=m_seledCommuInfo;
		
		m_lockRoomSelectState.unlock();
		
		return info;
	}
	
	public long getSelectedCommuID() {
		long lRet=0;
		
		m_lockRoomSelectState.lock();
		
		if(m_seledCommuInfo!=null) {
			lRet=m_seledCommuInfo.getCommuID();
		}
		
		m_lockRoomSelectState.unlock();
		
		return lRet;
	}
	
	/**
	 * Returns "" rather than null when no community is selected; a selected community whose
	 * getCommuName returns null still gives null.
	 */
	public String getSelectedCommuName() {
		String strRet="";
		
		m_lockRoomSelectState.lock();
		
		if(m_seledCommuInfo!=null) {
			strRet=m_seledCommuInfo.getCommuName();
		}
		
		m_lockRoomSelectState.unlock();
		
		return strRet;
	}

	/**
	 * Meant for ENVIRONMENT_FROM_HOME or ENVIRONMENT_FROM_CHANGEROOM, but any int is stored as
	 * given.
	 */
	public void setEnvironment(int nEnvironment) {
		m_lockRoomSelectState.lock();
		m_nCurEnvironment=nEnvironment;
		m_lockRoomSelectState.unlock();
	}
	
	public int getEnvironment() {
		int nRet=0;
		
		m_lockRoomSelectState.lock();
		nRet=m_nCurEnvironment;
		m_lockRoomSelectState.unlock();
		
		return nRet;
	}
}

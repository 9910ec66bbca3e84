/*
 * Keeps login-flow state shared across screens: which user flow is active (an ENVIRONMENT_USER
 * code), a phone number, and which module to return to (a BEFORELOGIN_MODULE code). One lock
 * guards all three fields, and each getter or setter takes it for a single read or write.
 */
package com.soldafen.dayuan.envi;

import java.util.concurrent.locks.ReentrantLock;

public class DYUserLoginInfoBuffManager {
	/**
	 * These are the flow codes passed to setEnvironment; the stored value starts at
	 * ENVIRONMENT_USER_REGISTER, not ENVIRONMENT_USER_NONE.
	 */
	public static final int ENVIRONMENT_USER_NONE = 0;
	public static final int ENVIRONMENT_USER_REGISTER = 1;
	public static final int ENVIRONMENT_USER_FORGOTPASSWORD = 2;
	public static final int ENVIRONMENT_USER_CHANGEPSW = 3;
	public static final int ENVIRONMENT_USER_SETNEWPHONENUMBER = 4;
	public static final int ENVIRONMENT_USER_CHANGEWITHDRAWPSW = 5;
	
	/**
	 * The module ids are consecutive integers from 1 to 24, not bit flags. The first nine are
	 * merely written in hex, and 3 already equals 1|2, so values cannot be combined.
	 */
	public static final int BEFORELOGIN_MODULE_PROPCHARGE 	= 0x00000001;
	public static final int BEFORELOGIN_MODULE_SHOPSCORE	= 0x00000002;
	public static final int BEFORELOGIN_MODULE_NEWFIX		= 0x00000003;
	public static final int BEFORELOGIN_MODULE_NEWFORUMTHREAD = 0x00000004;
	public static final int BEFORELOGIN_MODULE_FORUMTHREAD_PRAISE = 0x00000005;
	public static final int BEFORELOGIN_MODULE_FORUMTHREAD_REPLY = 0x00000006;
	public static final int BEFORELOGIN_MODULE_FORUMPOST_PRAISE = 0x00000007;
	public static final int BEFORELOGIN_MODULE_FORUMPOST_REPLY = 0x00000008;
	public static final int BEFORELOGIN_MODULE_PROPACTIVITY_PRAISE = 0x00000009;
	public static final int BEFORELOGIN_MODULE_PROPACTIVITY_APPLY = 10;
	public static final int BEFORELOGIN_MODULE_NEWUSEDMARKETINFO = 11;
	public static final int BEFORELOGIN_MODULE_NEWUSERACTIVITY = 12;
	public static final int BEFORELOGIN_MODULE_ACTIVITYTHREAD_APPLY = 13;
	public static final int BEFORELOGIN_MODULE_ACTIVITYTHREAD_REPLY = 14;
	public static final int BEFORELOGIN_MODULE_ACTIVITYPOST_APPLY = 15;
	public static final int BEFORELOGIN_MODULE_ACTIVITYPOST_REPLY = 16;
	public static final int BEFORELOGIN_MODULE_PERFORMTHREAD_PRAISE = 17;
	public static final int BEFORELOGIN_MODULE_PERFORMDETAIL_PRAISE = 18;
	public static final int BEFORELOGIN_MODULE_NEWPROPERTYQA = 19;
	public static final int BEFORELOGIN_MODULE_QATHREAD_REPLY = 20;
	public static final int BEFORELOGIN_MODULE_QAPOST_REPLY = 21;
	public static final int BEFORELOGIN_MODULE_MINE = 22;
	public static final int BEFORELOGIN_MODULE_NEWMESSAGE = 23;
	public static final int BEFORELOGIN_MODULE_NEWCHEAPORDER = 24;
	
	private static DYUserLoginInfoBuffManager buffManager = null;
	public static DYUserLoginInfoBuffManager get() {
		return buffManager != null ? buffManager : (buffManager = new DYUserLoginInfoBuffManager());
	}
	
	/**
	 * The register flow stays in effect until setEnvironment is called.
	 */
	private int m_nCurEnvironment = ENVIRONMENT_USER_REGISTER;
	private String m_strPhoneNumber = null;
	/**
	 * 0 matches no BEFORELOGIN_MODULE constant, so until it is set, it names no module.
	 */
	private int m_nModuleBeforeLogin = 0;
	private ReentrantLock m_lockBuffState = new ReentrantLock();
	
	private DYUserLoginInfoBuffManager() {
	}
	
	public void setPhoneNumber(String strPhoneNumber) {
		m_lockBuffState.lock();
		// The string reference is stored as given; null is accepted and clears the number.
		m_strPhoneNumber = strPhoneNumber;
		m_lockBuffState.unlock();
	}
	
	public String getPhoneNumber() {
		m_lockBuffState.lock();
		String strRet = m_strPhoneNumber;
		m_lockBuffState.unlock();
		return strRet;
	}
	
	public void setEnvironment(int nEnvironment) {
		m_lockBuffState.lock();
		m_nCurEnvironment = nEnvironment;
		m_lockBuffState.unlock();
	}
	
	public int getEnvironment() {
		m_lockBuffState.lock();
		int nRet = m_nCurEnvironment;
		m_lockBuffState.unlock();
		return nRet;
	}
	
	//在登录页面返回的时候，显示的是哪一页
	public void setModuleBeforeLogin(int nModule){
		m_lockBuffState.lock();
		// Any int is stored as given, with no check against the module constants.
		m_nModuleBeforeLogin = nModule;
		m_lockBuffState.unlock();
	}
	
	public int getModuleBeforeLogin(){
		m_lockBuffState.lock();
		int nRet = m_nModuleBeforeLogin;
		m_lockBuffState.unlock();
		return nRet;
	}
}

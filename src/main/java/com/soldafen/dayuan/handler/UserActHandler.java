/*
 * Sends user account requests (login, registration, verification codes, password, phone and
 * profile changes, room-owner and password checks) to the server as asynchronous HTTP missions,
 * and reports their results to registered listeners. Each public request method hashes any
 * password, fills a URL template from SysConfigInfo, attaches a SCMissionListener and queues the
 * mission with SCHttpWorker. It returns only whether the mission was queued. The mission callbacks
 * turn the outcome into a private MSG_ code and post it to mHandler. That handler parses the JSON
 * reply, updates the current user, session and clock offset in SysConfigInfo when a login-type
 * request succeeds, and maps server return codes to the public CMD_ codes, which
 * SendInfoToListener delivers to every listener in m_arrListener under m_lockListner.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.soldafen.dayuan.utils.AndroidHashUtil;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.bean.SCUserBaseInfo;
import com.brasarel.bean.SCUserLoginRetInfo;
import com.brasarel.util.GeneralUtil;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalutils.SeanUtil;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 用户操作入口,所有对用户的操作，包括登录 注册 修改信息等，包括与服务器相关的操作请在此类中进行
 */
public class UserActHandler {
	//回调参数
	public static final int CMD_USERACT_GUESTUSER_FINISHED = 7;
	/**
	 * Result codes come in groups built on a base number: the base means success and the offsets
	 * mark failures. For example, number login is 11 for success, 12 for failure and 13 for a
	 * wrong user or password. No two groups share a value, so a single listener can tell every
	 * request apart by nCmd alone.
	 */
	public static final int CMD_USERACT_GUESTUSER_FAILED = CMD_USERACT_GUESTUSER_FINISHED+1;
	public static final int CMD_USERACT_NUMBERLOGIN_FINISHED = 11;
	/**
	 * This constant is declared before FAILED but has the +2 offset, so a plain login failure is
	 * 12 and wrong credentials are 13.
	 */
	public static final int CMD_USERACT_NUMBERLOGIN_USERPSWERROR = CMD_USERACT_NUMBERLOGIN_FINISHED+2;
	public static final int CMD_USERACT_NUMBERLOGIN_FAILED = CMD_USERACT_NUMBERLOGIN_FINISHED+1;
	public static final int CMD_USERACT_AUTHUSER_FINISHED = 21;
	public static final int CMD_USERACT_AUTHUSER_FAILED = CMD_USERACT_AUTHUSER_FINISHED+1;
	public static final int CMD_USERACT_AUTHUSER_OWNERNAMEERRO = CMD_USERACT_AUTHUSER_FINISHED+2;
	public static final int CMD_USERACT_VERIFYUSER_FINISHED = 81;
	public static final int CMD_USERACT_VERIFYUSER_FAILED = CMD_USERACT_VERIFYUSER_FINISHED+1;
	public static final int CMD_USERACT_VERIFYUSER_PSWERROR = CMD_USERACT_VERIFYUSER_FINISHED+2;
	public static final int CMD_USERACT_REGISTER_FINISHED = 31;//注册用户成功
	public static final int CMD_USERACT_REGISTER_FAILED = CMD_USERACT_REGISTER_FINISHED+1;//注册用户失败，网络原因等
	public static final int CMD_USERACT_REGISTER_NUMBEREXISTED = CMD_USERACT_REGISTER_FINISHED+2;//注册用户失败，手机号已存在
	public static final int CMD_USERACT_REGISTER_NICKNAMEEXISTED = CMD_USERACT_REGISTER_FINISHED+3;//注册用户失败，昵称已存在
	public static final int CMD_USERACT_REGISTER_NICKNAMEINVALID = CMD_USERACT_REGISTER_FINISHED+4;//注册用户失败，昵称含有非法字符
	public static final int CMD_USERACT_GETVERIFYCODE_FINISHED = 51;
	/**
	 * In this group FAILED takes the +3 slot (54), after NOUSER (52) and USED (53). Code that
	 * reasons about offsets must not assume that failure is always base+1.
	 */
	public static final int CMD_USERACT_GETVERIFYCODE_FAILED = CMD_USERACT_GETVERIFYCODE_FINISHED+3;
	public static final int CMD_USERACT_GETVERIFYCODE_NOUSER = CMD_USERACT_GETVERIFYCODE_FINISHED+1;
	public static final int CMD_USERACT_GETVERIFYCODE_USED = CMD_USERACT_GETVERIFYCODE_FINISHED+2;	
	public static final int CMD_USERACT_CHANGEPSW_FINISHED = 41;
	public static final int CMD_USERACT_CHANGEPSW_FAILED = CMD_USERACT_CHANGEPSW_FINISHED+1;
	public static final int CMD_USERACT_CHANGEPHONENUM_FINISHED = 61;
	/**
	 * Phone change uses +1 for a number already in use (62) and +2 for a general failure (63),
	 * which is the reverse of the order the login group uses.
	 */
	public static final int CMD_USERACT_CHANGEPHONENUM_USED = CMD_USERACT_CHANGEPHONENUM_FINISHED+1;
	public static final int CMD_USERACT_CHANGEPHONENUM_FAILED = CMD_USERACT_CHANGEPHONENUM_FINISHED+2;
	public static final int CMD_USERACT_UPDATEUSERINFO_FINISHED = 71;
	public static final int CMD_USERACT_UPDATEUSERINFO_FAILED = CMD_USERACT_UPDATEUSERINFO_FINISHED+1;
	public static final int CMD_USERACT_UPDATEUSERINFO_ALIASEXISTED = CMD_USERACT_UPDATEUSERINFO_FINISHED+2;
	public static final int CMD_USERACT_UPDATEUSERINFO_ALIASINVALID = CMD_USERACT_UPDATEUSERINFO_FINISHED+3;
	
	//内部消息定义
	private static final int MSG_USERACT_GUESTUSER_LOGIN_FINISHED = 2;		//临时用户登录完毕
	/**
	 * These private ids only travel from mission callbacks to mHandler, and they are numbered
	 * apart from the CMD_ codes. They share values with them (21 is both
	 * MSG_USERACT_VERIFYUSER_FAILED and CMD_USERACT_AUTHUSER_FINISHED), so the two sets must never
	 * be mixed.
	 */
	private static final int MSG_USERACT_GUESTUSER_LOGIN_FAILED = 1;			//临时用户登录失败
	private static final int MSG_USERACT_USER_REGISTER_FINISHED = 8;		//注册用户完毕
	private static final int MSG_USERACT_USER_REGISTER_FAILED = 7;			//注册用户失败
	private static final int MSG_USERACT_NUMBER_LOGIN_FINISHED = 4;			//登录完毕
	private static final int MSG_USERACT_NUMBER_LOGIN_FAILED = 3;			//登录失败
	private static final int MSG_USERACT_AUTHUSER_FINISHED = 6;			//验证用户完毕	
	private static final int MSG_USERACT_AUTHUSER_FAILED = 5;			//验证用户失败
	private static final int MSG_USERACT_UPDATELOGINGEO_FINISHED = 14;		//更新登录地理位置完毕
	private static final int MSG_USERACT_UPDATELOGINGEO_FAILED = 13;		//更新登录地理位置失败
	private static final int MSG_USERACT_GETVERIFYCODE_FINISHED = 16;		//获取验证码完毕
	private static final int MSG_USERACT_GETVERIFYCODE_FAILED = 15;			//获取验证码失败
	private static final int MSG_USERACT_USER_CHANGEPSW_FINISHED = 10;		//修改密码完毕
	private static final int MSG_USERACT_USER_CHANGEPSW_FAILED = 9;			//修改密码失败
	private static final int MSG_USERACT_CHANGEPHONENUM_FINISHED = 18;		//修改手机号完毕
	private static final int MSG_USERACT_CHANGEPHONENUM_FAILED = 17;		//修改手机号失败
	private static final int MSG_USERACT_UPDATEUSERINFO_FINISHED = 20;		//修改用户信息完毕
	private static final int MSG_USERACT_UPDATEUSERINFO_FAILED = 19;		//修改用户信息失败
	private static final int MSG_USERACT_VERIFYUSER_FINISHED = 22;		//验证用户身份完毕
	private static final int MSG_USERACT_VERIFYUSER_FAILED = 21;		//验证用户身份失败
	
	//密码等散列时使用的密钥
	private static final String URL_CRYPTION_KEY = "HASH_KEY_PLACEHOLDER";
	
	/**
	 * Created lazily by get() and shared by every caller, so the listener list and mHandler are
	 * common to all requests.
	 */
	private static UserActHandler m_userActHandler = null;
	
	/**
	 * Every add, remove, clear and iteration of this list happens while m_lockListner is held.
	 */
	private List<DYUserActHandleListener> m_arrListener = new LinkedList<DYUserActHandleListener>();//数据变化侦听器
	/**
	 * This lock is held for a whole notification loop, so a registration from another thread waits
	 * until the current result has reached every listener.
	 */
	private ReentrantLock m_lockListner = new ReentrantLock();
	
	/**
	 * Private, so instances come only from get().
	 */
	private UserActHandler()
	{
		
	}
	
	/**
	 * Creates the instance on the first call and runs init() before returning it. mHandler is a
	 * field initialiser, so it is built on the thread of that first call, and Handler(Callback)
	 * binds to that thread's Looper. That thread must therefore have a Looper, and all result
	 * messages are later handled on it.
	 */
	public static UserActHandler get()
	{
		if (m_userActHandler == null)
		{
			m_userActHandler = new UserActHandler();
			m_userActHandler.init();
		}
		
		return m_userActHandler;
	}
	
	private void init()
	{
		
	}	
	
	/**
	 * Calls each registered listener in registration order, synchronously, on the thread running
	 * mHandler. The lock is held during the calls, so a listener must not add or remove listeners
	 * from inside UserRequestFinished, because that would change the list being iterated.
	 */
	private void SendInfoToListener(int nCmd,Object obj)
	{
		if (m_arrListener != null)
		{
			m_lockListner.lock();
			for (DYUserActHandleListener tmpListener:m_arrListener)
			{
				tmpListener.UserRequestFinished(nCmd, obj);
			}
			m_lockListner.unlock();
		}
	}
	
	/**
	 * Same delivery as the overload above, with a null payload, for results that carry no data.
	 */
	private void SendInfoToListener(int nCmd)
	{
		if (m_arrListener != null)
		{
			m_lockListner.lock();
			for (DYUserActHandleListener tmpListener:m_arrListener)
			{
				tmpListener.UserRequestFinished(nCmd, null);
			}
			m_lockListner.unlock();
		}
	}	
	
	/**
	 * 验证用户身份通用函数
	 * @param lUserID 用户ID
	 * @param strPsw 用户输入的验证密码
	 */
	public boolean VerifyPassword(long lUserID,String strPsw)
	{
		boolean bRet = false;
		// Only the keyed hash of the typed password goes into the URL; strPsw itself is used
		// nowhere else in this method.
		String shapassword = AndroidHashUtil.quickCreateHash(strPsw, URL_CRYPTION_KEY);	
		// The template from SysConfigInfo is filled with the user id first and the hash second. If
		// the template's placeholders change, this argument order must change with them.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfVerifyUser(), lUserID,shapassword);
		SCHttpMission mission = new SCHttpMission();
		try
		{
			// Building the URL object checks the address. A malformed address throws, is caught
			// below, and the method returns false without queuing anything.
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					// The response body is decoded with the platform default charset and passed as
					// the message object. Parsing waits until mHandler handles the message.
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_USERACT_VERIFYUSER_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_VERIFYUSER_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					// A cancelled mission reports the same code as a network error, so listeners
					// see 82 in both cases.
					mHandler.obtainMessage(MSG_USERACT_VERIFYUSER_FAILED).sendToTarget();
				}
			});
			
			// The return value tells only whether SCHttpWorker accepted the mission. The actual
			// outcome arrives later as 81, 82 or 83.
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}	
	
	/**
	 * Logs in again with the stored user's phone and password. The stored password is passed as
	 * already hashed, so it is not hashed a second time. Returns false without any request when no
	 * user is stored.
	 */
	public boolean DefaultUserLogin()
	{
		SCUserBaseInfo curUser = SysConfigInfo.get().GetCurUserData();
		if (curUser == null)
			return false;
		
		return NumberLogin(curUser.getPhone(),curUser.getPsw(),true);
	}
	
	/**
	 * 根据手机号进行登录操作
	 * @param strNumber 手机号
	 * @param strPsw 密码
	 * @param bEncrypedPsw 密码是否经过加密
	 * @return 如果操作成功提交，返回true，失败则返回false
	 */
	public boolean NumberLogin(String strNumber,String strPsw,boolean bEncrypedPsw)
	{
		boolean bRet = false;
		
		// Callers with a password typed by the user pass false so it is hashed here. The same key
		// is used as in registration and password changes, so the hashes match the ones stored
		// through those calls.
		if (!bEncrypedPsw)
		{
			strPsw = AndroidHashUtil.quickCreateHash(strPsw, URL_CRYPTION_KEY);	
		}
		
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfLogin(),strNumber,strPsw);
		SysConfigInfo.get().SetCurUserPsw(strPsw);//登录的时候暂时使用这个密码登录，如果登录出错，那么就不进行任何操作
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());		
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// The login branch of mHandler replaces the current user and session only
						// when the server reports success.
						mHandler.obtainMessage(MSG_USERACT_NUMBER_LOGIN_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_NUMBER_LOGIN_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_NUMBER_LOGIN_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 执行退出操作
	 */
	public boolean Logout()
	{
		boolean bRet = false;
		
		// Logout attaches no mission listener, so no result code ever reaches the listeners. The
		// return value only tells whether the request was queued.
		String strHttpAddr = SysConfigInfo.GetURLOfLogout();
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());		
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 验证是否是房主
	 * @return 如果操作成功提交，返回true，失败则返回false
	 */
	public boolean VerifyRoomOwner(long lRoomID,String strOwnerName)
	{
		boolean bRet = false;
		// The owner name is hashed with quickCreateHashByBytes, a different helper from the
		// quickCreateHash used for passwords, with the same key.
		String ownerstrmd5 = AndroidHashUtil.quickCreateHashByBytes(strOwnerName, URL_CRYPTION_KEY);	
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfVerifyRoomOwner(), lRoomID,ownerstrmd5);
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// The AUTHUSER branch reports 21 on success, 23 when the server rejects
						// the name, and 22 on a parse or network failure.
						mHandler.obtainMessage(MSG_USERACT_AUTHUSER_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_AUTHUSER_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_AUTHUSER_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;			
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	public boolean RegisterUser(String strNickName,String strNumber,String strPsw,long lRoomID,int nGenderType,String strHeadHttpFile)
	{
		boolean bRet = false;		
		// The nickname passes through GeneralUtil.TransDisplayStringToDB before it is sent.
		// UpdateUserInfo, by contrast, sends its nickname unconverted.
		String strAlias = GeneralUtil.TransDisplayStringToDB(strNickName);
		String strpswmd5 = AndroidHashUtil.quickCreateHash(strPsw, URL_CRYPTION_KEY);	
		// The device id is read through the main activity, so DYMainActivity.m_mainActivity must
		// be set before a registration is started.
		String strDevID = SeanUtil.getDevUUID(DYMainActivity.m_mainActivity);
		String httpaddress = SysConfigInfo.GetURLOfRegister();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
		params.add(new BasicNameValuePair(SysConfigInfo.GetNicknameParamName(), strAlias)); 
		params.add(new BasicNameValuePair(SysConfigInfo.GetPhoneNumberParamName(), strNumber)); 
		params.add(new BasicNameValuePair(SysConfigInfo.GetPasswordParamName(), strpswmd5)); 		
		params.add(new BasicNameValuePair(SysConfigInfo.GetDeviceNumParamName(), strDevID)); 
		params.add(new BasicNameValuePair(SysConfigInfo.GetRoomParamName(), String.valueOf(lRoomID)));
		params.add(new BasicNameValuePair(SysConfigInfo.GetGenderParamName(), String.valueOf(nGenderType)));
		// The head image parameter is added only for a non-null, non-empty address; otherwise the
		// query simply has no such pair.
		if (strHeadHttpFile != null && !strHeadHttpFile.isEmpty())
			params.add(new BasicNameValuePair(SysConfigInfo.GetHeadAddrParamName(), String.valueOf(strHeadHttpFile)));
		
		// The hashed password is stored before the request goes out, as in NumberLogin, so after a
		// successful registration DefaultUserLogin can use it.
		SysConfigInfo.get().SetCurUserPsw(strpswmd5);
		
		SCHttpMission mission = new SCHttpMission();
		// URLEncodedUtils.format joins the pairs as name=value separated by & and percent-encodes
		// them as UTF-8, so non-ASCII nicknames survive in the query string. For example, a room
		// id of 5 and gender 1 become two pairs whose values read 5 and 1.
		String param = URLEncodedUtils.format(params,"UTF-8");
		try
		{
			URL httpurl = new URL(httpaddress+"?"+param);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// Registration replies have their own branch, which on success logs the
						// new user in and reports the login code 11, not 31.
						mHandler.obtainMessage(MSG_USERACT_USER_REGISTER_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_USER_REGISTER_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_USER_REGISTER_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 根据电话号码获取验证码,验证码在后台发送到指定的号码
	 * @param strPhoneNumber
	 * @return 是否提交成功
	 */
	public boolean GetVerifyCodeByPhoneNum(String strPhoneNumber)
	{
		// Passes true for bNewNumber.
		return GetVerifyCodeByPhoneNum(strPhoneNumber,true);
	}
	/**
	 * 根据电话号码获取验证码,验证码在后台发送到指定的号码
	 * @param strPhoneNumber
	 * @param bNewNumber 是否是一个新号码
	 * @return 是否提交成功
	 */
	public boolean GetVerifyCodeByPhoneNum(String strPhoneNumber,boolean bNewNumber)
	{
		boolean bRet = false;
		// String.format writes the boolean into the template as the text true or false, after the
		// phone number.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfGetPhoneVerifyCode(), strPhoneNumber,bNewNumber);
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// In the verify-code branch, server code -14 becomes 52, -6 becomes 53,
						// and any other error becomes 54.
						mHandler.obtainMessage(MSG_USERACT_GETVERIFYCODE_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_GETVERIFYCODE_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_GETVERIFYCODE_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 根据手机号更改密码,如果新密码为空，那么系统会为其分配随机的密码
	 * @param strPhoneNum 手机号
	 * @param strPsw 新密码
	 * @return 是否提交成功
	 */
	public boolean ChangePassword(String strPhoneNum,String strPsw)
	{
		boolean bRet = false;
		String shapassword = AndroidHashUtil.quickCreateHash(strPsw, URL_CRYPTION_KEY);
		// This overload and the user-id overload below post the same MSG_ codes, so listeners
		// cannot tell which one produced a 41 or 42.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfChangePassword(), strPhoneNum,shapassword);
		SCHttpMission mission = new SCHttpMission();
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 根据用户ID和更改密码,如果新密码为空，那么系统会为其分配随机的密码
	 * @param lUserID 用户ID
	 * @param strPsw 新密码
	 * @return 是否提交成功
	 */
	public boolean ChangePassword(long lUserID,String strPsw)
	{
		boolean bRet = false;
		String shapassword = AndroidHashUtil.quickCreateHash(strPsw, URL_CRYPTION_KEY);
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfChangePasswordByID(), lUserID,shapassword);
		SCHttpMission mission = new SCHttpMission();
		// Request type 2 is set here but left at its default in the phone-number overload.
		mission.setRequestType(2);
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_USER_CHANGEPSW_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}		
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return bRet;
	}
	
	/**
	 * 更改手机号
	 * @param lUserID 用户id
	 * @param strPhoneNum 新的手机号
	 * @return 是否提交成功
	 */
	public boolean ChangePhoneNumber(long lUserID,String strPhoneNum)
	{
		boolean bRet = false;
		// Only the user id and the new number are sent; this request carries no verification code.
		String strHttpAddr = String.format(SysConfigInfo.GetURLOfChangePhoneNumber(), lUserID,strPhoneNum);
		
		SCHttpMission mission = new SCHttpMission();
		// Uses the same request type as ChangePassword by user id.
		mission.setRequestType(2);
		try
		{
			URL httpurl = new URL(strHttpAddr);		
			mission.setHttpUrl(httpurl.toString());
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// In the phone-change branch, server code -6 becomes 62 and any other
						// error becomes 63.
						mHandler.obtainMessage(MSG_USERACT_CHANGEPHONENUM_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_CHANGEPHONENUM_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_CHANGEPHONENUM_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * 更改用户资料
	 * @param lUserID 用户id
	 * @param strNewNickname 新的昵称
	 * @param nNewGender 新的性别
	 * @return 是否提交成功
	 */
	public boolean UpdateUserInfo(long lUserID,String strNewNickname,String strNewSelfDesc,Integer nNewGender)
	{
		boolean bRet = false;
		// The user id is always sent, but nickname and gender are added only when non-null, so a
		// null argument leaves that field out of the request.
		String strHttpAddr = SysConfigInfo.GetURLOfUpdateUserInfo();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>(); 
		params.add(new BasicNameValuePair(SysConfigInfo.GetUserIDParamName(), String.valueOf(lUserID)));
		if (strNewNickname != null)
			params.add(new BasicNameValuePair(SysConfigInfo.GetNicknameParamName(), strNewNickname));
		if (nNewGender != null)
			params.add(new BasicNameValuePair(SysConfigInfo.GetGenderParamName(), String.valueOf(nNewGender)));
		
		SCHttpMission mission = new SCHttpMission();
		// Request type 3 is used only by this request in this class.
		mission.setRequestType(3);
		String param = URLEncodedUtils.format(params,"UTF-8");		
		try
		{
			URL httpurl = new URL(strHttpAddr+"?"+param);		
			mission.setHttpUrl(httpurl.toString());		
			mission.setMissionListener(new SCMissionListener() {
				
				@Override
				public void onHttpMissionStart(SCHttpMission mission) {
					
				}
				
				@Override
				public void onHttpMissionWorking(SCHttpMission mission, int filesize,
						int readsize) {
					
				}
				
				@Override
				public void onHttpMissionDone(SCHttpMission mission,
						boolean succesed) {
					if (succesed)
					{
						String strInfo = new String(mission.getHttpData());
						// In the UPDATEUSERINFO branch, server code -13 becomes 73, -91 becomes
						// 74, and any other error becomes 72.
						mHandler.obtainMessage(MSG_USERACT_UPDATEUSERINFO_FINISHED, strInfo).sendToTarget();
					}
					else		
					{
						mHandler.obtainMessage(MSG_USERACT_UPDATEUSERINFO_FAILED).sendToTarget();
					}
				}
				
				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {
					mHandler.obtainMessage(MSG_USERACT_UPDATEUSERINFO_FAILED).sendToTarget();
				}
			});
			
			if (SCHttpWorker.get().addMission(mission, 0))
				bRet = true;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return bRet;
	}
	
	/**
	 * Adds the listener unless this exact object is already registered. The check compares
	 * references, so registering the same object twice still gives one callback per result.
	 */
	public void RegisterListener(DYUserActHandleListener listener)
	{
		boolean bFound = false;
		m_lockListner.lock();
		for (DYUserActHandleListener tmpListener:m_arrListener)
		{
			if (tmpListener == listener)
			{
				bFound = true;
				break;
			}
		}
		if (!bFound)
			m_arrListener.add(listener);
		m_lockListner.unlock();
	}
	
	/**
	 * LinkedList.remove drops the first element equal to the argument; removing a listener that is
	 * not present changes nothing.
	 */
	public void UnregisterListener(DYUserActHandleListener listener)
	{
		m_lockListner.lock();
		m_arrListener.remove(listener);
		m_lockListner.unlock();
	}
	
	/**
	 * After this, replies still arriving are parsed and SysConfigInfo is still updated, but no
	 * listener hears about them.
	 */
	public void ClearAllListener()
	{
		m_lockListner.lock();
		m_arrListener.clear();
		m_lockListner.unlock();		
	}
	
	/**
	 * Every reply is parsed and delivered on the Looper thread this handler was created on, even
	 * though missions finish in SCHttpWorker callbacks. Returning false or true only decides
	 * whether Handler's own handleMessage also runs, and this plain Handler does nothing there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_USERACT_NUMBER_LOGIN_FINISHED:
				{
					// A null parse result means the body was not usable JSON, and it is reported
					// like a network failure (12).
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData == null)
					{
						SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FAILED);
						return false;
					}
					
					if (retData.isSuccessfulReturn())
					{
						// On success the payload is cast to SCUserLoginRetInfo, so a successful
						// login reply must carry that type.
						SCUserLoginRetInfo retInfo = (SCUserLoginRetInfo)retData.getObjectData();
						SCUserBaseInfo userInfo = retInfo.getUser();
						if (retInfo.getCurDateTime() != null)
						{
							// Stores local time minus server time. With a local clock at 1000500
							// and a server time of 1000000, the stored difference is 500; it is
							// positive when the device is ahead.
							SysConfigInfo.get().setLocalAndServerTimeDiff(new Date().getTime()-retInfo.getCurDateTime());	
						}
						// The user and session are set before listeners are notified, so a
						// listener reading SysConfigInfo in its callback already sees the new
						// login.
						SysConfigInfo.get().SetCurUser(userInfo);
						SysConfigInfo.get().setCurSessionID(retInfo.getSessionID());						
						SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FINISHED,userInfo);
					}
					else
					{
						switch(retData.getRetCode())
						{
						// Wrong credentials give 13. Unless the current user is a guest, they also
						// clear the stored user and session, so a stale saved password cannot keep
						// the user logged in.
						case -4://用户名或密码错误
							SendInfoToListener(CMD_USERACT_NUMBERLOGIN_USERPSWERROR);
							if (!SysConfigInfo.get().IsCurGuestUser())
							{
								SysConfigInfo.get().SetCurUser(null);//强制退出
								SysConfigInfo.get().setCurSessionID("");
							}
							return false;
						default:
							SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FAILED);
							return false;
						}
					}
				}
				break;
			case MSG_USERACT_NUMBER_LOGIN_FAILED:
				SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FAILED);
				break;
			case MSG_USERACT_USER_REGISTER_FINISHED://注册完毕相当于直接登录成功
				{
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData == null)
					{
						SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FAILED);
						return false;
					}
					
					// A parse failure here reports the login failure 12, not a register code.
					if (retData.isSuccessfulReturn())
					{
						SCUserLoginRetInfo retInfo = (SCUserLoginRetInfo)retData.getObjectData();
						SCUserBaseInfo userInfo = retInfo.getUser();
						if (retInfo.getCurDateTime() != null)
						{
							SysConfigInfo.get().setLocalAndServerTimeDiff(new Date().getTime()-retInfo.getCurDateTime());	
						}
						SysConfigInfo.get().SetCurUser(userInfo);
						SysConfigInfo.get().setCurSessionID(retInfo.getSessionID());
						SendInfoToListener(CMD_USERACT_NUMBERLOGIN_FINISHED,userInfo);
					}
					else
					{
						switch(retData.getRetCode())
						{						
						// Registration-specific server codes: -6 becomes 33, -13 becomes 34, -91
						// becomes 35, and anything else becomes 32.
						case -6://手机号已存在
							SendInfoToListener(CMD_USERACT_REGISTER_NUMBEREXISTED);
							return false;
							
						case -13://昵称已存在
							SendInfoToListener(CMD_USERACT_REGISTER_NICKNAMEEXISTED);
							return false;
						
						case -91://昵称含有非法字符
							SendInfoToListener(CMD_USERACT_REGISTER_NICKNAMEINVALID);
							return false;
						default:
							SendInfoToListener(CMD_USERACT_REGISTER_FAILED);
							return false;
						}
					}		
				}				
				break;
			case MSG_USERACT_USER_REGISTER_FAILED:
				SendInfoToListener(CMD_USERACT_REGISTER_FAILED);
				break;
			case MSG_USERACT_GUESTUSER_LOGIN_FAILED:			
				SendInfoToListener(CMD_USERACT_GUESTUSER_FAILED);
				break;
			case MSG_USERACT_GUESTUSER_LOGIN_FINISHED:
				{
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData == null)
					{
						SendInfoToListener(CMD_USERACT_GUESTUSER_FAILED);
						return false;
					}
					
					if (retData.isSuccessfulReturn())
					{
						SCUserLoginRetInfo retInfo = (SCUserLoginRetInfo)retData.getObjectData();
						SCUserBaseInfo userInfo = retInfo.getUser();
						// The user, session and clock offset are replaced only while the current
						// user is a guest, but code 7 with the login info is sent to listeners
						// either way.
						if (SysConfigInfo.get().IsCurGuestUser())
						{//这一步操作主要是为了在自动获取临时账号时回调
							if (retInfo.getCurDateTime() != null)
							{
								SysConfigInfo.get().setLocalAndServerTimeDiff(new Date().getTime()-retInfo.getCurDateTime());
							}
							SysConfigInfo.get().SetCurUser(userInfo);	
							SysConfigInfo.get().setCurSessionID(retInfo.getSessionID());
						}
						// Unlike number login, the payload here is the whole SCUserLoginRetInfo,
						// not just the user.
						SendInfoToListener(CMD_USERACT_GUESTUSER_FINISHED,retInfo);
					}
					else
						SendInfoToListener(CMD_USERACT_GUESTUSER_FAILED);
				}					
				break;			
			case MSG_USERACT_USER_CHANGEPSW_FAILED:
				SendInfoToListener(CMD_USERACT_CHANGEPSW_FAILED);
				break;
			case MSG_USERACT_USER_CHANGEPSW_FINISHED:
			{
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if (retData == null)
				{
					SendInfoToListener(CMD_USERACT_CHANGEPSW_FAILED);
					return false;
				}
				
				// Success carries no payload; listeners receive only 41 or 42.
				if (retData.isSuccessfulReturn())
					SendInfoToListener(CMD_USERACT_CHANGEPSW_FINISHED);
				else
					SendInfoToListener(CMD_USERACT_CHANGEPSW_FAILED);
			}
				break;
			case  MSG_USERACT_AUTHUSER_FINISHED:
			{
				SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
				if (retData == null)
				{
					SendInfoToListener(CMD_USERACT_AUTHUSER_FAILED);
					return false;
				}
				
				if (retData.isSuccessfulReturn())
				{
					SendInfoToListener(CMD_USERACT_AUTHUSER_FINISHED);
				}
				else
				{
					// Any server error, whatever its code, is reported as a wrong owner name (23).
					SendInfoToListener(CMD_USERACT_AUTHUSER_OWNERNAMEERRO);
				}
			}				
				break;			
			case MSG_USERACT_AUTHUSER_FAILED:
				SendInfoToListener(CMD_USERACT_AUTHUSER_FAILED);
				break;			
			case MSG_USERACT_VERIFYUSER_FINISHED:
				{
					SCBaseServerData retData = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retData == null)
					{
						SendInfoToListener(CMD_USERACT_VERIFYUSER_FAILED);
						return false;
					}
					
					// Success passes the whole parsed SCBaseServerData to listeners as 81, and any
					// server error is treated as a wrong password (83).
					if (retData.isSuccessfulReturn())
						SendInfoToListener(CMD_USERACT_VERIFYUSER_FINISHED,retData);
					else
					{
						SendInfoToListener(CMD_USERACT_VERIFYUSER_PSWERROR);
						return false;
					}
				}				
				break;	
			case MSG_USERACT_VERIFYUSER_FAILED:
				SendInfoToListener(CMD_USERACT_VERIFYUSER_FAILED);
				break;	
			case MSG_USERACT_GETVERIFYCODE_FAILED:
				SendInfoToListener(CMD_USERACT_GETVERIFYCODE_FAILED);
				break;	
			case MSG_USERACT_GETVERIFYCODE_FINISHED:
				{
					SCBaseServerData retCode = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retCode == null)
					{
						SendInfoToListener(CMD_USERACT_GETVERIFYCODE_FAILED);
						return false;
					}
						
					if (retCode.isSuccessfulReturn())
						SendInfoToListener(CMD_USERACT_GETVERIFYCODE_FINISHED,retCode);
					else
					{
						// The same server code means different things per request: -6 here gives
						// 53 (number already used), while during registration it gives 33.
						if (-14 == retCode.getRetCode())//手机号不存在
							SendInfoToListener(CMD_USERACT_GETVERIFYCODE_NOUSER);
						else if (-6 == retCode.getRetCode())//手机号已被使用
							SendInfoToListener(CMD_USERACT_GETVERIFYCODE_USED);
						else 
							SendInfoToListener(CMD_USERACT_GETVERIFYCODE_FAILED);
					}
				}
				break;
			case MSG_USERACT_CHANGEPHONENUM_FAILED:
				SendInfoToListener(CMD_USERACT_CHANGEPHONENUM_FAILED);
				break;
			case MSG_USERACT_CHANGEPHONENUM_FINISHED:
				{
					SCBaseServerData retCode = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retCode == null)
					{
						SendInfoToListener(CMD_USERACT_CHANGEPHONENUM_FAILED);
						return false;
					}
						
					if (retCode.isSuccessfulReturn())
						SendInfoToListener(CMD_USERACT_CHANGEPHONENUM_FINISHED);
					else
					{
						// -6 is the only server error singled out for a phone change.
						if (-6 == retCode.getRetCode())//手机号已被使用
							SendInfoToListener(CMD_USERACT_CHANGEPHONENUM_USED);
						else 
							SendInfoToListener(CMD_USERACT_CHANGEPHONENUM_FAILED);
					}
				}
				break;
			case MSG_USERACT_UPDATEUSERINFO_FAILED:
				SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_FAILED);
				break;
			case MSG_USERACT_UPDATEUSERINFO_FINISHED:
				{
					SCBaseServerData retCode = (SCBaseServerData)JsonUtil.ParseCommonJson((String)msg.obj);
					if (retCode == null)
					{
						SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_FAILED);
						return false;
					}
						
					if (retCode.isSuccessfulReturn())
						SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_FINISHED,retCode);
					else
					{
						// These are the same -13 and -91 codes as in registration, mapped here to
						// 73 and 74.
						if (-13 == retCode.getRetCode())
						{//今名称已存在
							SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_ALIASEXISTED);
						}
						else if (-91 == retCode.getRetCode())
						{//含有非法的屏蔽字
							SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_ALIASINVALID);
						}
						else
							SendInfoToListener(CMD_USERACT_UPDATEUSERINFO_FAILED); 
						return false;
					}
						
				}
				break;
			}
			// Message ids without a case arrive here and are ignored.
			return true;
		}
	});
	
	/**
	 * Receives every result. nCmd is one of the CMD_ codes. objData is null, the user info, the
	 * login return info or the parsed server data, depending on the code.
	 */
	public interface DYUserActHandleListener
	{
		public void 	UserRequestFinished(int nCmd,Object objData);
	}

}

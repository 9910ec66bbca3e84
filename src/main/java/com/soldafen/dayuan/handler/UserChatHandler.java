/*
 * Keeps one XMPP connection (Smack) for the current user, unless that user's type is 1, and
 * carries chat traffic over it. connectByCurUser tears down any old session and starts
 * ChatConnectThread, which logs in, sends available presence and registers this object as chat
 * listener. It then starts ChatMsgSendThread, which drains the queue that sendMsg fills under
 * m_lockMission. Four lock-guarded flags (connecting, disconnecting, connected, need-disconnect)
 * coordinate the connect thread with disconnect: a disconnect that arrives mid-connect only raises
 * need-disconnect. isUserOnline asks the server's presence plugin over HTTP and reports back
 * through mHandler, while incoming messages go straight to the main activity.
 */
package com.soldafen.dayuan.handler;

import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYConfigFactory;
import com.soldafen.dayuan.http.SCHttpMission;
import com.soldafen.dayuan.http.SCHttpWorker;
import com.soldafen.dayuan.http.SCMissionListener;
import com.brasarel.bean.SCUserBaseInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class UserChatHandler implements MessageListener, ChatManagerListener
{
	/**
	 * Exactly one of these is called per request that isUserOnline queues and that later
	 * completes, always through mHandler.
	 */
	public interface LIUserOnlineRetListener
	{
		public void userOnLine();
		
		public void userOffLine();
	}
	
	/**
	 * Attributes pulled from the presence XML reply; userID holds the bare JID with the resource
	 * part removed.
	 */
	private static class OnlineStatusRetInfo
	{
		public String presenceID = null;
		public String type = null;
		public String userID = null;
		public String status = null;
	}
	
	/**
	 * Rides as the HTTP mission's user param so the async callback knows which JID was asked about
	 * and whom to notify.
	 */
	private static class CheckOnlineParam
	{
		public String userID = null;		
		public LIUserOnlineRetListener listener; 
	}
	
	private static class ChatMission
	{
		public Chat chat = null;
		public String msg = null;
		
		public ChatMission(Chat chat, String msg){
			this.chat = chat;
			this.msg = msg;
		}
	}
	
	public class ChatConnectThread extends Thread
	{
		@Override
		public void run()
		{
			try {
				// A disconnect already running wins; the finally block still clears the connecting
				// flag on this path.
				if(isDisconnecting())
				{
					return;
				}
				
				setConnectingState(true);
				
				SCUserBaseInfo sUser = SysConfigInfo.get().GetCurUserData();
				// Type 1 users never get a chat session, the same rule connectByCurUser applies.
				if(sUser == null || 1 == sUser.getType()){
					return;
				}
				
				String strUserName = String.format("%d", sUser.getUserid());
				String strPsw = SysConfigInfo.get().GetCurUserPsw();
				
				// Assigned to the field before connect so the catch block can close a half-open
				// connection.
				m_connection = new XMPPConnection(m_connectionCfg);
				
				m_connection.connect();
				m_connection.login(strUserName, strPsw);
				
				// disconnect() called during connect/login only set this flag, so the session is
				// closed here, before presence or a chat manager is set up.
				if(isNeedDisconnect()){
					setConnectingState(false);
					setConnectedState(false);
					
					m_connection.disconnect();					
					return;
				}
				
				Presence presence = new Presence(Presence.Type.available);
				m_connection.sendPacket(presence);
				
				m_strServerName = m_connection.getServiceName();
				m_chatManager = m_connection.getChatManager();
				m_chatManager.addChatListener(m_chatHandler);
				
	            // Connected is raised only after m_chatManager and m_strServerName are set,
	            // because sendMsg uses both once isConnected() is true.
	            setConnectedState(true);
	            
	            startSendThread();
	            
			} catch (Exception e) {
				// Any connect or login failure leaves connected false and m_connection null, so a
				// later connectByCurUser can retry from scratch.
				if(m_connection != null && m_connection.isConnected()){
					m_connection.disconnect();
				}
				m_connection = null;
				e.printStackTrace();
			}
			finally{
				// Runs on every exit path, including the early returns.
				setConnectingState(false);
			}
		}
	}
	
	public class ChatMsgSendThread extends Thread
	{
		public void run()
		{
			try {
				// Sends at most one queued message every 10 ms, so throughput is capped near 100
				// messages per second.
				while(!Thread.currentThread().isInterrupted())
				{
					m_lockMission.lock();
						if(m_listMission.size() > 0)
						{
							// pop takes from the head and sendMsg adds at the tail, so messages go
							// out in FIFO order.
							ChatMission mission = m_listMission.pop();
							try {
								// The lock is held during the send, so sendMsg blocks while a
								// message is in flight; a failed send is printed and the message
								// dropped.
								mission.chat.sendMessage(mission.msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					m_lockMission.unlock();					
					// An interrupt during the sleep ends the loop through InterruptedException;
					// otherwise the loop condition sees it.
					Thread.sleep(10);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	// 用户登录回调的msg类型
	private static final int MSG_CHATHANDLER_USEROFFLINE = 1;
	/**
	 * Codes for mHandler; msg.obj carries the LIUserOnlineRetListener to call.
	 */
	private static final int MSG_CHATHANDLER_USERONLINE = 2;
	
	// 用户登陆结果回调的handler
	private Handler mHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) {
			
			switch (msg.what) {
			case MSG_CHATHANDLER_USEROFFLINE:
				LIUserOnlineRetListener retListener = (LIUserOnlineRetListener) msg.obj;
				if(retListener != null){
					retListener.userOffLine();
				}
				break;
				
			case MSG_CHATHANDLER_USERONLINE:
				LIUserOnlineRetListener retListener1 = (LIUserOnlineRetListener) msg.obj;
				if(retListener1 != null){
					retListener1.userOnLine();
				}
				break;
				
			default:
				break;
			}		
			
			return true;
		}
	});
	
	// 用户聊天回调
	private static UserChatHandler m_chatHandler = null;
	
	/**
	 * Lazily created on first call; mHandler is bound to the Looper of the thread making that
	 * call, so listener callbacks run there.
	 */
	public static UserChatHandler getHandler(){
		if(m_chatHandler == null){
			m_chatHandler = new UserChatHandler();
		}
		
		return m_chatHandler;
	}
	
	// 连接服务器的配置信息
	private ConnectionConfiguration m_connectionCfg = null;
	// 用户连接到聊天服务器的连接类
	private XMPPConnection m_connection = null;	
	
	// 聊天管理器,用户创建聊天对象
	private ChatManager m_chatManager = null;
	// 服务器地址
	private String m_strServerName = null;
	
	// 发送消息的线程
	private ChatMsgSendThread m_hSendThread = null;
	
	private UserChatHandler(){
		// SASL and transport security are switched off, and presence is sent on login.
		m_connectionCfg = new ConnectionConfiguration(DYConfigFactory.DY_OPENFIRE_ADDRESS, DYConfigFactory.DY_OPENFIRE_PORT);
		m_connectionCfg.setSASLAuthenticationEnabled(false);
		m_connectionCfg.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		m_connectionCfg.setSendPresence(true);
		// Static Roster setting: every incoming subscription request is accepted.
		Roster.setDefaultSubscriptionMode(Roster.SubscriptionMode.accept_all);
	}
	
	public boolean connectByCurUser()
	{
		// Returns true only when a connection attempt was started, not when it succeeded.
		boolean bRet = false;
		
		SCUserBaseInfo sUser = SysConfigInfo.get().GetCurUserData();
		if(sUser == null ||  1 == sUser.getType()){
			return bRet;
		}
		
		if(!SysConfigInfo.get().IsConnectedToServer()){
			return bRet;
		}
		
		// An attempt already in flight is left alone rather than restarted.
		if(isConnecting()){
			return bRet;
		}
		
		// 断开再连接
		disconnect();
		
		// 登陆服务器
		setNeedDisconnect(false);
		ChatConnectThread hCheckThread = new ChatConnectThread();
		hCheckThread.start();
		
		bRet = true;
		return bRet;
	}
	
    // 断开和服务器的连接
	public void disconnect()
	{
		// While this flag is up, a ChatConnectThread that has not yet begun returns at once.
		setDisconnectingState(true);
		
		// Mid-connect: nothing to close yet, so the connect thread is asked to close the session
		// itself after login.
		if(isConnecting())
		{
			// 通知断开链接,连接线程同步删除
			setNeedDisconnect(true);
			
			setDisconnectingState(false);
			return;
		}
		
		if(!isConnected())
		{
			setDisconnectingState(false);
			return;
		}
		
        // The sender is stopped first, and this waits until it terminates, so no send runs against
        // a closed connection or a cleared queue.
        stopSendThread();   // 停止消息发送线程
		
		if(m_connection != null)
		{
			m_connection.disconnect();
		}
		
		// Chats belong to the old connection and pending messages are dropped rather than resent
		// on the next session.
		m_lockMission.lock();		
			m_chatMap.clear();
			m_listMission.clear();		
		m_lockMission.unlock();

		m_connection = null;
		m_chatManager = null;
		m_strServerName = null;
		
        setConnectedState(false);
        setDisconnectingState(false);
	}
	
	// 开始发送消息线程
	private void startSendThread(){
		if(m_hSendThread == null)
		{
			m_hSendThread = new ChatMsgSendThread();
			m_hSendThread.start();
		}
	}
	
	// 停止发送消息线程
	private void stopSendThread(){
		// Interrupts, then polls every 10 ms until TERMINATED; the caller blocks for up to one
		// in-flight send.
		if(m_hSendThread != null)
		{
			m_hSendThread.interrupt();
			
			while (true) {
				if(Thread.State.TERMINATED == m_hSendThread.getState()){
					break;
				}
				
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			m_hSendThread = null;
		}
	}
	
	// 是否正在连接服务器
	private boolean m_bIsConnecting = false;
	/**
	 * Each flag has its own lock; getters copy the value under it, but checks across several flags
	 * are not atomic together.
	 */
	private ReentrantLock m_lockConnectingState = new ReentrantLock();	
	private void setConnectingState(boolean bConnecting)
	{
        m_lockConnectingState.lock();
        m_bIsConnecting = bConnecting;
        m_lockConnectingState.unlock();
	}
	private boolean isConnecting()
	{
		boolean bRet = false;
		m_lockConnectingState.lock();
			bRet = m_bIsConnecting;
		m_lockConnectingState.unlock();
		return bRet;
	}
    
	// 是否正在断开服务器
	private boolean m_bIsDisconnecting = false;
	private ReentrantLock m_lockDisconnectingState = new ReentrantLock();	
	private void setDisconnectingState(boolean bDisconnecting)
	{
        m_lockDisconnectingState.lock();
        m_bIsDisconnecting = bDisconnecting;
        m_lockDisconnectingState.unlock();
	}
	private boolean isDisconnecting()
	{
		boolean bRet = false;
		m_lockDisconnectingState.lock();
			bRet = m_bIsDisconnecting;
		m_lockDisconnectingState.unlock();
		return bRet;
	}	
	    
	// 是否连接到了服务器 
	private boolean m_bIsConnected = false;
	private ReentrantLock m_lockConnectedState = new ReentrantLock();
	private void setConnectedState(boolean bConnected)
	{
        m_lockConnectedState.lock();
        m_bIsConnected = bConnected;
        m_lockConnectedState.unlock();
	}
	public boolean isConnected()
	{
		boolean bRet = false;
		m_lockConnectedState.lock();
			bRet = m_bIsConnected;
		m_lockConnectedState.unlock();
		return bRet;
	}
    
	// 是否需要断开连接
	private boolean m_bIsNeedDisconnect = false;
	/**
	 * Set by disconnect() during a connect; reset by connectByCurUser before every new attempt so
	 * a stale request cannot abort it.
	 */
	private ReentrantLock m_lockNeedDisconnect = new ReentrantLock();
	private void setNeedDisconnect(boolean bNeedDisconnect)
	{
		m_lockNeedDisconnect.lock();
		m_bIsNeedDisconnect = bNeedDisconnect;
		m_lockNeedDisconnect.unlock();
	}
	private boolean isNeedDisconnect()
	{
		boolean bRet = false;
		m_lockNeedDisconnect.lock();
			bRet = m_bIsNeedDisconnect;
		m_lockNeedDisconnect.unlock();
		return bRet;
	}
    
	// 通过http检查用户是否在线的返回值处理
	private boolean checkOnlineRetInfo(String strRetInfo, OnlineStatusRetInfo ret)
	{
		// Returns true whenever parsing reaches END_DOCUMENT, even with no presence element; then
		// presenceID stays null and the caller reports offline.
		boolean bRet = false;
		
		if(strRetInfo == null || ret == null){
			return bRet;
		}
		
		XmlPullParser parser = Xml.newPullParser();
		
		try {
			parser.setInput(new ByteArrayInputStream(strRetInfo.getBytes("UTF-8")), "UTF-8");
			
			int type = parser.getEventType();
			while (XmlPullParser.END_DOCUMENT != type) {
				
				switch (type) {
				  case XmlPullParser.START_TAG:
					   if(parser.getName().equals("presence")){
						   
						   // presence ID flag
						   int nCount = parser.getAttributeCount();
						   for(int nIndex = 0; nIndex < nCount; ++nIndex){
							   
							   if(parser.getAttributeName(nIndex).equals("id")){
								   ret.presenceID = parser.getAttributeValue(nIndex);
							   }
							   else if(parser.getAttributeName(nIndex).equals("type")){
								   ret.type = parser.getAttributeValue(nIndex);
							   }
							   else if(parser.getAttributeName(nIndex).equals("from")){
								   ret.userID = parser.getAttributeValue(nIndex);

								   if(ret.userID != null){
									   // Strips the resource, e.g. "42@host/res" becomes
									   // "42@host", so it can be compared with the bare JID that
									   // was requested.
									   int nPos = ret.userID.indexOf("/");
									   if(nPos >= 0){
										   ret.userID = ret.userID.substring(0, nPos);
									   }
								   }
							   }
						   }
					   }
					   else if(parser.getName().equals("status")){
						   // Moves onto the text event right after <status>; the next() at the
						   // loop end then moves past it.
						   type = parser.next();
						   ret.status = parser.getText();
					   }
			           break;
				}
				
				type = parser.next();
	         }
			
			bRet = true;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return bRet;
	}
	
	// 判定一个用户是否在线,有回调函数
	public boolean isUserOnline(String userid, LIUserOnlineRetListener listener)
	{
		// Returns true when the HTTP request was queued; the online/offline answer arrives later
		// through the listener.
		boolean bRet = false;
		
		if(!isConnected())
		{
			return bRet;
		}
		
		if(listener == null)
		{
			return bRet;
		}
		
		SCHttpWorker httpMgr = SCHttpWorker.get();
		SCHttpMission checkMission = new SCHttpMission();
		
		CheckOnlineParam param = new CheckOnlineParam();
		// Bare JID, e.g. userid "42" gives "42@" plus the server address; the reply's from
		// attribute must equal it exactly.
		param.userID = String.format("%s@%s", userid, DYConfigFactory.DY_OPENFIRE_ADDRESS);
		param.listener = listener;
		
		// 最后的请求的的得到的url
		// jid后面跟的是得到的用户
		// type后面跟的是返回信息的类型
		
		// 判定用户在服务器上是否在线的接口
		String strUrl = String.format("http://%s:9090/plugins/presence/status", DYConfigFactory.DY_OPENFIRE_ADDRESS);
		
		// 用于构造访问参数
		List<BasicNameValuePair>    params;
		String                      urlparam;
		params = new ArrayList<BasicNameValuePair>();
		
		// 构造jid 和type的属性字符串
		params.add(new BasicNameValuePair("jid", param.userID));
		params.add(new BasicNameValuePair("type", "xml"));
		
		// 得出带请求值的url串
		urlparam = URLEncodedUtils.format(params, "UTF-8");
		
		try {
			// 拼合生成最终的URL
			URL httpurl = new URL(strUrl + "?"+ urlparam);
			checkMission.setHttpUrl(httpurl.toString());
			checkMission.setUserParam(param);
			
			// 设置http回调函数
			checkMission.setMissionListener(new SCMissionListener(){

				@Override
				public void onHttpMissionStart(SCHttpMission mission) {}

				@Override
				public void onHttpMissionWorking(SCHttpMission mission,	int filesize, int readsize) {}

				@Override
				public void onHttpMissionDone(SCHttpMission mission, boolean succesed) {
					
					CheckOnlineParam param = (CheckOnlineParam)mission.getUserParam();
					
					// 直接通过http返回了
					if(succesed){
						
						// 解析返回的数据
						String strInfo = new String(mission.getHttpData());
						OnlineStatusRetInfo retInfo = new OnlineStatusRetInfo();
						
						// 解析返回结果成功
						if(checkOnlineRetInfo(strInfo, retInfo)){
							if(param != null){
								// An empty or missing presence id, or a reply about a different
								// JID, counts as offline.
								if(retInfo.presenceID == null || retInfo.presenceID.isEmpty() || !retInfo.userID.equals(param.userID)){
									// 通知用户处于离线状态
									mHandler.obtainMessage(MSG_CHATHANDLER_USEROFFLINE, param.listener).sendToTarget();
								}
								else{
									// 处于在线状态
									mHandler.obtainMessage(MSG_CHATHANDLER_USERONLINE, param.listener).sendToTarget();
								}
							}
						}
						else{
							// 解析返回结果失败,认为用户处于离线状态
							if(param != null){
								// A reply that cannot be parsed is reported as offline.
								mHandler.obtainMessage(MSG_CHATHANDLER_USEROFFLINE, param.listener).sendToTarget();
							}
						}
					}
					else{
						// 网络不通,认为用户处于离线状态
						if(param != null){
							// An HTTP failure is reported as offline too, so every completed
							// mission yields exactly one callback.
							mHandler.obtainMessage(MSG_CHATHANDLER_USEROFFLINE, param.listener).sendToTarget();
						}
					}
				}

				@Override
				public void onHttpMissionCancel(SCHttpMission mission) {}				
			});
			
			// 添加查询的链路
			if(httpMgr.addMission(checkMission, 0)){
				bRet = true;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
		
		return bRet;
	}
	
	// 判定当前用户是否在线
	public boolean isCurUserOnline()
	{
		// Reads the user's own presence from the live connection's roster; m_connection must be
		// set, which the status checker ensures by calling this only when isConnected().
		boolean bRet = false;
		
		SCUserBaseInfo sUser = SysConfigInfo.get().GetCurUserData();
		if(sUser == null ||  1 == sUser.getType()){
			return bRet;
		}
		
		String strUserName = String.format("%d", sUser.getUserid());		
		String userAddress = String.format("%s@%s", strUserName, m_strServerName);
		
		Presence presence = m_connection.getRoster().getPresence(userAddress);
		bRet = presence.isAvailable();
		
		return bRet;
	}
	
	// 需要发送的聊天消息队列
	private Deque<ChatMission> m_listMission = new LinkedList<ChatMission>();
	private ReentrantLock m_lockMission = new ReentrantLock(); 
	
	// 聊天对象map
	private Map<String, Chat> m_chatMap = new HashMap<String, Chat>();
	
	// 设置发送消息的接口
	public boolean sendMsg(String userid, String msg)
	{
		// Only queues the message; delivery happens later on ChatMsgSendThread, and a queued
		// message is lost if disconnect() runs first.
		boolean bRet = false;
		
		if(!isConnected()){
			return bRet;
		}
		
		m_lockMission.lock();
			// One Chat per userid is cached for the session, so repeated sends reuse the same
			// conversation; createChat registers this object as its listener.
			Chat chat = m_chatMap.get(userid);
			if(m_chatMap.get(userid) == null)
			{			
				String useraddr = String.format("%s@%s", userid, m_strServerName);
				chat = m_chatManager.createChat(useraddr, this);
				m_chatMap.put(userid, chat);
			}
			
			if(chat == null){
				m_lockMission.unlock();
			}
			else{
				m_listMission.add(new ChatMission(chat, msg));
				m_lockMission.unlock();
				
				bRet = true;				
			}
		
		return bRet;
	}

	@Override
	public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message msg) {
		
		// Called on Smack's listener thread for every incoming message in any chat; the raw packet
		// is passed through unchanged.
		DYMainActivity.m_mainActivity.GotRecvedOpenfireMsg(msg);			
		
	}

	@Override
	public void chatCreated(Chat chat, boolean bLocal) {
		// Attaches this object to chats as they are created, including chats the remote side
		// starts, so their messages also reach processMessage.
		chat.addMessageListener(this);
	}
}

/*
 * Runs HTTP and HTTPS requests on one background thread that drains a shared deque of
 * SCHttpMission objects, and also offers a blocking GET helper that returns the body directly.
 * addMission takes the mission's lock and queues it at the head or tail of the deque. run pops
 * missions one at a time and work sends each to doWork or doSSLWork by isUseSSL. Both of those
 * report start, progress and completion to the mission listener, check the canceled flag between
 * blocking steps, store the body on the mission and parse it as JSON to decide success, then
 * release the lock in finally. The deque is shared between callers and the worker thread, and
 * every access to it synchronizes on the deque itself.
 */
package com.soldafen.dayuan.http;

import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.handler.UserLoginStatusHandler;
import com.soldafen.dayuan.utils.DYUtils;
import com.brasarel.bean.SCBaseServerData;
import com.brasarel.util.JsonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Deque;
import java.util.LinkedList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * SC HTTP工作线程
 * 
 */
public class SCHttpWorker implements Runnable {
	/**
	 * Connect timeout in milliseconds (6 s), applied in every request path.
	 */
	private static final int	SF_HTTP_CONNECTIONG_TIMEOUT	= 6000;
	/**
	 * Read timeout in milliseconds (60 s), applied to each blocking read.
	 */
	private static final int	SF_HTTP_TRANSFER_TIMEOUT	= 60000;
	
	/**
	 * Values for addMission's addFlag. Any value other than FIRST or INHABIT, this one included,
	 * appends the mission at the tail.
	 */
	public static final int		ADD_MISSION_FLAG_APPEND		= 0;
	/**
	 * Puts the mission at the head, so it runs right after the mission currently in progress.
	 */
	public static final int		ADD_MISSION_FLAG_FIRST		= 1;
	/**
	 * Puts the mission at the head and also marks the running mission canceled, so that mission
	 * stops at its next canceled check.
	 */
	public static final int		ADD_MISSION_FLAG_INHABIT	= 2;
	
	/**
	 * Lazily created singleton. Inside get(), the name refers to this field, not to the class.
	 */
	private static SCHttpWorker	SCHttpWorker				= null;
	
	private Thread				missionThread				= null;
	/**
	 * Pending missions. run removes them from the head.
	 */
	private Deque<SCHttpMission> missionDeque				= new LinkedList<SCHttpMission>();
	/**
	 * Mission being processed, or null when idle. It is set when doWork or doSSLWork starts and
	 * cleared in their finally block.
	 */
	private SCHttpMission		missionWorking				= null;
	
	/**
	 * Chunk size for each read: up to 16384 bytes per read call.
	 */
	private int					missionBufLen				= 16384;
	/**
	 * Read buffer reused by doWork and doSSLWork, which both run only on the worker thread.
	 * doWorkBySync allocates its own buffer.
	 */
	private byte[]				missionBuffer				=
																new byte[missionBufLen];
	
	/**
	 * The first call creates the instance and starts its worker thread through init. Later calls
	 * return that same instance.
	 */
	public static SCHttpWorker get() {
		if (SCHttpWorker != null) {
			return SCHttpWorker;
		}
		
		SCHttpWorker = new SCHttpWorker();
		SCHttpWorker.init();
		
		return SCHttpWorker;
	}
	
	/**
	 * Starts the thread that executes run() on this instance.
	 */
	private void init() {
		missionThread = new Thread(this);
		missionThread.start();
	}
	
	/**
	 * Endless worker loop. Each pass sleeps 10 ms, then pops the head mission under the deque
	 * lock, or sleeps 1 ms and loops again if the deque is empty. The mission is processed outside
	 * the lock, so callers can keep enqueuing while a request runs.
	 */
	public void run() {
		while (true) {
			// 循环主体
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}
			
			SCHttpMission mission = null;
			
			synchronized (missionDeque) {
				if (missionDeque.size() == 0) {
					try {
						Thread.sleep(1);
					} catch (Exception e) {
					}
					
					continue;
				}
				
				mission = missionDeque.pop();
			}
			
			work(mission);
		}
	}
	
	/**
	 * Only one mission is processed at a time, because this is called from the single worker
	 * thread.
	 */
	private void work(SCHttpMission mission) {
		if (mission.isUseSSL()) {
			doSSLWork(mission);
		} else {
			doWork(mission);
		}
	}
	
	/**
	 * HTTP同步操作，无需外部线程调用。
	 * 
	 * @param httpUrl
	 *            地址
	 */
	public String doWorkBySync(URL httpUrl) {
		// Sends a GET with the same timeouts but without the session info the async paths add. It
		// reads the whole body into memory and decodes it with the platform default charset. Any
		// exception is printed and null is returned.
		HttpURLConnection conn = null;
		
		InputStream inputS = null;
		ByteArrayOutputStream outputS = null;
		try {
			conn = (HttpURLConnection) httpUrl.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(false);
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setReadTimeout(SF_HTTP_TRANSFER_TIMEOUT);
			conn.setConnectTimeout(SF_HTTP_CONNECTIONG_TIMEOUT);
			
			inputS = conn.getInputStream();
			outputS = new ByteArrayOutputStream();
			int inputLength = conn.getContentLength();
			int readedLen = 0;
			int curReaded = 0;
			byte[] tmpBuffer = new byte[missionBufLen];
			
			// With a known length, for example 40000, this reads until 40000 bytes arrive (three
			// chunks of at most 16384). With -1 (length unknown), it loops until read returns -1
			// at end of stream.
			while (readedLen < inputLength || inputLength < 0) {
				curReaded = inputS.read(tmpBuffer, 0, missionBufLen);
				if (curReaded < 0) {
					break;
				}
				
				outputS.write(tmpBuffer, 0, curReaded);
				readedLen += curReaded;
				
			}
			inputS.close();
			outputS.flush();
			outputS.close();
			conn.disconnect();
			
			// Calling toByteArray still works after close, because closing a ByteArrayOutputStream
			// has no effect on its contents.
			return new String(outputS.toByteArray());
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Closes again on every exit path. On success these are repeat calls; after an
			// exception they free the resources.
			if (inputS != null) {
				try {
					inputS.close();
				} catch (Exception e) {
				}
			}
			if (outputS != null) {
				try {
					outputS.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}

		return null;
	}
	
	private void doWork(SCHttpMission mission) {
		// Published so an INHABIT add can flag this mission canceled, and so finally can release
		// its lock.
		missionWorking = mission;
		
		HttpURLConnection httpConn = null;
		InputStream inputS = null;
		ByteArrayOutputStream outputS = null;
		
		try {
			// A mission canceled while queued returns here before onHttpMissionStart. The finally
			// block still runs, deleting the file and releasing the lock.
			if (missionWorking.canceled) {
				return;
			}
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionStart(missionWorking);
			}
			
			// A POST uses getHttpAddr as the URL and sends getHttpParams as a form-encoded body.
			// Content-Length is the byte count in the default charset. Any other method uses
			// getHttpUrl with no body.
			if (missionWorking.isPostRequest()) {
				URL httpUrl = new URL(mission.getHttpAddr());
				httpConn = (HttpURLConnection) httpUrl.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				
				// Create the form content
				byte[] data = mission.getHttpParams().getBytes();
				
				httpConn.setRequestMethod(mission.getRequestMethod());
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.setRequestProperty("Content-Length", data.length + "");
				
				DYUtils.AddSessionInfoToConnection(httpConn);
				httpConn.setReadTimeout(SF_HTTP_TRANSFER_TIMEOUT);
				httpConn.setConnectTimeout(SF_HTTP_CONNECTIONG_TIMEOUT);
				// Writing the body opens the connection, so the request goes out before the
				// explicit connect() below.
				httpConn.getOutputStream().write(data);
			} else {
				URL httpUrl = new URL(mission.getHttpUrl());
				httpConn = (HttpURLConnection) httpUrl.openConnection();
				httpConn.setDoInput(true);
				httpConn.setDoOutput(false);
				httpConn.setRequestMethod(mission.getRequestMethod());
				DYUtils.AddSessionInfoToConnection(httpConn);
				httpConn.setUseCaches(false);
				httpConn.setReadTimeout(SF_HTTP_TRANSFER_TIMEOUT);
				httpConn.setConnectTimeout(SF_HTTP_CONNECTIONG_TIMEOUT);
			}
			
			// A return after a cancel skips onHttpMissionDone. The listener only saw
			// onHttpMissionCancel, sent from cancelMission.
			if (missionWorking.canceled) {
				return;
			}
			
			httpConn.connect();
			
			if (missionWorking.canceled) {
				return;
			}
			
			inputS = httpConn.getInputStream();
			outputS = new ByteArrayOutputStream();
			
			if (missionWorking.canceled) {
				return;
			}
			
			int inputLength = httpConn.getContentLength();
			int readedLen = 0;
			int curReaded = 0;
			
			// After each chunk, the listener gets the total (-1 if unknown) and the bytes read so
			// far.
			while (readedLen < inputLength || inputLength < 0) {
				
				if (missionWorking.canceled) {
					return;
				}
				
				curReaded = inputS.read(missionBuffer, 0, missionBufLen);
				
				if (missionWorking.canceled) {
					return;
				}
				
				if (curReaded < 0) {
					break;
				}
				
				outputS.write(missionBuffer, 0, curReaded);
				
				if (missionWorking.canceled) {
					return;
				}
				
				readedLen += curReaded;
				
				if (missionWorking.missionListener != null) {
					missionWorking.missionListener.onHttpMissionWorking(missionWorking, inputLength, readedLen);
				}
			}
			
			inputS.close();
			outputS.flush();
			outputS.close();
			httpConn.disconnect();
			
			// The body is stored before the JSON check, so listeners can read it whether the
			// mission succeeds or fails.
			mission.setHttpData(outputS.toByteArray());
			// 判断返回状态
			try {
				SCBaseServerData resInfo = (SCBaseServerData) JsonUtil.ParseCommonJson(
						new String(mission.getHttpData()));
				// A retCode at or below -900 counts as a communication error: done(false) is sent
				// after the server response time is updated. If parsing throws, the exception is
				// printed and the mission falls through to success.
				if(resInfo.getRetCode().intValue()<=-900){//通讯错误
					missionWorking.success = false;
					// 更新与服务器通讯时间
					UserLoginStatusHandler.get().UpdateServerRespTime();
					
					if (missionWorking.missionListener != null) {
						missionWorking.missionListener.onHttpMissionDone(missionWorking, false);
					}
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			missionWorking.success = true;
			// 更新与服务器通讯时间
			UserLoginStatusHandler.get().UpdateServerRespTime();
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionDone(missionWorking, true);
			}
			
		} catch (Exception e) {
			// Any failure in URL, connection or stream handling ends the mission with success
			// false and done(false).
			e.printStackTrace();
			missionWorking.success = false;
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionDone(missionWorking, false);
			}
		} finally {
			if (inputS != null) {
				try {
					inputS.close();
				} catch (Exception e) {
				}
			}
			
			if (outputS != null) {
				try {
					outputS.close();
				} catch (Exception e) {
				}
			}
			if (httpConn != null) {
				httpConn.disconnect();
			}
			
			// For a canceled mission, deletes the file named by httpFile if it exists. Nothing in
			// this class writes that file.
			if (missionWorking.canceled) {
				File downFile = new File(missionWorking.httpFile);
				if (downFile.exists()) {
					downFile.delete();
				}
			}
			
			// Releases the lock taken in addMission. This is the only place in this class that
			// releases it, and it runs on every exit path.
			missionWorking.lock.release();
			missionWorking = null;
		}
	}
	
	/**
	 * Same flow as doWork over HTTPS. Each call installs a fresh TLS socket factory as the
	 * process-wide default. A retCode of exactly -900 also marks the server as disconnected.
	 */
	private void doSSLWork(SCHttpMission mission) {
		missionWorking = mission;
		
		HttpsURLConnection httpConn = null;
		InputStream inputS = null;
		ByteArrayOutputStream outputS = null;
		
		try {
			if (missionWorking.canceled) {
				return;
			}
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionStart(missionWorking);
			}
			
			// Passing null key and trust managers makes the context use the platform defaults to
			// verify the server certificate.
			SSLContext sc = SSLContext.getInstance("TLS");
			// 证书管理器为null时使用系统默认的证书管理器验证服务器端的证书
			sc.init(null, null, new SecureRandom());
			// 通过sslContext获取SSLSocketFactory对象
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
			
			if (missionWorking.isPostRequest()) {
				URL httpUrl = new URL(mission.getHttpAddr());
				httpConn = (HttpsURLConnection) httpUrl.openConnection();
				httpConn.setDoOutput(true);
				httpConn.setDoInput(true);
				httpConn.setUseCaches(false);
				
				// Create the form content
				byte[] data = mission.getHttpParams().getBytes();
				
				httpConn.setRequestMethod(mission.getRequestMethod());
				httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpConn.setRequestProperty("Content-Length", data.length + "");
				
				DYUtils.AddSessionInfoToConnection(httpConn);
				httpConn.setReadTimeout(SF_HTTP_TRANSFER_TIMEOUT);
				httpConn.setConnectTimeout(SF_HTTP_CONNECTIONG_TIMEOUT);
				httpConn.getOutputStream().write(data);
			} else {
				URL httpUrl = new URL(mission.getHttpUrl());
				httpConn = (HttpsURLConnection) httpUrl.openConnection();
				httpConn.setDoInput(true);
				httpConn.setDoOutput(false);
				httpConn.setRequestMethod(mission.getRequestMethod());
				DYUtils.AddSessionInfoToConnection(httpConn);
				httpConn.setUseCaches(false);
				httpConn.setReadTimeout(SF_HTTP_TRANSFER_TIMEOUT);
				httpConn.setConnectTimeout(SF_HTTP_CONNECTIONG_TIMEOUT);
			}
			
			if (missionWorking.canceled) {
				return;
			}
			
			httpConn.connect();
			
			if (missionWorking.canceled) {
				return;
			}
			
			inputS = httpConn.getInputStream();
			outputS = new ByteArrayOutputStream();
			
			if (missionWorking.canceled) {
				return;
			}
			
			int inputLength = httpConn.getContentLength();
			int readedLen = 0;
			int curReaded = 0;
			
			while (readedLen < inputLength || inputLength < 0) {
				
				if (missionWorking.canceled) {
					return;
				}
				
				curReaded = inputS.read(missionBuffer, 0, missionBufLen);
				
				if (missionWorking.canceled) {
					return;
				}
				
				if (curReaded < 0) {
					break;
				}
				
				outputS.write(missionBuffer, 0, curReaded);
				
				if (missionWorking.canceled) {
					return;
				}
				
				readedLen += curReaded;
				
				if (missionWorking.missionListener != null) {
					missionWorking.missionListener.onHttpMissionWorking(missionWorking, inputLength, readedLen);
				}
			}
			
			inputS.close();
			outputS.flush();
			outputS.close();
			httpConn.disconnect();
			
			mission.setHttpData(outputS.toByteArray());
			// 判断返回状态
			try {
				SCBaseServerData resInfo = (SCBaseServerData) JsonUtil.ParseCommonJson(
						new String(mission.getHttpData()));
				if(resInfo.getRetCode().intValue()<=-900){//通讯错误
					// Only exactly -900 clears the connected flag. For example, -901 still fails
					// the mission but leaves the flag unchanged.
					if(-900==resInfo.getRetCode()){
						//失败
						SysConfigInfo.get().SetConnectedToServer(false);
					}
					missionWorking.success = false;
					// 更新与服务器通讯时间
					UserLoginStatusHandler.get().UpdateServerRespTime();
					
					if (missionWorking.missionListener != null) {
						missionWorking.missionListener.onHttpMissionDone(missionWorking, false);
					}
					return;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			
			missionWorking.success = true;
			// 更新与服务器通讯时间
			UserLoginStatusHandler.get().UpdateServerRespTime();
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionDone(missionWorking, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			missionWorking.success = false;
			
			if (missionWorking.missionListener != null) {
				missionWorking.missionListener.onHttpMissionDone(missionWorking, false);
			}
		} finally {
			if (inputS != null) {
				try {
					inputS.close();
				} catch (Exception e) {
				}
			}
			
			if (outputS != null) {
				try {
					outputS.close();
				} catch (Exception e) {
				}
			}
			
			if (httpConn != null) {
				httpConn.disconnect();
			}
			
			if (missionWorking.canceled) {
				File downFile = new File(missionWorking.httpFile);
				if (downFile.exists()) {
					downFile.delete();
				}
			}
			
			missionWorking.lock.release();
			
			missionWorking = null;
		}
	}
	
	/**
	 * Sets the flag and notifies the listener immediately on the caller's thread. A queued mission
	 * stays in the deque and returns at its first check once popped. A running mission stops at
	 * its next check.
	 */
	public void cancelMission(SCHttpMission mission) {
		mission.canceled = true;
		
		if (mission.missionListener != null) {
			mission.missionListener.onHttpMissionCancel(mission);
		}
	}
	
	/**
	 * Returns false for a null mission or when acquiring the lock throws. Otherwise the mission is
	 * queued according to addFlag, and true is returned.
	 */
	public boolean addMission(SCHttpMission mission, int addFlag) {
		if (mission == null) {
			return false;
		}
		
		try {
			// Resets success so a re-queued mission does not keep the result of an earlier run.
			mission.success = false;
			mission.lock.acquire();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		
		switch (addFlag) {
		case ADD_MISSION_FLAG_FIRST:
			synchronized (missionDeque) {
				missionDeque.addFirst(mission);
			}
			break;
		case ADD_MISSION_FLAG_INHABIT:
			synchronized (missionDeque) {
				missionDeque.addFirst(mission);
				
				// Reads the running mission once, into a local, while holding the deque lock. A
				// null value means nothing is running, so there is nothing to cancel.
				SCHttpMission working = missionWorking;
				if (working != null) {
					working.canceled = true;
				}
			}
			break;
		default:
			synchronized (missionDeque) {
				missionDeque.addLast(mission);
			}
			break;
		}
		
		return true;
	}
}

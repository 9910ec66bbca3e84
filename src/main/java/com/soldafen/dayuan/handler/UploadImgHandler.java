/*
 * Queues image upload missions and sends them one at a time from a background thread as multipart
 * POST requests, then reports each outcome back through an Android Handler. Callers fill in a
 * DYUploadImgMissionItem, add it with AddMissionToList and start the worker with
 * StartUploadThread. The worker takes missions from the head of the shared queue, compresses each
 * image once and posts it. A failed mission goes back to the tail of the queue until its retries
 * run out. Outcomes arrive as messages on the looper of the thread that first called get(), where
 * temporary files are deleted and listeners run; the queue and the stop flag each have their own
 * ReentrantLock.
 */
package com.soldafen.dayuan.handler;

import android.graphics.Point;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.config.SysConfigInfo;
import com.soldafen.dayuan.envi.DYCacheFactory;
import com.soldafen.dayuan.utils.DYUtils;
import com.brasarel.util.JsonUtil;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanNetworkUtil;
import com.cyrovan.generalutils.SeanUtil;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

public class UploadImgHandler {
	
	/**
	 * tryCount starts at 0 and is raised after each failure, so a mission is requeued after its
	 * first three failures and reported failed on the fourth, giving four attempts in all.
	 */
	private static final int UPLOAD_IMAGE_TRY_MAXCOUNT = 3;	//	图片尝试传送次数
	
	//	回调接口
	static public interface ImageUploadHandleListener {
		/**
		 * Runs on the handler's thread after clearTmpFiles, with httpFileName already replaced by
		 * the name the server returned.
		 */
		public void onFinished(DYUploadImgMissionItem item);	//	上传成功
		public void onFailed(DYUploadImgMissionItem item);	//	上传最终失败
	}
	
	//	任务结构
	static public class DYUploadImgMissionItem {
		private long		missionID = 0L;
		private String	httpFileName;		//	服务器路径文件名称
		private String	localFile;				//	本地文件路径全称
		private ImageUploadHandleListener	listener = null;		//	回调接口，处理上传成功，失败回调函数
		private Object	userData = null;				//	回调时候带回去的用户数据
		private String	uploadURL = null;			//	上传 URL 地址
		private int	tryCount = 0;						//	尝试次数
		/**
		 * Set only when compression returned a path different from the original, so clearTmpFiles
		 * never deletes the caller's own image.
		 */
		private String	tmpFile = null;				//	临时文件
		private Point	imageSize = new Point();	//	图片尺寸
		private boolean	compressed = false;					//	是否已经压缩过
		private boolean needCompress = true;				//	是否需要压缩
		
		public long getMissionID() {
			return missionID;
		}
		public String getHttpFileName() {
			return httpFileName;
		}
		public void setHttpFileName(String httpFileName) {
			this.httpFileName = httpFileName;
		}
		public String getLocalFile() {
			return localFile;
		}
		public void setLocalFile(String localFile) {
			this.localFile = localFile;
		}
		public ImageUploadHandleListener getListener() {
			return listener;
		}
		public void setListener(ImageUploadHandleListener listener) {
			this.listener = listener;
		}
		public void setMissionID(long missionID) {
			this.missionID = missionID;
		}
		public Object getUserData() {
			return userData;
		}
		public void setUserData(Object userData) {
			this.userData = userData;
		}
		public String getUploadURL() {
			return uploadURL;
		}
		public void setUploadURL(String uploadURL) {
			this.uploadURL = uploadURL;
		}
		public boolean isMaxTryCount() {
			return (tryCount >= UPLOAD_IMAGE_TRY_MAXCOUNT);
		}
		public void increaseTryCount() {
			++tryCount;
		}
		//	压缩图片
		public boolean DoCompress() {
			boolean bRet = true;

			// Runs once per mission; a retried mission sees compressed set and reuses localFile
			// and imageSize without compressing again.
			if (!compressed) {
				if (needCompress) {
					// The result may be the input path itself; a null result makes DoUpload return
					// false, so the attempt counts as a retry.
					String strCompressedFile = SGImageFactory.compressImageFile(
						getLocalFile(), DYCacheFactory.get().getTmpImageCacheRoot());
					if (strCompressedFile == null) return false;
					if (!strCompressedFile.equals(getLocalFile())) {
						tmpFile = strCompressedFile;
					}
					// From here on DoUpload streams the compressed file, not the file the caller
					// gave.
					localFile = strCompressedFile;
				}

				// The size is read even when needCompress is false.
				imageSize = SGImageFactory.get().getBmpSize(localFile);
				compressed = true;
			}

			return bRet;
		}
		public Point getImageSize() {
			return imageSize;
		}
		public void setImageSize(Point imageSize) {
			this.imageSize = imageSize;
		}
		public int getImageWidth() {
			return imageSize.x;
		}
		public int getImageHeight() {
			return imageSize.y;
		}
		public boolean isCompressed() {
			return compressed;
		}
		public void setCompressed(boolean compressed) {
			this.compressed = compressed;
		}
		public boolean isNeedCompress() {
			return needCompress;
		}
		public void setNeedCompress(boolean needCompress) {
			this.needCompress = needCompress;
		}
		public void clearTmpFiles() {
			if (tmpFile != null) {
				SeanUtil.deleteFile(tmpFile);
			}
		}
	}
	
	private static UploadImgHandler m_ImageUploadHandler = null;
	/**
	 * Creates the instance, and with it the Handler, on the first call; that thread needs a
	 * Looper, and callbacks are delivered on it.
	 */
	public static UploadImgHandler get() {
		if (m_ImageUploadHandler != null) return m_ImageUploadHandler;
		
		m_ImageUploadHandler = new UploadImgHandler();
		return m_ImageUploadHandler;
	}
	
	private final int MSG_IMAGE_UPLOAD_FAILED = 1;
	private final int MSG_IMAGE_UPLOAD_FINISHED = 2;
	private final int IMAGE_UPLOAD_READ_TIMEOUT = 20000;	//	20s
	private final int IMAGE_UPLOAD_CONNECT_TIMEOUT = 20000;	//	20s
	/**
	 * Only bounds each read while streaming the file; the whole file still goes out in a single
	 * request body.
	 */
	private final int UPLOAD_SIZE_PERTIME = 256 * 1024;	//	256KB
	private final String UPLOADIMG_CHARSET = "utf=8";
	
	private UploadImgThread m_hUploadThread = null;
	/**
	 * Checked by the worker before each poll and between missions; StartUploadThread resets it to
	 * false.
	 */
	private boolean m_bStopUpload = false;
	private ReentrantLock m_lockUploadState = new ReentrantLock();
	
	private List<DYUploadImgMissionItem> m_arrMissions = new LinkedList<DYUploadImgMissionItem>();
	private ReentrantLock m_lockMissions = new ReentrantLock();
	
	private UploadImgHandler() {
		mHandler = new Handler(mSCHandleCallBack);
	}
	
	/**
	 * 添加图片到上传列表
	 * @param item
	 * @return -1 failed ; 0 succ
	 */
	public int AddMissionToList(DYUploadImgMissionItem item) {

		// Returns -1 only for null; missions are appended at the tail, which is also where retries
		// go.
		int	nRet = -1;
		if (item == null) return nRet;
		
		m_lockMissions.lock();
		m_arrMissions.add(item);
		m_lockMissions.unlock();
		
		nRet = 0;
		return nRet;

	}
	
	//	取到第一个任务，在 m_arrMissions 中将其删除
	private DYUploadImgMissionItem GetAndRemoveFirstTask() {
		// Returns null when the queue is empty, which ends the worker's inner loop.
		DYUploadImgMissionItem retItem = null;
		
		m_lockMissions.lock();
		if (m_arrMissions.size() > 0) {
			retItem = m_arrMissions.get(0);
			m_arrMissions.remove(0);
		}
		m_lockMissions.unlock();
		
		return retItem;
	}
	
	/**
	 * Each queued mission is sent as a failure message, so its listener gets onFailed and its
	 * temporary file is deleted on the handler thread.
	 */
	private void ClearAllTask() {
		
		m_lockMissions.lock();
		for (DYUploadImgMissionItem item : m_arrMissions) {
			mHandler.obtainMessage(MSG_IMAGE_UPLOAD_FAILED, item).sendToTarget();
		}
		m_arrMissions.clear();
		m_lockMissions.unlock();
		
	}
	
	public void StartUploadThread() {
		// A new worker starts only if none is alive; clearing the stop flag first keeps an earlier
		// StopUploadThread from making the new thread exit at once.
		if (m_hUploadThread == null || !m_hUploadThread.isAlive()) {
			setUploadState(false);
			m_hUploadThread = new UploadImgThread();
			m_hUploadThread.start();
		}
	}
	
	//	停止上传线程
	public void StopUploadThread() {
		// The interrupt makes a worker that is sleeping throw and exit; the caller then blocks,
		// polling every 10 ms, until the thread has terminated, which can take as long as an
		// upload in progress.
		if (m_hUploadThread != null) {
			setUploadState(true);
			m_hUploadThread.interrupt();

			while(Thread.State.TERMINATED != m_hUploadThread.getState()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			m_hUploadThread = null;
		}
	}
	
	public void setUploadState(boolean bStop) {
		m_lockUploadState.lock();
		m_bStopUpload = bStop;
		m_lockUploadState.unlock();
	}
	
	public boolean isUploadStop() {
		boolean bRet;
		m_lockUploadState.lock();
		bRet = m_bStopUpload;
		m_lockUploadState.unlock();
		return bRet;
	}
	
	/**
	 * 图片上传线程
	 */
	public class UploadImgThread extends Thread {
		@Override
		public void run() {
			try {
				// If external storage is not mounted, run returns at once and queued missions stay
				// in the queue.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
					while(!Thread.currentThread().isInterrupted() && !isUploadStop()){
						// Without a network the loop only sleeps and checks again, leaving
						// missions queued.
						if (SeanNetworkUtil.isNetworkAvailable(DYMainActivity.m_mainActivity)) {
							
							DYUploadImgMissionItem task = GetAndRemoveFirstTask();
							// Drains the queue in one pass; a requeued failure comes back here
							// after the missions ahead of it.
							while (task != null) {
								
								if (!DoUpload(task)) {
									// True only once a mission has used up its retries. Every
									// mission still queued is then reported as failed and
									// removed from the queue.
									if (HandleFailedUploadTask(task)) {
										ClearAllTask();
										break;
									}
								} else {
									mHandler.obtainMessage(MSG_IMAGE_UPLOAD_FINISHED, task).sendToTarget();								
								}
							
								// Stopping between missions leaves the rest queued rather than
								// reporting them.
								task = isUploadStop() ? null : GetAndRemoveFirstTask();
							}
							
						}
						Thread.sleep(10);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	private boolean DoUpload(DYUploadImgMissionItem info) {
		// A fresh random boundary per request keeps it from appearing in the image bytes.
		String BOUNDARY = UUID.randomUUID().toString(); // 随机边界
		try {
			final String PREFIX = "--"; // 前缀
			final String LINE_END = "\r\n";
			final String CONTENT_TYPE = "multipart/form-data"; // 表单类型
			URL url;		
			// Missions without their own URL go to the configured image upload address.
			if (info.getUploadURL() == null) {
				url = new URL(SysConfigInfo.GetURLOfUploadImage());
			} else {
				url = new URL(info.getUploadURL());
			}

			//	先进行压缩
			if (!info.DoCompress()) return false;
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setReadTimeout(IMAGE_UPLOAD_READ_TIMEOUT);
			conn.setConnectTimeout(IMAGE_UPLOAD_CONNECT_TIMEOUT);
			conn.setDoInput(true); // 允许输入
			conn.setDoOutput(true); // 允许输出
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", UPLOADIMG_CHARSET);
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			
			// Adds the current session to the request before its body is opened.
			DYUtils.AddSessionInfoToConnection(conn);
			
			// 首先组拼文本类型的参数
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			// Builds the header of the single form part, field "pic", named after the mission's
			// httpFileName.
			StringBuffer sb = new StringBuffer();
			sb.append(PREFIX);
			sb.append(BOUNDARY);
			sb.append(LINE_END);
			sb.append(String.format(
					"Content-Disposition: form-data; name=\"pic\"; filename=\"%s\"%s",
					info.getHttpFileName(), LINE_END));
			sb.append(String.format(
					"Content-Type: application/octet-stream; charset=%s%s",
					UPLOADIMG_CHARSET, LINE_END));
			sb.append(LINE_END);
			dos.write(sb.toString().getBytes());
			InputStream is = new FileInputStream(info.getLocalFile());
			byte[] bytes = new byte[UPLOAD_SIZE_PERTIME];
			int len = 0;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			dos.write(LINE_END.getBytes());
			// The closing boundary carries the trailing "--" that ends the multipart body.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			dos.write(end_data);
			dos.flush();
			/**
			 * 获取响应码 200=成功 当响应成功，获取响应的流
			 */
			int nRetCode = conn.getResponseCode();
			// Any status other than 200 counts as a failed attempt.
			if (HttpURLConnection.HTTP_OK != nRetCode) {
				return false;
			}
			
			InputStream input = conn.getInputStream();
			StringBuffer buffer = new StringBuffer();
			int nReadCount = 0;
			// Reads one byte at a time and casts each to a char, so every byte becomes one
			// character.
			while((nReadCount = input.read()) != -1){
				buffer.append((char)nReadCount);
			}
			String strResult = buffer.toString();
			
			// The name parsed from the reply replaces httpFileName; a null or empty name counts as
			// failure.
			String strHttpFile = (String) JsonUtil.ParseCommonJson(strResult);
			conn.disconnect();
			if (strHttpFile == null || strHttpFile.isEmpty()) {
				return false;
			}
			
			info.setHttpFileName(strHttpFile);
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Returns true only when the mission has used all its retries and a failure message has been
	 * sent; otherwise it requeues the mission and returns false.
	 */
	private boolean HandleFailedUploadTask(DYUploadImgMissionItem info) {
		boolean bRet = false;
		if (info == null) return bRet;
			
		if (!info.isMaxTryCount()){
			info.increaseTryCount();
			AddMissionToList(info);
		} else {
			mHandler.obtainMessage(MSG_IMAGE_UPLOAD_FAILED, info).sendToTarget();
			bRet = true;
		}
		
		return bRet;
	}
	
	private Handler mHandler = null;
	/**
	 * Both outcomes delete the temporary file before calling the listener; returning true means
	 * the Handler does no further handling of the message.
	 */
	private Handler.Callback mSCHandleCallBack = new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what) {
			
			case MSG_IMAGE_UPLOAD_FAILED:
				{
					DYUploadImgMissionItem mission = (DYUploadImgMissionItem) msg.obj;

					//	删除临时文件
					mission.clearTmpFiles();
					
					ImageUploadHandleListener listener = mission.getListener();
					if (listener != null) {
						listener.onFailed(mission);
					}
				}
				break;

			case MSG_IMAGE_UPLOAD_FINISHED:
				{
					DYUploadImgMissionItem mission = (DYUploadImgMissionItem) msg.obj;

					//	删除临时文件
					mission.clearTmpFiles();
					
					ImageUploadHandleListener listener = mission.getListener();
					if (listener != null) {
						listener.onFinished(mission);
					}
				}
				break;
			default: break;
			}
			return true;
		}
		
	};
}

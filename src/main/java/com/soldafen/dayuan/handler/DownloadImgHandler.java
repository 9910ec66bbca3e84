/*
 * Downloads images from the server to local files on one background thread and reports each result
 * to the mission's listener through an Android Handler. The AddMissionToList variants check
 * whether the target file is already on disk, show it or a placeholder in the given view, and
 * otherwise append the mission to a lock-guarded FIFO queue. DownloadImgThread drains that queue
 * through DoDownload and HandleFailedDownloadInfo, which re-queues failures until the try limit is
 * reached. Queued missions are processed only after StartDownloadThread; StopDownloadThread raises
 * the stop flag, interrupts the worker and blocks until it ends.
 */
package com.soldafen.dayuan.handler;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.basedata.DYBitmapInfo;
import com.soldafen.dayuan.envi.DYConfigFactory;
import com.soldafen.dayuan.envi.DYGeneralImageRes;
import com.soldafen.dayuan.envi.DYStorageFactory;
import com.soldafen.dayuan.utils.DYUtils;
import com.cyrovan.generalhandler.SGImageFactory;
import com.cyrovan.generalutils.SeanNetworkUtil;
import com.cyrovan.generalview.SGCustomLoadImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadImgHandler {
	public static final int DOWNLOAD_STATUS_UNDOWNLOAD = 0;
	public static final int DOWNLOAD_STATUS_DOWNLOADING = 1;
	public static final int DOWNLOAD_STATUS_DOWNLOADED = 2;
	public static final int DOWNLOAD_STATUS_DOWNLOADFAILED = 3;
	public static final int DOWNLOAD_STATUS_CLICKDOWNLOAD = 4;

	


	/**
	 * Message codes for mHandler; each message carries the mission item as its obj.
	 */
	private final int MSG_IMAGE_DOWNLOAD_FAILED = 1;
	private final int MSG_IMAGE_DOWNLOAD_FINISHED = 2;

	/**
	 * Single instance, created on the first call to get().
	 */
	private static DownloadImgHandler m_ImageDownloadHandler = null;
	private DownloadImgThread m_hDownloadThread = null;

	/**
	 * Read by DoDownload between buffer writes so a running transfer can be abandoned; set and
	 * read only while holding m_lockDownloadState.
	 */
	private boolean m_bStopDownload = false;
	private ReentrantLock m_lockDownloadState = new ReentrantLock();
	
	// URLs the server reported as missing; these are never requested again
	private Map<String, Integer> m_mapNotExistedFiles = new HashMap<String, Integer>();
	private ReentrantLock m_lockNotExistFile = new ReentrantLock();

	/**
	 * Missions are appended by the AddMission methods and by retries, and taken from the head by
	 * the worker, so a retried mission goes behind the others already waiting.
	 */
	private List<DYDownloadImgMissionItem> m_arrMissions = new LinkedList<DYDownloadImgMissionItem>();
	private ReentrantLock m_lockMissions = new ReentrantLock();

	/**
	 * Milliseconds, applied to every HttpURLConnection in DoDownload.
	 */
	private static final int IMAGE_DOWNLOAD_CONNECT_TIMEOUT = 5000;
	private static final int IMAGE_DOWNLOAD_READ_TIMEOUT = 20000;
	/**
	 * tryCount starts at 0 and is raised once per failure until it reaches 3, so a mission is
	 * attempted up to four times before onFailed.
	 */
	private static final int DOWNLOAD_IMAGE_TRY_MAXCOUNT = 3;

	/**
	 * One download job: httpAddr is a path that DoDownload appends to the server address, and the
	 * file is saved as "localDir/localName".
	 */
	public static class DYDownloadImgMissionItem {
		private String httpAddr;
		private String localDir;
		private String localName;
		/**
		 * Only passed back to the listener; the queue does not use it to detect duplicates.
		 */
		private long missionID = 0;

		private ImageDownloadHandleListener listener = null;
		private int tryCount = 0;
        
		public long getMissionID() {
			return missionID;
		}
		
		
		public String getHttpAddr() {
			return httpAddr;
		}

		public void setHttpAddr(String strHttpAddr) {
			httpAddr = strHttpAddr;
		}

		public String getLocalDir() {
			return localDir;
		}

		public void setLocalDir(String strLocalDir) {
			localDir = strLocalDir;
		}
		
		
		public String getLocalName() {
			return localName;
		}

		public void setLocalName(String strLocalName) {
			localName = strLocalName;
		}
		
		
		public ImageDownloadHandleListener getListener() {
			return listener;
		}

		public void setListener(ImageDownloadHandleListener listener) {
			this.listener = listener;
		}
		

		public void setMissionID(long mID) {
			missionID = mID;
		}
		
		public boolean isMaxTryCount() {
			return tryCount >= DOWNLOAD_IMAGE_TRY_MAXCOUNT;
		}
		
		public void increaseTryCount() {
			tryCount++;
		}
		
		/**
		 * Forces the next failure check to report failure at once instead of retrying.
		 */
		public void makeMissionFailed() {
			tryCount = DOWNLOAD_IMAGE_TRY_MAXCOUNT;
		}
	}
	/**
	 * No locking here, so the first call should come from a single thread; mHandler binds to that
	 * thread's Looper.
	 */
	public static DownloadImgHandler get() {
		if (m_ImageDownloadHandler != null)
			return m_ImageDownloadHandler;
		m_ImageDownloadHandler = new DownloadImgHandler();
		return m_ImageDownloadHandler;
	}

	private DownloadImgHandler() {
	}

	/**
	 * Returns 1 if the file is already on disk and was shown, 0 if it was queued, and -1 for a
	 * null mission or a URL already known to be missing; the user head image is the placeholder.
	 */
	public int AddHeadMissionToList(DYDownloadImgMissionItem mission, SGCustomLoadImageView loadView) {
		int nRet = -1;
		if(mission==null)
			return nRet;

		String strPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
		if (DYStorageFactory.isFileExisted(strPath)) {
			if (loadView!=null) {
				loadView.setDrawMode(1);			
				loadView.SetCustomImage(0, strPath, 7);
				loadView.AfterShow();
			}
			nRet = 1;
		}
		else {
			if(loadView!=null) {
				loadView.setDrawMode(1);
				loadView.ReloadImageBitmap(DYGeneralImageRes.get().getUserHeadImageBitmap());				
			}
			if (!isHttpFileNotExist(mission.getHttpAddr())) {
				m_lockMissions.lock();
				m_arrMissions.add(mission);
				m_lockMissions.unlock();
				nRet = 0;//需要下载文件
			}
		}					

		return nRet;
	}

	public int AddMissionToList(DYDownloadImgMissionItem mission) {
		return AddMissionToList(mission, null);
	}

	public int AddMissionToList(DYDownloadImgMissionItem mission, SGCustomLoadImageView loadView) {
		return AddMissionToList(mission, loadView, true);
	}
	
	/**
	 * Same return codes as AddHeadMissionToList, plus 2 when bAutoLoad is false: the click
	 * placeholder is shown and nothing is queued, so a later call with bAutoLoad true is needed to
	 * fetch the file.
	 */
	public int AddMissionToList(DYDownloadImgMissionItem mission, SGCustomLoadImageView loadView, boolean bAutoLoad) {
		int nRet = -1;
		if(mission==null)
			return nRet;

		String strPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
		if (DYStorageFactory.isFileExisted(strPath)) {
			if (loadView!=null) {
				loadView.AfterHide();
				loadView.setDrawMode(3);			
				loadView.SetCustomImage(0, strPath, 8);
				loadView.AfterShow();				
			}
			nRet = 1;
		}
		else {
			if(!bAutoLoad) {
				if(loadView!=null) {
					loadView.setDrawMode(4);					
					loadView.setImage(DYGeneralImageRes.get().getClickImageBitmap());
					loadView.invalidate();					
				}				
				nRet = 2;
			}
			else {
				if(loadView!=null) {
					loadView.setDrawMode(4);					
					loadView.setImage(DYGeneralImageRes.get().getLogoImageBitmap());
					loadView.invalidate();					
				}		
				if (!isHttpFileNotExist(mission.getHttpAddr())) {
					m_lockMissions.lock();
					m_arrMissions.add(mission);
					m_lockMissions.unlock();
					nRet = 0;//需要下载文件
				}
			}
		}					

		return nRet;
	}
	
	/**
	 * Fills a DYBitmapInfo instead of a view; the bitmap for an existing file is decoded here, on
	 * the caller's thread.
	 */
	public int AddMissionToAttachList(DYDownloadImgMissionItem mission, DYBitmapInfo loadView) {
		int nRet = -1;
		if(mission==null)
			return nRet;

		String strPath = String.format("%s/%s", mission.getLocalDir(), mission.getLocalName());
		if (DYStorageFactory.isFileExisted(strPath)) {
			if (loadView!=null) {				
				loadView.setBitmap(SGImageFactory.get().decodeResourceBySafeMode(strPath, 8, false));
				loadView.setstrPath(strPath);
			}
			nRet = 1;
		}
		else {
			if(loadView!=null) {				
				loadView.setBitmap(DYGeneralImageRes.get().getLogoImageBitmap());
			}
			if (!isHttpFileNotExist(mission.getHttpAddr())) {
				m_lockMissions.lock();
				m_arrMissions.add(mission);
				m_lockMissions.unlock();
				nRet = 0;//需要下载文件
			}
		}					

		return nRet;
	}

	/**
	 * Reading and removing the head under one lock means two callers can never receive the same
	 * mission.
	 */
	private DYDownloadImgMissionItem GetAndRemoveFirstMission() {
		DYDownloadImgMissionItem ret = null;
		m_lockMissions.lock();
		if (m_arrMissions.size() > 0) {
			ret = m_arrMissions.get(0);
			m_arrMissions.remove(0);
		}
		m_lockMissions.unlock();
		return ret;
	}

	/**
	 * The flag is cleared first; a value left over from an earlier stop would otherwise make
	 * DoDownload drop every transfer.
	 */
	public void StartDownloadThread() {
		if (m_hDownloadThread == null) {
			setDownloadState(false);
			m_hDownloadThread = new DownloadImgThread();
			m_hDownloadThread.start();
		}
	}

	/**
	 * Blocks the caller, polling every 10 ms. The interrupt ends the worker's sleeps, and the stop
	 * flag ends a copy loop. Missions still queued stay in the list for the next start.
	 */
	public void StopDownloadThread() {
		if (m_hDownloadThread != null) {
			setDownloadState(true);
			m_hDownloadThread.interrupt();
			while (Thread.State.TERMINATED != m_hDownloadThread.getState()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			m_hDownloadThread = null;
		}
	}
	
	public void setDownloadState(boolean bStop) {
		m_lockDownloadState.lock();
		m_bStopDownload = bStop;		
		m_lockDownloadState.unlock();
	}
	public boolean isDownloadStop() {
		boolean bRet = false;
		m_lockDownloadState.lock();
		bRet = m_bStopDownload;
		m_lockDownloadState.unlock();		
		return bRet;
	}
	
	/**
	 * The map acts as a set; only key presence matters.
	 */
	private boolean isHttpFileNotExist(String strFileURL) {
		boolean bRet = false;
		
		m_lockNotExistFile.lock();
		if(m_mapNotExistedFiles.get(strFileURL)!=null) {
			bRet = true;
		}
		m_lockNotExistFile.unlock();
		
		return bRet;		
	}

	private void AddHttpFileToNotExistMap(String strFileURL) {
		m_lockNotExistFile.lock();
		if(m_mapNotExistedFiles.get(strFileURL)==null) {
			m_mapNotExistedFiles.put(strFileURL, 1);
		}
		m_lockNotExistFile.unlock();
	}
	
	/**
	 * Returns true without sending a request when the file already exists, so a duplicate mission
	 * still reports onFinished.
	 */
	private boolean DoDownload(DYDownloadImgMissionItem info) {
		try {
			URL url = new URL(String.format("%s/%s", DYConfigFactory.DY_SERVER_ADDRESS_DEFAULT, info.getHttpAddr()));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(IMAGE_DOWNLOAD_CONNECT_TIMEOUT);
			conn.setReadTimeout(IMAGE_DOWNLOAD_READ_TIMEOUT);
			DYUtils.AddSessionInfoToConnection(conn);

			String strPath = String.format("%s/%s", info.getLocalDir(), info.getLocalName());
			// Data goes to "tmp_" + localName and is renamed only after a full read, so a partial
			// download never appears under the final name that the AddMission methods check.
			if (!DYStorageFactory.isFileExisted(strPath)) {
				DYStorageFactory.makedirs(info.getLocalDir());
				String strTmpFileName = String.format("tmp_%s", info.getLocalName());
				
				InputStream is = null;
				try {
					is = conn.getInputStream();
				} 
				catch (FileNotFoundException FileExp) {
					FileExp.printStackTrace();
					info.makeMissionFailed();
					AddHttpFileToNotExistMap(info.getHttpAddr());
					return false;
				}
				File tmpFile = new File(info.getLocalDir(), strTmpFileName);
				FileOutputStream fos = new FileOutputStream(tmpFile);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				boolean bStoped = false;
				while ((len = bis.read(buffer)) != -1) {
					if (isDownloadStop()) {
						bStoped = true;
						break;
					}
					fos.write(buffer, 0, len);
				}

				fos.close();
				bis.close();
				is.close();

				// A stopped transfer returns false, so HandleFailedDownloadInfo re-queues it and
				// uses up one try.
				if (bStoped)
					return false;

				File finalFile = new File(info.getLocalDir(), info.getLocalName());
				tmpFile.renameTo(finalFile);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}
	
	/**
	 * Example: a fourth failure finds tryCount at 3 and posts MSG_IMAGE_DOWNLOAD_FAILED; earlier
	 * failures add one to tryCount and re-queue the mission through AddMissionToList.
	 */
	private void HandleFailedDownloadInfo(DYDownloadImgMissionItem info) {
		if(info==null)
			return;
		
		if(!info.isMaxTryCount()) {
			info.increaseTryCount();
			AddMissionToList(info);
		}
		else {
			mHandler.obtainMessage(MSG_IMAGE_DOWNLOAD_FAILED,info).sendToTarget();
		}
	}

	/**
	 * Both callbacks run on mHandler's thread, never on the download thread.
	 */
	public static interface ImageDownloadHandleListener {
		void onFinished(long MissionID, String strPath);
		void onFailed(long MissionID);
	}

	public class DownloadImgThread extends Thread {
		@Override
		public void run() {
			try {
				// If external storage is not mounted, run returns at once and no mission is
				// processed.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					while (!Thread.currentThread().isInterrupted()) {
						// Without network the loop only sleeps and checks again, leaving the queue
						// untouched.
						if (!SeanNetworkUtil.isNetworkAvailable(DYMainActivity.m_mainActivity)) {
							Thread.sleep(10);
							continue;
						}

						DYDownloadImgMissionItem cur_mission = GetAndRemoveFirstMission();
						// The queue is drained before the next sleep, and re-queued failures are
						// picked up within the same drain.
						while (cur_mission != null) {
							if (!DoDownload(cur_mission)) {
								HandleFailedDownloadInfo(cur_mission);
							} else {
								mHandler.obtainMessage(MSG_IMAGE_DOWNLOAD_FINISHED, cur_mission).sendToTarget();
							}
							cur_mission = GetAndRemoveFirstMission();
						}

						Thread.sleep(10);
					}					
				}
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Moves results from the worker thread to the Looper this Handler was created on, so listeners
	 * can touch views.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_IMAGE_DOWNLOAD_FINISHED: {
				DYDownloadImgMissionItem cur_info = (DYDownloadImgMissionItem) msg.obj;
				ImageDownloadHandleListener listener = cur_info.getListener();
				if (listener != null) {
					listener.onFinished(cur_info.getMissionID(), String.format("%s/%s", cur_info.getLocalDir(), cur_info.getLocalName()));
				}
			}
				break;
			case MSG_IMAGE_DOWNLOAD_FAILED: {
				DYDownloadImgMissionItem cur_info = (DYDownloadImgMissionItem) msg.obj;
				ImageDownloadHandleListener listener = cur_info.getListener();
				if (listener != null) {
					listener.onFailed(cur_info.getMissionID());
				}
			}
				break;
			}
			return true;
		}
	});

}

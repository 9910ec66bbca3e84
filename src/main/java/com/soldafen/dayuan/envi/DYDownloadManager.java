/*
 * Downloads a file over HTTP into local storage while another thread can cancel the transfer and
 * read how it ended. A stop flag and a result code each sit behind their own ReentrantLock.
 * getFileFromServer clears the flag, copies the response in 1024-byte chunks while checking the
 * flag, and then stores a success, cancel or no-storage code. Callers share the one instance from
 * get().
 */
package com.soldafen.dayuan.envi;

import android.os.Environment;

import com.soldafen.dayuan.views.DYProgressDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.locks.ReentrantLock;

public class DYDownloadManager {
	/**
	 * Read before every chunk is written; another thread sets it true through setDownloadState to
	 * end the copy loop early.
	 */
	private boolean m_bStopDownload = false;
	private ReentrantLock m_lockDownloadState = new ReentrantLock();
	private static DYDownloadManager downloadManager = null;
	
	/**
	 * Starts at 0 and keeps the last outcome until the next download overwrites it; an exception
	 * thrown during a download leaves it unchanged.
	 */
	private int m_nDownloadRet = 0;
	private ReentrantLock m_lockDownloadRet = new ReentrantLock();

	public static final int DOWNLOAD_SUCCESS = 1;
	public static final int DOWNLOAD_NOSDCARD = 2;
	public static final int DOWNLOAD_CANCEL = 3;

	// 设置连接超时：5秒
	private static final int DOWNLOAD_CONNECT_TIMEOUT = 5000;

	public static DYDownloadManager get() {
		if (downloadManager != null) {
			return downloadManager;
		} else {
			downloadManager = new DYDownloadManager();
			return downloadManager;
		}
	}

	private DYDownloadManager() {
	}

	public void setDownloadState(boolean bStop) {
		m_lockDownloadState.lock();
		m_bStopDownload = bStop;
		m_lockDownloadState.unlock();
	}

	public boolean isDownloadStop() {
		boolean bRet;
		m_lockDownloadState.lock();
		bRet = m_bStopDownload;
		m_lockDownloadState.unlock();
		return bRet;
	}

	public void setDownloadRetVal(int nRet) {
		m_lockDownloadRet.lock();
		m_nDownloadRet = nRet;
		m_lockDownloadRet.unlock();
	}

	public int getDownloadRet() {
		int nRet;
		m_lockDownloadRet.lock();
		nRet = m_nDownloadRet;
		m_lockDownloadRet.unlock();
		return nRet;
	}

	/**
	 * 从服务器下载文件
	 */
	public File getFileFromServer(String strURLPath, String strLocalPath,
			String strFileName, DYProgressDialog pd) throws Exception {
		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// Reset here, so a stop requested before the download starts has no effect.
			setDownloadState(false);

			// 如果相等的话表示sd卡存在
			URL url = new URL(strURLPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(DOWNLOAD_CONNECT_TIMEOUT);
			if (pd != null) {
				// If the server sends no length, getContentLength gives -1 and that becomes the
				// dialog's maximum.
				pd.setMax(conn.getContentLength());
			}
			InputStream is = conn.getInputStream();
			File file = new File(strLocalPath, strFileName);
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			boolean bStoped = false;
			while ((len = bis.read(buffer)) != -1) {
				// The check comes after a read, so the chunk just read is dropped and the file
				// keeps only earlier data.
				if (isDownloadStop()) {
					bStoped = true;
					break;
				}
				fos.write(buffer, 0, len);
				total += len;
				if (pd != null) {
					pd.setProgress(total);
				}
			}
			fos.close();
			bis.close();
			is.close();

			if (bStoped) {
				setDownloadRetVal(DOWNLOAD_CANCEL);
				return null;
			}

			setDownloadRetVal(DOWNLOAD_SUCCESS);
			return file;
		} else {
			setDownloadRetVal(DOWNLOAD_NOSDCARD);
		}

		return null;
	}
}

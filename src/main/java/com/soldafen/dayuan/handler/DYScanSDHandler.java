/*
 * Two jobs share this file. Static methods query MediaStore's external images, group them by
 * parent directory and fill an ID-to-path map. The instance methods ask the media scanner to index
 * one file and report its new image ID to registered listeners. Both GetSDPathsIncludeImage
 * overloads filter by five MIME types and a positive size and sort the newest modified first. They
 * differ in one extra bound: a minimum width and height on API 16 and later, or a size under 4
 * MiB. updateGallery sets the scanning flag, and the scan completion callback reads the ID from
 * the returned content URI, notifies listeners and clears the flag.
 */
package com.soldafen.dayuan.handler;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.OnScanCompletedListener;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.soldafen.dayuan.DYMainActivity;
import com.soldafen.dayuan.basedata.DYExternalImageDir;
import com.soldafen.dayuan.basedata.DYExternalImageDir.DYExternalImage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

public class DYScanSDHandler
{	
	private static DYScanSDHandler m_scanSDReceiver = null;
	
	/**
	 * Starts as true, so isScanning reports true until a scan completes for the requested path or
	 * setScanState(false) is called.
	 */
	private boolean m_bIsScanning = true;
	private ReentrantLock m_lockScanState = new ReentrantLock();
	
	// )文件扫描结束接口
	public interface LIScanSDHandleListener
	{
		// )fileName为扫描路径,imageID为MediaStore中该图片的ID
		public void onScanComplete( long imageID, String fileName );
	}
	/**
	 * Listeners in registration order, guarded by m_lockListner.
	 */
	private List<LIScanSDHandleListener> m_arrListener = new LinkedList<LIScanSDHandleListener>();
	private ReentrantLock m_lockListner = new ReentrantLock();
	
	private DYScanSDHandler()
	{
	}
	
	public static DYScanSDHandler get()
	{
		if( null != m_scanSDReceiver )
		{
			return m_scanSDReceiver;
		}
		
		m_scanSDReceiver = new DYScanSDHandler();
		
		return m_scanSDReceiver;
	}
	
	public void setScanState( boolean bScanning )
	{
		m_lockScanState.lock();
		
		m_bIsScanning = bScanning;
		
		m_lockScanState.unlock();
	}
	
	public boolean isScanning()
	{
		boolean bRet = false;
		
		m_lockScanState.lock();
		
		bRet = m_bIsScanning;
		
		m_lockScanState.unlock();
		
		return bRet;
	}
	
	// )注册监听
	public void RegisterListener( LIScanSDHandleListener listener )
	{
		// )先搜索有没有该listener，有的话不需要重复注册
		boolean bFound = false;
		
		m_lockListner.lock();
		
		// Duplicates are detected by reference identity, not equals.
		for( LIScanSDHandleListener tmpListener : m_arrListener )
		{
			if( tmpListener == listener )
			{
				bFound = true;
				break;
			}
		}
		if( false == bFound )
		{
			m_arrListener.add(listener);
		}
		
		m_lockListner.unlock();
	}
	
	// )撤销监听
	public void UnregisterListener( LIScanSDHandleListener listener )
	{
		m_lockListner.lock();
		
		m_arrListener.remove(listener);
		
		m_lockListner.unlock();
	}
	
	// )清空监听
	public void ClearAllListener()
	{
		m_lockListner.lock();
		
		m_arrListener.clear();
		
		m_lockListner.unlock();
	}
	
	// )通知监听者扫描结束了
	private void SendMsgToListener( final long lImageID, final String strFileName )
	{
		if( null == m_arrListener ) return;
		
		m_lockListner.lock();
		
		// Listeners are called on the thread that delivers the scan completion, while the listener
		// lock is held.
		for( LIScanSDHandleListener tmpListener : m_arrListener )
		{
			tmpListener.onScanComplete(lImageID, strFileName);
		}
		
		m_lockListner.unlock();
	}
	
	// )mapIdToPath返回所有文件ID到filepath的映射，返回值为所有包含图片的目录
    public static List<DYExternalImageDir> GetSDPathsIncludeImage( Map<Long,String> mapIdToPath,
    										int nImageWidth, int nImageHeight )
    {
		// A passed map is emptied first so that it ends up holding only this query's results. When
		// null is passed, the pairs go into a map local to this call and are not returned.
		if( null != mapIdToPath )
		{
			mapIdToPath.clear();
		}
		
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = DYMainActivity.m_mainActivity.getContentResolver();
		String[] projection = new String[]{ MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, 
				MediaStore.Images.ImageColumns.SIZE };
		String selection = null;
		String[] args = null;
		// )筛选条件
		if( Build.VERSION.SDK_INT >= 16 )
		{
			// The five ? placeholders take the five MIME strings in args, in order. The width and
			// height are formatted in as integers; for example 200 and 200 give "(width >= 200)
			// AND (height >= 200)".
			selection = String.format( "(%s = ? OR %s = ? OR %s = ? OR %s = ? OR %s = ?) AND (%s > 0) AND (%s >= %d) AND (%s >= %d)",
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.SIZE,
					MediaStore.Images.Media.WIDTH,
					nImageWidth,
					MediaStore.Images.Media.HEIGHT,
					nImageHeight );
		}
		else
		{
			// Below API 16 no dimension bound is applied, only the MIME type and a positive size.
			selection = String.format( "(%s = ? OR %s = ? OR %s = ? OR %s = ? OR %s = ?) AND (%s > 0)",
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.MIME_TYPE,
					MediaStore.Files.FileColumns.SIZE );
		}
		
		// The order and count must match the five placeholders in the selection.
		args = new String[]{ "image/jpeg", "image/gif", "image/png", "image/x-ms-bmp", "image/vnd.wap.wbmp" };
		// Newest first; because a directory is added to listDir when it is first seen, directories
		// come out ordered by their most recently modified image.
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		
		Cursor cursor = contentResolver.query( uri, projection, selection, args, sortOrder );
		
		Map<String,DYExternalImageDir> imageMap = new HashMap<String,DYExternalImageDir>();
		List<DYExternalImageDir> listDir = new ArrayList<DYExternalImageDir>();
		
		if( cursor != null ) 
		{
			if( cursor.moveToFirst() )
			{
				do
				{
					String strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					long lImageID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					
					DYExternalImage image = new DYExternalImage();
					image.setImageID(lImageID);
					image.setImagePath(strPath);
					
					// )获取上层目录
					String strParent = "";
					// The parent is everything before the last slash, e.g.
					// "/sdcard/DCIM/Camera/a.jpg" gives "/sdcard/DCIM/Camera". A path with no
					// slash gives "".
					int nPos = strPath.lastIndexOf("/");
					if( nPos >= 0 )
					{
						strParent = strPath.substring(0, nPos);
					}

					// The key is the full parent path, so two folders named "Camera" in different
					// places stay separate.
					DYExternalImageDir imageDir = imageMap.get(strParent);
					List<DYExternalImage> listImage = null;
					if( null == imageDir )
					{
						imageDir = new DYExternalImageDir();
						
						listImage = new ArrayList<DYExternalImage>();
						imageDir.setImageList(listImage);
						imageMap.put(strParent, imageDir);
						
						// )获取当前目录名
						nPos = strParent.lastIndexOf("/");
						// The display name is the last segment, e.g. "Camera"; an empty parent
						// gives an empty name.
						if( nPos >= 0 )
						{
							strParent = strParent.substring(nPos + 1);
						}
						imageDir.setDirName(strParent);
						
						listDir.add(imageDir);
					}
					else
					{
						listImage = imageDir.getImageList();
					}
					// Images within a directory keep the query order, newest first.
					listImage.add(image);
					
					if( null == mapIdToPath )
					{
						mapIdToPath = new HashMap<Long, String>();
					}
					mapIdToPath.put(lImageID, strPath);
				}
				while( cursor.moveToNext() );
			}
			
			cursor.close(); // )关闭游标
		}
		
		return listDir;
    }
    
    /**
     * Same grouping and map filling as the overload above, but with a size cap instead of a
     * dimension bound and no API-level branch.
     */
    public static List<DYExternalImageDir> GetSDPathsIncludeImage( Map<Long,String> mapIdToPath )
    {
		if( null != mapIdToPath )
		{
			mapIdToPath.clear();
		}
		
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		ContentResolver contentResolver = DYMainActivity.m_mainActivity.getContentResolver();
		String[] projection = new String[]{ MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.DATA, 
				MediaStore.Images.ImageColumns.SIZE };
		// The cap 4194304 is 4 × 1024 × 1024 bytes, and only strictly smaller files pass.
		String selection = null;
		String[] args = null;
		// )筛选条件: 文件大小小于4MB
		selection = String.format( "(%s = ? OR %s = ? OR %s = ? OR %s = ? OR %s = ?) AND (%s > 0) AND (%s < %d)",
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.SIZE,
				MediaStore.Files.FileColumns.SIZE,
				4194304 );
		args = new String[]{ "image/jpeg", "image/gif", "image/png", "image/x-ms-bmp", "image/vnd.wap.wbmp" };
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
		
		Cursor cursor = contentResolver.query( uri, projection, selection, args, sortOrder );
		
		Map<String,DYExternalImageDir> imageMap = new HashMap<String,DYExternalImageDir>();
		List<DYExternalImageDir> listDir = new ArrayList<DYExternalImageDir>();
		
		if( cursor != null ) 
		{
			if( cursor.moveToFirst() )
			{
				do
				{
					String strPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					long lImageID = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
					
					DYExternalImage image = new DYExternalImage();
					image.setImageID(lImageID);
					image.setImagePath(strPath);
					
					// )获取上层目录
					String strParent = "";
					int nPos = strPath.lastIndexOf("/");
					if( nPos >= 0 )
					{
						strParent = strPath.substring(0, nPos);
					}

					DYExternalImageDir imageDir = imageMap.get(strParent);
					List<DYExternalImage> listImage = null;
					if( null == imageDir )
					{
						imageDir = new DYExternalImageDir();
						
						listImage = new ArrayList<DYExternalImage>();
						imageDir.setImageList(listImage);
						imageMap.put(strParent, imageDir);
						
						// )获取当前目录名
						nPos = strParent.lastIndexOf("/");
						if( nPos >= 0 )
						{
							strParent = strParent.substring(nPos + 1);
						}
						imageDir.setDirName(strParent);
						
						listDir.add(imageDir);
					}
					else
					{
						listImage = imageDir.getImageList();
					}
					listImage.add(image);

					if( null == mapIdToPath )
					{
						mapIdToPath = new HashMap<Long, String>();
					}
					mapIdToPath.put(lImageID, strPath);
				}
				while( cursor.moveToNext() );
			}
			
			cursor.close(); // )关闭游标
		}
		
		return listDir;
    }
    
    // )获取系统相册缩略图
    public static Bitmap getThumbImageBitmapInSysGallery( long lImageID )
    {
    	// Tries the smallest thumbnail kind first.
    	Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail( DYMainActivity.m_mainActivity.getContentResolver(), 
    														lImageID, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    	if( null == bmp )
    	{
    		// )没有微缩图时改取小缩略图
    		bmp = MediaStore.Images.Thumbnails.getThumbnail( DYMainActivity.m_mainActivity.getContentResolver(), 
					lImageID, MediaStore.Images.Thumbnails.MINI_KIND, null);
    	}
			
    	// May still be null when MediaStore has neither kind for this ID.
    	return bmp;
    }
	
	// )更新系统相册
	public void updateGallery( Activity activity, final String strFileName )
	{
		// Set before the scan starts, so isScanning reports true while the media scanner works.
		setScanState(true);
		
		final String scanFileName = strFileName;
	    MediaScannerConnection.scanFile( activity, 
	    								new String[] { strFileName }, null, 
	    								new OnScanCompletedListener() {         
	                          				public void onScanCompleted(String path, Uri uri) 
	                          				{
	                          					// Completions for any other path are ignored.
	                          					if( path.equals(scanFileName) )
	                          					{
		                          					// )获取扫描结果
		                          		        	String strUri = String.valueOf(uri);
		                          		        	// The content URI ends in the row ID, e.g.
		                          		        	// ".../images/media/42" gives 42. A null uri becomes
		                          		        	// "null", which has no slash, so the method returns
		                          		        	// early and the flag stays set.
		                          		        	int nPos = strUri.lastIndexOf("/");
		                          		        	if( 0 > nPos ) return;
		                          		        	long lImageID = Long.valueOf( strUri.substring(nPos + 1) );
		                          		        	
		                          		        	// An ID of zero or less notifies no one, but the
		                          		        	// scanning flag is still cleared.
		                          		        	if( lImageID > 0 )
		                          		        	{
		                          		        		SendMsgToListener(lImageID, path);
		                          		        	}
		                          		        	
		                          				    setScanState(false);
	                          				    }
	                          				}
	                      				});
	}
}

/*
 * Lazily builds and creates the cache directories under the storage root that DYStorageFactory
 * supplies, and stores serialized objects with a version number as paired files in the data cache
 * directory. Each path getter builds its path on first use, asks DYStorageFactory.makedirs to
 * create it and keeps it in a field; the thumb, browse, real, tmp and tmpfilter roots nest inside
 * the image cache root. The object methods turn a key into "<key>.dat" and "<key>.version" files
 * and guard each key with a fair read-write lock from a shared map. Writes and deletes on a key
 * therefore exclude reads of that same key, and readers return -1 or null when the key is null,
 * the file is missing or reading fails.
 */
package com.soldafen.dayuan.envi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class DYCacheFactory {
	public static final String ANNOUNCE_MODULE_FOLDER = "/announce";

	public static final String HEAD_MODULE_FOLDER = "/head";

	public static final String PROPERTY_MODULE_FOLDER = "/property";

	public static final String SHOP_MODULE_FOLDER = "/shop";

	public static final String GENERAL_IMAGE_FOLDER = "/general";

	/**
	 * Single shared instance, created by the first call to get().
	 */
	private static DYCacheFactory cacheFactory = null;
	
	/**
	 * Each root field below stays null until its getter first runs, then keeps the built path so
	 * later calls skip both the string building and makedirs.
	 */
	private String imageCacheRoot = null;
	
	private String thumbImageCacheRoot = null;
	
	private String browseImageCacheRoot = null;
	
	private String realImageCacheRoot = null;
	
	private String saveImageCacheRoot = null;
	
	private String bannerImageCacheRoot = null;
	
	private String photoCacheRoot = null;
	
	private String tmpCacheRoot = null;
	
	private String tmpFilterCacheRoot = null;
	
	private String videoCacheRoot = null;
	
	private String audioCacheRoot = null;
	
	private String textCacheRoot = null;
	
	private String dataCacheRoot = null;
	
	private String apkCacheRoot = null;
	
	/**
	 * Suffixes for the cache folders: THUMBIMAGE, BROWSEIMAGE, REALIMAGE, TMP and TMP_FILTER are
	 * appended to the image cache root, and the rest are appended to the storage root.
	 */
	private static final String IMAGE_CACHE_FOLDER = "/cache/images";
	
	private static final String THUMBIMAGE_CACHE_FOLDER = "/thumbimages";
	
	private static final String BROWSEIMAGE_CACHE_FOLDER = "/browseimages";
	
	private static final String REALIMAGE_CACHE_FOLDER = "/realimages";
	
	private static final String SAVEIMAGE_CACHE_FOLDER = "/cache/saveimages";
	
	private static final String BANNERIMAGE_CACHE_FOLDER = "/banner/images";
	
	private static final String PHOTO_CACHE_FOLDER = "/cache/photos";
	
	private static final String TMP_CACHE_FOLDER = "/tmp";
	
	private static final String TMP_FILTER_CACHE_FOLDER = "/tmpfilter";
	
	private static final String VIDEO_CACHE_FOLDER = "/cache/videos";
	
	private static final String AUDIO_CACHE_FOLDER = "/cache/audios";
	
	private static final String TEXT_CACHE_FOLDER = "/cache/texts";
	
	private static final String DATA_CACHE_FOLDER = "/cache/datas";
	
	private static final String APK_CACHE_FOLDER = "/cache/apk";
	
	// 文件锁对象
	private Map<String, ReadWriteLock> mapFileLocks = Collections.synchronizedMap(new HashMap<String, ReadWriteLock>());
	
	public static DYCacheFactory get(){
		return cacheFactory != null ? cacheFactory : (cacheFactory = new DYCacheFactory());
	}
	
	/**
	 * With a storage root of /sdcard/app this returns /sdcard/app/cache/images, creating the
	 * folder on the first call.
	 */
	public String getImageCacheRoot(){
		if(imageCacheRoot == null){
			imageCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + IMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(imageCacheRoot);
		}
		return imageCacheRoot;
	}
	
	public String getThumbImageCacheRoot(){
		if(thumbImageCacheRoot == null){
			// Builds on getImageCacheRoot, so the first call also creates the parent image folder,
			// giving for example /sdcard/app/cache/images/thumbimages.
			thumbImageCacheRoot = getImageCacheRoot() + THUMBIMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(thumbImageCacheRoot);
		}
		return thumbImageCacheRoot;
	}
	
	public String getBrowseImageCacheRoot(){
		if(browseImageCacheRoot == null){
			browseImageCacheRoot = getImageCacheRoot() + BROWSEIMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(browseImageCacheRoot);
		}
		return browseImageCacheRoot;
	}
	
	public String getRealImageCacheRoot(){
		if(realImageCacheRoot == null){
			realImageCacheRoot = getImageCacheRoot() + REALIMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(realImageCacheRoot);
		}
		return realImageCacheRoot;
	}
	
	public String getSaveImageCacheRoot(){
		if(saveImageCacheRoot == null){
			// Sits beside the image cache under /cache rather than inside it, so it is not nested
			// under getImageCacheRoot.
			saveImageCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + SAVEIMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(saveImageCacheRoot);
		}
		return saveImageCacheRoot;
	}
	
	public String getBannerImageCacheRoot(){
		if(bannerImageCacheRoot == null){
			// Lies outside the /cache folder, directly at the storage root plus /banner/images.
			bannerImageCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + BANNERIMAGE_CACHE_FOLDER;
			DYStorageFactory.makedirs(bannerImageCacheRoot);
		}
		return bannerImageCacheRoot;
	}
	
	public String getPhotoImageCacheRoot(){
		if(photoCacheRoot == null){
			photoCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + PHOTO_CACHE_FOLDER;
			DYStorageFactory.makedirs(photoCacheRoot);
		}
		return photoCacheRoot;
	}
	
	public String getTmpImageCacheRoot(){
		if(tmpCacheRoot == null){
			tmpCacheRoot = getImageCacheRoot() + TMP_CACHE_FOLDER;
			DYStorageFactory.makedirs(tmpCacheRoot);
		}
		return tmpCacheRoot;
	}
	
	public String getTmpFilterImageCacheRoot(){
		if(tmpFilterCacheRoot == null){
			tmpFilterCacheRoot = getImageCacheRoot() + TMP_FILTER_CACHE_FOLDER;
			DYStorageFactory.makedirs(tmpFilterCacheRoot);
		}
		return tmpFilterCacheRoot;
	}
	
	public String getVideoCacheRoot(){
		if(videoCacheRoot == null){
			videoCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + VIDEO_CACHE_FOLDER;
			DYStorageFactory.makedirs(videoCacheRoot);
		}
		return videoCacheRoot;
	}
	
	public String getAudioCacheRoot(){
		if(audioCacheRoot == null){
			audioCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + AUDIO_CACHE_FOLDER;
			DYStorageFactory.makedirs(audioCacheRoot);
		}
		return audioCacheRoot;
	}
	
	public String getTextCacheRoot(){
		if(textCacheRoot == null){
			textCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + TEXT_CACHE_FOLDER;
			DYStorageFactory.makedirs(textCacheRoot);
		}
		return textCacheRoot;
	}
	
	/**
	 * Private because only the object store methods below place files here.
	 */
	private String getDataCacheRoot(){
		if(dataCacheRoot == null){
			dataCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + DATA_CACHE_FOLDER;
			DYStorageFactory.makedirs(dataCacheRoot);
		}
		return dataCacheRoot;
	}
	
	public String getApkCacheRoot(){
		if(apkCacheRoot == null){
			apkCacheRoot = DYStorageFactory.get().getRoot().getAbsolutePath() + APK_CACHE_FOLDER;
			DYStorageFactory.makedirs(apkCacheRoot);
		}
		return apkCacheRoot;
	}
	
	/**
	 * Writes objData to the .dat file and then version to the .version file, both under the key's
	 * write lock. It returns true only when both writes finish without an exception, and false for
	 * a null key or data. Data that cannot be serialized makes writeObject throw, so the result is
	 * false. If the version write fails after the data write, the new .dat stays beside the older
	 * .version file.
	 */
	public boolean updateObject(Object objKey, long version, Object objData) {
		boolean isOK = false;
		do {
			if (objKey == null || objData == null) {
				break;
			}
			
			// The key becomes a file name through its string form, so the Long 42 maps to 42.dat
			// and 42.version, and keys with equal strings share files and a lock.
			String strKey = String.valueOf(objKey);
			ReadWriteLock rwlock = null;
			// A lock is created the first time a key string is seen and then reused by all four
			// object methods, so every operation on one key goes through the same lock; true makes
			// it fair, granting waiting threads in arrival order.
			if (mapFileLocks.get(strKey) == null) {
				mapFileLocks.put(strKey, new java.util.concurrent.locks.ReentrantReadWriteLock(true));
			}
			
			File fileObj = new File(String.format("%s/%s.dat", getDataCacheRoot(), strKey));
			File fileVer = new File(String.format("%s/%s.version", getDataCacheRoot(), strKey));

			rwlock = mapFileLocks.get(strKey);
			boolean isUpdateOK = true;
			try {
				rwlock.writeLock().lock();

				ObjectOutputStream objWriter = new ObjectOutputStream(new FileOutputStream(fileObj));
				objWriter.writeObject(objData);
				objWriter.flush();
				objWriter.close();

				// The version is written through an ObjectOutputStream, so it carries that
				// stream's header and must be read back with ObjectInputStream.readLong, as
				// getObjectVersion does.
				ObjectOutputStream verWriter = new ObjectOutputStream(new FileOutputStream(fileVer));
				verWriter.writeLong(version);
				verWriter.flush();
				verWriter.close();
			} catch (Exception e) {
				isUpdateOK = false;
				
				e.printStackTrace();
			} finally {
				// Releasing in finally frees the lock even when a write throws; success is only
				// recorded here when no exception was caught.
				rwlock.writeLock().unlock();
				
				if (isUpdateOK) {
					isOK = true;
				}
			}
		} while (false);

		return isOK;
	}

	/**
	 * Removes both files for the key under its write lock. It returns true for any non-null key,
	 * including when neither file existed, because the result of File.delete is not checked.
	 */
	public boolean deleteObject(Object objKey) {
		boolean isOK = false;

		if (objKey != null) {
			String strKey = String.valueOf(objKey);
			ReadWriteLock rwlock = null;
			if (mapFileLocks.get(strKey) == null) {
				mapFileLocks.put(strKey, new java.util.concurrent.locks.ReentrantReadWriteLock(true));
			}

			File fileObj = new File(String.format("%s/%s.dat", getDataCacheRoot(), strKey));
			File fileVer = new File(String.format("%s/%s.version", getDataCacheRoot(), strKey));

			rwlock = mapFileLocks.get(strKey);
			boolean isDeleteOK = true;
			try {
				rwlock.writeLock().lock();

				if (fileObj.exists()) {
					fileObj.delete();
				}

				if (fileVer.exists()) {
					fileVer.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				isDeleteOK = false;
			} finally {
				rwlock.writeLock().unlock();

				if (isDeleteOK) {
					isOK = true;
				}
			}
		}
		
		return isOK;
	}

	/**
	 * Returns the stored version, or -1 when the key is null, the .version file does not exist or
	 * reading it throws; existence is checked before the read lock is taken.
	 */
	public long getObjectVersion(Object objKey) {
		long objVersion = -1;
		
		do {
			if (objKey == null) {
				break;
			}

			String strKey = String.valueOf(objKey);

			ReadWriteLock rwlock = null;
			if (mapFileLocks.get(strKey) == null) {
				mapFileLocks.put(strKey, new java.util.concurrent.locks.ReentrantReadWriteLock(true));
			}

			File fileVer = new File(String.format("%s/%s.version", getDataCacheRoot(), strKey));
			if (!fileVer.exists()) {
				break;
			}

			rwlock = mapFileLocks.get(strKey);
			boolean isReadOK = true;
			try {
				rwlock.readLock().lock();

				ObjectInputStream verReader = new ObjectInputStream(new FileInputStream(fileVer));
				// Pairs with writeLong in updateObject; reading a file written any other way
				// throws and yields -1.
				objVersion = verReader.readLong();
				verReader.close();
			} catch(Exception ex) {
				isReadOK = false;
				
				ex.printStackTrace();
			} finally {
				rwlock.readLock().unlock();

				if (!isReadOK) {
					objVersion = -1;
				}
			}
		} while (false);

		return objVersion;
	}

	/**
	 * Deserializes the stored object, which the caller must cast, and returns null for a null key,
	 * a missing .dat file or any read or class-resolution failure. The version and the data are
	 * read under separate lock acquisitions, so a write between the two calls can change the data
	 * after the version was read.
	 */
	public Object getObjectData(Object objKey) {
		Object objData = null;

		do {
			if (objKey == null) {
				break;
			}

			String strKey = String.valueOf(objKey);

			ReadWriteLock rwlock = null;
			if (mapFileLocks.get(strKey) == null) {
				mapFileLocks.put(strKey, new java.util.concurrent.locks.ReentrantReadWriteLock(true));
			}

			File fileObj = new File(String.format("%s/%s.dat", getDataCacheRoot(), strKey));
			if (!fileObj.exists()) {
				break;
			}

			rwlock = mapFileLocks.get(strKey);
			boolean isReadOK = true;
			try {
				rwlock.readLock().lock();

				ObjectInputStream objReader = new ObjectInputStream(new FileInputStream(fileObj));
				java.lang.Object objRet = objReader.readObject();
				objReader.close();
				
				// Assigned only after the stream closed without error, so a failure never leaves a
				// partial result.
				objData = objRet;
			} catch(Exception ex) {
				isReadOK = false;
				
				ex.printStackTrace();
			} finally {
				rwlock.readLock().unlock();

				if (!isReadOK) {
					objData = null;
				}
			}
		} while (false);

		return objData;
	}
}

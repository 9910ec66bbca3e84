/*
 * Finds and caches a usable app folder. getRoot tries a "dayuan" folder under each listed mount in
 * order, creating it if needed, and then falls back to the app's private files path.
 * getSDCardRootPath reports the first listed mount that exists and creates nothing. The static
 * makedirs helpers create a folder along with any missing parents.
 */
package com.soldafen.dayuan.envi;

import java.io.File;

public class DYStorageFactory {
	private static final String DY_ROOT_FOLDER_TEMPLATE = "%s/dayuan";
	private static final String[] DY_ROOT_STORAGE_LIST = {
		"/mnt/sdcard",
		"/mnt/sdcard2",
		"/mnt/sdcard-ext",
	};
	private static DYStorageFactory sfStorageFactory = null;
	public static DYStorageFactory get() {
		return sfStorageFactory != null ? sfStorageFactory : (sfStorageFactory = new DYStorageFactory());
	}
	
	private File avaiRoot = null;
	private File sdRoot = null;
	
	private DYStorageFactory() {
	}
	
	public File getRoot() {
		if (null == avaiRoot) {
			for (int idx = 0; idx < DY_ROOT_STORAGE_LIST.length; ++idx) {
				String rootPath = String.format(DY_ROOT_FOLDER_TEMPLATE, DY_ROOT_STORAGE_LIST[idx]);
				File rootFolder = new File(rootPath);
				// If mkdirs fails, the recursive makedirs tries again; only whether the folder
				// exists afterwards decides the result.
				if (!rootFolder.exists() && !rootFolder.mkdirs()) {
					makedirs(rootFolder);
				}
				
				if (rootFolder.exists()) {
					avaiRoot = rootFolder;
					return avaiRoot;
				}
			}
			
			//防止SD卡没有适配到
			String rootPath = String.format(DY_ROOT_FOLDER_TEMPLATE, 
					String.format("/data/data/%s/files", "com.soldafen.dayuan"));
			File rootFolder = new File(rootPath);
			if (!rootFolder.exists() && !rootFolder.mkdirs()) {
				makedirs(rootFolder);
			}
			
			if (rootFolder.exists()) {
				avaiRoot = rootFolder;
				return avaiRoot;
			}
			
			// Null is not cached, so the next call searches again.
			return null;
		}
		
		return avaiRoot;
	}
	
	public String getSDCardRootPath() {
		if (null == sdRoot) {
			for (int idx = 0; idx < DY_ROOT_STORAGE_LIST.length; ++idx) {
				String rootPath = DY_ROOT_STORAGE_LIST[idx];
				File rootFolder = new File(rootPath);
				
				if (rootFolder.exists()) {
					sdRoot = rootFolder;
					return sdRoot.getAbsolutePath();
				}
			}
			
			return null;
		}
		
		return sdRoot.getAbsolutePath();
	}
	
	public static void makedirs(File folder) {
		// Recurses up to the first existing ancestor, then creates each level on the way back;
		// with only a present, a/b/c makes b and then c.
		if (!folder.exists()) {
			makedirs(folder.getParentFile());
			folder.mkdir();
		}
	}
	
	public static void makedirs(String folder) {
		File foldr = new File(folder);
		if (!foldr.exists()) {
			makedirs(foldr.getParentFile());
			foldr.mkdir();
		}
	}
	
	public static boolean isFileExisted(String strFilePath){
		File file = new File(strFilePath);
		return file.exists();
	}
}

/*
 * Holds the fixed server endpoints and a key/value configuration kept in dyconfig.conf under the
 * storage root. get() creates the single instance and loads the file once; setString and clear
 * change the in-memory map and rewrite the whole file at once. Read and write errors are
 * swallowed, so a missing or unreadable file simply leaves the map empty.
 */
package com.soldafen.dayuan.envi;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class DYConfigFactory {
	// 服务器主机: system property dy.server.host, default the given address
	public static final String DY_SERVER_HOST = System.getProperty("dy.server.host", "203.0.113.10");
	
	/**
	 * Built from the host at class initialization, so setting dy.server.host after this class has
	 * loaded has no effect.
	 */
	public static final String DY_SERVER_ADDRESS_DEFAULT = "http://" + DY_SERVER_HOST + "/scserver";
	
	public static final String DY_SERVER_SSL_ADDRESS_DEFAULT = "https://" + DY_SERVER_HOST + ":8443/scserver";
	
	public static final String DY_OPENFIRE_ADDRESS = DY_SERVER_HOST;
	
	public static final int DY_OPENFIRE_PORT = 5222;
	
	public static final String DY_ALIPAY_NOTIFY_URL = "http://203.0.113.10/scserver/property/alipay/notify.scdo";
	
	public static final String DY_DOWNLOAD_URL = "http://download.example/scserver/apk/dayuan.apk";
	
	public static final String DY_DOWNLOAD_PAGE_URL = "http://download.example/scserver/index.html";
	
	public static final int PROPERTY_MAX_ATTACH_COUNT = 3;
	
	private static DYConfigFactory configFactory = null;
	
	/**
	 * Resolved when the class loads, so DYStorageFactory must already supply a root at that point.
	 */
	private static final String configPath = DYStorageFactory.get().getRoot() + "/dyconfig.conf";
	
	private Map<String, String> configMap = new HashMap<String, String>();
	
	public static DYConfigFactory get(){
		if(configFactory == null){
			configFactory = new DYConfigFactory();
			configFactory.init();
			configFactory.load();
		}
		return configFactory;
	}
	
	private void init(){
		try{
			File dataFile = new File(configPath);
			dataFile.exists();
		}catch(Exception e){
		}
	}
	
	/**
	 * Reading stops at end of file or at the first blank line, so any entries after a blank line
	 * are ignored; "name=a=b" loads as key "name" with value "a=b".
	 */
	private void load(){
		try{
			File dataFile = new File(configPath);
			if(dataFile.exists()){
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(dataFile)));
				while(true){
					String strData = reader.readLine();
					if(strData == null || strData.trim().length() == 0){
						break;
					}
					// Lines are split at the first '=' only, so values holding '=' and empty
					// values are kept; lines without '=' are skipped.
					String[] strTokens = strData.split("=", 2);
					if(strTokens.length == 2){
						configMap.put(strTokens[0], strTokens[1]);
					}
				}
				reader.close();
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Overwrites the file with one key=value line per entry, ended by CRLF, in HashMap iteration
	 * order; entries with null values are skipped and so are gone after the next load.
	 */
	private void save(){
		try{
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(configPath)));
			Set<String> keys = configMap.keySet();
			for(String key : keys){
				String value = configMap.get(key);
				if(value == null){
					continue;
				}
				writer.write(key);
				writer.write('=');
				writer.write(value);
				writer.write("\r\n");
			}
			writer.flush();
			writer.close();
		}catch(Exception e){
		}
	}
	
	/**
	 * Returns null for a key that was never set or loaded.
	 */
	public String getString(String key){
		return this.configMap.get(key);
	}
	
	public void setString(String key, String value){
		this.configMap.put(key, value);
		
		// Auto saved, when updated
		this.save();
	}
	
	/**
	 * Empties the map and then writes an empty configuration file.
	 */
	public void clear(){
		this.configMap.clear();
		
		// Auto saved, when updated
		this.save();
	}
}

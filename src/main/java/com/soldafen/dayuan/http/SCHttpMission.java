/*
 * Describes one HTTP request for SCHttpWorker. It holds the target URL and address, parameters,
 * SSL flag and method, plus result fields: response bytes or file, and the success and cancel
 * flags. It also holds the SCMissionListener that is told of progress and completion. Callers fill
 * it through setters before queueing and read getHttpData inside the listener. The semaphore lets
 * another thread block in waitMissionDone.
 */
package com.soldafen.dayuan.http;

import java.util.concurrent.Semaphore;

public class SCHttpMission {

	public static final int HTTP_REQUEST_TYPE_GET 		= 1;
	public static final int HTTP_REQUEST_TYPE_PUT 		= 2;
	public static final int HTTP_REQUEST_TYPE_POST 		= 3;
	public static final int HTTP_REQUEST_TYPE_DELETE 	= 4;
	
	//任务完成信号
	protected Semaphore lock;
	
	//是否是被取消的
	protected boolean canceled;
	
	//任务是否成功
	protected boolean success;
	//监听器
	protected SCMissionListener missionListener;
	
	//http参数
	protected String httpUrl;
	protected String httpAddr;
	protected String httpParams;
	protected boolean useSSL;
	protected int requestType;
	
	//http数据
	protected String httpFile;
	protected byte[] httpData;
	
	//用于存储额外的数据
	private Object userParam;
	
	/*
	 * 等待任务完成
	 */
	public void waitMissionDone() throws InterruptedException {
		// Acquiring and then releasing means waiting never consumes the single permit. It blocks
		// only while some other holder has taken it.
		lock.acquire();
		lock.release();
	}
	
	/*
	 * 构造函数
	 */
	public SCHttpMission() {
		// Starts with one permit, and the method defaults to GET.
		lock = new Semaphore(1);
		requestType = HTTP_REQUEST_TYPE_GET;
		
		canceled = false;
		success = false;
		
		missionListener = null;
		
		httpUrl = null;
		httpAddr = null;
		httpParams = null;
		useSSL = false;
		
		httpFile = null;
		httpData = null;
		userParam = null;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}

	public String getHttpAddr() {
		return httpAddr;
	}

	public void setHttpAddr(String httpAddr) {
		this.httpAddr = httpAddr;
	}

	public String getHttpParams() {
		return httpParams;
	}

	public void setHttpParams(String httpParams) {
		this.httpParams = httpParams;
	}

	public void setRequestType(int nRequestType){
		this.requestType = nRequestType;
	}
	
	public boolean isUseSSL() {
		return useSSL;
	}

	public void setUseSSL(boolean useSSL) {
		this.useSSL = useSSL;
	}

	public boolean isPostRequest() {
		return (HTTP_REQUEST_TYPE_POST == requestType);	
	}
	
	/**
	 * Any requestType outside 1–4 falls back to "GET"; for example, 7 yields "GET".
	 */
	public String getRequestMethod() {
		
		String strMethod;
		
		switch(requestType){
			case HTTP_REQUEST_TYPE_GET:{	
				strMethod = "GET";
				break;
			}
			case HTTP_REQUEST_TYPE_PUT:{
				strMethod = "PUT";
				break;
			}
			case HTTP_REQUEST_TYPE_POST:{
				strMethod = "POST";
				break;
			}
			case HTTP_REQUEST_TYPE_DELETE:{
				strMethod = "DELETE";
				break;
			}
			default:{
				strMethod = "GET";
				break;
			}
		}		
		
		return strMethod;
	}

	public String getHttpFile() {
		return httpFile;
	}

	public byte[] getHttpData() {
		return httpData;
	}

	public void setHttpFile(String httpFile) {
		this.httpFile = httpFile;
	}

	public void setHttpData(byte[] httpData) {
		this.httpData = httpData;
	}

	public Object getUserParam() {
		return userParam;
	}

	public void setUserParam(Object userParam) {
		this.userParam = userParam;
	}

	public SCMissionListener getMissionListener() {
		return missionListener;
	}

	public void setMissionListener(SCMissionListener missionListener) {
		this.missionListener = missionListener;
	}

	/**
	 * Starts false, and nothing in this class changes it after construction.
	 */
	public boolean isSuccess() {
		return success;
	}
}

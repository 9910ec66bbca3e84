/*
 * Callbacks attached to an SCHttpMission report its start, the bytes read so far, and whether it
 * finished successfully or was cancelled.
 */
package com.soldafen.dayuan.http;

public interface SCMissionListener {
	
	/**
	 * 任务开始
	 * @param mission 已经开始的任务
	 */
	public void onHttpMissionStart(SCHttpMission mission);
	
	/**
	 * 任务运行时回调
	 * @param mission 正在运行的任务
	 * @param filesize	文件大小
	 * @param readsize	任务开始后读取的字节数
	 */
	public void onHttpMissionWorking(SCHttpMission mission, int filesize, int readsize);
	
	/**
	 * 任务结束
	 * @param mission	结束的任务
	 * @param succesed	任务是否成功
	 */
	public void onHttpMissionDone(SCHttpMission mission, boolean succesed);

	/**
	 * 任务被取消
	 * @param mission	被取消的任务
	 */
	public void onHttpMissionCancel(SCHttpMission mission);
}

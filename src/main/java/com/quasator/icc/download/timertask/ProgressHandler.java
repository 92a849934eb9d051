package com.quasator.icc.download.timertask;

/**
 * 定时任务调用显示方法，实现展现前端的下载进度状态
 */
public interface ProgressHandler {
	/**
	 * 下载网速状态、所需剩余时间、百分进度
	 * @param statusShowing
	 * @param leftTimes 时间长度（单位：s）
	 * @param leftBytesPercent
	 */
	void showProcess(String statusShowing, long leftTimes, int leftBytesPercent);
}

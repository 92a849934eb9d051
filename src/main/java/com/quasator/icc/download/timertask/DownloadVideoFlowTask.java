/*
 * Timer task that, every TIME_INTERVAL ms, turns the growth of the shared range into a rate, a
 * remaining time in seconds and a percentage, and hands them to a ProgressHandler.
 */
package com.quasator.icc.download.timertask;

import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.upfile.util.UploadUtils;

import java.util.TimerTask;

/**
 * 用来获取下载文件过程中的实时网速状态及文件下载状态的定时任务。<br>
 */
public class DownloadVideoFlowTask extends TimerTask{
	// 时间间隔
	public static final int TIME_INTERVAL = 1000;
	// 文件下载视频信息对象
	private DownloadVideoInfo downloadVideoInfo;
	// 文件大小（单位：字节）
	private long fileByteSize;
	// 上一次下载长度
	private long lastFilePointer;
	// 接口，实现展示在前端的下载进度状态
	private ProgressHandler progressHandler;
	
	/**
	 * @param downloadVideoInfo 文件下载视频信息对象
	 * @param progressHandler
	 */
	public DownloadVideoFlowTask(DownloadVideoInfo downloadVideoInfo,
			ProgressHandler progressHandler) {
		super();
		this.lastFilePointer = downloadVideoInfo.getRange();
		this.fileByteSize = downloadVideoInfo.getFileByteSize();
		this.downloadVideoInfo = downloadVideoInfo;
		this.progressHandler = progressHandler;
	}

	@Override
	public void run() {
		// 若文件下载视频信息对象中的status不等于1，则退出
		if (downloadVideoInfo.getStatus() != DownloadVideoInfo.STATUS_DOWNLOADING) {
			return;
		}
		// A range below the last sample means the download restarted from an earlier offset; that
		// tick is skipped and lastFilePointer is kept.
		long currentFilePointer = downloadVideoInfo.getRange();
		// 以防止出现断点续传的错误情况
		if (currentFilePointer < lastFilePointer) {
			return;
		}
		// 在一秒时间内下载长度
		long intervalUploadLength = currentFilePointer - lastFilePointer;
		// 获取展现前端的下载网速状态
		String statusShowing = UploadUtils.getUploadRate(intervalUploadLength/TIME_INTERVAL*TIME_INTERVAL);
		// 重定义上一次下载长度
		lastFilePointer = currentFilePointer;
		// 剩余所需时间（单位：s）
		long leftTimes = 0;
		// Example: with size 10,000,000, pointer 4,000,000 and 500,000 bytes this tick,
		// 6,000,000/500,000 gives 12 s left and the percentage is 40. A tick of 2,500 bytes
		// reaches getUploadRate as 2,000, because the integer divide and multiply round down to
		// whole thousands.
		if (intervalUploadLength > 0) {
			leftTimes = (fileByteSize - lastFilePointer)/intervalUploadLength;
		}
		// 计算已下载长度占总长度的百分比（四舍五入）
		int leftBytesPercent = Math.round(lastFilePointer * 1.0f / fileByteSize * 1.0f * 100);
		// 展现前端的下载进度状态
		progressHandler.showProcess(statusShowing, leftTimes, leftBytesPercent);
	}
	
}

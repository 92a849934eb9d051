/*
 * Passes only the rate text on: it stores it as the video's display status and refreshes that
 * video's table row, leaving the remaining time and percentage unused.
 */
package com.quasator.icc.download.timertask;

import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.util.DownloadVideoHelper;

public class DownloadVideoProgressHandler implements ProgressHandler {
	// 文件下载视频信息对象
	private DownloadVideoInfo downloadVideoInfo;
	
	public DownloadVideoProgressHandler(DownloadVideoInfo downloadVideoInfo) {
		super();
		this.downloadVideoInfo = downloadVideoInfo;
	}

	@Override
	public void showProcess(String statusShowing, long leftTimes, int leftBytesPercent) {
		// 更改文件下载视频信息对象中的displayStatus字段的值为文件下载进度状态
		// 实现展现前端的下载进度状态
		downloadVideoInfo.setDisplayStatus(statusShowing);
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideoInfo);
	}

}

/*
 * Applies per-video state changes. Each method sets the video's display status, saves its task's
 * video list as JSON, and refreshes the video's row if that task is on screen. Start also launches
 * a DownloadVideoThread, while fail and success report the finished video to its task.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.thread.DownloadDemoThread;
import com.quasator.icc.download.thread.DownloadVideoThread;

import org.apache.log4j.Logger;

public class DownloadVideoController {
	private static Logger logger = Logger.getLogger(DownloadVideoController.class);
	
	/**
	 * 文件下载状态为等待下载
	 * @param downloadVideo
	 */
	public static void downloadVideoWait(DownloadVideoInfo downloadVideo) {
		// Wait, network error and paused differ only in the display status they set.
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_WAITING);
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
	}
	
	/**
	 * 文件下载状态为正在下载<br>
	 * 1、保存该任务下的视频信息<br>
	 * 2、更新界面上的显示状态<br>
	 * 3、如果该Video不处于正在下载状态，将其添加到正在下载队列，并启动下载进程
	 * @param downloadVideo
	 */
	public static void downloadVideoStart(DownloadVideoInfo downloadVideo) {
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_DOWNLOADING);
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
		// downloadingVideosMap, keyed by video id, marks videos that already have a thread; a call
		// for a video already in the map updates its status but starts no new thread.
		boolean containsKey = DownloadDemoThread.downloadingVideosMap.containsKey(downloadVideo.getId());
		if (!containsKey) {
			DownloadDemoThread.downloadingVideosMap.put(downloadVideo.getId(), downloadVideo);
			DownloadVideoThread downloadVideoThread = new DownloadVideoThread(downloadVideo);
			downloadVideoThread.start();
		}
		// Logged on every call, including when no new thread was started.
		logger.debug("start a thread to download video:" + downloadVideo.getTitle());
	}
	
	public static void downloadVideoFail(DownloadVideoInfo downloadVideo) {
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_FAIL);
		// Null means the task is no longer among the downloading tasks; then only the video's own
		// status is saved and shown.
		DownloadTaskInfo downloadingTaskInfo = DownloadingTaskJsonUtils.getDownloadingTaskInfoById(downloadVideo.getTaskId());
		if (downloadingTaskInfo != null) {
			downloadingTaskInfo.completeDownload(downloadVideo);
		}
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
	}
	

	public static void downloadNetError(DownloadVideoInfo downloadVideo) {
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_NETWORK_ERROR);
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
	}
	

	public static void downloadVideoSuccess(DownloadVideoInfo downloadVideo) {
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_SUCCESS);
		// Same handling as downloadVideoFail, but with the success display status.
		DownloadTaskInfo downloadingTaskInfo = DownloadingTaskJsonUtils.getDownloadingTaskInfoById(downloadVideo.getTaskId());
		if (downloadingTaskInfo != null) {
			downloadingTaskInfo.completeDownload(downloadVideo);
		}
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
	}
	

	public static void downloadVideoPaused(DownloadVideoInfo downloadVideo) {
		downloadVideo.setDisplayStatus(DownloadVideoInfo.DISPLAY_STATUS_PAUSED);
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(downloadVideo.getTaskId());
		DownloadVideoHelper.updateVideoShowingStatus(downloadVideo);
	}
}

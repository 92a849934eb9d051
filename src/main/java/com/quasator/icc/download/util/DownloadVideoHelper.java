/*
 * Pushes a video's display status into the open videos frame, doing nothing when the frame is
 * closed or shows another task.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.frame.DownloadVideosFrame;
import com.quasator.icc.download.model.DownloadVideoTableModel;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载视频管理器
 */
public class DownloadVideoHelper {
	private static boolean isShowingVideos(DownloadVideoInfo downloadingVideo) {
		// 若下载视频文件面板对象为null，则返回false
		if (DownloadVideosFrame.downloadVideosFrame == null) {
			return false;
		}
		// 返回：当前下载面板是否正在显示该文件所属任务
		return DownloadVideosFrame.downloadVideosFrame.getTaskInfo().getTaskId() == downloadingVideo
				.getTaskId();
	}
	
	public static void updateVideoShowingStatus(DownloadVideoInfo downloadingVideo) {
		// 当前下载面板不是正在显示文件
        if (!isShowingVideos(downloadingVideo)) {
            return;
        }
        // Quiet exits cover three cases: no row map yet, the frame shows another task, or the
        // video has no row. Only when none applies is the status written into the STATUS_INDEX
        // column.
        ConcurrentHashMap<String, Integer> videoIdRowIndexs = DownloadVideosFrame.downloadVideosFrame.getVideoIdRowIndexMap();
        if (videoIdRowIndexs == null) {
            return;
        }
        Integer rowIndex = videoIdRowIndexs.get(downloadingVideo.getId());
        if (rowIndex == null) {
        	// 当前下载面板没有显示指定的文件
            return;
        }
        DownloadVideosFrame.downloadVideosFrame.getDownloadVideoTable().setValueAt(downloadingVideo.getDisplayStatus(), rowIndex, DownloadVideoTableModel.STATUS_INDEX);
	}
}

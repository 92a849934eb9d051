/*
 * Moves a download task between the downloading and downloaded panels as its state changes. Every
 * method first calls init() to pick up the static panel instances. Wait, start, pause and network
 * error rewrite the task's row in the downloading table and save the downloading-task JSON. Fail,
 * cancel and success add the task to the downloaded panel and remove it from the downloading one.
 * Both kinds then refresh the button state.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.panel.DownloadingPanel;

import org.apache.log4j.Logger;

/**
 * 下载任务状态控制器
 *
 */
public class DownloadTaskController {
	private static Logger logger = Logger.getLogger(DownloadTaskController.class);
	// 正在下载任务面板
	private DownloadingPanel downloadingPanel;
	// 下载完毕任务面板
	private DownloadedPanel downloadedPanel;
	
	/**
	 * 初始化正在下载任务面板及下载完毕任务面板两个对象
	 */
	public void init() {
		// 若下载任务面板及下载完毕任务面板对象都不为null，则不再执行初始化操作
		if (downloadingPanel != null && downloadedPanel != null) {
			return;
		}
		// Both fields are re-read whenever either one is null. The panels must exist before the
		// first transition, since every method dereferences them.
		downloadingPanel = DownloadingPanel.downloadingPanelInstance;
		downloadedPanel = DownloadedPanel.downloadedPanelInstance;
		
	}
	
	public void downloadTaskWait(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		// Only this method adds a missing task to the table. The other row lookups unbox straight
		// to int, so they need the task to be present already.
		Integer rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		if (rowIndex == null) {
			// 将taskInfo添加到正在下载任务面板中
			downloadingPanel.addDownloadTaskInfo(taskInfo);
			// Looked up again because adding the task assigns its row index.
			rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		}
		// 将正在下载任务面板，状态列显示改为"下载等待"
		downloadingPanel.downloadTaskTableModel.setValueAt(taskInfo, rowIndex, 0);
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为下载等待");
		// 根据该任务的状态给正在下载任务面板中的对应按钮设置可用性
		downloadingPanel.changeButtonsUsability();
		// 更新json缓存正在下载任务信息
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
	}
	
	public void downloadTaskStart(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		// 获取该任务在正在下载任务面板中的行号
		int rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		// 将正在下载任务面板，状态列显示改为"正在下载"
		downloadingPanel.downloadTaskTableModel.setValueAt(taskInfo, rowIndex, 0);
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为正在下载");
		// 根据该任务的状态给正在下载任务面板中的对应按钮设置可用性
		downloadingPanel.changeButtonsUsability();
		// 更新json缓存正在下载任务信息
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
	}
	
	public void downloadTaskPause(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		// 获取该任务在正在下载任务面板中的行号
		int rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		// 将正在下载任务面板，状态列显示改为"等待下载"
		downloadingPanel.downloadTaskTableModel.setValueAt(taskInfo, rowIndex, 0);
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为等待下载");
		// 根据该任务的状态给正在下载任务面板中的对应按钮设置可用性
		downloadingPanel.changeButtonsUsability();
		// 更新json缓存正在下载任务信息
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
	}

	public void downloadTaskFail(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		// Unlike the row-update methods, the three moves to the downloaded panel do not call
		// saveDownloadingTasksInfo here.
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为部分失败");
		// 将该任务放到下载完毕任务面板中
		downloadedPanel.addDownloadedTask(taskInfo);
		// 将该任务从正在下载任务面板中移除
		downloadingPanel.removeDownloadingTaskInfo(taskInfo);
		downloadingPanel.changeButtonsUsability();
	}

	public void downloadTaskCancel(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		int rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为下载取消");
		// 将该任务放到下载完毕任务面板中
		downloadedPanel.addDownloadedTask(taskInfo);
		// 将该任务从正在下载任务面板中移除
		downloadingPanel.removeDownloadingTaskInfo(taskInfo);
		downloadingPanel.changeButtonsUsability();
	}

	public void downloadNetError(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		// 获取该任务在正在下载任务面板中的行号
		int rowIndex = downloadingPanel.taskIdRowIndexMap.get(taskInfo.getTaskId());
		// 将正在下载任务面板，状态列显示改为"下载网络错误"
		downloadingPanel.downloadTaskTableModel.setValueAt(taskInfo, rowIndex, 0);
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为下载网络错误");
		// 根据该任务的状态给正在下载任务面板中的对应按钮设置可用性
		downloadingPanel.changeButtonsUsability();
		// 更新json缓存正在下载任务信息
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
	}

	public void downloadTaskSuccess(DownloadTaskInfo taskInfo) {
		// 初始化正在下载任务面板及下载完毕任务面板两个对象
		init();
		logger.debug("将任务id为\"" + taskInfo.getTaskId() + "\"的任务状态修改为全部成功");
		// 将该任务放到下载完毕任务面板中
		downloadedPanel.addDownloadedTask(taskInfo);
		// 将该任务从正在下载任务面板中移除
		downloadingPanel.removeDownloadingTaskInfo(taskInfo);
		downloadingPanel.changeButtonsUsability();
	}

}

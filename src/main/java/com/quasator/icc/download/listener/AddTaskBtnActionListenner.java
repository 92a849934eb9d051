/*
 * Handles a click on the add-task button: it checks the pending task held by CreateTaskPanel and
 * the chosen download folder, asks DownloadAPI.select for that task's video list for the current
 * user, then registers the task. On success it takes a new task id from the shared
 * DownloadingPanel instance, stamps that id on the task and on every returned video, saves the
 * videos through DownloadVideosJsonUtils, and adds the task to the downloading panel before
 * clearing the pending task. The button is disabled at the start of each click, and the
 * blank-folder and not-a-directory paths turn it back on.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.panel.DownloadingPanel;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.key.UserKey;
import com.quasator.icc.util.Config;
import com.quasator.icc.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/***
 * 添加下载任务 点击事件
 */
public class AddTaskBtnActionListenner implements ActionListener{

	private Logger logger = Logger.getLogger(AddTaskBtnActionListenner.class);
	
	private CreateTaskPanel taskPanel;
	
	public AddTaskBtnActionListenner(CreateTaskPanel taskPanel) {
		this.taskPanel = taskPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JButton addTaskBtn = (JButton) e.getSource();
		addTaskBtn.setEnabled(false);
		DownloadTaskInfo tempTaskInfo = taskPanel.getTempTaskInfo();
		// A null pending task or one with zero or fewer videos shows the failure tip, and the
		// button stays disabled on this path.
		if(tempTaskInfo == null || tempTaskInfo.getVideoNums() <= 0) {
			taskPanel.showTip("任务添加失败");
		} else {
			String downloadDirectory = taskPanel.getDownloadDirectory();
			if(StringUtils.isBlank(downloadDirectory)) {
				JOptionPane.showMessageDialog(taskPanel, "请选择下载位置");
				addTaskBtn.setEnabled(true);
				return;
			}
			// A missing folder is created before the directory check, so a new path passes it,
			// while an existing plain file fails it.
			File file = new File(downloadDirectory);
			if(!file.exists()) {
				file.mkdirs();
			}
			if(!file.isDirectory()) {
				JOptionPane.showMessageDialog(taskPanel, "请选择正确的下载位置目录，不能是文件");
				addTaskBtn.setEnabled(true);
				return;
			}else {
				if(!file.exists()) {
					if(file.mkdirs()) {
						
					}else {
						JOptionPane.showMessageDialog(taskPanel, "请选择正确的下载位置目录");
						addTaskBtn.setEnabled(true);
						return;
					}
				}
			}
			// The absolute path stored in Config is read back below as the task's store directory.
			Config.getConfig().setDownloadDirectory(file.getAbsolutePath());
			taskPanel.showTip("请稍等，正在添加任务...");
			List<DownloadVideoInfo> downloadingVideoInfos = null;
			
			try {
				downloadingVideoInfos = DownloadAPI.select(tempTaskInfo, UserKey.getInstance().getUserId());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			// A null result, an empty list, and an IOException from select (which leaves the
			// variable null) all end here.
			if(downloadingVideoInfos == null || downloadingVideoInfos.isEmpty()) {
				taskPanel.showTip("<html><font color=\"red\">添加任务失败，请重新查询再添加</font></html>");
				return;
			}
			DownloadingPanel downloadingPanel = DownloadingPanel.downloadingPanelInstance;
			// One id serves as both the task id and the name suffix: for example, id 3 gives the
			// name "任务3".
			int taskId = downloadingPanel.getNextTaskIdValue();
			tempTaskInfo.setTaskId(taskId);
			tempTaskInfo.setTaskName("任务" + taskId);
			tempTaskInfo.setStoreDirector(Config.getConfig().getDownloadDirectory());
			// LinkedHashMap keeps the videos in the order select returned them. If an id repeats,
			// the later video replaces the value but keeps the first position.
			LinkedHashMap<String, DownloadVideoInfo> downloadingVideoInfoMap = new LinkedHashMap<String, DownloadVideoInfo>(downloadingVideoInfos.size());
			for(DownloadVideoInfo videoInfo : downloadingVideoInfos) {
				videoInfo.setTaskId(taskId);
				downloadingVideoInfoMap.put(videoInfo.getId(), videoInfo);
			}
			// The video records are written before the task is added to the downloading panel.
			DownloadVideosJsonUtils.saveDownloadVideosInfo(tempTaskInfo.getTaskId(), downloadingVideoInfoMap);
			downloadingPanel.addDownloadTaskInfo(tempTaskInfo);
			taskPanel.showTip("添加任务成功");
			taskPanel.cleanTempTaskInfo();
			addTaskBtn.setEnabled(false);
		}
	
	}
	
	
}

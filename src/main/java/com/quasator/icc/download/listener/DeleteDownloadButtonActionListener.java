/*
 * Deletes the tasks selected in the downloaded panel's table after a yes/no confirmation. For each
 * selected task it removes the table row, its entry in downloadedTaskMap, its cached cell panel in
 * TaskTableCellPanel and its saved video records, and it closes the video frame if that frame
 * holds the same task object. After the loop the remaining downloaded task list is written once
 * through DownloadedTaskJsonUtils. The button is disabled while the click is handled and turned
 * back on in every case.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.frame.DownloadVideosFrame;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.panel.TaskTableCellPanel;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadedTaskJsonUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class DeleteDownloadButtonActionListener implements ActionListener{
	
	private DownloadedPanel downloadedPanel;
	
	public DeleteDownloadButtonActionListener(DownloadedPanel downloadedPanel) {
		this.downloadedPanel = downloadedPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JButton button = (JButton) e.getSource();
		button.setEnabled(false);
		int[] selectedRows = downloadedPanel.downloadTaskTable.getSelectedRows();
		if(selectedRows.length < 1) {
			button.setEnabled(true);
			return;
		}
		int dialogResult = JOptionPane.showConfirmDialog(downloadedPanel, "<html><span style=\"font-weight:bold\">确认删除选中的" + selectedRows.length + "个任务吗？</span><html>", "消息", JOptionPane.YES_NO_OPTION);
		// 为0 表示确定，为1 表示 取消
		if(dialogResult != JOptionPane.YES_OPTION) {
			button.setEnabled(true);
			return;
		}
		DownloadTaskInfo downloadTaskInfo;
		// 从后往前删除，避免删除后行号错位
		for(int i = selectedRows.length - 1; i >= 0; i--) {
			// Column 0 holds the DownloadTaskInfo object. For example, with rows 1 and 3 selected,
			// row 3 is removed first, so row 1 still names the same task.
			downloadTaskInfo = (DownloadTaskInfo) downloadedPanel.downloadTaskTable.getValueAt(selectedRows[i], 0);
			downloadedPanel.removeRecordInDownloadedTable(downloadTaskInfo.getTaskId());
			downloadedPanel.downloadedTaskMap.remove(downloadTaskInfo.getTaskId());
			TaskTableCellPanel.taskTableCellPanelCacheMap.remove(downloadTaskInfo.getTaskId());
			DownloadVideosJsonUtils.deleteTaskDownloadVideosInfo(downloadTaskInfo.getTaskId());
			// The check uses identity (==), so only a frame showing this exact task object is
			// closed.
			if(DownloadVideosFrame.downloadVideosFrame != null && DownloadVideosFrame.downloadVideosFrame.getTaskInfo() == downloadTaskInfo) {
				DownloadVideosFrame.downloadVideosFrame.dispose();
			}
		}
		// The file is saved once for the whole batch instead of once per task.
		DownloadedTaskJsonUtils.saveDownloadedTasksJson();
		button.setEnabled(true);
	}
	
}

/*
 * Cancels the tasks selected in the downloading panel's table after a yes/no confirmation, by
 * passing status 5 to DownloadingPanel for the selected tasks. The button is disabled while the
 * click is handled and turned back on in every case, including an empty selection or a declined
 * dialog.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.panel.DownloadingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JOptionPane;

/**
 * 取消选中任务的下载
 */
public class CancelDownloadButtonActionListener implements ActionListener{
	
	private DownloadingPanel downloadingPanel;
	
	public CancelDownloadButtonActionListener(DownloadingPanel downloadingPanel) {
		this.downloadingPanel = downloadingPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		JButton button = (JButton) e.getSource();
		button.setEnabled(false);
		int[] selectedRows = downloadingPanel.downloadTaskTable.getSelectedRows();
		if(selectedRows.length < 1) {
			button.setEnabled(true);
			return;
		}
		// The number in the prompt is the count of selected rows, so selecting 3 rows asks about 3
		// tasks.
		int dialogResult = JOptionPane.showConfirmDialog(downloadingPanel, "<html><span style=\"font-weight:bold\">确认取消选中的" + selectedRows.length + "个任务吗？</span><html>", "消息", JOptionPane.YES_NO_OPTION);
		// 为0 表示确定，为1 表示 取消
		if(dialogResult != JOptionPane.YES_OPTION) {
			button.setEnabled(true);
			return;
		}
		
		downloadingPanel.setSelectedDownloadingTaskStatus(5);
		button.setEnabled(true);
	}
	
}

/*
 * Forwards a button click to the downloading panel, asking it to set status 2 on its selected
 * downloading tasks; nothing from the event is read.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.panel.DownloadingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class PauseDownloadButtonActionListener implements ActionListener{
	
	private DownloadingPanel downloadingPanel;

	public PauseDownloadButtonActionListener(DownloadingPanel downloadingPanel){
		this.downloadingPanel = downloadingPanel;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		downloadingPanel.setSelectedDownloadingTaskStatus(2);
	}
	
}

/*
 * Forwards a button click to the downloading panel, asking it to set status 0 on its selected
 * downloading tasks, the same code the retry listener passes for downloaded tasks; the event is
 * not read.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.panel.DownloadingPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class StartDownloadButtonActionListener implements ActionListener{
	
	private static Logger logger = Logger.getRootLogger();
	
	private DownloadingPanel downloadingPanel;

	public StartDownloadButtonActionListener(DownloadingPanel downloadingPanel){
		this.downloadingPanel = downloadingPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		downloadingPanel.setSelectedDownloadingTaskStatus(0);
	}
	
}

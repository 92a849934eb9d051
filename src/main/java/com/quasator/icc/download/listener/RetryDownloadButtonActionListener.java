/*
 * Disables the clicked button and asks the downloaded panel to set status 0 on its selected
 * downloaded tasks; nothing in this listener turns the button back on.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.panel.DownloadedPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;

public class RetryDownloadButtonActionListener implements ActionListener{

	private DownloadedPanel downloadedPanel;
	
	public RetryDownloadButtonActionListener(DownloadedPanel downloadedPanel){
		this.downloadedPanel = downloadedPanel;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JButton btn = (JButton)e.getSource();
		btn.setEnabled(false);
		
		
		downloadedPanel.setSelectedDownloadedTaskStatus(0);
	}
	
}

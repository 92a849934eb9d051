/*
 * Keeps the video records frame in front: whenever that frame loses activation it requests focus
 * again, and closing events get no extra handling here.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.frame.DownloadVideosFrame;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DownloadVideosWindowListener extends WindowAdapter{
	
	private DownloadVideosFrame downloadRecordsFrame;
	
	public DownloadVideosWindowListener(DownloadVideosFrame downloadRecordsFrame) {
		this.downloadRecordsFrame = downloadRecordsFrame;
	}
	
	@Override
	public void windowClosing(WindowEvent e) {
	}
	
	@Override
	public void windowDeactivated(WindowEvent e) {
		downloadRecordsFrame.requestFocus();
	}
}

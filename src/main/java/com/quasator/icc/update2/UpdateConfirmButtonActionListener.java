/*
 * Runs when the user accepts the update. It closes the prompt and opens the download window with
 * the same update info, read from the prompt frame.
 */
package com.quasator.icc.update2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.apache.log4j.Logger;

public class UpdateConfirmButtonActionListener implements ActionListener{
	private static Logger logger = Logger.getLogger(UpdateConfirmButtonActionListener.class);
	private UpdateFrame updateFrame;
	
	public UpdateConfirmButtonActionListener(UpdateFrame updateFrame) {
		this.updateFrame = updateFrame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		updateFrame.dispose();
		logger.info("销毁updateFrame");
		// updateInfo is still readable after dispose, because dispose releases only the window's
		// native screen resources and leaves its fields intact.
		UpdatingFrame updatingFrame = new UpdatingFrame(updateFrame.updateInfo);
		logger.info("创建updatingFrame");
		updatingFrame.setVisible(true);
	}
}

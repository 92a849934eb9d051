/*
 * Closes the update prompt and sends the user back to the login window when close or cancel is
 * clicked.
 */
package com.quasator.icc.update2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class UpdateCancelActionListener implements ActionListener{

	private UpdateFrame updateFrame;
	
	public UpdateCancelActionListener(UpdateFrame updateFrame) {
		this.updateFrame = updateFrame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		updateFrame.dispose();
		CreateAndShowLoginFrame.login();
	}
}

/*
 * Sets the Swing look and feel, then opens the login window through the shared frame helper.
 */
package com.quasator.icc.update2;

import com.quasator.icc.frame.LoginFrame;
import com.quasator.icc.util.SwingUtils;

public class CreateAndShowLoginFrame {
	
	public static void login() {
		SwingUtils.setLookAndFeel();
		LoginFrame.createAndShowLoginFrame();
	}
}

/*
 * Swing helpers used by the client's windows. Most delegate to UpdateUtils or UpdateFrame, so look
 * and feel, window opacity, icon loading, transparent buttons and the global font work as in the
 * updater. Only frame centring and the four-icon button are worked out here.
 */
package com.quasator.icc.util;

import com.quasator.icc.update2.UpdateFrame;
import com.quasator.icc.update2.UpdateUtils;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Swing helpers of the client; the updater's helpers do the work where they already exist.
 */
public class SwingUtils {

	/**
	 * 设置本地系统外观
	 */
	public static void setLookAndFeel() {
		UpdateUtils.setLookAndFeel();
	}

	public static void setWindowOpaque(JFrame window, boolean isOpaque) {
		UpdateUtils.setWindowOpaque(window, isOpaque);
	}

	/**
	 * 窗体居中显示
	 */
	public static void centerFrame(JFrame frame, int width, int height) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Uses the given size, not the frame's, so it must match setSize; a 1920 by 1080 screen
		// and a 640 by 560 frame give location (640, 260).
		frame.setLocation((screenSize.width - width) / 2, (screenSize.height - height) / 2);
	}

	/**
	 * The icon of images/imageName, relative to the working directory.
	 */
	public static ImageIcon getImageIcon(String imageName) {
		return UpdateFrame.getImageIcon(imageName);
	}

	public static JButton createTransparentButton(ImageIcon normalIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon) {
		return UpdateFrame.createTransparentButton(normalIcon, rolloverIcon, pressedIcon);
	}

	public static JButton createTransparentButton(ImageIcon normalIcon, ImageIcon rolloverIcon, ImageIcon pressedIcon,
			ImageIcon disabledIcon) {
		// Builds on the three-icon version and adds the icon shown while the button is disabled.
		JButton button = createTransparentButton(normalIcon, rolloverIcon, pressedIcon);
		button.setDisabledIcon(disabledIcon);
		return button;
	}

	public static void initGlobalFontSetting(String fontName, int style, int size) {
		UpdateFrame.initGlobalFontSetting(fontName, style, size);
	}
}

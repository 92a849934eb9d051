/*
 * Hides the category window without touching the create-task panel's chosen node or field. It
 * re-enables that panel so it takes input again.
 */
package com.quasator.icc.listener;

import com.quasator.icc.frame.LevelFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * 分类选择 取消: the panel keeps what it had.
 */
public class CreateTaskPanelLevelCancelActionListener implements ActionListener {

	private LevelFrame levelFrame;

	public CreateTaskPanelLevelCancelActionListener(LevelFrame levelFrame) {
		this.levelFrame = levelFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		levelFrame.createTaskPanel.setEnabled(true);
		levelFrame.setVisible(false);
	}
}

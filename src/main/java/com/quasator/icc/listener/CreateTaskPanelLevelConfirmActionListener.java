/*
 * Reads the tree's selected node when 確定 is pressed and stores it in the create-task panel. It
 * shows the node's name in the panel's category field, then re-enables the panel and hides the
 * category window.
 */
package com.quasator.icc.listener;

import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.frame.LevelFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 分类选择 确定: the chosen node goes into the panel, its name into the 分类 field.
 */
public class CreateTaskPanelLevelConfirmActionListener implements ActionListener {

	private LevelFrame levelFrame;

	public CreateTaskPanelLevelConfirmActionListener(LevelFrame levelFrame) {
		this.levelFrame = levelFrame;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		CreateTaskPanel createTaskPanel = levelFrame.createTaskPanel;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) levelFrame.tree.getLastSelectedPathComponent();
		// With no selection the panel keeps its previous node and text, yet is still re-enabled
		// and the window still hidden.
		if (node != null) {
			createTaskPanel.treeNode = node;
			// toString of the tree node gives its user object's text, which for a Node is its
			// name, not its id.
			createTaskPanel.levelField.setText(node.toString());
		}
		createTaskPanel.setEnabled(true);
		levelFrame.setVisible(false);
	}
}

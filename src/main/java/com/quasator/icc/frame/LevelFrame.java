/*
 * Builds a JTree from the category JSON by recursing through each entry's children. Every entry is
 * wrapped in a Node, so the tree shows names while keeping ids. The public fields are how the
 * window is used: the opener sets createTaskPanel and adds listeners to the two buttons, and those
 * listeners read tree's selection.
 */
package com.quasator.icc.frame;

import com.quasator.icc.bean.Node;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.util.SwingUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 分类选择: a tree of the categories under the root 全部 (id ""). The panel that opened it is in
 * createTaskPanel; 确定 and 取消 get their listeners from it.
 */
public class LevelFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final int WIDTH = 260;

	private static final int HEIGHT = 320;

	public JButton confirmBtn = new JButton("确定");

	public JButton cancelBtn = new JButton("取消");

	public CreateTaskPanel createTaskPanel;

	public JTree tree;

	public LevelFrame(JsonNode levels) {
		setTitle("选择分类");
		setSize(WIDTH, HEIGHT);
		// Centres the frame using the same 260 by 320 constants given to setSize.
		SwingUtils.centerFrame(this, WIDTH, HEIGHT);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(new Node("", "全部"));
		addLevels(root, levels);
		tree = new JTree(root);
		add(new JScrollPane(tree), BorderLayout.CENTER);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(confirmBtn);
		buttonPanel.add(cancelBtn);
		add(buttonPanel, BorderLayout.SOUTH);
		// Closing the window is the same as 取消.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		// With DO_NOTHING_ON_CLOSE set, this listener is the only close handling, and doClick runs
		// whatever listener the opener attached to cancelBtn.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				cancelBtn.doClick();
			}
		});
	}

	/**
	 * path() gives a missing node for absent keys: no "children" iterates as empty and ends the
	 * recursion, and no id or name becomes an empty string through asText.
	 */
	private void addLevels(DefaultMutableTreeNode parent, JsonNode levels) {
		for (JsonNode level : levels) {
			DefaultMutableTreeNode node = new DefaultMutableTreeNode(new Node(level.path("id").asText(), level.path("name").asText()));
			parent.add(node);
			addLevels(node, level.path("children"));
		}
	}
}

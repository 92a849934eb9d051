/*
 * Opens a directories-only chooser for the download folder and writes the chosen absolute path
 * into the given text field, which CreateTaskPanel later reads.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * 选择下载位置 的 文件目录
 */
public class ChooseFolderBtnActionListener implements ActionListener {
	
	private CreateTaskPanel taskPanel;
	private JTextField directoryPathField;
	
	/**
	 * The chooser is static, so all instances share it and it keeps the last visited folder
	 * between clicks. Title, button text and mode are set again on each click.
	 */
	private static JFileChooser fc = new JFileChooser();

	public ChooseFolderBtnActionListener(CreateTaskPanel taskPanel, JTextField directoryPathField) {
		this.taskPanel = taskPanel;
		this.directoryPathField = directoryPathField;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		
		String path = directoryPathField.getText();
		// With blank field text the chooser keeps its current folder. A path that does not exist
		// falls back to the D: drive root, which is applied only if that root exists.
		if(!StringUtils.isBlank(path)) {
			File dirFile = new File(path);
			if(!dirFile.exists()) {
				dirFile = new File("D:\\");
			}
			if(dirFile.exists()) {
				fc.setCurrentDirectory(dirFile);
			}
		}
		fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
		fc.setDialogTitle("请选择下载文件存放目录");
		fc.setApproveButtonText("确定");
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setMultiSelectionEnabled(false);
		int returnValue = fc.showOpenDialog(taskPanel);
		// Cancelling or closing the dialog leaves the field unchanged.
		if (JFileChooser.APPROVE_OPTION == returnValue) {

			File selectedDir = fc.getSelectedFile();

			if (selectedDir != null) {
				System.out.println(selectedDir.getAbsolutePath());
				directoryPathField.setText(selectedDir.getAbsolutePath());
			}

		}
	}

}

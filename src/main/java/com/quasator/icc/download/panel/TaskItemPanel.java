/*
 * Builds the display panel for one download task from a DownloadTaskInfo. It shows a title, then
 * one of two middle sections depending on status, then two indented lines with the category and
 * filter settings. The constructor picks the background and calls initComponents. All placement
 * goes through the one SpringLayout field, with each label anchored to the edge of the panel or of
 * an earlier label. The task's values are read only while the panel is being built; nothing here
 * refreshes them later.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.listener.BrowseFileMouseListener;
import com.quasator.icc.download.render.CCMetalProgressBarUI;

import java.awt.Color;
import java.awt.Font;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;

/**
 * 任务列表项Panel
 *
 */
public class TaskItemPanel extends JPanel{
	
	private static final long serialVersionUID = 1L;
	/**
	 * 进度条
	 */
	private JProgressBar progressBar;
	/**
	 * 字体
	 */
	private Font font = new Font("微软雅黑", Font.PLAIN, 12);
	/**
	 * 布局
	 */
	private SpringLayout springLayout = new SpringLayout();
	/** 当前任务信息 */
	private DownloadTaskInfo taskInfo; 
	/**
	 * The panel is built from the task's current values. The selected background matches
	 * TaskCheckCellPanel.
	 */
	public TaskItemPanel(DownloadTaskInfo taskInfo,boolean isSelected){
		// The same SpringLayout instance receives every constraint in initComponents, so it must
		// be the panel's layout before any child is added.
		this.setLayout(springLayout);
		this.setOpaque(true);
		// Assigned before initComponents runs, because every label there reads its text from
		// taskInfo.
		this.taskInfo = taskInfo;
		if (isSelected) {
			this.setBackground(new Color(0xff, 0xf2, 0xd1));
		}else{
			this.setBackground(Color.white);
		}
		this.initComponents(this);
	}
	/**
	 * 初始化任务列表项的界面和其上的控件
	 */
	private void initComponents(JPanel taskPanel){
		progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        progressBar.setMinimum(0);
        // With a range of 0–100, getPercent is read as a percentage; JProgressBar clamps values
        // outside the range.
        progressBar.setMaximum(100);
        progressBar.setBorder(BorderFactory.createLineBorder(new Color(58, 119, 188),1));
        progressBar.setOpaque(true);
        progressBar.setBackground(Color.WHITE);
        progressBar.setForeground(new Color(60, 155, 232));
        CCMetalProgressBarUI progressBarUI = new CCMetalProgressBarUI();
        // The custom UI is installed after the colours and border are set on the bar.
        progressBar.setUI(progressBarUI);
        // removeAll runs first, so calling this again does not stack a second set of labels.
        taskPanel.removeAll();
        
        //设置任务标题
        JLabel taskNameLabel = new JLabel(taskInfo.getTaskName() + ":");
        taskNameLabel.setFont(font);
        taskPanel.add(taskNameLabel);
        // The title is placed 6 px in from the top-left corner, and everything else is positioned
        // relative to it.
        springLayout.putConstraint(SpringLayout.WEST, taskNameLabel, 6, SpringLayout.WEST, taskPanel);
        springLayout.putConstraint(SpringLayout.NORTH, taskNameLabel, 6, SpringLayout.NORTH, taskPanel);
        
        //设置任务状态，进度，完成数等片段
        if (taskInfo.getStatus() < 4) {
	        // This branch runs only for statuses below 4. For example, status 2 with percent 40
	        // shows a bar at 40% followed by the counts line; statuses 4 and above take the else
	        // branch instead.
	        progressBar.setValue(taskInfo.getPercent());
	        taskPanel.add(progressBar);
	        // The bar starts right at the title's east edge, so its x position moves with the
	        // length of the task name.
	        springLayout.putConstraint(SpringLayout.WEST, progressBar, 0, SpringLayout.EAST, taskNameLabel);
	        springLayout.putConstraint(SpringLayout.NORTH, progressBar, 6, SpringLayout.NORTH, taskPanel);
	        
	        // The counts are turned into strings before formatting so that MessageFormat does not
	        // apply number grouping; otherwise 1000 could appear as "1,000".
	        JLabel description = new JLabel(MessageFormat.format("<html>{0}/{1}      失败：<font>{2}</font>个                              {3}</html>", taskInfo.getCompleteNums() + "", taskInfo.getVideoNums() + "", taskInfo.getFailureNums() + "", taskInfo.getDisplayStatus()));
	        description.setFont(font);
	        taskPanel.add(description);
	        springLayout.putConstraint(SpringLayout.WEST, description, 10, SpringLayout.EAST, progressBar);
	        springLayout.putConstraint(SpringLayout.NORTH, description, 6, SpringLayout.NORTH, taskPanel);
      } else {
    	 JLabel description = new JLabel("\u4e0b\u683d\u6210\u529f (300/1000)");
         description.setFont(font);
         taskPanel.add(description);
         springLayout.putConstraint(SpringLayout.WEST, description, 0, SpringLayout.EAST, taskNameLabel);
         springLayout.putConstraint(SpringLayout.NORTH, description, 6, SpringLayout.NORTH, taskPanel);
          
         // The link markup only styles the text. Clicks are handled by the mouse listener added
         // below, which is given the task's store directory.
         JLabel viewTaskLocation = new JLabel("<html><a href=\"\"><font>打开所在位置</font></a></html>");
         viewTaskLocation.setFont(font);
         taskPanel.add(viewTaskLocation);
         // This label is anchored to the panel's right edge, 30 px in, so it stays right-aligned
         // whatever the panel's width.
         springLayout.putConstraint(SpringLayout.EAST, viewTaskLocation, -30, SpringLayout.EAST, taskPanel);
         springLayout.putConstraint(SpringLayout.NORTH, viewTaskLocation, 6, SpringLayout.NORTH, taskPanel);
         BrowseFileMouseListener browseFileMouseListener = new BrowseFileMouseListener();
         browseFileMouseListener.setText("打开所在位置");
         browseFileMouseListener.setFilePath(taskInfo.getStoreDirector());
         browseFileMouseListener.setColor("#000000");
         viewTaskLocation.addMouseListener(browseFileMouseListener);
      }
      
      //分类情况
      String categoryText = MessageFormat.format("<html>一级分类：[<font color=\"red\">{0}</font>]；二级分类：[<font color=\"red\">{1}</font>]</html>", taskInfo.getFirstCategoryName(),taskInfo.getSecondCategoryName());
      JLabel categoryLabel = new JLabel(categoryText);
      categoryLabel.setFont(font);
      taskPanel.add(categoryLabel);
      springLayout.putConstraint(SpringLayout.WEST, categoryLabel, 40, SpringLayout.WEST, taskPanel);
      // The category line sits directly under the title and the upload-filter line under that,
      // both indented 40 px.
      springLayout.putConstraint(SpringLayout.NORTH, categoryLabel, 0, SpringLayout.SOUTH, taskNameLabel);
      
      // MessageFormat renders a null argument as the text "null", so any unset title, time or
      // uploader shows up literally inside its brackets.
      String uploadIntervalText = MessageFormat.format("<html>标题包含：[<font color=\"red\">{0}</font>]；上传时间：[<font color=\"red\">{1}至{2}</font>]；上传者：[<font color=\"red\">{3}</font>]；</html>", taskInfo.getTitle(),taskInfo.getStartTime(),taskInfo.getEndTime(),taskInfo.getUploaderName());
      JLabel uploadIntervalLabel = new JLabel(uploadIntervalText);
      uploadIntervalLabel.setFont(font);
      taskPanel.add(uploadIntervalLabel);
      springLayout.putConstraint(SpringLayout.WEST, uploadIntervalLabel, 40, SpringLayout.WEST, taskPanel);
      springLayout.putConstraint(SpringLayout.NORTH, uploadIntervalLabel, 0, SpringLayout.SOUTH, categoryLabel);
	}
}

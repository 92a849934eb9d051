/*
 * Shows the videos of one download task as rows of a DownloadVideoTable, inside an undecorated
 * window drawn over a background image. showDownloadRecords builds one shared instance on first
 * use and calls refreshData after that; refreshData reloads only when given a different task
 * object. Loading reads the task's videos through DownloadVideosJsonUtils into an ordered map and
 * appends one table row per video. It also records each video id against its model row in
 * videoIdRowIndexMap, which keeps the map, the model and the rows in step.
 */
package com.quasator.icc.download.frame;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.bean.DownloadVideoTable;
import com.quasator.icc.download.listener.DownloadVideosWindowListener;
import com.quasator.icc.download.listener.MoveWindowListener;
import com.quasator.icc.download.model.DownloadVideoTableModel;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.util.SwingUtils;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

import org.apache.log4j.Logger;

/**
 * 显示下载任务的视频列表
 */
public class DownloadVideosFrame extends JFrame {

    private static final long serialVersionUID = 1L;
    
    private static Logger logger = Logger.getRootLogger();

    /**
     * 窗口宽度
     */
    private int FRAME_WIDTH = 565;
    /**
     * 窗口高度
     */
    private int FRAME_HEIGHT = 466;

    /**
     * 关闭按钮
     */
    private JButton closeBtn;

    /**
     * Set by the constructor and used by the close button; only showDownloadRecords constructs
     * frames, so this points at the same object as downloadRecordsFrame.
     */
    public static DownloadVideosFrame downloadVideosFrame;

    private SpringLayout springLayout = new SpringLayout();

    private static DownloadVideosFrame downloadRecordsFrame;

    private DownloadVideoTableModel downloadVideoTableModel;

    private DownloadVideoTable downloadVideoTable;

    private JScrollPane downloadVideoScrollPanel;

    private JLabel titleLabel;

    private DownloadTaskInfo taskInfo;

    private LinkedHashMap<String, DownloadVideoInfo> downloadingVideoMap;

    /**
     * Maps each video id to its model row index; it is rebuilt on every load, so an index is valid
     * only until the next refreshData.
     */
    private ConcurrentHashMap<String, Integer> videoIdRowIndexMap;

    private DownloadVideosFrame(DownloadTaskInfo taskInfo) {
        // taskInfo is assigned first because addTitle, inside initComponents, reads it.
        // initComponents runs before initData because initData fills the model that initComponents
        // creates.
        this.taskInfo = taskInfo;
        downloadVideosFrame = this;
        setUndecorated(true);
        SwingUtils.setWindowOpaque(this, false);
        setSize(FRAME_WIDTH, FRAME_HEIGHT);
        SwingUtils.centerFrame(this, FRAME_WIDTH, FRAME_HEIGHT);
        setResizable(false);
        setTitle("视频列表");
        // Closing the window through the system disposes the frame, as the close button does.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        initComponents(getContentPane());
        addWindowListener(new DownloadVideosWindowListener(this));
        initData();
    }


    /**
     * 初始化UI
     *
     * @param container
     */
    public void initComponents(Container container) {
        downloadVideoTableModel = new DownloadVideoTableModel();
        downloadVideoTable = new DownloadVideoTable(downloadVideoTableModel);
        downloadVideoScrollPanel = new JScrollPane(downloadVideoTable, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                            JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

        container.setLayout(springLayout);
        downloadVideoScrollPanel.setAutoscrolls(true);
        // A 541 x 416 px pane placed at (12, 38) leaves a 12 px margin on the right and at the
        // bottom of the 565 x 466 frame.
        downloadVideoScrollPanel.setPreferredSize(new Dimension(FRAME_WIDTH - 24, FRAME_HEIGHT - 50));
        downloadVideoScrollPanel.getViewport().setBackground(Color.WHITE);
        container.add(downloadVideoScrollPanel);
        springLayout.putConstraint(SpringLayout.WEST, downloadVideoScrollPanel, 12, SpringLayout.WEST, container);
        springLayout.putConstraint(SpringLayout.NORTH, downloadVideoScrollPanel, 38, SpringLayout.NORTH, container);

        // 加入关闭按钮
        addCloseButton(container, springLayout);
        // 添加标题
        addTitle(container);

        // The background label is added last with no constraints, so it sits at the container's
        // origin beneath the earlier components; its drag listeners let the user move the
        // frameless window.
        ImageIcon imageIcon = SwingUtils.getImageIcon("download_videos_bg.png");
        JLabel backgroundLabel = new JLabel(imageIcon);
        MoveWindowListener moveWindowListener = new MoveWindowListener(this);
        backgroundLabel.addMouseListener(moveWindowListener);
        backgroundLabel.addMouseMotionListener(moveWindowListener);
        container.add(backgroundLabel);
    }

    /**
     * 创建界面上的关闭按钮
     *
     * @param container
     * @param springLayout
     */
    private void addCloseButton(Container container, SpringLayout springLayout) {
        ImageIcon closeIcon = SwingUtils.getImageIcon("close.png");
        ImageIcon closeRoverIcon = SwingUtils.getImageIcon("close_rover.png");
        this.closeBtn = SwingUtils.createTransparentButton(closeIcon, closeRoverIcon, closeRoverIcon);
        this.closeBtn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.closeBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Disposing leaves both static references set, so a later showDownloadRecords
                // reuses this frame and shows it again.
                downloadVideosFrame.dispose();
            }
        });
        container.add(closeBtn);
        springLayout.putConstraint(SpringLayout.WEST, closeBtn, 500, SpringLayout.WEST, container);
        springLayout.putConstraint(SpringLayout.NORTH, closeBtn, 8, SpringLayout.NORTH, container);
    }

    /**
     * 添加标题
     *
     * @param container
     */
    private void addTitle(Container container) {
        String titleHead = "";
        // With no task there is no title. Otherwise an existing label is updated in place, so a
        // refresh does not add a second label.
        if (this.taskInfo == null) {
            return;
        }

        titleHead = this.taskInfo.getTaskName() + "-下载视频列表";
        String title = "<html><h3 style=\"color:#ffffff;font-weight:bold;font-family:微软雅黑;font-size:12px;\">"
                + titleHead + "</h3></html>";
        if (titleLabel != null) {
            this.titleLabel.setText(title);
            this.titleLabel.repaint();
            return;
        }
        this.titleLabel = new JLabel(title);
        titleLabel.setPreferredSize(new Dimension(200, 39));
        container.add(titleLabel);
        springLayout.putConstraint(SpringLayout.WEST, titleLabel, 20, SpringLayout.WEST, container);
        springLayout.putConstraint(SpringLayout.NORTH, titleLabel, 2, SpringLayout.NORTH, container);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        this.videoIdRowIndexMap = new ConcurrentHashMap<>();
        this.downloadingVideoMap = (LinkedHashMap) DownloadVideosJsonUtils.getDownloadVideosInfos(this.taskInfo.getTaskId());
        for (DownloadVideoInfo video : this.downloadingVideoMap.values()) {
            this.downloadVideoTableModel.addDownloadVideo(video);
            // The new row is taken as the last row after the append: the third video gives a count
            // of 3 and an index of 2. The LinkedHashMap's insertion order sets the row order.
            int rowIndex = downloadVideoTableModel.getRowCount() - 1;
            this.videoIdRowIndexMap.put(video.getId(), rowIndex);
        }
    }

    /**
     * 刷新数据
     * @param taskInfo
     */
    public void refreshData(DownloadTaskInfo taskInfo) {
        // The check compares object identity, so a different DownloadTaskInfo object for the same
        // task still reloads, while passing the current object again does nothing.
        if (taskInfo == null || taskInfo == this.taskInfo) {
            return;
        }
        this.taskInfo = taskInfo;
        addTitle(this.getContentPane());

        // The id map and the model are both emptied before refilling, so row indexes restart at 0
        // and match the new rows.
        this.videoIdRowIndexMap.clear();
        this.downloadingVideoMap = (LinkedHashMap) DownloadVideosJsonUtils.getDownloadVideosInfos(taskInfo.getTaskId());
        this.downloadVideoTableModel.clear();
        for (DownloadVideoInfo video : this.downloadingVideoMap.values()) {
            this.downloadVideoTableModel.addDownloadVideo(video);
            int rowIndex = downloadVideoTableModel.getRowCount() - 1;
            this.videoIdRowIndexMap.put(video.getId(), rowIndex);
        }
    }

    /**
     * 下载历史列表界面
     */
    public static void showDownloadRecords(DownloadTaskInfo taskInfo) {
        // setVisible(true) runs on both paths, so a hidden or disposed frame is shown again with
        // its refreshed content.
        if (downloadRecordsFrame == null) {
            downloadRecordsFrame = new DownloadVideosFrame(taskInfo);
        } else {
            downloadRecordsFrame.refreshData(taskInfo);
        }
        downloadRecordsFrame.setVisible(true);
    }

    public DownloadVideoTableModel getDownloadVideoTableModel() {
        return downloadVideoTableModel;
    }

    public DownloadVideoTable getDownloadVideoTable() {
        return downloadVideoTable;
    }

    public LinkedHashMap<String, DownloadVideoInfo> getDownloadingVideoMap() {
        return downloadingVideoMap;
    }

    public ConcurrentHashMap<String, Integer> getVideoIdRowIndexMap() {
        return videoIdRowIndexMap;
    }

    public DownloadTaskInfo getTaskInfo() {
        return taskInfo;
    }
}

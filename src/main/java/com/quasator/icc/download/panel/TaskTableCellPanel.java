/*
 * Builds the Swing panel drawn in one row of the download task table: a right-aligned task name,
 * then either a progress bar with counts and a status label or, for completed or status-5 tasks, a
 * status-and-counts line with an "open location" link, and two HTML lines describing the task's
 * categories and filters. The static factory is the entry point; it builds a panel through the
 * private constructor, which sets the background from the selection flag and then calls
 * initComponents to place every child. Children are positioned by SpringLayout offsets from the
 * panel's north and east edges and from the name label, and panels are kept by task id in a shared
 * static map.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.constance.ColorConstance;
import com.quasator.icc.download.render.CCMetalProgressBarUI;
import com.quasator.icc.download.util.EncodeHtml;
import com.quasator.icc.util.StringUtils;
import com.quasator.icc.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.text.MessageFormat;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

/**
 * One instance shows one task; its children are created only during construction, so a later
 * change to the task data appears only in a newly built panel.
 */
public class TaskTableCellPanel extends JPanel {

    /** 默认序列号 **/
    private static final long serialVersionUID = 1L;

    /**
     * Created anew in each initComponents call but added to the panel only when the task is
     * neither completed nor in status 5.
     */
    private JProgressBar progressBar;

    /**
     * Set as this panel's layout, so every putConstraint call in initComponents must go through
     * this same instance.
     */
    private SpringLayout springLayout = new SpringLayout();

    /**
     * Read by initComponents to fill every label, so it is assigned before initComponents runs.
     */
    private DownloadTaskInfo taskInfo;

    private Rectangle openPositionRect; // “打开所在位置”的点击区域

    /**
     * True gives the background colour 255,242,209; false gives white.
     */
    private boolean isSelected = false;

    /**
     * 
     * 任务进度面板缓存
     */
    public static ConcurrentHashMap<Integer, TaskTableCellPanel> taskTableCellPanelCacheMap = new ConcurrentHashMap<Integer, TaskTableCellPanel>();

    /**
     * 功能描述：获取一个新的TaskTableCellPanel实例
     *
     * @param taskInfo 任务信息
     * @param isSelected 是否被选中
     */
    private TaskTableCellPanel(DownloadTaskInfo taskInfo, boolean isSelected) {
        // Runs on every construction, before any child label is created in initComponents.
        SwingUtils.initGlobalFontSetting("微软雅黑", Font.PLAIN, 12);// 字体控件
        this.setLayout(springLayout);
        this.setOpaque(true);
        this.taskInfo = taskInfo;
        this.isSelected = isSelected;
        if (isSelected) {
            this.setBackground(new Color(255, 242, 209));
        }
        else {
            this.setBackground(Color.white);
        }
        // Called last because it reads taskInfo, which must already be assigned.
        initComponents(this);
    }

    /**
     * 功能描述：获取任务进度面板实例
     *
     * @param taskInfo 任务信息
     * @param isSelected 是否被选中
     * @return 任务进度面板
     */
    public static TaskTableCellPanel getTaskTableCellPanel(DownloadTaskInfo taskInfo, boolean isSelected) {
        // Looks up by task id, so a null taskInfo throws NullPointerException here.
        TaskTableCellPanel panel = taskTableCellPanelCacheMap.get(taskInfo.getTaskId());
        // When the status is not 1 and a panel is already cached, a fresh panel is built and the
        // cache is left unchanged; otherwise the else branch builds one and stores it.
        if (taskInfo.getStatus() != 1 && panel != null) {
            panel = new TaskTableCellPanel(taskInfo, isSelected);
            if (isSelected != panel.isSelected) {
                panel.isSelected = isSelected;
                if (isSelected) {
                    panel.setBackground(new Color(255, 242, 209));
                }
                else {
                    panel.setBackground(Color.white);
                }
            }
            // Lays out and repaints the freshly built panel before it is returned.
            panel.validate();
            panel.repaint();
        }
        else {

            panel = new TaskTableCellPanel(taskInfo, isSelected);

            // Reached when the status is 1 or nothing is cached for this id; put replaces any
            // earlier panel under the same id.
            taskTableCellPanelCacheMap.put(taskInfo.getTaskId(), panel);
        }
        return panel;
    }

    /**
     * Adds every child to cellPanel and fixes its position; the branch on task state decides
     * between the finished layout and the in-progress layout.
     */
    private void initComponents(JPanel cellPanel) {
        progressBar = new JProgressBar();
        progressBar.setStringPainted(true);
        // With range 0 to 100 the value is read as a percentage; the default model clamps values
        // outside it, so 130 shows as 100.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setPreferredSize(new Dimension(89, 12));
        progressBar.setBorder(BorderFactory.createLineBorder(new Color(58, 119, 188), 1));
        progressBar.setOpaque(true);
        progressBar.setBackground(Color.WHITE);
        progressBar.setForeground(new Color(60, 155, 232));
        CCMetalProgressBarUI ui = new CCMetalProgressBarUI();
        // The custom UI draws a white rectangle along the bar's outer pixel after the Metal
        // painting.
        progressBar.setUI(ui);

        // Clears any existing children so the panel holds only what is added below.
        cellPanel.removeAll();

        // Fixed preferred width 54 with right alignment makes the colon end at the same x in every
        // row.
        JLabel taskNameLabel = new JLabel(taskInfo.getTaskName() + ":");
        taskNameLabel.setForeground(ColorConstance.LABEL_NORMAL);
        taskNameLabel.setPreferredSize(new Dimension(54, 12));
        taskNameLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        cellPanel.add(taskNameLabel);
        // Every other row of content is placed relative to this label, either directly or through
        // the progress bar.
        springLayout.putConstraint(SpringLayout.NORTH, taskNameLabel, 16, SpringLayout.NORTH, cellPanel);

        // Finished tasks and status-5 tasks show status text and the link instead of a progress
        // bar.
        if (taskInfo.isCompleted() || taskInfo.getStatus() == 5) {

            // Arguments are appended to "" so MessageFormat receives strings and applies no number
            // grouping; 1234 of 2000 renders as "1234/2000", not "1,234/2,000". Index {2} puts the
            // status text first.
            String countsText = MessageFormat.format("<html>{2} ({0}/<font color=\"#666666\">{1}</font>)</html>", taskInfo.getCompleteNums() + "", taskInfo.getVideoNums() + "", taskInfo.getDisplayStatus());
            JLabel countsLabel = new JLabel(countsText);
            cellPanel.add(countsLabel);
            springLayout.putConstraint(SpringLayout.WEST, countsLabel, 10, SpringLayout.EAST, taskNameLabel);
            springLayout.putConstraint(SpringLayout.NORTH, countsLabel, 15, SpringLayout.NORTH, cellPanel);

            // The success count is completed minus failed; 10 completed with 3 failures shows 7.
            String success = MessageFormat.format("<html>" + "成功:<font color=\"blue\">{0}</font>" + "个</html>", (taskInfo.getCompleteNums() - taskInfo.getFailureNums()) + "");
            JLabel successLabel = new JLabel(success);
            cellPanel.add(successLabel);
            // The success and failure columns sit 195 and 295 pixels east of the name label here,
            // while the in-progress layout measures them from the progress bar instead.
            springLayout.putConstraint(SpringLayout.WEST, successLabel, 195, SpringLayout.EAST, taskNameLabel);
            springLayout.putConstraint(SpringLayout.NORTH, successLabel, 15, SpringLayout.NORTH, cellPanel);

            String failure = MessageFormat.format("<html>失败:<font color=\"red\">{0}</font>个</html>", taskInfo.getFailureNums() + "");
            JLabel failureLabel = new JLabel(failure);
            cellPanel.add(failureLabel);
            springLayout.putConstraint(SpringLayout.WEST, failureLabel, 295, SpringLayout.EAST, taskNameLabel);
            springLayout.putConstraint(SpringLayout.NORTH, failureLabel, 15, SpringLayout.NORTH, cellPanel);

            // The link has an empty href and this panel attaches no listener; its clickable area
            // is described only by openPositionRect.
            JLabel openPositionLabel = new JLabel("<html><a href=\"\"><font>打开所在位置</font></a></html>");
            openPositionLabel.setPreferredSize(new Dimension(72, 16));
            cellPanel.add(openPositionLabel);
            // Anchored 89 pixels in from the panel's east edge, so the link stays at the right
            // whatever the cell width.
            springLayout.putConstraint(SpringLayout.WEST, openPositionLabel, -89, SpringLayout.EAST, cellPanel);
            springLayout.putConstraint(SpringLayout.NORTH, openPositionLabel, 14, SpringLayout.NORTH, cellPanel);
            // The hit area's x is measured from the east edge, as the link's is, and y is 16. With
            // the 72 x 16 preferred size it is 82 wide and 16 high.
            openPositionRect = new Rectangle(-89, 16, openPositionLabel.getPreferredSize().width + 10, openPositionLabel.getPreferredSize().height);
        }
        else {
            // Only the in-progress layout sets a value on the bar.
            progressBar.setValue(taskInfo.getPercent());
            cellPanel.add(progressBar);
            springLayout.putConstraint(SpringLayout.WEST, progressBar, 10, SpringLayout.EAST, taskNameLabel);
            springLayout.putConstraint(SpringLayout.NORTH, progressBar, 17, SpringLayout.NORTH, cellPanel);

            String countsText = MessageFormat.format("<html>{0}<font color=\"#666666\">/{1}</font></html>", taskInfo.getCompleteNums() + "", taskInfo.getVideoNums() + "");
            JLabel countsLabel = new JLabel(countsText);
            cellPanel.add(countsLabel);
            // The counts, success and failure labels hang from the bar's east edge at 10, 105 and
            // 205 pixels.
            springLayout.putConstraint(SpringLayout.WEST, countsLabel, 10, SpringLayout.EAST, progressBar);
            springLayout.putConstraint(SpringLayout.NORTH, countsLabel, 15, SpringLayout.NORTH, cellPanel);

            String success = MessageFormat.format("<html>" + "成功:<font color=\"blue\">{0}</font>" + "个</html>", (taskInfo.getCompleteNums() - taskInfo.getFailureNums()) + "");
            JLabel successLabel = new JLabel(success);
            cellPanel.add(successLabel);
            springLayout.putConstraint(SpringLayout.WEST, successLabel, 105, SpringLayout.EAST, progressBar);
            springLayout.putConstraint(SpringLayout.NORTH, successLabel, 15, SpringLayout.NORTH, cellPanel);

            String failure = MessageFormat.format("<html>失败:<font color=\"red\">{0}</font>个</html>", taskInfo.getFailureNums() + "");
            JLabel failureLabel = new JLabel(failure);
            cellPanel.add(failureLabel);
            springLayout.putConstraint(SpringLayout.WEST, failureLabel, 205, SpringLayout.EAST, progressBar);
            springLayout.putConstraint(SpringLayout.NORTH, failureLabel, 15, SpringLayout.NORTH, cellPanel);

            JLabel state = new JLabel(taskInfo.getDisplayStatus());
            cellPanel.add(state);
            // The status label is anchored 88 pixels in from the east edge, one pixel right of
            // where the link sits in the finished layout.
            springLayout.putConstraint(SpringLayout.WEST, state, -88, SpringLayout.EAST, cellPanel);
            springLayout.putConstraint(SpringLayout.NORTH, state, 14, SpringLayout.NORTH, cellPanel);
        }

        // Both category names go through formatSolidLength with length 8 and then
        // EncodeHtml.escape before being placed inside the HTML.
        String keys = MessageFormat.format("<html>" +
                "<div style=\"color:#666666\">" +
                "一级分类：[<font color=\"#2973c7\">{0}</font>]；" +
                "二级分类：[<font color=\"#2973c7\">{1}</font>]" +
                "</div></html>",
                EncodeHtml.escape(StringUtils.formatSolidLength(taskInfo.getFirstCategoryName(), 8)),
                EncodeHtml.escape(StringUtils.formatSolidLength(taskInfo.getSecondCategoryName(), 8)));

        JLabel keysLabel = new JLabel(keys);
        cellPanel.add(keysLabel);
        springLayout.putConstraint(SpringLayout.WEST, keysLabel, 10, SpringLayout.EAST, taskNameLabel);
        // Second line, 9 pixels below the name label; the third line below is chained to this one.
        springLayout.putConstraint(SpringLayout.NORTH, keysLabel, 9, SpringLayout.SOUTH, taskNameLabel);

        // Only the title goes through formatSolidLength (length 6) and escape; start time, end
        // time and uploader name are inserted as they are.
        String time = MessageFormat.format("<html>" +
                "<div style=\"color:#666666\">" +
                "标题包含：[<font color=\"#2973c7\">{0}</font>]；" +
                "上传时间：[<font color=\"#2973c7\">{1}</font>至<font color=\"#2973c7\">{2}</font>]；" +
                "上传者：[<font color=\"#2973c7\">{3}</font>]；" +
                "</div></html>",
                EncodeHtml.escape(StringUtils.formatSolidLength(taskInfo.getTitle(), 6)),
                taskInfo.getStartTime(),
                taskInfo.getEndTime(),
                taskInfo.getUploaderName());
        JLabel timeLabel = new JLabel(time);
        cellPanel.add(timeLabel);
        springLayout.putConstraint(SpringLayout.WEST, timeLabel, 10, SpringLayout.EAST, taskNameLabel);
        // Third line, 4 pixels below the category line.
        springLayout.putConstraint(SpringLayout.NORTH, timeLabel, 4, SpringLayout.SOUTH, keysLabel);

    }

    /**
     * Returns null unless the panel was built in the finished layout; its x is relative to the
     * panel's east edge, not its west edge.
     */
    public Rectangle getOpenPositionRect() {
        return openPositionRect;
    }
}

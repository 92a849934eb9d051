/*
 * Loads each button and background icon as a static field, filled through SwingUtils.getImageIcon
 * by file name. The start, stop, delete, retry, error-delete, cancel and export buttons each have
 * three icons, for the normal, hover and disabled states. The uploading background has a single
 * icon.
 */
package com.quasator.icc.download.constance;

import com.quasator.icc.util.SwingUtils;

import javax.swing.ImageIcon;

public class ImageConstance {

    /**
     * 小图标
     */
    public static final ImageIcon START_BUTTON_ICON = SwingUtils.getImageIcon("start_btn.png");

    /**
     * The rover icons are the hover state of the icon declared just above them.
     */
    public static final ImageIcon START_BUTTON_ROVERICON = SwingUtils.getImageIcon("start_rover_btn.png");

    public static final ImageIcon START_BUTTON_DISABLEICON = SwingUtils.getImageIcon("start_disable_btn.png");

    public static final ImageIcon STOP_BUTTON_ICON = SwingUtils.getImageIcon("stop_btn.png");

    public static final ImageIcon STOP_BUTTON_ROVER_ICON = SwingUtils.getImageIcon("stop_rover_btn.png");

    public static final ImageIcon STOP_BUTTON_DISABLE_ICON = SwingUtils.getImageIcon("stop_disable_btn.png");

    /**
     * 上传列表背景图
     */
    public static final ImageIcon UPLOADING_BACKGROUND_ICON = SwingUtils.getImageIcon("uploading_background.png");

    /**
     * 删除按钮
     */
    public static final ImageIcon DELETE_BUTTON_ICON = SwingUtils.getImageIcon("delete_btn.png");

    public static final ImageIcon DELETE_BUTTON_ROVER_ICON = SwingUtils.getImageIcon("delete_rover_btn.png");

    public static final ImageIcon DELETE_BUTTON_DISABLE_ICON = SwingUtils.getImageIcon("delete_disable_btn.png");

    /**
     * 下载错误，重试按钮
     */
    public static final ImageIcon DOWNLOAD_RETRY_BUTTON_NORMAL_ICON = SwingUtils.getImageIcon("retry_normal.png");

    /**
     * The retry, error-delete and cancel icons call the hover state HOVER rather than ROVER; the
     * normal, hover and disabled roles are the same.
     */
    public static final ImageIcon DOWNLOAD_RETRY_BUTTON_HOVER_ICON = SwingUtils.getImageIcon("retry_hover.png");

    public static final ImageIcon DOWNLOAD_RETRY_BUTTON_DISABLE_ICON = SwingUtils.getImageIcon("retry_disable.png");

    /**
     * 下载错误，删除按钮
     */
    public static final ImageIcon DOWNLOAD_DELETE_BUTTON_NORMAL_ICON = SwingUtils.getImageIcon("del_btn_normal.png");

    public static final ImageIcon DOWNLOAD_DELETE_BUTTON_HOVER_ICON = SwingUtils.getImageIcon("del_btn_hover.png");

    public static final ImageIcon DOWNLOAD_DELETE_BUTTON_DISABLE_ICON = SwingUtils.getImageIcon("del_btn_disable.png");

    /**
     * 任务进度界面，撤销按钮
     */
    public static final ImageIcon DOWNLOAD_CANCEL_BUTTON_NORMAL_ICON = SwingUtils.getImageIcon("cancel_task_normal.png");

    public static final ImageIcon DOWNLOAD_CANCEL_BUTTON_HOVER_ICON = SwingUtils.getImageIcon("cancel_task_hover.png");

    public static final ImageIcon DOWNLOAD_CANCEL_BUTTON_DISABLE_ICON = SwingUtils.getImageIcon("cancel_task_disable.png");




    /**
     * 下载记录界面，导出按钮
     */

    public static final ImageIcon DOWNLOAD_EXPORT_BUTTON_NORMAL_ICON = SwingUtils.getImageIcon("export_btn_normal.png");

    public static final ImageIcon DOWNLOAD_EXPORT_BUTTON_HOVER_ICON = SwingUtils.getImageIcon("export_btn_hover.png");

    /**
     * Static initialization runs these loads in declaration order, so every file here is read the
     * first time any constant of the class is touched.
     */
    public static final ImageIcon DOWNLOAD_EXPORT_BUTTON_DISABLE_ICON =
            SwingUtils.getImageIcon("export_btn_disable.png");


}

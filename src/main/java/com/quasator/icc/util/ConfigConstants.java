/*
 * Shared constants: config file paths relative to the working directory, string codes for upload
 * thread state, limits on uploads, title and tag lengths and tag counts, and the background
 * colours of selected and hovered table rows.
 */
package com.quasator.icc.util;

import java.awt.Color;
import java.io.File;

/**
 * 程序中所用到的常量
 */
public class ConfigConstants {
	
	public final static String UPDATE_XML = "config" + File.separator + "autoupdate.xml";
	
	public final static String CONFIG_PROPERTIES = "config" + File.separator + "config.properties";
	
	/**
	 * 上传线程状态
	 */
	public final static String THREAD_STATUS_DEAD = "0";
	
	/**
	 * Thread states are strings "0", "1" and "2", so they compare with equals, not ==.
	 */
	public final static String THREAD_STATUS_LIVE = "1";
	
	public final static String THREAD_STATUS_NOT = "2";
	
	/**
	 * 最大上传文件数目 
	 */
	public final static int MAX_UPLOADING_SIZE = 3;
	
	/**
	 * 视频上传中对标题与标签的文本域的字符数限制
	 */
	public final static int MAX_TITLE_LENGTH = 40;
	
	public final static int MAX_TAGS_LENGTH = 20;
	
	/**
	 * 组合视频上传是对小标签与大标签的最大标签数目限制
	 * MAX_TAGS_NUM：组合视频上传中大标签最大个数
	 * MAX_SMALL_TAG_NUM：组合视频上传中子视频小标签最大个数
	 */
	public final static int MAX_TAGS_NUM = 6;
	
	public final static int MAX_SMALL_TAG_NUM = 3;
	
	
	/**
	 * RGB values for the selected row's background; the hover colour below is another RGB triple.
	 */
	public final static Color TABLE_SELECTED_COLOR = new Color(253,245,211);
	public final static Color TABLE_HOVER_COLOR = new Color(252,249,230);
}

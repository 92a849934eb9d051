package com.quasator.icc.download.constance;

/**
 * These are pixel sizes that DownloadVideoTable applies to its rows and its header, and
 * DownloadTaskTable to its header.
 */
public class ValueConstance {

    /**
     * JTable行高
     */
    public static final int JTABLE_ROW_HEIGHT = 44;

    /**
     * JTable表头高度
     */
    public static final int JTABLE_HEADER_HEIGHT = 30;
}

/*
 * Shared RGB colors for normal borders, label text and the search-field border; LABEL_WEIGHT is
 * the lighter gray of the two label colors.
 */
package com.quasator.icc.download.constance;

import java.awt.Color;

public class ColorConstance {
    
    /**
     * 边框正常颜色
     */
    public static final Color BORDER_NORMAL = new Color(207, 209, 210);
    
    /**
     * Label普通内容
     */
    public static final Color LABEL_NORMAL = new Color(51, 51, 51);
    
    /**
     * Label加粗内容
     */
    public static final Color LABEL_WEIGHT = new Color(102,102,102);
    
    /**
     * 搜索框边框
     */
    public static final Color TEXT_FIELD_BORDER = new Color(185, 185, 185);
    
}

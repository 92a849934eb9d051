/*
 * Progress bar UI that paints as Metal does and then draws a one-pixel white rectangle along the
 * component's outer edge.
 */
package com.quasator.icc.download.render;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.metal.MetalProgressBarUI;

/**
 * 功能描述：进度条外框绘制为白色的进度条UI
 */
public class CCMetalProgressBarUI extends MetalProgressBarUI {

    @Override
    public void paint(Graphics g, JComponent c) {
        super.paint(g, c);
        g.setColor(Color.WHITE);
        g.drawRect(0, 0, c.getWidth() - 1, c.getHeight() - 1);
    }
}

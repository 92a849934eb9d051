/*
 * Table cell renderer that centres text and colours cells: selected cells get
 * ConfigConstants.TABLE_SELECTED_COLOR and other cells white, with black text in both cases. The
 * superclass call sets the text and default look first, and the lines after it override alignment
 * and colours.
 */
package com.quasator.icc.download.render;

import com.quasator.icc.util.ConfigConstants;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class CellRender extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        setHorizontalAlignment(SwingConstants.CENTER);

        // Focused cells get an empty border, replacing the focus border the superclass call set.
        if (hasFocus) {
            setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        if (isSelected) {
            setBackground(ConfigConstants.TABLE_SELECTED_COLOR);
            setForeground(Color.black);
        }
        else {
            setBackground(Color.white);
            setForeground(Color.black);
        }

        return this;
    }
}

/*
 * Renders a checkbox cell by building a new TaskCheckCellPanel on every call from the table, the
 * cell's Boolean value, a true flag and the row index; the JPanel this class extends is never
 * returned.
 */
package com.quasator.icc.download.render;

import com.quasator.icc.download.panel.TaskCheckCellPanel;

import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TaskTableHeaderCheckBoxCellRender extends JPanel implements TableCellRenderer {

    /** 默认序列号 **/
    private static final long serialVersionUID = 7439717507036448509L;

    /**
     * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent
     *      (javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                  Object value,
                                                  boolean isSelected,
                                                  boolean hasFocus,
                                                  int row,
                                                  int column) {
        // Unboxing means a null value throws NullPointerException and a non-Boolean value throws
        // ClassCastException.
        boolean isChecked = (Boolean) value;
        return new TaskCheckCellPanel(table, isChecked, true, row);
    }
}

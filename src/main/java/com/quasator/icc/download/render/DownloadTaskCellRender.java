/*
 * Renders a download-task column by casting each cell value to DownloadTaskInfo and asking
 * TaskTableCellPanel's static factory for a panel matching the row's selection state.
 */
package com.quasator.icc.download.render;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.panel.TaskTableCellPanel;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DownloadTaskCellRender implements TableCellRenderer {

    /**
     * Never assigned or read in this class; each call returns the panel from the factory instead.
     */
    public TaskTableCellPanel cellPanel;

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {
    	// A value that is not a DownloadTaskInfo throws ClassCastException, and a null value
    	// throws NullPointerException inside the factory.
    	TaskTableCellPanel p = TaskTableCellPanel.getTaskTableCellPanel((DownloadTaskInfo) value, isSelected);
    	p.setOpaque(true);
        return p;
    }

}

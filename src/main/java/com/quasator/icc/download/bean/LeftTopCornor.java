/*
 * Builds a one-cell table on RowHeadTableModel(1,1) whose only cell starts as Boolean false and is
 * drawn by TableHeaderCheckBoxCellRender. The model must be set before setValueAt, because the
 * default empty model has no cell (0,0).
 */
package com.quasator.icc.download.bean;

import com.quasator.icc.download.model.RowHeadTableModel;
import com.quasator.icc.download.render.TableHeaderCheckBoxCellRender;

import java.awt.Color;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

public class LeftTopCornor extends JTable {
    private static final long serialVersionUID = 8213543380220114000L;

    public LeftTopCornor(){
        super();
        setToolTipText("全选");
        this.setAlignmentX(JTable.LEFT_ALIGNMENT);
        this.setSelectionBackground(Color.white);
        this.setModel(new RowHeadTableModel(1,1));
        this.setShowGrid(true);
        TableColumnModel cModel =this.getColumnModel();
        setValueAt(false,0,0);
        cModel.getColumn(0).setCellRenderer(new TableHeaderCheckBoxCellRender());
    }
}

/*
 * Narrow one-column row-header table whose cells are drawn as check boxes by
 * TaskTableHeaderCheckBoxCellRender, holding each row's Boolean tick in the supplied model;
 * DownloadTaskTable builds it and sets the ticks to match its own selection.
 */
package com.quasator.icc.download.bean;

import com.quasator.icc.download.render.TaskTableHeaderCheckBoxCellRender;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * 数据table的行标题
 */
public class DownloadRowHeadTable extends JTable {

	private static final long serialVersionUID = 1112816622965968386L;

	public DownloadRowHeadTable(DefaultTableModel model) {
		
		// 左对齐
		this.setAlignmentX(LEFT_ALIGNMENT);
		// 设置表格选中点击颜色为白色，即去掉选中
		this.setSelectionBackground(Color.white);
		this.setModel(model);
		TableColumn column = this.getColumnModel().getColumn(0);
		// The column width and the viewport width are both 39, so the header shows just the check
		// box column.
		column.setPreferredWidth(39);
		this.setPreferredScrollableViewportSize(new Dimension(39, 0));
		this.setShowVerticalLines(false);
		TableColumnModel columnModel = this.getColumnModel();
		columnModel.setColumnMargin(0);
		columnModel.getColumn(0).setCellRenderer(new TaskTableHeaderCheckBoxCellRender());
		this.setAutoscrolls(false);
	}

	/**
	 * 清空table选中
	 */
	public void clearSelected() {
		// Only the Boolean values in column 0 are reset; Swing row selection is cleared separately
		// by the caller.
		for(int i = 0;i < this.getRowCount();i++) {
			this.setValueAt(false, i, 0);
		}
	}
}

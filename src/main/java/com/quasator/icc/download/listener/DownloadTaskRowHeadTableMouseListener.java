/*
 * Handles clicks on the row-header table shown beside the task table. A click on a cell's triangle
 * area opens the video records of that row's task, and a click on its check box toggles the check
 * value together with the matching row selection in the data table. Each hit test prepares the
 * cell's renderer component, reads a rectangle from the TaskCheckCellPanel, and shifts the click
 * point into cell-local coordinates. Both check methods write hitRowIndex and hitColumnIndex, and
 * mouseClicked reads them right after the check returns true; a miss resets them to -1.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadTaskTable;
import com.quasator.icc.download.bean.LeftTopCornor;
import com.quasator.icc.download.frame.DownloadVideosFrame;
import com.quasator.icc.download.panel.TaskCheckCellPanel;
import com.quasator.icc.download.render.TaskTableHeaderCheckBoxCellRender;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class DownloadTaskRowHeadTableMouseListener extends MouseAdapter{
	
	/**
	 * These are the indices of the last successful hit, or -1 after a miss.
	 */
	private int hitColumnIndex = -1, hitRowIndex = -1;
	
	private JTable rowHeadTable;
	private DownloadTaskTable dataTable;
	private LeftTopCornor leftTopCornor;
	
	public DownloadTaskRowHeadTableMouseListener(JTable rowHeadTable, DownloadTaskTable dataTable, LeftTopCornor leftTopCornor) {
		this.rowHeadTable = rowHeadTable;
		this.dataTable = dataTable;
		this.leftTopCornor = leftTopCornor;
	}
	
	@Override
	public void mouseClicked(MouseEvent e) {
		Point p = e.getPoint();
		if(checkIfClickSanjiao(p)) {
			// The data table is read with the indices found in the row header, so both tables must
			// list the same rows in the same order.
			DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) dataTable.getValueAt(hitRowIndex, hitColumnIndex);
			DownloadVideosFrame.showDownloadRecords(downloadTaskInfo);
		}else {
			// 上一次检测可能已平移了 p，这里重新取点
			if(checkIfClickCheckBox(e.getPoint())) {
				Boolean checkBoxValue = (Boolean) rowHeadTable.getValueAt(hitRowIndex, hitColumnIndex);
				// Unchecking a row also clears the top-left corner cell and its selection, because
				// not every row is checked any more. Checking a row leaves the corner unchanged.
				if(checkBoxValue) {
					rowHeadTable.setValueAt(false, hitRowIndex, hitColumnIndex);
					dataTable.removeRowSelectionInterval(hitRowIndex, hitRowIndex);
					leftTopCornor.setValueAt(false, 0, 0);
					leftTopCornor.clearSelection();
				}else {
					rowHeadTable.setValueAt(true, hitRowIndex, hitColumnIndex);
					dataTable.addRowSelectionInterval(hitRowIndex, hitRowIndex);
				}
			}
		}
		
	}

	/**
	 * This method is true only when the point lies in the triangle rectangle of the cell under it.
	 * The casts expect the cell's renderer to be a TaskTableHeaderCheckBoxCellRender that yields a
	 * TaskCheckCellPanel.
	 */
	protected boolean checkIfClickSanjiao(Point p) {
		hitColumnIndex = rowHeadTable.columnAtPoint(p);
		hitRowIndex = rowHeadTable.rowAtPoint(p);
		if(hitColumnIndex == -1 || hitRowIndex == -1) {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		TaskTableHeaderCheckBoxCellRender render = (TaskTableHeaderCheckBoxCellRender) rowHeadTable.getCellRenderer(hitRowIndex, hitColumnIndex);
		Component component = rowHeadTable.prepareRenderer(render, hitRowIndex, hitColumnIndex);
		Rectangle sanjiaoRect = ((TaskCheckCellPanel) component).getSanjiaoRect();
		Rectangle cellRect = rowHeadTable.getCellRect(hitRowIndex, hitColumnIndex, false);
		// The point is made relative to the cell's top-left corner, and p itself is changed. For
		// example, a cell at y=60 and a click at (10,75) give (10,15).
		p.translate(-cellRect.x, -cellRect.y);
		if(sanjiaoRect.contains(p)) {
			return true;
		}else {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		
	}
	/**
	 * This is the same hit test as the triangle check, but it uses the panel's check-box
	 * rectangle.
	 */
	protected boolean checkIfClickCheckBox(Point p) {
		hitColumnIndex = rowHeadTable.columnAtPoint(p);
		hitRowIndex = rowHeadTable.rowAtPoint(p);
		if(hitColumnIndex == -1 || hitRowIndex == -1) {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		TaskTableHeaderCheckBoxCellRender render = (TaskTableHeaderCheckBoxCellRender) rowHeadTable.getCellRenderer(hitRowIndex, hitColumnIndex);
		Component component = rowHeadTable.prepareRenderer(render, hitRowIndex, hitColumnIndex);
		Rectangle checkBoxRect = ((TaskCheckCellPanel) component).getCheckBoxRect();
		Rectangle cellRect = rowHeadTable.getCellRect(hitRowIndex, hitColumnIndex, false);
		p.translate(-cellRect.x, -cellRect.y);
		if(checkBoxRect.contains(p)) {
			return true;
		}else {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		
	}
	
}

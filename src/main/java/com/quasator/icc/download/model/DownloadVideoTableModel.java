/*
 * A read-only, five-column Swing table model for videos: each added DownloadVideoInfo becomes one
 * row of order number, title, file size in a suitable unit, display status and id, at the
 * positions given by the *_INDEX constants.
 */
package com.quasator.icc.download.model;

import com.quasator.icc.download.bean.DownloadVideoInfo;

import javax.swing.table.DefaultTableModel;

public class DownloadVideoTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	public final static int ORDER_INDEX = 0;
	public final static int TITLE_INDEX = 1;
	public final static int BYTESIZE_INDEX = 2;
	public final static int STATUS_INDEX = 3;
	public final static int CCVID_INDEX = 4;

	public Object[] rowData;

	public DownloadVideoTableModel() {
		rowData = new Object[] { "", "", "", "", "" };
		addColumn("序号");
		addColumn("标题");
		addColumn("大小");
		addColumn("状态");
		addColumn("ccvid");
	}

	public synchronized void addDownloadVideo(DownloadVideoInfo downloadVideoInfo) {
		// One-based running number taken from the current row count: an empty table gives 1, a
		// table with 3 rows gives 4, and after clear() numbering restarts at 1.
		rowData[ORDER_INDEX] = getRowCount() + 1;
		rowData[TITLE_INDEX] = downloadVideoInfo.getTitle();
		rowData[BYTESIZE_INDEX] = downloadVideoInfo.getFileSizeWithSuitableUnit();
		rowData[STATUS_INDEX] = downloadVideoInfo.getDisplayStatus();
		rowData[CCVID_INDEX] = downloadVideoInfo.getId();
		addRow(rowData);
	}

	public synchronized void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
	}

	// 所有单元格均不可编辑
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void clear() {
		// Removes from the last index down so the indices still to be removed don't shift after
		// each removal.
		for (int i = getRowCount() - 1; i >= 0; i--) {
			removeRow(i);
		}
	}
}

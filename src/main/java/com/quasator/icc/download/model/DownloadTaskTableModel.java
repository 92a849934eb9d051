/*
 * A read-only, one-column Swing table model in which each row holds a whole DownloadTaskInfo
 * object, under a header taken from the constructor argument.
 */
package com.quasator.icc.download.model;

import com.quasator.icc.download.bean.DownloadTaskInfo;

import javax.swing.table.DefaultTableModel;

public class DownloadTaskTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	public final static int TITLE_INDEX = 0;

	private String firstColumnName = "下载任务列表";

	public Object[] rowData;

	public DownloadTaskTableModel(String firstName) {
		rowData = new Object[] { "" };
		this.firstColumnName = firstName;
		addColumn(firstColumnName);
	}

	public synchronized void addDownloadRecord(DownloadTaskInfo record) {
		// rowData is reused for every row; DefaultTableModel.addRow copies the array into a new
		// row vector, so earlier rows keep their own record.
		rowData[TITLE_INDEX] = record;
		addRow(rowData);
	}

	public synchronized void setValueAt(Object value, int row, int col) {
		super.setValueAt(value, row, col);
	}

	// 所有单元格均不可编辑
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * @return the firstColumnName
	 */
	public String getFirstColumnName() {
		return firstColumnName;
	}

	/**
	 * @param firstColumnName
	 *            the firstColumnName to set
	 */
	public void setFirstColumnName(String firstColumnName) {
		// Changes only the stored name; the column header added in the constructor keeps its old
		// text.
		this.firstColumnName = firstColumnName;
	}

}

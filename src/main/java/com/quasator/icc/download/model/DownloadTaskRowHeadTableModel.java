package com.quasator.icc.download.model;

/**
 * The check boxes in front of the task rows.
 */
public class DownloadTaskRowHeadTableModel extends RowHeadTableModel {

	private static final long serialVersionUID = 1L;

	public DownloadTaskRowHeadTableModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}
}

package com.quasator.icc.download.model;

import javax.swing.table.DefaultTableModel;

/**
 * Check-box cells; clicks are handled by the tables' mouse listeners, so no cell is editable.
 */
public class RowHeadTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	public RowHeadTableModel(int rowCount, int columnCount) {
		super(rowCount, columnCount);
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}
}

/*
 * Draws a centred check box on white for a cell holding the select-all state. Only Boolean.TRUE
 * shows it ticked, so null or any other value renders unticked. One component is reused for every
 * cell it paints.
 */
package com.quasator.icc.download.render;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * The select-all check box in the tables' top-left corner.
 */
public class TableHeaderCheckBoxCellRender extends JCheckBox implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public TableHeaderCheckBoxCellRender() {
		setHorizontalAlignment(CENTER);
		setBackground(Color.white);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		setSelected(Boolean.TRUE.equals(value));
		return this;
	}
}

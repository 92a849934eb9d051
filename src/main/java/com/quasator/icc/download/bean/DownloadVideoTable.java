/*
 * Sets up a Swing table over DownloadVideoTableModel, finding each column by its header name. The
 * "ccvid" column stays in the model but is shrunk to zero width. The four visible columns get a
 * minimum width, a preferred width and one shared CellRender. The constructor must call init()
 * before setTableRowHeight and setTableHeadHeight, because both methods go through the table
 * field, which is null until init() sets it. Header styling is applied again on every
 * getTableHeader() call. getRealRows() maps the current selection back to model rows.
 */
package com.quasator.icc.download.bean;

import com.quasator.icc.download.constance.ValueConstance;
import com.quasator.icc.download.model.DownloadVideoTableModel;
import com.quasator.icc.download.render.CellRender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class DownloadVideoTable extends JTable {
	private static final long serialVersionUID = 1L;
	private DownloadVideoTable table = null;

	public DownloadVideoTable(DownloadVideoTableModel model) {
		super(model);
		CellRender cellRenderer = new CellRender();
		TableColumnModel cModel =this.getColumnModel();
		cModel.setColumnMargin(0);
		cModel.setColumnSelectionAllowed(false);
        // getColumn looks a column up by its header identifier, so each name used here must match
        // a name the model reports, or JTable throws IllegalArgumentException.
        TableColumn ccvidCol = this.getColumn("ccvid");
        ccvidCol.setMinWidth(0);
        ccvidCol.setMaxWidth(0);

        TableColumn sequenceCol = this.getColumn("序号");
		sequenceCol.setMinWidth(40);
		sequenceCol.setPreferredWidth(40);
		sequenceCol.setCellRenderer(cellRenderer);

		TableColumn titleCol = this.getColumn("标题");
		titleCol.setMinWidth(280);
		titleCol.setPreferredWidth(280);
		titleCol.setCellRenderer(cellRenderer);

		TableColumn fileSizeCol = this.getColumn("大小");
		fileSizeCol.setMinWidth(60);
		fileSizeCol.setPreferredWidth(60);
		fileSizeCol.setCellRenderer(cellRenderer);

		TableColumn statusCol = this.getColumn("状态");
		statusCol.setMinWidth(120);
		statusCol.setPreferredWidth(120);
		statusCol.setCellRenderer(cellRenderer);

		setShowVerticalLines(false);
		setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
		
		init();
		getToolTipText();
		
		setTableRowHeight(ValueConstance.JTABLE_ROW_HEIGHT);
		setTableHeadHeight(ValueConstance.JTABLE_HEADER_HEIGHT);
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		String tip = null;
		Point p = event.getPoint();
		// rowAtPoint returns -1 below the last row, which the check in case 0 guards against; only
		// model column 0 yields a tooltip, and its cell value is cast to String.
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		int realColumnIndex = convertColumnIndexToModel(colIndex);
		switch (realColumnIndex) {
		case 0:
			if (rowIndex > -1) {
				tip = (String) getValueAt(rowIndex, colIndex);
			}
			return tip;
		default:
			return null;
		}
	}

	@Override
	public boolean getScrollableTracksViewportWidth() {
		// Columns stretch to fill the viewport only while the viewport is wider than the table's
		// preferred width: a 541 px viewport with a 500 px preferred width gives true, while a 450
		// px viewport gives false and the table keeps its own width.
		if ((autoResizeMode != JTable.AUTO_RESIZE_OFF)
				&& (getParent() instanceof JViewport))
			return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
		else
			return false;
	}
	
	public void init(){
		this.table=this;
	}
	
	@Override
	public JTableHeader getTableHeader() {
		JTableHeader th = super.getTableHeader();
		th.setReorderingAllowed(false);
		DefaultTableCellRenderer dtc = (DefaultTableCellRenderer) th
				.getDefaultRenderer();
		dtc.setHorizontalAlignment(SwingConstants.CENTER);
		th.setBackground(new Color(175, 175, 175));
		return th;
	}
	
	
	/**
	 * 设置表格的高度
	 * @param rowHeight
	 */
	public void setTableRowHeight(final int rowHeight){
		this.table.setRowHeight(rowHeight);
	}

	
	/**
	 * 设置表头的高度
	 * @param headerHeight
	 */
	public void setTableHeadHeight(final int headerHeight){
		this.table.getTableHeader().setPreferredSize(new Dimension(this.table.getTableHeader().getPreferredSize().width, headerHeight));
	}
	
	public int[] getRealRows(){
		// Selected rows arrive as view indexes; converting each one keeps the result correct after
		// sorting or filtering, and an empty selection gives an empty array.
		int[] rowIndexs=getSelectedRows();
		int[] rows = new int[rowIndexs.length];
		for(int i=0;i<rows.length;i++){
			rows[i] = convertRowIndexToModel(rowIndexs[i]);
		}
		return rows;
	}
}

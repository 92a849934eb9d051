/*
 * Main task table whose first column shows DownloadTaskInfo objects, paired with a check box row
 * header and a one-cell top-left corner table. Selecting rows in the main table fires
 * TableSelectionListener, which ticks the matching row-header boxes and the corner through
 * setSelected and then reports the rows to the ITableSelectRowCallBack. Clicking the corner
 * toggles its box and selects or clears every row. init must build the row header and corner
 * before initEvent attaches listeners to them, and row heights are applied to both tables together
 * so their rows line up.
 */
package com.quasator.icc.download.bean;

import com.quasator.icc.download.constance.ValueConstance;
import com.quasator.icc.download.listener.DownloadTaskRowHeadTableMouseListener;
import com.quasator.icc.download.listener.DownloadTaskTableMouseListener;
import com.quasator.icc.download.model.DownloadTaskRowHeadTableModel;
import com.quasator.icc.download.model.DownloadTaskTableModel;
import com.quasator.icc.download.panel.ITableSelectRowCallBack;
import com.quasator.icc.download.render.DownloadTaskCellRender;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

/**
 * 任务table
 */
public class DownloadTaskTable extends JTable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * The same height goes to the row header as well, so check boxes line up with task rows.
	 */
	private static final int ROW_HEIGHT = 85;//table行高
	
	private DownloadRowHeadTable rowHeadTable = null;
	
	public LeftTopCornor leftTopCornor;//左上角选择框

	/**
	 * Starts with 0 rows and 1 column; row i here holds the tick for view row i of this table.
	 */
	public DefaultTableModel rowHeadTableModel = new DownloadTaskRowHeadTableModel(0, 1);
	
	private ITableSelectRowCallBack tableSelectRowCallback;
	
	/**
	 * super(model) must come first because init looks up the first column by name from the model.
	 */
	public DownloadTaskTable(DownloadTaskTableModel model,ITableSelectRowCallBack tableSelectRowCallback) {
		super(model);
		this.tableSelectRowCallback = tableSelectRowCallback;
		init();
		initEvent();
	}

	public void init() {
		rowHeadTable = new DownloadRowHeadTable(rowHeadTableModel);
		leftTopCornor = new LeftTopCornor();
		this.getColumnModel().setColumnMargin(0);
		// JTable.getColumn throws IllegalArgumentException if the model's first column name is not
		// a column identifier.
		TableColumn column = this.getColumn(((DownloadTaskTableModel)this.getModel()).getFirstColumnName());
		column.setCellRenderer(new DownloadTaskCellRender());
		column.setPreferredWidth(120);
		setTableRowHeight(ROW_HEIGHT);
		// Must run after leftTopCornor is created, since setTableHeadHeight also sizes the
		// corner's row.
		setTableHeadHeight(ValueConstance.JTABLE_HEADER_HEIGHT);
	}

	public void initEvent() {
		TableSelectionListener tablelistener = new TableSelectionListener(this);
		this.getSelectionModel().addListSelectionListener(tablelistener);
		this.rowHeadTable.addMouseListener(new DownloadTaskRowHeadTableMouseListener(rowHeadTable, this , leftTopCornor));
		this.leftTopCornor.addMouseListener(new LeftTopCornorTableMouseListener(this));
		this.addMouseListener(new DownloadTaskTableMouseListener(this));
	}

	//设置table标题头
	@Override
	public JTableHeader getTableHeader() {
		// The header settings are reapplied on every call, including the two calls inside
		// setTableHeadHeight.
		JTableHeader header = super.getTableHeader();
		header.setReorderingAllowed(false);// 设置列不可拖动
		((DefaultTableCellRenderer)header.getDefaultRenderer()).setHorizontalAlignment(SwingConstants.LEFT);
		header.setBackground(new Color(175, 175, 175));
		return header;
	}

	public JTable getRowHeadTable() {
		return rowHeadTable;
	}

	public JTable getLeftTopCornor() {
		return leftTopCornor;
	}

	public void setTableRowHeight(int height) {
		this.setRowHeight(height);
		this.rowHeadTable.setRowHeight(height);
	}

	public void setTableHeadHeight(int height) {
		// Keeps the header's width and replaces only its height; the corner's single row gets the
		// same height so it lines up with the header.
		this.getTableHeader().setPreferredSize(new Dimension(this.getTableHeader().getPreferredSize().width, height));
		leftTopCornor.setRowHeight(height);
	}

	public void setSelected(int row) {
		rowHeadTable.setValueAt(true, row, 0);
	}

	/**
	 * Ticks and row-header selection are cleared first so rows no longer selected lose their tick.
	 * The corner is ticked only when the count matches the row count: 5 of 5 ticks it, 4 of 5
	 * clears it, and an empty table with no selection also ticks it.
	 */
	public void setSelected(int[] rows) {
		rowHeadTable.clearSelected();
		rowHeadTable.clearSelection();
		for(int i = 0;i < rows.length;i++) {
			this.setSelected(rows[i]);
		}
		if(rows.length == this.getRowCount()) {
			leftTopCornor.setValueAt(true, 0, 0);
			leftTopCornor.selectAll();
		} else {
			leftTopCornor.setValueAt(false, 0, 0);
			leftTopCornor.clearSelection();
		}
	}

	/**
	 * 获得table的实际数据的行号
	 */
	public int[] getRealRows() {
		// Converts view indices to model indices, so a sorted view's first row may map to model
		// row 3.
		int[] rows = this.getSelectedRows();
		int[] result = new int[rows.length];
		for(int i = 0;i < result.length;i++) {
			result[i] = this.convertRowIndexToModel(rows[i]);
		}
		return result;
	}
	
	@Override
	public String getToolTipText(MouseEvent e) {
		String tip = null;
		Point p = e.getPoint();
		int rowIndex = rowAtPoint(p);
		int colIndex = columnAtPoint(p);
		int realColumnIndex = convertColumnIndexToModel(colIndex);
		// rowAtPoint gives -1 below the last row; only model column 0, whose cells hold
		// DownloadTaskInfo, shows the task name.
		if (realColumnIndex == 0 && rowIndex > -1) {//第一列显示tooltip
			DownloadTaskInfo downloadInfo = (DownloadTaskInfo) getValueAt(rowIndex, colIndex);
			tip = downloadInfo.getTaskName();
		} else {
			return "";
		}
		return tip;
	}
	
	class TableSelectionListener implements ListSelectionListener {

		private DownloadTaskTable dataTable = null;

		public TableSelectionListener(DownloadTaskTable dataTable) {
			this.dataTable = dataTable;
		}

		@Override
		public void valueChanged(ListSelectionEvent e) {
			// Skipping adjusting events means a drag selection is handled once, when it ends.
			if(e.getValueIsAdjusting()) {
				return;
			}
			int[] rows = dataTable.getSelectedRows();
			dataTable.setSelected(rows);
			// The callback receives view indices, not the model indices getRealRows would give.
			tableSelectRowCallback.selectRows(rows);		
		}
	}
	
	class LeftTopCornorTableMouseListener extends MouseAdapter {

		private DownloadTaskTable dataTable = null;

		public LeftTopCornorTableMouseListener(DownloadTaskTable dataTable) {
			this.dataTable = dataTable;
		}

		@Override
		public void mouseReleased(MouseEvent event) {
			// Selecting all rows here also fires TableSelectionListener, which then ticks each row
			// and the corner.
			// The corner's model is not editable, so the click itself toggles the check box.
			leftTopCornor.setValueAt(!(Boolean) leftTopCornor.getValueAt(0, 0), 0, 0);
			// The value read back is the state just set, so true means select every row.
			if ((Boolean) leftTopCornor.getValueAt(0, 0)) {// 左上角点击被选中
				dataTable.selectAll();
				rowHeadTable.selectAll();
			} else {
				dataTable.clearSelection();
				leftTopCornor.clearSelection();
				rowHeadTable.clearSelection();
			}
		}
	}
	
}

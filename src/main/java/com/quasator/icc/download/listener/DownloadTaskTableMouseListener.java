/*
 * Opens a task's store folder in the system file manager when the user clicks the open-location
 * area drawn in a task table cell. The hit test prepares the cell's renderer component, asks the
 * TaskTableCellPanel for its open-position rectangle, and checks the click against it. The hit
 * indices are kept in fields so mouseClicked can read the task. A folder that does not exist shows
 * a message, and nothing happens where Desktop is not supported.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.panel.TaskTableCellPanel;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class DownloadTaskTableMouseListener extends MouseAdapter{
	
	private JTable table;
	
	public DownloadTaskTableMouseListener(JTable table) {
		this.table = table;
	}

	/**
	 * These are the indices of the last hit test, set to -1 when the point is outside any cell or
	 * outside the open area.
	 */
	private int hitColumnIndex = -1, hitRowIndex = -1;
	
	@Override
	public void mouseClicked(MouseEvent e) {
		Point p = e.getPoint();
		if(checkIfClickOpenPosition(p)) {
			DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) table.getValueAt(hitRowIndex, hitColumnIndex);
			try {
				if(Desktop.isDesktopSupported()) {
					File file = new File(downloadTaskInfo.getStoreDirector());
					// An IOException from Desktop.open is only printed, and no dialog is shown for
					// it.
					if(file.exists()) {
						Desktop.getDesktop().open(new File(downloadTaskInfo.getStoreDirector()));
					}else {
						JOptionPane.showMessageDialog(table, "所在位置" + file.getAbsolutePath() + "不存在");
					}
					
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		
	}
	
	protected boolean checkIfClickOpenPosition(Point p) {
		hitColumnIndex = table.columnAtPoint(p);
		hitRowIndex = table.rowAtPoint(p);
		if(hitColumnIndex == -1 || hitRowIndex == -1) {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		TableCellRenderer cellRenderer = table.getCellRenderer(hitRowIndex, hitColumnIndex);
		Component component = table.prepareRenderer(cellRenderer, hitRowIndex, hitColumnIndex);
		Rectangle openPositionRect = ((TaskTableCellPanel) component).getOpenPositionRect();
		// A null rectangle means the cell draws no open area. The method returns false here
		// without resetting the indices, which mouseClicked then ignores.
		if(openPositionRect == null) {
			return false;
		}
		Rectangle cellRect = table.getCellRect(hitRowIndex, hitColumnIndex, false);
		// Converts p to coordinates from the cell's top right corner, the frame the panel's rect
		// uses; p itself is changed.
		p.translate(-cellRect.x - cellRect.width, -cellRect.y);
		// Because x is measured from the cell's right edge, for example a cell at x=0 with width
		// 300 and a click at x=280 gives x=-20, so the panel's rectangle is expected to have a
		// negative x.
		if(openPositionRect.contains(p)) {
			return true;
		}else {
			hitColumnIndex = -1;
			hitRowIndex = -1;
			return false;
		}
		
	}
	
}

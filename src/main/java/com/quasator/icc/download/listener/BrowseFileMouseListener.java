/*
 * Makes a JLabel behave like a link to a folder. Entering the label shows the text in the
 * configured colour with a hand cursor, and leaving shows it as an anchor again. Clicking opens
 * filePath with the desktop's handler. The three setters must run before any events arrive.
 */
package com.quasator.icc.download.listener;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JLabel;

import org.apache.log4j.Logger;

/**
 * A link label: hovering shows its text in its colour, clicking opens the folder.
 */
public class BrowseFileMouseListener extends MouseAdapter {

	private static Logger logger = Logger.getLogger(BrowseFileMouseListener.class);

	private String text;

	private String filePath;

	private String color;

	@Override
	public void mouseClicked(MouseEvent e) {
		// An IOException from the desktop handler is only logged; the label stays as it is.
		try {
			Desktop.getDesktop().open(new File(filePath));
		} catch (IOException ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
		// The event source is cast to JLabel, so adding this listener to another component type
		// throws ClassCastException on hover.
		JLabel label = (JLabel) e.getSource();
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		label.setText("<html><font color=\"" + color + "\">" + text + "</font></html>");
	}

	@Override
	public void mouseExited(MouseEvent e) {
		((JLabel) e.getSource()).setText("<html><a href=\"\"><font>" + text + "</font></a></html>");
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setColor(String color) {
		this.color = color;
	}
}

/*
 * Lets a frame be dragged by its content: a press records the pointer's screen position, and each
 * drag moves the frame by the change since the previous event.
 */
package com.quasator.icc.download.listener;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

public class MoveWindowListener extends MouseAdapter {

	private JFrame frame;
	private Point lastPoint = null;

	public MoveWindowListener(JFrame mfrm) {
		this.frame = mfrm;
	}

	public void mousePressed(MouseEvent e) {
		lastPoint = e.getLocationOnScreen();
	}

	public void mouseDragged(MouseEvent e) {
		Point lastPointNow = e.getLocationOnScreen();
		int dx = lastPointNow.x - lastPoint.x;
		int dy = lastPointNow.y - lastPoint.y;
		Rectangle mfrmRect = frame.getBounds();
		mfrmRect.x += dx;
		mfrmRect.y += dy;
		frame.setBounds(mfrmRect);
		// Updating the reference makes each move incremental, e.g. press at (100,100), drag to
		// (110,95): the frame shifts 10 right and 5 up.
		lastPoint = lastPointNow;
	}
}

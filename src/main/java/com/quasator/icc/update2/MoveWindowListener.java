/*
 * Lets a frame without a title bar be dragged with the mouse, moving it by each on-screen offset
 * since the previous mouse event.
 */
package com.quasator.icc.update2;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;

public class MoveWindowListener extends MouseAdapter{
	
	private JFrame frame;
	private Point lastPoint = null;
	
	public MoveWindowListener(JFrame frame) {
		this.frame = frame;
	}
	
	@Override
	public void mousePressed(MouseEvent e) {
		lastPoint = e.getLocationOnScreen();
	}
	
	@Override
	public void mouseDragged(MouseEvent e) {
		Point newPoint = e.getLocationOnScreen();
		// Needs mousePressed to have set lastPoint first. For example, a press at (100,100) then a
		// drag to (110,95) moves the frame 10 pixels right and 5 pixels up.
		int offsetX = newPoint.x - lastPoint.x;
		int offsetY = newPoint.y - lastPoint.y;
		Rectangle frameBounds = frame.getBounds();
		frameBounds.x+=offsetX;
		frameBounds.y+=offsetY;
		frame.setBounds(frameBounds);
		// Each drag step is measured from the last event, not from the original press.
		lastPoint = newPoint;
		
	}
}

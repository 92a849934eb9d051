/*
 * Builds a table cell panel with a checkbox near the top-left and a triangle icon label near the
 * bottom-left. The checkbox tick and the background color follow whether the row is selected.
 * After the children are painted, a gray line is drawn along the right edge. Two fixed rectangles,
 * set apart from the layout constraints, are exposed through getters.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.util.ConfigConstants;
import com.quasator.icc.util.SwingUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.border.EmptyBorder;

/**
 * 前面带CheckBox的Panel
 *
 */
public class TaskCheckCellPanel extends JPanel {
	
	private static final long serialVersionUID = 1L;
	private JCheckBox checkBox = null;
	private JLabel selectLabel = null;
	private SpringLayout springLayout = new SpringLayout();
	private Rectangle checkBoxRect;
	private Rectangle sanjiaoRect;
	
	public TaskCheckCellPanel(JTable rowTable,boolean isSelected,boolean isEdit,int row) {
        this.checkBox = new JCheckBox();
        this.setLayout(springLayout);
        this.add(this.checkBox);
        this.checkBox.setOpaque(true);
        // The selected state sets both the highlight colors and the checkbox tick, so the box is
        // checked exactly when the row is selected.
        if (isSelected) {
        	this.checkBox.setBackground(ConfigConstants.TABLE_SELECTED_COLOR);
        	this.checkBox.setForeground(Color.black);
			this.setBackground(new Color(0xff, 0xf2, 0xd1));
		}else{
			this.checkBox.setBackground(Color.white);
        	this.checkBox.setForeground(Color.black);
        	this.setBackground(Color.white);
		}
        if (isEdit) {
            this.checkBox.setBorder(new EmptyBorder(0, 0, 0, 0));
        }
        this.checkBox.setSelected(isSelected);
        
        springLayout.putConstraint(SpringLayout.WEST, this.checkBox, 13, SpringLayout.WEST, this);
        springLayout.putConstraint(SpringLayout.NORTH, this.checkBox, 16, SpringLayout.NORTH, this);
        // This rectangle is a constant, not read back from the laid-out checkbox, so changing the
        // constraints above does not move it.
        checkBoxRect = new Rectangle(12, 16, 16, 12);
        
        ImageIcon sjIcon = SwingUtils.getImageIcon("sanjiao.png");
        selectLabel = new JLabel(sjIcon);
        this.add(selectLabel);
       
        springLayout.putConstraint(SpringLayout.WEST, selectLabel, 5, SpringLayout.WEST, this);
        // The negative offset anchors the label's bottom edge 10 pixels above the panel's bottom
        // edge.
        springLayout.putConstraint(SpringLayout.SOUTH, selectLabel, -10, SpringLayout.SOUTH, this);
        
        sanjiaoRect = new Rectangle(11, 52, 16, 14);
    }
	
	
	@Override
	public void paint(Graphics g) {
		// Drawing after super.paint puts the divider line on top of the children; x = width - 1 is
		// the last pixel column inside the panel.
		super.paint(g);
		g.setColor(new Color(175,175,175));
		g.drawLine(getWidth()-1, 0, getWidth()-1, getHeight());
	}


	public JCheckBox getCheckBox() {
		return checkBox;
	}


	/**
	 * Only the field is replaced; the checkbox already added to the panel stays in place.
	 */
	public void setCheckBox(JCheckBox checkBox) {
		this.checkBox = checkBox;
	}


	public Rectangle getCheckBoxRect() {
		return checkBoxRect;
	}


	public Rectangle getSanjiaoRect() {
		return sanjiaoRect;
	}
}

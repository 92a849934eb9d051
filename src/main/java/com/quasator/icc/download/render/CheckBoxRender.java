/*
 * Shows list entries, as in the uploader combo box, by e-mail when the value is a SubUser. Any
 * other value, such as a plain string, is passed through unchanged. The default renderer does the
 * drawing.
 */
package com.quasator.icc.download.render;

import com.quasator.icc.download.bean.SubUser;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * 上传者下拉框: shows each SubUser by its e-mail.
 */
public class CheckBoxRender extends DefaultListCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		Object text = value instanceof SubUser ? ((SubUser) value).getEmail() : value;
		return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
	}
}

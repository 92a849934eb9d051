package com.quasator.icc.bean;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A text field that takes at most max characters: text that would make it longer is not taken.
 */
public class FixedLengthTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public FixedLengthTextField(int max) {
		this(null, max);
	}

	public FixedLengthTextField(String text, final int max) {
		super(new PlainDocument() {

			private static final long serialVersionUID = 1L;

			@Override
			public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
				if (str != null && getLength() + str.length() <= max) {
					super.insertString(offs, str, a);
				}
			}
		}, text, 0);
	}
}

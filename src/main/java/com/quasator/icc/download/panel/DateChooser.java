/*
 * A popup calendar bound to a text field, which registerDateChoose builds once per field and opens
 * on each mouse release. showPopup parses the field's text to pick a month. showMonth then
 * rebuilds the grid of weekday headers, blank lead cells and day buttons. A day button writes its
 * date back to the field and hides the popup. The month field keeps the shown month's first day so
 * the arrow buttons can step from it.
 */
package com.quasator.icc.download.panel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * 日期选择: clicking a registered field opens a month under it; clicking a day writes it into the
 * field as yyyy-MM-dd.
 */
public class DateChooser extends JPanel {

	private static final long serialVersionUID = 1L;

	private static final String[] WEEK_DAYS = { "一", "二", "三", "四", "五", "六", "日" };

	private JTextField dateField;

	private JPopupMenu popup = new JPopupMenu();

	private JLabel monthLabel = new JLabel("", JLabel.CENTER);

	private JPanel daysPanel = new JPanel(new GridLayout(0, 7));

	/**
	 * First day of the month shown.
	 */
	private LocalDate month;

	/**
	 * Each call makes a new chooser and listener, so registering one field twice adds a second
	 * chooser to it.
	 */
	public static void registerDateChoose(JTextField dateField) {
		final DateChooser dateChooser = new DateChooser(dateField);
		dateField.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				dateChooser.showPopup();
			}
		});
	}

	private DateChooser(JTextField dateField) {
		super(new BorderLayout());
		this.dateField = dateField;
		JButton previousBtn = new JButton("<");
		previousBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// month is set by showMonth before the popup is first shown, so the arrows never
				// step from null.
				showMonth(month.minusMonths(1));
			}
		});
		JButton nextBtn = new JButton(">");
		nextBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMonth(month.plusMonths(1));
			}
		});
		JPanel headPanel = new JPanel(new BorderLayout());
		headPanel.add(previousBtn, BorderLayout.WEST);
		headPanel.add(monthLabel, BorderLayout.CENTER);
		headPanel.add(nextBtn, BorderLayout.EAST);
		add(headPanel, BorderLayout.NORTH);
		add(daysPanel, BorderLayout.CENTER);
		// The panel lives inside the popup, so popup.pack in showMonth sizes the popup to the
		// current grid.
		popup.add(this);
	}

	/**
	 * Opens at the field's month, or at this month when the field holds no date.
	 */
	private void showPopup() {
		LocalDate date;
		try {
			// LocalDate.parse takes yyyy-MM-dd, the same form date.toString writes, so a picked
			// date reopens at its month; empty or other text falls back to today.
			date = LocalDate.parse(dateField.getText());
		} catch (DateTimeParseException e) {
			date = LocalDate.now();
		}
		showMonth(date.withDayOfMonth(1));
		// x 0 and y equal to the field's height place the popup just below the field's left edge.
		popup.show(dateField, 0, dateField.getHeight());
	}

	private void showMonth(LocalDate firstDay) {
		month = firstDay;
		monthLabel.setText(firstDay.getYear() + "年" + firstDay.getMonthValue() + "月");
		daysPanel.removeAll();
		for (String weekDay : WEEK_DAYS) {
			daysPanel.add(new JLabel(weekDay, JLabel.CENTER));
		}
		// Monday is 1, so a month starting on a Wednesday leaves two cells empty.
		for (int i = 1; i < firstDay.getDayOfWeek().getValue(); i++) {
			daysPanel.add(new JLabel());
		}
		// lengthOfMonth follows leap years: February 2024 starts on a Thursday, so it gets three
		// blank cells and then buttons 1 to 29.
		for (int day = 1; day <= firstDay.lengthOfMonth(); day++) {
			// Each button captures its own final date, so its listener writes that day rather than
			// the loop's last one.
			final LocalDate date = firstDay.withDayOfMonth(day);
			JButton dayBtn = new JButton(String.valueOf(day));
			dayBtn.setMargin(new Insets(1, 1, 1, 1));
			dayBtn.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dateField.setText(date.toString());
					popup.setVisible(false);
				}
			});
			daysPanel.add(dayBtn);
		}
		// removeAll alone leaves the old size and drawing, so pack, revalidate and repaint make
		// the popup resize and show the new grid.
		popup.pack();
		popup.revalidate();
		popup.repaint();
	}
}

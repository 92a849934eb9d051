/*
 * Runs the query step of task creation: it checks the conditions taken from the create-task panel,
 * counts matching videos over the network on a background thread, and draws the outcome into the
 * panel's find-result panel. Both buttons go off when a query starts; the query button comes back
 * on every path, while the add-task button is turned on only for a count from 1 to 1000.
 * showResultTip, showQueryingTip and showNoResultTip each clear the result panel and rebuild it
 * under its SpringLayout, so as Swing requires they belong on the event thread.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.constance.ColorConstance;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.util.EncodeHtml;
import com.quasator.icc.key.UserKey;
import com.quasator.icc.util.StringUtils;
import com.quasator.icc.util.SwingUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.SwingUtilities;
import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.log4j.Logger;

public class FindTaskBtnActionListenner implements ActionListener {

	private Logger logger = Logger.getLogger(FindTaskBtnActionListenner.class);

	private CreateTaskPanel taskPanel;

	public FindTaskBtnActionListenner(CreateTaskPanel panel) {
		this.taskPanel = panel;
	}

	public void actionPerformed(ActionEvent e) {
		final JButton button = (JButton)e.getSource();
		button.setEnabled(false);
		// Stays off until a count succeeds; the time-check return and the network-error path below
		// leave it disabled.
		this.taskPanel.addTaskBtn.setEnabled(false);

		// One object shared by this handler, the worker thread and the event-thread runnables,
		// which read and update it in turn.
		final DownloadTaskInfo taskInfo = this.taskPanel.createDownloadTaskInfo();

		// String comparison, so it orders correctly only when both times use the same fixed-width
		// format. A blank end leaves the range open.
		if (!StringUtils.isBlank(taskInfo.getEndTime()) && taskInfo.getStartTime().compareTo(taskInfo.getEndTime()) > 0) {
			taskPanel.showTip("<html><font color=\"red\">开始时间不能大于结束时间</font></html>");
			button.setEnabled(true);
			return;
		}
		taskPanel.showTip("<html>查询中......(合理缩小范围有利于查询提速哦)</html>");
		// The network count runs off the calling thread, so the button handler returns at once; what
		// it shows goes back to the event thread.
		Thread thread = new Thread() {
			@Override
			public void run() {
				int totalCount = 0;
				try {
					// On an IOException the query ends with a network-interrupted retry tip, only
					// the query button is re-enabled, and the thread stops.
					totalCount = DownloadAPI.countVideos(taskInfo, UserKey.getInstance().getUserId());
				} catch (IOException ioEx) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							taskPanel.showTip("<html><font color=\"red\">网络中断，请重试(合理缩小范围有利于查询提速哦)</font></html>");
							button.setEnabled(true);
						}
					});
					return;
				}
				// Stored before the runnable is posted, so showResultTip reads this count; count
				// is a final copy because the anonymous runnable must capture a final local.
				taskInfo.setVideoNums(totalCount);
				final int count = totalCount;
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						// 单次查询最多允许1000条
						boolean findSuccess = count <= 1000;
						showResultTip(taskInfo, findSuccess);
						// A count over 1000 still shows, but in red with the limit message; zero
						// passes as success for the tip yet keeps add-task off. E.g. 1200 gives
						// the red tip, 0 the blue tip with add-task off, 50 enables add-task.
						if (findSuccess && count > 0) {
							taskPanel.addTaskBtn.setEnabled(true);
						}
						button.setEnabled(true);
					}
				});
			}
		};
		thread.start();
	}

	/**
	 * Rebuilds the result panel: a styled text pane with the count, a one-pixel separator, a
	 * heading, then one label per query condition. Each label sits 30 px from the west edge and 10
	 * px below the component before it, so the NORTH constraints form a chain; inserting a label
	 * means re-pointing the next one's constraint.
	 */
	public void showResultTip(DownloadTaskInfo taskInfo, boolean findSuccess) {
		// {0} is the condition name, {1} its value and {2} the hex colour; e.g. 标题包含, abc, #2973c7
		// gives 标题包含:[<font color="#2973c7">abc</font>]; inside the grey div.
		final String FORMAT = "<html><div style=\"color:#333333;\">{0}:[<font color=\"{2}\">{1}</font>];</div></html>";

		String resultFontColor = null;
		Color resultColor = null;
		String[] text = null;

		if (findSuccess) {
			// The hex string colours the HTML labels and the Color colours the text pane, so both
			// must match: 41,115,199 is 0x29,0x73,0xc7.
			resultFontColor = "#2973c7";
			resultColor = new Color(41, 115, 199);
			text = new String[] { "本次查询出符合条件视频：", "" + taskInfo.getVideoNums(), "条", "" };
		} else {
			resultFontColor = "#FF0000";
			resultColor = Color.RED;
			text = new String[] { "本次查询出符合条件视频：", "" + taskInfo.getVideoNums(), "条\n", "超过单次最大限制1000条，请修改条件缩小查询范围" };
		}

		// Style names parallel to text: only the count at index 1 uses resultColor; both arrays
		// need four entries.
		String[] textName = { "regular", "resultColor", "regular", "regular" };

		JPanel resultPanel = this.taskPanel.getFindResultPanel();
		resultPanel.removeAll();
		// Create the text pane and configure it.
		SpringLayout layout = (SpringLayout) resultPanel.getLayout();

		JTextPane textPane = new JTextPane();
		StyledDocument doc = textPane.getStyledDocument();
		// Initialize some styles.
		Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);

		// regular resolves through def, so the font, size and colour set on def just after still
		// reach it; resultColor in turn inherits from regular and overrides only the foreground.
		Style regular = doc.addStyle("regular", def);
		StyleConstants.setFontFamily(def, "微软雅黑");
		StyleConstants.setFontSize(def, 12);
		StyleConstants.setForeground(def, ColorConstance.LABEL_NORMAL);

		Style result = doc.addStyle("resultColor", regular);
		StyleConstants.setForeground(result, resultColor);
		// Load the text pane with styled text.
		try {
			for (int i = 0; i < text.length; i++) {
				// Each piece is appended at the current end of the document, so the text appears
				// in array order.
				doc.insertString(doc.getLength(), text[i], doc.getStyle(textName[i]));
			}
		} catch (BadLocationException ble) {
			logger.error("Couldn't insert initial text into text pane.");
		}

		textPane.setEditable(false);
		resultPanel.add(textPane);
		layout.putConstraint(SpringLayout.WEST, textPane, 29, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, textPane, 1, SpringLayout.NORTH, resultPanel);

		JPanel separatePanel = new JPanel();
		separatePanel.setSize(561, 1);
		separatePanel.setPreferredSize(new Dimension(561, 1));
		separatePanel.setBorder(BorderFactory.createLineBorder(ColorConstance.BORDER_NORMAL, 1));
		resultPanel.add(separatePanel);
		layout.putConstraint(SpringLayout.WEST, separatePanel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, separatePanel, 10, SpringLayout.SOUTH, textPane);

		JLabel conditionsLabel = new JLabel("<html><div style=\"color:#333333;\">当前选择条件:</div></html>");
		conditionsLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(conditionsLabel);
		layout.putConstraint(SpringLayout.WEST, conditionsLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, conditionsLabel, 10, SpringLayout.SOUTH, separatePanel);

		// Condition values are placed inside HTML labels, so they are escaped first.
		String titleName = EncodeHtml.escape(taskInfo.getTitle());
		String titleText = MessageFormat.format(FORMAT, "标题包含", titleName, resultFontColor);
		JLabel titleLabel = new JLabel(titleText);
		titleLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(titleLabel);
		layout.putConstraint(SpringLayout.WEST, titleLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, titleLabel, 10, SpringLayout.SOUTH, conditionsLabel);

		String firstCategoryName = EncodeHtml.escape(taskInfo.getFirstCategoryName());
		String firstCategoryText = MessageFormat.format(FORMAT, "一级分类", firstCategoryName, resultFontColor);
		JLabel firstCategoryLabel = new JLabel(firstCategoryText);
		firstCategoryLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(firstCategoryLabel);
		layout.putConstraint(SpringLayout.WEST, firstCategoryLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, firstCategoryLabel, 10, SpringLayout.SOUTH, titleLabel);

		String secondCategoryName = EncodeHtml.escape(taskInfo.getSecondCategoryName());
		String secondCategoryText = MessageFormat.format(FORMAT, "二级分类", secondCategoryName, resultFontColor);
		JLabel secondCategoryLabel = new JLabel(secondCategoryText);
		secondCategoryLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(secondCategoryLabel);
		layout.putConstraint(SpringLayout.WEST, secondCategoryLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, secondCategoryLabel, 10, SpringLayout.SOUTH, firstCategoryLabel);

		// Has its own pattern because it shows two values, start and end, both in the result
		// colour through {2}.
		String uploadTimeText = MessageFormat.format("<html><div style=\"color:#333333;\">上传时间:[<font color=\"{2}\">{0}</font>至<font color=\"{2}\">{1}</font>];</div></html>", taskInfo.getStartTime(), taskInfo.getEndTime(), resultFontColor);
		JLabel uploadTimeLabel = new JLabel(uploadTimeText);
		uploadTimeLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(uploadTimeLabel);
		layout.putConstraint(SpringLayout.WEST, uploadTimeLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, uploadTimeLabel, 10, SpringLayout.SOUTH, secondCategoryLabel);

		String uploaderName = EncodeHtml.escape(taskInfo.getUploaderName());
		String uploaderText = MessageFormat.format(FORMAT, "上传者", uploaderName, resultFontColor);
		JLabel uploaderLabel = new JLabel(uploaderText);
		uploaderLabel.setPreferredSize(new Dimension(590, 20));
		resultPanel.add(uploaderLabel);
		layout.putConstraint(SpringLayout.WEST, uploaderLabel, 30, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, uploaderLabel, 10, SpringLayout.SOUTH, uploadTimeLabel);
		
		// removeAll and add changed the children, so revalidate runs the layout again and repaint
		// clears what the old labels drew.
		resultPanel.revalidate();
		resultPanel.repaint();
	}

	/**
	 * Replaces the result panel's content with one querying label at the same spot the count text
	 * uses.
	 */
	public void showQueryingTip() {
		final JPanel resultPanel = this.taskPanel.getFindResultPanel();
		resultPanel.removeAll();
		SpringLayout layout = (SpringLayout) resultPanel.getLayout();

		JLabel result = new JLabel("查询中......(合理缩小范围有利于查询提速哦)");
		result.setForeground(ColorConstance.LABEL_WEIGHT);
		result.setPreferredSize(new Dimension(590, 16));
		resultPanel.add(result);
		layout.putConstraint(SpringLayout.WEST, result, 29, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, result, 1, SpringLayout.NORTH, resultPanel);
		
		resultPanel.validate();
		resultPanel.repaint();
	}

	public void showNoResultTip() {
		final JPanel resultPanel = this.taskPanel.getFindResultPanel();
		// The count taken before any removal decides both whether to clear and whether to validate
		// and repaint at the end; a panel that was empty gets its new labels without either call.
		int componentCount = resultPanel.getComponentCount();
		if (componentCount > 0) {
			resultPanel.removeAll();
		}
		SpringLayout layout = (SpringLayout) resultPanel.getLayout();

		JLabel result = new JLabel("本次查询结果数为0条");
		result.setForeground(ColorConstance.LABEL_WEIGHT);
		result.setPreferredSize(new Dimension(590, 16));
		resultPanel.add(result);
		layout.putConstraint(SpringLayout.WEST, result, 29, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, result, 1, SpringLayout.NORTH, resultPanel);

		JLabel bigTip = new JLabel(SwingUtils.getImageIcon("query_tip_bg.png"));
		resultPanel.add(bigTip);
		// The background image sits at a fixed offset, 85 px right and 43 px down from the panel's
		// top-left, under the text label.
		layout.putConstraint(SpringLayout.WEST, bigTip, 85, SpringLayout.WEST, resultPanel);
		layout.putConstraint(SpringLayout.NORTH, bigTip, 43, SpringLayout.NORTH, resultPanel);

		if (componentCount > 0) {
			resultPanel.validate();
			resultPanel.repaint();
		}
	}
}

package com.quasator.icc.download.panel;

import static com.quasator.icc.ClientTestSupport.addTask;
import static com.quasator.icc.ClientTestSupport.answerNextDialog;
import static com.quasator.icc.ClientTestSupport.chooseInNextFileDialog;
import static com.quasator.icc.ClientTestSupport.closedPort;
import static com.quasator.icc.ClientTestSupport.field;
import static com.quasator.icc.ClientTestSupport.findAll;
import static com.quasator.icc.ClientTestSupport.button;
import static com.quasator.icc.ClientTestSupport.findShowing;
import static com.quasator.icc.ClientTestSupport.newFolder;
import static com.quasator.icc.ClientTestSupport.useProxyPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.ClientTestSupport;
import com.quasator.icc.MainWindowFixture;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.frame.LevelFrame;

import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

public class CreateTaskPanelTest extends MainWindowFixture {

	@Before
	public void clearConditions() throws Exception {
		textField("titleField").setText("");
		textField("startTimeField").setText("");
		textField("endTimeField").setText("");
		// Index 0 means no uploader condition. Index 1 is the signed-in account, as the uploader
		// text asserted in the query test shows.
		uploaders().setSelectedIndex(0);
		// Clearing treeNode directly drops any category an earlier test confirmed, without opening
		// the category window.
		createTaskPanel.treeNode = null;
	}

	@Test
	public void categoryConfirmPutsTheChosenNodeIntoThePanelAndCancelKeepsIt() {
		LevelFrame levelFrame = createTaskPanel.levelFrame;
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) levelFrame.tree.getModel().getRoot();
		DefaultMutableTreeNode teaching = (DefaultMutableTreeNode) root.getChildAt(0);
		DefaultMutableTreeNode maths = (DefaultMutableTreeNode) teaching.getChildAt(0);

		chooseCategory(maths);
		levelFrame.confirmBtn.doClick();
		assertFalse(levelFrame.isVisible());
		assertSame(maths, createTaskPanel.treeNode);
		assertEquals("数学", createTaskPanel.levelField.getText());
		DownloadTaskInfo query = createTaskPanel.createDownloadTaskInfo();
		// A second-level node gives only its own id as the query's category ids, along with both
		// level names.
		assertEquals("11", query.getQueryCategoryIds());
		assertEquals("教学视频", query.getFirstCategoryName());
		assertEquals("数学", query.getSecondCategoryName());

		chooseCategory((DefaultMutableTreeNode) root.getChildAt(1));
		// Cancel hides the window but leaves the node and field text from the earlier confirm
		// unchanged.
		levelFrame.cancelBtn.doClick();
		assertFalse(levelFrame.isVisible());
		assertSame(maths, createTaskPanel.treeNode);
		assertEquals("数学", createTaskPanel.levelField.getText());

		chooseCategory(teaching);
		levelFrame.confirmBtn.doClick();
		query = createTaskPanel.createDownloadTaskInfo();
		// A first-level node gives a comma-separated list of ids and an empty second-level name.
		assertEquals("11,12,10", query.getQueryCategoryIds());
		assertEquals("教学视频", query.getFirstCategoryName());
		assertEquals("", query.getSecondCategoryName());
	}

	@Test
	public void dateChooserWritesTheChosenDay() throws Exception {
		JTextField startTimeField = textField("startTimeField");
		// The chooser opens on a mouse release, which release() sends, not on a click.
		release(startTimeField);
		DateChooser dateChooser = findShowing(DateChooser.class).get(0);
		// '<' moves back one month and '1' picks the first day, so the field expects the first day
		// of last month in ISO form, and the chooser closes.
		button(dateChooser, "<").doClick();
		button(dateChooser, "1").doClick();
		assertEquals(LocalDate.now().minusMonths(1).withDayOfMonth(1).toString(), startTimeField.getText());
		assertTrue(findShowing(DateChooser.class).isEmpty());
	}

	@Test
	public void queryShowsTheCountAndTheConditionsAndEnablesDownload() throws Exception {
		textField("titleField").setText("函数");
		uploaders().setSelectedIndex(1);
		final AtomicBoolean offEventThread = new AtomicBoolean();
		ContainerListener recordThread = new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				// compareAndSet only from false, so once any label is added off the event thread
				// the flag stays true.
				offEventThread.compareAndSet(false, !SwingUtilities.isEventDispatchThread());
			}
		};
		createTaskPanel.getFindResultPanel().addContainerListener(recordThread);
		String shown = query();
		// Removed right after the query so later tests don't feed this listener.
		createTaskPanel.getFindResultPanel().removeContainerListener(recordThread);
		assertFalse("the result is shown on the event thread", offEventThread.get());
		assertTrue(shown, shown.contains("本次查询出符合条件视频：2条"));
		assertTrue(shown, shown.contains("标题包含:[<font color=\"#2973c7\">函数</font>]"));
		assertTrue(shown, shown.contains("上传者:[<font color=\"#2973c7\">owner@example.com</font>]"));
		assertTrue(createTaskPanel.addTaskBtn.isEnabled());
	}

	@Test
	public void queryRefusesAStartAfterTheEndMoreThan1000VideosAndANetworkFailure() throws Exception {
		textField("startTimeField").setText("2026-05-01");
		textField("endTimeField").setText("2026-01-01");
		assertTrue(query().contains("开始时间不能大于结束时间"));
		assertFalse(createTaskPanel.addTaskBtn.isEnabled());

		textField("endTimeField").setText("");
		assertTrue("a start alone leaves the end open", query().contains("本次查询出符合条件视频：1条"));

		textField("startTimeField").setText("");
		String shown = query();
		assertTrue(shown, shown.contains("本次查询出符合条件视频：1208条"));
		assertTrue(shown, shown.contains("超过单次最大限制1000条"));
		assertFalse(createTaskPanel.addTaskBtn.isEnabled());

		int port = server.getAddress().getPort();
		// closedPort gives a port nothing listens on, so the query fails with the network message.
		// The finally block restores the server's port for later tests.
		useProxyPort(closedPort());
		try {
			assertTrue(query().contains("网络中断，请重试"));
		} finally {
			useProxyPort(port);
		}
		assertFalse(createTaskPanel.addTaskBtn.isEnabled());
	}

	@Test
	public void queryPlacesEveryLineEvenWhenTheAreaIsLaidOutBetweenTwoLabels() throws Exception {
		final JPanel resultPanel = createTaskPanel.getFindResultPanel();
		// As the event thread may do: a layout right after a label is added, before its place is set.
		ContainerListener layoutOnAdd = new ContainerAdapter() {
			@Override
			public void componentAdded(ContainerEvent e) {
				// Forces a layout inside each add, before the new label's place is set, to test
				// that every line still ends up in its own place.
				resultPanel.validate();
			}
		};
		resultPanel.addContainerListener(layoutOnAdd);
		int port = server.getAddress().getPort();
		try {
			query();
			JLabel uploader = labelShowing("上传者");
			assertTrue(uploader.getY() > labelShowing("上传时间").getY());
			// Condition lines start at x 30, while the network message alone starts at 29, and the
			// uploader line sits below the time line.
			assertEquals(30, uploader.getX());

			useProxyPort(closedPort());
			query();
			assertEquals(29, labelShowing("网络中断").getX());
		} finally {
			useProxyPort(port);
			resultPanel.removeContainerListener(layoutOnAdd);
		}
	}

	@Test
	public void chooseFolderPutsTheChosenFolderIntoTheField() throws Exception {
		File folder = newFolder();
		// Armed before the click because the file dialog is modal. The future gives the text the
		// dialog showed, checked below.
		Future<String> chooser = chooseInNextFileDialog(folder);
		((JButton) field(createTaskPanel, "chooseFolderBtn")).doClick();
		assertEquals("请选择下载文件存放目录", chooser.get());
		assertEquals(folder.getAbsolutePath(), createTaskPanel.getDownloadDirectory());
	}

	@Test
	public void addTaskSavesTheVideoListAndAddsTaskNToDownloading() throws Exception {
		File folder = newFolder();
		uploaders().setSelectedIndex(1);
		// Uploader index 1 together with this title narrows the result to the two videos counted
		// below. The date range is left empty.
		DownloadTaskInfo task = addTask(createTaskPanel, "函数", "", folder);

		assertEquals(1, downloadingPanel.downloadTaskTableModel.getRowCount());
		// The task name is the fixed prefix followed by the task's own id.
		assertEquals("任务" + task.getTaskId(), task.getTaskName());
		assertEquals(2, task.getVideoNums());
		assertEquals(folder.getPath(), task.getStoreDirector());
		assertTrue(new File("data/downloadingTasks.json").isFile());
		assertEquals(2, DownloadVideosJsonUtils.getDownloadVideosInfos(task.getTaskId()).size());
		// Adding the task disables the button again.
		assertFalse(createTaskPanel.addTaskBtn.isEnabled());
	}

	@Test
	public void addTaskRefusesABlankFolderAndAFile() throws Exception {
		textField("titleField").setText("函数");
		// A query runs first, so the button is enabled before each refusal is tried.
		query();
		textField("directoryPathField").setText("");
		// The answer is armed before the click because the message dialog is modal. The future
		// yields the message text.
		Future<String> message = answerNextDialog(JOptionPane.OK_OPTION);
		createTaskPanel.addTaskBtn.doClick();
		assertEquals("请选择下载位置", message.get());
		// A refused add leaves the button enabled, so the user can fix the folder and try again.
		assertTrue(createTaskPanel.addTaskBtn.isEnabled());

		File file = new File(newFolder(), "f");
		file.createNewFile();
		// A path that exists but is a file gets its own message, separate from the blank case.
		textField("directoryPathField").setText(file.getPath());
		message = answerNextDialog(JOptionPane.OK_OPTION);
		createTaskPanel.addTaskBtn.doClick();
		assertEquals("请选择正确的下载位置目录，不能是文件", message.get());
		assertTrue(createTaskPanel.addTaskBtn.isEnabled());
	}

	/**
	 * Opens the category window by releasing the mouse on the level field and selects the node.
	 * The caller still has to click confirm or cancel.
	 */
	private static void chooseCategory(DefaultMutableTreeNode node) {
		release(createTaskPanel.levelField);
		assertTrue(createTaskPanel.levelFrame.isVisible());
		createTaskPanel.levelFrame.tree.setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Clicks 查询 and gives the result area's text once the query has ended.
	 */
	private static String query() throws Exception {
		// Joins the text of every text pane, then every label, in the result area. The assertions
		// use contains, so the order only affects failure messages.
		ClientTestSupport.query(createTaskPanel);
		StringBuilder shown = new StringBuilder();
		for (JTextPane textPane : findAll(createTaskPanel.getFindResultPanel(), JTextPane.class)) {
			shown.append(textPane.getText());
		}
		for (JLabel label : findAll(createTaskPanel.getFindResultPanel(), JLabel.class)) {
			shown.append(label.getText());
		}
		return shown.toString();
	}

	/**
	 * The result area's label holding text, once the event thread has laid the area out.
	 */
	private static JLabel labelShowing(String text) throws Exception {
		// Two empty invokeAndWait rounds drain the event queue twice, so a layout queued during
		// the first round has also run before positions are read.
		for (int i = 0; i < 2; i++) {
			SwingUtilities.invokeAndWait(() -> { });
		}
		for (JLabel label : findAll(createTaskPanel.getFindResultPanel(), JLabel.class)) {
			if (label.getText().contains(text)) {
				return label;
			}
		}
		// Reached only when no label in the area contains the text.
		throw new AssertionError("no label with " + text);
	}

	private static void release(JTextField field) {
		// A synthetic release at (5,5) with a click count of 1 is the event that opens the pop-ups
		// on these fields.
		field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 5, 5, 1, false));
	}

	private static JTextField textField(String name) throws ReflectiveOperationException {
		return field(createTaskPanel, name);
	}

	private static JComboBox<?> uploaders() throws ReflectiveOperationException {
		return field(createTaskPanel, "comboBoxUploader");
	}
}

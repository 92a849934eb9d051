/*
 * Drives downloads in the logged-in main window that MainWindowFixture supplies. Each test adds a
 * task with addTask and then follows the same DownloadTaskInfo and DownloadVideoInfo objects the
 * client holds, whose status and count fields change while the download threads run. Progress is
 * watched by polling those fields or through waitFor and waitUntilFinished. The window tests pause
 * the task right after adding it, so rows, buttons and the video list can be checked while nothing
 * changes. Ids held by the video objects go through DES.IDDecrypt before being compared or put
 * into a store URL.
 */
package com.quasator.icc.download.thread;

import static com.quasator.icc.ClientTestSupport.addTask;
import static com.quasator.icc.ClientTestSupport.answerNextDialog;
import static com.quasator.icc.ClientTestSupport.closedPort;
import static com.quasator.icc.ClientTestSupport.newFolder;
import static com.quasator.icc.ClientTestSupport.useProxyPort;
import static com.quasator.icc.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.MainWindowFixture;
import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.frame.DownloadVideosFrame;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.key.UserKey;
import com.quasator.icc.util.DES;
import com.quasator.upfile.util.Hashlib;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.junit.Test;

public class DownloadTest extends MainWindowFixture {

	@Test
	public void aTaskDownloadsThreeVideosAtOnceChecksEachAndEndsPartlyFailedWhenOneCannotBeServed() throws Exception {
		// Collects every complete count the downloading row showed, as seen through table model
		// events.
		final Set<Integer> shownCounts = new HashSet<Integer>();
		TableModelListener rowListener = new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				// Only UPDATE events on a row that still exists count. A structure change reports
				// the header row, -1, and the row may already be gone once the task has moved on.
				if (e.getType() == TableModelEvent.UPDATE && e.getFirstRow() >= 0
						&& e.getFirstRow() < downloadingPanel.downloadTaskTableModel.getRowCount()) {
					shownCounts.add(((DownloadTaskInfo) downloadingPanel.downloadTaskTableModel.getValueAt(e.getFirstRow(), 0)).getCompleteNums());
				}
			}
		};
		downloadingPanel.downloadTaskTableModel.addTableModelListener(rowListener);
		File folder = newFolder();
		final DownloadTaskInfo task = addTask(createTaskPanel, "", "2026-01-01", folder);
		assertEquals(8, task.getVideoNums());
		final Collection<DownloadVideoInfo> videos = DownloadVideosJsonUtils.getDownloadVideosInfos(task.getTaskId()).values();
		int mostAtOnce = 0;
		// Samples, every 20 ms, how many of the task's videos are downloading at once and keeps
		// the highest count. Asserting exactly 3 needs a sample that caught three and none that
		// ever caught four.
		while (!isFinished(task)) {
			int atOnce = 0;
			for (DownloadVideoInfo video : videos) {
				atOnce += video.getStatus() == DownloadVideoInfo.STATUS_DOWNLOADING ? 1 : 0;
			}
			mostAtOnce = Math.max(mostAtOnce, atOnce);
			Thread.sleep(20);
		}
		// Removed before the asserts, so tasks added later on this panel do not feed the set.
		downloadingPanel.downloadTaskTableModel.removeTableModelListener(rowListener);

		assertEquals("maxDownloadNum", 3, mostAtOnce);
		// A count of 4 of 8 was shown while the task ran, so the row is refreshed as each video
		// ends, not only when the task ends.
		assertTrue("the row showed counts while running: " + shownCounts, shownCounts.contains(4));
		assertEquals(3, task.getStatus());
		assertEquals("部分失败", task.getDisplayStatus());
		// Seven served videos plus the failed one make 8; the failure counts as complete too.
		assertEquals(8, task.getCompleteNums());
		assertEquals(1, task.getFailureNums());
		for (DownloadVideoInfo video : videos) {
			// The one video that cannot be served, recognised by its decrypted id.
			if ("V1007".equals(DES.IDDecrypt(video.getId()))) {
				assertEquals(DownloadVideoInfo.STATUS_FAILURE, video.getStatus());
			} else {
				assertEquals(DownloadVideoInfo.STATUS_SUCCESS, video.getStatus());
				// Each served file matches its md5 and lies directly in the chosen folder, not in
				// a sub-folder.
				assertEquals(video.getMd5(), Hashlib.md5(new File(video.getFilePath())));
				assertEquals(folder, new File(video.getFilePath()).getParentFile());
			}
		}
	}

	@Test
	public void aPartialFileIsResumedAndAllVideosDoneEndsAsSuccess() throws Exception {
		DownloadTaskInfo query = new DownloadTaskInfo();
		query.setTitle("函数");
		// The first video that select returns for 函数; the task below uses the same title, so it
		// includes this video.
		DownloadVideoInfo first = DownloadAPI.select(query, UserKey.getInstance().getUserId()).get(0);
		byte[] bytes;
		// The whole video, fetched straight from its store URL outside the client, gives the full
		// length to compare against.
		try (InputStream in = new URL("http://store.media.example/video/" + DES.IDDecrypt(first.getId()) + ".mp4").openStream()) {
			bytes = in.readAllBytes();
		}
		File folder = newFolder();
		// Named the way the client names its file, so the task meets the partial file at the path
		// it writes to.
		File partial = new File(folder, first.getFileNameWithoutSuffix() + ".mp4");
		// Keeps the first 100000 bytes. Arrays.copyOf pads with zeros if the video is shorter, so
		// the video must be longer than that for this file to be partial.
		Files.write(partial.toPath(), Arrays.copyOf(bytes, 100000));

		DownloadTaskInfo task = addTask(createTaskPanel, "函数", "", folder);
		waitUntilFinished(task);
		assertEquals(4, task.getStatus());
		assertEquals("下载成功", task.getDisplayStatus());
		assertEquals(0, task.getFailureNums());
		// The same path ends at the full length, rather than the download going to another file
		// beside it.
		assertEquals(bytes.length, partial.length());
	}

	@Test
	public void aNetworkErrorIsRetried() throws Exception {
		DownloadTaskInfo task = addTask(createTaskPanel, "古诗词", "", newFolder());
		// The real port is read before the switch so it can be put back.
		int port = server.getAddress().getPort();
		// Requests now go to a port that refuses them, so the video records a failure.
		useProxyPort(closedPort());
		final DownloadVideoInfo video = DownloadVideosJsonUtils.getDownloadVideosInfos(task.getTaskId()).values().iterator().next();
		try {
			waitFor("a network error", () -> video.getFailNums() > 0);
		} finally {
			useProxyPort(port);
		}
		waitUntilFinished(task);
		assertEquals(4, task.getStatus());
		assertEquals(DownloadVideoInfo.STATUS_SUCCESS, video.getStatus());
	}

	@Test
	public void pauseStartAndCancelActOnTheSelectedTaskAndTheButtonsFollowItsState() throws Exception {
		DownloadTaskInfo task = addTask(createTaskPanel, "作文", "", newFolder());
		selectDownloading(task);
		// For a running task, start is off while pause and cancel are on.
		assertButtons(false, true, true);
		downloadingPanel.stopBtn.doClick();
		// doClick runs the listener on this thread, so the paused status 2 is already set when it
		// returns.
		assertEquals(2, task.getStatus());
		assertButtons(true, false, true);
		// More than a second passes, to show the paused task is not picked up again on its own.
		Thread.sleep(1200);
		assertEquals("a paused task waits", 2, task.getStatus());
		downloadingPanel.startBtn.doClick();
		waitUntilFinished(task);
		assertEquals(4, task.getStatus());

		DownloadTaskInfo cancelled = addTask(createTaskPanel, "导论", "", newFolder());
		selectDownloading(cancelled);
		downloadingPanel.stopBtn.doClick();
		// The answer is set before the click. doClick runs the handler on this thread, and the
		// confirm dialog it opens blocks until answered. A closed dialog counts as no.
		answerNextDialog(JOptionPane.CLOSED_OPTION);
		downloadingPanel.cancelTaskBtn.doClick();
		assertEquals("closing the question keeps the task", 2, cancelled.getStatus());
		answerNextDialog(JOptionPane.YES_OPTION);
		downloadingPanel.cancelTaskBtn.doClick();
		// Yes moves the task from the downloading map to the downloaded one.
		assertTrue(downloadedPanel.downloadedTaskMap.containsKey(cancelled.getTaskId()));
		assertFalse(downloadingPanel.getDownloadingTaskMap().containsKey(cancelled.getTaskId()));
		assertEquals("取消下载", cancelled.getDisplayStatus());
	}

	@Test
	public void theTriangleOpensTheVideoListWhichFollowsTheStatuses() throws Exception {
		DownloadTaskInfo task = addTask(createTaskPanel, "会议", "", newFolder());
		selectDownloading(task);
		// Paused, so the video statuses hold still while the list is open.
		downloadingPanel.stopBtn.doClick();
		JTable rowHeadTable = downloadingPanel.downloadTaskTable.getRowHeadTable();
		// The task's row is found by id. The click at offsets 15 and 58 inside its row head cell
		// lands on the triangle that opens the video list.
		Rectangle cell = rowHeadTable.getCellRect(downloadingPanel.taskIdRowIndexMap.get(task.getTaskId()), 0, false);
		rowHeadTable.dispatchEvent(new MouseEvent(rowHeadTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 15, cell.y + 58, 1, false));

		final DownloadVideosFrame frame = DownloadVideosFrame.downloadVideosFrame;
		assertTrue(frame.isShowing());
		assertSame(task, frame.getTaskInfo());
		// 会议 has two videos, and column 3 of the list holds each video's status text.
		assertEquals(2, frame.getDownloadVideoTable().getRowCount());
		// A video the scheduler had already begun is paused, the others wait.
		Object first = frame.getDownloadVideoTable().getValueAt(0, 3);
		assertTrue(String.valueOf(first), Arrays.asList("等待下载", "暂停下载").contains(first));
		downloadingPanel.startBtn.doClick();
		waitFor("the list to show both done", () -> "下载成功".equals(frame.getDownloadVideoTable().getValueAt(0, 3))
				&& "下载成功".equals(frame.getDownloadVideoTable().getValueAt(1, 3)));
		// This is the event the title bar's close button sends; the main window has to stay.
		frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertFalse("the system close disposes the list alone", frame.isDisplayable());
	}

	@Test
	public void theCornerSelectsAllRowsAndARowCheckBoxTogglesItsRow() throws Exception {
		for (String title : new String[] { "函数", "会议" }) {
			selectDownloading(addTask(createTaskPanel, title, "", newFolder()));
			// Paused, so the rows stay put while the selection is toggled.
			downloadingPanel.stopBtn.doClick();
		}
		JTable table = downloadingPanel.downloadTaskTable;
		table.clearSelection();
		JTable corner = downloadingPanel.downloadTaskTable.getLeftTopCornor();
		// The corner acts on mouse release. One release selects every row and ticks the corner; a
		// second release clears the selection.
		corner.dispatchEvent(new MouseEvent(corner, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 10, 10, 1, false));
		assertEquals(table.getRowCount(), table.getSelectedRowCount());
		assertEquals(Boolean.TRUE, corner.getValueAt(0, 0));
		corner.dispatchEvent(new MouseEvent(corner, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, 10, 10, 1, false));
		assertEquals(0, table.getSelectedRowCount());

		JTable rowHeadTable = downloadingPanel.downloadTaskTable.getRowHeadTable();
		Rectangle cell = rowHeadTable.getCellRect(0, 0, false);
		// The row's check box reacts to a click at offset 20 in the cell, and each click flips
		// that row's selection and tick.
		MouseEvent checkBoxClick = new MouseEvent(rowHeadTable, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + 15, cell.y + 20, 1, false);
		rowHeadTable.dispatchEvent(checkBoxClick);
		assertTrue(table.isRowSelected(0));
		assertEquals(Boolean.TRUE, rowHeadTable.getValueAt(0, 0));
		rowHeadTable.dispatchEvent(checkBoxClick);
		assertFalse(table.isRowSelected(0));
	}

	/**
	 * Expected enabled states of the start, pause and cancel buttons, in that order.
	 */
	private static void assertButtons(boolean start, boolean pause, boolean cancel) {
		assertEquals("开始", start, downloadingPanel.startBtn.isEnabled());
		assertEquals("暂停", pause, downloadingPanel.stopBtn.isEnabled());
		assertEquals("取消", cancel, downloadingPanel.cancelTaskBtn.isEnabled());
	}
}

package com.quasator.icc.download.panel;

import static com.quasator.icc.ClientTestSupport.addTask;
import static com.quasator.icc.ClientTestSupport.answerNextDialog;
import static com.quasator.icc.ClientTestSupport.chooseInNextFileDialog;
import static com.quasator.icc.ClientTestSupport.field;
import static com.quasator.icc.ClientTestSupport.newFolder;
import static com.quasator.icc.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.MainWindowFixture;
import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.frame.DownloadVideosFrame;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadedTaskJsonUtils;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

public class DownloadedPanelTest extends MainWindowFixture {

	@Test
	public void retryPutsFailedAndCancelledTasksBackAndASucceededOneStays() throws Exception {
		DownloadTaskInfo succeeded = finishedTask("函数");
		DownloadTaskInfo failed = finishedTask("第1讲");
		DownloadTaskInfo cancelled = addTask(createTaskPanel, "作文", "", newFolder());
		// A task can only be cancelled after it is paused, so stop is clicked first. The yes
		// answer is armed before the modal cancel question appears, and status 5 is what the
		// cancel leaves.
		selectDownloading(cancelled);
		downloadingPanel.stopBtn.doClick();
		answerNextDialog(JOptionPane.YES_OPTION);
		downloadingPanel.cancelTaskBtn.doClick();
		assertEquals(5, cancelled.getStatus());

		select(succeeded, failed);
		int failedRow = downloadedPanel.taskIdRowIndexMap.get(failed.getTaskId());
		// Dropping the failed row leaves only the succeeded task selected, so retry must be
		// disabled for that selection.
		downloadedPanel.downloadTaskTable.removeRowSelectionInterval(failedRow, failedRow);
		assertFalse("no retry for a succeeded task alone", button("reTryTaskBtn").isEnabled());
		select(succeeded, failed, cancelled);
		// Retry sends the failed and cancelled tasks back to downloading and leaves the succeeded
		// one where it is.
		button("reTryTaskBtn").doClick();
		assertTrue(downloadedPanel.downloadedTaskMap.containsKey(succeeded.getTaskId()));
		assertTrue(downloadingPanel.getDownloadingTaskMap().containsKey(failed.getTaskId()));
		assertTrue(downloadingPanel.getDownloadingTaskMap().containsKey(cancelled.getTaskId()));
		// Retry keeps the one video already done and clears the failure count, so only the failed
		// video runs again.
		assertEquals(1, failed.getCompleteNums());
		assertEquals(0, failed.getFailureNums());
		waitUntilFinished(failed);
		waitUntilFinished(cancelled);
		assertEquals("the video the store can't serve fails again", 3, failed.getStatus());
		assertEquals(4, cancelled.getStatus());
		assertEquals(1, cancelled.getCompleteNums());
	}

	@Test
	public void deleteRemovesTheSelectedTasksTheirVideoListsAndTheirWindow() throws Exception {
		DownloadTaskInfo deleted = finishedTask("古诗词");
		DownloadTaskInfo kept = finishedTask("第1讲");
		// The records window is opened first so the test can check that delete disposes it.
		DownloadVideosFrame.showDownloadRecords(deleted);
		select(deleted);
		// CLOSED_OPTION answers as if the question were closed, which must leave the task in
		// place.
		answerNextDialog(JOptionPane.CLOSED_OPTION);
		button("deleteTaskBtn").doClick();
		assertTrue("closing the question keeps the task", downloadedPanel.downloadedTaskMap.containsKey(deleted.getTaskId()));

		Future<String> question = answerNextDialog(JOptionPane.YES_OPTION);
		button("deleteTaskBtn").doClick();
		// The question text carries the number of selected tasks, here 1.
		assertEquals("<html><span style=\"font-weight:bold\">确认删除选中的1个任务吗？</span><html>", question.get());
		assertFalse(downloadedPanel.downloadedTaskMap.containsKey(deleted.getTaskId()));
		// Delete must clear the utility's in-memory map, the saved task file and the task's
		// video-list file, not only the panel map.
		assertFalse(DownloadedTaskJsonUtils.downloadedTasks.containsKey(deleted.getTaskId()));
		assertFalse(new String(Files.readAllBytes(Paths.get(SystemInformation.getDownloadedTaskFilePath()))).contains("\"古诗词\""));
		assertFalse(new File(SystemInformation.getDownloadVideoJsonFilePath(deleted.getTaskId())).exists());
		assertFalse(DownloadVideosFrame.downloadVideosFrame.isDisplayable());

		select(kept);
		// After the delete, retry on the remaining task must still find its row through the map.
		button("reTryTaskBtn").doClick();
		assertTrue("the rows left are still found", downloadingPanel.getDownloadingTaskMap().containsKey(kept.getTaskId()));
		waitUntilFinished(kept);
	}

	@Test
	public void exportWritesTheSelectedTasksVideoRecords() throws Exception {
		DownloadTaskInfo succeeded = finishedTask("会议");
		DownloadTaskInfo failed = finishedTask("几何");
		select(succeeded, failed);
		File folder = newFolder();
		// The chosen path is a bare name inside the folder. Export adds a 14-digit stamp and .xls,
		// as the name check below shows.
		Future<String> chooser = chooseInNextFileDialog(new File(folder, "records"));
		Future<String> message = answerNextDialog(JOptionPane.OK_OPTION);
		button("exportTasksBtn").doClick();
		assertEquals("请选择导出文件存放位置", chooser.get());
		assertEquals("下载记录导出成功", message.get());

		File[] exported = folder.listFiles();
		assertEquals(1, exported.length);
		assertTrue(exported[0].getName(), exported[0].getName().matches("records_\\d{14}\\.xls"));
		try (HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(exported[0]))) {
			HSSFSheet sheet = workbook.getSheetAt(0);
			// getLastRowNum is zero-based, so 3 means a header row plus three record rows.
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("任务名", sheet.getRow(0).getCell(0).getStringCellValue());
			// The failed task's record comes first, in row 1, before the succeeded task, even
			// though the failed task was selected second.
			assertEquals(failed.getTaskName(), sheet.getRow(1).getCell(0).getStringCellValue());
			assertEquals("几何初步 第1讲", sheet.getRow(1).getCell(2).getStringCellValue());
			assertEquals("下载失败", sheet.getRow(1).getCell(4).getStringCellValue());
			// Row 2 is compared with the first video in the succeeded task's saved list.
			DownloadVideoInfo video = DownloadVideosJsonUtils.getDownloadVideosInfos(succeeded.getTaskId()).values().iterator().next();
			assertEquals(succeeded.getTaskName(), sheet.getRow(2).getCell(0).getStringCellValue());
			assertEquals(video.getId(), sheet.getRow(2).getCell(1).getStringCellValue());
			assertEquals(video.getTitle(), sheet.getRow(2).getCell(2).getStringCellValue());
			assertEquals(video.getFileSizeWithSuitableUnit(), sheet.getRow(2).getCell(3).getStringCellValue());
			assertEquals("下载成功", sheet.getRow(2).getCell(4).getStringCellValue());
			assertEquals(video.getFilePath(), sheet.getRow(2).getCell(5).getStringCellValue());
		}
	}

	@Test
	public void openLocationOfAFolderThatIsGoneShowsItsMessage() throws Exception {
		DownloadTaskInfo task = finishedTask("导论");
		// The files are deleted first because File.delete does not remove a folder that still has
		// entries.
		for (File file : new File(task.getStoreDirector()).listFiles()) {
			file.delete();
		}
		new File(task.getStoreDirector()).delete();
		JTable table = downloadedPanel.downloadTaskTable;
		// The cell rectangle of column 0 in the task's row gives the area the click is aimed into.
		Rectangle cell = table.getCellRect(downloadedPanel.taskIdRowIndexMap.get(task.getTaskId()), 0, false);
		Future<String> message = answerNextDialog(JOptionPane.OK_OPTION);
		// On the link's right end, which the table's width places
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, cell.x + cell.width - 20, cell.y + 20, 1, false));
		// The message has the stored path inside it. The wait is bounded at 20 seconds so a
		// missing dialog fails the test instead of hanging it.
		assertEquals("所在位置" + task.getStoreDirector() + "不存在", message.get(20, TimeUnit.SECONDS));
	}

	private static DownloadTaskInfo finishedTask(String title) throws Exception {
		// Each task gets its own new folder, so removing one task's files never touches another's.
		DownloadTaskInfo task = addTask(createTaskPanel, title, "", newFolder());
		waitUntilFinished(task);
		return task;
	}

	private static void select(DownloadTaskInfo... tasks) {
		// The selection is cleared first, so each call selects exactly the tasks given.
		downloadedPanel.downloadTaskTable.clearSelection();
		for (DownloadTaskInfo task : tasks) {
			// Unboxing throws NullPointerException if a task has no row in the downloaded table.
			int row = downloadedPanel.taskIdRowIndexMap.get(task.getTaskId());
			downloadedPanel.downloadTaskTable.addRowSelectionInterval(row, row);
		}
	}

	private static JButton button(String name) throws ReflectiveOperationException {
		return field(downloadedPanel, name);
	}
}

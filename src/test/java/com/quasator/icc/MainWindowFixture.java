package com.quasator.icc;

import static com.quasator.icc.ClientTestSupport.deleteData;
import static com.quasator.icc.ClientTestSupport.login;
import static com.quasator.icc.ClientTestSupport.startStandIn;
import static com.quasator.icc.ClientTestSupport.waitFor;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.panel.DownloadingPanel;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * For test classes that work in the main window: the stand-in server is up, data/ starts empty and
 * the user has signed in.
 */
public abstract class MainWindowFixture {

	protected static HttpServer server;

	protected static CreateTaskPanel createTaskPanel;

	protected static DownloadingPanel downloadingPanel;

	protected static DownloadedPanel downloadedPanel;

	@BeforeClass
	public static void openMainWindow() throws Exception {
		// Runs before the server starts and before sign-in, so the class starts with no saved
		// tasks in data/.
		deleteData();
		server = startStandIn();
		// Tab index 0 is cast to CreateTaskPanel, so a change in tab order makes this cast throw
		// ClassCastException.
		createTaskPanel = (CreateTaskPanel) login("owner@example.com").tabbedPane.getComponentAt(0);
		// Taken from the panels' static instance fields after login has returned and the main
		// window exists.
		downloadingPanel = DownloadingPanel.downloadingPanelInstance;
		downloadedPanel = DownloadedPanel.downloadedPanelInstance;
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * True once the task has moved from 正在下载 to a row of 下载完成.
	 */
	protected static boolean isFinished(DownloadTaskInfo task) {
		// Both checks are needed: a task counts as finished only once it has a row in the
		// downloaded table and has also left the downloading map, so a moment when it sits in both
		// still reads false.
		return downloadedPanel.taskIdRowIndexMap.containsKey(task.getTaskId())
				&& !downloadingPanel.getDownloadingTaskMap().containsKey(task.getTaskId());
	}

	protected static void selectDownloading(DownloadTaskInfo task) {
		// The Integer from the map is unboxed, so a task with no row in the downloading table
		// throws NullPointerException here.
		int row = downloadingPanel.taskIdRowIndexMap.get(task.getTaskId());
		downloadingPanel.downloadTaskTable.setRowSelectionInterval(row, row);
	}

	protected static void waitUntilFinished(final DownloadTaskInfo task) throws InterruptedException {
		waitFor(task.getTaskName() + " to finish", () -> isFinished(task));
	}
}

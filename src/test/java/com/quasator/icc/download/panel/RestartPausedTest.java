package com.quasator.icc.download.panel;

import static com.quasator.icc.ClientTestSupport.deleteData;
import static com.quasator.icc.ClientTestSupport.field;
import static com.quasator.icc.ClientTestSupport.login;
import static com.quasator.icc.ClientTestSupport.startStandIn;
import static org.junit.Assert.assertEquals;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.util.Config;
import com.sun.net.httpserver.HttpServer;

import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Quit and start again with autoDownload other than 1: unfinished tasks come back paused.
 */
public class RestartPausedTest {

	private static HttpServer server;

	@BeforeClass
	public static void startWithAnEarlierRunsData() throws Exception {
		deleteData();
		server = startStandIn();
		// The earlier run's files are written before the property is changed and before any
		// sign-in, so the client first meets them at login.
		RestartTest.writeEarlierRun();
		((Properties) field(Config.getConfig(), "properties")).setProperty("autoDownload", "0");
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void unfinishedTasksComeBackPaused() throws Exception {
		login("owner@example.com");
		DownloadTaskInfo downloading = DownloadingPanel.downloadingPanelInstance.getDownloadingTaskMap().get(5);
		assertEquals(2, downloading.getStatus());
		// Waits more than a second so that a task that had started would have had time to move on.
		// Status 2 and one completed video afterwards show the task stayed paused.
		Thread.sleep(1200);
		assertEquals("a paused task waits", 2, downloading.getStatus());
		assertEquals(1, downloading.getCompleteNums());
	}
}

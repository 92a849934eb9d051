/*
 * Checks that the client brings back task and video state that an earlier session saved as JSON.
 * The class setup clears the data folder and starts the server from startStandIn. It then writes,
 * through Jackson, a downloading map with one unfinished task, a downloaded map with one finished
 * task, and one video map per task. Only after that does the test log in, so the files are in
 * place before the panels are looked up and checked.
 */
package com.quasator.icc.download.panel;

import static com.quasator.icc.ClientTestSupport.deleteData;
import static com.quasator.icc.ClientTestSupport.login;
import static com.quasator.icc.ClientTestSupport.newFolder;
import static com.quasator.icc.ClientTestSupport.startStandIn;
import static com.quasator.icc.ClientTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.key.UserKey;
import com.quasator.upfile.main.CCUploader;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Quit and start again: what an earlier run saved in data/ comes back. autoDownload is 1 in the
 * tests' config.properties.
 */
public class RestartTest {

	private static HttpServer server;

	@BeforeClass
	public static void startWithAnEarlierRunsData() throws Exception {
		// Starts from an empty data folder, because the test expects exactly one restored finished
		// row.
		deleteData();
		// The server must be up before writeEarlierRun, which gets each task's videos through
		// DownloadAPI.select. It stays up to serve the resumed download.
		server = startStandIn();
		writeEarlierRun();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	/**
	 * 任务5 was downloading (one of its two videos done), 任务3 had finished partly failed.
	 */
	static void writeEarlierRun() throws Exception {
		// This runs in the class setup, before any login, so the static CCUploader.apiKey is
		// filled from the user key here.
		CCUploader.apiKey = UserKey.getInstance().getUserKey();
		File folder = newFolder();
		DownloadTaskInfo downloading = task(5, "函数", 1, folder);
		DownloadTaskInfo finished = task(3, "几何", 3, folder);
		// DownloadTest ends 8 videos with one failure at 8 complete, so completeNums counts a
		// failure too. Here, 1 complete and 1 failed means the only video of task 3 failed.
		finished.setCompleteNums(1);
		finished.setFailureNums(1);
		List<DownloadVideoInfo> videos = DownloadAPI.select(downloading, UserKey.getInstance().getUserId());
		// This is the state of a run stopped midway: the first video done, the second still marked
		// downloading, and completeNums 1 to match. select must return at least two videos for 函数,
		// or get(1) throws.
		videos.get(0).setStatus(DownloadVideoInfo.STATUS_SUCCESS);
		videos.get(1).setStatus(DownloadVideoInfo.STATUS_DOWNLOADING);
		downloading.setCompleteNums(1);
		List<DownloadVideoInfo> failed = DownloadAPI.select(finished, UserKey.getInstance().getUserId());
		failed.get(0).setStatus(DownloadVideoInfo.STATUS_FAILURE);

		ObjectMapper mapper = new ObjectMapper();
		// writeValue(File) opens a plain file stream, which fails when the folder is missing, so
		// the folder of the per-task video files is made first.
		new File(SystemInformation.getDownloadVideoJsonFilePath(5)).getParentFile().mkdirs();
		// Each map is keyed by task id, and Jackson writes the Integer key as a JSON field name.
		mapper.writeValue(new File(SystemInformation.getDownloadingTaskFilePath()), Collections.singletonMap(5, downloading));
		mapper.writeValue(new File(SystemInformation.getDownloadedTaskFilePath()), Collections.singletonMap(3, finished));
		mapper.writeValue(new File(SystemInformation.getDownloadVideoJsonFilePath(5)), byId(videos));
		mapper.writeValue(new File(SystemInformation.getDownloadVideoJsonFilePath(3)), byId(failed));
	}

	@Test
	public void unfinishedTasksAreQueuedAgainAndFinishedOnesComeBackWithTheirVideos() throws Exception {
		login("owner@example.com");
		DownloadedPanel downloadedPanel = DownloadedPanel.downloadedPanelInstance;
		DownloadingPanel downloadingPanel = DownloadingPanel.downloadingPanelInstance;
		assertEquals(1, downloadedPanel.downloadTaskTableModel.getRowCount());
		DownloadTaskInfo finished = (DownloadTaskInfo) downloadedPanel.downloadTaskTableModel.getValueAt(0, 0);
		assertEquals("任务3", finished.getTaskName());
		assertEquals("部分失败", finished.getDisplayStatus());
		assertEquals(1, DownloadVideosJsonUtils.getDownloadVideosInfos(3).size());
		// The highest id in either saved list is 5 (downloading task 5, finished task 3), so a new
		// task gets 6.
		assertEquals("a new task's id follows both lists", 6, downloadingPanel.getNextTaskIdValue());

		// The asserts after the wait read this object, the one the downloading map held right
		// after login.
		final DownloadTaskInfo downloading = downloadingPanel.getDownloadingTaskMap().get(5);
		assertEquals("任务5", ((DownloadTaskInfo) downloadingPanel.downloadTaskTableModel.getValueAt(0, 0)).getTaskName());
		// No button is pressed: the restored task has to start on its own and reach the downloaded
		// map.
		waitFor("任务5 to finish", () -> downloadedPanel.downloadedTaskMap.containsKey(5));
		assertEquals(4, downloading.getStatus());
		// The one video saved as done plus the one left downloading gives 2.
		assertEquals(2, downloading.getCompleteNums());
		for (DownloadVideoInfo video : DownloadVideosJsonUtils.getDownloadVideosInfos(5).values()) {
			assertEquals(DownloadVideoInfo.STATUS_SUCCESS, video.getStatus());
		}
	}

	private static DownloadTaskInfo task(int id, String title, int status, File folder) {
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setTaskId(id);
		task.setTaskName("任务" + id);
		task.setTitle(title);
		task.setUploaderId("-1");
		task.setStoreDirector(folder.getPath());
		task.setStatus(status);
		// The title 函数 gives a video count of 2, matching the two videos saved for task 5; any
		// other title gives 1.
		task.setVideoNums(title.equals("函数") ? 2 : 1);
		return task;
	}

	/**
	 * Keys each video by its id in the order select returned them, the shape of the per-task file
	 * that getDownloadVideosInfos later reads back as a map.
	 */
	private static LinkedHashMap<String, DownloadVideoInfo> byId(List<DownloadVideoInfo> videos) {
		LinkedHashMap<String, DownloadVideoInfo> map = new LinkedHashMap<String, DownloadVideoInfo>();
		for (DownloadVideoInfo video : videos) {
			map.put(video.getId(), video);
		}
		return map;
	}
}

/*
 * Tests DownloadTaskInfo without the window. The first test saves a task through
 * DownloadingTaskJsonUtils and reads it back with every field and its status text. The second
 * checks that a change made to a saved video list is still written after a garbage collection. The
 * third checks how completeDownload counts, notifies observers and works out percent and
 * completion. The first two read the files the utility classes write with a plain Jackson
 * ObjectMapper, so they depend on the JSON layout those classes produce.
 */
package com.quasator.icc.download.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadingTaskJsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

public class DownloadTaskInfoTest {

	@Test
	public void savedTaskReadsBackWithItsFieldsAndStatus() throws IOException {
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setTaskId(7);
		task.setTaskName("任务7");
		task.setTitle("函数");
		task.setStartTime("2026-01-01");
		task.setEndTime("2026-03-31");
		task.setUploaderId("S2001");
		task.setUploaderName("editor@example.com");
		task.setQueryCategoryIds("11,12,10");
		task.setFirstCategoryName("教学视频");
		task.setStoreDirector("/tmp/videos");
		task.setVideoNums(5);
		task.setCompleteNums(2);
		task.setFailureNums(1);
		task.setStatus(2);
		// The file read below is written by saveDownloadingTasksInfo, after
		// writeOrUpdateDownloadingTask has put the task in.
		DownloadingTaskJsonUtils.writeOrUpdateDownloadingTask(task);
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();

		// The TypeReference makes the Integer keys and the DownloadTaskInfo values come back typed
		// instead of as generic maps.
		LinkedHashMap<Integer, DownloadTaskInfo> saved = new ObjectMapper().readValue(
				new File(DownloadingTaskJsonUtils.DOWNLOADING_TASKS_JSON),
				new TypeReference<LinkedHashMap<Integer, DownloadTaskInfo>>() {
				});
		DownloadTaskInfo back = saved.get(7);
		assertEquals("任务7", back.getTaskName());
		assertEquals("函数", back.getTitle());
		assertEquals("2026-01-01", back.getStartTime());
		assertEquals("2026-03-31", back.getEndTime());
		assertEquals("S2001", back.getUploaderId());
		assertEquals("editor@example.com", back.getUploaderName());
		assertEquals("11,12,10", back.getQueryCategoryIds());
		assertEquals("教学视频", back.getFirstCategoryName());
		assertEquals("/tmp/videos", back.getStoreDirector());
		assertEquals(5, back.getVideoNums());
		assertEquals(2, back.getCompleteNums());
		assertEquals(1, back.getFailureNums());
		assertEquals(2, back.getStatus());
		// The stored status number 2 is expected to show as this paused text through
		// getDisplayStatus.
		assertEquals("暂停下载", back.getDisplayStatus());
	}

	@Test
	public void aVideoListKeepsItsChangesUntilSavedAfterAGarbageCollection() throws IOException {
		// An id above the small boxed integers the JVM always keeps
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setTaskId(1000);
		Map<String, DownloadVideoInfo> videos = new LinkedHashMap<String, DownloadVideoInfo>();
		videos.put("V1", new DownloadVideoInfo(task, "V1", "a", 10));
		DownloadVideosJsonUtils.saveDownloadVideosInfo(1000, videos);
		// The change is made on the list the utility returns, not on the local map, so the save
		// only writes it if the utility still holds that same list after the collection.
		DownloadVideosJsonUtils.getDownloadVideosInfos(1000).get("V1").setStatus(DownloadVideoInfo.STATUS_SUCCESS);
		// Asks for a collection between the edit and the save, so the test fails if the list held
		// for this id could be dropped in that gap.
		System.gc();
		DownloadVideosJsonUtils.saveTaskDownloadVideosInfo(1000);

		Map<String, DownloadVideoInfo> saved = new ObjectMapper().readValue(
				new File(SystemInformation.getDownloadVideoJsonFilePath(1000)),
				new TypeReference<Map<String, DownloadVideoInfo>>() {
				});
		assertEquals(DownloadVideoInfo.STATUS_SUCCESS, saved.get("V1").getStatus());
	}

	@Test
	public void completeDownloadCountsSuccessesAndFailuresAndNotifies() {
		DownloadTaskInfo task = new DownloadTaskInfo();
		task.setVideoNums(3);
		task.setStatus(1);
		final List<Object> notified = new ArrayList<Object>();
		// Records each notification argument, so the size check below counts one notification per
		// completeDownload call.
		task.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				notified.add(arg);
			}
		});
		DownloadVideoInfo succeeded = new DownloadVideoInfo(task, "V1", "a", 10);
		succeeded.setStatus(DownloadVideoInfo.STATUS_SUCCESS);
		DownloadVideoInfo failed = new DownloadVideoInfo(task, "V2", "b", 10);
		failed.setStatus(DownloadVideoInfo.STATUS_FAILURE);

		// Worked numbers: with 3 videos, one success and one failure give completeNums 2 and
		// failureNums 1, so failures are counted in both totals. The expected 66 is 2 * 100 / 3
		// truncated, and the task is not completed while 2 < 3.
		task.completeDownload(succeeded);
		task.completeDownload(failed);
		assertEquals(2, task.getCompleteNums());
		assertEquals(1, task.getFailureNums());
		assertEquals(66, task.getPercent());
		assertFalse(task.isCompleted());
		assertEquals(2, notified.size());

		// Passing the same succeeded video again still counts and brings completeNums to 3 of 3,
		// so the task reads as completed at 100 percent.
		task.completeDownload(succeeded);
		assertTrue(task.isCompleted());
		assertEquals(100, task.getPercent());
	}
}

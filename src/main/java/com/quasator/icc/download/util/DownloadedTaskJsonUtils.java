/*
 * Keeps finished download tasks in a shared, insertion-ordered map keyed by task id. The static
 * block fills the map from data/downloadedTasks.json when the class first loads. Callers change
 * the map directly, then call saveDownloadedTasksJson to write the whole map back.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * 下载完成的任务: kept in one map, loaded when the class is first used and saved as a whole.
 */
public class DownloadedTaskJsonUtils {

	private static Logger logger = Logger.getLogger(DownloadedTaskJsonUtils.class);

	private static final String DOWNLOADED_TASKS_JSON = SystemInformation.getDownloadedTaskFilePath();

	public static final LinkedHashMap<Integer, DownloadTaskInfo> downloadedTasks = new LinkedHashMap<Integer, DownloadTaskInfo>();

	static {
		// A missing file leaves the map empty; an unreadable one is logged and also leaves it
		// empty, so the next save replaces the file with the map's contents.
		File file = new File(DOWNLOADED_TASKS_JSON);
		if (file.exists()) {
			try {
				LinkedHashMap<Integer, DownloadTaskInfo> tasks = new ObjectMapper().readValue(file,
						new TypeReference<LinkedHashMap<Integer, DownloadTaskInfo>>() {
						});
				if (tasks != null) {
					downloadedTasks.putAll(tasks);
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Synchronized so concurrent saves write the file one after another.
	 */
	public static synchronized void saveDownloadedTasksJson() {
		File file = new File(DOWNLOADED_TASKS_JSON);
		// Creates data/ if it is absent, since the first save may come before anything else is
		// written there.
		file.getParentFile().mkdirs();
		try {
			new ObjectMapper().writeValue(file, downloadedTasks);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}
}

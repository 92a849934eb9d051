/*
 * Resolves where the client's files live, always relative to the working directory. A lazily
 * created shared instance reads the category tree from config/levels.json once and caches it.
 * Static helpers build string paths under data/ for the two task lists and for each task's video
 * list. Nothing here creates the directories.
 */
package com.quasator.icc.bean;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Where the client's files are: config/ is read and data/ written below the working directory.
 */
public class SystemInformation {

	private static Logger logger = Logger.getLogger(SystemInformation.class);

	private static final String LEVELS_JSON = "config" + File.separator + "levels.json";

	private static final String DATA_DIRECTORY = "data";

	private static SystemInformation systemInformation;

	private JsonNode levels;

	public static synchronized SystemInformation getInstance() {
		if (systemInformation == null) {
			systemInformation = new SystemInformation();
		}
		return systemInformation;
	}

	/**
	 * 分类树: an array of {"id", "name", "children"}; read once, an empty array when it can't be.
	 */
	public synchronized JsonNode getLevels() {
		if (levels == null) {
			ObjectMapper mapper = new ObjectMapper();
			try {
				levels = mapper.readTree(new File(System.getProperty("user.dir"), LEVELS_JSON));
			} catch (IOException e) {
				logger.error("error: 加载" + LEVELS_JSON + "文件时出错", e);
				// A failed read caches an empty array, so callers iterating the tree see no
				// categories instead of an error, and the file is not retried.
				levels = mapper.createArrayNode();
			}
		}
		return levels;
	}

	public static String getDownloadingTaskFilePath() {
		return getDataFilePath("downloadingTasks.json");
	}

	public static String getDownloadedTaskFilePath() {
		return getDataFilePath("downloadedTasks.json");
	}

	public static String getDownloadVideoJsonFilePath(Integer taskId) {
		// Concatenation, so taskId 7 gives <user.dir>/data/videos/task7.json, while a null taskId
		// gives task7's sibling "tasknull.json".
		return getDataFilePath("videos" + File.separator + "task" + taskId + ".json");
	}

	private static String getDataFilePath(String fileName) {
		return System.getProperty("user.dir") + File.separator + DATA_DIRECTORY + File.separator + fileName;
	}
}

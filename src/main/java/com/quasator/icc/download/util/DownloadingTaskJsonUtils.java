/*
 * Holds all downloading tasks in one public static LinkedHashMap keyed by task id, read once from
 * a JSON file when the class is initialised. writeOrUpdateDownloadingTask changes only that map.
 * saveDownloadingTasksInfo writes the whole map to the file, creating the file first if it is
 * absent. getNextWaitingTaskInfo returns the first task with status 0 in insertion order.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 正在下载的任务
 */
public class DownloadingTaskJsonUtils {
	
	private static Logger logger = Logger.getLogger(DownloadingTaskJsonUtils.class);
	
    /**
     * Fixed at class load, so every read and write in this class uses the same file.
     */
    public static final String DOWNLOADING_TASKS_JSON = SystemInformation.getDownloadingTaskFilePath();
	
    public static LinkedHashMap<Integer, DownloadTaskInfo> downloadingTasks;
	
    static {
    	// Runs once per class loading; later changes made to the file by others are not read back.
    	initDownloadingTasksInfos();
    }
	
    private static boolean isDownloadingTasksFileExists() {
        File source = new File(DOWNLOADING_TASKS_JSON);
        return source.exists();
    }

    /**
     * A task id that is already present keeps its position and gets the new value; nothing reaches
     * disk until saveDownloadingTasksInfo is called, and the result is always true.
     */
    public static boolean writeOrUpdateDownloadingTask(DownloadTaskInfo taskInfo) {
    	downloadingTasks.put(taskInfo.getTaskId(), taskInfo);
    	return true;
    }
	
    private static void initDownloadingTasksInfos() {
    	downloadingTasks = new LinkedHashMap<Integer, DownloadTaskInfo>();

        if (!isDownloadingTasksFileExists()) {
            return;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
        	// The TypeReference makes Jackson turn the JSON object's string keys into Integer task
        	// ids and keep their file order.
        	downloadingTasks = mapper.readValue(
        			new File(DOWNLOADING_TASKS_JSON),
                    new TypeReference<LinkedHashMap<Integer, DownloadTaskInfo>>() {
                    });
        	
        	// Tasks left at status 1 by an earlier run go back to 0 so getNextWaitingTaskInfo
        	// picks them up; if parsing throws, this loop is skipped and the empty map stays.
        	for (Map.Entry<Integer, DownloadTaskInfo> entry : downloadingTasks.entrySet()) {
        		if (entry.getValue().getStatus() == 1) {
        			entry.getValue().setStatus(0);
        		}
        	}
        	
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        // readValue returns null when the file holds the JSON literal null.
        if (downloadingTasks == null) {
        	downloadingTasks = new LinkedHashMap<Integer, DownloadTaskInfo>();
        }
    }
    
    public static DownloadTaskInfo getDownloadingTaskInfoById(Integer taskId) {
    	return downloadingTasks.get(taskId);
    }

    public static synchronized void saveDownloadingTasksInfo() {
        if (!isDownloadingTasksFileExists()) {
        	createNewDownloadingTasksJSON();
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Rewrites the entire file from the in-memory map each time.
            mapper.writeValue(new File(DOWNLOADING_TASKS_JSON), downloadingTasks);
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
	
	private static void createNewDownloadingTasksJSON() {
		File newJsonFile = new File(DOWNLOADING_TASKS_JSON);
		newJsonFile.getParentFile().mkdirs();
		try {
			newJsonFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info("创建文件" + DOWNLOADING_TASKS_JSON);
	}

	public static DownloadTaskInfo getNextWaitingTaskInfo() {
		
		// The first status-0 task in insertion order wins; null means no task is waiting.
		for (Map.Entry<Integer, DownloadTaskInfo> entry : downloadingTasks.entrySet()) {
			if (entry.getValue().getStatus() == 0) {
				return entry.getValue();
			}
		}
		
		return null;
	}
}

/*
 * Stores each task's list of videos as a JSON file and keeps one in-memory map per task once it
 * has been loaded. getDownloadVideosInfos loads a task's map from its file on first use and caches
 * it. On load it moves downloading and paused videos back to waiting. saveTaskDownloadVideosInfo
 * writes that cached map back, creating an empty file first if needed, and
 * deleteTaskDownloadVideosInfo drops both the file and the cache entry. getNextForDownload walks
 * the same cached map in insertion order. Read and write errors are logged and never thrown to
 * callers.
 */
package com.quasator.icc.download.util;

import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;

/**
 * 下载的视频列表文件 操作
 */
public class DownloadVideosJsonUtils {
	
    private static Logger logger = Logger.getLogger(DownloadVideosJsonUtils.class);
	
    /**
     * Resolved once, when the class is loaded, from the default user directory reported by Swing's
     * FileSystemView.
     */
    public static final String defaultDocumentPath = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath();
	
    /**
     * Cache of per-task video maps. An entry stays until its task is deleted, so every thread
     * works on, and saves, the one map of a task.
     */
    private static HashMap<Integer, Map<String, DownloadVideoInfo>> taskVideosMap 
    	= new HashMap<Integer, Map<String, DownloadVideoInfo>>();
	
    /**
     * Only tests whether the file exists; an empty or unparseable file still counts as present.
     */
    private static boolean isDownloadVideosFileExists(Integer taskId) {
        File source = new File(getVideoJsonPath(taskId));
        return source.exists();
    }
	
    /**
     * Returns the live cached map, so changes made by callers are what saveTaskDownloadVideosInfo
     * later writes. Synchronized so threads that first ask at the same time share one map.
     */
    public static synchronized Map<String, DownloadVideoInfo> getDownloadVideosInfos(Integer taskId) {
    	logger.debug("获取任务" + taskId + "的视频列表");
        Map<String, DownloadVideoInfo> downloadVideosInfos = taskVideosMap.get(taskId);
        if (downloadVideosInfos != null) {
        	logger.debug("获取任务" + taskId + "的视频列表从缓存获取到数据");
            return downloadVideosInfos;
        }
        
        // A LinkedHashMap keeps the order in which videos were added, which getNextForDownload
        // relies on; when no file exists this empty map is returned without being cached, so the
        // next call checks the file again and builds a new map.
        downloadVideosInfos = new LinkedHashMap<String, DownloadVideoInfo>();

        if (!isDownloadVideosFileExists(taskId)) {
            return downloadVideosInfos;
        }
        ObjectMapper mapper = new ObjectMapper();
        try {
        	// Jackson fills a plain Map target with a LinkedHashMap, so the order of videos in the
        	// file is kept; if parsing throws, the empty map from above stays in place and is
        	// cached.
        	downloadVideosInfos = mapper.readValue(
                    new File(getVideoJsonPath(taskId)),
                    new TypeReference<Map<String, DownloadVideoInfo>>() {
                    });
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
        // readValue returns null when the file holds the JSON literal null; this keeps a non-null
        // map in the cache.
        if (downloadVideosInfos == null) {
        	downloadVideosInfos = new LinkedHashMap<String, DownloadVideoInfo>();
        }
        
        // 状态为 1 或 6 的视频重置为 0
        if (!downloadVideosInfos.isEmpty()) {
        	// Videos left downloading or paused by an earlier run are put back to waiting, so a
        	// search for STATUS_WAITING finds them again.
        	for (DownloadVideoInfo info : downloadVideosInfos.values()) {
        		if (info.getStatus() == DownloadVideoInfo.STATUS_DOWNLOADING || info.getStatus() == DownloadVideoInfo.STATUS_PAUSE) {
        			info.setStatus(DownloadVideoInfo.STATUS_WAITING);
        		}
        	}
        }
        
        taskVideosMap.put(taskId, downloadVideosInfos);
        
        return downloadVideosInfos;
    }
	
	/**
	 * 删除任务视频的下载记录
	 * @param taskId
	 */
	public static synchronized void deleteTaskDownloadVideosInfo(Integer taskId) {
		if (isDownloadVideosFileExists(taskId)) {
			File source = new File(getVideoJsonPath(taskId));
			source.delete();
        }
		// This runs after the file is gone, so it either clears the cached map that other callers
		// may still hold, or clears a fresh uncached one; the next get then starts from an empty
		// map.
		getDownloadVideosInfos(taskId).clear();
		taskVideosMap.remove(taskId);
	}

	/**
	 * If no file existed, the new file is empty, so the load inside getDownloadVideosInfos finds
	 * nothing to parse and caches an empty map, and that map is what is written.
	 */
	public static void saveTaskDownloadVideosInfo(Integer taskId) {
        if (!isDownloadVideosFileExists(taskId)) {
            createNewDownloadVideosJSON(taskId);
        }
        
        Map<String, DownloadVideoInfo> downloadVideosInfos = getDownloadVideosInfos(taskId);

        ObjectMapper mapper = new ObjectMapper();
        try {
            // Overwrites the whole file with the current contents of the cached map.
            mapper.writeValue(new File(getVideoJsonPath(taskId)), downloadVideosInfos);
            logger.debug("保存任务" + taskId + "的视频数据成功");
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
	}

	/**
	 * Writes the given map as it is, without touching the cache, so a later
	 * saveTaskDownloadVideosInfo writes whatever the cache holds over this file.
	 */
	public static void saveDownloadVideosInfo(Integer taskId, Map<String, DownloadVideoInfo> map) {
		if (!isDownloadVideosFileExists(taskId)) {
            createNewDownloadVideosJSON(taskId);
        }
		
        ObjectMapper mapper = new ObjectMapper();
        try {
            mapper.writeValue(new File(getVideoJsonPath(taskId)), map);
            logger.debug("保存任务" + taskId + "的视频数据成功");
        } catch (JsonParseException e) {
            logger.error(e.getMessage(), e);
        } catch (JsonMappingException e) {
            logger.error(e.getMessage(), e);
        } catch (IOException e) {
            logger.error(e.getMessage(), e);
        }
    }
	
	/**
	 * mkdirs creates any missing parent folders; the file is left empty, and an IOException goes
	 * to standard error rather than the logger.
	 */
	private static void createNewDownloadVideosJSON(Integer taskId) {
		File newJsonFile = new File(getVideoJsonPath(taskId));
		newJsonFile.getParentFile().mkdirs();
		try {
			newJsonFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		logger.info("创建文件" + newJsonFile.getPath());
	}
	
	/**
	 * Reads, writes and deletes all take their path from here, so they always act on the same file
	 * for a given task.
	 */
	private static String getVideoJsonPath(Integer taskId) {
		return SystemInformation.getDownloadVideoJsonFilePath(taskId);
	}

	/**
	 * 获取指定任务中第一个处于指定状态的视频信息
	 * @param taskId
	 * @param state
	 * @return
	 */
	public static DownloadVideoInfo getNextForDownload(Integer taskId, int state) {
		// A first call loads and caches the task's map; the first match in insertion order wins,
		// e.g. statuses [2, 0, 0] with state 0 return the second video, and no match returns null.
		Map<String, DownloadVideoInfo> tmpDownloadVideosInfos = getDownloadVideosInfos(taskId);
		if (tmpDownloadVideosInfos != null && !tmpDownloadVideosInfos.isEmpty()) {
			for (DownloadVideoInfo info : tmpDownloadVideosInfos.values()) {
				if (info.getStatus() == state) {
					return info;
				}
			}
		}
		return null;
	}
}

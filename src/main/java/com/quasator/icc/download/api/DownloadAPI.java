/*
 * Static calls to remote media services, each building a parameter map, signing it with
 * QueryStringUtil.createHashedQueryString using the current time in seconds and a key, appending
 * it to a base endpoint, fetching it through Trigger, and mapping the reply into beans. The backup
 * lookup reads a JSON string, while the sub-account, count and search lookups ask for and parse
 * dom4j XML. countVideos and select build the same filter map from a DownloadTaskInfo, so a count
 * and a listing describe the same query. No state is shared between calls apart from the logger.
 */
package com.quasator.icc.download.api;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.bean.SubUser;
import com.quasator.icc.download.bean.VideoServerInfo;
import com.quasator.icc.util.StringUtils;
import com.quasator.upfile.main.CCUploader;
import com.quasator.upfile.util.QueryStringUtil;
import com.quasator.upfile.util.Trigger;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;

public class DownloadAPI {

	private static Logger logger = Logger.getLogger(DownloadAPI.class);
	
	private static final String SPARKAPI_SUB_USER = "http://api.media.example/api/user/subuser";
	
	private static final String SPARKAPI_VIDEOS_COUNT = "http://api.media.example/api/videos/icc/count";
	
	private static final String SPARKAPI_VIDEOS_INFO = "http://api.media.example/api/videos/icc/search";

	private static final String SPARKAPI_VIDEO_BACKUP = "http://store.media.example/servlet/videobackup";

	/**
	 * Signs only the backup servlet request; the sub-account, count and search requests are signed
	 * with CCUploader.apiKey instead.
	 */
	private static final String BACKUP_KEY = "BACKUP_KEY_PLACEHOLDER";
	
	/**
	 * Returns null when the reply's result is not 1, when the videos array is empty, or when its
	 * first entry has no url or a blank one; only that first entry is ever read. JSON parse errors
	 * propagate as the declared exceptions.
	 */
	public static VideoServerInfo getVideoServerInfo(String videoId) throws JsonProcessingException, IOException {
		
		VideoServerInfo videoServerInfo = null;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("videoids", videoId);
		
		// Seconds, not milliseconds, are handed to the hashing helper: 12,345 ms becomes 12.
		long timestamp = System.currentTimeMillis() / 1000;
		String paramsStr = QueryStringUtil.createHashedQueryString(paramsMap, timestamp, BACKUP_KEY);
		
		
		String url = SPARKAPI_VIDEO_BACKUP + "?" + paramsStr;
		
		logger.debug("原片请求数据：\n" + url);
		
		// Passes a limit of 5000, half the 10000 that the XML lookups pass.
		String backupJson = Trigger.stringTrigger(url, 5000);
		
		logger.debug("原片接口返回数据：" + backupJson);
				
		JsonNode responseJson = new ObjectMapper().readTree(backupJson);
		
		
		JsonNode resultNode = responseJson.get("result");
		
		// asInt also parses text, so both a numeric 1 and the string "1" pass; a missing node or
		// any other value gives null.
		if (resultNode == null || resultNode.asInt() != 1) {
			return null;
		}
		
		JsonNode videoJsonNode = responseJson.get("videos");
		
		Iterator<JsonNode> iterator = videoJsonNode.iterator();
	
		if (iterator.hasNext()) {
			
			JsonNode videoInfoJsonNode = iterator.next();
			
			// The bean is created before the url check, but that check returns null, so a caller
			// never receives a bean without a download path.
			videoServerInfo = new VideoServerInfo();
			
			if (!videoInfoJsonNode.has("url") || StringUtils.isBlank(videoInfoJsonNode.get("url").asText())) {
				return null;
			}
			
			videoServerInfo.setDownloadPath(videoInfoJsonNode.get("url").asText());

			// md5, videoname and size are read without presence checks, unlike url.
			videoServerInfo.setMd5(videoInfoJsonNode.get("md5").asText());

			videoServerInfo
					.setFileName(videoInfoJsonNode.get("videoname").asText());

			videoServerInfo.setFileSize(videoInfoJsonNode.get("size").asLong());
			
		}
		
		return videoServerInfo;
		
	}
	

	/**
	 * 根据账号ID查询其子账号的ID和EMAIL信息
	 *
	 */
	public static List<SubUser> getSubUserList(String userId) {
		
		// Every exit returns this list, so a failed fetch or an account without sub-accounts gives
		// an empty list rather than null.
		List<SubUser> userList = new ArrayList<SubUser>();
		
		long timestamp = System.currentTimeMillis() / 1000;
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);
		paramsMap.put("format", "xml");
		// format=xml is what lets xmlTrigger parse the reply into a Document.
		String paramsStr = QueryStringUtil.createHashedQueryString(paramsMap,
				timestamp, CCUploader.apiKey);
		String path = SPARKAPI_SUB_USER + "?" + paramsStr;
		
		if (logger.isDebugEnabled()) {
			logger.debug("获取子帐号信息:" + path);
		}
		
		// 至多取三次，每次间隔一秒；仍取不到时没有子帐号可列
		Document doc = Trigger.xmlTrigger(path, 10000);

		// An interrupted sleep is only logged; the next attempt still runs.
		for (int tries = 1; doc == null && tries < 3; tries++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.error(e.getMessage());
			}
			doc = Trigger.xmlTrigger(path, 10000);
			
		}
		if (doc == null) {
			return userList;
		}
		
		logger.debug(doc.asXML());
		
		@SuppressWarnings("unchecked")
		List<Element> elems = doc.getRootElement().elements("subuser");
		
		if (null == elems) {
			logger.debug("没有子帐号");
			return userList;
		}
		
		if (!elems.isEmpty()) {
			
			for (Element elem : elems) {
				
				// elementText yields null for a missing id or email child, so a SubUser can carry
				// null fields.
				SubUser user = new SubUser(elem.elementText("id"), elem.elementText("email"));
				
				userList.add(user);
			}
		}
		
		logger.debug("用户子帐号一共有：" + userList.size() + "个");
		
		return userList;
	}

	/**
	 * 根据查询任务条件查询该任务的视频数量
	 */
	public static int countVideos(DownloadTaskInfo downloadTaskInfo,
			String userId) throws IOException {

		int count = 0;

		long times = System.currentTimeMillis() / 1000;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);

		if (!StringUtils.isBlank(downloadTaskInfo.getTitle())) {
			paramsMap.put("title", downloadTaskInfo.getTitle().trim());
		}

		if (!StringUtils.isBlank(downloadTaskInfo.getQueryCategoryIds())) {
			paramsMap
					.put("categoryid", downloadTaskInfo.getQueryCategoryIds());
		}

		// An uploader id of "-1" means no uploader filter, so the parameter is left out entirely.
		if (downloadTaskInfo.getUploaderId() != null
				&& !"-1".equals(downloadTaskInfo.getUploaderId())) {
			paramsMap.put("uploaduserid", downloadTaskInfo.getUploaderId());
		}

		paramsMap.put("start_date", downloadTaskInfo.getStartTime());

		paramsMap.put("end_date", downloadTaskInfo.getEndTime());

		// The sort key is sent even for a count, keeping this map identical to the one select
		// signs.
		paramsMap.put("sort", "CREATION_DATE:ASC");

		paramsMap.put("format", "xml");

		String paramsStr = QueryStringUtil.createHashedQueryString(paramsMap,
				times, CCUploader.apiKey);

		String path = SPARKAPI_VIDEOS_COUNT + "?" + paramsStr;

		Document doc = Trigger.xmlTrigger(path, 10000);

		if (doc == null) {
			throw new IOException("网络中断，请重试");
		}

		logger.debug(doc.asXML());

		// Reads the root's direct total child, e.g. <total>42</total> gives 42, while "42.0" fails
		// parseInt and returns 0.
		String videoCountStr = doc.getRootElement().elementText("total");

		if (null == videoCountStr) {
			logger.debug("查询视频总数有误");
			return 0;
		}

		try {
			count = Integer.parseInt(videoCountStr);
		} catch (NumberFormatException e) {
			logger.error(e.getMessage());
			return 0;
		}

		return count;

	}


	/**
	 * 根据查询条件查询视频信息
	 */
	public static List<DownloadVideoInfo> select(
			DownloadTaskInfo downloadTaskInfo, String userId)
			throws IOException {

		List<DownloadVideoInfo> infos = new ArrayList<DownloadVideoInfo>();

		long times = System.currentTimeMillis() / 1000;

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("userid", userId);

		if (!StringUtils.isBlank(downloadTaskInfo.getTitle())) {
			paramsMap.put("title", downloadTaskInfo.getTitle().trim());
		}

		if (!StringUtils.isBlank(downloadTaskInfo.getQueryCategoryIds())) {
			paramsMap
					.put("categoryid", downloadTaskInfo.getQueryCategoryIds());
		}

		if (downloadTaskInfo.getUploaderId() != null
				&& !"-1".equals(downloadTaskInfo.getUploaderId())) {
			paramsMap.put("uploaduserid", downloadTaskInfo.getUploaderId());
		}

		paramsMap.put("start_date", downloadTaskInfo.getStartTime());

		paramsMap.put("end_date", downloadTaskInfo.getEndTime());

		paramsMap.put("sort", "CREATION_DATE:ASC");

		paramsMap.put("format", "xml");

		String paramsStr = QueryStringUtil.createHashedQueryString(paramsMap,
				times, CCUploader.apiKey);

		String path = SPARKAPI_VIDEOS_INFO + "?" + paramsStr;

		Document doc = Trigger.xmlTrigger(path, 10000);

		if (doc == null) {
			throw new IOException("网络中断，请重试");
		}

		logger.debug(doc.asXML());

		Element root = doc.getRootElement();

		String result = root.elementText("result");

		// result is compared as text, so anything but exactly "1" is logged and gives an empty
		// list.
		if (result != null && "1".equals(result)) {

			@SuppressWarnings("unchecked")
			List<Element> videos = root.elements("video");

			if (null == videos) {
				logger.debug("没有视频");
				return infos;
			}

			if (!videos.isEmpty()) {

				for (Element video : videos) {

					// filesize is parsed as a double, then truncated to long: "1048576.0" gives
					// 1048576 and "12.9" gives 12.
					DownloadVideoInfo info = new DownloadVideoInfo(
							downloadTaskInfo,video.elementText("id"),
							video.elementText("title"),
							(long) Double.parseDouble(video
									.elementText("filesize")));

					infos.add(info);

				}
			}

		} else {
			logger.debug("查询视频数据出错");
		}

		return infos;

	}


}

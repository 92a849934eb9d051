package com.quasator.icc.util;

import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.update2.UpdateUtils;

import java.util.Properties;

/**
 * The client's settings, read once from config/config.properties.
 */
public class Config {

	private static Config config;

	private Properties properties = UpdateUtils.getPropertiesConfig(ConfigConstants.CONFIG_PROPERTIES);

	public static synchronized Config getConfig() {
		if (config == null) {
			config = new Config();
		}
		return config;
	}

	/**
	 * 同时下载的视频数
	 */
	public int getMaxDownloadNum() {
		return Integer.parseInt(properties.getProperty("maxDownloadNum", "3").trim());
	}

	/**
	 * "1": unfinished tasks are queued again at start; anything else brings them back paused.
	 */
	public String getAutoDownload() {
		return properties.getProperty("autoDownload");
	}

	/**
	 * 下载目录; blank gives the user's documents directory.
	 */
	public String getDownloadDirectory() {
		String directory = properties.getProperty("downloadDirectory");
		return StringUtils.isBlank(directory) ? DownloadVideosJsonUtils.defaultDocumentPath : directory;
	}

	public void setDownloadDirectory(String downloadDirectory) {
		properties.setProperty("downloadDirectory", downloadDirectory);
	}
}

/*
 * Holds one video's download details from the store: the path to fetch it from, the file name and
 * size, and an MD5 to compare the downloaded file with. These are plain getters and setters with
 * no checks.
 */
package com.quasator.icc.download.bean;

/**
 * 原片信息: where the store serves a video, and what to check it against.
 */
public class VideoServerInfo {

	private String downloadPath;

	private String md5;

	private String fileName;

	private long fileSize;

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}
}

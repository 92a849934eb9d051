/*
 * Observable bean for one video in a download task, holding its id, target file name, byte size,
 * resume offset, server md5 and url with an expiry, and a status. setStatus maps each numeric
 * status to a display string and notifies observers only when the status actually changes. The
 * search-result constructor starts the video in the waiting state and derives a default file name
 * from title and id. validServerInfo and validFileMd5 tell whether the server info is still usable
 * and whether the downloaded file matches the expected md5.
 */
package com.quasator.icc.download.bean;

import com.quasator.upfile.util.Hashlib;
import com.quasator.upfile.util.UploadUtils;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.File;
import java.util.Observable;

public class DownloadVideoInfo extends Observable {
	/**
	 * Status codes 0 to 6; setStatus pairs each code with one DISPLAY_STATUS string, and the
	 * failure and network-error strings are HTML so Swing renders them red.
	 */
	public static final int STATUS_WAITING = 0;

	public static final int STATUS_DOWNLOADING = 1;

	public static final int STATUS_FAILURE = 2;

	public static final int STATUS_SUCCESS = 3;

	public static final int STATUS_NETWORK_ERROR = 4;

	public static final int STATUS_CANCELED = 5;

	public static final int STATUS_PAUSE = 6;

	public static final String DISPLAY_STATUS_WAITING = "等待下载";

	public static final String DISPLAY_STATUS_DOWNLOADING = "正在下载";

	/**
	 * 网络异常
	 */
	public static final String DISPLAY_STATUS_NETWORK_ERROR = "<html><font color='red'>网络异常</font></html>";

	/**
	 * 下载失败
	 */
	public static final String DISPLAY_STATUS_FAIL = "<html><font color='red'>下载失败</font></html>";

	/**
	 * 下载成功
	 */
	public static final String DISPLAY_STATUS_SUCCESS = "下载成功";

	public static final String DISPLAY_STATUS_CANCELED = "取消下载";

	/**
	 * 暂停时界面显示的状态
	 */
	public static final String DISPLAY_STATUS_PAUSED = "暂停下载";

	
	/**
	 * 视频id
	 */
	private String id;
		
	/**
	 * 该视频所属的任务
	 */
	private int taskId;
	
	/**
	 * 下载后的存放位置
	 */
	private String filePath;

	/**
	 * 文件名包含扩展名
	 */
	private String fileName;

	/**
	 * Filled by setDefaultFileNameWithoutSuffix from the cleaned title and the id; the suffix is
	 * kept separately in fileNameSuffix.
	 */
	private String fileNameWithoutSuffix;

	private String fileNameSuffix;
	
	/**
	 * 视频标题
	 */
	private String title = "";

	/**
	 * 下载状态。 等待下载，正在下载，下载失败，网络异常，下载成功
	 */
	private int status;

	/**
	 * 文件从哪个位置开始继续下载
	 */
	private long range;

	/**
	 * 总字节数
	 */
	private long fileByteSize;

	/**
	 * 附合单位合适的文件大小，如：456.2KB,45.2MB
	 */
	private String fileSizeWithSuitableUnit;

	/**
	 * 视频md5
	 */
	private String md5;

	/**
	 * 其他附加属性信息，如：下载地址
	 */
	private String downloadPath;
	
	
	/**
	 * 当前视频下载失败的次数
	 */
	private int failNums;

	/**
	 * 界面显示的状态
	 */
	@JsonIgnore
	private String displayStatus;
	
	/**
	 * 原片下载URL的过期时间
	 */
	@JsonIgnore
	private long backupExpireTime;
	

	/**
	 * 临时状态
	 */
	@JsonIgnore
	private int tempStatus;

	/**
	 * Leaves status 0, which equals STATUS_WAITING, but displayStatus stays null until setStatus
	 * or setDisplayStatus is called.
	 */
	public DownloadVideoInfo() {

	}

	/**
	 * taskInfo must be non-null, and id and title must be assigned before
	 * setDefaultFileNameWithoutSuffix runs because it reads both.
	 */
	public DownloadVideoInfo(DownloadTaskInfo taskInfo, String id, String title, long size) {
		this.id = id;
		this.title = title;
		this.fileByteSize = size;
		// The size text is derived from the byte count here and again in setFileByteSize, keeping
		// the two consistent.
		this.fileSizeWithSuitableUnit = UploadUtils.changeByte2MorG(size);
		this.taskId = taskInfo.getTaskId();
		this.downloadPath = taskInfo.getStoreDirector();
		this.status = STATUS_WAITING;
		setDefaultFileNameWithoutSuffix();
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	public String getFileNameWithoutSuffix() {
		return fileNameWithoutSuffix;
	}

	public void setFileNameWithoutSuffix(String fileNameWithoutSuffix) {
		this.fileNameWithoutSuffix = fileNameWithoutSuffix;
	}

	public String getFileNameSuffix() {
		return fileNameSuffix;
	}

	public void setFileNameSuffix(String fileNameSuffix) {
		this.fileNameSuffix = fileNameSuffix;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		// The old status is kept to decide on notification: WAITING to DOWNLOADING notifies
		// observers with the new code, while DOWNLOADING to DOWNLOADING only refreshes the display
		// text. A code outside 0 to 6 is stored but keeps the previous display text.
		int temp = this.status;
		this.status = status;
		if(status == STATUS_CANCELED) {
			this.displayStatus = DISPLAY_STATUS_CANCELED;
		} else if(status == STATUS_DOWNLOADING) {
			this.displayStatus = DISPLAY_STATUS_DOWNLOADING;
		} else if(status == STATUS_FAILURE) {
			this.displayStatus = DISPLAY_STATUS_FAIL;
		} else if(status == STATUS_NETWORK_ERROR) {
			this.displayStatus = DISPLAY_STATUS_NETWORK_ERROR;
		} else if(status == STATUS_SUCCESS) {
			this.displayStatus = DISPLAY_STATUS_SUCCESS;
		} else if(status == STATUS_WAITING) {
			this.displayStatus = DISPLAY_STATUS_WAITING;
		} else if(status == STATUS_PAUSE) {
			this.displayStatus = DISPLAY_STATUS_PAUSED;
		}
		if(temp != this.status) {
			setChanged();
			// Observable notifies synchronously on the calling thread, so observers run before
			// setStatus returns.
			notifyObservers(status);
		}
		
	}

	public long getRange() {
		return range;
	}

	/**
	 * Byte offset from which a resumed download continues.
	 */
	public void setRange(long range) {
		this.range = range;
	}

	public long getFileByteSize() {
		return fileByteSize;
	}

	public void setFileByteSize(long fileByteSize) {
		this.fileByteSize = fileByteSize;
		this.fileSizeWithSuitableUnit = UploadUtils.changeByte2MorG(fileByteSize);
	}

	public String getFileSizeWithSuitableUnit() {
		return fileSizeWithSuitableUnit;
	}

	public void setFileSizeWithSuitableUnit(String fileSizeWithSuitableUnit) {
		// Overrides the derived text without touching fileByteSize.
		this.fileSizeWithSuitableUnit = fileSizeWithSuitableUnit;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDisplayStatus() {
		return displayStatus;
	}

	public void setDisplayStatus(String displayStatus) {
		this.displayStatus = displayStatus;
	}

	public long getBackupExpireTime() {
		return backupExpireTime;
	}

	public void setBackupExpireTime(long backupExpireTime) {
		this.backupExpireTime = backupExpireTime;
	}


	public int getFailNums() {
		return failNums;
	}

	public void setFailNums(int failNums) {
		this.failNums = failNums;
	}

	
	/**
	 * 原片信息是否有效
	 */
	public boolean validServerInfo() {
		// All three must hold; backupExpireTime is in milliseconds and defaults to 0, so the info
		// counts as expired until an expiry is set.
		if (this.downloadPath != null
				&& this.md5 != null
				&& System.currentTimeMillis() <= this.backupExpireTime) {
			return true;
		}
		return false;
	}

	public int getTempStatus() {
		return tempStatus;
	}

	public void setTempStatus(int tempStatus) {
		this.tempStatus = tempStatus;
	}

	public void setDefaultFileNameWithoutSuffix() {

		// 处理非法字符
		String cleanTitle = title.replaceAll("\\*|\\.|<|>|\\\\|\\||/|\\?|\"|:", "");

		// Appends the id unless the cleaned title already ends with it: "abcmp4" with id x1 gives
		// "abcmp4_x1", while "clip_x1" stays unchanged.
		if (!cleanTitle.endsWith(this.id)) {
			this.fileNameWithoutSuffix = cleanTitle + "_" + this.id;
		} else {
			this.fileNameWithoutSuffix = cleanTitle;
		}
	}

	/**
	 * 校验下载下来文件的正确性
	 */
	public boolean validFileMd5() {

		// Without an expected md5 the file cannot be confirmed, so false is returned; filePath
		// must already point at the downloaded file.
		if (this.md5 == null) {
			return false;
		}

		String downloadFileMd5 = Hashlib.md5(new File(this.filePath));

		if (downloadFileMd5 == null) {
			return false;
		}

		// Both hashes are lowercased, so the comparison ignores hex letter case.
		return downloadFileMd5.toLowerCase().equals(this.md5.toLowerCase());

	}


}

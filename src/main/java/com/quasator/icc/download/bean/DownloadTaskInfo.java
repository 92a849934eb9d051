package com.quasator.icc.download.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Observable;

/**
 * A query and the download task made from it. Observers get the new int status when the status
 * changes, and again each time one of the task's videos completes.
 */
public class DownloadTaskInfo extends Observable {

	/**
	 * Display text by status: 0 wait, 1 downloading, 2 paused, 3 partly failed, 4 succeeded,
	 * 5 cancelled, 6 network error.
	 */
	private static final String[] DISPLAY_STATUSES = { "等待下载", "正在下载", "暂停下载", "部分失败", "下载成功", "取消下载", "网络异常" };

	private int taskId;

	private String taskName;

	private int status;

	@JsonIgnore
	private String displayStatus = DISPLAY_STATUSES[0];

	/**
	 * 查询条件
	 */
	private String title;

	private String startTime;

	private String endTime;

	private String uploaderId;

	private String uploaderName;

	/**
	 * Comma-separated ids of the chosen category and all its sub-categories.
	 */
	private String queryCategoryIds;

	private String firstCategoryName;

	private String secondCategoryName;

	/**
	 * 下载目录
	 */
	private String storeDirector;

	private int videoNums;

	/**
	 * Videos done, failed ones included.
	 */
	private int completeNums;

	private int failureNums;

	/**
	 * How many checks in a row found the task complete.
	 */
	private int checkCompleteNums;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		int temp = this.status;
		this.status = status;
		if (status >= 0 && status < DISPLAY_STATUSES.length) {
			this.displayStatus = DISPLAY_STATUSES[status];
		}
		if (temp != this.status) {
			setChanged();
			notifyObservers(status);
		}
	}

	@JsonIgnore
	public String getDisplayStatus() {
		return displayStatus;
	}

	/**
	 * Completed videos as a percentage of all, e.g. 3 of 8 gives 37.
	 */
	@JsonIgnore
	public int getPercent() {
		return videoNums <= 0 ? 0 : completeNums * 100 / videoNums;
	}

	@JsonIgnore
	public boolean isCompleted() {
		return completeNums >= videoNums;
	}

	/**
	 * Counts a finished video, as a failure when its status is 2, and tells the observers so the
	 * row and the saved task list follow.
	 */
	public synchronized void completeDownload(DownloadVideoInfo video) {
		completeNums++;
		if (video.getStatus() == DownloadVideoInfo.STATUS_FAILURE) {
			failureNums++;
		}
		setChanged();
		notifyObservers(status);
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getUploaderId() {
		return uploaderId;
	}

	public void setUploaderId(String uploaderId) {
		this.uploaderId = uploaderId;
	}

	public String getUploaderName() {
		return uploaderName;
	}

	public void setUploaderName(String uploaderName) {
		this.uploaderName = uploaderName;
	}

	public String getQueryCategoryIds() {
		return queryCategoryIds;
	}

	public void setQueryCategoryIds(String queryCategoryIds) {
		this.queryCategoryIds = queryCategoryIds;
	}

	public String getFirstCategoryName() {
		return firstCategoryName;
	}

	public void setFirstCategoryName(String firstCategoryName) {
		this.firstCategoryName = firstCategoryName;
	}

	public String getSecondCategoryName() {
		return secondCategoryName;
	}

	public void setSecondCategoryName(String secondCategoryName) {
		this.secondCategoryName = secondCategoryName;
	}

	public String getStoreDirector() {
		return storeDirector;
	}

	public void setStoreDirector(String storeDirector) {
		this.storeDirector = storeDirector;
	}

	public int getVideoNums() {
		return videoNums;
	}

	public void setVideoNums(int videoNums) {
		this.videoNums = videoNums;
	}

	public int getCompleteNums() {
		return completeNums;
	}

	public void setCompleteNums(int completeNums) {
		this.completeNums = completeNums;
	}

	public int getFailureNums() {
		return failureNums;
	}

	public void setFailureNums(int failureNums) {
		this.failureNums = failureNums;
	}

	public int getCheckCompleteNums() {
		return checkCompleteNums;
	}

	public void setCheckCompleteNums(int checkCompleteNums) {
		this.checkCompleteNums = checkCompleteNums;
	}
}

/*
 * Downloads one video to disk on its own thread, resuming from whatever bytes the target file
 * already holds. run() first fetches the server address, MD5, size and name when the stored ones
 * are not valid. It then starts a one-second Timer whose flow task reads the byte count that
 * download() keeps writing into the shared DownloadVideoInfo. After the transfer it checks the MD5
 * and records the outcome with setTempStatus. Failures are counted in failNums, so lookup errors
 * give up after three tries and transfer errors after five.
 */
package com.quasator.icc.download.thread;

import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.bean.VideoServerInfo;
import com.quasator.icc.download.timertask.DownloadVideoFlowTask;
import com.quasator.icc.download.timertask.DownloadVideoProgressHandler;
import com.quasator.icc.download.util.DownloadingTaskJsonUtils;
import com.quasator.icc.util.DES;
import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;

import org.apache.log4j.Logger;

@SuppressWarnings("resource")
public class DownloadVideoThread extends Thread {
	private static Logger logger = Logger.getLogger(DownloadVideoThread.class);
	
	private DownloadVideoInfo downloadVideo;
	
	public DownloadVideoThread(DownloadVideoInfo downloadVideo) {
		super();
		this.downloadVideo = downloadVideo;
	}

	public void run() {
		// 若下载地址信息无效，则先获取有效下载地址
		if (!downloadVideo.validServerInfo()) {
			VideoServerInfo videoServerInfo = null;
			try {
				videoServerInfo = DownloadAPI.getVideoServerInfo(DES.IDDecrypt(downloadVideo.getId()));
			} catch (JsonProcessingException e2) {
				e2.printStackTrace();
				// 失败次数+1（三次以内超时或者失败则，将状态转换为等待下载状态，否则，状态修改为下载失败状态）
				downloadVideo.setFailNums(downloadVideo.getFailNums()+1);
				// Example: failNums 1 becomes 2, still below 3, so a network error is reported;
				// failNums 2 becomes 3, so the video is marked as failed.
				if (downloadVideo.getFailNums() < 3) {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_NETWORK_ERROR);
				} else {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
				}
				return;
			} catch (IOException e2) {
				e2.printStackTrace();
				// 失败次数+1（三次以内超时或者失败则，将状态转换为等待下载状态，否则，状态修改为下载失败状态）
				downloadVideo.setFailNums(downloadVideo.getFailNums()+1);
				if (downloadVideo.getFailNums() < 3) {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_NETWORK_ERROR);
				} else {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
				}
				return;
			}
			// 未获取到服务器信息，则视为下载失败
			if (videoServerInfo == null) {
				// 失败次数+1
				downloadVideo.setFailNums(downloadVideo.getFailNums()+1);
				// A null reply is not retried: it counts as a failure and ends at once, whatever
				// failNums already holds.
				downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
				return;
			}
			// 设置文件下载路径、md5值、文件大小、文件名称、文件地址
			downloadVideo.setDownloadPath(videoServerInfo.getDownloadPath());
			// 设置md5值
			downloadVideo.setMd5(videoServerInfo.getMd5());
			downloadVideo.setFileByteSize(videoServerInfo.getFileSize());
			String fileName = videoServerInfo.getFileName();
			// Takes everything after the last dot, so "clip.mp4" gives "mp4"; a name without a dot
			// gives lastIndexOf -1, so the whole name becomes the suffix.
			String fileSuffix = fileName.substring(fileName.lastIndexOf(".")+1);
			downloadVideo.setFileNameSuffix(fileSuffix);
			downloadVideo.setFileName(downloadVideo.getFileNameWithoutSuffix() + "." + fileSuffix);
			// The task must still be in downloadingTasks, because its store directory decides
			// where the file is written.
			DownloadTaskInfo downloadingTaskInfo = DownloadingTaskJsonUtils.downloadingTasks.get(downloadVideo.getTaskId());
			downloadVideo.setFilePath(downloadingTaskInfo.getStoreDirector() + File.separator + downloadVideo.getFileName());
			// 7200000 - 20000 ms puts the expiry 7,180,000 ms from now, which is 20 s short of two
			// hours.
			downloadVideo.setBackupExpireTime(System.currentTimeMillis() + 7200000l - 20000l);
		}
		DownloadVideoProgressHandler downloadVideoProgressHandler = null;
		// 用来获取文件下载实时网速状态及文件下载状态
		Timer timer = new Timer();
		// The Timer is scheduled before download() so that progress is sampled while bytes arrive;
		// its thread must be cancelled on each exit below, or it keeps running.
		try {
			// 创建DownloadVideoProgressHandler对象，指定downloadVideo对象
			downloadVideoProgressHandler = new DownloadVideoProgressHandler(downloadVideo);
			// 创建DownloadVideoFlowTask对象，指定downloadVideo和downloadVideoProgressHandler对象
			// 定时任务实时显示文件下载状态，0s后开始显示，每1s显示一次
			timer.schedule(new DownloadVideoFlowTask(downloadVideo, downloadVideoProgressHandler), 0, DownloadVideoFlowTask.TIME_INTERVAL);
			// 开始下载
			download();
			// 若download()方法调用结束时，status不为1，说明此过程中，该文件下载被取消了
			// 要取消定时调用的方式
			if (downloadVideo.getStatus() != DownloadVideoInfo.STATUS_DOWNLOADING) {
				logger.debug(downloadVideo.getFileName() + "文件下载被中断");
				// 若下载被取消，因为后面无逻辑代码，此处直接返回，不再进行下载
				timer.cancel();
				return;
			}
			// Also reached when download() returned early because the file was already complete,
			// so a fully present file is still checked against its MD5.
			if (downloadVideo.validFileMd5()) {
				// 下载完毕，设置下载状态为"下载成功"
				downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_SUCCESS);
				logger.debug(downloadVideo.getFileName() + "文件下载成功");
			} else {
				// 下载完毕，设置下载状态为"下载失败"
				downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
				logger.debug(downloadVideo.getFileName() + "文件下载失败");
				// The bad file must be deleted because download() resumes from the file's length;
				// a kept file would be resumed instead of fetched again from byte 0.
				File file = new File(downloadVideo.getFilePath());
				if (file.exists()) {// 删除文件
					file.delete();
				}
			}
		} catch (IOException e) {
			logger.error(downloadVideo.getFileName() + "\n" + e.getMessage());
			e.printStackTrace();
			// FileNotFoundException, which HttpURLConnection throws for a missing resource and
			// FileOutputStream throws for a path it cannot open, fails at once; other I/O errors
			// such as timeouts use the five-try limit.
			if (e instanceof FileNotFoundException) {
				downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
			} else {
				// 失败次数+1
				downloadVideo.setFailNums(downloadVideo.getFailNums()+1);
				// 若失败次数小于5次，则状态修改为等待下载状态，反之，修改为下载失败状态
				if (downloadVideo.getFailNums() < 5) {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_NETWORK_ERROR);
				} else {
					downloadVideo.setTempStatus(DownloadVideoInfo.STATUS_FAILURE);
				}
			}
		}
		// 下载完毕，停止定时调用
		timer.cancel();
	}

	/**
	 * 断点续传下载文件
	 * @throws IOException 
	 */
	private void download() throws IOException {
		// Requests the file from its current local length onward and appends to it, so the file
		// length is the resume point.
		URL url = new URL(downloadVideo.getDownloadPath());
		logger.debug("开始下载视频：" + downloadVideo.getDownloadPath());
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// Connect times out after 10 s and reads after 6 s; either raises an IOException that
		// run() counts as a network failure.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(6000);
		long lastPosition = 0;
		File file = new File(downloadVideo.getFilePath());
		if (file.exists()) {
			lastPosition = file.length();
			// A file already at full size needs no request, so the caller goes straight to the MD5
			// check.
			if (lastPosition == downloadVideo.getFileByteSize()) {
				return;
			}
		}
		// 设置续传起始点
		if (lastPosition > 0) {
			// Example: a 500-byte partial file sends bytes=500- and range starts at 500; after one
			// 1024-byte read, range is 1524.
			conn.setRequestProperty("RANGE", "bytes="+lastPosition+"-");	
			logger.debug("续传下载，开始位移：" + lastPosition);
		}
		// Reset even for a fresh download so the progress task measures from the true start.
		downloadVideo.setRange(lastPosition);
		conn.setUseCaches(false);
		conn.connect();
		logger.debug("下载视频本地路径为：" + downloadVideo.getFilePath());
		InputStream inputStream = null;
		FileOutputStream outputStream = null; 
		try {
			outputStream = new FileOutputStream(file,true);
			inputStream = conn.getInputStream();
			byte[] byteArray = new byte[1024];
			int length = 0;
			// The read happens before the status test, so a chunk read after the status changes is
			// dropped unwritten, and range stays equal to the bytes written.
			while ((length=(inputStream.read(byteArray, 0, byteArray.length))) != -1 && downloadVideo.getStatus() == DownloadVideoInfo.STATUS_DOWNLOADING) {
				lastPosition += length;
				downloadVideo.setRange(lastPosition);
				outputStream.write(byteArray, 0, length);
			}
			outputStream.flush();
		} finally {
			// The two streams are closed through separate close() calls, so a failure closing the
			// input still lets the output close.
			close(inputStream);
			close(outputStream);
		}
	}
	
	/**
	 * Close errors are swallowed so cleanup never replaces an exception already thrown by the
	 * transfer.
	 */
	private void close(Closeable temp) {
		if (temp != null) {
			try {
				temp.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public DownloadVideoInfo getDownloadVideo() {
		return downloadVideo;
	}

}

/*
 * Downloads the update archive on a background thread and unpacks it. The thread fetches
 * updatingFrame's download URL with HTTP GET and writes it to updateFile.zip in the working
 * directory. Progress bar and label changes are queued onto the Swing event thread. setStop(true)
 * ends the loop and deletes the partial file. On success, unZip extracts the archive into the
 * working directory and returns its first entry name. That name goes to the frame through
 * setIccName, and the cancel button is relabelled as confirmation. A forced update disables cancel
 * while the download runs.
 */
package com.quasator.icc.update2;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.SwingUtilities;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.log4j.Logger;

public class UpdateFileRetrieverThread extends Thread{
	
	private static Logger logger = Logger.getLogger(UpdateFileRetrieverThread.class);
	public static final String SERVER_UPDATEFILE_PATH = "updateFile.zip";
	private UpdatingFrame updatingFrame;
	/**
	 * Volatile, so a stop set from the Swing thread is seen by the download loop on its next pass.
	 */
	private volatile boolean isStop = false;

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public UpdateFileRetrieverThread(UpdatingFrame updatingFrame) {
		this.updatingFrame = updatingFrame;
	}
	
	@Override
	public void run() {
		URL url = null;
		HttpURLConnection httpUrl = null;
		try {
			url = new URL(updatingFrame.updateInfo.getDownloadUrl());
			httpUrl = (HttpURLConnection) url.openConnection();
			// 设置请求方法为GET
			httpUrl.setRequestMethod("GET");
			// 设置数据内容编码为UTF-8
			httpUrl.setRequestProperty("Charset", "UTF-8");
			// 设置客户端浏览器为IE7
			httpUrl.setRequestProperty("User-Agent",
					"Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1)");
			// A bad URL or a failed connection only prints a stack trace and ends the thread; the
			// frame is not updated.
			httpUrl.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		byte[] buff = new byte[1024];
		// getContentLength returns -1 when the server sends no length, and progress then stays at
		// 0.
		int count = httpUrl.getContentLength();
		int length = 0;
		//设置此更新过程不可终止
		if(updatingFrame.updateInfo.getForceUpdate() == 1){
			updatingFrame.cancelBtn.setEnabled(false);
		}
		try {
			BufferedInputStream bufIn = new BufferedInputStream(httpUrl.getInputStream());
			File serverFile = new File(SERVER_UPDATEFILE_PATH);
			if (!serverFile.exists()) {
				try {
					serverFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			OutputStream ufOut = new FileOutputStream(serverFile);
			int byteCount = 0;
			// isStop is checked before each read, so a stop takes effect once the current block of
			// at most 1024 bytes has been written.
			while (!isStop && (length = bufIn.read(buff)) != -1) {
				byteCount += length;
				ufOut.write(buff, 0, length);
				//更新进度条
				final int process = count > 0 ? Math.round(byteCount * 1.0f / count * 100) : 0;
				// Swing components are changed only on the event thread, so each update is queued
				// there instead of being set from this thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						updatingFrame.progressBar.setValue(process);
						updatingFrame.infoLabel.setText("下载进度:\t" + process + "%");
					}
				});
			}
			bufIn.close();
			ufOut.close();
			// 更新已取消：丢弃已下载的部分，不再解压
			if (isStop) {
				serverFile.delete();
				return;
			}
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			return;
		}
		String iccName = null;
		try{
			// Extracts into the working directory. Any extraction error is logged and ends the
			// thread before the completion text is shown.
			iccName = unZip(SERVER_UPDATEFILE_PATH, System.getProperty("user.dir") + File.separator);
		}catch(Exception e){
			logger.error(e.getMessage(),e);
			return;
		}
		
		File file = new File(SERVER_UPDATEFILE_PATH);
		if (file.exists()) {
			file.delete(); // 删除升级文件
			logger.info("删除升级压缩文件");
		}
		// Copied into a final local so the anonymous Runnable can capture it.
		final String firstEntryName = iccName;
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Re-enabled because a forced update disabled this button before the download.
				updatingFrame.cancelBtn.setEnabled(true);
				updatingFrame.cancelBtn.setText("确定");
				updatingFrame.infoLabel.setText(updatingFrame.infoLabel.getText()+",下载完成!");
				updatingFrame.setIccName(firstEntryName);
			}
		});
	}

	public static void main(String[] args) {
	}
	
	/**
	 * 解压缩一个文件
	 * 
	 * @param zipFilePath
	 *            压缩文件
	 * @param filePath
	 *            解压缩的目标目录
	 * @return 压缩包中第一个条目的名称
	 * @throws Exception
	 *             当解压缩过程出错时抛出
	 */
	public static String unZip(String zipFilePath, String filePath) throws Exception{
		// Stays empty if the archive has no entries.
		String fileNameOfDir = "";
		try (ZipFile zipFile = new ZipFile(new File(zipFilePath))) {
			Enumeration<ZipArchiveEntry> en = zipFile.getEntries();
			byte[] buf = new byte[256];
			int num = 0;
			// The trailing separator stops a sibling directory that shares the prefix from passing
			// the check below. For example, a target of /app/ does not match /app2/x.
			String targetPath = new File(filePath).getCanonicalPath() + File.separator;
			while (en.hasMoreElements()) {
				ZipArchiveEntry zipEntry = en.nextElement();
				String zipEntryName = zipEntry.getName();
				// The first entry's name is kept even if that entry is then skipped for lying
				// outside the target.
				if(num == 0){
					fileNameOfDir = zipEntryName;
				}
				System.out.println("unziping " + zipEntryName);
				// Names are joined by plain concatenation, so filePath must end with a separator.
				// The caller passes user.dir plus File.separator.
				File userFile = new File(filePath+zipEntryName);
				//跳过会写到目标目录之外的条目
				if (!userFile.getCanonicalPath().startsWith(targetPath)) {
					num++;
					continue;
				}
				File file = new File(userFile.getParentFile().getPath());
				if (zipEntry.isDirectory()) {
					if (!userFile.exists()) {
						userFile.mkdirs();
					}
				} else {
					// Parent directories are created for files, because an archive may list a file
					// before its directory entry, or without one.
					if (!file.exists()) {
						file.mkdirs();
					}
					try (FileOutputStream fileOutputStream = new FileOutputStream(userFile);
							InputStream inputStream = zipFile.getInputStream(zipEntry)) {
						int len = -1;
						while ((len = inputStream.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, len);
						}
					}

				}
				num++;
			}
		}catch(Exception e){
			System.err.println("Exception from ZipUtil -> unZip() : "+e.getMessage());
			e.printStackTrace(System.err);
			// Rethrown after logging, so in this case the archive is not deleted below.
			throw e;
		}
		//删除更新压缩文件
		File file = new File(zipFilePath);
		if (file.exists()) {
			file.delete(); 
			logger.info("删除升级压缩文件");
		}
		return fileNameOfDir;
	}
}

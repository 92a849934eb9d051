/*
 * Exports the download records of the tasks selected in the downloaded-tasks table to an .xls
 * file. A click checks the selection and points a shared file chooser at a default name under the
 * first selected task's store directory. On approval it collects the selected tasks and calls
 * exportDownloadRecordsXls, which builds one row per video of each task and writes the bytes from
 * ExportXlsUtil to disk. The button is off while this runs and is turned back on at every return
 * of actionPerformed.
 */
package com.quasator.icc.download.listener;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.ExportXlsUtil;
import com.quasator.icc.util.StringUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.log4j.Logger;

public class ExportDownloadButtonActionListener implements ActionListener {

	private static Logger logger = Logger.getLogger(ExportDownloadButtonActionListener.class);

	private DownloadedPanel downloadedPanel;

	/**
	 * Static, so every instance shares one chooser and it keeps the last directory between clicks;
	 * that is why its filters are reset on each use.
	 */
	private static JFileChooser fc = new JFileChooser();

	public ExportDownloadButtonActionListener(DownloadedPanel downloadedPanel) {
		this.downloadedPanel = downloadedPanel;
	}

	public void actionPerformed(ActionEvent e) {
		JButton btn = (JButton) e.getSource();
		btn.setEnabled(false);

		int[] rowIndexes = this.downloadedPanel.downloadTaskTable.getSelectedRows();
		if (rowIndexes == null || rowIndexes.length < 1) {
			JOptionPane.showMessageDialog(this.downloadedPanel, "请选择要导出下载记录的任务");
			btn.setEnabled(true);
			return;
		}

		// Only the first selected row picks the default location; column 0 holds the
		// DownloadTaskInfo object itself, hence the cast.
		DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) this.downloadedPanel.downloadTaskTable.getValueAt(rowIndexes[0], 0);

		String directory = downloadTaskInfo.getStoreDirector();

		File defaultFile;
		if (!StringUtils.isBlank(directory)) {
			defaultFile = new File(directory + File.separator + "download_export");
		} else {
			defaultFile = new File("D:\\download_export");
		}

		// resetChoosableFileFilters leaves just the accept-all filter; removing that too means the
		// .xls filter added next is the only one offered.
		fc.resetChoosableFileFilters();
		fc.removeChoosableFileFilter(fc.getAcceptAllFileFilter());
		fc.setSelectedFile(defaultFile);
		fc.addChoosableFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return ".xls";
			}

			@Override
			public boolean accept(File f) {
				return f.getPath().toLowerCase().endsWith(".xls");
			}
		});
		fc.setDialogTitle("请选择导出文件存放位置");
		fc.setApproveButtonText("确定");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY); // 只显示文件类型
		fc.setMultiSelectionEnabled(false);
		int result = fc.showOpenDialog(this.downloadedPanel);
		if (JFileChooser.APPROVE_OPTION == result) {
			File file = fc.getSelectedFile();
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			
			// The chosen path is kept as typed and gets an underscore, a 14-digit yyyyMMddHHmmss
			// stamp and .xls appended, e.g. download_export becomes download_export_<stamp>.xls; a
			// name already ending in .xls still gets the suffix.
			String pathName = file.getAbsolutePath() + "_" + dataFormat.format(new Date()) + ".xls";
			File xlsFile = new File(pathName);

			List<DownloadTaskInfo> downloadInfos = new ArrayList<DownloadTaskInfo>();
			// Walks rowIndexes from the last entry to the first, so tasks are exported in the
			// reverse of that array's order.
			for (int i = rowIndexes.length - 1; i >= 0; i--) {
				downloadInfos.add((DownloadTaskInfo) this.downloadedPanel.downloadTaskTable.getValueAt(rowIndexes[i], 0));
			}
			
			if (exportDownloadRecordsXls(downloadInfos, xlsFile)) {
				JOptionPane.showMessageDialog(this.downloadedPanel, "下载记录导出成功");
			} else {
				JOptionPane.showMessageDialog(this.downloadedPanel, "下载记录导出失败，请重新导出");
			}
		}
		btn.setEnabled(true);
	}

	/**
	 * Returns true only once the bytes are written; an empty task list, zero-length content or an
	 * I/O error gives false, the error only logged. Each row holds task name, video id, title,
	 * size, status and file path, matching headers and colWidths by position.
	 */
	private boolean exportDownloadRecordsXls(List<DownloadTaskInfo> downloadInfos, File xlsFile) {
		if(downloadInfos == null || downloadInfos.isEmpty()) return false;
		
		List<String[]> excelData = new ArrayList<String[]>();
		for(DownloadTaskInfo info : downloadInfos){
			for(DownloadVideoInfo videoInfo : DownloadVideosJsonUtils.getDownloadVideosInfos(info.getTaskId()).values()){
				String status = videoInfo.getDisplayStatus();
				// Both failure codes show one fixed failed label; every other status keeps its
				// getDisplayStatus text.
				if(videoInfo.getStatus() == DownloadVideoInfo.STATUS_NETWORK_ERROR || videoInfo.getStatus() == DownloadVideoInfo.STATUS_FAILURE){
					status = "下载失败";
				}
				String[] record = new String[]{info.getTaskName(), videoInfo.getId(), videoInfo.getTitle(), videoInfo.getFileSizeWithSuitableUnit(), status, videoInfo.getFilePath()};
				excelData.add(record);
			}
		}
		
		String[] headers = new String[] {"任务名", "视频ID", "视频标题", "视频大小", "下载状态", "存放路径"};
		int[] colWidths = new int[] {10, 30, 20, 8, 16, 50};
		
		byte[] xlsContent = ExportXlsUtil.createXlsFileContent(excelData, headers, colWidths);
		if (xlsContent.length == 0) {
			return false;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(xlsFile);
			fos.write(xlsContent, 0, xlsContent.length);
			fos.flush();
			// The finally block still runs after this return, so the stream is closed on success
			// too; an error on close is ignored and does not change the result.
			return true;
		} catch (FileNotFoundException e) {
			logger.error(e.getMessage());
		} catch (IOException e) {
			logger.error(e.getMessage());
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		return false;
	}

}

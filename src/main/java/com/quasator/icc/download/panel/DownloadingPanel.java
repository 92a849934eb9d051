/*
 * Builds the Swing panel that lists download tasks in a table with start, pause and cancel buttons
 * above it. It keeps three views of the same tasks in step: the table model rows, the shared task
 * map keyed by task id, and taskIdRowIndexMap from each id to its table row. The constructor must
 * build components before wiring listeners and loading data, since both use the buttons and table;
 * it then starts a daemon DownloadDemoThread. Table selection arrives through selectRows and
 * re-derives which buttons are enabled from the selected tasks' statuses. New task ids come from a
 * counter seeded one past the highest id among downloading and downloaded tasks.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadTaskTable;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.constance.ImageConstance;
import com.quasator.icc.download.listener.CancelDownloadButtonActionListener;
import com.quasator.icc.download.listener.PauseDownloadButtonActionListener;
import com.quasator.icc.download.listener.StartDownloadButtonActionListener;
import com.quasator.icc.download.model.DownloadTaskTableModel;
import com.quasator.icc.download.thread.DownloadDemoThread;
import com.quasator.icc.download.thread.DownloadTaskStatusObserver;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadedTaskJsonUtils;
import com.quasator.icc.download.util.DownloadingTaskJsonUtils;
import com.quasator.icc.util.Config;
import com.quasator.icc.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;

import org.apache.log4j.Logger;

public class DownloadingPanel extends JPanel implements ITableSelectRowCallBack {
	
	private static final long serialVersionUID = 1L;
	
	private Logger logger = Logger.getLogger(DownloadingPanel.class);
	/**
	 * 取消任务按钮
	 */
	public JButton cancelTaskBtn;
	
	/**
	 * 暂停任务按钮
	 */
	public JButton stopBtn;

	/**
	 * 开始任务按钮
	 */
	public JButton startBtn;
	
	/**
	 * 当前面板实例
	 */
	public static DownloadingPanel downloadingPanelInstance;
	
	/**
	 * 存储正在下载的文件的表格对应的数据Model
	 */
	public DownloadTaskTableModel downloadTaskTableModel = new DownloadTaskTableModel("    下载任务列表");
	
	/**
	 * 展示下载文件信息的表格
	 */
	public DownloadTaskTable downloadTaskTable;
	
	/**
	 * 任务Id和DownloadingTaskTable中的行号的对应关系，用于根据taskId从Table中删除该行
	 */
	public ConcurrentHashMap<Integer, Integer> taskIdRowIndexMap;
	
	/** 存放下载任务表格的滚动面板 */
	private JScrollPane downloadingFileScrollPanel;
	/** 存储正在下载和排队文件面板的按钮的JPanel */
	private JPanel downloadingFileBtnPanel;
	/** 表单面板布局 */
	private SpringLayout springLayout = new SpringLayout();
	/** 设置正在下载任务的递增ID */
	private volatile AtomicInteger nextTaskId = new AtomicInteger(1);
	/** 存储正在下载的Map,其中key为任务id */
	private final LinkedHashMap<Integer, DownloadTaskInfo> downloadingTaskMap;
	/**
	 * 构造方法
	 */
	public DownloadingPanel() {
		// Each construction overwrites the static reference, so it always points to the most
		// recently built panel.
		downloadingPanelInstance = this;
		// Only the reference is assigned, so every put and remove on downloadingTaskMap in this
		// class changes the same map that DownloadingTaskJsonUtils saves.
		downloadingTaskMap = DownloadingTaskJsonUtils.downloadingTasks;
		taskIdRowIndexMap = new ConcurrentHashMap<Integer, Integer>();
		// Order matters: initEvents and initData dereference the buttons and table that
		// initComponents creates.
		initComponents();
		initEvents();
		initData();
		DownloadDemoThread downloadDemoThread = new DownloadDemoThread();
		// As a daemon thread it does not keep the JVM running once the other, non-daemon threads
		// end.
		downloadDemoThread.setDaemon(true);
		downloadDemoThread.start();
	}

	private void initComponents() {
		// With no layout manager, children appear only where setBounds puts them, and the
		// BorderLayout constraints passed to add are ignored.
		setLayout(null);
		downloadTaskTable = new DownloadTaskTable(downloadTaskTableModel,this );
		downloadingFileScrollPanel = new JScrollPane(downloadTaskTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		downloadingFileBtnPanel = new JPanel(); 
		downloadingFileScrollPanel.setRowHeaderView(downloadTaskTable.getRowHeadTable());
		downloadingFileScrollPanel.setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, downloadTaskTable.getLeftTopCornor());
		downloadingFileScrollPanel.getRowHeader().setBackground(Color.WHITE);
		downloadingFileScrollPanel.setBounds(10, 40, 603, 400+8);
		downloadingFileScrollPanel.getViewport().setBackground(Color.white);
		this.add(downloadingFileScrollPanel,BorderLayout.CENTER);
		addDownloadingPanelButtons(springLayout,this);
		// Adding a component that is already a child of this container first removes it, so this
		// moves the scroll pane after the button panel in child order rather than adding it twice.
		add(downloadingFileScrollPanel,BorderLayout.CENTER,-1);
	}
	
	private void initEvents(){
		startBtn.addActionListener(new StartDownloadButtonActionListener(this));
		stopBtn.addActionListener(new PauseDownloadButtonActionListener(this));
		cancelTaskBtn.addActionListener(new CancelDownloadButtonActionListener(this));
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		int maxTaskId = 0;
		// Loops over a snapshot, so changes to the shared map while the loop runs do not disturb
		// the iteration.
		LinkedHashMap<Integer, DownloadTaskInfo> downloadingTasksBack = new LinkedHashMap<Integer, DownloadTaskInfo>(downloadingTaskMap);
		for(Map.Entry<Integer, DownloadTaskInfo> entry : downloadingTasksBack.entrySet()) {
			DownloadTaskInfo downloadTaskInfo = entry.getValue();
			int taskId = downloadTaskInfo.getTaskId();
			if (taskId > maxTaskId) {
				maxTaskId = taskId;
			}
			//状态不为3的任务,按自动下载配置设为排队(0)或暂停(2)
			if (downloadTaskInfo.getStatus() != 3) {
				// With auto download set to "1", restored tasks go back into the queue; otherwise
				// they come back paused, so nothing starts until the user acts.
				if("1".equals(Config.getConfig().getAutoDownload())){
					logger.debug(downloadTaskInfo.getTaskName() + ",status=" + downloadTaskInfo.getStatus() + ",进入排队");
					downloadTaskInfo.setStatus(0);
				}else{
					downloadTaskInfo.setStatus(2);
				}
			}
			//将正在下载的任务显示到列表中
			int row = showDownloadingTasks(downloadTaskInfo);
			taskIdRowIndexMap.put(downloadTaskInfo.getTaskId(), row);
			downloadTaskInfo.addObserver(new DownloadTaskStatusObserver());
		}
		
		//已下载的任务信息Map
	 	LinkedHashMap<?, DownloadTaskInfo> downloadedTaskMap = DownloadedTaskJsonUtils.downloadedTasks;
		// The next id must also skip ids of finished tasks. Example: downloading ids 3 and 7 and a
		// downloaded id 9 give a next id of 10; with no tasks at all it is 1.
		if (null == downloadedTaskMap || downloadedTaskMap.isEmpty()) {
			nextTaskId.set(maxTaskId+1);
		}else{
			Collection<DownloadTaskInfo> values = new ArrayList<DownloadTaskInfo>(downloadedTaskMap.values());
			for (DownloadTaskInfo downloadedTaskInfo : values) {
				int taskId = downloadedTaskInfo.getTaskId();
				if (taskId > maxTaskId) {
					maxTaskId = taskId;
				}
			}
			nextTaskId.set(maxTaskId+1);
		}
	}
	

	
	/**
	 * 添加正在下载的面板按钮
	 */
	private void addDownloadingPanelButtons(SpringLayout springLayout,JPanel downloadingPanel){
		// The three buttons share one row, their left edges 0, 70 and 140 pixels from the panel's
		// left edge.
		downloadingFileBtnPanel.setLayout(springLayout);
		//开始
		startBtn = SwingUtils.createTransparentButton(ImageConstance.START_BUTTON_ICON,
				ImageConstance.START_BUTTON_ROVERICON, ImageConstance.START_BUTTON_ROVERICON);
		startBtn.setDisabledIcon(ImageConstance.START_BUTTON_DISABLEICON);
		// Each button starts disabled until changeButtonsUsability sees a selection.
		startBtn.setEnabled(false);
		downloadingFileBtnPanel.add(startBtn);
		springLayout.putConstraint(SpringLayout.WEST, startBtn, 0, SpringLayout.WEST, downloadingFileBtnPanel);
		springLayout.putConstraint(SpringLayout.NORTH, startBtn, 0, SpringLayout.NORTH, downloadingFileBtnPanel);
		
		//暂停
		stopBtn = SwingUtils.createTransparentButton(ImageConstance.STOP_BUTTON_ICON, ImageConstance.STOP_BUTTON_ROVER_ICON, ImageConstance.STOP_BUTTON_ROVER_ICON);
		stopBtn.setDisabledIcon(ImageConstance.STOP_BUTTON_DISABLE_ICON);
		stopBtn.setEnabled(false);
		downloadingFileBtnPanel.add(stopBtn);
		springLayout.putConstraint(SpringLayout.WEST, stopBtn, 70, SpringLayout.WEST, downloadingFileBtnPanel);
		springLayout.putConstraint(SpringLayout.NORTH, stopBtn, 0, SpringLayout.NORTH, downloadingFileBtnPanel);
		//取消
		cancelTaskBtn = SwingUtils.createTransparentButton(ImageConstance.DOWNLOAD_CANCEL_BUTTON_NORMAL_ICON,
				ImageConstance.DOWNLOAD_CANCEL_BUTTON_HOVER_ICON, ImageConstance.DOWNLOAD_CANCEL_BUTTON_HOVER_ICON);
		cancelTaskBtn.setDisabledIcon(ImageConstance.DOWNLOAD_CANCEL_BUTTON_DISABLE_ICON);
		cancelTaskBtn.setEnabled(false);
		downloadingFileBtnPanel.add(cancelTaskBtn);
		springLayout.putConstraint(SpringLayout.WEST, cancelTaskBtn, 140, SpringLayout.WEST, downloadingFileBtnPanel);
		springLayout.putConstraint(SpringLayout.NORTH, cancelTaskBtn, 0, SpringLayout.NORTH, downloadingFileBtnPanel);
		downloadingFileBtnPanel.setBounds(10, 3, 600+3, 28+6);
		
		//设置边框和背景色
		downloadingFileBtnPanel.setBorder(BorderFactory.createEmptyBorder());
		downloadingFileBtnPanel.setBackground(Color.WHITE);
		downloadingPanel.add(downloadingFileBtnPanel);
	}
	
	/**
	 * 将任务展现在列表中
	 * @param downloadTaskInfo
	 */
	public int showDownloadingTasks(DownloadTaskInfo downloadTaskInfo){
		// The row-header table gets an unchecked row at the same time so both tables keep the same
		// number of rows; the returned index is the model's last row after the add.
		downloadTaskTable.rowHeadTableModel.addRow(new Boolean[]{false});
		downloadTaskTableModel.addDownloadRecord(downloadTaskInfo);
		return downloadTaskTableModel.getRowCount()-1;
	}

	/**
	 * 返回下载中的任务信息集合
	 * @return
	 */
	public LinkedHashMap<Integer, DownloadTaskInfo> getDownloadingTaskMap() {
		return downloadingTaskMap;
	}
	
	public int getNextTaskIdValue(){
		// Returns the current value and then increments it atomically, so concurrent callers never
		// receive the same id.
		return nextTaskId.getAndIncrement();
	}
	
	/**
	 * 添加任务信息，可从已下载添加回下载中
	 * @param targetDownloadTaskInfo
	 */
	public synchronized void addDownloadTaskInfo(DownloadTaskInfo targetDownloadTaskInfo){
		//显示任务信息
		int rowIndex = showDownloadingTasks(targetDownloadTaskInfo);
		taskIdRowIndexMap.put(targetDownloadTaskInfo.getTaskId(), rowIndex);
		downloadingTaskMap.put(targetDownloadTaskInfo.getTaskId(), targetDownloadTaskInfo);
		DownloadingTaskJsonUtils.writeOrUpdateDownloadingTask(targetDownloadTaskInfo);
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
		// Attaches an observer only if the task has none, so a task moved back from the downloaded
		// list is not observed twice.
		if (targetDownloadTaskInfo.countObservers() < 1) {
			DownloadTaskStatusObserver observer = new DownloadTaskStatusObserver();
			targetDownloadTaskInfo.addObserver(observer);
		}
	}
	
	/**
	 * <p>
	 * 1.根据选中的任务的状态来做判断:
	 * 2.若选中的任务状态都相同则按其状态机走否者所有按钮都可以使用
	 * </p>
	 */
	public void changeButtonsUsability(){
		int[] rows = downloadTaskTable.getSelectedRows();
		// With an empty selection every button is disabled; returning here also keeps isStatusSame
		// from reading rows[0] of an empty array.
		if (rows.length <= 0) {
			startBtn.setEnabled(false);
			stopBtn.setEnabled(false);
			cancelTaskBtn.setEnabled(false);
			return;
		}
		
		//判断选择的任务状态是否都相同,若相同则按原有下载状态机走
		boolean isSame = isStatusSame(rows);
		if (isSame) {
			int status = getStatusByRow(rows[0]);
			processDownloadingButtonStatus(status);
		} else {
			startBtn.setEnabled(true);
			stopBtn.setEnabled(true);
			cancelTaskBtn.setEnabled(true);
		}
	}
	
	/**
	 * 判断选择的任务状态是否都相同,若相同则返回true否者返回false
	 * @param rows
	 * @return
	 */
	public boolean isStatusSame(int[] rows){
		// Expects at least one row. Every other row is compared against the first row's status, so
		// one mismatch is enough to return false.
		DownloadTaskInfo taskInfo0 = (DownloadTaskInfo)downloadTaskTableModel.getValueAt(rows[0], 0);
		for (int i = 1; i < rows.length; i++) {
			int status = ((DownloadTaskInfo)downloadTaskTableModel.getValueAt(rows[i], 0)).getStatus();
			if (!isStatusEqual(status, taskInfo0.getStatus())) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 将处理不同状态的任务但是他们被认为是同一类型的分离开来
	 * <p>0.排队中(0)与下载中(1)的任务相同;
	 * <p>1.状态为3、5、6的任务认为状态相同;
	 */
	private boolean isStatusEqual(int currStatus,int preStatus){
		// Status groups: 0 with 1, and 3 with 5 and 6; any other status matches only itself.
		if (currStatus == preStatus) {
			return true;
		}
		
		if ((currStatus == 3 ||
				currStatus == 5 || 
				currStatus == 6)) {
			if (preStatus == 3 ||
					preStatus == 5 || 
					preStatus == 6) {
				return true;
			}
			return false;
		}
		
		if(currStatus == 1
				|| currStatus == 0) {
			if(preStatus == 1
					|| preStatus == 0) {
				return true;
			}
			return false;
		}
		
		return false;
	}
	
	/**
	 * 根据获取到的任务状态做出相关的处理
	 * <p>1.按状态机走
	 * @param status=任务状态
	 */
	private void processDownloadingButtonStatus(int status){
		// Queued or downloading tasks can be paused but not started; any other status can be
		// started but not paused. Cancel is enabled in both cases.
		if(status == 1 || status == 0){
			startBtn.setEnabled(false);
			stopBtn.setEnabled(true);
			cancelTaskBtn.setEnabled(true);
		}else{
			startBtn.setEnabled(true);
			stopBtn.setEnabled(false);
			cancelTaskBtn.setEnabled(true);
		}
	}
	
	/**
	 * 根据选中的正在下载的表格行号找到正在下载的文件任务对象，取得对象的status状态
	 * @param row
	 * @return
	 */
	public int getStatusByRow(int row){
		return ((DownloadTaskInfo) downloadTaskTableModel.getValueAt(row, 0)).getStatus();
	}
	
	/**
	 * 从正在下载的任务列表中移除一条任务信息
	 * @param targetDownloadTaskInfo
	 */
	public void removeDownloadingTaskInfo(DownloadTaskInfo targetDownloadTaskInfo){
		removeRecordInDownloadingTable(targetDownloadTaskInfo.getTaskId());
		downloadingTaskMap.remove(targetDownloadTaskInfo.getTaskId());
		taskIdRowIndexMap.remove(targetDownloadTaskInfo.getTaskId());
		DownloadingTaskJsonUtils.saveDownloadingTasksInfo();
	}
	
	/**
	 * 从正在下载列表中删除一条记录
	 * @param taskId=任务id
	 */
	public synchronized void removeRecordInDownloadingTable(int taskId){
		// The id must be present in the map, since a null row index cannot be unboxed for
		// removeRow.
		Integer rowIndex = taskIdRowIndexMap.get(taskId);
		downloadTaskTable.rowHeadTableModel.removeRow(rowIndex);
		downloadTaskTableModel.removeRow(rowIndex);
		// Removing a row shifts all rows below it up by one, so mapped indexes above the removed
		// one are decremented. Example: A→0, B→1, C→2; removing B leaves A→0 and C→1. The removed
		// id's own entry is deleted here too.
		Iterator<Map.Entry<Integer, Integer>> iterator = taskIdRowIndexMap.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, Integer> entry = iterator.next();
			int index = entry.getValue();
			if (index == rowIndex) {
				iterator.remove();
				continue;
			}
			if (index > rowIndex) {
				entry.setValue(index-1);
			}
		}
	}
	
	/**
	 * 将选中的任务的状态修改为发送过来的status，主要用在正在下载中的任务
	 * @param status=发送的ui状态
	 */
	public void setSelectedDownloadingTaskStatus(int status){
		int[] selectedRows = downloadTaskTable.getSelectedRows();
		for (int i = selectedRows.length-1; i >= 0; i--) {
			int row = selectedRows[i];
			DownloadTaskInfo taskInfo = (DownloadTaskInfo) downloadTaskTableModel.getValueAt(row, 0);
			// Re-queue request: tasks already queued or downloading are left alone, status 3 and
			// status 2 or 5 tasks are reset, and any other status stays unchanged.
			if (status == 0) {
				//排队中(0)和下载中(1)的任务不做处理
				if (taskInfo.getStatus() != 1 && taskInfo.getStatus() != 0) {
					if (taskInfo.getStatus() == 3) {
						//下载失败的文件状态还原回去为未下载状态,并扣减完成数
						Map<?, DownloadVideoInfo> fileMap = DownloadVideosJsonUtils.getDownloadVideosInfos(taskInfo.getTaskId());
						if (null != fileMap && !fileMap.isEmpty()) {
							int count = 0;
							Collection<DownloadVideoInfo> fileInfos = fileMap.values();
							for (DownloadVideoInfo videoInfo : fileInfos) {
								if (videoInfo.getStatus() == DownloadVideoInfo.STATUS_FAILURE) {
									videoInfo.setStatus(DownloadVideoInfo.STATUS_WAITING);
									videoInfo.setFailNums(0);
									count +=1;
								}
							}
							// Failed files are taken back out of the completed count, with a floor
							// of zero. Example: 10 complete with 3 failed files gives 7; 2
							// complete with 3 failed gives 0.
							int newCompleteNum = taskInfo.getCompleteNums() - count;
							if (newCompleteNum < 0) {
								newCompleteNum = 0;
							}
							taskInfo.setCompleteNums(newCompleteNum);
							taskInfo.setFailureNums(0);
							taskInfo.setStatus(status);
						}else{
							taskInfo.setStatus(status);
						}
					} else if (taskInfo.getStatus() == 2 || taskInfo.getStatus() == 5) {
						//状态为5或6的文件还原回去为未下载状态
						Map<?, DownloadVideoInfo> fileMap = DownloadVideosJsonUtils.getDownloadVideosInfos(taskInfo.getTaskId());
						if (null != fileMap && !fileMap.isEmpty()) {
							Collection<DownloadVideoInfo> fileInfos = fileMap.values();
							for (DownloadVideoInfo videoInfo : fileInfos) {
								// Canceled or paused files go back to waiting so that the
								// re-queued task downloads them again.
								if (videoInfo.getStatus() == DownloadVideoInfo.STATUS_CANCELED || videoInfo.getStatus() == DownloadVideoInfo.STATUS_PAUSE) {
									videoInfo.setStatus(DownloadVideoInfo.STATUS_WAITING);
								}
							}
							taskInfo.setStatus(status);
						}else{
							taskInfo.setStatus(status);
						}
					}
				}
			} else if(status != 5 && status != 2){
				taskInfo.setStatus(status);
			} else {
				//若状态为取消，或者暂停则触发其单个文件的状态一起做相应处理
				if(taskInfo == DownloadDemoThread.nextDownloadingTask){
					Map<?, DownloadVideoInfo> fileMap = DownloadVideosJsonUtils.getDownloadVideosInfos(taskInfo.getTaskId());
					Collection<DownloadVideoInfo> fileInfos = fileMap.values();
					for (DownloadVideoInfo videoInfo : fileInfos) {
						if (videoInfo.getStatus() == DownloadVideoInfo.STATUS_SUCCESS
								|| videoInfo.getStatus() == DownloadVideoInfo.STATUS_FAILURE) {
							//保持当前状态
						}else {
							if (status == 5) {
								videoInfo.setStatus(DownloadVideoInfo.STATUS_CANCELED);
							} else if (videoInfo.getStatus() == DownloadVideoInfo.STATUS_DOWNLOADING) {
								videoInfo.setStatus(DownloadVideoInfo.STATUS_PAUSE);
							} 
						}
					}
				}
				taskInfo.setStatus(status);
			}
		}
	}

	@Override
	public void selectRows(int[] rows) {
		// The rows argument is not used; the button state is recomputed from the table's current
		// selection.
		changeButtonsUsability();
	}
}

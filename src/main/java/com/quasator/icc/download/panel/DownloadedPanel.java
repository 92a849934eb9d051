/*
 * Shows finished download tasks in a table with delete, retry and export buttons, and keeps three
 * things in step: that table, a task-id-to-row map, and the saved task list. The constructor
 * builds the table and buttons, wires the button listeners to this panel, then fills rows from the
 * map it shares with DownloadedTaskJsonUtils. Adding or removing a task updates the shared map and
 * saves it, appends or deletes a row in both the row header model and the main model, and shifts
 * the stored row numbers. Selection changes come back through selectRows, which enables buttons.
 * setSelectedDownloadedTaskStatus resets selected failed or cancelled tasks and their videos to
 * waiting and takes them off this list.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.DownloadTaskTable;
import com.quasator.icc.download.bean.DownloadVideoInfo;
import com.quasator.icc.download.constance.ImageConstance;
import com.quasator.icc.download.listener.DeleteDownloadButtonActionListener;
import com.quasator.icc.download.listener.ExportDownloadButtonActionListener;
import com.quasator.icc.download.listener.RetryDownloadButtonActionListener;
import com.quasator.icc.download.model.DownloadTaskTableModel;
import com.quasator.icc.download.thread.DownloadTaskStatusObserver;
import com.quasator.icc.download.util.DownloadVideosJsonUtils;
import com.quasator.icc.download.util.DownloadedTaskJsonUtils;
import com.quasator.icc.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

public class DownloadedPanel extends JPanel implements ITableSelectRowCallBack {

	private static final long serialVersionUID = 1L;

	private SpringLayout springLayout=new SpringLayout();
	public DownloadTaskTableModel downloadTaskTableModel; //需要在绘制界面之前进行初始化
	public DownloadTaskTable downloadTaskTable;
	/**
	 * Maps a task id to its current row in both table models; removeRecordInDownloadedTable shifts
	 * later entries down when a row goes, so the values keep matching row positions.
	 */
	public ConcurrentHashMap<Integer, Integer> taskIdRowIndexMap;
	
    /**
     * Set in the constructor to the most recently constructed panel.
     */
    public static DownloadedPanel downloadedPanelInstance;
    
    private JScrollPane downloadedTaskScrollPanel;
	private JButton deleteTaskBtn;
	private JButton reTryTaskBtn;
	private JButton exportTasksBtn;
	private JPanel downloadedFileBtnPanel;
	
	public final LinkedHashMap<Integer, DownloadTaskInfo> downloadedTaskMap;

	public DownloadedPanel() {
		super();
		downloadedPanelInstance = this;
		setLayout(springLayout);
		// Shares the map held by DownloadedTaskJsonUtils, so adding or removing here changes what
		// saveDownloadedTasksJson writes.
		this.downloadedTaskMap = DownloadedTaskJsonUtils.downloadedTasks;
		this.taskIdRowIndexMap=new ConcurrentHashMap<Integer, Integer>();
		// Components come first: initEvents attaches listeners to the buttons made here, and
		// initData adds rows to the table model made here.
		initComponents();
		initEvents();
		initData();
	}
	
	private void initComponents() {
        
        this.downloadTaskTableModel=new DownloadTaskTableModel("    \u4e0b\u8f7d\u5b8c\u6210\u5217\u8868");
        this.downloadTaskTable=new DownloadTaskTable(this.downloadTaskTableModel,this);
		
		//数据区域 滚动面板
		downloadedTaskScrollPanel=new JScrollPane(downloadTaskTable,JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		this.add(downloadedTaskScrollPanel, BorderLayout.CENTER);
		this.downloadedTaskScrollPanel.setRowHeaderView(downloadTaskTable.getRowHeadTable());
		this.downloadedTaskScrollPanel.setCorner(JScrollPane.UPPER_LEFT_CORNER, downloadTaskTable.getLeftTopCornor());
		this.downloadedTaskScrollPanel.getRowHeader().setBackground(Color.WHITE);
        
        // From here the panel uses absolute positioning: the button bar sits at y=3 with height
        // 34, and the table area starts at y=40 just below it, both 603 px wide.
        this.setLayout(null);
        this.downloadedTaskScrollPanel.setBounds(10, 40, 603, 408);
        this.downloadedTaskScrollPanel.getViewport().setBackground(Color.WHITE);
        this.add(downloadedTaskScrollPanel,BorderLayout.CENTER);
		
		initDownloadedPanelButtons(this.springLayout,this);
		
	}
	
	private void initDownloadedPanelButtons(SpringLayout rootPanelLayout,JPanel bgPanel) {

		// The button bar shares the root's SpringLayout instance, so these constraints are stored
		// in the same layout object.
		downloadedFileBtnPanel=new JPanel(rootPanelLayout);
		
		//删除
		deleteTaskBtn=SwingUtils.createTransparentButton(ImageConstance.DOWNLOAD_DELETE_BUTTON_NORMAL_ICON, ImageConstance.DOWNLOAD_DELETE_BUTTON_HOVER_ICON, ImageConstance.DOWNLOAD_DELETE_BUTTON_HOVER_ICON,ImageConstance.DOWNLOAD_DELETE_BUTTON_DISABLE_ICON);
		// Every button starts disabled; selectRows turns them on once rows are selected.
		deleteTaskBtn.setEnabled(false);
		downloadedFileBtnPanel.add(deleteTaskBtn);
		rootPanelLayout.putConstraint(SpringLayout.WEST, deleteTaskBtn, 0,SpringLayout.WEST, downloadedFileBtnPanel);
		rootPanelLayout.putConstraint(SpringLayout.NORTH, deleteTaskBtn,0,SpringLayout.NORTH, downloadedFileBtnPanel);
		//重试
		this.reTryTaskBtn=SwingUtils.createTransparentButton(ImageConstance.DOWNLOAD_RETRY_BUTTON_NORMAL_ICON, ImageConstance.DOWNLOAD_RETRY_BUTTON_HOVER_ICON, ImageConstance.DOWNLOAD_RETRY_BUTTON_HOVER_ICON);
		// Retry's disabled icon is set directly on the button rather than passed to the factory.
		reTryTaskBtn.setDisabledIcon(ImageConstance.DOWNLOAD_RETRY_BUTTON_DISABLE_ICON);
		reTryTaskBtn.setEnabled(false);
		downloadedFileBtnPanel.add(reTryTaskBtn);
		// Delete sits at the left edge, retry 120 px from the left, and export against the right
		// edge, all aligned at the top.
		rootPanelLayout.putConstraint(SpringLayout.WEST, reTryTaskBtn, 120,SpringLayout.WEST, downloadedFileBtnPanel);
		rootPanelLayout.putConstraint(SpringLayout.NORTH, reTryTaskBtn,0,SpringLayout.NORTH, downloadedFileBtnPanel);
		//导出
		this.exportTasksBtn=SwingUtils.createTransparentButton(ImageConstance.DOWNLOAD_EXPORT_BUTTON_NORMAL_ICON, ImageConstance.DOWNLOAD_EXPORT_BUTTON_HOVER_ICON, ImageConstance.DOWNLOAD_EXPORT_BUTTON_HOVER_ICON,ImageConstance.DOWNLOAD_EXPORT_BUTTON_DISABLE_ICON);
		exportTasksBtn.setEnabled(false);
		downloadedFileBtnPanel.add(exportTasksBtn);
		rootPanelLayout.putConstraint(SpringLayout.EAST, exportTasksBtn, 0,SpringLayout.EAST, downloadedFileBtnPanel);
		rootPanelLayout.putConstraint(SpringLayout.NORTH, exportTasksBtn,0,SpringLayout.NORTH, downloadedFileBtnPanel);

		downloadedFileBtnPanel.setBounds(10, 3, 603, 34);
		downloadedFileBtnPanel.setBorder(BorderFactory.createEmptyBorder());
		downloadedFileBtnPanel.setBackground(Color.WHITE);
		bgPanel.add(downloadedFileBtnPanel);
	}
	
	private void initEvents() {

		//删除下载完成的任务对体的处理Listener
		deleteTaskBtn.addActionListener(new DeleteDownloadButtonActionListener(this));
		//文件导出 
		exportTasksBtn.addActionListener(new ExportDownloadButtonActionListener(this));
		//重新下载试试 
		reTryTaskBtn.addActionListener(new RetryDownloadButtonActionListener(this));
		
	}
	
	//初始化历史数据
	private void initData(){
		if(downloadedTaskMap==null || downloadedTaskMap.isEmpty()){
			return;
		}
		// Rows follow the map's insertion order, so the row numbers match the order of the saved
		// tasks.
		ArrayList<DownloadTaskInfo> downTasks=new ArrayList<DownloadTaskInfo>(downloadedTaskMap.values());
		for(DownloadTaskInfo downTask:downTasks){
			int rowIndex=this.showDownloadedTasks(downTask);
			this.taskIdRowIndexMap.put(downTask.getTaskId(), rowIndex);
			// Each reloaded task gets a status observer attached.
			downTask.addObserver(new DownloadTaskStatusObserver());	
		}
	}
	
	//在下载完成表格中显示任务，返回其行号
	public int showDownloadedTasks(DownloadTaskInfo downloadTask) {
		// An unchecked row header entry is added alongside each data row, so the two models keep
		// the same row count. The returned index is the new last row, e.g. 3 when three rows were
		// already shown.
		this.downloadTaskTable.rowHeadTableModel.addRow(new Boolean[]{Boolean.FALSE});
		this.downloadTaskTableModel.addDownloadRecord(downloadTask);
        return downloadTaskTableModel.getRowCount() - 1;
	}
	
	/**
	 * 保存下载完成的任务  
	 * downloadedTaskMap 及历史存储文件（json）
	 * @param downloadedTask
	 */
	public synchronized void addDownloadedTask(DownloadTaskInfo downloadedTask){
		// The task is put and saved before its row is shown; a task whose id is already in the map
		// replaces that entry.
		this.downloadedTaskMap.put(downloadedTask.getTaskId(), downloadedTask);
		DownloadedTaskJsonUtils.saveDownloadedTasksJson();
		//补充下载完成任务表显示数据
		int rowCount=showDownloadedTasks(downloadedTask);
		this.taskIdRowIndexMap.put(downloadedTask.getTaskId(), rowCount);
	}
	
	public void setSelectedDownloadedTaskStatus(int downloadedTaskStatus){
		int[] selectedRows = this.downloadTaskTable.getSelectedRows();
		if(selectedRows==null || selectedRows.length<1){
			return ;
		}
		// Walks the selection from the last row back. Each matching task's row is removed, which
		// shifts every later row up, so going backwards keeps the lower indices not yet visited
		// valid.
		for(int i=selectedRows.length-1;i>=0;i--){
			int selectedRow = selectedRows[i];
			DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) downloadTaskTableModel.getValueAt(selectedRow, 0);
			// Only status 0 changes anything, and only for failed (3) or cancelled (5) tasks; a
			// succeeded one stays in this list.
			if(downloadedTaskStatus==0 && (downloadTaskInfo.getStatus()==3 || downloadTaskInfo.getStatus()==5)){
				//reset to be downloaded
				this.removeDownloadedTaskInfo(downloadTaskInfo);
				if(downloadTaskInfo.getStatus()==3){
					//从原来已失败中选择
					Map<String, DownloadVideoInfo> downloadVideosMap = DownloadVideosJsonUtils.getDownloadVideosInfos(downloadTaskInfo.getTaskId());
					if(downloadVideosMap==null || downloadVideosMap.isEmpty()){
						// With no stored video records, only the task status is reset.
						downloadTaskInfo.setStatus(downloadedTaskStatus);
					}
					else{
						// Each failed video goes back to waiting with its fail count cleared, and
						// the number reset is subtracted from the completed count. For example, 10
						// completed with 3 failed videos gives 7; a result below zero is clamped
						// to 0.
						int failedNums=0;
						for(DownloadVideoInfo downloadVideo:downloadVideosMap.values()){
							if(downloadVideo.getStatus()!=DownloadVideoInfo.STATUS_FAILURE){
								continue;
							}
							failedNums++;
							downloadVideo.setStatus(DownloadVideoInfo.STATUS_WAITING);
							downloadVideo.setFailNums(0);
						}
						int completedNums=downloadTaskInfo.getCompleteNums()-failedNums;
						if(completedNums<0){
							completedNums=0;
						}
						downloadTaskInfo.setCompleteNums(completedNums);
						downloadTaskInfo.setFailureNums(0);
						downloadTaskInfo.setStatus(downloadedTaskStatus);
					}
				}
				else if(downloadTaskInfo.getStatus()==5){
					//从原来已删除中选择
					Map<String, DownloadVideoInfo> downloadVideosMap = DownloadVideosJsonUtils.getDownloadVideosInfos(downloadTaskInfo.getTaskId());
					if(downloadVideosMap==null || downloadVideosMap.isEmpty()){
						downloadTaskInfo.setStatus(downloadedTaskStatus);
					}
					else{
						for(DownloadVideoInfo downloadVideo:downloadVideosMap.values()){
							// Cancelled and paused videos are requeued; other video states are
							// left as they are.
							if(downloadVideo.getStatus()==DownloadVideoInfo.STATUS_CANCELED||downloadVideo.getStatus()==DownloadVideoInfo.STATUS_PAUSE){
								 downloadVideo.setStatus(DownloadVideoInfo.STATUS_WAITING);
							}
						}
						downloadTaskInfo.setStatus(downloadedTaskStatus);
					}
					
				}
			}

		}
	}
	@Override
	public void selectRows(int[] selectedRows) {
		if(selectedRows!=null && selectedRows.length>0){
			// Delete and export only need a non-empty selection.
			deleteTaskBtn.setEnabled(true);
			exportTasksBtn.setEnabled(true);
			// Retry is enabled as soon as one selected task has a status other than 4. The scan
			// stops at the first match; with none, retry is disabled.
			for(int i=selectedRows.length-1;i>=0;i--){
				int row=selectedRows[i];
				DownloadTaskInfo downloadTaskInfo = (DownloadTaskInfo) downloadTaskTableModel.getValueAt(row, 0);
				if(downloadTaskInfo.getStatus()!=4){
					reTryTaskBtn.setEnabled(true);
					return ;
				}
			}
			reTryTaskBtn.setEnabled(false);
		}
		else{
			deleteTaskBtn.setEnabled(false);
			exportTasksBtn.setEnabled(false);
			reTryTaskBtn.setEnabled(false);
		}
	}
	//从下载完成视频列表中移除
	public void removeDownloadedTaskInfo(DownloadTaskInfo downloadTaskInfo){
		// The table row must go first: it is found through taskIdRowIndexMap, and the call itself
		// removes that entry.
		this.removeRecordInDownloadedTable(downloadTaskInfo.getTaskId());
		this.downloadedTaskMap.remove(downloadTaskInfo.getTaskId());
		
		//更新任务ID与行号的映射
		this.taskIdRowIndexMap.remove(downloadTaskInfo.getTaskId());
		DownloadedTaskJsonUtils.saveDownloadedTasksJson();
		
	}
	
	//从下载完成表格中移除，并更新其后各行的行号
		public synchronized void removeRecordInDownloadedTable(int taskId){
			// The task id must be in the map; otherwise rowIndex is null and unboxing it for
			// removeRow throws a NullPointerException.
			Integer rowIndex = this.taskIdRowIndexMap.get(taskId);
			// Both models lose the same row index, so the header checkboxes stay aligned with the
			// data rows.
			this.downloadTaskTable.rowHeadTableModel.removeRow(rowIndex);
			this.downloadTaskTableModel.removeRow(rowIndex);
			Iterator<Map.Entry<Integer, Integer>> iterator = this.taskIdRowIndexMap.entrySet().iterator();  
	        while(iterator.hasNext()){  
	            Map.Entry<Integer, Integer> entry = iterator.next();  
	            int rowI=entry.getValue();
	            // Entries at the removed row are dropped and those after it move up one. With rows
	            // a=0, b=1, c=2, removing b leaves a=0, c=1.
	            if(rowI==rowIndex){
	            	iterator.remove();  
	            }
	            else if(rowI>rowIndex){
	            	entry.setValue(rowI-1);
	            }   
	        }  
		}
}

/*
 * Builds the query panel for creating a download task: the user enters a title fragment, picks a
 * category through a LevelFrame, sets an upload time range and an uploader, and chooses a download
 * directory. initData and initEvents depend on components created by initComponents, so the
 * constructor runs them after it, then builds the hidden LevelFrame. The find, add-task and
 * choose-folder buttons hand this panel to their listener classes. createDownloadTaskInfo turns
 * the current inputs into tempTaskInfo, kept until cleanTempTaskInfo, and showTip or showInitTip
 * replace what the shared findResultPanel shows. The category is read from the public treeNode
 * field, and levelFrame is given this panel when it opens.
 */
package com.quasator.icc.download.panel;

import com.quasator.icc.bean.FixedLengthTextField;
import com.quasator.icc.bean.Node;
import com.quasator.icc.bean.SystemInformation;
import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.bean.SubUser;
import com.quasator.icc.download.constance.ColorConstance;
import com.quasator.icc.download.listener.AddTaskBtnActionListenner;
import com.quasator.icc.download.listener.ChooseFolderBtnActionListener;
import com.quasator.icc.download.listener.FindTaskBtnActionListenner;
import com.quasator.icc.download.render.CheckBoxRender;
import com.quasator.icc.frame.LevelFrame;
import com.quasator.icc.key.UserKey;
import com.quasator.icc.listener.CreateTaskPanelLevelCancelActionListener;
import com.quasator.icc.listener.CreateTaskPanelLevelConfirmActionListener;
import com.quasator.icc.panel.IPanelSelect;
import com.quasator.icc.util.Config;
import com.quasator.icc.util.SwingUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

public class CreateTaskPanel extends JPanel implements IPanelSelect {
	private final static Logger logger = Logger.getLogger(CreateTaskPanel.class);
	private static final long serialVersionUID = 1L;
	private SpringLayout springLayout = new SpringLayout();
	// 查询条件区
	private JComboBox comboBoxUploader;
	private FixedLengthTextField titleField;
	private FixedLengthTextField startTimeField;
	private FixedLengthTextField endTimeField;
	private JButton findBtn;
	// 查询结果区
	private JPanel findResultPanel = new JPanel();
	// 按钮区
	private JButton chooseFolderBtn;
	public JButton addTaskBtn;
	private JTextField directoryPathField;
	private DownloadTaskInfo tempTaskInfo;
	// 用户邮箱
	private String email;
	// 面板宽度
	private int panelWidth;
	public FixedLengthTextField levelField;
	public LevelFrame levelFrame;
	public String levelId;
	/**
	 * Comma-separated category ids collected in createDownloadTaskInfo; it must be empty when that
	 * method starts, which is why the method resets it before returning.
	 */
	public String upLevelId = "";
	public String levelName;
	private final Font PLAIN_FONT = new Font("", Font.PLAIN, 12);
	/**
	 * Reference to this panel for the anonymous listeners in initEvents, where this would mean the
	 * listener object.
	 */
	private CreateTaskPanel createTaskPanel = this;
	private JsonNode baseJsonNode;
	
	/**
	 * Category node chosen for the query; when null, createDownloadTaskInfo sends empty category
	 * ids and empty first and second category names.
	 */
	public DefaultMutableTreeNode treeNode;

	/**
	 * initData fills comboBoxUploader and initEvents attaches listeners to fields and buttons, so
	 * both must run after initComponents creates them. levelFrame is built last and is still null
	 * while those run; it is first used when levelField is clicked.
	 */
	public CreateTaskPanel(String email, Integer panelWidth) {
		this.setLayout(springLayout);
		this.email = email;
		this.panelWidth = panelWidth;
		this.initComponents();
		this.initData();
		this.initEvents();
		initLevelFrame();
	}

	/**
	 * Places three areas with fixed pixel offsets through SpringLayout: a header strip and the
	 * query fields at the top, findResultPanel starting 136 px down, and the directory field and
	 * action buttons pinned to the bottom edge.
	 */
	private void initComponents() {
		// ==================查询条件区====================
		SpringLayout queryPanelSpringLayout = new SpringLayout();
		JPanel queryPanel = new JPanel(queryPanelSpringLayout);
		queryPanel.setPreferredSize(new Dimension(623, 30));
		queryPanel.setBorder(BorderFactory.createLineBorder(ColorConstance.BORDER_NORMAL, 1));
		queryPanel.setOpaque(false);
		this.add(queryPanel);
		springLayout.putConstraint(SpringLayout.WEST, queryPanel, -1, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.NORTH, queryPanel, 5, SpringLayout.NORTH, this);

		JLabel conditionLabel = new JLabel("查询条件");
		conditionLabel.setForeground(ColorConstance.LABEL_NORMAL);
		queryPanel.add(conditionLabel);
		queryPanelSpringLayout.putConstraint(SpringLayout.WEST, conditionLabel, 20, SpringLayout.WEST, queryPanel);
		queryPanelSpringLayout.putConstraint(SpringLayout.NORTH, conditionLabel, 6, SpringLayout.NORTH, queryPanel);

		// 标题
		JLabel titleLabel = new JLabel("标题包含:");
		titleLabel.setForeground(ColorConstance.LABEL_NORMAL);
		this.add(titleLabel);
		springLayout.putConstraint(SpringLayout.WEST, titleLabel, 30, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.NORTH, titleLabel, 60, SpringLayout.NORTH, this);

		titleField = new FixedLengthTextField(100);
		titleField.setColumns(10);
		titleField.setPreferredSize(new Dimension(112, 22));
		titleField.setBorder(BorderFactory.createLineBorder(ColorConstance.TEXT_FIELD_BORDER, 1));
		this.add(titleField);
		springLayout.putConstraint(SpringLayout.WEST, titleField, 10, SpringLayout.EAST, titleLabel);
		springLayout.putConstraint(SpringLayout.NORTH, titleField, 57, SpringLayout.NORTH, this);

		// level
		JLabel levelLabel = new JLabel("分类:");
		levelLabel.setForeground(ColorConstance.LABEL_NORMAL);
		this.add(levelLabel);
		springLayout.putConstraint(SpringLayout.WEST, levelLabel, 20, SpringLayout.EAST, titleField);
		springLayout.putConstraint(SpringLayout.NORTH, levelLabel, 61, SpringLayout.NORTH, this);

		levelField = new FixedLengthTextField(100);
		levelField.setColumns(10);
		levelField.setPreferredSize(new Dimension(112, 22));
		levelField.setText("点击选择层级");
		levelField.setBorder(BorderFactory.createLineBorder(ColorConstance.TEXT_FIELD_BORDER, 1));
		this.add(levelField);
		springLayout.putConstraint(SpringLayout.WEST, levelField, 10, SpringLayout.EAST, levelLabel);
		springLayout.putConstraint(SpringLayout.NORTH, levelField, 58, SpringLayout.NORTH, this);

		// One renderer instance, used only by comboBoxUploader below.
		CheckBoxRender render = new CheckBoxRender();

		// 开始时间
		JLabel startTimeLabel = new JLabel("上传时间:");
		startTimeLabel.setForeground(ColorConstance.LABEL_NORMAL);
		this.add(startTimeLabel);
		springLayout.putConstraint(SpringLayout.WEST, startTimeLabel, 30, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.NORTH, startTimeLabel, 16, SpringLayout.SOUTH, titleLabel);

		startTimeField = new FixedLengthTextField(100);
		startTimeField.setColumns(10);
		startTimeField.setBorder(BorderFactory.createLineBorder(ColorConstance.TEXT_FIELD_BORDER, 1));
		startTimeField.setPreferredSize(new Dimension(112, 22));
		startTimeField.setEditable(false);
		this.add(startTimeField);
		springLayout.putConstraint(SpringLayout.WEST, startTimeField, 10, SpringLayout.EAST, startTimeLabel);
		springLayout.putConstraint(SpringLayout.NORTH, startTimeField, 13, SpringLayout.SOUTH, titleField);

		// 至
		JLabel toLabel = new JLabel("至");
		toLabel.setForeground(ColorConstance.LABEL_NORMAL);
		this.add(toLabel);
		springLayout.putConstraint(SpringLayout.WEST, toLabel, 5, SpringLayout.EAST, startTimeField);
		springLayout.putConstraint(SpringLayout.NORTH, toLabel, 16, SpringLayout.SOUTH, titleLabel);

		// 结束时间
		endTimeField = new FixedLengthTextField(100);
		endTimeField.setColumns(10);
		endTimeField.setPreferredSize(new Dimension(112, 22));
		endTimeField.setBorder(BorderFactory.createLineBorder(ColorConstance.TEXT_FIELD_BORDER, 1));
		endTimeField.setEditable(false);
		this.add(endTimeField);
		springLayout.putConstraint(SpringLayout.WEST, endTimeField, 5, SpringLayout.EAST, toLabel);
		springLayout.putConstraint(SpringLayout.NORTH, endTimeField, 15, SpringLayout.SOUTH, titleLabel);

		JLabel uploaderLabel = new JLabel("上传者:");
		uploaderLabel.setForeground(ColorConstance.LABEL_NORMAL);
		this.add(uploaderLabel);
		springLayout.putConstraint(SpringLayout.WEST, uploaderLabel, 48, SpringLayout.EAST, endTimeField);
		springLayout.putConstraint(SpringLayout.NORTH, uploaderLabel, 17, SpringLayout.SOUTH, titleLabel);

		// 上传者
		comboBoxUploader = new JComboBox();
		comboBoxUploader.setPreferredSize(new Dimension(100, 22));
		comboBoxUploader.setRenderer(render);
		this.add(comboBoxUploader);
		springLayout.putConstraint(SpringLayout.WEST, comboBoxUploader, 10, SpringLayout.EAST, uploaderLabel);
		springLayout.putConstraint(SpringLayout.NORTH, comboBoxUploader, 16, SpringLayout.SOUTH, titleLabel);

		// findBtn
		findBtn = SwingUtils.createTransparentButton(
				SwingUtils.getImageIcon("query_btn_normal.png"),
				SwingUtils.getImageIcon("query_btn_hover.png"),
				SwingUtils.getImageIcon("query_btn_hover.png"));

		this.add(findBtn);
		springLayout.putConstraint(SpringLayout.EAST, findBtn, -29, SpringLayout.EAST, this);
		springLayout.putConstraint(SpringLayout.NORTH, findBtn, 60, SpringLayout.NORTH, this);

		// ============查询结果区=================
		SpringLayout findResultLayout = new SpringLayout();
		findResultPanel.setLayout(findResultLayout);
		findResultPanel.setOpaque(false);
		Dimension resultSize = new Dimension(panelWidth, 268);
		findResultPanel.setSize(resultSize);
		findResultPanel.setPreferredSize(resultSize);
		// Inserted at child index 1, right after queryPanel, rather than appended at the end.
		this.add(findResultPanel, 1);
		springLayout.putConstraint(SpringLayout.NORTH, findResultPanel, 136, SpringLayout.NORTH, this);

		// findResultPanel is still empty here, so showInitTip adds the tip image without the
		// validate and repaint step.
		this.showInitTip();

		// ===================按钮区=================
		SpringLayout buttonAreaSpringLayout = new SpringLayout();
		JPanel buttonAreaPanel = new JPanel(buttonAreaSpringLayout);
		buttonAreaPanel.setPreferredSize(new Dimension(623, 54));
		buttonAreaPanel.setBackground(new Color(242, 241, 241));
		this.add(buttonAreaPanel);

		springLayout.putConstraint(SpringLayout.WEST, buttonAreaPanel, -1, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.SOUTH, buttonAreaPanel, 0, SpringLayout.SOUTH, this);

		// Starts with the download directory from Config; getDownloadDirectory later returns
		// whatever text the field holds, edited or not.
		directoryPathField = new FixedLengthTextField(Config.getConfig().getDownloadDirectory(), 31);
		directoryPathField.setColumns(31);
		buttonAreaPanel.add(directoryPathField);
		buttonAreaSpringLayout.putConstraint(SpringLayout.WEST, directoryPathField, 15, SpringLayout.WEST, this);
		buttonAreaSpringLayout.putConstraint(SpringLayout.NORTH, directoryPathField, 15, SpringLayout.NORTH,
				buttonAreaPanel);

		chooseFolderBtn = SwingUtils.createTransparentButton(
				SwingUtils.getImageIcon("sel_folder_normal.png"),
				SwingUtils.getImageIcon("sel_folder_hover.png"),
				SwingUtils.getImageIcon("sel_folder_hover.png"));
		buttonAreaPanel.add(chooseFolderBtn);
		buttonAreaSpringLayout.putConstraint(SpringLayout.WEST, chooseFolderBtn, 15, SpringLayout.EAST,
				directoryPathField);
		buttonAreaSpringLayout.putConstraint(SpringLayout.NORTH, chooseFolderBtn, 14, SpringLayout.NORTH,
				buttonAreaPanel);

		addTaskBtn = SwingUtils.createTransparentButton(
				SwingUtils.getImageIcon("download_normal.png"),
				SwingUtils.getImageIcon("download_hover.png"),
				SwingUtils.getImageIcon("download_hover.png"));
		// Starts disabled; this class never enables it again, and the field is public.
		addTaskBtn.setEnabled(false);
		buttonAreaPanel.add(addTaskBtn);
		buttonAreaSpringLayout.putConstraint(SpringLayout.WEST, addTaskBtn, 15, SpringLayout.EAST, chooseFolderBtn);
		buttonAreaSpringLayout.putConstraint(SpringLayout.NORTH, addTaskBtn, 14, SpringLayout.NORTH, buttonAreaPanel);
	}

	private void initData() {
		this.initUploader();
	}

	private void initEvents() {
		// Both time fields were made non-editable above, so typing can't change them; each is
		// handed to DateChooser.registerDateChoose.
		DateChooser.registerDateChoose(startTimeField);
		DateChooser.registerDateChoose(endTimeField);
		levelField.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				levelField.setFont(PLAIN_FONT);
				// The placeholder must match the text set in initComponents and in focusLost
				// exactly, or it would stay in the field when the user starts choosing.
				if ("点击选择层级".equals(levelField.getText())) {
					levelField.setText("");
				}
				// The panel is disabled while the category window is open, and levelFrame gets a
				// reference to this panel before it is shown.
				createTaskPanel.setEnabled(false);
				levelFrame.createTaskPanel = createTaskPanel;
				levelFrame.setVisible(true);
			}
		});
		levelField.addFocusListener(new FocusListener() {

			@Override
			public void focusGained(FocusEvent e) {

			}

			@Override
			public void focusLost(FocusEvent e) {
				// Whitespace-only text counts as empty and is replaced by the placeholder again.
				int length = levelField.getText().trim().length();
				if (length == 0) {
					levelField.setText("点击选择层级");
				}
			}
		});
		// 选择目录按钮
		chooseFolderBtn.addActionListener(new ChooseFolderBtnActionListener(this, directoryPathField));
		// 查询按钮
		this.findBtn.addActionListener(new FindTaskBtnActionListenner(this));
		// 添加下载任务按钮
		this.addTaskBtn.addActionListener(new AddTaskBtnActionListenner(this));
		// A click on an empty area of the panel moves focus to findBtn; if levelField had focus,
		// that triggers the placeholder restore in focusLost.
		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				findBtn.grabFocus();
			}
		});
	}

	/**
	 * 显示提示图片
	 */
	public void showInitTip() {
		// The count is read before removeAll, so validate and repaint run only when earlier
		// content was replaced, as on select(); the first call from initComponents skips them.
		int count = findResultPanel.getComponentCount();
		if (count > 0) {
			findResultPanel.removeAll();
		}
		SpringLayout springLayout = (SpringLayout) findResultPanel.getLayout();
		JLabel tipLabel = new JLabel(SwingUtils.getImageIcon("query_tip_bg.png"));
		findResultPanel.add(tipLabel);
		springLayout.putConstraint(SpringLayout.WEST, tipLabel, 85, SpringLayout.WEST, findResultPanel);
		springLayout.putConstraint(SpringLayout.NORTH, tipLabel, 43, SpringLayout.NORTH, findResultPanel);
		if (count > 0) {
			findResultPanel.validate();
			findResultPanel.repaint();
		}
	}

	/**
	 * 初始化上传者下拉框
	 */
	private void initUploader() {
		// Calls the API synchronously inside the constructor. The combo box lists 全部 with id -1
		// first, then the logged-in user under the email passed to the constructor, then each
		// returned sub-user; JComboBox selects the first item added, so 全部 is the default.
		List<SubUser> subUserList = DownloadAPI.getSubUserList(UserKey.getInstance().getUserId());

		SubUser allSubUser = new SubUser("-1", "全部");
		UserKey userKey = UserKey.getInstance();
		SubUser myself = new SubUser(userKey.getUserId(), email);

		comboBoxUploader.addItem(allSubUser);
		comboBoxUploader.addItem(myself);
		for (SubUser subUser : subUserList) {
			comboBoxUploader.addItem(subUser);
		}
	}

	/**
	 * 创建查询到的下载任务
	 */
	public DownloadTaskInfo createDownloadTaskInfo() {
		// Each call builds a new object from the current inputs and stores it in tempTaskInfo,
		// replacing any earlier one; status is always set to 0.
		tempTaskInfo = new DownloadTaskInfo();
		tempTaskInfo.setTitle(titleField.getText());
		tempTaskInfo.setStartTime(startTimeField.getText());
		tempTaskInfo.setEndTime(endTimeField.getText());
		// Every item added by initUploader is a SubUser, which this cast relies on.
		SubUser subUser = (SubUser) comboBoxUploader.getSelectedItem();
		tempTaskInfo.setUploaderId(subUser.getId());
		tempTaskInfo.setUploaderName(subUser.getEmail());
		tempTaskInfo.setStatus(0);
		
		if(treeNode!=null){
			// depthFirstEnumeration visits in postorder, children before parents and the start
			// node last. For a node A with leaf children B and C, ids are collected as B,C,A,
			// blank ids are skipped, and treeNode ends as A again, the node it began with.
			Enumeration<?> enumeration = treeNode.depthFirstEnumeration();
			while(enumeration.hasMoreElements()){
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)enumeration.nextElement();
				if(node!=null){
					treeNode = node;
					String nodeId = ((Node)node.getUserObject()).getId();
					if(!"".equals(nodeId.trim())){
						if("".equals(upLevelId)){
							upLevelId = nodeId.trim();
						}else{
							upLevelId = String.format("%s,%s", upLevelId,nodeId.trim());
						}
					}
				}
			}
			
		}
		
		tempTaskInfo.setQueryCategoryIds(upLevelId);
		// The chosen node's path below the root 全部 gives the first and second level names.
		TreeNode[] path = treeNode == null ? new TreeNode[0] : treeNode.getPath();
		// path[0] is the root. For a path 全部 > A > B > C, first is A and second is B; choosing 全部
		// itself gives two empty names.
		tempTaskInfo.setFirstCategoryName(path.length > 1 ? path[1].toString() : "");
		tempTaskInfo.setSecondCategoryName(path.length > 2 ? path[2].toString() : "");
		
		// Reset so the next call starts from an empty id list instead of appending to this one.
		upLevelId = "";
		return tempTaskInfo;
	}

	/**
	 * 提示信息
	 */
	public void showTip(String info) {
		// Unlike showInitTip, always clears and redraws the result area, putting one text label at
		// its top.
		logger.debug(info);
		findResultPanel.removeAll();
		SpringLayout springLayout = (SpringLayout) findResultPanel.getLayout();
		JLabel tipLabel = new JLabel(info);
		tipLabel.setForeground(ColorConstance.LABEL_WEIGHT);
		tipLabel.setPreferredSize(new Dimension(590, 16));
		findResultPanel.add(tipLabel);
		springLayout.putConstraint(SpringLayout.WEST, tipLabel, 29, SpringLayout.WEST, findResultPanel);
		springLayout.putConstraint(SpringLayout.NORTH, tipLabel, 1, SpringLayout.NORTH, findResultPanel);
		findResultPanel.revalidate();
		findResultPanel.repaint();
	}

	/**
	 * Loads the category tree JSON from SystemInformation and builds the LevelFrame hidden;
	 * levelField's mouse listener shows it. Calling this again replaces levelFrame with a new,
	 * freshly wired frame.
	 */
	public void initLevelFrame() {
		baseJsonNode = SystemInformation.getInstance().getLevels();
		levelFrame = new LevelFrame(baseJsonNode);
		levelFrame.confirmBtn.addActionListener(new CreateTaskPanelLevelConfirmActionListener(levelFrame));
		levelFrame.cancelBtn.addActionListener(new CreateTaskPanelLevelCancelActionListener(levelFrame));
		levelFrame.setVisible(false);
	}

	public String getDownloadDirectory() {
		return directoryPathField.getText();
	}

	/**
	 * @return the findResultPanel
	 */
	public JPanel getFindResultPanel() {
		return findResultPanel;
	}

	/**
	 * @return the tempTaskInfo
	 */
	public DownloadTaskInfo getTempTaskInfo() {
		return tempTaskInfo;
	}

	/**
	 * 清除临时下载任务
	 */
	public void cleanTempTaskInfo() {
		// After this, getTempTaskInfo returns null until createDownloadTaskInfo runs again.
		tempTaskInfo = null;
	}

	@Override
	public void select() {
		this.showInitTip();

	}

}

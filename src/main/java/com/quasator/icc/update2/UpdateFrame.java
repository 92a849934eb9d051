/*
 * Builds the prompt that offers a new version to the user. It is a fixed 345x234 window with no
 * title bar and a transparent background, centred on the screen, showing the version, its
 * description and confirm and cancel buttons. Components are placed with SpringLayout, using pixel
 * offsets from the container's edges or from the icon label. The close and cancel buttons share
 * the cancel listener. The confirm listener reads the public updateInfo and opens the download
 * window. Images are loaded by file name under images/ through Toolkit. The background label is
 * added last and carries the drag listener.
 */
package com.quasator.icc.update2;

import com.quasator.upfile.bean.ICCUpdateInfo;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.apache.log4j.Logger;

public class UpdateFrame extends JFrame{
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(UpdateFrame.class);
	/**
	 * Window size in pixels, used both for setSize and for the centring calculation.
	 */
	private int WIDTH = 345;
	private int HEIGHT = 234;
	private static final String IMAGE_URL_PREFIX = "images/";
	
	/**
	 * Paths are file names relative to the working directory, passed to Toolkit.getImage.
	 */
	private ImageIcon backgroundIcon = getImageIcon("update.png");
	/**
	 * The static icons are loaded once, when the class initialises, and are shared by every
	 * instance.
	 */
	public static Image frameIconImage = getImage("frameIcon.png");
	public static ImageIcon closeButtonIcon = getImageIcon("close.png");
	public static ImageIcon closeButtonRoverIcon = getImageIcon("close_rover.png");
	public static ImageIcon updateIcon = getImageIcon("update_icon.png");
	public static ImageIcon buttonIcon = getImageIcon("button.png");
	public static ImageIcon buttonRoverIcon = getImageIcon("button_rover.png");
	
	/**
	 * Public so the confirm listener can pass it on to the download window.
	 */
	public ICCUpdateInfo updateInfo;
	
	public UpdateFrame(ICCUpdateInfo updateInfo) {
		this.updateInfo = updateInfo;
		setIconImage(frameIconImage);
		// Called before any component is created, so those components pick up the new default
		// font. The change applies to the whole application's UI defaults, not only to this frame.
		initGlobalFontSetting("微软雅黑", Font.PLAIN, 14);
		setUndecorated(true);									//隐藏标题栏
		UpdateUtils.setWindowOpaque(this, false);	//窗口透明
		this.setSize(WIDTH, HEIGHT);		//设置窗口大小
		//生成包含屏幕信息的对象
		Toolkit kit = Toolkit.getDefaultToolkit();	
		Dimension screenSize = kit.getScreenSize();
		int screenHeight = screenSize.height;
		//设置窗口在屏幕上居中显示
		this.setLocation((screenSize.width - WIDTH) / 2,(screenHeight - HEIGHT) / 2);
		this.setResizable(false);
		Container container = getContentPane();
		SpringLayout springLayout = new SpringLayout();
		container.setLayout(springLayout);
		
		JButton closeButton = createTransparentButton(closeButtonIcon,closeButtonRoverIcon,closeButtonRoverIcon);
		closeButton.addActionListener(new UpdateCancelActionListener(this));
		container.add(closeButton);
		// An offset of 280 from the left edge puts the close button near the right side of the
		// 345-pixel-wide frame.
		springLayout.putConstraint(SpringLayout.WEST, closeButton, 280, SpringLayout.WEST, container);
		springLayout.putConstraint(SpringLayout.NORTH, closeButton, 8, SpringLayout.NORTH, container);
		
		JLabel updateIconLabel = new JLabel(updateIcon);
		container.add(updateIconLabel);
		springLayout.putConstraint(SpringLayout.WEST, updateIconLabel, 10, SpringLayout.WEST, container);
		springLayout.putConstraint(SpringLayout.NORTH, updateIconLabel, 50, SpringLayout.NORTH, container);
		
		JLabel updateTipLabel = new JLabel("当前发现新版本，是否立即更新?", JLabel.CENTER);
		JLabel version = new JLabel("版本号：v "+updateInfo.getVersion(),JLabel.CENTER);
		JLabel updateDescriptionLabel = new JLabel("更新说明：", JLabel.CENTER);
		updateTipLabel.setFont(new Font("宋体", Font.BOLD, 12));
		version.setFont(new Font("宋体", Font.BOLD, 12));
		updateDescriptionLabel.setFont(new Font("宋体", Font.BOLD, 12));
		container.add(updateTipLabel);
		container.add(version);
		container.add(updateDescriptionLabel);
		
		JTextArea updateDescriptionTextArea = new JTextArea(4, 43);
		updateDescriptionTextArea.setLineWrap(true);
		// The description is appended as given, and line wrap keeps it within the area's 43
		// columns.
		updateDescriptionTextArea.append(updateInfo.getDescription());
		updateDescriptionTextArea.setFont(new Font("宋体", Font.ITALIC, 10));
		// SpringLayout ignores the BorderLayout constraint, because it only uses constraints of
		// its own type. The text area's position comes from the constraints below.
		container.add(updateDescriptionTextArea,BorderLayout.SOUTH);

		// The labels and the text area share one left edge, 20 pixels right of the icon, stacked
		// at 50, 72, 94 and 114 pixels from the top.
		springLayout.putConstraint(SpringLayout.WEST, updateTipLabel, 20, SpringLayout.EAST, updateIconLabel);
		springLayout.putConstraint(SpringLayout.NORTH, updateTipLabel, 50, SpringLayout.NORTH, container);
		springLayout.putConstraint(SpringLayout.WEST, version, 20, SpringLayout.EAST, updateIconLabel);
		springLayout.putConstraint(SpringLayout.NORTH, version, 72, SpringLayout.NORTH, container);
		springLayout.putConstraint(SpringLayout.WEST, updateDescriptionLabel, 20, SpringLayout.EAST, updateIconLabel);
		springLayout.putConstraint(SpringLayout.NORTH, updateDescriptionLabel, 94, SpringLayout.NORTH, container);
		springLayout.putConstraint(SpringLayout.WEST, updateDescriptionTextArea, 20, SpringLayout.EAST, updateIconLabel);
		springLayout.putConstraint(SpringLayout.NORTH, updateDescriptionTextArea, 114, SpringLayout.NORTH, container);
		
		JButton confirmButton = createTransparentButton(buttonIcon,buttonRoverIcon,buttonRoverIcon);
		confirmButton.setText("确定");
		confirmButton.setHorizontalTextPosition(SwingConstants.CENTER);
		confirmButton.addActionListener(new UpdateConfirmButtonActionListener(this));
		container.add(confirmButton);
		// Both action buttons sit on row 180, with confirm at 160 and cancel at 240 pixels from
		// the left.
		springLayout.putConstraint(SpringLayout.WEST, confirmButton, 160, SpringLayout.WEST, container);
		springLayout.putConstraint(SpringLayout.NORTH, confirmButton, 180, SpringLayout.NORTH, container);
		
		JButton cancelButton = createTransparentButton(buttonIcon,buttonRoverIcon,buttonRoverIcon);
		cancelButton.setText("取消");
		cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
		cancelButton.addActionListener(new UpdateCancelActionListener(this));
		container.add(cancelButton);
		springLayout.putConstraint(SpringLayout.WEST, cancelButton, 240, SpringLayout.WEST, container);
		springLayout.putConstraint(SpringLayout.NORTH, cancelButton, 180, SpringLayout.NORTH, container);
		
		// Added last, so it has the highest component index and is painted behind every other
		// component.
		JLabel backgroundLabel = new JLabel(backgroundIcon);
		
		//添加移动窗口监听器
		MoveWindowListener moveWindowListener = new MoveWindowListener(this);
		// Both listener types are needed: the press records the start point and the motion events
		// move the window. Dragging works only where the background label receives the mouse.
		backgroundLabel.addMouseListener(moveWindowListener);
		backgroundLabel.addMouseMotionListener(moveWindowListener);
		
		container.add(backgroundLabel);
		logger.info("updateFrame 构造函数结束");
	}
	
	/**
	 * Builds a button with no border, fill or focus ring, drawn only by its icons. The rollover
	 * icon is shown only because rollover is enabled, and the third icon appears while the button
	 * is pressed.
	 */
	public static JButton createTransparentButton(ImageIcon normalIcon,ImageIcon mouseOnButtonIcon,ImageIcon mouseClickIcon) {
		JButton button = new JButton();
		button.setBorder(null);
		button.setMargin(null);
		button.setOpaque(false);
		
		//设置正常时按钮图片
		button.setIcon(normalIcon);	
		
		//设置当鼠标在按钮上方时按钮图片
		button.setRolloverEnabled(true);		//允许进行鼠标悬停状态绘制
		button.setRolloverIcon(mouseOnButtonIcon);
		//设置鼠标点击时按钮图片
		button.setPressedIcon(mouseClickIcon);	
		
		//按钮的默认属性，不显示边框或内容区域
		button.setContentAreaFilled(false);		//不填充按钮内容区域
		button.setFocusPainted(false);				//不绘制焦点状态
		button.setRequestFocusEnabled(false);	//点击时不获取焦点
		return button;
	}


	public static ImageIcon getImageIcon(String imageURL) {
		// Toolkit loads images asynchronously, and ImageIcon waits for loading to finish before it
		// reports the icon's size.
		Image image = Toolkit.getDefaultToolkit().getImage(getImageURL(imageURL));
		return new ImageIcon(image);
	}
	
	/**
	 * Adds the images/ prefix; for example, close.png becomes images/close.png, a path relative to
	 * the working directory.
	 */
	public static String getImageURL(String imageURL) {
		return IMAGE_URL_PREFIX+imageURL;
	}
	
	public static Image getImage(String imageURL) {
		return Toolkit.getDefaultToolkit().getImage(getImageURL(imageURL));
	}

	/**
	 * Replaces every FontUIResource default with the given font. Defaults of any other type are
	 * left unchanged.
	 */
	public static void initGlobalFontSetting(String fontName, int fontStyle, int fontSize){
		Font font = new Font(fontName,fontStyle,fontSize);
		FontUIResource fontRes = new FontUIResource(font);
		for(Enumeration keys = UIManager.getDefaults().keys();keys.hasMoreElements();){
		Object key = keys.nextElement();
		Object value = UIManager.get(key);
		// Only FontUIResource values are replaced, so fonts that are not UI resources keep their
		// settings.
		if(value instanceof FontUIResource)
			UIManager.put(key, fontRes);
		}
	}
}

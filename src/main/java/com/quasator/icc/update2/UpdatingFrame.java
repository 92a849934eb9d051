/*
 * An undecorated, transparent, fixed-size window showing update progress over a background image,
 * laid out with SpringLayout at fixed offsets from the top-left corner. The constructor builds
 * every component and ends by starting an UpdateFileRetrieverThread that receives this frame. Both
 * the close and cancel buttons go to cancelUpdate. It disposes the window, sets the thread's stop
 * flag and deletes the file at SERVER_UPDATEFILE_PATH. It then shows the login frame, or runs
 * iccName if cancelBtn's text has been changed to 确定.
 */
package com.quasator.icc.update2;

import com.quasator.upfile.bean.ICCUpdateInfo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * 更新进度窗体<br>
 * 1.对界面做了调整,加入了背景图片<br>
 * 2.调整了进度条、关闭按钮、并位于背景图片上层<br>
 * 3.对背景图片拖动实现了移动整个窗体<br>
 */
public class UpdatingFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	// 主窗口的宽度、高度
    private int WIDTH = 370;
    /**
     * Both sizes feed setSize, the centring arithmetic and the close button's offset, so changing
     * them moves those together.
     */
    private int HEIGHT = 235;
    // 主窗口
    private UpdatingFrame updatingFrame;
    /**
     * Relative path, so Toolkit.getImage resolves the images against the working directory; a
     * missing file does not throw here.
     */
    private static final String IMAGE_URL_PREFIX = "images/";
    // 背景图片
    private ImageIcon backgroundIcon = getImageIcon("updating.png");
    //窗口标题图标
    public static Image frameIconImage = getImage("frameIcon.png");
    // 关闭按钮所需要的所有图标
    public static ImageIcon closeButtonIcon = getImageIcon("close.png");
    /**
     * Static icons are loaded once at class initialisation and shared by every frame.
     */
    public static ImageIcon closeButtonRoverIcon = getImageIcon("close_rover.png");
    public static ImageIcon updateIcon = getImageIcon("update_icon.png");

    /**
     * The rollover icon also serves as the pressed icon for cancelBtn.
     */
    public static ImageIcon buttonIcon = getImageIcon("button.png");
    public static ImageIcon buttonRoverIcon = getImageIcon("button_rover.png");
    /**
     * Created and started at the end of the constructor; cancelUpdate checks it for null before
     * stopping it.
     */
    public UpdateFileRetrieverThread updateFileRetrieverThread;
    public JProgressBar progressBar;
    //取消或确认按钮
    public JButton cancelBtn;
    //显示label
    public JLabel infoLabel;
    //当前的更新信息
    public ICCUpdateInfo updateInfo;
    //更新后启动的程序、或者上一次调用的程序
    public String iccName;

    public UpdatingFrame(ICCUpdateInfo updateInfo) {
        this.updateInfo = updateInfo;
        // Kept so cancelUpdate can dispose the frame.
        updatingFrame = this;
        progressBar = new JProgressBar();
        //设置窗体标题图标
        this.setIconImage(frameIconImage);
        this.setSize(WIDTH, HEIGHT);
        //设置窗口大小显示在中央
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension resolutionOfDisplay = toolkit.getScreenSize();
        // Centres the window; on a 1920×1080 screen this gives x = (1920-370)/2 = 775 and y =
        // (1080-235)/2 = 422 with integer division.
        this.setLocation((resolutionOfDisplay.width - WIDTH) / 2, (resolutionOfDisplay.height - HEIGHT) / 2);
        // 设置为无边框窗体
        this.setUndecorated(true);
        //设置窗体背景透明
        UpdateUtils.setWindowOpaque(this, false);
        
        //设置窗体不可伸缩
        this.setResizable(false);
        // 获取主内容面板
        Container content = this.getContentPane();
        // 创建SpringLayout布局管理器
        SpringLayout spring = new SpringLayout();
        // 设置布局管理器
        content.setLayout(spring);
		// 创建关闭按钮，并设置关闭
        JButton closeButton = createTransparentButton(closeButtonIcon, closeButtonRoverIcon, closeButtonRoverIcon);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 按下关闭按钮，关闭该页面
            	cancelUpdate();
            }
        });
        // 将关闭按钮添加到内容面板中，并确定位置
        content.add(closeButton);
        // Places the close button at x = 370 - 90 = 280, y = 8, in the top-right area.
        spring.putConstraint(SpringLayout.WEST, closeButton, WIDTH - 90,
                SpringLayout.WEST, content);
        spring.putConstraint(SpringLayout.NORTH, closeButton, 8,
                SpringLayout.NORTH, content);
        //添加提示标签
        infoLabel = new JLabel();
        // If the named font is not installed, Java substitutes a default logical font.
        infoLabel.setFont(new Font("宋体", Font.PLAIN, 14));
        //添加内容面板并确定位置
        content.add(infoLabel);
        spring.putConstraint(SpringLayout.WEST, infoLabel, 60,
                SpringLayout.WEST, content);
        spring.putConstraint(SpringLayout.NORTH, infoLabel, 80,
                SpringLayout.NORTH, content);
        // 将进度条添加到内容面板中，并确定位置
        content.add(progressBar);
        // A 0-100 range means values set on the bar are percentages.
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setBorderPainted(true);
        progressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        // 313 pixels wide starting at x = 20, so it ends at 333, inside the 370-pixel window.
        progressBar.setPreferredSize(new Dimension(313, 12));
        progressBar.setForeground(Color.GREEN);
        spring.putConstraint(SpringLayout.WEST, progressBar, 20,
                SpringLayout.WEST, content);
        spring.putConstraint(SpringLayout.NORTH, progressBar, 120,
                SpringLayout.NORTH, content);
        // 将取消按钮添加到内容面板中，并确定位置
        cancelBtn = createTransparentButton(buttonIcon, buttonRoverIcon, buttonRoverIcon);
        // cancelUpdate compares this text with 确定 to choose between returning to login and
        // launching iccName.
        cancelBtn.setText("取消");
        cancelBtn.setHorizontalTextPosition(SwingConstants.CENTER);
        //取消按钮监听事件
        cancelBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // 按下取消按钮，停止处理
            	cancelUpdate();
            }
        });
        content.add(cancelBtn);
        // Fixed position 240, 180 near the bottom-right of the 370×235 window.
        spring.putConstraint(SpringLayout.WEST, cancelBtn, 240,
                SpringLayout.WEST, content);
        spring.putConstraint(SpringLayout.NORTH, cancelBtn, 180,
                SpringLayout.NORTH, content);
        //添加背景图片，必须放在最后
        JLabel backgroundLabel = new JLabel(backgroundIcon);
        // 添加监听：头部背景用于拖动窗口
        MoveWindowListener moveWindowlistener = new MoveWindowListener(this);
        // Registered for both plain and motion mouse events so the listener receives presses as
        // well as drags on the background.
        backgroundLabel.addMouseListener(moveWindowlistener);
        backgroundLabel.addMouseMotionListener(moveWindowlistener);
        // Added last, so it has the highest index and is painted beneath the components added
        // before it.
        content.add(backgroundLabel);
        // Starting only after all components exist means the thread never sees a half-built frame;
        // the frame is not made visible here.
        updateFileRetrieverThread = new UpdateFileRetrieverThread(this);
        updateFileRetrieverThread.start();
    }

    /**
     * Must be set before cancelUpdate takes the 确定 branch, which passes this value to
     * performCommand.
     */
    public void setIccName(String iccName) {
        this.iccName = iccName;
    }

    // 创建一个透明按钮
    public static JButton createTransparentButton(ImageIcon icon, ImageIcon roverIcon, ImageIcon pressIcon) {
        // Clearing border, margin, content fill and focus painting leaves only the supplied icons
        // visible, so the image shape forms the button.
        JButton button = new JButton();
        //  去掉所有多余
        button.setBorder(null);
        button.setMargin(null);
        button.setOpaque(false);
        // 设置背景图标
        button.setIcon(icon);
        // 允许鼠标悬停交互
        button.setRolloverEnabled(true);
        // 设置鼠标悬停图标
        button.setRolloverIcon(roverIcon);
        // 设置鼠标按下图标
        button.setPressedIcon(pressIcon);
        // 确保按钮能正常工作，去掉一切不必要的显示
        button.setContentAreaFilled(false);
        // 去掉按钮的聚焦状态
        button.setFocusPainted(false);
        button.setRequestFocusEnabled(false);
        return button;
    }
    
    // 根据指定图片文件名获取图标对象(图标必须包含后缀名)
    public static ImageIcon getImageIcon(String imageName) {
        // 创建图标对象
        Image image = Toolkit.getDefaultToolkit().getImage(getImageURL(imageName));
        // Toolkit loads the image lazily, so an unreadable file shows up only as an empty icon.
        return new ImageIcon(image);
    }

    public static String getImageURL(String imageName) {
        return IMAGE_URL_PREFIX + imageName;
    }

    // 根据指定图片文件名获取图片对象(图片必须包含后缀名)
    public static Image getImage(String imageName) {
        return Toolkit.getDefaultToolkit().getImage(getImageURL(imageName));
    }
    
    // 初始化全局字体设置
    public static void initGlobalFontSetting(String fontName, int style, int size) {
        // Replaces every UIManager default whose value is a FontUIResource; other keys stay
        // untouched. Components created before the call keep their old fonts.
        Font font = new Font(fontName, style, size);
        FontUIResource fontRes = new FontUIResource(font);// 修改并使其一致
        // 设置全局字体
        for (Enumeration keys = UIManager.getDefaults().keys(); keys
                .hasMoreElements(); ) {
            Object key = keys.nextElement();
            Object value = UIManager.get(key);
            // Only FontUIResource values are swapped, leaving fonts explicitly set by code alone.
            if (value instanceof FontUIResource)
                UIManager.put(key, fontRes);
        }
    }
    
    /**
     * 取消
     */
    private void cancelUpdate(){
        // The window is disposed first, so it disappears before stopping and cleanup run.
        updatingFrame.dispose();
        if(updateFileRetrieverThread != null){
            // Only sets the thread's stop flag; the thread is not waited for.
            updateFileRetrieverThread.setStop(true);
        }
        // The retrieved update file is deleted whenever it exists; the result of delete is
        // ignored.
        File destFile = new File(UpdateFileRetrieverThread.SERVER_UPDATEFILE_PATH);
        if (destFile.exists()){
            destFile.delete();
        }
        // Any text other than 确定 means the update was abandoned, so the login frame is shown; 确定
        // runs iccName instead.
        if(!cancelBtn.getText().equals("确定")){
            CreateAndShowLoginFrame.login();
        }else{
            UpdateUtils.performCommand(iccName);
        }
    }
}

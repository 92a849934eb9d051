package com.quasator.icc.frame;

import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.panel.DownloadingPanel;
import com.quasator.icc.panel.IPanelSelect;
import com.quasator.icc.update2.CreateAndShowLoginFrame;
import com.quasator.icc.update2.UpdateClient;
import com.quasator.icc.util.SwingUtils;

import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 主窗体: the client's start, and its window with the three tabs.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final int WIDTH = 640;

	private static final int HEIGHT = 560;

	private static final int PANEL_WIDTH = 625;

	public JTabbedPane tabbedPane = new JTabbedPane();

	/**
	 * Checks for an update first; the login opens when there is none.
	 */
	public static void main(String[] args) {
		if (!UpdateClient.startUpdate()) {
			CreateAndShowLoginFrame.login();
		}
	}

	public MainFrame(String email) {
		setTitle("视频下载 - " + email);
		setSize(WIDTH, HEIGHT);
		SwingUtils.centerFrame(this, WIDTH, HEIGHT);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// DownloadedPanel comes first: DownloadingPanel starts the download thread, which moves
		// finished tasks into it.
		DownloadedPanel downloadedPanel = new DownloadedPanel();
		DownloadingPanel downloadingPanel = new DownloadingPanel();
		tabbedPane.addTab("创建任务", new CreateTaskPanel(email, PANEL_WIDTH));
		tabbedPane.addTab("正在下载", downloadingPanel);
		tabbedPane.addTab("下载完成", downloadedPanel);
		tabbedPane.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				Component panel = tabbedPane.getSelectedComponent();
				if (panel instanceof IPanelSelect) {
					((IPanelSelect) panel).select();
				}
			}
		});
		add(tabbedPane);
	}
}

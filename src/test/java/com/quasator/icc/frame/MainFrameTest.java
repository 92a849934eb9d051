/*
 * Checks the login window and the main window it opens, after deleteData clears saved data and
 * startStandIn starts the server. One test points the proxy at a closed port to see the client do
 * without sub-users, and restores the port afterwards.
 */
package com.quasator.icc.frame;

import static com.quasator.icc.ClientTestSupport.closedPort;
import static com.quasator.icc.ClientTestSupport.deleteData;
import static com.quasator.icc.ClientTestSupport.findAll;
import static com.quasator.icc.ClientTestSupport.login;
import static com.quasator.icc.ClientTestSupport.startStandIn;
import static com.quasator.icc.ClientTestSupport.useProxyPort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.download.api.DownloadAPI;
import com.quasator.icc.download.bean.SubUser;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.panel.DownloadedPanel;
import com.quasator.icc.download.panel.DownloadingPanel;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainFrameTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws IOException {
		deleteData();
		server = startStandIn();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void blankEmailShowsTheTipAndTheLoginStays() {
		LoginFrame loginFrame = LoginFrame.createAndShowLoginFrame();
		// The field holds only spaces and the tip still shows, so the email is trimmed before the
		// empty check.
		loginFrame.emailField.setText("  ");
		loginFrame.loginBtn.doClick();
		assertEquals("请输入邮箱", loginFrame.tipLabel.getText());
		assertTrue(loginFrame.isShowing());
		loginFrame.dispose();
	}

	/**
	 * The timeout caps the repeated asks against the closed port at 20 seconds.
	 */
	@Test(timeout = 20000)
	public void withoutTheServerTheSubUsersAreAskedForAFewTimesThenNone() throws IOException {
		useProxyPort(closedPort());
		try {
			assertTrue(DownloadAPI.getSubUserList("U1001").isEmpty());
		} finally {
			// The port goes back in finally, so later tests reach the server even if the assert
			// fails.
			useProxyPort(server.getAddress().getPort());
		}
	}

	@Test
	public void loginOpensTheThreeTabsWithTheUploadersAndSelectingATabSelectsItsPanel() {
		JTabbedPane tabs = login("owner@example.com").tabbedPane;
		assertEquals(3, tabs.getTabCount());
		assertEquals("创建任务", tabs.getTitleAt(0));
		assertEquals("正在下载", tabs.getTitleAt(1));
		assertEquals("下载完成", tabs.getTitleAt(2));
		CreateTaskPanel createTaskPanel = (CreateTaskPanel) tabs.getComponentAt(0);
		assertTrue(tabs.getComponentAt(1) instanceof DownloadingPanel);
		assertTrue(tabs.getComponentAt(2) instanceof DownloadedPanel);

		// The uploader list is the first combo box in the create-task panel, and its items are
		// SubUser objects.
		JComboBox<?> uploaders = findAll(createTaskPanel, JComboBox.class).get(0);
		List<String> emails = new ArrayList<String>();
		for (int i = 0; i < uploaders.getItemCount(); i++) {
			emails.add(((SubUser) uploaders.getItemAt(i)).getEmail());
		}
		// 全部 (all) heads the list, followed by the logged-in account and then its sub-users.
		assertEquals(Arrays.asList("全部", "owner@example.com", "editor@example.com", "archive@example.com"), emails);

		createTaskPanel.showTip("查询中");
		// Leaving the tab and coming back must redraw the tip: the first label of the find-result
		// panel still carries the image that showTip set.
		tabs.setSelectedIndex(1);
		tabs.setSelectedIndex(0);
		JLabel shown = findAll(createTaskPanel.getFindResultPanel(), JLabel.class).get(0);
		assertTrue("the query tip image is back", shown.getIcon() != null);
	}
}

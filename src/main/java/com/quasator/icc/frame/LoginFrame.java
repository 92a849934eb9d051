/*
 * Sign-in window in which the e-mail field and the 登录 button share one listener, so Enter or a
 * click both run login. login checks the e-mail, sets the uploader's API key from UserKey,
 * disposes this window and opens MainFrame titled with that e-mail. Closing the window exits the
 * program.
 */
package com.quasator.icc.frame;

import com.quasator.icc.key.UserKey;
import com.quasator.icc.util.StringUtils;
import com.quasator.icc.util.SwingUtils;
import com.quasator.upfile.main.CCUploader;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * 登录窗体. The platform's sign-in service is not rebuilt: this window accepts the user whose id and
 * key are in config/usersetting.xml (UserKey), under the e-mail typed in, and opens the main window.
 */
public class LoginFrame extends JFrame {

	private static final long serialVersionUID = 1L;

	private static final int WIDTH = 320;

	private static final int HEIGHT = 150;

	public JTextField emailField = new JTextField(20);

	public JButton loginBtn = new JButton("登录");

	/**
	 * A single space gives the label its height in the flow layout before any hint is shown.
	 */
	public JLabel tipLabel = new JLabel(" ");

	public static LoginFrame createAndShowLoginFrame() {
		LoginFrame loginFrame = new LoginFrame();
		loginFrame.setVisible(true);
		return loginFrame;
	}

	private LoginFrame() {
		setTitle("登录");
		setSize(WIDTH, HEIGHT);
		SwingUtils.centerFrame(this, WIDTH, HEIGHT);
		setResizable(false);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setLayout(new FlowLayout(FlowLayout.CENTER, 10, 12));
		add(new JLabel("邮箱:"));
		add(emailField);
		add(loginBtn);
		add(tipLabel);
		ActionListener loginListener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		};
		loginBtn.addActionListener(loginListener);
		emailField.addActionListener(loginListener);
	}

	private void login() {
		String email = emailField.getText().trim();
		if (StringUtils.isBlank(email)) {
			tipLabel.setText("请输入邮箱");
			return;
		}
		// Set before MainFrame is built, so anything MainFrame starts already finds the key in
		// place.
		CCUploader.apiKey = UserKey.getInstance().getUserKey();
		dispose();
		new MainFrame(email).setVisible(true);
	}
}

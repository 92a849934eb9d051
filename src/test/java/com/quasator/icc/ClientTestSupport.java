package com.quasator.icc;

import com.quasator.icc.download.bean.DownloadTaskInfo;
import com.quasator.icc.download.model.DownloadTaskTableModel;
import com.quasator.icc.download.panel.CreateTaskPanel;
import com.quasator.icc.download.panel.DownloadingPanel;
import com.quasator.icc.frame.LoginFrame;
import com.quasator.icc.frame.MainFrame;
import com.quasator.stub.StandInServer;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * For the tests: the stand-in server behind the JVM's proxy setting, a clean data/, and finding
 * and answering the client's windows.
 */
public class ClientTestSupport {

	public static HttpServer startStandIn() throws IOException {
		HttpServer server = StandInServer.start(0, new File(System.getProperty("stubs.dir")));
		useProxyPort(server.getAddress().getPort());
		return server;
	}

	public static void useProxyPort(int port) {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/**
	 * A port nothing listens on.
	 */
	public static int closedPort() throws IOException {
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	/**
	 * Removes data/ left by an earlier test class; call it before the client's classes load.
	 */
	public static void deleteData() throws IOException {
		Path data = Paths.get("data");
		if (Files.exists(data)) {
			try (Stream<Path> paths = Files.walk(data)) {
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	/**
	 * Signs in through the login window, as a user does, and returns the main window.
	 */
	public static MainFrame login(String email) {
		LoginFrame loginFrame = LoginFrame.createAndShowLoginFrame();
		loginFrame.emailField.setText(email);
		loginFrame.loginBtn.doClick();
		for (Frame frame : Frame.getFrames()) {
			if (frame instanceof MainFrame && frame.isVisible()) {
				return (MainFrame) frame;
			}
		}
		throw new AssertionError("no main window");
	}

	/**
	 * A new folder with a short path: the folder field takes at most 31 characters.
	 */
	public static File newFolder() throws IOException {
		return Files.createTempDirectory(Paths.get("/tmp"), "dl").toFile();
	}

	/**
	 * Clicks 查询, on the event thread as a user does, and waits for the query to end.
	 */
	public static void query(CreateTaskPanel panel) throws Exception {
		final JButton findBtn = field(panel, "findBtn");
		SwingUtilities.invokeAndWait(findBtn::doClick);
		waitFor("the query", findBtn::isEnabled);
	}

	/**
	 * Queries on the create-task panel by title and start date, then adds the result as a task
	 * downloading into folder, as a user does; gives the new task.
	 */
	public static DownloadTaskInfo addTask(CreateTaskPanel panel, String title, String startTime, File folder) throws Exception {
		((JTextField) field(panel, "titleField")).setText(title);
		((JTextField) field(panel, "startTimeField")).setText(startTime);
		query(panel);
		((JTextField) field(panel, "directoryPathField")).setText(folder.getPath());
		panel.addTaskBtn.doClick();
		DownloadTaskTableModel model = DownloadingPanel.downloadingPanelInstance.downloadTaskTableModel;
		return (DownloadTaskInfo) model.getValueAt(model.getRowCount() - 1, 0);
	}

	/**
	 * The components of the type below root, depth first.
	 */
	public static <T> List<T> findAll(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(findAll(child, type));
			}
		}
		return found;
	}

	/**
	 * The showing components of the type in any window.
	 */
	public static <T extends Component> List<T> findShowing(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Window window : Window.getWindows()) {
			for (T component : findAll(window, type)) {
				if (component.isShowing()) {
					found.add(component);
				}
			}
		}
		return found;
	}

	/**
	 * The button below root that reads text.
	 */
	public static JButton button(Component root, String text) {
		for (JButton button : findAll(root, JButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws ReflectiveOperationException {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	/**
	 * Waits up to 20 seconds for the condition.
	 */
	public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(50);
		}
	}

	/**
	 * Answers the next message or confirm dialog with option and gives its message.
	 */
	public static Future<String> answerNextDialog(final int option) {
		return inNextDialog(JOptionPane.class, new DialogAnswer<JOptionPane>() {
			public String answer(JOptionPane optionPane) {
				// The pane closes on a change of its value, so a repeated answer must change it too.
				optionPane.setValue(JOptionPane.UNINITIALIZED_VALUE);
				optionPane.setValue(option);
				return String.valueOf(optionPane.getMessage());
			}
		});
	}

	/**
	 * Chooses file in the next file chooser dialog.
	 */
	public static Future<String> chooseInNextFileDialog(final File file) {
		return inNextDialog(JFileChooser.class, new DialogAnswer<JFileChooser>() {
			public String answer(JFileChooser fileChooser) {
				fileChooser.setSelectedFile(file);
				fileChooser.approveSelection();
				return fileChooser.getDialogTitle();
			}
		});
	}

	interface DialogAnswer<T> {
		String answer(T component);
	}

	private static <T extends Component> Future<String> inNextDialog(final Class<T> type, final DialogAnswer<T> dialogAnswer) {
		return Executors.newSingleThreadExecutor().submit(new Callable<String>() {
			public String call() throws Exception {
				while (true) {
					for (final Window window : Window.getWindows()) {
						final List<T> found = findAll(window, type);
						if (window instanceof JDialog && window.isShowing() && !found.isEmpty()) {
							// Let the dialog finish opening: an answer given too early is reset.
							Thread.sleep(300);
							final String[] answer = new String[1];
							SwingUtilities.invokeAndWait(new Runnable() {
								public void run() {
									answer[0] = dialogAnswer.answer(found.get(0));
								}
							});
							Thread.sleep(100);
							if (!window.isShowing()) {
								// Disposing ends the dialog's modal wait even where hiding did not.
								SwingUtilities.invokeAndWait(new Runnable() {
									public void run() {
										window.dispose();
									}
								});
								return answer[0];
							}
						}
					}
					Thread.sleep(50);
				}
			}
		});
	}
}

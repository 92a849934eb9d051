/*
 * Exercises the updater through UpdateClient.startUpdate, MainFrame.main and UpdatingFrame. Each
 * test sets the local version with writeLocalVersion, and most set the offered version with the
 * property stub.update.version, before an update is asked for. findShowing tells which frames
 * appeared, and the end of the update thread is detected by waiting for the cancel button's text
 * to turn to 确定 (OK). After each test, closeWindows disposes every window and resets the force
 * flag and the proxy port, so no frame or setting leaks into the next test.
 */
package com.quasator.icc.update2;

import static com.quasator.icc.ClientTestSupport.button;
import static com.quasator.icc.ClientTestSupport.closedPort;
import static com.quasator.icc.ClientTestSupport.findAll;
import static com.quasator.icc.ClientTestSupport.findShowing;
import static com.quasator.icc.ClientTestSupport.startStandIn;
import static com.quasator.icc.ClientTestSupport.useProxyPort;
import static com.quasator.icc.ClientTestSupport.waitFor;
import static com.quasator.icc.update2.UpdateClientTest.writeLocalVersion;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasator.icc.frame.LoginFrame;
import com.quasator.icc.frame.MainFrame;
import com.quasator.upfile.bean.ICCUpdateInfo;
import com.sun.net.httpserver.HttpServer;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The updater: optional and forced update, apply and restart, cancel, up to date or no server; in the
 * tests' working directory target/work, which git does not track.
 */
public class UpdateTest {

	private static HttpServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = startStandIn();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@After
	public void closeWindows() throws Exception {
		// Window.getWindows also lists windows that are already disposed, and disposing one again
		// does nothing.
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		// The version property is not cleared; tests that rely on it set it first.
		System.clearProperty("stub.update.force");
		useProxyPort(server.getAddress().getPort());
	}

	@Test
	public void anOlderVersionOffersTheUpdateAndCancelGoesOnToTheLogin() throws Exception {
		writeLocalVersion("1.0.0");
		System.setProperty("stub.update.version", "1.1.0");
		// 1.1.0 is newer than 1.0.0, so an update is offered: a question frame showing the new
		// version, with no download yet.
		assertTrue(UpdateClient.startUpdate());
		UpdateFrame updateFrame = findShowing(UpdateFrame.class).get(0);
		assertTrue(texts(updateFrame).contains("版本号：v 1.1.0"));
		assertTrue(findShowing(UpdatingFrame.class).isEmpty());

		// Cancel disposes the question, and the client goes on to its login window.
		button(updateFrame, "取消").doClick();
		assertFalse(updateFrame.isDisplayable());
		assertEquals(1, findShowing(LoginFrame.class).size());
	}

	@Test
	public void aForcedUpdateDownloadsAtOnce() throws Exception {
		writeLocalVersion("1.0.0");
		System.setProperty("stub.update.version", "1.1.0");
		System.setProperty("stub.update.force", "1");
		assertTrue(UpdateClient.startUpdate());
		// A forced update skips the question and goes straight to the download frame.
		assertTrue(findShowing(UpdateFrame.class).isEmpty());
		final UpdatingFrame updatingFrame = findShowing(UpdatingFrame.class).get(0);
		waitFor("the update", () -> "确定".equals(updatingFrame.cancelBtn.getText()));
		assertTrue(updatingFrame.cancelBtn.isEnabled());
	}

	@Test
	public void confirmDownloadsAndUnzipsThePackageThenItsFirstEntryStartsTheClientAgain() throws Exception {
		writeLocalVersion("1.0.0");
		System.setProperty("stub.update.version", "1.2.0");
		// The parent of the folder named by the stubs.dir property is the repository root.
		Path repository = Paths.get(System.getProperty("stubs.dir")).getParent();
		Path startScript = Paths.get("start.sh");
		// An empty, executable start.sh in the working directory, which the update must overwrite
		// with the repository's script.
		Files.write(startScript, new byte[0]);
		startScript.toFile().setExecutable(true);
		// Made once and then kept: a link named target in the working directory, pointing at the
		// repository's target folder.
		if (!Files.exists(Paths.get("target"))) {
			Files.createSymbolicLink(Paths.get("target"), repository.resolve("target"));
		}
		assertTrue(UpdateClient.startUpdate());
		button(findShowing(UpdateFrame.class).get(0), "确定").doClick();
		final UpdatingFrame updatingFrame = findShowing(UpdatingFrame.class).get(0);
		waitFor("the update", () -> "确定".equals(updatingFrame.cancelBtn.getText()));

		assertEquals(100, updatingFrame.progressBar.getValue());
		assertEquals("下载进度:\t100%,下载完成!", updatingFrame.infoLabel.getText());
		// The package's first entry, ./start.sh, becomes the command that starts the client again.
		assertEquals("./start.sh", updatingFrame.iccName);
		assertTrue(Files.readString(Paths.get("config", "autoupdate.xml")).contains("<version>1.2.0</version>"));
		assertEquals(Files.readString(repository.resolve("start.sh")), Files.readString(startScript));
		// The downloaded package is removed once it has been unzipped.
		assertFalse(new File(UpdateFileRetrieverThread.SERVER_UPDATEFILE_PATH).exists());

		// 确定 disposes the frame and starts the client as a child process.
		updatingFrame.cancelBtn.doClick();
		assertFalse(updatingFrame.isDisplayable());
		try {
			waitFor("the client to start again", () -> ProcessHandle.current().children()
					.anyMatch(process -> process.info().commandLine().orElse("").contains("com.quasator.icc.frame.MainFrame")));
		} finally {
			// Every process started under this one is destroyed, whether or not the wait
			// succeeded.
			ProcessHandle.current().descendants().forEach(ProcessHandle::destroy);
		}
	}

	@Test
	public void cancellingTheDownloadDeletesThePackageAndGoesOnToTheLogin() throws Exception {
		ICCUpdateInfo updateInfo = new ICCUpdateInfo();
		updateInfo.setVersion("1.1.0");
		updateInfo.setDownloadUrl("http://update-server.example/icc/missing.zip");
		// A leftover package file at the path the retriever thread writes to, for the cancel to
		// delete.
		File partial = new File(UpdateFileRetrieverThread.SERVER_UPDATEFILE_PATH);
		Files.write(partial.toPath(), new byte[] { 'P', 'K' });
		UpdatingFrame updatingFrame = new UpdatingFrame(updateInfo);
		// The package URL cannot be fetched. After the thread ends, the button still reads 取消
		// (cancel), since nothing finished.
		updatingFrame.updateFileRetrieverThread.join();
		assertEquals("取消", updatingFrame.cancelBtn.getText());

		updatingFrame.cancelBtn.doClick();
		assertFalse(partial.exists());
		assertEquals(1, findShowing(LoginFrame.class).size());
	}

	@Test
	public void cancellingBeforeTheServerAnswersAppliesNothing() throws Exception {
		final CountDownLatch cancelled = new CountDownLatch(1);
		HttpServer slowServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The handler holds back its answer until the latch opens, so the cancel comes before any
		// byte of the package.
		slowServer.createContext("/update.zip", exchange -> {
			try {
				cancelled.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			// A length of 0 sends the body chunked, with its size unknown in advance.
			exchange.sendResponseHeaders(200, 0);
			try (ZipOutputStream zip = new ZipOutputStream(exchange.getResponseBody())) {
				zip.putNextEntry(new ZipEntry("cancelled.txt"));
				zip.write('x');
			}
		});
		slowServer.start();
		try {
			ICCUpdateInfo updateInfo = new ICCUpdateInfo();
			updateInfo.setVersion("1.1.0");
			updateInfo.setDownloadUrl("http://127.0.0.1:" + slowServer.getAddress().getPort() + "/update.zip");
			UpdatingFrame updatingFrame = new UpdatingFrame(updateInfo);
			// Cancel first, then release the server, then wait for the retriever thread. Whatever
			// arrives after the cancel must be neither kept nor unzipped.
			updatingFrame.cancelBtn.doClick();
			cancelled.countDown();
			updatingFrame.updateFileRetrieverThread.join();
		} finally {
			slowServer.stop(0);
		}
		assertFalse(new File("cancelled.txt").exists());
		assertFalse(new File(UpdateFileRetrieverThread.SERVER_UPDATEFILE_PATH).exists());
	}

	@Test
	public void theClientGoesOnToTheLoginWhenUpToDateOrWhenTheServerDoesNotAnswer() throws Exception {
		writeLocalVersion("1.1.0");
		System.setProperty("stub.update.version", "1.1.0");
		MainFrame.main(new String[0]);
		assertEquals(1, findShowing(LoginFrame.class).size());
		assertTrue(findShowing(UpdateFrame.class).isEmpty());
		// Called directly, to reset windows and settings between the two halves.
		closeWindows();

		writeLocalVersion("1.0.0");
		System.setProperty("stub.update.version", "1.2.0");
		// The update server cannot be reached, so the older local version leads to no update
		// either.
		useProxyPort(closedPort());
		MainFrame.main(new String[0]);
		assertEquals(1, findShowing(LoginFrame.class).size());
		assertTrue(findShowing(UpdateFrame.class).isEmpty());
	}

	/**
	 * Joins all label texts, one per line, so the text of a single label can be found with
	 * contains.
	 */
	private static String texts(Frame frame) {
		StringBuilder texts = new StringBuilder();
		for (JLabel label : findAll(frame, JLabel.class)) {
			texts.append(label.getText()).append('\n');
		}
		return texts.toString();
	}
}

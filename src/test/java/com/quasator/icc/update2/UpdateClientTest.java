/*
 * Checks UpdateClient.compareVersion against the local version in config/autoupdate.xml in the
 * working directory, which writeLocalVersion overwrites; UpdateTest reuses that helper.
 */
package com.quasator.icc.update2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quasator.upfile.bean.ICCUpdateInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class UpdateClientTest {

	@Test
	public void compareVersionOffersOnlyANewerServerVersion() throws IOException {
		writeLocalVersion("1.2.3");
		assertTrue(UpdateClient.compareVersion(serverVersion("1.2.4")));
		// 1.10.0 beats 1.2.3, so the parts compare as numbers; compared as text, 10 would sort
		// before 2.
		assertTrue(UpdateClient.compareVersion(serverVersion("1.10.0")));
		assertTrue(UpdateClient.compareVersion(serverVersion("2.0.0")));
		assertFalse(UpdateClient.compareVersion(serverVersion("1.2.3")));
		assertFalse(UpdateClient.compareVersion(serverVersion("1.2.2")));
		assertFalse(UpdateClient.compareVersion(serverVersion("0.9.9")));
		// A server version part that is not a number means no update.
		assertFalse(UpdateClient.compareVersion(serverVersion("1.x.0")));

		writeLocalVersion("a.b");
		// A local version that is not numeric, or a file that does not parse as XML, also gives
		// false rather than an exception.
		assertFalse(UpdateClient.compareVersion(serverVersion("9.9.9")));
		Files.write(Paths.get("config", "autoupdate.xml"), "<autoupdate>".getBytes(StandardCharsets.UTF_8));
		assertFalse(UpdateClient.compareVersion(serverVersion("9.9.9")));
	}

	static void writeLocalVersion(String version) throws IOException {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<autoupdate>\n\t<version>" + version
				+ "</version>\n\t<download>http://update-server.example/icc/update.json</download>\n</autoupdate>\n";
		Files.write(Paths.get("config", "autoupdate.xml"), xml.getBytes(StandardCharsets.UTF_8));
	}

	private static ICCUpdateInfo serverVersion(String version) {
		ICCUpdateInfo info = new ICCUpdateInfo();
		info.setVersion(version);
		return info;
	}
}

package com.quasator.upfile.util;

import java.util.Locale;

/**
 * Written here in place of the platform's client library, which can't be had: sizes and rates as
 * text.
 */
public class UploadUtils {

	/**
	 * A byte count with a fitting unit, such as 456.2KB, 45.2MB or 1.2GB.
	 */
	public static String changeByte2MorG(long bytes) {
		if (bytes < 1024L * 1024) {
			return String.format(Locale.ROOT, "%.1fKB", bytes / 1024.0);
		}
		if (bytes < 1024L * 1024 * 1024) {
			return String.format(Locale.ROOT, "%.1fMB", bytes / 1024.0 / 1024);
		}
		return String.format(Locale.ROOT, "%.1fGB", bytes / 1024.0 / 1024 / 1024);
	}

	/**
	 * A rate in bytes per second as text, such as 500.0KB/s.
	 */
	public static String getUploadRate(long bytesPerSecond) {
		return changeByte2MorG(bytesPerSecond) + "/s";
	}
}

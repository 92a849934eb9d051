package com.quasator.upfile.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Written here in place of the platform's client library, which can't be had: file digests.
 */
public class Hashlib {

	/**
	 * The file's MD5 as lower-case hex, or null when it can't be read.
	 */
	public static String md5(File file) {
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				digest.update(buffer, 0, length);
			}
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (IOException | NoSuchAlgorithmException e) {
			return null;
		}
	}
}

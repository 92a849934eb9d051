package com.quasator.icc.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * The API sends video ids DES-encrypted (DES/ECB/PKCS5Padding, upper-case hex).
 */
public class DES {

	private static Logger logger = Logger.getLogger(DES.class);

	private static final byte[] ID_KEY = "Icc#Vid8".getBytes(StandardCharsets.US_ASCII);

	/**
	 * The plain video id of an encrypted one, or null when it can't be decrypted.
	 */
	public static String IDDecrypt(String encryptedId) {
		try {
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ID_KEY, "DES"));
			return new String(cipher.doFinal(HexFormat.of().parseHex(encryptedId)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			logger.error("视频ID解密失败:" + encryptedId, e);
			return null;
		}
	}
}

package com.quasator.upfile.util;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Written here in place of the platform's client library, which can't be had: builds the signed
 * query string of an API request.
 */
public class QueryStringUtil {

	/**
	 * Sorts the parameters by name and joins them as name=URL-encoded value (null gives an empty
	 * value) into qs, then returns qs&time=T&hash=H, where H is the upper-case MD5 hex of
	 * qs&time=T&salt=KEY.
	 */
	public static String createHashedQueryString(Map<String, String> params, long time, String key) {
		StringBuilder qs = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (qs.length() > 0) {
				qs.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			qs.append(entry.getKey()).append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
		}
		String timedQs = qs + "&time=" + time;
		return timedQs + "&hash=" + md5Hex(timedQs + "&salt=" + key);
	}

	private static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}

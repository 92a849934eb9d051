package com.quasator.upfile.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;

/**
 * Written here in place of the platform's client library, which can't be had: sends the GET
 * requests of the API.
 */
public class Trigger {

	private static Logger logger = Logger.getLogger(Trigger.class);

	/**
	 * GETs the url and parses the answer as XML; any failure gives null.
	 */
	public static Document xmlTrigger(String url, int timeout) {
		try {
			return new SAXReader().read(new StringReader(stringTrigger(url, timeout)));
		} catch (IOException | DocumentException e) {
			logger.error(url + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * GETs the url and returns the answer's body; a failure or an error status throws IOException.
	 */
	public static String stringTrigger(String url, int timeout) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}

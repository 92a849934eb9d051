package com.quasator.upfile.main;

/**
 * Written here in place of the platform's client library, which can't be had: holds the key that
 * signs the API requests. The login sets it to the user's key.
 */
public class CCUploader {

	public static String apiKey;
}

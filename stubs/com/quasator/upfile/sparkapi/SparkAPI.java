package com.quasator.upfile.sparkapi;

import com.quasator.upfile.bean.ICCUpdateInfo;
import com.quasator.upfile.util.Trigger;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Written here in place of the platform's client library, which can't be had: the update server's
 * API.
 */
public class SparkAPI {

	/**
	 * GETs the update information (JSON) at url; a failure throws IOException.
	 */
	public static ICCUpdateInfo getICCUpdateInfo(String url) throws IOException {
		return new ObjectMapper().readValue(Trigger.stringTrigger(url, 5000), ICCUpdateInfo.class);
	}
}

package com.quasator.icc.util;

import com.quasator.icc.update2.UpdateUtils;

import java.io.File;

import org.dom4j.Document;

public class UserInfoXMLUtils {

	public final static String USERSETTING_XML = "config" + File.separator + "usersetting.xml";

	/**
	 * Reads the XML file at path, relative to the working directory; null when it can't be read.
	 */
	public static Document load(String path) {
		return UpdateUtils.load(System.getProperty("user.dir") + File.separator + path);
	}
}

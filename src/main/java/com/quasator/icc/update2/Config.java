/*
 * Holds the update server address and the string flags for no and yes.
 */
package com.quasator.icc.update2;

public class Config {

	public final static String ICC_UPDATE_SERVER = "http://update-server.example/";

	public final static String NO = "0";
	
	public final static String YES = "1";
	
	
}

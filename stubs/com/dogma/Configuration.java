package com.dogma;

/**
 * Stand-in for the workflow server's configuration: the application path.
 */
public class Configuration {

	public static String APP_PATH;
}

package com.dogma.bean;

/**
 * Stand-in for the workflow server's parser of the chat URL, written host:commandPort:transferPort.
 */
public class UrlParser {

	public static String decodeUrlServer(String url) {
		return url.split(":")[0];
	}

	public static int decodeUrlPortCommand(String url) {
		return Integer.parseInt(url.split(":")[1]);
	}

	public static int decodeUrlPortTransfer(String url) {
		return Integer.parseInt(url.split(":")[2]);
	}
}

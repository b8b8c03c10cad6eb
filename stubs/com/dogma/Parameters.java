package com.dogma;

/**
 * Stand-in for the workflow server's parameters: the chat server's URL, host:commandPort:transferPort.
 */
public class Parameters {

	public static String APIACHAT_URL;
}

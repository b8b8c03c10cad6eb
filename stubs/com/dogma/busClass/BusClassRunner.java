package com.dogma.busClass;

import com.dogma.Configuration;
import com.dogma.Parameters;

/**
 * Stand-in for the workflow server that runs a business class. Arguments: the class's name, the
 * application path and the chat URL (host:commandPort:transferPort).
 */
public class BusClassRunner {

	public static void main(String[] args) throws Exception {
		Configuration.APP_PATH = args[1];
		Parameters.APIACHAT_URL = args[2];
		try {
			((ApiaAbstractClass) Class.forName(args[0]).newInstance()).executeClass();
		} catch (BusClassException e) {
			e.printStackTrace();
		}
		// the server stays up, and with it the client's daemon threads
		Thread.currentThread().join();
	}
}

package com.dogma.busClass;

/**
 * Stand-in for the workflow server's business class error.
 */
public class BusClassException extends Exception {

	private static final long serialVersionUID = 1L;

	public BusClassException(Throwable cause) {
		super(cause);
	}
}

package com.dogma.busClass;

/**
 * Stand-in for the workflow server's business class: the server creates it and calls executeClass.
 */
public abstract class ApiaAbstractClass {

	protected abstract void executeClass() throws BusClassException;
}

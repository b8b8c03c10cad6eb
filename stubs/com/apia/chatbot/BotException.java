package com.apia.chatbot;

/**
 * Stand-in for the bot engine's error (see ApiaBotFacade).
 */
public class BotException extends Exception {

	private static final long serialVersionUID = 1L;

	public BotException(String message) {
		super(message);
	}
}

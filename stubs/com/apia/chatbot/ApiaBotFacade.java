package com.apia.chatbot;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Stand-in for the bot engine. Its intelligence is a java.util.Properties XML file: the entry
 * "bot.greeting" greets, each word entry answers a text that holds that word, and "bot.fallback"
 * answers any other text.
 */
public class ApiaBotFacade {

	public static String BOTS_INTELIGENCE_FILES_LOCATION = "stubs/Bots/properties.xml";

	private static final ApiaBotFacade INSTANCE = new ApiaBotFacade();

	/**
	 * Intelligence of each bot session, read at signOn
	 */
	private Map<Integer, Properties> sessions = new HashMap<Integer, Properties>();

	private int lastId = 0;

	public static ApiaBotFacade getInstance() {
		return INSTANCE;
	}

	public synchronized Integer connect() {
		sessions.put(++lastId, new Properties());
		return lastId;
	}

	public synchronized String signOn(Integer id) throws BotException {
		Properties intelligence = session(id);
		try (InputStream in = new FileInputStream(BOTS_INTELIGENCE_FILES_LOCATION)) {
			intelligence.loadFromXML(in);
		} catch (IOException e) {
			throw new BotException("Cannot read " + BOTS_INTELIGENCE_FILES_LOCATION + ": " + e);
		}
		return intelligence.getProperty("bot.greeting");
	}

	public synchronized String ask(Integer id, String text) throws BotException {
		Properties intelligence = session(id);
		for ( String word : text.toLowerCase().split("\\P{L}+") ){
			if ( intelligence.containsKey(word) ) return intelligence.getProperty(word);
		}
		return intelligence.getProperty("bot.fallback");
	}

	public synchronized void disconect(Integer id) throws BotException {
		session(id);
		sessions.remove(id);
	}

	private Properties session(Integer id) throws BotException {
		if ( !sessions.containsKey(id) ) throw new BotException("Unknown bot " + id);
		return sessions.get(id);
	}
}

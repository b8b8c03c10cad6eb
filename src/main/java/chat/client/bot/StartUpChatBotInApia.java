/*
 * Points the bot facade at a properties file one folder above the application path, reads the chat
 * server host and both ports from the configured chat URL, and starts the shared bot communicator,
 * wrapping any startup failure in a BusClassException.
 */
package chat.client.bot;

import com.apia.chatbot.ApiaBotFacade;
import com.dogma.Configuration;
import com.dogma.Parameters;
import com.dogma.bean.UrlParser;
import com.dogma.busClass.ApiaAbstractClass;
import com.dogma.busClass.BusClassException;

import java.io.File;

public class StartUpChatBotInApia extends ApiaAbstractClass {

	@Override
	protected void executeClass() throws BusClassException {
		
		ApiaBotFacade.BOTS_INTELIGENCE_FILES_LOCATION = Configuration.APP_PATH + File.separator + ".." + File.separator + "Bots/properties.xml";
		
		String server 		= UrlParser.decodeUrlServer(Parameters.APIACHAT_URL);
		int portCommand 	= UrlParser.decodeUrlPortCommand(Parameters.APIACHAT_URL);
		int portTransfer 	= UrlParser.decodeUrlPortTransfer(Parameters.APIACHAT_URL);
		String user 		= "Apia AI";
		String userDisplay 	= "Apia AI";
		String group 		= "Apia AI";
		
		try {
			// If a communicator is already running, init shuts it down and replaces it, so running
			// this class again restarts the bot.
			BotComunicator.init(server, portCommand, portTransfer, user, userDisplay, group);
			
		} catch (Exception e) {
			throw new BusClassException(e);
		}
	}

}

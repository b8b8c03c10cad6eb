/*
 * Runs StartUpChatBotInApia.executeClass against TestServer instances and checks the CONNECT it
 * sends, the bot intelligence path it sets, the DISCONNECT a second start sends to the first
 * connection, and the error when no server listens. Each test writes static globals, which the
 * fields keep and restore after it.
 */
package chat.client.bot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.apia.chatbot.ApiaBotFacade;
import com.dogma.Configuration;
import com.dogma.Parameters;
import com.dogma.busClass.BusClassException;

import java.io.File;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class StartUpChatBotInApiaTest {

	private String appPath = Configuration.APP_PATH;
	
	private String url = Parameters.APIACHAT_URL;
	
	private String intelligence = ApiaBotFacade.BOTS_INTELIGENCE_FILES_LOCATION;

	@After
	public void restore() {
		Configuration.APP_PATH = appPath;
		Parameters.APIACHAT_URL = url;
		ApiaBotFacade.BOTS_INTELIGENCE_FILES_LOCATION = intelligence;
	}

	private TestServer start() throws Exception {
		TestServer server = new TestServer(0);
		// Port 0 gives a free port; the URL is host:commandPort:transferPort.
		Parameters.APIACHAT_URL = "localhost:" + server.server.getLocalPort() + ":0";
		server.start(new Callable<Object>(){
			public Object call() throws Exception {
				new StartUpChatBotInApia().executeClass();
				return null;
			}
		}).get(5, TimeUnit.SECONDS);
		return server;
	}

	@Test
	public void connectsAndASecondStartDisconnectsTheFirst() throws Exception {
		Configuration.APP_PATH = "app";
		TestServer first = start();
		assertTrue(first.connect.startsWith("CONNECT Apia AI|Apia AI|Chat Bot Client|"));
		// APP_PATH "app" gives app, then .., joined by the platform separator, then
		// Bots/properties.xml.
		assertEquals("app" + File.separator + ".." + File.separator + "Bots/properties.xml", ApiaBotFacade.BOTS_INTELIGENCE_FILES_LOCATION);
		
		start();
		assertEquals("DISCONNECT", first.read());
	}

	@Test(expected = BusClassException.class)
	public void failsWhenNothingListens() throws Exception {
		// Binding port 0 and closing it yields a port that nothing listens on.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		Parameters.APIACHAT_URL = "localhost:" + closed.getLocalPort() + ":0";
		new StartUpChatBotInApia().executeClass();
	}
}

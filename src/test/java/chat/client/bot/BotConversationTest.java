/*
 * Drives a connected bot with server lines and checks each command it answers. ApiaBotFacade is
 * one shared instance whose connect numbers sessions upward, so a test that calls connect first
 * expects the bot's own next session to get the following id.
 */
package chat.client.bot;

import static org.junit.Assert.assertEquals;

import com.apia.chatbot.ApiaBotFacade;
import com.apia.chatbot.BotException;

import org.junit.Before;
import org.junit.Test;

/**
 * The conversation features, through BotComunicator.init; the bot is user 7. Where nothing may be sent, the
 * next line read is the answer to a later line.
 */
public class BotConversationTest {

	private static final String GREETING = " ¡Hola! Soy un bot. ¿En qué te puedo ayudar?";
	
	private TestServer server;

	@Before
	public void connect() throws Exception {
		server = TestServer.init();
	}

	private void openRequested() throws Exception {
		// REQUESTS lists group id, request id and title, so "3 10 Consulta" must be answered with
		// ACCEPT 3 10.
		server.send("REQUESTS 3 10 Consulta");
		server.send("CONVERSATION 20 Consulta");
		assertEquals("ACCEPT 3 10", server.read());
		assertEquals("MESSAGE 20" + GREETING, server.read());
	}

	@Test
	public void acceptsEachRequest() throws Exception {
		server.send("REQUESTS 3 10 Consulta|4 11 Otra consulta");
		assertEquals("ACCEPT 3 10", server.read());
		assertEquals("ACCEPT 4 11", server.read());
	}

	@Test
	public void greetsARequestedConversationAtOnceAndAnotherAtItsFirstMessage() throws Exception {
		openRequested();
		server.send("CONVERSATION 21 Sin solicitud");
		// The fields after the conversation id are user 5, type 0, extra id 0 and the text hola.
		server.send("MESSAGE 21 5 0 0 hola");
		assertEquals("MESSAGE 21" + GREETING, server.read());
		server.send("MESSAGE 21 5 0 0 muchas gracias");
		assertEquals("MESSAGE 21 ¡De nada!", server.read());
	}

	@Test
	public void answersNeitherItselfNorTypes1And2AndDeclinesFiles() throws Exception {
		openRequested();
		// User 7 is the bot itself, since TestServer answers CONNECT with USER 7.
		server.send("MESSAGE 20 7 0 0 hola");
		server.send("MESSAGE 20 5 1 0 hola");
		server.send("MESSAGE 20 5 2 0 hola");
		// Type 1001 with extra id 33 is a file, which the bot is expected to decline by id and
		// name.
		server.send("MESSAGE 20 5 1001 33 foto.png");
		assertEquals("CANCELFILE 20 33 foto.png", server.read());
		assertEquals("MESSAGE 20 mmmm! ¿Un archivo? ¿Qué voy a hacer yo con un archivo? Mejor no. En otro momento puede ser.", server.read());
	}

	@Test(expected = BotException.class)
	public void quitsAndEndsTheBotSessionWhenTheUserLeaves() throws Exception {
		// If this connect returns 4, the bot's session is 5; any other connect call in between
		// would shift it.
		Integer botId = ApiaBotFacade.getInstance().connect() + 1;
		openRequested();
		server.send("MEMBERS 20 7 5");
		server.send("MESSAGE 20 5 0 0 gracias");
		assertEquals("MESSAGE 20 ¡De nada!", server.read());
		// Only the bot stays a member, so it is expected to quit conversation 20.
		server.send("MEMBERS 20 7");
		assertEquals("QUIT 20", server.read());
		server.send("CONVERSATION 21 Otra");
		server.send("MESSAGE 21 5 0 0 hola");
		assertEquals("MESSAGE 21" + GREETING, server.read());
		// The session has ended, so ask throws the BotException this test expects.
		ApiaBotFacade.getInstance().ask(botId, "hola");
	}

	@Test
	public void aFailedAnswerSendsNoWaitNotice() throws Exception {
		Integer botId = ApiaBotFacade.getInstance().connect() + 1;
		openRequested();
		ApiaBotFacade.getInstance().disconect(botId);
		server.send("MESSAGE 20 5 0 0 hola");
		Thread.sleep(11000);
		// Anything sent for the failed answer during the wait would be read here instead of
		// CANCELFILE.
		server.send("MESSAGE 20 5 1001 33 foto.png");
		assertEquals("CANCELFILE 20 33 foto.png", server.read());
	}

	@Test(expected = BotException.class)
	public void shutdownEndsTheBotSessions() throws Exception {
		Integer botId = ApiaBotFacade.getInstance().connect() + 1;
		openRequested();
		BotComunicator.shutdown();
		ApiaBotFacade.getInstance().ask(botId, "hola");
	}
}

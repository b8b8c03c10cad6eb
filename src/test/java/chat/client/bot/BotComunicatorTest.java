/*
 * Runs BotComunicator.main with standard input holding only "shutdown" and expects it to send the
 * CONNECT line shown, then DISCONNECT, and to return within five seconds.
 */
package chat.client.bot;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class BotComunicatorTest {

	@Test
	public void consoleStartConnectsAndShutdownDisconnects() throws Exception {
		InputStream console = System.in;
		System.setIn(new ByteArrayInputStream("shutdown\n".getBytes("UTF-8")));
		try {
			// Port 5555 is fixed: main must connect to it within the server's five-second accept
			// timeout.
			TestServer server = new TestServer(5555);
			FutureTask<Object> main = server.start(new Callable<Object>(){
				public Object call() throws Exception {
					BotComunicator.main(new String[0]);
					return null;
				}
			});
			assertEquals("CONNECT Apia AI|Apia AI|Chat Bot Client|true|Apia AI|false|false", server.connect);
			assertEquals("DISCONNECT", server.read());
			main.get(5, TimeUnit.SECONDS);
			server.server.close();
		} finally {
			System.setIn(console);
		}
	}
}

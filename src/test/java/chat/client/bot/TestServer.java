package chat.client.bot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The chat server's end of a test connection: it answers CONNECT with USER 7, and reads lines with a
 * timeout, so a test fails instead of hanging.
 */
class TestServer {

	final ServerSocket server;
	
	private BufferedReader in;
	
	private Writer out;
	/**
	 * The CONNECT line that the start sent
	 */
	String connect;

	TestServer(int port) throws IOException {
		server = new ServerSocket(port);
		// accept fails after 5 s instead of hanging when no client comes.
		server.setSoTimeout(5000);
	}

	/**
	 * Runs the start in its own thread, takes its connection, keeps its CONNECT line and answers USER 7.
	 * @return the start's task, done or running
	 */
	FutureTask<Object> start(Callable<Object> start) throws Exception {
		FutureTask<Object> task = new FutureTask<Object>(start);
		// The start runs on its own thread, since it blocks until USER is sent below.
		new Thread(task).start();
		Socket socket = server.accept();
		// A read with no line for 5 s throws SocketTimeoutException.
		socket.setSoTimeout(5000);
		in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
		connect = read();
		// The client waits for this answer before its connect returns.
		send("USER 7");
		// The task may still be running, as main does until shutdown.
		return task;
	}

	/**
	 * Connects the bot with BotComunicator.init, as user 7
	 */
	static TestServer init() throws Exception {
		final TestServer server = new TestServer(0);
		server.start(new Callable<Object>(){
			public Object call() throws Exception {
				BotComunicator.init("localhost", server.server.getLocalPort(), 0, "Bot", "Bot", "Group");
				return null;
			}
		}).get(5, TimeUnit.SECONDS);
		return server;
	}

	String read() throws IOException {
		// Null once the client has closed the connection.
		return in.readLine();
	}

	void send(String line) throws IOException {
		out.write(line + "\n");
		out.flush();
	}
}

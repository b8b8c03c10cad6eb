import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the chat server: listens on a port (5555 unless given), takes one client, prints each
 * line that the client sends and sends it each line typed on standard input. UTF-8 both ways.
 */
public class ChatServer {

	public static void main(String[] args) throws Exception {
		ServerSocket server = new ServerSocket(args.length > 0 ? Integer.parseInt(args[0]) : 5555);
		System.out.println("Waiting for the client on port " + server.getLocalPort());
		Socket client = server.accept();
		final PrintWriter out = new PrintWriter(new OutputStreamWriter(client.getOutputStream(), "UTF-8"));
		Thread console = new Thread(){
			@Override
			public void run() {
				try {
					BufferedReader typed = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for ( String line ; (line = typed.readLine()) != null ; out.flush() ) out.print(line + "\n");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		console.setDaemon(true);
		console.start();
		
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
		for ( String line ; (line = in.readLine()) != null ; ) System.out.println(line);
		System.out.println("The client closed the connection");
	}
}

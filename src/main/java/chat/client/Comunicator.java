package chat.client;

import chat.commands.conversation.NewMessage;
import chat.commands.conversation.request.ConversationRequest;
import chat.commands.group.RegisterGroup;
import chat.commands.user.RegisterUser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Cliente del servidor de chat. Envía cada comando en una línea por la conexión de comandos, y un hilo
 * lector entrega cada línea del servidor al callback process* que le corresponde (ver el protocolo en el README).
 */
public abstract class Comunicator {

	private String serverHost;
	
	private int serverPortCommand;
	
	/**
	 * Only sent in the CONNECT line, so a change after connectAndActivate has no effect.
	 */
	private boolean usersListVerification = true;
	
	private boolean groupsListVerification = true;
	
	private Socket socket;
	
	private Writer out;
	
	/**
	 * Null until the server answers CONNECT with USER.
	 */
	private Long userId;
	/**
	 * Tras disconnect, la pérdida de la conexión no es un error
	 */
	private volatile boolean disconnecting = false;

	/**
	 * @param serverHost servidor de chat
	 * @param serverPortCommand Puerto usado para la comunicación de comandos al servidor
	 * @param serverPortTransfer Puerto usado para la transferencia de archivos; no se usa, los archivos no se reciben
	 */
	public Comunicator(String serverHost, int serverPortCommand, int serverPortTransfer) {
		this.serverHost = serverHost;
		this.serverPortCommand = serverPortCommand;
	}

	public void setActiveUsersListVerification(boolean active) {
		usersListVerification = active;
	}

	public void setActiveGroupsListVerification(boolean active) {
		groupsListVerification = active;
	}

	public Long getUserId() {
		return userId;
	}

	/**
	 * Se conecta, envía CONNECT y espera la respuesta USER con el id del usuario. Luego un hilo daemon lee
	 * los comandos del servidor.
	 * @throws ComunicatorException si no se puede conectar o el servidor rechaza la conexión
	 */
	public void connectAndActivate(String user, String userDisplay, String clientName, boolean active, String[] groups) throws ComunicatorException {
		// Final so that the reader thread below can use it.
		final BufferedReader in;
		try {
			socket = new Socket(serverHost, serverPortCommand);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// Fields are joined with '|' and groups with ','. A value holding either character
			// shifts the fields the server reads. groups must not be null; an empty array sends an
			// empty field.
			send("CONNECT " + user + "|" + userDisplay + "|" + clientName + "|" + active + "|" + String.join(",", groups) + "|" + usersListVerification + "|" + groupsListVerification);
			
			// The USER answer is read here, before the reader thread starts, so process never sees
			// it.
			String answer = in.readLine();
			if ( answer == null || !answer.startsWith("USER ") ){
				socket.close();
				throw new ComunicatorException(-1, "Conexión rechazada: " + answer);
			}
			// Skips "USER ", so "USER 7" gives 7.
			userId = Long.valueOf(answer.substring(5).trim());
		} catch (IOException e) {
			throw new ComunicatorException(-1, e);
		}
		
		Thread reader = new Thread("Chat-Comunicator"){
			@Override
			public void run() {
				read(in);
			}
		};
		// Daemon, so the reader alone does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	private void read(BufferedReader in) {
		try {
			String line;
			while ( (line = in.readLine()) != null ){
				try {
					// A bad line or a failing callback is reported with code -3, and reading goes
					// on.
					process(line);
				} catch (RuntimeException e) {
					processErrorCommand(new ComunicatorException(-3, e));
				}
			}
			// End of stream is treated as a lost connection.
			throw new IOException("El servidor cerró la conexión");
		} catch (IOException e) {
			// After disconnect, closing the socket ends this loop; that is not reported.
			if ( !disconnecting ) processErrorConnection(new ComunicatorException(-2, e));
		}
	}

	private void process(String line) {
		// At most three parts: "MESSAGE 20 5 0 0 hola" gives "MESSAGE", "20" and "5 0 0 hola".
		// Lines with any other command name are ignored.
		String[] command = line.split(" ", 3);
		String rest = command.length > 2 ? command[2] : "";
		
		if ( "REQUESTS".equals(command[0]) ){
			Collection<ConversationRequest> requests = new ArrayList<ConversationRequest>();
			// Skips "REQUESTS ". Entries are separated by '|' as "group request title". "3 10
			// Consulta|4 11 Otra consulta" gives two requests, and the titles keep their spaces.
			for ( String text : line.substring(9).split("\\|") ){
				String[] fields = text.split(" ", 3);
				ConversationRequest request = new ConversationRequest();
				request.group = new RegisterGroup();
				request.group.id = Long.valueOf(fields[0]);
				request.id = Long.valueOf(fields[1]);
				request.title = fields[2];
				requests.add(request);
			}
			processListOfRequests(requests);
			
		}else if ( "CONVERSATION".equals(command[0]) ){
			processNewConversation(Long.valueOf(command[1]), rest);
			
		}else if ( "MEMBERS".equals(command[0]) ){
			Collection<RegisterUser> users = new ArrayList<RegisterUser>();
			// Empty parts are skipped, so "MEMBERS 20" gives an empty collection.
			for ( String id : rest.split(" ") ){
				if ( !id.isEmpty() ) users.add(user(id));
			}
			processConversationMemebers(Long.valueOf(command[1]), users);
			
		}else if ( "MESSAGE".equals(command[0]) ){
			// Limit 4 keeps the text's spaces: "5 1001 33 foto.png" gives user 5, type 1001,
			// extraId 33 and "foto.png". With no text, the message is "".
			String[] fields = rest.split(" ", 4);
			NewMessage message = new NewMessage();
			message.user = user(fields[0]);
			message.type = Integer.valueOf(fields[1]);
			message.extraId = Long.valueOf(fields[2]);
			message.message = fields.length > 3 ? fields[3] : "";
			processConversationMessage(Long.valueOf(command[1]), message);
			
		}else if ( "ERROR".equals(command[0]) ){
			// A non-numeric code throws and is reported as -3 by read.
			processErrorCommand(new ComunicatorException(Integer.parseInt(command[1]), rest));
		}
	}

	private static RegisterUser user(String id) {
		RegisterUser user = new RegisterUser();
		user.id = Long.valueOf(id);
		return user;
	}

	/**
	 * Synchronized so commands from different threads never interleave; each is one line, flushed
	 * at once. out is set by connectAndActivate, which must come first.
	 */
	private synchronized void send(String command) throws IOException {
		out.write(command + "\n");
		out.flush();
	}

	private void sendCommand(String command) throws ComunicatorException {
		try {
			send(command);
		} catch (IOException e) {
			throw new ComunicatorException(-1, e);
		}
	}

	public void acceptConversationRequest(Long groupId, Long requestId) throws ComunicatorException {
		sendCommand("ACCEPT " + groupId + " " + requestId);
	}

	public void sendMessage(Long conversationId, String message) throws ComunicatorException {
		// The message must hold no line break, or the server reads it as several commands.
		sendCommand("MESSAGE " + conversationId + " " + message);
	}

	public void cancelFile(Long conversationId, Long fileId, String fileName) throws ComunicatorException {
		sendCommand("CANCELFILE " + conversationId + " " + fileId + " " + fileName);
	}

	/**
	 * @return true si se envió QUIT
	 */
	public boolean quitConversation(Long conversationId) {
		try {
			sendCommand("QUIT " + conversationId);
			return true;
		} catch (ComunicatorException e) {
			// A send failure is reported as false instead of thrown.
			return false;
		}
	}

	/**
	 * Envía DISCONNECT y cierra la conexión, si llegó a abrirse
	 */
	public void disconnect() {
		// Set before closing, so the reader's resulting error is not reported.
		disconnecting = true;
		// Null when the connection was never opened.
		if ( socket == null ) return;
		try {
			send("DISCONNECT");
		} catch (IOException e) {
			//la conexión ya estaba perdida
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public abstract void processListOfUsers(Collection<RegisterUser> users);

	public abstract void processListOfGroups(Collection<RegisterGroup> groups);

	public abstract void processListOfRequests(Collection<ConversationRequest> requests);

	public abstract void processNewConversation(Long id, String title);

	public abstract void processConversationMemebers(Long id, Collection<RegisterUser> users);

	public abstract void processConversationMessage(Long id, NewMessage message);

	public abstract void processNewBroadcastMessage(NewMessage message);

	public abstract void processErrorCommand(ComunicatorException e);

	public abstract void processErrorConnection(ComunicatorException e);

	public abstract void procesErrorOpenConnection(ComunicatorException e);
}

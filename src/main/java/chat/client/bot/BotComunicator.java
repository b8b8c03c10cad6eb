package chat.client.bot;

import biz.statum.sdk.util.CollectionUtil;

import chat.client.Comunicator;
import chat.client.ComunicatorException;
import chat.commands.conversation.NewMessage;
import chat.commands.conversation.request.ConversationRequest;
import chat.commands.group.RegisterGroup;
import chat.commands.user.RegisterUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Client that serves conversations through the bot. A single live instance is kept in the static
 * field, and init replaces it after disconnecting the previous one.
 */
public class BotComunicator extends Comunicator{

	public static String VERSION = "0.9.7.20190425";
	
	public static BotComunicator comunicator;
	
	/**
	 * Identificación de las conversaciones atendidas por el bot 
	 */
	private HashMap<Long, BotConversation> bots = new HashMap<Long, BotConversation>();
	/**
	 * Títulos de las solicitudes de conversación aceptadas por el bot. La aceptación es asincrónica, por eso se guarda el título
	 * y en el callback processNewConversation se revisa si la conversación fue solicitada al bot.
	 */
	private Collection<String> requestsAccepted = new ArrayList<String>();
	
	
	/**
	 * Es el punto de entrada cuando se lanza el BOT por CONSOLA. Se conecta con valores fijos y queda leyendo
	 * la consola hasta recibir "shutdown".
	 * @param args no se usan
	 * @throws Exception si falla la conexión
	 */
	public static void main(String[] args) throws Exception {
		
		String server = "sts02";
		int portCommand = 5555;
		int portTransfer = 5556;
		String user = "Apia AI";
		String userDisplay = "Apia AI";
		String group = "Apia AI";
		
		
		init(server, portCommand, portTransfer, user, userDisplay, group);
		
		// Blocks on console input until the exact text "shutdown" is read or the input ends. Any
		// other input is discarded.
		String l=null;
		do{
			l = readLine(null);
		}while ( l != null && !"shutdown".equals(l) );
				
		shutdown();
	}
	
	public static void init(String server, int portCommand, int portTransfer, String user, String userDisplay, String group) throws Exception {
		
		// A second init disconnects the earlier client first, so two connections never stay open
		// at once.
		if (comunicator != null){
			shutdown();
		}
		
		comunicator = new BotComunicator(server, portCommand, portTransfer);
		// List verification is turned off for groups and users, and the matching callbacks below
		// do nothing.
		comunicator.setActiveGroupsListVerification(false);
		comunicator.setActiveUsersListVerification(false);
		
		comunicator.connectAndActivate(user, userDisplay, "Chat Bot Client", true, new String[]{group});
	}
	
	public static void shutdown(){
		if (comunicator == null) return;
		
		comunicator.disconnect();
		for ( BotConversation bot : comunicator.bots.values() ){
			try {
				bot.deactivate();
			} catch (ComunicatorException e) {
			}
		}
		comunicator = null;
	}	
	
	/**
	 * Reads at most 300 bytes in one read call and casts each byte to a char, so only single-byte
	 * text comes through intact. The line ending, CR LF or LF, is dropped. With "hola\r\n" or
	 * "hola\n", 4 chars are kept. On end of input, count is -1 and the result is null.
	 */
	private static String readLine(String requestText){
		
		try{
			if (requestText != null) System.out.print(requestText+": ");
			
			byte[] in = new byte[300];
			int count = System.in.read(in); 
			if ( count < 0 ) return null;
			StringBuilder text = new StringBuilder();
			for ( int i = 0 ; i < count ; i++){
				text.append((char)in[i]);
			}
			
			return text.toString().replaceFirst("\r?\n$", "");
		
		}catch (Exception e) {
			e.printStackTrace();
			// A console read failure ends the process, so the return below is not reached after an
			// error.
			System.exit(-1);
		}

		return null;
	}
	 
	/**
	 * Constructor con los parámetros de arranque del cliente
	 * 
	 * @param serverHost servidor de chat
	 * @param serverPortCommand Puerto usado para la comunicación de comandos al servidor
	 * @param serverPortTransfer Puerto usado para la transferencia de archivos
	 */
	public BotComunicator(String serverHost, int serverPortCommand, int serverPortTransfer) {
		super(serverHost, serverPortCommand, serverPortTransfer);
	}
	
	private void processTheException(ComunicatorException e) {
	}

	@Override
	public void processListOfUsers(Collection<RegisterUser> users) {
	}

	@Override
	public void processListOfGroups(Collection<RegisterGroup> groups) {
	}

	@Override
	public void processListOfRequests(Collection<ConversationRequest> requests) {
		
		if ( CollectionUtil.notEmpty(requests) ){
			for ( ConversationRequest request : requests ){
				try {
					// The title is stored before accepting, because acceptance is asynchronous and
					// processNewConversation may run before acceptConversationRequest returns.
					// Titles stay stored even when acceptance fails.
					requestsAccepted.add(request.title);
					acceptConversationRequest(request.group.id, request.id);
				} catch (ComunicatorException e) {
					//se ignora el error al aceptar la solicitud
				}
			}
		}
	}

	@Override
	public void processNewConversation(Long id, String title) {		
		try {
			
			// The conversation is registered before activate, so it stays in the map even if
			// activation throws.
			BotConversation botConversation = new BotConversation(this, getUserId(), id, title);
			bots.put(id, botConversation);
			// Only a conversation requested from the bot sends the greeting right away. The title
			// is then removed, one occurrence per duplicate title.
			botConversation.activate(requestsAccepted.contains(title));
			requestsAccepted.remove(title);
			
		} catch (ComunicatorException e) {
			processTheException(e);
		}
	}

	@Override
	public void processConversationMemebers(Long id, Collection<RegisterUser> users) {
		try {
			// Callbacks for conversations not registered here are ignored.
			if ( bots.containsKey(id) ){
				bots.get(id).processMembers(users);
			}
		} catch (ComunicatorException e) {
		}
	}

	@Override
	public void processConversationMessage(Long id, NewMessage message) {
		try {
			if ( bots.containsKey(id) ) {				
				bots.get(id).processMessage(message);
			}
		} catch (ComunicatorException e) {
			processTheException(e);
		}
	}
	
	@Override
	public boolean quitConversation(Long conversationId) {
		// Removing the entry first stops later messages and member updates from reaching the bot.
		bots.remove(conversationId);
		return super.quitConversation(conversationId);
	}
	
	@Override
	public void processNewBroadcastMessage(NewMessage message) {
	}

	@Override
	public void processErrorCommand(ComunicatorException e) {
	}

	@Override
	public void processErrorConnection(ComunicatorException e) {
	}

	@Override
	public void procesErrorOpenConnection(ComunicatorException e) {
	}
}

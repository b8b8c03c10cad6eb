package chat.client.bot;

import biz.statum.sdk.util.CollectionUtil;

import chat.client.ComunicatorException;
import chat.commands.conversation.NewMessage;
import chat.commands.user.RegisterUser;

import com.apia.chatbot.ApiaBotFacade;
import com.apia.chatbot.BotException;

import java.util.Collection;

public class BotConversation {

	/**
	 * Reply sent when a file is offered in the conversation. The transfer is cancelled before this
	 * message is sent.
	 */
	private static final String MSG_CANT_ACCEPT_FILE = "mmmm! ¿Un archivo? ¿Qué voy a hacer yo con un archivo? Mejor no. En otro momento puede ser.";
	
	private BotComunicator comunicator;
	
	private Long myId;
	
	/**
	 * Id de la conversación
	 */
	private Long conversationId;
	/**
	 * El título de la conversación
	 */
	private String title;

	/**
	 *  El primer mensaje del bot, obtenido al activarlo. Si al activar se pide enviarlo, se envía y se anula; si no,
	 *  se envía como respuesta al primer mensaje recibido en la conversación.
	 */
	private String firstMessage;
	/**
	 * Each conversation starts its own watchdog thread in activate. The thread cannot be restarted
	 * after shutdown.
	 */
	private BotResponseDelayControll controll;
	/**
	 * Identificación del bot, obtenida al activar la conversación
	 */
	private Integer botId; 
	/**
	 * Hilo que, mientras se espera la respuesta del bot, envía cada 10 segundos un mensaje de espera al cliente. 
	 * Tras 5 envíos manda un mensaje de disculpa y desactiva la conversación.
	 */
	private static class BotResponseDelayControll extends Thread{
		private BotConversation owner;
		private volatile boolean active = false;
		/**
		 * Bandera para ver si hay que esperar por la respuesta de APIA
		 */
		private volatile boolean waiting = false;
		/**
		 * Cantidad de veces que se mandó a esperar el mensaje
		 */
		private int amountSend = 0;
		/**
		 * Tiempo en milisegundos que se espera antes de mandar el mensaje al cliente
		 */
		private long waitFor = 10 * (1 * 1000);
		
		private static String WAIT_MESSAGE = "No me he olvidado de tí, aún estoy pensando.";
		private static String SORRY_MESSAGE = "Lo siento pero me duele la cabeza de tanto pensar. Por favor cierre la ventana y comenzamos de nuevo.";
		
		public BotResponseDelayControll(BotConversation owner) {
			super();
			this.owner = owner;
			setName("Chat-BotResponseDelayControll");
		}

		@Override
		public void run() {
			// After a 10-second wait with an answer pending, a wait
			// notice is sent, up to five times (about 50 s). On the sixth check, an apology is
			// sent and the conversation is closed.
			while ( active ){
				try{
					Thread.sleep(waitFor);
				}catch (Exception e) {
				}
				
				if ( waiting ){
					if ( amountSend < 5 ){						
						try{
							owner.sendMessage(WAIT_MESSAGE);
						}catch (Exception e) {
						}
						amountSend++;
					}else{
						try{
							owner.sendMessage(SORRY_MESSAGE);
						}catch (Exception e) {
						}
						try{
							owner.deactivate();
						}catch (Exception e) {
						}finally{
							active = false;
						}
					}
				}else{
					// The counter resets only at a check where no answer is pending.
					amountSend = 0;
				}
			}
		}
		
		@Override
		public synchronized void start() {
			active = true;
			super.start();
		}
		
		public void shutdown(){
			waiting = false;
			active = false;
		}
		
		/**
		 * This is a toggle, so calls must come in pairs. It is called once before asking the bot
		 * and once after the answer, or after ask throws.
		 */
		public void changeState(){
			waiting = !waiting;
		}
		
	}
	
	public BotConversation(BotComunicator comunicator, Long myId, Long conversationId, String title) {
		
		this.comunicator = comunicator;
		this.myId = myId;
		this.conversationId = conversationId;
		this.title = title;
		
		controll = new BotResponseDelayControll(this);
	}
	
	private void sendMessage(String message) throws ComunicatorException{
		comunicator.sendMessage(conversationId, message);
	}
	
	/**
	 * The thread is started before signOn. If signOn fails, the thread keeps running without an
	 * answer pending until deactivate.
	 */
	public void activate(boolean sendFirstMessage) throws ComunicatorException {
		this.botId = ApiaBotFacade.getInstance().connect();
		
		controll.start();
		
		try {			
			firstMessage = ApiaBotFacade.getInstance().signOn(botId);
			
			if (sendFirstMessage){
				String messageToSend = firstMessage;
				firstMessage = null;
				sendMessage(messageToSend);
			}
			return;
			
		} catch (BotException e) {
			throw new ComunicatorException(-5, e); 
		}
		
	}

	public void deactivate() throws ComunicatorException {
		
		try {
			controll.shutdown();
			ApiaBotFacade.getInstance().disconect(botId);
			
		} catch (BotException e) {
			throw new ComunicatorException(-5, e);
		}
		
	}

	public void processMessage(NewMessage message) throws ComunicatorException {
		
		// The bot's own messages are skipped so it never answers itself.
		if ( myId.equals(message.user.id) ) return;
		
		//los mensajes de tipo 1 y 2 no se responden
		if ( 1 == message.type.intValue() ) return;
		if ( 2 == message.type.intValue() ) return;
		
		//tipo 1001: envío de archivo, se cancela
		if ( 1001 == message.type.intValue() ) {
			comunicator.cancelFile(conversationId, message.extraId, message.message);
			sendMessage(MSG_CANT_ACCEPT_FILE);
			return;
		}
		
		//aquí procesa el mensaje
		try {
			controll.changeState();
			String messageToSend; 
			// A greeting that was kept back becomes the reply to the first incoming message, in
			// place of asking the bot.
			if (firstMessage != null){
				messageToSend = firstMessage;
			}else{
				messageToSend = ApiaBotFacade.getInstance().ask(botId, message.message);
			}
			
			firstMessage = null;
			controll.changeState();
			sendMessage(messageToSend);
			return;
		} catch (BotException e) {
			controll.changeState();
			throw new ComunicatorException(-5, e);
		}
	}

	public void processMembers(Collection<RegisterUser> users) throws ComunicatorException{		
		
		// A conversation with at most the bot left (size 0 or 1) is closed. The bot is
		// disconnected only if quitting succeeds.
		if ( CollectionUtil.size(users) <= 1 ){
			if ( comunicator.quitConversation(conversationId) ){
				deactivate();
			}
		}
	}
	
}

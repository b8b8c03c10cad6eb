package chat.commands.conversation;

import chat.commands.user.RegisterUser;

/**
 * Mensaje recibido en una conversación
 */
public class NewMessage {

	/**
	 * Usuario que envía el mensaje
	 */
	public RegisterUser user;
	/**
	 * Tipo de mensaje: 1001 es el envío de un archivo
	 */
	public Integer type;
	/**
	 * Dato extra del tipo, en un archivo su id
	 */
	public Long extraId;
	/**
	 * El texto, en un archivo su nombre
	 */
	public String message;
}

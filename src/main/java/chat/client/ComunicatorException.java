package chat.client;

/**
 * Error de la comunicación con el servidor de chat, con su código
 */
public class ComunicatorException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Comunicator uses -1 for connect and send, -2 for a lost connection, and -3 for bad lines.
	 */
	public ComunicatorException(int code, Throwable cause) {
		super("Error " + code + ": " + cause, cause);
	}

	public ComunicatorException(int code, String message) {
		super("Error " + code + ": " + message);
	}
}

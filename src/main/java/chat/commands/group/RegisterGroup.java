package chat.commands.group;

/**
 * Grupo del chat
 */
public class RegisterGroup {

	/**
	 * Comunicator fills it from a REQUESTS entry.
	 */
	public Long id;
}

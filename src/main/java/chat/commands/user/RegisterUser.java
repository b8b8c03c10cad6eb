package chat.commands.user;

/**
 * Usuario del chat
 */
public class RegisterUser {

	/**
	 * Comunicator fills it from MEMBERS and MESSAGE lines.
	 */
	public Long id;
}

package chat.commands.conversation.request;

import chat.commands.group.RegisterGroup;

/**
 * Solicitud de conversación dirigida a un grupo
 */
public class ConversationRequest {

	/**
	 * ACCEPT sends this id after the group's id.
	 */
	public Long id;
	
	public String title;
	
	public RegisterGroup group;
}

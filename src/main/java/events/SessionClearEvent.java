package events;

/**
 * Posted when the user signs out: the chat session drops its socket and forgets the account.
 */
public class SessionClearEvent {
}

package events;

/**
 * Posted when the account signs out, so that the chat session ends.
 */
public class SessionClearEvent {
}

package t4;

import proto.ChatModels;

/**
 * A message waiting in chat_send_message, with its send status.
 */
public class ChatRecord {

    public ChatModels.ChatMessage message;
    public ChatMessageStatus status;
}

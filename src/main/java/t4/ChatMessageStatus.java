/*
 * Maps each on-screen delivery state to the integer stored for a pending send. fromValue scans the
 * constants and returns SendFailed for any value with no match, so a stored 9 shows as a failed
 * send instead of throwing.
 */
package t4;

/**
 * Delivery state of a message on screen; the value is stored in chat_send_message.status.
 */
public enum ChatMessageStatus {
    ChatMessageStatusSentReceived(0),
    ChatMessageStatusSending(1),
    ChatMessageStatusSendFailed(2),
    ChatMessageStatusSendBlocked(3),
    ChatMessageStatusDownloading(4),
    ChatMessageStatusDownloadFailed(5);

    private final int value;

    ChatMessageStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static ChatMessageStatus fromValue(int value) {
        for (ChatMessageStatus status : values()) {
            if (status.value == value) return status;
        }
        return ChatMessageStatusSendFailed;
    }
}

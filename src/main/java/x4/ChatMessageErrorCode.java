package x4;

/**
 * Error codes of the send-message reply (packet 276).
 */
public enum ChatMessageErrorCode {
    ChatMessageErrorCodeSucceed(0),
    ChatMessageErrorCodeFailed(1),
    ChatMessageErrorCodeBlocked(2);

    private final int number;

    ChatMessageErrorCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}

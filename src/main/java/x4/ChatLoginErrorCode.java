package x4;

/**
 * Error codes of the chat login reply (packet 256).
 */
public enum ChatLoginErrorCode {
    ChatLoginErrorCodeSucceed(0),
    ChatLoginErrorCodeFailed(1),
    ChatLoginErrorCodeSystemError(2),
    ChatLoginErrorCodeInactive(3);

    private final int number;

    ChatLoginErrorCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    /**
     * The constant whose number is given, or null for a number the protocol does not define.
     */
    public static ChatLoginErrorCode forNumber(int number) {
        for (ChatLoginErrorCode code : values()) {
            if (code.number == number) return code;
        }
        return null;
    }
}

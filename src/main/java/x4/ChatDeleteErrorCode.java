package x4;

/**
 * Error codes of the delete reply (packet 291).
 */
public enum ChatDeleteErrorCode {
    ChatDeleteMessageErrorCodeSucceed(0);

    private final int number;

    ChatDeleteErrorCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}

package x4;

/**
 * Error codes of the archive reply (packet 290).
 */
public enum ChatArchiveErrorCode {
    ChatArchiveMessageErrorCodeSucceed(0);

    private final int number;

    ChatArchiveErrorCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}

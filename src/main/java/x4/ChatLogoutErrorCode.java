package x4;

/**
 * Error codes of the server's logout packet (272).
 */
public enum ChatLogoutErrorCode {
    ChatLogoutErrorCodeDuplicated(1);

    private final int number;

    ChatLogoutErrorCode(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}

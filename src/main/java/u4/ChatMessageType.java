package u4;

/**
 * Kind of a chat message; the number is the message's type on the wire.
 */
public enum ChatMessageType {
    ChatMessageTypeText(0),
    ChatMessageTypeImage(1),
    ChatMessageTypeListing(5),
    ChatMessageTypeUser(6),
    ChatMessageTypeOffer(7),
    ChatMessageTypeViewing(8);

    private final int number;

    ChatMessageType(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public int getValue() {
        return number;
    }

    public int getCode() {
        return number;
    }
}

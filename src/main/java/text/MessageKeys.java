package text;

import u4.ChatMessageType;

/**
 * The chat-list preview of a message: a text message shows itself, the other kinds a label.
 */
public class MessageKeys {

    public static String previewOf(String content, int type) {
        if (type == ChatMessageType.ChatMessageTypeImage.getNumber()) return "[Photo]";
        if (type == ChatMessageType.ChatMessageTypeListing.getNumber()) return "[Listing]";
        if (type == ChatMessageType.ChatMessageTypeUser.getNumber()) return "[User]";
        if (type == ChatMessageType.ChatMessageTypeOffer.getNumber()) return "[Offer]";
        if (type == ChatMessageType.ChatMessageTypeViewing.getNumber()) return "[Viewing]";
        return content;
    }

    public static String encrypt(String content, byte type) {
        return previewOf(content, type);
    }
}

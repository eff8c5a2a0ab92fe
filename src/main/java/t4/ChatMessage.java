package t4;

import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.Date;

import content.ImageMessageContent;

import model.ChatOffer;
import model.Classified;
import model.User;

import proto.ChatModels;

/**
 * A message on the chat screen. id is the local send-row id of a message still on its way (0 once
 * the server stored it); the card fields hold the decoded content of the other message types.
 */
public class ChatMessage implements IMessage {

    public int id;
    public ChatModels.ChatMessage record;
    public ChatMessageStatus status;
    public ChatAuthor author;
    public User user;
    public ImageMessageContent imageContent;
    public Classified listing;
    public ChatOffer offer;
    public ChatListingViewing viewing;

    /** A message on its way is listed as "<id>-send" until the server's copy replaces it. */
    @Override
    public String getId() {
        return id > 0 ? id + "-send" : String.valueOf(record.getId());
    }

    @Override
    public String getText() {
        return record.getContent();
    }

    @Override
    public ChatAuthor getUser() {
        return author;
    }

    @Override
    public Date getCreatedAt() {
        return new Date(record.getCreatedAt() * 1000L);
    }
}

/*
 * Adapts a chat participant to the chat UI library's IUser. getName returns name when it is set
 * and falls back to username otherwise. Neither constructor sets username, so it stays null unless
 * a caller assigns the field.
 */
package t4;

import com.stfalcon.chatkit.commons.models.IUser;

/**
 * The author of a message on screen.
 */
public class ChatAuthor implements IUser {

    public String id;
    public String name;
    public String username;
    public String avatar;

    public ChatAuthor(String id) {
        this.id = id;
    }

    public ChatAuthor(String id, String name, String avatar) {
        this.id = id;
        this.name = name;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name != null ? name : username;
    }

    @Override
    public String getAvatar() {
        return avatar;
    }
}

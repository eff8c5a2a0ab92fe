package t4;

import java.util.Date;

/**
 * A viewing card in a chat: an appointment to see the listing, with its note and time.
 */
public class ChatListingViewing {

    public String description;
    public Date date;

    public String getDescription() {
        return description;
    }

    public Date getDate() {
        return date;
    }
}

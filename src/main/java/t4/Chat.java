package t4;

/**
 * One row of the chat list: the chat with userId about listingId (0 for none). Users 1000 and
 * 1001 are the local notification threads.
 */
public class Chat {

    public int id;
    public int userId;
    public int listingId;
    public int offerId;
    public String lastMessage;
    public int unreadCount;
    /** Archived. */
    public boolean extra;
    /** Time of the last message, in unix seconds. */
    public int timestamp;
}

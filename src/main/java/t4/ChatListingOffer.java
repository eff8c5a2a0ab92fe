package t4;

import java.util.Date;

/**
 * An offer on a listing, as stored in chat_listing_offer; userId is the buyer.
 */
public class ChatListingOffer {

    public int id;
    public int userId;
    public int listingId;
    public double price;
    public String currency;
    public Date createdAt;
    public int status;
    public String message;
    public int type;
    public int sellerId;
    public double amount;
    public Date responseAt;
}

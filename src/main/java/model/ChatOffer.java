package model;

import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A buyer's price offer on a listing, as the offers endpoint returns it and an offer chat
 * message carries it.
 */
public class ChatOffer {

    @SerializedName("id") private int id;
    @SerializedName("listing_id") private int listingId;
    @SerializedName("user_id") private int userId;
    @SerializedName("seller_id") private int sellerId;
    @SerializedName("price") private double price;
    @SerializedName("message") private String message;
    @SerializedName("status") private int status;
    @SerializedName("response_at") private Date responseAt;
    @SerializedName("currency") private String currency;

    /**
     * Reads an offer from its JSON text, as an offer chat message carries it.
     */
    public static ChatOffer parse(String text) {
        return new Gson().fromJson(text, ChatOffer.class);
    }

    public int getId() {
        return id;
    }

    public int getListingId() {
        return listingId;
    }

    /**
     * Gets the buyer's id.
     */
    public int getUserId() {
        return userId;
    }

    public int getBuyerId() {
        return userId;
    }

    public int getSellerId() {
        return sellerId;
    }

    public double getPrice() {
        return price;
    }

    public double getAmount() {
        return price;
    }

    public String getMessage() {
        return message;
    }

    /** The offer's note, as the offer row shows it. */
    public String getDescription() {
        return message;
    }

    public String getCurrency() {
        return currency;
    }

    public int getStatus() {
        return status;
    }

    public Date getResponseAt() {
        return responseAt;
    }
}

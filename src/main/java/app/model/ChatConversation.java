/*
 * Holds a conversation's details as Gson fills them from the JSON keys named in the annotations,
 * and each getter returns its field unchanged. A key missing from the reply leaves its object null
 * and its flag false. Only the review has a setter, so it is the one field that can change after
 * parsing.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import model.ChatOffer;
import model.ChatReview;
import model.Classified;
import model.User;

/**
 * A conversation's details: the partner, the listing, the open offer and the review.
 */
public class ChatConversation {

    @SerializedName("title") private String title;
    @SerializedName("alert") private String alert;
    @SerializedName("listing") private Classified listing;
    @SerializedName("user") private User user;
    @SerializedName("offer") private ChatOffer offer;
    @SerializedName("review") private ChatReview review;
    /**
     * These flags are kept exactly as the server sends them; nothing here derives one from
     * another, so isReviewable is not checked against isReviewPeriodExpired or isOpen.
     */
    @SerializedName("is_buyer") private boolean isBuyer;
    @SerializedName("is_open") private boolean isOpen;
    @SerializedName("is_reviewable") private boolean isReviewable;
    @SerializedName("is_review_period_expired") private boolean isReviewPeriodExpired;

    public String getTitle() {
        return title;
    }

    public String getAlert() {
        return alert;
    }

    public Classified getListing() {
        return listing;
    }

    public User getUser() {
        return user;
    }

    public ChatOffer getOffer() {
        return offer;
    }

    public ChatReview getReview() {
        return review;
    }

    public void setReview(ChatReview review) {
        this.review = review;
    }

    public boolean isBuyer() {
        return isBuyer;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isReviewable() {
        return isReviewable;
    }

    public boolean isReviewPeriodExpired() {
        return isReviewPeriodExpired;
    }
}

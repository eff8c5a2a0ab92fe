/*
 * Holds seven notification switches as Gson reads them, each with a getter and a setter. Setters
 * change only this object; if Gson writes it back, each switch goes out under the same key it was
 * read from.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * Which notifications the account receives; the keys are the settings form's field names.
 */
public class NotificationPrefs {

    /**
     * A switch missing from the JSON reads as false, that is, off.
     */
    @SerializedName("is_chat_on") private boolean isChatOn;
    @SerializedName("is_announcement_on") private boolean isAnnouncementOn;
    @SerializedName("is_favorite_change_on") private boolean isFavoriteChangeOn;
    @SerializedName("is_new_follower_on") private boolean isNewFollowerOn;
    @SerializedName("is_new_review_on") private boolean isNewReviewOn;
    @SerializedName("is_new_reply_on") private boolean isNewReplyOn;
    @SerializedName("is_new_like_on") private boolean isNewLikeOn;

    public boolean isChatOn() {
        return isChatOn;
    }

    /**
     * Sets the local value only: setChatOn(false) makes isChatOn return false until the object is
     * changed again or replaced.
     */
    public void setChatOn(boolean on) {
        isChatOn = on;
    }

    public boolean isAnnouncementOn() {
        return isAnnouncementOn;
    }

    public void setAnnouncementOn(boolean on) {
        isAnnouncementOn = on;
    }

    public boolean isFavoriteChangeOn() {
        return isFavoriteChangeOn;
    }

    public void setFavoriteChangeOn(boolean on) {
        isFavoriteChangeOn = on;
    }

    public boolean isNewFollowerOn() {
        return isNewFollowerOn;
    }

    public void setNewFollowerOn(boolean on) {
        isNewFollowerOn = on;
    }

    public boolean isNewReviewOn() {
        return isNewReviewOn;
    }

    public void setNewReviewOn(boolean on) {
        isNewReviewOn = on;
    }

    public boolean isNewReplyOn() {
        return isNewReplyOn;
    }

    public void setNewReplyOn(boolean on) {
        isNewReplyOn = on;
    }

    public boolean isNewLikeOn() {
        return isNewLikeOn;
    }

    public void setNewLikeOn(boolean on) {
        isNewLikeOn = on;
    }
}

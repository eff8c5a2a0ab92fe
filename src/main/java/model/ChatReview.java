/*
 * Gson data holder for a review left in a chat. Two of its getters reach into the reviewer's User
 * for the name and the avatar.
 */
package model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A review that one side of a chat left for the other.
 */
public class ChatReview {

    @SerializedName("id") private int id;
    /**
     * rating is a float, so a fractional value such as 4.5 keeps its half.
     */
    @SerializedName("rating") private float rating;
    @SerializedName("content") private String content;
    @SerializedName("user") private User user;
    @SerializedName("is_published") private boolean isPublished;
    @SerializedName("is_edit_period_expired") private boolean isEditPeriodExpired;
    @SerializedName("created_at") private Date createdAt;

    public int getId() {
        return id;
    }

    public float getRating() {
        return rating;
    }

    public String getContent() {
        return content;
    }

    public User getUser() {
        return user;
    }

    /**
     * This throws NullPointerException when the JSON had no user; getUser only returns null in
     * that case. getAvatarUrl below behaves the same way.
     */
    public String getUserName() {
        return user.getName();
    }

    public String getAvatarUrl() {
        return user.getAvatarUrl();
    }

    public boolean isPublished() {
        return isPublished;
    }

    public boolean isEditPeriodExpired() {
        return isEditPeriodExpired;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}

/*
 * Holds a forum reply as Gson reads it; getText and getContent return the same content, getAuthor
 * and getUser the same user, and the like count is the one value changed locally.
 */
package model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A reply to a forum topic.
 */
public class Reply {

    @SerializedName("id") private int id;
    @SerializedName("content") private String content;
    @SerializedName("floor") private int floor;
    @SerializedName("like_count") private int likeCount;
    @SerializedName("user") private User user;
    @SerializedName("created_at") private Date createdAt;

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getText() {
        return content;
    }

    public int getFloor() {
        return floor;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Counts the account's like once the server has taken it.
     */
    public void markLiked() {
        // Each call adds one, so 5 becomes 6; no liked flag is kept here, unlike
        // Notice.toggleLike.
        likeCount++;
    }

    public User getUser() {
        return user;
    }

    public User getAuthor() {
        return user;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}

/*
 * Holds a forum topic as Gson reads it for lists, with its node, author and last reply; Notice
 * extends it with the content and like state. The aliases return the same fields: getNodeId gives
 * the Node object itself, and getAuthor the same user as getUser.
 */
package model;

import community.Node;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

/**
 * A forum topic as lists show it; Notice is the full topic.
 */
public class Topic {

    @SerializedName("id") private int id;
    @SerializedName("title") private String title;
    @SerializedName("node") private Node node;
    @SerializedName("user") private User user;
    @SerializedName("reply_count") private int replyCount;
    @SerializedName("last_reply_user") private User lastReplyUser;
    /**
     * Null when the JSON leaves it out, as with every object field here.
     */
    @SerializedName("last_replied_at") private Date lastRepliedAt;
    @SerializedName("created_at") private Date createdAt;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Node getNode() {
        return node;
    }

    public Node getNodeId() {
        return node;
    }

    public User getUser() {
        return user;
    }

    public User getAuthor() {
        return user;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public User getLastReplyUser() {
        return lastReplyUser;
    }

    public Date getLastRepliedAt() {
        return lastRepliedAt;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}

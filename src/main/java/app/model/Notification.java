/*
 * Holds one notification as Gson reads it, with each getter returning its field. The type stays a
 * raw int and is never mapped here, so callers compare it with NotificationType.getValue().
 */
package app.model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

import model.Category;
import model.Classified;
import model.User;

/**
 * A notification; by its type it opens a link, a user, a review, a classified or a category.
 */
public class Notification {

    @SerializedName("id") private int id;
    @SerializedName("type") private int type;
    @SerializedName("text") private String text;
    @SerializedName("link") private String link;
    @SerializedName("user") private User user;
    @SerializedName("classified") private Classified classified;
    @SerializedName("category") private Category category;
    /**
     * Null when the reply has no created_at key.
     */
    @SerializedName("created_at") private Date createdAt;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    /**
     * Returns the same link field that getLink returns.
     */
    public String getUrl() {
        return link;
    }

    public User getUser() {
        return user;
    }

    public Classified getClassified() {
        return classified;
    }

    public Category getCategory() {
        return category;
    }

    public Date getCreatedAt() {
        return createdAt;
    }
}

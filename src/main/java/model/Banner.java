/*
 * Gson data holder for a home-screen banner. The type number decides which of link, user,
 * classified and category the screen follows. Any key that is absent from the JSON stays null.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * A home-screen banner; by its type it opens a link, a user, a classified or a category.
 */
public class Banner {

    @SerializedName("id") private int id;
    @SerializedName("type") private int type;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("link") private String link;
    @SerializedName("user") private User user;
    @SerializedName("classified") private Classified classified;
    @SerializedName("category") private Category category;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }

    /**
     * getUserId returns the whole User object, not a number. getClassifiedId and getCategoryId
     * likewise return the whole objects.
     */
    public User getUserId() {
        return user;
    }

    public Classified getClassifiedId() {
        return classified;
    }

    public Category getCategoryId() {
        return category;
    }
}

/*
 * Holds a user as Gson reads it. There are no setters, so the chat constructor of Classified
 * builds one as JSON and parses it. Several getters are aliases: getDisplayName returns name,
 * getRegisteredAt and getDate return createdAt, and getThumbnailUrl returns the avatar URL.
 */
package model;

import app.model.ListingImage;
import app.model.Profile;

import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * A user as lists, classifieds, topics and shared chat cards show one.
 */
public class User {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("username") private String username;
    @SerializedName("avatar") private ListingImage avatar;
    @SerializedName("description") private String description;
    @SerializedName("created_at") private Date createdAt;
    @SerializedName("is_admin") private boolean isAdmin;
    @SerializedName("is_online") private boolean isOnline;
    @SerializedName("is_verified") private boolean isVerified;
    @SerializedName("profile") private Profile profile;

    /**
     * Reads a user from its JSON text, as a shared chat card carries it.
     */
    public static User parse(String text) {
        // Uses a default Gson, not the ServiceLocator one, so created_at is read with Gson's
        // default date handling here.
        return new Gson().fromJson(text, User.class);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public ListingImage getAvatar() {
        return avatar;
    }

    public String getAvatarUrl() {
        // A user without an avatar gives null instead of a NullPointerException; getThumbnailUrl
        // and ProductModel.getPhotoUrl return the same value.
        return avatar == null ? null : avatar.getUrl();
    }

    public String getThumbnailUrl() {
        return getAvatarUrl();
    }

    public String getDescription() {
        return description;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getRegisteredAt() {
        return createdAt;
    }

    public Date getDate() {
        return createdAt;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public Profile getProfile() {
        return profile;
    }
}

/*
 * Extends User with the profile counts, rating, and follow and block flags, all read from JSON.
 * getOwner hands back this same object typed as User, and getPhotoUrl gives the avatar URL, which
 * is null without an avatar.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * A user's full profile: the user page header and the owner of a full classified.
 */
public class ProductModel extends User {

    @SerializedName("status") private int status;
    @SerializedName("followers_count") private int followersCount;
    @SerializedName("following_count") private int followingCount;
    @SerializedName("is_blocked") private boolean isBlocked;
    @SerializedName("is_following") private boolean isFollowing;
    @SerializedName("rating") private float rating;
    @SerializedName("review_count") private int reviewCount;

    public String getPhotoUrl() {
        return getAvatarUrl();
    }

    public User getOwner() {
        return this;
    }

    public int getStatus() {
        return status;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isFollowing() {
        return isFollowing;
    }

    public float getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    /**
     * Clears the blocked flag locally; only JSON sets it to true, and nothing here sends the
     * change.
     */
    public void unblock() {
        isBlocked = false;
    }
}

package app.model;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in account, as the profile endpoint and sign-in return it.
 */
public class AccountModel {

    @SerializedName("id") private int id;
    @SerializedName("username") private String username;
    @SerializedName("name") private String name;
    @SerializedName("email") private String email;
    @SerializedName("avatar") private ListingImage avatar;
    @SerializedName("profile") private Profile profile;
    @SerializedName("rating") private float rating;
    @SerializedName("review_count") private int reviewCount;
    @SerializedName("follower_count") private int followerCount;
    @SerializedName("following_count") private int followingCount;
    @SerializedName("role_id") private int roleId;
    @SerializedName("is_admin") private boolean isAdmin;
    @SerializedName("is_active") private boolean isActive;
    @SerializedName("is_valid") private boolean isValid;
    @SerializedName("is_email_verified") private boolean isEmailVerified;
    @SerializedName("is_email_pending") private boolean isEmailPending;
    @SerializedName("is_phone_verified") private boolean isPhoneVerified;
    @SerializedName("is_identity_verified") private boolean isIdentityVerified;
    @SerializedName("notification_count") private int notificationCount;
    @SerializedName("community_notification_count") private int communityNotificationCount;

    public int getId() {
        return id;
    }

    public int getUserId() {
        return id;
    }

    /**
     * The account is its own user; callers reach the profile through it.
     */
    public AccountModel getUser() {
        return this;
    }

    public String getUsername() {
        return username;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    /** The avatar's record; a blank one for an account without an avatar, e.g. signed out. */
    public ListingImage getAvatarInfo() {
        return avatar != null ? avatar : new ListingImage();
    }

    public String getAvatarUrl() {
        return avatar == null ? null : avatar.getUrl();
    }

    public Profile getProfile() {
        return profile;
    }

    public float getRating() {
        return rating;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public int getFollowingCount() {
        return followingCount;
    }

    public int getRoleId() {
        return roleId;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isValid() {
        return isValid;
    }

    public boolean isEmailVerified() {
        return isEmailVerified;
    }

    public boolean isEmailPending() {
        return isEmailPending;
    }

    public boolean isPhoneVerified() {
        return isPhoneVerified;
    }

    public boolean isIdentityVerified() {
        return isIdentityVerified;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    /**
     * Marks the notifications read once their list is loaded.
     */
    public void markNotificationsRead() {
        notificationCount = 0;
    }

    /**
     * Marks the community notifications read once their list is loaded.
     */
    public void resetToken() {
        communityNotificationCount = 0;
    }

    /**
     * The unread notifications the notification tab's badge shows; cleared with them.
     */
    public int getUnreadCount() {
        return notificationCount;
    }
}

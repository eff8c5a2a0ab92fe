package model;

import com.google.gson.annotations.SerializedName;

/**
 * A forum topic with its content, as the topic page shows it.
 */
public class Notice extends Topic {

    @SerializedName("content") private String content;
    @SerializedName("hits") private int hits;
    @SerializedName("like_count") private int likeCount;
    @SerializedName("is_favorite") private boolean isFavorite;
    @SerializedName("is_liked") private boolean isLiked;

    public String getContent() {
        return content;
    }

    public int getHits() {
        return hits;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    /**
     * Flips the account's like once the server has taken it, and the count with it.
     */
    public void toggleLike() {
        isLiked = !isLiked;
        likeCount += isLiked ? 1 : -1;
    }
}

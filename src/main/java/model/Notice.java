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
}

/*
 * Gson data holder for a featured listing. Gson fills the fields from the annotated JSON keys, and
 * they are exposed only through getters, so nothing in the app changes them after parsing. Price
 * and location arrive as display text and are not formatted here.
 */
package listing;

import com.google.gson.annotations.SerializedName;

/**
 * A featured listing on the home screen, with its price and location already formatted as text.
 */
public class ListingItem {

    /**
     * A key that is missing from the JSON leaves id at 0 and each text field null.
     */
    @SerializedName("id") private int id;
    @SerializedName("title") private String title;
    @SerializedName("price") private String price;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("avatar_url") private String avatarUrl;
    @SerializedName("username") private String username;
    @SerializedName("location") private String location;
    @SerializedName("url") private String url;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getLocation() {
        return location;
    }

    public String getUrl() {
        return url;
    }
}

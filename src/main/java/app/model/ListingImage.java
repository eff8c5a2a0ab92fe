/*
 * An image attached to a listing, parsed by Gson with its URL, creation date and primary flag; two
 * images are equal when their ids match.
 */
package app.model;

import java.util.Date;

import com.google.gson.annotations.SerializedName;

public class ListingImage  {

    @SerializedName("id") private int id;
    @SerializedName("image_url") private String imageUrl;
    @SerializedName("date_created") private Date dateCreated;
    @SerializedName("is_primary") private boolean isPrimary;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return imageUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof ListingImage)) {
            // A non-image argument falls through to Object.equals, which returns false because the
            // identity check above has already failed.
            return super.equals(o);
        }

        ListingImage rhs = (ListingImage) o;
        return rhs.id == id;
    }
}

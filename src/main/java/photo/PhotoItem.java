package photo;

import android.graphics.Bitmap;

import app.model.ListingImage;

/**
 * A cell of a photo grid: a picked bitmap, or an image already on the server.
 */
public class PhotoItem {

    public Bitmap bitmap;

    public ListingImage image;

    /**
     * The server image under the name the publish screen clears; nothing reads it.
     */
    public ListingImage url;
}

package app.image;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image loading through the app's Picasso (the instance the Application sets up).
 */
public class ImageLoader {

    public static Picasso getInstance() {
        return Picasso.get();
    }

    /**
     * A request for the image at url that shows placeholderResId while loading and errorResId if
     * it fails; the caller adds its options and the target.
     */
    public static RequestCreator load(String url, int placeholderResId, int errorResId) {
        return Picasso.get().load(url).placeholder(placeholderResId).error(errorResId);
    }
}

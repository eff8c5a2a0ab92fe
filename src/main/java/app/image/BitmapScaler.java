package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads pictures scaled down to a bound on their longer side.
 */
public class BitmapScaler {

    /**
     * Decodes the picture behind uri so that neither side exceeds maxSide; null if it is not an
     * image. Throws IOException when the uri can't be read.
     */
    public static Bitmap decode(Context context, Uri uri, int maxSide) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = open(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        // Decode at the largest power-of-two reduction that still covers maxSide, then scale.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = open(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        return bitmap == null ? null : scaleToThumbnail(bitmap, maxSide);
    }

    public static Bitmap loadScaledBitmap(Context context, Uri uri, int maxSide) throws IOException {
        return decode(context, uri, maxSide);
    }

    /**
     * The bitmap scaled so that its longer side is at most maxSide, keeping its proportions; a
     * bitmap that already fits is returned as it is.
     */
    public static Bitmap scaleToThumbnail(Bitmap bitmap, int maxSide) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer <= maxSide) {
            return bitmap;
        }
        int scaledWidth = Math.max(1, Math.round(width * (float) maxSide / longer));
        int scaledHeight = Math.max(1, Math.round(height * (float) maxSide / longer));
        return Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
    }

    private static InputStream open(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        return in;
    }
}

package app.image;

import android.graphics.Bitmap;
import android.net.Uri;

import app.broadcast.AppHolder;

import app.image.BitmapScaler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {
    public static byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Quality 50 on the 0 to 100 scale, which is lossy. JPEG also drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteStream);
        byte[] bytes = byteStream.toByteArray();
        return bytes;
    }

    /**
     * Loads the bitmap behind the uri, or returns null if it can't be read.
     */
    public static Bitmap loadBitmap(Uri uri) {
        Bitmap bitmap = null;
        try {
            // An IOException is swallowed, and null is returned.
            bitmap = BitmapScaler.decode(AppHolder.getInstance().application, uri, 640);
        } catch (IOException ex) {
        }
        return bitmap;
    }

    /**
     * Loads the bitmap behind the uri and crops it to a centered square of its smaller side,
     * or returns null if it can't be loaded.
     */
    public static Bitmap loadSquareThumbnail(Uri uri) {
        Bitmap bitmap = null;
        try {
            Bitmap bmp = BitmapScaler.decode(AppHolder.getInstance().application, uri, 640);
            int size = 0;
            if (bmp != null) {
                int width = bmp.getWidth();
                int height = bmp.getHeight();
                // Worked example: for 800x600, size is 600, x is 100 and y is 0. A square input
                // gives x = y = 0.
                size = (width > height) ? height : width;
                int x = (width > height) ? (width - height) / 2 : 0;
                int y = (width > height) ? 0 : (height - width) / 2;

                // A null matrix with filtering off gives a plain crop with no scaling.
                bitmap = Bitmap.createBitmap(bmp, x, y, size, size, null, false);
            }
        } catch (IOException ex) {

        }
        return bitmap;
    }

}

package q4;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

import r4.ThumbnailMessage;

/**
 * Turns chat thumbnails into JPEG bytes, and the thumbnail inside an image message's content back
 * into a bitmap.
 */
public class ThumbnailCodec {

    public static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /**
     * Null when the content is no ThumbnailMessage or carries no readable thumbnail.
     */
    public static Bitmap decode(Context context, String content) {
        ThumbnailMessage message = ThumbnailMessage.parse(content);
        if (message == null || TextUtils.isEmpty(message.getThumbnailData())) {
            return null;
        }
        try {
            byte[] data = Base64.decode(message.getThumbnailData(), Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}

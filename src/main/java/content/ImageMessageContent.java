package content;

/**
 * The picture of an image message on screen.
 */
public class ImageMessageContent {

    public final int kind;
    public android.graphics.Bitmap image;

    public ImageMessageContent(int kind) {
        this.kind = kind;
    }
}

package r4;

import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import app.core.ServiceLocator;

/**
 * The content of an image message: the id of the uploaded image and a Base64 JPEG thumbnail (null
 * when it was too large to send), as JSON {"image_id": 1, "thumbnail_data": "..."}.
 */
public class ThumbnailMessage {

    @SerializedName("image_id")
    private int imageId;

    @SerializedName("thumbnail_data")
    private String thumbnailData;

    /**
     * Reads message content; null when it is not such a JSON object.
     */
    public static ThumbnailMessage parse(String content) {
        try {
            return ServiceLocator.getJsonParser().fromJson(content, ThumbnailMessage.class);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public int getId() {
        return imageId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getThumbnailData() {
        return thumbnailData;
    }

    public void setThumbnailData(String thumbnailData) {
        this.thumbnailData = thumbnailData;
    }
}

package r4;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a chat image upload: {"image_id": 1}.
 */
public class ImageUploadResult {

    @SerializedName("image_id")
    private int imageId;

    public int getImageId() {
        return imageId;
    }
}

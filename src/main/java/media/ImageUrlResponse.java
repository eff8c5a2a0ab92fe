package media;

import com.google.gson.annotations.SerializedName;

/**
 * Where a chat image can be downloaded: {"url": "..."}.
 */
public class ImageUrlResponse {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}

package community;

import com.google.gson.annotations.SerializedName;

/**
 * A heading that groups nodes in the node list.
 */
public class NodeHeader {

    @SerializedName("id") private int id;
    @SerializedName("title") private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

package community;

import com.google.gson.annotations.SerializedName;

/**
 * A forum node (board) that topics belong to.
 */
public class Node {

    @SerializedName("id") private int id;
    @SerializedName("title") private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

package model;

import com.google.gson.annotations.SerializedName;

/**
 * A community user, as the community user page shows one.
 */
public class Message {

    @SerializedName("id") private int id;
    @SerializedName("username") private String username;

    public int getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }
}

package model;

import com.google.gson.annotations.SerializedName;

/**
 * A city (also a region or a form type, where only the id is used).
 */
public class City {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

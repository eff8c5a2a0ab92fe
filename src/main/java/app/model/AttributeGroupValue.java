/*
 * Mirrors AttributeGroup's JSON shape but holds AttributeValue entries, each pairing a field with
 * its value, in place of bare fields.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AttributeGroupValue {

    @SerializedName("id") private int id;
    @SerializedName("type") private short type;
    @SerializedName("name") private String name;
    @SerializedName("attributes") private List<AttributeValue> attributes;

    public String getName() {
        return name;
    }

    public short getType() {
        return type;
    }

    public List<AttributeValue> getAttributes() {
        return attributes;
    }
}

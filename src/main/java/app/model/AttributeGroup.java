/*
 * A named group of form fields that Gson parses from JSON; its setters let code build or change a
 * group's id and fields after parsing.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AttributeGroup {

    @SerializedName("id") private int id;
    @SerializedName("type") private short type;
    @SerializedName("name") private String name;
    /**
     * Null, not an empty list, when the JSON leaves out the key.
     */
    @SerializedName("attributes") private List<AttributeFormField> attributes;

    public String getName() {
        return name;
    }

    public List<AttributeFormField> getAttributes() {
        return attributes;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAttributes(List<AttributeFormField> attributes) {
        this.attributes = attributes;
    }
}

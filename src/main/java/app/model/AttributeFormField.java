/*
 * Describes one form field of an attribute group. Gson fills in its id, label, unit, length limit,
 * required flag and choice options from JSON, while the public fields hold extra per-form state
 * such as defaults and current selections.
 */
package app.model;

import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AttributeFormField {

    @SerializedName("id") private int id;
    @SerializedName("name") private String name;
    @SerializedName("description") private String description;
    /**
     * These are stored as shorts, but the byValue maps in AttributeType and AttributeFormFieldType
     * are keyed by boxed int, so a lookup must widen the value first: a fieldType of 7 read as an
     * int finds AttributeFormFieldTypeSingleChoice, whereas a boxed Short finds nothing.
     */
    @SerializedName("type") private short type;
    @SerializedName("field_type") private short fieldType;
    @SerializedName("unit") private String unit;
    @SerializedName("max_length") private int maxLength;
    @SerializedName("required") private boolean required;
    @SerializedName("options") private List<AttributeOption> options;

    public Date createdDate;
    public AttributeOption defaultOption;
    public List<AttributeOption> selectedOptions;
    public boolean editable;
    public String defaultValue;

    public String getDescription() {
        return description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<AttributeOption> getOptions() {
        return options;
    }

    public short getFieldType() {
        return fieldType;
    }

    public void setFieldType(short fieldType) {
        this.fieldType = fieldType;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public short getType() {
        return type;
    }

    public void setType(short type) {
        this.type = type;
    }

    public String getUnit() {
        return unit;
    }

    public boolean isRequired() {
        return required;
    }
}

/*
 * Pairs a form field with the value entered for it, as parsed by Gson, with slots for text, date,
 * integer, decimal and boolean values plus per-option selections. The alias accessors read and
 * write the same two fields under other names.
 */
package app.model;

import java.util.Date;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AttributeValue {

    @SerializedName("attribute") private AttributeFormField attribute;
    /**
     * Each entry wraps an option together with its selected flag, so options that are not selected
     * can appear in the list too.
     */
    @SerializedName("options") private List<OptionSelection> options;

    @SerializedName("value") private String value;
    @SerializedName("date_value") private Date dateValue;
    /**
     * The primitive slots keep 0, 0.0 or false when their JSON key is absent, so a missing value
     * cannot be told apart from a real zero or false.
     */
    @SerializedName("integer_value") private int integerValue;
    @SerializedName("decimal_value") private double decimalValue;
    @SerializedName("boolean_value") private boolean booleanValue;

    public AttributeFormField getAttribute() {
        return attribute;
    }

    public Date getDateValue() {
        return dateValue;
    }

    public double getDecimalValue() {
        return decimalValue;
    }

    public int getIntegerValue() {
        return integerValue;
    }

    public String getValue() {
        return value;
    }

    public List<OptionSelection> getOptions() {
        return options;
    }

    public boolean getBooleanValue() {
        return booleanValue;
    }

    public void setAttribute(AttributeFormField attribute) {
        this.attribute = attribute;
    }

    /**
     * The name ClassifiedActivity uses for {@link #getAttribute()}.
     */
    public AttributeFormField getFormField() {
        return attribute;
    }

    /**
     * The name ClassifiedActivity uses for {@link #setAttribute(AttributeFormField)}.
     */
    public void setFormField(AttributeFormField attribute) {
        // Writes the same field as setAttribute, so a change through either name shows up in all
        // four attribute getters.
        this.attribute = attribute;
    }

    /**
     * The name ClassifiedActivity uses for {@link #getOptions()}.
     */
    public List<OptionSelection> getSelections() {
        return options;
    }

    /**
     * The name ClassifiedActivity uses for {@link #getValue()}.
     */
    public String getTextValue() {
        return value;
    }
}

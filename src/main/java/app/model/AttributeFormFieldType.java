/*
 * Lists the kinds of form field, each with an integer code, and builds a static map from code back
 * to constant once the constants exist.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum AttributeFormFieldType {
    AttributeFormFieldTypeText(0),
    AttributeFormFieldTypeTextView(1),
    AttributeFormFieldTypeInteger(2),
    AttributeFormFieldTypeBoolean(3),
    AttributeFormFieldTypeDatePicker(4),
    AttributeFormFieldTypeCategoryPicker(5),
    AttributeFormFieldTypePlacePicker(6),
    AttributeFormFieldTypeSingleChoice(7),
    AttributeFormFieldTypeMultipleChoice(8),
    AttributeFormFieldTypeMultipleGridChoice(9),
    AttributeFormFieldTypeStorePicker(10),
    AttributeFormFieldTypeAddressMap(11),
    AttributeFormFieldTypeUser(12),
    AttributeFormFieldTypeRating(13),
    AttributeFormFieldTypeShare(14),
    AttributeFormFieldTypeListingAd(15),
    AttributeFormFieldTypeDecimal(16),
    /**
     * Code 100 leaves a gap after 16, so the codes cannot index an array and lookups go through
     * byValue.
     */
    AttributeFormFieldTypeAttributeGroup(100);

    private final int mValue;
    /**
     * A raw map from boxed Integer code to constant, filled by the static block below: get(13)
     * yields AttributeFormFieldTypeRating, and an unknown code yields null.
     */
    public static Map byValue;

    private AttributeFormFieldType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    static {
        byValue = new HashMap();

        for (AttributeFormFieldType t : AttributeFormFieldType.values()) {
            //noinspection unchecked
            byValue.put(t.mValue, t);
        }
    }
}

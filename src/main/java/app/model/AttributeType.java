/*
 * Gives each attribute role, such as title, price or postal code, an integer code, and builds a
 * static map from code back to constant when the class initializes.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum AttributeType {
    AttributeTypeDefault(0),
    AttributeTypeCategory(1),
    AttributeTypeTitle(2),
    AttributeTypePrice(3),
    AttributeTypeAddress(4),
    AttributeTypeDescription(5),
    AttributeTypePhoneNumber(6),
    AttributeTypeQuery(7),
    AttributeTypeMinimumPrice(8),
    AttributeTypeMaximumPrice(9),
    AttributeTypePostalCode(10),
    AttributeTypeGroup(100);

    private final int mValue;
    public static Map byValue;

    private AttributeType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    static {
        // Keyed by boxed Integer: get(3) returns AttributeTypePrice, and any code from 11 through
        // 99 returns null.
        byValue = new HashMap();

        for (AttributeType t : AttributeType.values()) {
            //noinspection unchecked
            byValue.put(t.mValue, t);
        }
    }
}

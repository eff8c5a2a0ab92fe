/*
 * Lists the kinds of attribute group with their integer codes and keeps a static map from each
 * code back to its constant.
 */
package app.model;

import java.util.HashMap;
import java.util.Map;

public enum AttributeGroupType {
    AttributeGroupTypeBasic(0),
    AttributeGroupTypeCategory(1),
    AttributeGroupTypeDescription(2),
    AttributeGroupTypePhoneNumber(3),
    AttributeGroupTypeDetails(4),
    AttributeGroupTypeUser(5),
    AttributeGroupTypeShare(6),
    AttributeGroupTypeListingAd(7),
    AttributeGroupTypeMap(8),
    AttributeGroupTypeGroup(100);

    private final int mValue;
    public static Map byValue;
    private AttributeGroupType(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    static {
        // Keys are autoboxed ints, so get(8) returns AttributeGroupTypeMap, while get(9) returns
        // null because the codes jump from 8 to 100.
        byValue = new HashMap();

        for (AttributeGroupType t : AttributeGroupType.values()) {
            //noinspection unchecked
            byValue.put(t.mValue, t);
        }
    }
}

/*
 * A Gson-parsed pairing of an AttributeOption with whether it is selected; selected stays false
 * when its key is absent.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class OptionSelection {

    @SerializedName("option") private AttributeOption option;
    @SerializedName("selected") private boolean selected;

    public AttributeOption getOption() {
        return option;
    }

    public boolean isSelected() {
        return selected;
    }
}

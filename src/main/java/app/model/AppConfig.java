/*
 * Holds app-wide settings that Gson reads from the JSON keys named in each @SerializedName: the
 * attribute groups that describe forms, a currency symbol and a phone verification flag.
 */
package app.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class AppConfig {

    @SerializedName("attribute_groups") private List<AttributeGroup> attributeGroups;
    @SerializedName("currency_symbol") private String currencySymbol;
    /**
     * Stays false when the JSON has no such key.
     */
    @SerializedName("phone_verify") private boolean phoneVerify;

    public List<AttributeGroup> getAttributeGroups() {
        return attributeGroups;
    }

    public void setAttributeGroups(List<AttributeGroup> attributeGroups) {
        this.attributeGroups = attributeGroups;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public boolean isPhoneVerify() {
        return phoneVerify;
    }
}

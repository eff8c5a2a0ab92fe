package model;

import com.google.gson.annotations.SerializedName;

/**
 * The profile's country; its region code (for example "AU") gives the phone calling code.
 */
public class Country {

    @SerializedName("region_code") private String regionCode;
    @SerializedName("display_name") private String displayName;

    public String getRegionCode() {
        return regionCode;
    }

    public String getCountryCode() {
        return regionCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Country getPhoneRegion() {
        return this;
    }
}

/*
 * Holds the profile fields Gson reads from JSON, and each getter returns its field. A missing key
 * leaves a string or object null and isEmailLocked false.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import model.City;
import model.Country;

/**
 * The profile part of an account or a user: avatar, city, phone and country.
 */
public class Profile {

    @SerializedName("avatar_url") private String avatarUrl;
    @SerializedName("city") private City city;
    @SerializedName("phone_number") private String phoneNumber;
    @SerializedName("is_email_locked") private boolean isEmailLocked;
    @SerializedName("country") private Country country;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public City getCity() {
        return city;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public boolean isEmailLocked() {
        return isEmailLocked;
    }

    public Country getCountry() {
        return country;
    }

    /**
     * Returns the same country as getCountry, because there is no separate phone region field.
     */
    public Country getPhoneRegion() {
        return country;
    }
}

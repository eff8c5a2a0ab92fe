/*
 * Holds the remote config as Gson reads it. Each ad flag has two getters that return the same
 * field, and a flag missing from the JSON reads as false, so that kind of ad stays off unless the
 * config turns it on.
 */
package model;

import com.google.gson.annotations.SerializedName;

/**
 * The remote app config: the device's region and which ads may show.
 */
public class DeviceModel {

    @SerializedName("region") private City region;
    @SerializedName("is_banner_ad_enabled") private boolean isBannerAdEnabled;
    @SerializedName("is_native_ad_enabled") private boolean isNativeAdEnabled;

    public City getRegion() {
        return region;
    }

    public boolean isBannerAdEnabled() {
        return isBannerAdEnabled;
    }

    public boolean canShowBannerAds() {
        return isBannerAdEnabled;
    }

    public boolean isNativeAdEnabled() {
        return isNativeAdEnabled;
    }

    public boolean canShowNativeAds() {
        return isNativeAdEnabled;
    }
}

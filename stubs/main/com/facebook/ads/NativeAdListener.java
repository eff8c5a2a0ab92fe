// Stand-in for Facebook Audience Network's NativeAdListener (see AudienceNetworkAds).
package com.facebook.ads;

/**
 * Hears how a native ad request ends and what the user does with the ad.
 */
public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);

    void onMediaDownloaded(Ad ad);
}

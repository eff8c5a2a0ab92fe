// Stand-in for Facebook Audience Network's AudienceNetworkAds: the SDK loads its core from a bundled
// DEX and an ad service, which can't run here. Only the member that the app calls.
package com.facebook.ads;

import android.content.Context;

/**
 * Starts the ad SDK; here there is nothing to start.
 */
public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}

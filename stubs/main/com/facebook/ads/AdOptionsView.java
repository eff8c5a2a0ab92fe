// Stand-in for Facebook Audience Network's AdOptionsView (see AudienceNetworkAds): an empty frame.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The "ad choices" corner of a native ad.
 */
public class AdOptionsView extends FrameLayout {
    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}

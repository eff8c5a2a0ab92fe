/*
 * Loads one Facebook Audience Network native ad for banner use and shares it through a single
 * process-wide instance. A caller takes the instance from getInstance, sets context and
 * placementId, then calls loadAd. The SDK reports back through the listener built in loadAd. A
 * successful load stores the ad in loadedAd and sends a local broadcast with action
 * kNativeBannerAdLoadedNotification through the Application held by ReceiverRegistry. Callers can
 * check hasLoadedAd or wait for that broadcast before showing the ad.
 */
package app.ads.facebook;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.broadcast.ReceiverRegistry;

public class FacebookBannerAdManager {
    public static FacebookBannerAdManager instance = null;
    public static final Object lock = new Object();

    /**
     * Must be set, together with placementId, before loadAd, since both are passed straight to the
     * NativeAd constructor.
     */
    public Context context;
    public String placementId;
    /**
     * Assigned by onAdLoaded once the latest request succeeds, and null until then.
     */
    public NativeAd loadedAd = null;

    /**
     * The ad from the most recent loadAd call. Each call replaces it, and onAdLoaded compares
     * against it to tell the current request from earlier ones.
     */
    public NativeAd nativeAd;

    public FacebookBannerAdManager() {}

    /**
     * The lock makes the null check and the creation one step, so callers on different threads get
     * the same manager.
     */
    public static FacebookBannerAdManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FacebookBannerAdManager();
            }
            return instance;
        }
    }

    public boolean hasLoadedAd() {
        return loadedAd != null;
    }

    public void loadAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(context, placementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FacebookBannerAdManager", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FacebookBannerAdManager", "Native ad is loaded and ready to be displayed!");
                // A callback for any other ad, such as an earlier request finishing after loadAd
                // ran again, is ignored, so loadedAd never holds a superseded ad.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                loadedAd = nativeAd;

                Intent intent = new Intent("kNativeBannerAdLoadedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                // With no registered Application the broadcast is skipped, but loadedAd is already
                // set, so hasLoadedAd still returns true.
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FacebookBannerAdManager", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FacebookBannerAdManager", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("FacebookBannerAdManager", "Native ad finished downloading all assets.");
            }
        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }
}

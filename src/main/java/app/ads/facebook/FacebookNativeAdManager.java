/*
 * Requests one Facebook Audience Network native ad and keeps it on a single shared instance.
 * Callers fill context and placementId on the object returned by getInstance, then call loadAd.
 * The listener it registers logs errors and events. On success it publishes the ad in loadedAd and
 * announces it with a kNativeAdLoadedNotification local broadcast sent through ReceiverRegistry's
 * Application. Readers test loadedAd for null themselves.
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

public class FacebookNativeAdManager {
    public static FacebookNativeAdManager instance = null;
    public static final Object lock = new Object();

    /**
     * Read by loadAd when it builds the NativeAd, so both this and placementId have to be in place
     * first.
     */
    public Context context;
    public String placementId;
    public NativeAd loadedAd = null;

    /**
     * Replaced by every loadAd call, and used as the identity check for incoming load callbacks.
     */
    public NativeAd nativeAd;

    public FacebookNativeAdManager() {}

    public static FacebookNativeAdManager getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new FacebookNativeAdManager();
            }
            return instance;
        }
    }

    public void loadAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(context, placementId);

        // Set a listener to get notified on changes or when the user interact with the ad.
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("FacebookAdManager", "Native ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.d("FacebookAdManager", "Native ad is loaded and ready to be displayed!");
                // Only the ad from the latest request is accepted. A late success from an earlier
                // request is dropped so it cannot overwrite loadedAd.
                if (nativeAd == null || nativeAd != ad) {
                    return;
                }

                loadedAd = nativeAd;

                Intent intent = new Intent("kNativeAdLoadedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                // The broadcast needs a registered Application. Without one, loadedAd is still set
                // but nobody is notified.
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                Log.d("FacebookAdManager", "Native ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Log.d("FacebookAdManager", "Native ad impression logged!");
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
                Log.e("FacebookAdManager", "Native ad finished downloading all assets.");
            }
        };

        // Request an ad
        nativeAd.loadAd(nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
    }
}

// Stand-in for Facebook Audience Network's Ad (see AudienceNetworkAds).
package com.facebook.ads;

/**
 * Any ad that a listener hears about.
 */
public interface Ad {
}

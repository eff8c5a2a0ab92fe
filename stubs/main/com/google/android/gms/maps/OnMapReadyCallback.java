// Stand-in for Google Maps' OnMapReadyCallback (see SupportMapFragment).
package com.google.android.gms.maps;

/**
 * Hears when a map can be used.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

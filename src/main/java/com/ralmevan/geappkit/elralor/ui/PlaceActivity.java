/*
 * Shows one place on a Google map. onCreate reads the place from the launching intent and asks the
 * map fragment for its map. onMapReady then adds a titled marker at the place's coordinates and
 * moves the camera there. The place field carries the data between these two steps. When the extra
 * is missing or yields null, the map still appears, but with no marker.
 */
package com.ralmevan.geappkit.elralor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.d_2;
import androidx.appcompat.app.ActionBar;

import co.ralmevan.auassistant.R;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import app.model.MapLocation;

import app.ui.base.BaseActivity;

public class PlaceActivity extends BaseActivity implements OnMapReadyCallback {

    // MARK: Fields

    public GoogleMap map;
    public MapLocation place;

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elralor_activity_place);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        final String placeJSON = getIntent().getStringExtra("com.ralmevan.geappkit.place");
        if (placeJSON != null) {
            // The extra string is passed to d_2.a and the result is cast to MapLocation. A null
            // result leaves place null, and onMapReady then skips the marker and camera move.
            place = (MapLocation) d_2.a(placeJSON, MapLocation.class);
        }
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // place is parsed before this call because onMapReady reads it.
        mapFragment.getMapAsync(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are added here; returning true only lets the menu be shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate. Tapping it finishes this
        // activity, which returns to whichever screen started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // MARK: Map Ready Callback

    @Override
    public void onMapReady(final GoogleMap map) {
        // Stored in a field so the map can be used after this callback returns.
        this.map = map;
        if (place != null) {
            final LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            final MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title(place.getName());
            map.addMarker(markerOptions);
            // move the camera to the place at zoom level 18
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18F));
        }
    }
}

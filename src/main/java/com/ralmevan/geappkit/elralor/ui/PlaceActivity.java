package com.ralmevan.geappkit.elralor.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.activity.result.d_2;

import co.ralmevan.auassistant.R;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import app.model.MapLocation;

import c7.c_2;

import e7.b_2;

import f.a_2;

import f1.o;

import base.BaseActivity;

import maps.ServiceLocator;

/**
 * Shows one place, passed as JSON in an intent extra, as a titled marker on a map.
 */
public class PlaceActivity extends BaseActivity implements c_2 {

    // MARK: Fields

    public o map;
    public MapLocation place;

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elralor_activity_place);
        a_2 supportActionBar = E();
        if (supportActionBar != null) {
            supportActionBar.q(true);
        }
        final String placeJSON = getIntent().getStringExtra("com.ralmevan.geappkit.place");
        // With no extra, place stays null, and the map then opens with no marker and no camera
        // move.
        if (placeJSON != null) {
            place = (MapLocation) d_2.a(placeJSON, MapLocation.class);
        }
        final SupportMapFragment mapFragment = (SupportMapFragment) A().H(R.id.map);
        // place is parsed before this call because the map callback g reads it.
        mapFragment.y0(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu is empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // MARK: Map Ready Callback

    @Override
    public void g(final o map) {
        // Kept even when place is null.
        this.map = map;
        if (place != null) {
            final LatLng latLng = new LatLng(place.getLatitude(), place.getLongitude());
            final b_2 markerOptions = new b_2();
            markerOptions.j = latLng;
            markerOptions.k = place.getName();
            map.a(markerOptions);
            // move the camera to the place at zoom level 18
            map.b(ServiceLocator.newLatLngZoom(latLng, 18F));
        }
    }
}

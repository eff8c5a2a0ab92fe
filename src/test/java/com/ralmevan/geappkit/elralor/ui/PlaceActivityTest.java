/*
 * Starts PlaceActivity with a place passed as JSON in an intent extra, then checks that the map
 * shows a marker with that place's name and latitude.
 */
package com.ralmevan.geappkit.elralor.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.model.MapLocation;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class PlaceActivityTest {

    @Rule
    public final AppRule appRule = new AppRule();

    @Test
    public void placeIsMarkedOnTheMap() {
        // As the listing screen's store row starts it.
        Intent intent = new Intent(appRule.application, PlaceActivity.class);
        // The extra key and the Gson form of MapLocation must match what PlaceActivity reads;
        // changing either side breaks this start.
        intent.putExtra("com.ralmevan.geappkit.place", new Gson().toJson(
                new MapLocation("Central pick-up point", "1 George St", -33.861, 151.21), MapLocation.class));
        PlaceActivity activity = Robolectric.buildActivity(PlaceActivity.class, intent).setup().get();
        // The map becomes ready asynchronously, so the test waits for the activity's map field
        // before reading its first marker.
        AppRule.await(() -> activity.map != null);

        MarkerOptions marker = activity.map.markers.get(0);
        assertEquals("Central pick-up point", marker.getTitle());
        // A delta of 0 demands the exact latitude after the value passes through JSON and into the
        // marker.
        assertEquals(-33.861, marker.getPosition().latitude, 0);
    }
}

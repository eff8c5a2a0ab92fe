package viewholders;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import model.ClassifiedActionResult;

/**
 * Marks the listing's location on the map of an address row and centres the map on it.
 */
public class AddressMapReadyCallback implements OnMapReadyCallback {
    public final AddressMapViewHolder viewHolder;
    public final ClassifiedActionResult classified;

    public AddressMapReadyCallback(AddressMapViewHolder viewHolder, ClassifiedActionResult classified) {
        this.viewHolder = viewHolder;
        this.classified = classified;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        LatLng latLng = new LatLng(classified.getLatitude(), classified.getLongitude());
        map.addMarker(new MarkerOptions().position(latLng).title(classified.getAddress()));
        // Street level, a little wider than the place screen's 18.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15F));
    }
}

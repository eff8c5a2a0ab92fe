package viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * The map of a listing's address. The listing screen puts mapFragment, made once per holder, into
 * the row's map_frame_layout.
 */
public class AddressMapViewHolder extends RecyclerView.ViewHolder {
    public SupportMapFragment mapFragment;

    public AddressMapViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_list_item_address_map, parent, false));
    }
}

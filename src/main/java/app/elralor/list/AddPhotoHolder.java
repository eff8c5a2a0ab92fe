package app.elralor.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * The cell before the photos of a listing that adds one; the caller handles the tap.
 */
public class AddPhotoHolder extends RecyclerView.ViewHolder {

    public AddPhotoHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_grid_item_add_photo, parent, false));
    }
}

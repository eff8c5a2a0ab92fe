package app.elralor.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A photo slot of a listing, with a button in its corner that removes the photo.
 */
public class PhotoHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public View removeButton;

    public PhotoHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.elralor_grid_item_photo, parent, false));
        this.imageView = (ImageView) this.itemView.findViewById(R.id.photo_image_view);
        this.removeButton = this.itemView.findViewById(R.id.photo_remove_button);
    }
}

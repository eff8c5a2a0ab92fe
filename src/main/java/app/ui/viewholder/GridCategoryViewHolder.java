/*
 * Row holder for a grid category cell from grid_item_category, holding one image and one name
 * label.
 */
package app.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

public class GridCategoryViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView name;
    public ImageView imageView;
    public TextView nameTextView;

    public GridCategoryViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.grid_item_category, parent, false));

        image = (ImageView) itemView.findViewById(R.id.grid_category_image_view);
        name = (TextView) itemView.findViewById(R.id.grid_category_name_text_view);
        // imageView and nameTextView are second names for the same two views, so either pair can
        // be used.
        imageView = image;
        nameTextView = name;
    }
}

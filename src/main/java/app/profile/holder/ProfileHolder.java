/*
 * Inflates a menu row and keeps its icon and title views. bind sets both views on each use, so a
 * recycled row shows nothing left from its previous entry.
 */
package app.profile.holder;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * An entry of a profile menu: an icon and a title.
 */
public class ProfileHolder extends RecyclerView.ViewHolder {
    public ImageView iconImageView;
    public TextView titleTextView;

    public ProfileHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_profile, parent, false));

        iconImageView = (ImageView) itemView.findViewById(R.id.profile_icon_image_view);
        titleTextView = (TextView) itemView.findViewById(R.id.profile_title_text_view);
    }

    /**
     * A null icon clears the image, as setImageDrawable allows.
     */
    public void bind(Drawable icon, String title) {
        iconImageView.setImageDrawable(icon);
        titleTextView.setText(title);
    }
}

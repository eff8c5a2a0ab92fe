/*
 * Inflates a listing card once and looks up its six views. It has no bind method, so the screen
 * using it sets the photo, the texts and the seller avatar itself on each reuse.
 */
package listingui;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

/**
 * A listing card in the home feed: photo, title, price, location and seller. The home screen
 * fills it.
 */
public class ListingViewHolder extends RecyclerView.ViewHolder {
    /**
     * thumbnail is the listing photo and avatar is the seller's picture. Both are image views, so
     * swapping them by mistake would not raise an error.
     */
    public ImageView thumbnail;
    public TextView title;
    public TextView price;
    public TextView location;
    public ImageView avatar;
    public TextView username;

    public ListingViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_listing, parent, false));

        // findViewById returns null when the layout lacks an id, and the failure would only
        // surface later, when that field is first used.
        thumbnail = (ImageView) itemView.findViewById(R.id.listing_image_view);
        title = (TextView) itemView.findViewById(R.id.listing_title_text_view);
        price = (TextView) itemView.findViewById(R.id.listing_price_text_view);
        location = (TextView) itemView.findViewById(R.id.listing_location_text_view);
        avatar = (ImageView) itemView.findViewById(R.id.listing_user_image_view);
        username = (TextView) itemView.findViewById(R.id.listing_username_text_view);
    }
}

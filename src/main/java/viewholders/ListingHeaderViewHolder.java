/*
 * Inflates the listing header row and looks up its photo pager, page indicator and three text
 * views once, when the holder is created.
 */
package viewholders;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import co.ralmevan.auassistant.R;

import me.relex.circleindicator.CircleIndicator;

/**
 * The top of a listing: its photos with a page indicator, title, price and date/views line. The
 * listing screen fills it.
 */
public class ListingHeaderViewHolder extends RecyclerView.ViewHolder {
    /**
     * viewPager and pageIndicator are looked up independently; nothing here connects them.
     */
    public ViewPager viewPager;
    public CircleIndicator pageIndicator;
    public TextView titleTextView;
    public TextView priceTextView;
    public TextView infoTextView;

    public ListingHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false since RecyclerView attaches the item view itself.
        super(inflater.inflate(R.layout.elralor_list_item_listing_header, parent, false));

        // A mismatched widget type in the layout throws ClassCastException here; a missing id
        // leaves the field null.
        viewPager = (ViewPager) itemView.findViewById(R.id.listing_header_view_pager);
        pageIndicator = (CircleIndicator) itemView.findViewById(R.id.listing_header_page_indicator);
        titleTextView = (TextView) itemView.findViewById(R.id.listing_header_title_text_view);
        priceTextView = (TextView) itemView.findViewById(R.id.listing_header_price_text_view);
        infoTextView = (TextView) itemView.findViewById(R.id.listing_header_info_text_view);
    }
}

/*
 * Shows one classified listing in a list row. The constructor looks up the row's views once, and
 * bind fills them from a Classified. Images are loaded through ImageLoader as Picasso requests
 * tagged with the Application. The status value chooses between a status overlay and a promotion
 * badge. Price and date text come from PriceFormatter and DateFormatter.
 */
package app.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.broadcast.AppHolder;
import t4.ChatListingStatus;
import model.Classified;
import app.util.DateFormatter;
import app.image.ImageLoader;
import app.util.PriceFormatter;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

public class ClassifiedViewHolder extends RecyclerView.ViewHolder {
    public ImageView image;
    public TextView title;
    public TextView price;
    public ImageView promotingImage;
    public TextView date;
    public Button userButton;
    public ImageView userImage;
    public TextView username;
    public ViewGroup statusLayout;
    public TextView statusText;

    public ClassifiedViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.list_item_classified, parent, false));

        image = (ImageView) itemView.findViewById(R.id.classified_image_view);
        title = (TextView) itemView.findViewById(R.id.classified_title_text_view);
        price = (TextView) itemView.findViewById(R.id.classified_price_text_view);
        promotingImage = (ImageView) itemView.findViewById(R.id.classified_promoting_image_view);
        date = (TextView) itemView.findViewById(R.id.classified_date_text_view);
        userButton = (Button) itemView.findViewById(R.id.classified_user_button);
        userImage = (ImageView) itemView.findViewById(R.id.classified_user_image_view);
        username = (TextView) itemView.findViewById(R.id.classified_username_text_view);
        statusLayout = (ViewGroup) itemView.findViewById(R.id.classified_status_layout);
        statusText = (TextView) itemView.findViewById(R.id.classified_status_text_view);
    }

    /**
     * Every view is set on each call, empty cases included, because a recycled holder shows the
     * previous listing until overwritten.
     */
    public void bind(Classified classified) {
        String imageUrl = classified.getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator request = ImageLoader.load(imageUrl,
                    R.drawable.ic_elralor_listing_thumbnail_placeholder,
                    R.drawable.ic_elralor_listing_thumbnail_placeholder);
            // Tagging with the Application groups all these row requests under one tag, which
            // Picasso can pause or cancel together.
            request.tag(AppHolder.getInstance().application);
            request.into(image, null);
        } else {
            image.setImageResource(R.drawable.ic_elralor_listing_thumbnail_placeholder);
        }

        // A listing has one status, so it shows the overlay or the badge, never both. Statuses
        // outside both sets hide both.
        if (classified.getStatus() == ChatListingStatus.ChatListingStatusPending.getValue() ||
                classified.getStatus() == ChatListingStatus.ChatListingStatusReserved.getValue() ||
                classified.getStatus() == ChatListingStatus.ChatListingStatusArchived.getValue()) {
            statusText.setText(classified.getStatusText());
            statusLayout.setVisibility(View.VISIBLE);
            promotingImage.setVisibility(View.INVISIBLE);
        } else {
            statusText.setText(null);
            // INVISIBLE rather than GONE keeps the space, so the row layout does not shift with
            // status.
            statusLayout.setVisibility(View.INVISIBLE);
            if (classified.getStatus() == ChatListingStatus.ChatListingStatusBumping.getValue() ||
                    classified.getStatus() == ChatListingStatus.ChatListingStatusSpotlighting.getValue() ||
                    classified.getStatus() == ChatListingStatus.ChatListingStatusPromoting.getValue()) {
                promotingImage.setVisibility(View.VISIBLE);
            } else {
                promotingImage.setVisibility(View.INVISIBLE);
            }
        }

        title.setText(classified.getTitle());

        String priceText = PriceFormatter.formatPrice(classified.getPrice());
        // Currency and price are joined with no separator. If getCurrency returns "$" and
        // formatPrice returns "1,200", the row shows "$1,200".
        String priceDisplay = String.format(Locale.US, "%s%s", classified.getCurrency(), priceText);
        price.setText(priceDisplay);

        String listingDate = DateFormatter.formatDate(classified.getDate());
        date.setText(listingDate);

        // getUser and getAvatar are dereferenced directly, so a Classified passed here needs both
        // to be non-null.
        username.setText(classified.getUser().getUsername());

        String avatarUrl = classified.getUser().getAvatar().getUrl();
        if (!TextUtils.isEmpty(avatarUrl)) {
            RequestCreator request = ImageLoader.load(avatarUrl,
                    R.drawable.ic_elralor_profile_avatar_placeholder,
                    R.drawable.ic_elralor_profile_avatar_placeholder);
            // Avatars appear without Picasso's fade-in, unlike the listing image above.
            request.noFade();
            request.tag(AppHolder.getInstance().application);
            request.into(userImage, null);
        } else {
            userImage.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
        }
    }
}

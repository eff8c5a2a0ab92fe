/*
 * Binds an incoming listing card below the sender's avatar, which the base holder sets. The
 * listing picture loads through the image loader with the listing placeholder, then the title,
 * price and date are written from message.listing. Each bind sets every listing view, so a
 * recycled row keeps nothing from its previous message.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import app.image.ImageLoader;
import com.squareup.picasso.RequestCreator;

import java.util.Locale;

import app.broadcast.AppHolder;

import app.data.PlaceholderStore;

import t4.ChatMessage;

import app.util.ResourceUtils;

import app.util.PriceFormatter;

import app.util.DateFormatter;

public class ChatIncomingListingMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public ImageView imageView;
    public TextView titleTextView;
    public TextView priceTextView;
    public TextView dateTextView;

    public ChatIncomingListingMessageViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.listing_image_view);
        titleTextView = itemView.findViewById(R.id.listing_title_text_view);
        priceTextView = itemView.findViewById(R.id.listing_price_text_view);
        dateTextView = itemView.findViewById(R.id.listing_date_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        // The listing placeholder, not the avatar one, fills the picture while loading, on a
        // failed load, and when the URL is null or empty.
        Drawable placeholderDrawable = PlaceholderStore.getInstance().getListingPlaceholder();
        String listingImageUrl = message.listing.getImageUrl();
        if (!TextUtils.isEmpty(listingImageUrl)) {
            RequestCreator request = ImageLoader.getInstance().load(listingImageUrl);
            request.placeholder(placeholderDrawable);
            request.error(placeholderDrawable);
            request.tag(AppHolder.getInstance().application);
            request.into(imageView, null);
        } else {
            imageView.setImageDrawable(placeholderDrawable);
        }

        titleTextView.setText(message.listing.getTitle());
        priceTextView.setTextColor(ResourceUtils.getColor(R.color.colorPrimary));

        String price = PriceFormatter.format(message.listing.getPrice());
        // Currency and formatted price are joined with no separator, so a currency of "USD" and a
        // formatted "250" read "USD250". A null currency prints as "null".
        String priceText = String.format(Locale.US, "%s%s", message.listing.getCurrency(), price);
        priceTextView.setText(priceText);

        dateTextView.setText(DateFormatter.format(message.listing.getDate()));
    }

}

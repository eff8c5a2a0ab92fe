/*
 * Binds an incoming offer card. After the base holder sets the sender's avatar, it writes
 * message.offer's description and a price made of the offer's currency followed directly by its
 * formatted amount.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.view.View;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import java.util.Locale;

import t4.ChatMessage;

import app.util.PriceFormatter;

public class ChatIncomingListingOfferMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public TextView descriptionTextView;
    public TextView priceTextView;

    public ChatIncomingListingOfferMessageViewHolder(View itemView) {
        super(itemView);
        descriptionTextView = itemView.findViewById(R.id.listing_offer_description_text_view);
        priceTextView = itemView.findViewById(R.id.listing_offer_price_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        descriptionTextView.setText(message.offer.getDescription());

        String price = PriceFormatter.format(message.offer.getPrice());
        // With no separator, currency "EUR" and formatted "90" read "EUR90".
        String priceText = String.format(Locale.US, "%s%s", message.offer.getCurrency(), price);
        priceTextView.setText(priceText);
    }

}

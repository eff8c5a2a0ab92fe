/*
 * Binds an incoming viewing card. After the base holder sets the sender's avatar, it shows
 * message.viewing's description and its date formatted on a 12-hour clock.
 */
package com.ralmevan.geappkit.webchatkit.ui.view;

import android.view.View;
import android.widget.TextView;

import co.ralmevan.auassistant.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import t4.ChatMessage;

public class ChatIncomingListingViewingMessageViewHolder extends ChatBaseIncomingMessageViewHolder {

    public TextView descriptionTextView;
    public TextView dateTextView;

    public ChatIncomingListingViewingMessageViewHolder(View itemView) {
        super(itemView);
        descriptionTextView = itemView.findViewById(R.id.listing_viewing_description_text_view);
        dateTextView = itemView.findViewById(R.id.listing_viewing_date_text_view);
    }

    @Override
    public void onBind(ChatMessage message) {
        super.onBind(message);

        descriptionTextView.setText(message.viewing.getDescription());

        Date viewingDate = message.viewing.getDate();
        // A null viewing date leaves the text empty, which clears any date left from a recycled
        // row. The "hh:mm a" part renders 14:30 as "02:30 PM".
        String date = "";
        if (viewingDate != null) {
            date = new SimpleDateFormat("yyyy-MM-dd hh:mm a", Locale.US).format(viewingDate);
        }
        dateTextView.setText(date);
    }

}

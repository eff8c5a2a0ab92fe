package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

/**
 * Confirm button of the accept-offer dialog.
 */
public class ChatAcceptOfferListener extends ChatOfferStatusListener {
    public ChatAcceptOfferListener(ChatActivity activity) {
        super(activity, "mark-as-accepted");
    }
}

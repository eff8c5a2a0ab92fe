package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

/**
 * Confirm button of the decline-offer dialog.
 */
public class ChatDeclineOfferListener extends ChatOfferStatusListener {
    public ChatDeclineOfferListener(ChatActivity activity) {
        super(activity, "mark-as-declined");
    }
}

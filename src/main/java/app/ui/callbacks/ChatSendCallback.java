/*
 * Handles the reply to an offer request in a chat. On success the returned offer is posted into
 * the conversation, cached and confirmed with a toast; on error the activity's shared handler
 * reports it.
 */
package app.ui.callbacks;

import android.widget.Toast;

import co.ralmevan.auassistant.R;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import model.ChatOffer;

public class ChatSendCallback implements ResultCallback {
    private final ChatActivity activity;

    public ChatSendCallback(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        // The success value must be a ChatOffer, or this cast throws.
        ChatOffer offer = (ChatOffer)value;
        ChatActivity.sendOfferMessage(activity, offer);
        ChatActivity.cacheOfferMessage(activity, offer);
        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(ApiResult result) {
        activity.handleResponseError(result);
    }
}

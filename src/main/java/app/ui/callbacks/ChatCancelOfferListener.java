/*
 * Sends a cancel request for the chat's current offer when the user confirms a dialog, then feeds
 * the server's reply back into the chat. onClick builds a POST to the offer's mark-as-canceled
 * endpoint and enqueues it on the shared ApiClient's HTTP client. ModelLoadCallback then hands the
 * result to an inline ResultCallback, which takes the same steps as ChatSendCallback.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import api.callbacks.ApiClient;
import api.callbacks.ModelLoadCallback;
import model.ChatOffer;
import app.request.RequestTemplates;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ChatCancelOfferListener implements DialogInterface.OnClickListener {
    /**
     * Source of the offer id, and the target of every success and error step.
     */
    private final ChatActivity chatActivity;

    public ChatCancelOfferListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    // User is confirming to cancel the offer.
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient apiClient = ApiClient.getInstance();
        // Read at click time, so the offer that is current when the user confirms is the one
        // canceled.
        int offerId = chatActivity.listingOffer.id;
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ChatOffer offer = (ChatOffer) result;
                ChatActivity.sendOfferMessage(chatActivity, offer);
                ChatActivity.cacheOfferMessage(chatActivity, offer);
                Toast.makeText(chatActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ApiResult result) {
                chatActivity.handleResponseError(result);
            }
        };
        // empty form body for the POST request
        FormBody body = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder url = new StringBuilder();
        androidx.fragment.app.a1_2.j(url, "https://classifieds.example");
        // Locale.US keeps the id in ASCII digits whatever the device locale; an id of 42 gives
        // /api/v2/listing-offer/42/mark-as-canceled/.
        Request request = RequestTemplates.build(Locale.US, "/api/v2/listing-offer/%d/mark-as-canceled/", new Object[]{offerId}, url,
                requestBuilder, "POST", body);
        Call call = apiClient.client.newCall(request);
        ModelLoadCallback modelCallback = new ModelLoadCallback(apiClient, callback);
        // enqueue is asynchronous, so onClick returns at once and the result arrives later through
        // the callback.
        call.enqueue(modelCallback);
    }
}

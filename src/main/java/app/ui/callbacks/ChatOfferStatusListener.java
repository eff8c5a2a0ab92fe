package app.ui.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import app.network.ResultCallback;
import app.network.ApiResult;
import app.request.RequestTemplates;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import api.callbacks.ApiClient;
import api.callbacks.ModelLoadCallback;
import model.ChatOffer;

import java.util.Locale;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Confirm button of a dialog that answers the current listing offer: it posts to the offer's
 * status endpoint (e.g. "mark-as-accepted"). On success the returned offer is sent, cached and
 * acknowledged with a toast, as when an offer is cancelled.
 */
public class ChatOfferStatusListener implements DialogInterface.OnClickListener {
    private final ChatActivity chatActivity;
    private final String action;

    public ChatOfferStatusListener(ChatActivity activity, String action) {
        this.chatActivity = activity;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient apiClient = ApiClient.getInstance();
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
        // e.g. offer 42 and "mark-as-accepted" give /api/v2/listing-offer/42/mark-as-accepted/.
        StringBuilder url = new StringBuilder("https://classifieds.example");
        Request request = RequestTemplates.buildWithMethod(Locale.US, "/api/v2/listing-offer/%d/%s/",
                new Object[]{offerId, action}, url, new Request.Builder(), "POST", new FormBody.Builder().build());
        apiClient.client.newCall(request).enqueue(new ModelLoadCallback(apiClient, callback));
    }
}

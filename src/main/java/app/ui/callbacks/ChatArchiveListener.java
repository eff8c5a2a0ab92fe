package app.ui.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import api.callbacks.ApiClient;
import app.data.ListingRepository;
import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

/**
 * Confirm button of the chat's archive dialog: marks the listing archived. On success the listing
 * is fetched again, which stores it in the chat cache and so redraws the chat's listing header.
 */
public class ChatArchiveListener implements DialogInterface.OnClickListener {
    private final ChatActivity chatActivity;

    public ChatArchiveListener(ChatActivity activity) {
        this.chatActivity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final int listingId = chatActivity.listingId;
        ApiClient.getInstance().archiveClassified(listingId, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(chatActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
                ListingRepository.getInstance().fetchListing(listingId);
            }

            @Override
            public void onError(ApiResult result) {
                chatActivity.handleResponseError(result);
            }
        });
    }
}

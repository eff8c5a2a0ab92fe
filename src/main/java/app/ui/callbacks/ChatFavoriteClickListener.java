/*
 * Dialog button listener that asks the API client to block the chat activity's current user. When
 * the server answers true, the user is marked blocked, saved through the chat DAO and the options
 * menu rebuilt; errors go to the activity's error handling.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import api.callbacks.ApiClient;
import app.chat.db.ChatDao;
import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.ChatActivity;

public class ChatFavoriteClickListener implements DialogInterface.OnClickListener {
    public final ChatActivity activity;

    public ChatFavoriteClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().blockUser(activity.chatUser.getUserId(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A false result leaves local state untouched; the cast unboxes, so the
                        // result must be a non-null Boolean.
                        if ((boolean) result) {
                            activity.chatUser.setBlocked(true);
                            ChatDao.getInstance().saveUser(activity.chatUser);
                            activity.invalidateOptionsMenu();
                        }
                    }

                    @Override
                    public void onError(ApiResult error) {
                        activity.handleResponseError(error);
                    }
                });
    }
}

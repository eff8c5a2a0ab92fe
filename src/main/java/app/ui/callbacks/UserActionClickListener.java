/*
 * Dialog button listener that sends the user activity's userId to the API client's blockUser call.
 * When the server returns false, the loaded user is marked unblocked and the options menu rebuilt
 * to reflect it. A true result changes nothing, and errors go to the activity's error handling.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import api.callbacks.ApiClient;
import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.UserActivity;

public class UserActionClickListener implements DialogInterface.OnClickListener {
    public final UserActivity activity;

    public UserActionClickListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().blockUser(activity.userId,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (!(boolean) result) {
                            activity.user.unblock();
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

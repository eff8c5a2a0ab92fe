package common;

import android.content.DialogInterface;

import api.callbacks.ApiClient;
import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.UserActivity;
import com.ralmevan.geclassifiedkit.ui.UserLoadCallback;

/**
 * Confirm button of the block dialog on a user's page. The server toggles the block and answers
 * with the new state; when the user is now blocked, the profile is loaded again, so the page and
 * its menu show the block.
 */
public class BlockUserListener implements DialogInterface.OnClickListener {
    public final UserActivity activity;

    public BlockUserListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().blockUser(activity.userId,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if ((boolean) result) {
                            ApiClient.getInstance().getUserProfile(activity.userId, new UserLoadCallback(activity));
                        }
                    }

                    @Override
                    public void onError(ApiResult error) {
                        activity.handleResponseError(error);
                    }
                });
    }
}

package com.ralmevan.geclassifiedkit.ui;

import api.callbacks.ApiClient;
import app.network.ApiResult;
import app.network.ResultCallback;

/**
 * Result of following or unfollowing from a user's page. The server toggles the followship, so
 * the profile is loaded again to show the new state and counts.
 */
public class FollowUserCallback implements ResultCallback {

    public final UserActivity activity;

    public FollowUserCallback(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        ApiClient.getInstance().getUserProfile(activity.userId, new UserLoadCallback(activity));
    }

    @Override
    public void onError(ApiResult result) {
        activity.handleResponseError(result);
    }
}

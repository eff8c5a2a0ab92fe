package com.ralmevan.geclassifiedkit.ui;

import android.content.DialogInterface;

import api.callbacks.ApiClient;

/**
 * Confirm button of the unfollow dialog. Following is a toggle on the server, so this sends the
 * same request as following.
 */
public class UnfollowClickListener implements DialogInterface.OnClickListener {

    public final UserActivity activity;

    public UnfollowClickListener(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient.getInstance().followUser(activity.user.getId(), new FollowUserCallback(activity));
    }
}

/*
 * Handles the profile request started by UserActivity. The returned ProductModel becomes the
 * activity's user, and its name and avatar URL are pushed to ChatStore.
 */
package com.ralmevan.geclassifiedkit.ui;

import app.chat2.ChatStore;

import model.ProductModel;

import app.network.ApiResult;
import app.network.ResultCallback;

public class UserLoadCallback implements ResultCallback {

    public final UserActivity activity;

    public UserLoadCallback(UserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        this.activity.user = (ProductModel) result;
        ChatStore.getInstance().updateUserProfile(this.activity.user.getId(), this.activity.user.getName(), this.activity.user.getAvatar().getUrl());
        // Positions 0 to 2 are the header, rating and follow rows; the spacer and the classifieds
        // stay as they are.
        this.activity.recyclerView.getAdapter().notifyItemRangeChanged(0, 3);
        // onCreateOptionsMenu adds nothing while user is null, so the menu is rebuilt once the
        // profile is in place.
        this.activity.invalidateOptionsMenu();
    }

    @Override
    public void onError(ApiResult result) {
        this.activity.handleResponseError(result);
    }

}

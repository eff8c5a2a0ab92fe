/*
 * Receives the loaded topic for TopicActivity. On success it stores the same Notice in both
 * topicDetail and notice and rebinds the first row, and it rebuilds the options menu only for a
 * logged-in account; errors go to handleResponseError.
 */
package com.ralmevan.geclassifiedkit.ui;

import app.network.ApiResult;
import app.network.ResultCallback;

import account.AccountStore;

import model.Notice;

public class TopicLoadCallback implements ResultCallback {

    public final TopicActivity activity;

    public TopicLoadCallback(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        Notice topic = (Notice) result;
        this.activity.topicDetail = topic;
        this.activity.notice = topic;

        this.activity.recyclerView.getAdapter().notifyItemRangeChanged(0, 1);
        if (AccountStore.getInstance().isLoggedIn()) {
            this.activity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onError(ApiResult result) {
        this.activity.handleResponseError(result);
    }

}

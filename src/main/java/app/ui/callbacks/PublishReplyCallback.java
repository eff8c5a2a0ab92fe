/*
 * On success, returns the published Reply to the calling activity as JSON with RESULT_OK and
 * finishes. On error, hides the activity's progress and lets the activity handle the error.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.PublishReplyActivity;
import com.google.gson.Gson;

import model.Reply;

public class PublishReplyCallback implements ResultCallback {

    public final PublishReplyActivity activity;

    public PublishReplyCallback(PublishReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        Reply reply = (Reply) object;

        // hand the published reply back to the caller as JSON
        Intent intent = new Intent();
        intent.putExtra("co.ralmevan.assistant.reply", new Gson().toJson(reply, Reply.class));
        // The success path does not call showProgress(false); the activity is finished instead.
        // The result is set before finish so the caller receives it.
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}

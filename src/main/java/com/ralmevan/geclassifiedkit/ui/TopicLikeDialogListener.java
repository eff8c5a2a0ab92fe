/*
 * Sends a like request for the topic shown in TopicActivity when a dialog button is pressed, then
 * updates the screen from the answer. The request is a POST with an empty form body to a path
 * built from the topic id. OkHttp runs it asynchronously, and LikedStatusCallback hands the
 * outcome to the ResultCallback defined here. A true result flips the local like state and rebinds
 * the first row, false shows a failure toast, and errors go to the activity's handleResponseError.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.fragment.app.a1_2;

import api.callbacks.ApiClient;
import api.callbacks.LikedStatusCallback;

import co.ralmevan.auassistant.R;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import app.network.ApiResult;
import app.network.ResultCallback;

import app.request.RequestTemplates;

import java.util.Locale;

public class TopicLikeDialogListener implements DialogInterface.OnClickListener {

    public final TopicActivity activity;

    public TopicLikeDialogListener(TopicActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ApiClient apiClient = ApiClient.getInstance();
        // The id is read once, when the button is pressed, so the request targets the topic that
        // was loaded at that moment.
        int topicId = this.activity.topicDetail.getId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result is unboxed from Boolean, so a null result would throw
                // NullPointerException here.
                boolean succeed = (Boolean) result;
                if (succeed) {
                    // The local like state is flipped only after the server reports success, so it
                    // stays in step with the server; row 0 is then rebound to show it.
                    TopicLikeDialogListener.this.activity.topicDetail.toggleLike();
                    TopicLikeDialogListener.this.activity.recyclerView.getAdapter().notifyItemRangeChanged(0, 1);
                    Toast.makeText(TopicLikeDialogListener.this.activity, R.string.succeed, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(TopicLikeDialogListener.this.activity, R.string.failed, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(ApiResult result) {
                TopicLikeDialogListener.this.activity.handleResponseError(result);
            }
        };
        // The POST carries an empty form-encoded body: the request needs a body but sends no
        // fields.
        FormBody body = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://classifieds.example");
        // With Locale.US the %d in the path template takes the topic id in ASCII digits; for id 42
        // the path reads /api/v2/topic/42/likes/.
        Request request = RequestTemplates.buildRequest(Locale.US, "/api/v2/topic/%d/likes/", new Object[]{topicId}, urlBuilder, requestBuilder, "POST", body);
        Call call = apiClient.client.newCall(request);
        LikedStatusCallback handler = new LikedStatusCallback(apiClient, callback);
        call.enqueue(handler);
    }
}

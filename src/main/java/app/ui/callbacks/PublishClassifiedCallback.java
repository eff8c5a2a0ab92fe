/*
 * Completes publishing a classified. On success, it hides progress, shows a toast, sends a local
 * publish-succeeded broadcast, returns the server's ClassifiedActionResult to the calling activity
 * as JSON with RESULT_OK, and finishes. On error, it hides progress and passes the error to the
 * activity.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.broadcast.ReceiverRegistry;
import app.network.ApiResult;
import app.network.ResultCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;
import com.google.gson.Gson;

import model.ClassifiedActionResult;

public class PublishClassifiedCallback implements ResultCallback {

    public final PublishClassifiedActivity activity;

    public PublishClassifiedCallback(PublishClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        ClassifiedActionResult classified = (ClassifiedActionResult) object;

        activity.showProgress(false);
        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("kPublishClassifiedSucceedNotification");
        Application application = ReceiverRegistry.getInstance().application;
        // If no Application is registered, the broadcast is skipped, but the result is still
        // returned to the caller.
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }

        // hand the published classified back to the caller as JSON
        Intent data = new Intent();
        // Gson serializes the result with its declared class, so the caller reads the extra back
        // as a ClassifiedActionResult.
        data.putExtra("co.ralmevan.assistant.classified",
                new Gson().toJson(classified, ClassifiedActionResult.class));
        // setResult must come before finish for the result to reach the caller.
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}

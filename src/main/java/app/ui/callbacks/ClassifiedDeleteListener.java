/*
 * Deletes the classified shown by ClassifiedActivity when the dialog button is clicked. The click
 * turns on the activity's loading state and then enqueues an asynchronous HTTP DELETE for the
 * classified's id on the shared OkHttp client. EmailResultCallback2 wraps a ResultCallback that
 * reports the outcome. On success, loading is cleared, a toast is shown, a local broadcast
 * announces the deleted id, and the activity finishes. On error, loading is cleared and the
 * activity handles the error.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.callbacks.ApiClient;
import api.callbacks.EmptyResultCallback2;
import app.broadcast.ReceiverRegistry;
import app.network.ApiResult;
import app.network.ResultCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.Request;

public class ClassifiedDeleteListener implements DialogInterface.OnClickListener {

    public final ClassifiedActivity activity;

    public ClassifiedDeleteListener(ClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setLoading(true);
        ApiClient api = ApiClient.getInstance();
        int id = activity.classified.getId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                String result = (String) object;

                activity.setLoading(false);
                Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();
                // The id is read from the activity again at response time instead of reusing the
                // id captured for the URL.
                int classifiedId = activity.classified.getId();
                Intent intent = new Intent("kDeleteClassifiedSucceedNotification");
                intent.putExtra("co.ralmevan.assistant.classified_id", classifiedId);
                Application application = ReceiverRegistry.getInstance().application;
                // If no Application is registered, the broadcast is skipped, but the activity
                // still finishes.
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }

                activity.finish();
            }

            @Override
            public void onError(ApiResult error) {
                activity.setLoading(false);
                activity.handleResponseError(error);
            }
        };

        // DELETE request for the classified
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder builder = new StringBuilder();
        androidx.fragment.app.a1_2.j(builder, "https://service.example");
        // Locale.US makes %d produce ASCII digits. For example, id 42 gives the path
        // /api/v10/classifieds/42/.
        requestBuilder.url(builder.append(String.format(Locale.US, "/api/v10/classifieds/%d/", Integer.valueOf(id))).toString());
        requestBuilder.delete();
        Request request = requestBuilder.build();
        Call call = api.client.newCall(request);
        EmptyResultCallback2 responseCallback = new EmptyResultCallback2(api, callback);
        // enqueue runs the request off the calling thread, so onClick returns at once with the
        // loading state still shown.
        call.enqueue(responseCallback);
    }
}

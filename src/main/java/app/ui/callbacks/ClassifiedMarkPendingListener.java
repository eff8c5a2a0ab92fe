/*
 * Marks the activity's classified as pending on the server when the dialog button is clicked. The
 * click turns on loading and enqueues a POST with an empty form body for the classified's id.
 * ResponseHandlerSecondary wraps a ResultCallback that receives a ClassifiedActionResult. On
 * success, the returned status and status detail are copied into both the simple and the full
 * classified held by the activity. A status-changed local broadcast is then sent and the activity
 * finishes. On error, loading is cleared and the error goes to the activity.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import api.callbacks.ApiClient;
import api.callbacks.ResponseHandlerSecondary;
import app.broadcast.ReceiverRegistry;
import app.network.ApiResult;
import app.network.ResultCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import model.ClassifiedActionResult;
import event.ClassifiedIntents;

import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ClassifiedMarkPendingListener implements DialogInterface.OnClickListener {

    public final ClassifiedActivity activity;

    public ClassifiedMarkPendingListener(ClassifiedActivity activity) {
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
                ClassifiedActionResult result = (ClassifiedActionResult) object;

                activity.setLoading(false);
                Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();
                // Both copies are updated so the summary and the full record hold the same server
                // status.
                activity.simpleClassified.updateStatus(result.getStatus(), result.getStatusDetail());
                activity.classified.updateStatus(result.getStatus(), result.getStatusDetail());

                // The broadcast uses the id from the server result, not the id used to build the
                // request.
                Intent intent = ClassifiedIntents.statusChangedIntent(
                        result.getId(),
                        result.getStatus(),
                        result.getStatusDetail());

                Application application = ReceiverRegistry.getInstance().application;
                // If no Application is registered, no broadcast is sent, though the activity still
                // finishes.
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

        // POST with an empty form body
        // A form body with no fields, so the POST still carries a body.
        FormBody body = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder builder = new StringBuilder();
        androidx.fragment.app.a1_2.j(builder, "https://service.example");
        // Locale.US, the path format with its %d, the id, both builders, the method name and the
        // empty body all go into one call that returns the finished Request.
        Request request = ab.b_2.k(Locale.US, "/api/v10/classified/%d/mark-as-pending/", new Object[]{id}, builder,
                requestBuilder, "POST", body);
        Call call = api.client.newCall(request);
        ResponseHandlerSecondary responseCallback = new ResponseHandlerSecondary(api, callback);
        // The response comes back later through the enqueued handler, so onClick returns at once
        // with loading still shown.
        call.enqueue(responseCallback);
    }
}

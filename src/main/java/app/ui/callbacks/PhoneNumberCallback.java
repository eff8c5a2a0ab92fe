/*
 * Continues after the server accepts a phone number. It hides the loading indicator and opens
 * PhoneVerifyActivity for result with request code 0, passing the number given to the constructor
 * and the activity's saveToProfile flag. On error it hides the indicator and defers to the
 * activity's handler.
 */
package app.ui.callbacks;

import android.content.Intent;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.PhoneNumberActivity;
import com.ralmevan.geclassifiedkit.ui.PhoneVerifyActivity;

public class PhoneNumberCallback implements ResultCallback {
    private final PhoneNumberActivity activity;
    /**
     * The number forwarded to the verify screen; the server's reply does not supply it.
     */
    private final String phoneNumber;

    public PhoneNumberCallback(PhoneNumberActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onSuccess(Object value) {
        String message = (String)value;

        activity.showLoading(false);

        Intent intent = new Intent(activity, PhoneVerifyActivity.class);
        intent.putExtra("co.ralmevan.assistant.phone_number", phoneNumber);
        intent.putExtra("co.ralmevan.assistant.save_to_profile", activity.saveToProfile);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onError(ApiResult result) {
        activity.showLoading(false);
        activity.handleResponseError(result);
    }
}

/*
 * Reacts to a verification-code request. On success the loading indicator is hidden and the
 * activity's countdown started; on error the indicator is hidden and the error passed to the
 * activity's handler.
 */
package app.ui.callbacks;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.PhoneVerifyActivity;

public class PhoneVerifyCallback implements ResultCallback {
    private final PhoneVerifyActivity activity;

    public PhoneVerifyCallback(PhoneVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        String message = (String)value;

        activity.showLoading(false);

        activity.startCountdown();
    }

    @Override
    public void onError(ApiResult result) {
        activity.showLoading(false);
        activity.handleResponseError(result);
    }
}

/*
 * Handles a request to send a verification email. On success it hides progress and starts the
 * activity's resend countdown; on error it hides progress and passes the error on.
 */
package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;
import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;

public class EmailVerifyRequestCallback implements ResultCallback {
    public final EmailVerifyActivity activity;

    public EmailVerifyRequestCallback(EmailVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The result is only cast to String; its value is not used.
        String ignore = (String) result;

        activity.showProgress(false);

        // Restarts the resend countdown only after progress is hidden.
        EmailVerifyActivity.startResendCountdown(this.activity);
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);

        activity.handleResponseError(error);
    }
}

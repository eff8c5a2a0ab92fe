/*
 * Handles the result of an email verification confirm. On success it hides progress, stores the
 * updated account, shows a success toast and closes the activity; on error it hides progress and
 * passes the error to the activity's handler.
 */
package app.ui.callbacks;

import android.widget.Toast;

import account.AccountStore;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;
import co.ralmevan.auassistant.R;
import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;

public class EmailVerifyConfirmCallback implements ResultCallback {
    public final EmailVerifyActivity activity;

    public EmailVerifyConfirmCallback(EmailVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The success value must be an AccountModel; the cast is unchecked.
        AccountModel account = (AccountModel) result;

        activity.showProgress(false);

        AccountStore.getInstance().updateAccount(account);

        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();

        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);

        activity.handleResponseError(error);
    }
}

/*
 * Handles the result of a login request made from the account activity. It first hides the loading
 * state, then either opens the register activity with the token and ids given at construction, or
 * stores the returned account and token on the activity. Errors also hide loading and go to the
 * activity's shared error handling.
 */
package app.ui.callbacks;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import api.auth.LoginResponse;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;
import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;
import com.ralmevan.geclassifiedkit.ui.FacebookRegisterActivity;

public class AccountLoginCallback implements ResultCallback {
    public final AccountActivity activity;
    public final String accessToken;
    public final String facebookId;
    public final String facebookEmail;

    public AccountLoginCallback(AccountActivity activity, String accessToken, String facebookId, String facebookEmail) {
        this.activity = activity;
        this.accessToken = accessToken;
        this.facebookId = facebookId;
        this.facebookEmail = facebookEmail;
    }

    @Override
    public void onSuccess(Object result) {
        // The cast is unchecked, so the request must deliver a LoginResponse; any other type
        // throws ClassCastException.
        LoginResponse response = (LoginResponse)result;

        AccountActivity.showLoading(activity, false);

        if (response.needsRegistration) {
            Intent intent = new Intent(activity, FacebookRegisterActivity.class);
            intent.putExtra("co.ralmevan.assistant.access_token", accessToken);
            intent.putExtra("co.ralmevan.assistant.facebook_id", facebookId);
            // The email extra is left out when it is null or empty, so the receiving activity
            // finds no extra at all rather than a blank value.
            if (!TextUtils.isEmpty(facebookEmail)) {
                intent.putExtra("co.ralmevan.assistant.facebook_email", facebookEmail);
            }
            // Request code 0 routes the register activity's result back to the account activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 0);

        } else {
            Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();

            AccountModel account = response.response.getAccount();
            String token = response.response.getToken();

            activity.saveAccount(account, token);
        }
    }

    @Override
    public void onError(ApiResult error) {
        AccountActivity.showLoading(activity, false);

        activity.handleResponseError(error);
    }
}

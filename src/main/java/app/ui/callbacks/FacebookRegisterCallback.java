/*
 * Handles the result of the register request. On success it shows a toast, re-enables the sign-up
 * button and returns the account, as Gson JSON, and the token to the calling activity with
 * RESULT_OK before finishing. On error it hides progress, re-enables the button and passes the
 * error on.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import api.auth.RegisterResponse;
import app.model.AccountModel;
import app.network.ApiResult;
import app.network.ResultCallback;
import com.google.gson.Gson;
import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.FacebookRegisterActivity;

public class FacebookRegisterCallback implements ResultCallback {
    public final FacebookRegisterActivity activity;

    public FacebookRegisterCallback(FacebookRegisterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        RegisterResponse response = (RegisterResponse)result;

        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();

        activity.signUpButton.setEnabled(true);

        AccountModel account = response.getAccount();
        String token = response.getToken();

        Intent intent = new Intent();
        // The account is serialized so it fits in a string extra; the receiver must parse it back
        // into an AccountModel with Gson.
        intent.putExtra("co.ralmevan.assistant.account", new Gson().toJson(account, AccountModel.class));
        intent.putExtra("co.ralmevan.assistant.token", token);
        activity.setResult(Activity.RESULT_OK, intent);

        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);

        activity.signUpButton.setEnabled(true);

        activity.handleResponseError(error);
    }
}

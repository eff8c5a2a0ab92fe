/*
 * Completes registration. On success it shows a toast, re-enables the sign-up button, and returns
 * a RESULT_OK intent before closing; the intent holds the new account as Gson JSON, the password
 * given to the constructor and the server's token. On error it hides the progress view, re-enables
 * the button and hands the error to the activity's handler.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import app.network.ResultCallback;
import app.network.ApiResult;

import com.ralmevan.geclassifiedkit.ui.RegisterActivity;
import com.google.gson.Gson;

import api.auth.RegisterResponse;
import app.model.AccountModel;

public class RegisterResultCallback implements ResultCallback {
    private final RegisterActivity activity;
    private final String password;

    public RegisterResultCallback(RegisterActivity activity, String password) {
        this.activity = activity;
        this.password = password;
    }

    @Override
    public void onSuccess(Object value) {
        RegisterResponse response = (RegisterResponse)value;
        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();
        activity.signUpButton.setEnabled(true);

        Intent intent = new Intent();
        // Serialized with AccountModel as the declared type, so the extra is a JSON string of that
        // model.
        intent.putExtra("co.ralmevan.assistant.account", new Gson().toJson(response.getAccount(), AccountModel.class));
        intent.putExtra("co.ralmevan.assistant.password", password);
        intent.putExtra("co.ralmevan.assistant.token", response.getToken());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    @Override
    public void onError(ApiResult result) {
        activity.showProgress(false);
        activity.signUpButton.setEnabled(true);
        activity.handleResponseError(result);
    }
}

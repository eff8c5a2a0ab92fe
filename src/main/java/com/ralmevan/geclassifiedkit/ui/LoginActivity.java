/*
 * Signs the user in with email and password. The Done key on the password field and the sign-in
 * button both call the static attemptLogin, which clears old errors and checks that both fields
 * are filled. If they are, it hides the keyboard, swaps the form for the progress bar and posts a
 * login form on ApiClient's shared OkHttp client. The response goes through ResponseHandlerAlt to
 * a LoginResultCallback that gets this activity and the typed password.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import api.callbacks.ApiClient;
import api.callbacks.ResponseHandlerAlt;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.LoginResultCallback;

import co.ralmevan.auassistant.R;

import i5.DeviceIdentity;

import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Sign-in with email and password. On success it returns the account, the password and the
 * token to the screen that opened it, see LoginResultCallback.
 */
public class LoginActivity extends ErrorHandlingActivity {

    /**
     * formView and progressBar take turns on screen through showProgress.
     */
    public View formView;
    public ProgressBar progressBar;
    public EditText emailEdit;
    public EditText passwordEdit;
    public Button signInButton;

    /**
     * Static and given the activity, so callers pass LoginActivity.this; it runs on each Done key
     * press or button click.
     */
    public static void attemptLogin(LoginActivity act) {
        // Clearing the errors first removes marks left by an earlier attempt once the fields are
        // filled.
        act.emailEdit.setError(null);
        act.passwordEdit.setError(null);

        String email = act.emailEdit.getText().toString().trim();
        // Unlike the email, the password is not trimmed, so leading or trailing spaces are sent as
        // part of it.
        String password = act.passwordEdit.getText().toString();

        // The email is checked last, so it gets the focus when both are empty.
        View focusView = null;
        if (TextUtils.isEmpty(password)) {
            act.passwordEdit.setError(act.getString(R.string.account_error_password_is_empty));
            focusView = act.passwordEdit;
        }
        if (TextUtils.isEmpty(email)) {
            act.emailEdit.setError(act.getString(R.string.account_error_email_is_empty));
            focusView = act.emailEdit;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        act.hideKeyboard();
        // From here the form stays hidden; only a later showProgress(false) brings it back.
        act.showProgress(true);

        ApiClient apiClient = ApiClient.getInstance();
        // The device id comes from the DeviceIdentity singleton and is sent with every login.
        FormBody formBody = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("client", "android")
                .add("device_id", DeviceIdentity.getInstance().deviceId)
                .build();
        Request request = new Request.Builder()
                .url("https://classifieds.example/api/v2/login/")
                .post(formBody)
                .build();
        // enqueue returns at once and the outcome arrives later, so attemptLogin returns nothing;
        // the password is passed to the callback because the result includes it.
        apiClient.client.newCall(request).enqueue(
                new ResponseHandlerAlt(apiClient, new LoginResultCallback(act, password)));
    }

    /**
     * Shows the progress bar in place of the form, or the form again.
     */
    public final void showProgress(boolean show) {
        // GONE rather than INVISIBLE, so the bar takes the form's place in the layout instead of
        // leaving a blank gap.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The views are looked up before the listeners are attached, because attemptLogin and
        // showProgress read these fields.
        progressBar = (ProgressBar) findViewById(R.id.login_progress_bar);
        formView = findViewById(R.id.login_form_view);
        emailEdit = (EditText) findViewById(R.id.email_edit_text);
        passwordEdit = (EditText) findViewById(R.id.password_edit_text);
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin(LoginActivity.this);
                    return true;
                }
                return false;
            }
        });
        signInButton = (Button) findViewById(R.id.sign_in_button);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin(LoginActivity.this);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;

import account.AccountStore;

import api.callbacks.ApiClient;
import api.callbacks.SignupCallback;

import app.broadcast.AppHolder;
import app.chat.AuthManager;
import app.chat2.ChatStore;
import app.core.ServiceLocator;
import app.model.AccountModel;
import app.ui.callbacks.AccountFormVisibilityAnimatorListener;
import app.ui.callbacks.AccountLoginCallback;
import app.ui.callbacks.AccountViewVisibilityAnimatorListener;
import app.ui.callbacks.ErrorHandlingActivity;

import co.ralmevan.auassistant.R;

import history.BrowseHistoryStore;

import i5.DeviceIdentity;

import okhttp3.FormBody;
import okhttp3.Request;

import signin.FacebookSignIn;

/**
 * The sign-in hub: sign in with email, create an account, or continue with Facebook, which sends
 * a new Facebook user on to sign up. Every way ends in saveAccount, and the screen closes with
 * RESULT_OK.
 */
public class AccountActivity extends ErrorHandlingActivity {

    public View progressBar;
    public View accountLayout;

    public static Intent createIntent(Context context) {
        return new Intent(context, AccountActivity.class);
    }

    /**
     * Fades the progress bar in and the sign-in choices out, or the other way round.
     */
    public static void showLoading(AccountActivity activity, boolean show) {
        int shortAnimTime = activity.getResources().getInteger(android.R.integer.config_shortAnimTime);

        activity.accountLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        activity.accountLayout.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                .setListener(new AccountViewVisibilityAnimatorListener(activity, show));

        activity.progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        activity.progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0)
                .setListener(new AccountFormVisibilityAnimatorListener(activity, show));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // On the first start the screen is the way into the app, so it has no up button; going
        // back skips signing in.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(
                    !getIntent().getBooleanExtra("co.ralmevan.assistant.initial_login", false));
        }

        progressBar = findViewById(R.id.account_progress_bar);
        accountLayout = findViewById(R.id.account_layout);

        findViewById(R.id.facebook_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FacebookSignIn.signIn(AccountActivity.this, new FacebookSignIn.Callback() {
                    @Override
                    public void onSignedIn(String accessToken, String facebookId, String email) {
                        loginWithFacebook(accessToken, facebookId, email);
                    }
                });
            }
        });
        findViewById(R.id.email_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountActivity.this, LoginActivity.class), 1);
            }
        });
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(AccountActivity.this, RegisterActivity.class), 2);
            }
        });
    }

    /**
     * Signs in with a Facebook access token. A token the server does not know yet leads to the
     * Facebook sign-up screen (request code 0), see AccountLoginCallback.
     */
    public void loginWithFacebook(String accessToken, String facebookId, String email) {
        showLoading(this, true);
        ApiClient apiClient = ApiClient.getInstance();
        FormBody formBody = new FormBody.Builder()
                .add("access_token", accessToken)
                .add("client", "android")
                .add("device_id", DeviceIdentity.getInstance().deviceId)
                .build();
        Request request = new Request.Builder()
                .url("https://classifieds.example/api/v2/facebook-auth/")
                .post(formBody)
                .build();
        apiClient.client.newCall(request).enqueue(new SignupCallback(apiClient,
                new AccountLoginCallback(this, accessToken, facebookId, email)));
    }

    /**
     * Facebook sign-up (0), email sign-in (1) and registration (2) all return the account as JSON
     * with its token.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        AccountModel account = ServiceLocator.getGson().fromJson(
                data.getStringExtra("co.ralmevan.assistant.account"), AccountModel.class);
        saveAccount(account, data.getStringExtra("co.ralmevan.assistant.token"));
    }

    /**
     * Signs the account in as the app does at start for a returning user: stores it, gives the
     * token to the API clients, opens the user's databases and logs in to chat. A push token
     * that came while signed out is sent now.
     */
    public void saveAccount(AccountModel account, String token) {
        AccountStore.getInstance().saveAccount(account, token);
        ApiClient.getInstance().initClient(token);
        app.chat.images.ApiClient.getInstance().rebuildClient(token);

        int userId = account.getUserId();
        BrowseHistoryStore.getInstance().setCurrentUser(userId);
        ChatStore.getInstance().initForUser(AppHolder.getInstance().application, userId);
        AuthManager.getInstance().login(token);

        DeviceIdentity deviceIdentity = DeviceIdentity.getInstance();
        if (deviceIdentity.pendingToken != null) {
            ApiClient.getInstance().registerDeviceToken(deviceIdentity.pendingToken);
            deviceIdentity.pendingToken = null;
        }

        setResult(RESULT_OK);
        finish();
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

package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.appcompat.app.b_2;

import api.ApiClient;
import api.callbacks.ListingCallback;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PublishTopicCloseListener;
import app.ui.callbacks.PublishTopicDismissListener;
import app.ui.callbacks.PublishTopicIgnoreListener;
import app.ui.callbacks.PublishTopicSuccessCallback;
import app.ui.callbacks.PublishTopicVerifyListener;

import co.ralmevan.auassistant.R;

import app.broadcast.ReceiverRegistry;

import nc.a0;
import nc.w_2;
import nc.z_2;

import session.AccountStore;
import session.SessionManager;

public class PublishTopicActivity extends ErrorHandlingActivity {

    public ProgressBar progressBar;
    public ViewGroup contentLayout;
    public EditText titleEdit;
    public EditText contentEdit;
    public ViewGroup emailVerifyLayout;

    /**
     * Shows the progress bar and hides the topic form, or the other way round.
     */
    public final void showProgress(boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is switched at once and set again when the fade ends, so the form is left in
        // the state this call asked for after the alpha animation.
        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        contentLayout.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime)
                .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_topic);

        progressBar = findViewById(R.id.publish_topic_progress_bar);
        contentLayout = findViewById(R.id.publish_topic_layout);
        emailVerifyLayout = findViewById(R.id.email_verify_layout);
        // Posting needs at least one of email, phone or identity verification. With none of them,
        // the verification prompt is shown, and accountChangedReceiver keeps it in step later.
        if (!AccountStore.getInstance().account.isEmailVerified() &&
                !AccountStore.getInstance().account.isPhoneVerified() &&
                !AccountStore.getInstance().account.isIdentityVerified()) {
            emailVerifyLayout.setVisibility(View.VISIBLE);
        }

        Button emailVerifyButton = findViewById(R.id.email_verify_button);
        emailVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = EmailVerifyActivity.createIntent(PublishTopicActivity.this);
                startActivity(intent);
            }
        });

        titleEdit = (EditText) findViewById(R.id.topic_title_edit_text);
        contentEdit = (EditText) findViewById(R.id.topic_content_edit_text);

        // Registered here and unregistered in onDestroy. Keep the pair matched, since the receiver
        // touches emailVerifyLayout of this activity.
        ReceiverRegistry.getInstance().registerReceiver(accountChangedReceiver,
                new IntentFilter("kAccountManagerChangedNotification"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_publish_topic, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverRegistry.getInstance().unregisterReceiver(accountChangedReceiver);
    }


    @Override
    public void onBackPressed()
    {
        // the back key does not leave this screen
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_submit) {
            // Same test as in onCreate, run again at submit time because verification may have
            // changed since the screen opened. When it fails, only the prompt is shown and nothing
            // is sent.
            if (!AccountStore.getInstance().account.isEmailVerified() &&
                    !AccountStore.getInstance().account.isPhoneVerified() &&
                    !AccountStore.getInstance().account.isIdentityVerified()) {
                b_2.a_2 emailVerifyBuilder = new b_2.a_2(PublishTopicActivity.this);
                emailVerifyBuilder.e(R.string.error);
                emailVerifyBuilder.b(R.string.post_error_email_not_verified);
                emailVerifyBuilder.d(R.string.email_phone_verify_action_verify, new PublishTopicVerifyListener(this));
                emailVerifyBuilder.c(R.string.cancel, new PublishTopicIgnoreListener(this));

                emailVerifyBuilder.f();
                return true;
            }

            // The keyboard is hidden before validation, so it is gone even when an error message
            // follows.
            hideKeyboard();

            // actually submit topic
            String title = titleEdit.getText().toString();
            // TextUtils.isEmpty only rejects a zero-length string, so a title or content of spaces
            // passes and is sent untrimmed.
            if (TextUtils.isEmpty(title)) {
                // empty title
                showErrorMessage(getString(R.string.community_error_empty_title));
                return true;
            }
            String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                // empty content
                showErrorMessage(getString(R.string.community_error_empty_content));
                return true;
            }

            // The form is hidden before the request goes out, and PublishTopicSuccessCallback
            // receives the outcome.
            showProgress(true);
            ApiClient apiClient = ApiClient.getInstance();
            PublishTopicSuccessCallback callback = new PublishTopicSuccessCallback(this);

            // multipart form with the new topic
            w_2.a_2 bodyBuilder = new w_2.a_2();
            bodyBuilder.d(w_2.f);
            bodyBuilder.a("node_id", Integer.toString(1));
            bodyBuilder.a("title", title);
            bodyBuilder.a("content", content);

            a0.a_2 requestBuilder = new a0.a_2();
            SessionManager.getInstance().getBaseUrl();
            requestBuilder.d("https://classifieds.example/api/v3/topics/");
            requestBuilder.c("POST", bodyBuilder.c());
            a0 request = requestBuilder.a();
            nc.e call = apiClient.client.a(request);
            ListingCallback responseHandler = new ListingCallback(apiClient, callback);
            ((z_2) call).e(responseHandler);
            return true;
        } else if (itemId == R.id.menu_item_cancel) {
            b_2.a_2 dismissDialogBuilder = new b_2.a_2(this);
            dismissDialogBuilder.e(R.string.community_confirm_cancel_publish);
            dismissDialogBuilder.d(R.string.yes, new PublishTopicCloseListener(this));
            dismissDialogBuilder.c(R.string.no, new PublishTopicDismissListener(this));
            dismissDialogBuilder.f();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows or hides the verify prompt on every account change, in both directions. The view is
     * only touched inside runOnUiThread.
     */
    public BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AccountStore.getInstance().account.isEmailVerified() ||
                            AccountStore.getInstance().account.isPhoneVerified() ||
                            AccountStore.getInstance().account.isIdentityVerified()) {
                        emailVerifyLayout.setVisibility(View.GONE);
                    } else {
                        emailVerifyLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };
}

/*
 * Runs the screen for writing a new community topic and posting it to the server. The three-way
 * verification check (email, phone or identity) appears in onCreate, in the submit path of
 * onOptionsItemSelected and in accountChangedReceiver, and all three must agree on when posting is
 * allowed. Submitting validates the title and content, shows the progress bar through
 * showProgress, and then sends a multipart POST whose response goes to ListingCallback wrapping a
 * PublishTopicSuccessCallback. accountChangedReceiver is registered in onCreate and unregistered
 * in onDestroy, so the banner tracks verification changes only while the activity exists.
 */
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

import androidx.appcompat.app.AlertDialog;

import api.callbacks.ApiClient;
import api.callbacks.ListingCallback;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PublishTopicCloseListener;
import app.ui.callbacks.PublishTopicDismissListener;
import app.ui.callbacks.PublishTopicIgnoreListener;
import app.ui.callbacks.PublishTopicSuccessCallback;
import app.ui.callbacks.PublishTopicVerifyListener;

import co.ralmevan.auassistant.R;

import app.broadcast.ReceiverRegistry;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;

import account.AccountStore;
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
        // Both views use the platform's short animation duration, so the fade-out of one and the
        // fade-in of the other take the same time.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        contentLayout.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            // The end listener applies the final visibility again once the alpha animation has
            // finished, so the view is left in the state that matches show.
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
        // Posting is allowed when any one of the three verifications is true. The banner is
        // therefore shown only when all three are false: for example, unverified email with a
        // verified phone keeps it hidden.
        if (!AccountStore.getInstance().account.isEmailVerified() &&
                !AccountStore.getInstance().account.isPhoneVerified() &&
                !AccountStore.getInstance().account.isIdentityVerified()) {
            emailVerifyLayout.setVisibility(View.VISIBLE);
        }

        Button emailVerifyButton = findViewById(R.id.email_verify_button);
        // Verification happens in EmailVerifyActivity. No activity result is read here, so the
        // banner is updated only through accountChangedReceiver.
        emailVerifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = EmailVerifyActivity.createIntent(PublishTopicActivity.this);
                startActivity(intent);
            }
        });

        titleEdit = (EditText) findViewById(R.id.topic_title_edit_text);
        contentEdit = (EditText) findViewById(R.id.topic_content_edit_text);

        // The action string must match the one the sender broadcasts. The receiver is a field, so
        // it already exists when onCreate runs, and the same instance is removed in onDestroy.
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
        // Unregistering stops the registry from delivering to this activity, and from touching its
        // views, after it is destroyed.
        ReceiverRegistry.getInstance().unregisterReceiver(accountChangedReceiver);
    }


    /**
     * Because super is not called, the default back handling never runs and the typed draft stays
     * on screen.
     */
    @Override
    public void onBackPressed()
    {
        // the back key does not leave this screen
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_item_submit) {
            // The check runs again at submit time because verification can change while the screen
            // is open. Returning true after showing the dialog means no request is built; the
            // dialog's two buttons are handled by the verify and ignore listener classes.
            if (!AccountStore.getInstance().account.isEmailVerified() &&
                    !AccountStore.getInstance().account.isPhoneVerified() &&
                    !AccountStore.getInstance().account.isIdentityVerified()) {
                AlertDialog.Builder emailVerifyBuilder = new AlertDialog.Builder(PublishTopicActivity.this);
                emailVerifyBuilder.setTitle(R.string.error);
                emailVerifyBuilder.setMessage(R.string.post_error_email_not_verified);
                emailVerifyBuilder.setPositiveButton(R.string.email_phone_verify_action_verify, new PublishTopicVerifyListener(this));
                emailVerifyBuilder.setNegativeButton(R.string.cancel, new PublishTopicIgnoreListener(this));

                emailVerifyBuilder.show();
                return true;
            }

            hideKeyboard();

            // actually submit topic
            String title = titleEdit.getText().toString();
            // TextUtils.isEmpty only rejects null or zero-length text, so a title of "  " passes
            // this check and is sent as typed.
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

            // The progress bar is shown only after both fields pass validation, so a failed check
            // leaves the form visible for correction.
            showProgress(true);
            ApiClient apiClient = ApiClient.getInstance();
            PublishTopicSuccessCallback callback = new PublishTopicSuccessCallback(this);

            // multipart form with the new topic
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
            bodyBuilder.setType(MultipartBody.FORM);
            // The node id comes from the launching intent and falls back to 1 when the extra is
            // absent. For example, an extra of 7 is sent as the form field "7".
            bodyBuilder.addFormDataPart("node_id", Integer.toString(getIntent().getIntExtra("co.ralmevan.assistant.node_id", 1)));
            bodyBuilder.addFormDataPart("title", title);
            bodyBuilder.addFormDataPart("content", content);

            Request.Builder requestBuilder = new Request.Builder();
            SessionManager.getInstance().getBaseUrl();
            // The endpoint is a fixed absolute URL, and the request body is the multipart form
            // built above.
            requestBuilder.url("https://classifieds.example/api/v3/topics/");
            requestBuilder.method("POST", bodyBuilder.build());
            Request request = requestBuilder.build();
            Call call = apiClient.client.newCall(request);
            ListingCallback responseHandler = new ListingCallback(apiClient, callback);
            // OkHttp's enqueue runs the POST off the UI thread and passes the response to
            // ListingCallback, which holds the ApiClient and the success callback for this
            // activity.
            call.enqueue(responseHandler);
            return true;
        } else if (itemId == R.id.menu_item_cancel) {
            // Cancelling asks for confirmation first. The yes and no buttons are handled by the
            // close and dismiss listener classes.
            AlertDialog.Builder dismissDialogBuilder = new AlertDialog.Builder(this);
            dismissDialogBuilder.setTitle(R.string.community_confirm_cancel_publish);
            dismissDialogBuilder.setPositiveButton(R.string.yes, new PublishTopicCloseListener(this));
            dismissDialogBuilder.setNegativeButton(R.string.no, new PublishTopicDismissListener(this));
            dismissDialogBuilder.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The receiver refreshes the verification banner whenever the account-changed notification
     * arrives, showing it or hiding it by the same three-way rule used in onCreate.
     */
    public BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // runOnUiThread makes sure the view change happens on the UI thread, whichever thread
            // delivers the broadcast.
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

/*
 * Takes the verification code sent to a phone number and posts it to one of two verify endpoints,
 * chosen by the save_to_profile extra. Both branches report to a PhoneVerifyProfileCallback; only
 * the wrapper differs, StatusCallback for the profile case and EmptyBodyCallback otherwise. The
 * resend button stays disabled during a countdown. A Timer fires CountdownTask each second, each
 * tick moves to the UI thread to decrement countdown and relabel the button, and the tick that
 * reaches zero cancels the timer and enables the button. onPause stops the timer and onResume
 * starts a fresh one while time remains, so countdown is the value carried from one timer to the
 * next.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import api.callbacks.ApiClient;
import api.callbacks.EmptyBodyCallback;
import api.callbacks.StatusCallback;

import co.ralmevan.auassistant.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PhoneVerifyCallback;
import screen.PhoneVerifyProfileCallback;

public class PhoneVerifyActivity extends ErrorHandlingActivity {

    public static final int UNSET_VALUE = 0;

    public View formView;
    public ProgressBar progressBar;

    public EditText codeEdit;
    public Button resendButton;

    /**
     * Read from the intent in onCreate; shown in the description and reused by resend, but not
     * sent with the code.
     */
    public String phoneNumber;
    public boolean saveToProfile = false;

    /**
     * Seconds left before resend is allowed; set to 60 by startCountdown and decremented only
     * inside the UI-thread runnable.
     */
    public int countdown;
    /**
     * Replaced by startCountdown and onResume, because a cancelled Timer cannot schedule new tasks.
     */
    public Timer timer = new Timer();

    /**
     * Runs on the Timer's own thread and posts each tick to the UI thread, because countdown and
     * resendButton are touched there. Example: from 60, each tick subtracts one and shows the new
     * value; the tick that reaches 0 cancels the timer and enables the button.
     */
    public class CountdownTask extends TimerTask {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (--countdown <= 0) {
                        // Cancels whichever Timer the field holds when the tick runs, which is the
                        // one startCountdown or onResume last stored.
                        timer.cancel();
                        timer.purge();
                        resendButton.setEnabled(true);
                        resendButton.setText(R.string.email_phone_verify_action_resend);
                        resendButton.setTextColor(Color.WHITE);
                    } else {
                        String resendText = String.format(Locale.getDefault(),"%s (%d)", getString(R.string.email_phone_verify_action_resend), countdown);
                        resendButton.setText(resendText);
                    }
                }
            });
        }
    }

    /**
     * Fades the form and progress bar in opposite directions over the short animation time,
     * setting visibility again when each fade ends.
     */
    public final void showLoading(final boolean isLoading) {

        int shortAnimator = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimator).alpha(
                isLoading ? 0 : 1
        ).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimator).alpha(
                isLoading ? 1 : 0
        ).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    public final void startCountdown() {
        // 60 ticks of 1000 ms each, so resend unlocks about a minute after this runs.
        countdown = 60;
        resendButton.setEnabled(false);
        String resendText = String.format(Locale.getDefault(),"%s (%d)", getString(R.string.email_phone_verify_action_resend), countdown);
        resendButton.setText(resendText);
        resendButton.setTextColor(getResources().getColor(R.color.colorDisabledText));
        timer = new Timer();
        // Delay 0 means the first decrement is due at once. onResume, which on first start runs
        // right after onCreate, replaces this timer with one whose first tick waits a full second.
        timer.schedule(new CountdownTask(), 0, 1000);
    }

    public static void submitCode(PhoneVerifyActivity activity) {

        activity.codeEdit.setError(null);
        // Trimmed, so a code of only spaces counts as empty.
        String code = activity.codeEdit.getText().toString().trim();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(code)) {
            activity.codeEdit.setError(activity.getString(R.string.email_phone_verify_prompt_code));
            focusView = activity.codeEdit;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            activity.hideKeyboard();
            activity.showLoading(true);

            // saveToProfile picks both the endpoint and the callback wrapper; the form carries
            // only the code field in both branches.
            if (activity.saveToProfile) {
                ApiClient apiClient = ApiClient.getInstance();
                PhoneVerifyProfileCallback profileCallback = new PhoneVerifyProfileCallback(activity);
                FormBody formBody = new FormBody.Builder()
                        .add("code", code)
                        .build();
                Request request = new Request.Builder()
                        .url("https://service.example/api/v5/phone-number-verify/")
                        .method("POST", formBody)
                        .build();
                Call call = apiClient.client.newCall(request);
                call.enqueue(new StatusCallback(apiClient, profileCallback));
            } else {
                ApiClient apiClient = ApiClient.getInstance();
                PhoneVerifyProfileCallback plainCallback = new PhoneVerifyProfileCallback(activity);
                FormBody formBody = new FormBody.Builder()
                        .add("code", code)
                        .build();
                Request request = new Request.Builder()
                        .url("https://service.example/api/v2/phone-verify/")
                        .method("POST", formBody)
                        .build();
                Call call = apiClient.client.newCall(request);
                call.enqueue(new EmptyBodyCallback(apiClient, plainCallback));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_verify);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Both extras come from the launching intent; a missing phone number stays null and prints
        // as "null" in the description.
        phoneNumber = getIntent().getStringExtra("co.ralmevan.assistant.phone_number");
        saveToProfile = getIntent().getBooleanExtra("co.ralmevan.assistant.save_to_profile", false);

        progressBar = findViewById(R.id.phone_verify_progress_bar);
        formView = findViewById(R.id.phone_verify_form_view);

        TextView phoneVerifyTitleTextView = findViewById(R.id.phone_verify_title_text_view);

        TextView phoneVerifyDescriptionTextView = findViewById(R.id.phone_verify_description_text_view);
        phoneVerifyDescriptionTextView.setText(String.format("%s\n%s",
                getString(R.string.phone_verify_description),
                phoneNumber
        ));

        codeEdit = findViewById(R.id.verification_code_edit_text);
        codeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    submitCode(PhoneVerifyActivity.this);
                    return true;
                }
                return false;
            }
        });

        resendButton = findViewById(R.id.resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                codeEdit.setError(null);
                showLoading(true);
                // Resend asks for a new code for the same number; nothing here restarts the
                // countdown.
                ApiClient.getInstance().requestPhoneVerifyCode(phoneNumber, new PhoneVerifyCallback(PhoneVerifyActivity.this));
            }
        });

        Button verifyButton = findViewById(R.id.verify_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitCode(PhoneVerifyActivity.this);
            }
        });

        // Starts the countdown at creation, so resend is locked at first.
        startCountdown();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops ticking while paused; countdown keeps its value for onResume.
        timer.cancel();
        timer.purge();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only while time remains, since a tick that reached 0 has already enabled the
        // button. The old timer is cancelled first, and the new one's first tick waits 1000 ms, so
        // resuming does not take off a second at once.
        if (countdown > 0) {
            timer.cancel();
            timer = new Timer();
            timer.schedule(new CountdownTask(), 1000, 1000);
        }
    }
}

/*
 * Confirms the signed-in account's email address with a code. onCreate shows the address and
 * requests a code at once; on success it starts a 60-second lockout on the resend button. The code
 * is submitted from the verify button or the keyboard's done action, both through verifyCode. A
 * java.util.Timer drives the countdown and posts each tick to the UI thread; it is stopped in
 * onPause and rebuilt in onResume. A registered account-change receiver closes the screen once the
 * stored account reports its email verified.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import api.callbacks.StatusCallback;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.EmailVerifyRequestCallback;
import app.ui.callbacks.EmailVerifyConfirmCallback;
import app.network.ApiResult;
import app.network.ResultCallback;
import app.broadcast.ReceiverRegistry;

import co.ralmevan.auassistant.R;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import account.AccountStore;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class EmailVerifyActivity extends ErrorHandlingActivity {

	/**
	 * Created up front so onPause has a Timer to cancel before any countdown starts. It is
	 * replaced whenever a countdown starts or resumes, since a cancelled Timer can't schedule
	 * again.
	 */
	public Timer countdownTimer = new Timer();
	public static final int DEFAULT_STATE = 0;
	/**
	 * Seconds left before a resend is allowed; zero or less means onResume starts no timer.
	 */
	public int resendCountdown;

	public Button resendButton;

	public ProgressBar progressBar;
	public View formView;
	public EditText codeEditText;

	public static Intent createIntent(Context context) {
		Intent intent = new Intent(context, EmailVerifyActivity.class);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_verify);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		progressBar = findViewById(R.id.email_verify_progress_bar);
		formView = findViewById(R.id.email_verify_form_view);

		TextView titleTextView = findViewById(R.id.email_verify_title_text_view);

		TextView descriptionTextView = findViewById(R.id.email_verify_description_text_view);
		String description = String.format("%s\n%s\n%s",
				getString(R.string.email_verify_description),
				AccountStore.getInstance().account.getEmail(),
				getString(R.string.email_verify_tip));
		descriptionTextView.setText(description);

		codeEditText = (EditText) findViewById(R.id.verification_code_edit_text);
		codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
					EmailVerifyActivity.verifyCode(EmailVerifyActivity.this);
					return true;
				}
				return false;
			}
		});

		resendButton = (Button) findViewById(R.id.resend_button);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeEditText.setError(null);
				showProgress(true);
				ApiClient.getInstance().requestEmailVerifyCode(
						new EmailVerifyRequestCallback(EmailVerifyActivity.this));
			}
		});

		Button verifyButton = (Button) findViewById(R.id.verify_button);
		verifyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EmailVerifyActivity.verifyCode(EmailVerifyActivity.this);

			}
		});

		// The first code is requested as soon as the screen opens. Only a successful request
		// starts the resend countdown; an error goes to handleResponseError.
		showProgress(true);
		ApiClient.getInstance().requestEmailVerifyCode(new ResultCallback<String>() {
			@Override
			public void onError(ApiResult result) {
				showProgress(false);
				handleResponseError(result);
			}

			@Override
			public void onSuccess(String res) {
				showProgress(false);
				startResendCountdown(EmailVerifyActivity.this);
			}
		});

		// Registered here and unregistered in onDestroy; keep the two paired so the registration
		// doesn't outlive the activity.
		ReceiverRegistry.getInstance().registerReceiver(accountChangedReceiver,
				new IntentFilter("kAccountManagerChangedNotification"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ReceiverRegistry.getInstance().unregisterReceiver(accountChangedReceiver);
	}

	public BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The check and finish are posted to the UI thread whatever thread delivered the
			// broadcast. The screen closes only if the stored account now reports its email
			// verified.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (AccountStore.getInstance().account.isEmailVerified()) {
						finish();
					}
				}
			});
		}
	};

	/**
	 * Static, but acts on the given activity's views. An empty or all-whitespace code puts an
	 * error on the field and moves focus there. Otherwise the keyboard is hidden, the spinner
	 * shown, and the trimmed code posted as a form field named code. StatusCallback wraps
	 * EmailVerifyConfirmCallback to receive the response.
	 */
	public static void verifyCode(EmailVerifyActivity activity) {
		activity.codeEditText.setError(null);
		String code = activity.codeEditText.getText().toString().trim();

		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(code)) {
			activity.codeEditText.setError(activity.getString(R.string.email_phone_verify_prompt_code));
			focusView = activity.codeEditText;
			cancel = true;
		}

		if (cancel) {
			focusView.requestFocus();
		} else {
			activity.hideKeyboard();

			activity.showProgress(true);
			ApiClient api = ApiClient.getInstance();
			EmailVerifyConfirmCallback callback = new EmailVerifyConfirmCallback(activity);
			FormBody formBody = new FormBody.Builder().add("code", code).build();
			Request request = android.support.v4.media.a_2.j(new Request.Builder(),
					"https://service.example/api/v2/email-verify/", "POST", formBody);
			Call call = api.client.newCall(request);
			call.enqueue(new StatusCallback(api, callback));
		}
	}

	/**
	 * The first tick runs at once, so the label shows 60 only briefly before reading 59. The tick
	 * at about 59 seconds brings the count to 0 and re-enables the button.
	 */
	public static void startResendCountdown(EmailVerifyActivity activity) {
		activity.resendCountdown = 60;
		activity.resendButton.setEnabled(false);
		activity.resendButton.setText(String.format(Locale.getDefault(),
				"%s (%d)",
				activity.getString(R.string.email_phone_verify_action_resend),
				activity.resendCountdown));
		activity.resendButton.setTextColor(activity.getResources().getColor(R.color.colorDisabledText));
		activity.countdownTimer = new Timer();
		activity.countdownTimer.schedule(activity.new ResendTimerTask(), 0, 1000);
	}

	/**
	 * Hides the form and shows the spinner when show is true, the reverse when false. Visibility
	 * is applied immediately and again when each alpha animation ends.
	 */
	public final void showProgress(final boolean show) {
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		formView.setVisibility(show ? View.GONE : View.VISIBLE);
		formView.animate().setDuration(shortAnimTime).alpha(
				show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				formView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
		progressBar.animate().setDuration(shortAnimTime).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	/**
	 * Returns true without inflating a menu, so the up arrow handled below is the only action.
	 */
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
		// Stops the ticks while paused. cancel() ends this Timer for good; onResume or a later
		// countdown builds a new one.
		countdownTimer.cancel();
		countdownTimer.purge();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only an unfinished countdown is resumed. The 1000 ms initial delay stops the first tick
		// after resuming from taking a second off straight away.
		if (resendCountdown > 0) {
			countdownTimer.cancel();
			countdownTimer = new Timer();
			countdownTimer.schedule(new ResendTimerTask(), 1000, 1000);
		}
	}

	/**
	 * Runs on the Timer's background thread and posts each tick to the UI thread, so
	 * resendCountdown and the button are only touched there. Each tick lowers the count by one and
	 * updates the label, so 30 becomes "(29)". At zero the task stops the Timer and restores the
	 * enabled white button.
	 */
	public class ResendTimerTask extends TimerTask {

		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					resendCountdown -= 1;
					if (resendCountdown <= 0) {
						countdownTimer.cancel();
						countdownTimer.purge();
						resendButton.setEnabled(true);
						resendButton.setText(getString(R.string.email_phone_verify_action_resend));
						resendButton.setTextColor(Color.WHITE);
					} else {
						resendButton.setText(String.format(Locale.getDefault(),
								"%s (%d)",
								getString(R.string.email_phone_verify_action_resend),
								resendCountdown));
					}
				}
			});
		}
	}
}

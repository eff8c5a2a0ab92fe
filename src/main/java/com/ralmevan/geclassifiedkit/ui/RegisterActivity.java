/*
 * Runs the registration form: a city picked from CityActivity plus email, username, password and a
 * confirmation. attemptRegister is the single entry point, called from the sign-up button and from
 * the done key on the confirmation field. It checks every field, marks each failing one, and only
 * when all pass disables the button, shows progress through showProgress and posts an encoded form
 * whose response goes to ResponseHandlerAlt with a RegisterResultCallback. The chosen city reaches
 * the form only through onActivityResult under request code 0, which is the code used by both
 * city-field listeners.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import api.callbacks.ApiClient;
import api.callbacks.ResponseHandlerAlt;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.RegisterResultCallback;

import co.ralmevan.auassistant.R;

import com.google.android.material.textfield.TextInputLayout;

import app.broadcast.AppHolder;

import model.City;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import i5.DeviceIdentity;
import session.SessionManager;

import java.util.regex.Pattern;

public class RegisterActivity extends ErrorHandlingActivity {

    public View formView;
    public ProgressBar progressBar;
    public Button signUpButton;
    public EditText cityEdit;
    public EditText emailEdit;
    public EditText usernameEdit;
    public EditText passwordEdit;
    public EditText confirmPasswordEdit;

    /**
     * This field is set only when a city comes back from CityActivity, and registration stays
     * blocked while it is null.
     */
    public City selectedCity;

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$",
            Pattern.CASE_INSENSITIVE);
    /**
     * Requires 2 to 16 characters, each a letter, digit, underscore or a CJK ideograph from U+4E00
     * to U+9FA5; the flag also lets uppercase letters through. For example, "ab_1" passes, while
     * "a" is too short and "a b" contains a space.
     */
    public static final Pattern USERNAME_PATTERN = Pattern.compile(
            "^[a-z0-9_\u4E00-\u9FA5]{2,16}$",
            Pattern.CASE_INSENSITIVE);

    /**
     * All checks run even after one fails, so every invalid field shows its error at once. It is
     * static and works on the passed activity's fields.
     */
    public static void attemptRegister(RegisterActivity act) {
        // Reset errors.
        act.cityEdit.setError(null);
        act.emailEdit.setError(null);
        act.usernameEdit.setError(null);
        act.passwordEdit.setError(null);
        act.confirmPasswordEdit.setError(null);

        String email = act.emailEdit.getText().toString();
        // Only the username is trimmed. Email and passwords are taken as typed, so spaces count
        // toward the password's length.
        String username = act.usernameEdit.getText().toString().trim();
        String password = act.passwordEdit.getText().toString();
        String confirmPassword = act.confirmPasswordEdit.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // password validation
        if (TextUtils.isEmpty(password) || TextUtils.isEmpty(confirmPassword)) {
            // empty password
            act.passwordEdit.setError(act.getString(R.string.account_error_password_is_empty));
            focusView = act.passwordEdit;
            cancel = true;
        } else if (!password.equals(confirmPassword)) {
            // mismatch password
            act.passwordEdit.setError(act.getString(R.string.account_error_password_not_match));
            focusView = act.passwordEdit;
            cancel = true;
        } else if (password.length() < 8) {
            // too short password
            act.passwordEdit.setError(act.getString(R.string.account_error_password_length_short));
            focusView = act.passwordEdit;
            cancel = true;
        } else if (password.length() > 16) {
            // too long password
            act.passwordEdit.setError(act.getString(R.string.account_error_password_length_long));
            focusView = act.passwordEdit;
            cancel = true;
        }

        // username validation
        if (TextUtils.isEmpty(username)) {
            // empty username
            act.usernameEdit.setError(act.getString(R.string.account_error_username_is_empty));
            focusView = act.usernameEdit;
            cancel = true;
        } else if (!USERNAME_PATTERN.matcher(username).matches()) {
            // invalid username
            act.usernameEdit.setError(act.getString(R.string.account_error_invalid_username));
            focusView = act.usernameEdit;
            cancel = true;
        }

        // email validation
        if (TextUtils.isEmpty(email)) {
            // empty email
            act.emailEdit.setError(act.getString(R.string.account_error_email_is_empty));
            focusView = act.emailEdit;
            cancel = true;
        } else if (!EMAIL_PATTERN.matcher(email).matches()) {
            // invalid email
            act.emailEdit.setError(act.getString(R.string.account_error_invalid_email));
            focusView = act.emailEdit;
            cancel = true;
        }

        SessionManager.getInstance().refresh();
        // The city check runs last, so its error takes focus over all the others.
        if (act.selectedCity == null) {
            act.cityEdit.setError(act.getString(R.string.account_error_invalid_city));
            focusView = act.cityEdit;
            cancel = true;
        }

        // Each failing check overwrites focusView, so focus goes to the last one in the order
        // city, email, username, password. For example, a bad email plus a bad password focuses
        // the email field.
        if (cancel) {
            // form contains invalid value, focus on the topmost error
            focusView.requestFocus();
            return;
        }

        // hide keyboard and show loading indicator
        act.hideKeyboard();
        // Disabling the button stops a second tap from sending another request while this one is
        // outstanding.
        act.signUpButton.setEnabled(false);
        act.showProgress(true);

        int cityId = 1;
        if (act.selectedCity != null) {
            cityId = act.selectedCity.getId();
        }
        ApiClient apiClient = ApiClient.getInstance();
        RegisterResultCallback callback = new RegisterResultCallback(act, password);

        // registration form
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("email", email);
        formBuilder.add("username", username);
        // By this point the two passwords are equal, so the same value is sent for both fields.
        formBuilder.add("password1", password);
        formBuilder.add("password2", password);
        formBuilder.add("agreement", Boolean.toString(true));
        formBuilder.add("city_id", Integer.toString(cityId));
        formBuilder.add("client", "android");
        // The device id from DeviceIdentity goes along with the client type "android".
        formBuilder.add("device_id", DeviceIdentity.getInstance().deviceId);
        FormBody formBody = formBuilder.build();
        Request request = android.support.v4.media.a_2.j(new Request.Builder(),
                "https://classifieds.example/api/v2/register/", "POST", formBody);
        // OkHttp's enqueue runs the request off the UI thread and passes the response to
        // ResponseHandlerAlt, which holds the callback built with the activity and password.
        Call call = apiClient.client.newCall(request);
        ResponseHandlerAlt responseHandler = new ResponseHandlerAlt(apiClient, callback);
        call.enqueue(responseHandler);
    }

    /**
     * Shows the progress UI and hides the registration form, or the other way round.
     */
    public final void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime)
                .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current city and the field text unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Request code 0 is the one both city-field listeners pass to startActivityForResult.
            case 0:
            {
                // city picked
                if (data == null) {
                    break;
                }
                // The city is stored for the request and its name is shown in the field, so the
                // field displays the choice rather than holding typed input.
                City city = CityActivity.getCityFromIntent(data);
                selectedCity = city;
                cityEdit.setText(city.getName());
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // required views
        progressBar = (ProgressBar) findViewById(R.id.register_progress_bar);
        formView = findViewById(R.id.register_form_view);

        // [i] city input field
        TextInputLayout cityTextLayout = (TextInputLayout) findViewById(R.id.city_input_layout);
        cityEdit = (EditText) findViewById(R.id.city_edit_text);
        SessionManager.getInstance().refresh();
        // On a touch screen the first tap on an unfocused field only gives it focus and fires no
        // click, so the focus listener opens the picker for that tap. The click listener below
        // handles later taps while the field already has focus.
        cityEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (view == cityEdit && hasFocus) {
                    Intent intent = CityActivity.createIntent(RegisterActivity.this);
                    startActivityForResult(intent, 0);
                }
            }
        });
        cityEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = CityActivity.createIntent(RegisterActivity.this);
                startActivityForResult(intent, 0);
            }
        });

        // [i] email input field
        emailEdit = (EditText) findViewById(R.id.email_edit_text);

        // [i] username input field
        usernameEdit = (EditText) findViewById(R.id.username_edit_text);

        // [i] password input field
        passwordEdit = (EditText) findViewById(R.id.password_edit_text);
        confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password_edit_text);
        // The done action, or IME_NULL (sent for an Enter key press), submits straight from the
        // last field; any other action is left to the default handling.
        confirmPasswordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptRegister(RegisterActivity.this);
                    return true;
                }
                return false;
            }
        });

        // [i] sign up button
        signUpButton = (Button) findViewById(R.id.sign_up_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister(RegisterActivity.this);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_register, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else if (itemId == R.id.menu_item_help) {
            // The help item opens an email draft addressed to the feedback address, using a mailto
            // intent so that only email apps offer to handle it.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.url_feedback_mail)});
            // The subject joins the app name and version, for example "[Kit v1.2]" when the app
            // name is "Kit" and the version is "1.2".
            String feedbackSubject = String.format("[%s v%s]",
                    getString(R.string.app_name), AppHolder.getInstance().version);
            intent.putExtra(Intent.EXTRA_SUBJECT, feedbackSubject);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, R.string.setting_email_app_not_found, Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}

/*
 * Asks for a phone number, checks it against the calling code of the session user's profile
 * country, and requests a verification code for it. verifyAndSubmit joins that calling code and
 * the typed digits and validates them with libphonenumber. It then hides the keyboard, shows the
 * progress bar, and hands the E.164 form to requestPhoneVerifyCode with a PhoneNumberCallback. The
 * same profile country labels the country code button in onCreate. When an OK result for request
 * code 0 comes back, its phone number extra is passed on as this activity's own result and the
 * activity finishes.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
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

import account.AccountStore;

import api.callbacks.ApiClient;

import co.ralmevan.auassistant.R;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.Locale;

import model.Country;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.PhoneNumberCallback;

public class PhoneNumberActivity extends ErrorHandlingActivity {

    public static final int UNSET_VALUE = 0;

    public View formView;
    public ProgressBar progressBar;

    public Button countryCodeButton;
    public EditText phoneNumberEdit;

    /**
     * Read from the launching intent in onCreate; false when the extra is absent.
     */
    public boolean saveToProfile = false;

    /**
     * Created in onCreate from the application context, so verifyAndSubmit must not run before
     * onCreate.
     */
    public PhoneNumberUtil phoneNumberUtil;

    public static void verifyAndSubmit(PhoneNumberActivity activity) {

        activity.phoneNumberEdit.setError(null);

        // The region comes from the user's profile, not from anything typed;
        // getCountryCodeForRegion returns 0 for a region libphonenumber does not know.
        Country country = AccountStore.getInstance().session.getUser().getProfile().getCountry();
        int countryCode = activity.phoneNumberUtil.getCountryCodeForRegion(country.getRegionCode());
        String phoneNumber = activity.phoneNumberEdit.getText().toString();
        // Example: calling code 61 and input 412345678 give "+61 412345678". The leading plus
        // makes libphonenumber read the code from the string rather than from the default region.
        String phoneNumberE164 = String.format(Locale.US, "+%d %s", countryCode, phoneNumber);

        View focusView = null;
        boolean cancel = false;

        // isEmpty does not trim, so input of only spaces skips this branch and fails the parse
        // check below instead.
        if (TextUtils.isEmpty(phoneNumber)) {
            activity.phoneNumberEdit.setError(activity.getString(R.string.profile_prompt_phone));
            focusView = activity.phoneNumberEdit;
            cancel = true;
        } else {
            boolean isValid = false;
            // A parse failure leaves isValid false, so unparseable input gets the same
            // invalid-number error as a number that parses but is invalid.
            try {
                Phonenumber.PhoneNumber proto = activity.phoneNumberUtil.parse(phoneNumberE164, country.getRegionCode());
                if (activity.phoneNumberUtil.isValidNumber(proto)) {
                    isValid = true;
                }
            }
            catch (NumberParseException ignored) {
            }
            if (!isValid) {
                activity.phoneNumberEdit.setError(activity.getString(R.string.phone_verify_error_invalid_phone_number));
                focusView = activity.phoneNumberEdit;
                cancel = true;
            }
        }

        // Every branch that sets cancel also sets focusView, so it is not null here.
        if (cancel) {
            focusView.requestFocus();
        } else {
            activity.hideKeyboard();
            activity.showLoading(true);

            // The number is parsed again for formatting; E.164 drops the space, so the example
            // above becomes "+61412345678".
            String phoneNumberFormatted = null;
            try {
                Phonenumber.PhoneNumber proto = activity.phoneNumberUtil.parse(phoneNumberE164, country.getRegionCode());
                if (activity.phoneNumberUtil.isValidNumber(proto)) {
                    phoneNumberFormatted = activity.phoneNumberUtil.format(proto, PhoneNumberUtil.PhoneNumberFormat.E164);
                }
            } catch (NumberParseException ignored) {
            }

            // If formatting produced nothing, the spaced "+code number" string is sent as is.
            if (phoneNumberFormatted == null) {
                phoneNumberFormatted = phoneNumberE164;
            }

            final String finalPhoneNumber = phoneNumberFormatted;
            // The call is asynchronous; the progress bar shown above is not hidden here.
            ApiClient.getInstance().requestPhoneVerifyCode(finalPhoneNumber, new PhoneNumberCallback(activity, finalPhoneNumber));
        }
    }

    /**
     * Fades the form out and the progress bar in (or the reverse) over the short animation time;
     * visibility is set again when each fade ends, so the final state matches isLoading.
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

    /**
     * The extra key must match the one onCreate reads, or saveToProfile falls back to false.
     */
    public static Intent createIntent(Context context, boolean saveToProfile) {

        Intent intent = new Intent(context, PhoneNumberActivity.class);
        intent.putExtra("co.ralmevan.assistant.save_to_profile", saveToProfile);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number);

        phoneNumberUtil = PhoneNumberUtil.createInstance(getApplicationContext());

        saveToProfile = getIntent().getBooleanExtra("co.ralmevan.assistant.save_to_profile", false);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.phone_number_progress_bar);
        formView = findViewById(R.id.phone_number_form_view);

        TextView phoneVerifyTitleTextView = findViewById(R.id.phone_number_title_text_view);

        countryCodeButton = findViewById(R.id.country_code_button);
        Country country = AccountStore.getInstance().session.getUser().getProfile().getCountry();
        int countryCode = phoneNumberUtil.getCountryCodeForRegion(country.getRegionCode());
        // Label is the country name followed by "(+code)", for example "Australia (+61)".
        countryCodeButton.setText(String.format(Locale.US, "%s (+%d)", country.getDisplayName(), countryCode));

        phoneNumberEdit = findViewById(R.id.phone_number_edit_text);
        phoneNumberEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is what the Enter key sends, so both the keyboard's done action and
                // Enter submit; returning true consumes the event.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    verifyAndSubmit(PhoneNumberActivity.this);
                    return true;
                }
                return false;
            }
        });

        Button nextButton = findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAndSubmit(PhoneNumberActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results are ignored and this screen stays open.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Only request code 0 is handled; its phone number extra, null if absent, is relayed to
        // this activity's caller under the same key.
        if (requestCode == 0) {

            if (data == null) {
                return;
            }

            String phoneNumber = data.getStringExtra("co.ralmevan.assistant.phone_number");
            Intent intent = new Intent();
            intent.putExtra("co.ralmevan.assistant.phone_number", phoneNumber);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Finishing through up without setResult leaves the caller with RESULT_CANCELED.
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

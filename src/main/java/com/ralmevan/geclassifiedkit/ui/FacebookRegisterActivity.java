/*
 * Completes sign-up for a user who arrives with a Facebook access token, collecting a username,
 * email, city and optional avatar before posting them to the registration endpoint. onCreate reads
 * the token, Facebook id and email from the launching intent, pre-fills the email and starts
 * loading the Facebook profile picture into avatarTarget. The photo picker and CityActivity return
 * through onActivityResult, which stores pickedAvatar and selectedCity. The sign-up button or the
 * keyboard's done action calls submitRegistration, which validates the fields and then sends a
 * multipart form asynchronously. FacebookRegisterCallback receives the outcome, and showProgress
 * swaps the form for a spinner while the request runs.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import co.ralmevan.auassistant.R;

import com.google.android.material.textfield.TextInputLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;

import model.City;

import session.SessionManager;
import i5.DeviceIdentity;

import api.callbacks.ProductCallback;
import api.callbacks.ApiClient;

import app.image.ImageUtils;

import app.image.ImageLoader;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.FacebookRegisterCallback;

import java.io.ByteArrayOutputStream;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.engine.impl.PicassoEngine;

public class FacebookRegisterActivity extends ErrorHandlingActivity {

    /**
     * Request codes that let onActivityResult tell a returning photo pick from a returning city
     * pick.
     */
    private static final int REQUEST_PHOTO = 0;
    private static final int REQUEST_CITY = 1;

    public ProgressBar progressBar;
    public View formView;

    public ImageView profileImageView;
    public EditText cityEditText;
    public EditText emailEditText;
    public EditText usernameEditText;
    public Button signUpButton;

    public City selectedCity;

    /**
     * Read from the launching intent in onCreate and sent unchanged as the access_token form
     * field.
     */
    public String accessToken;
    /**
     * pickedAvatar is set only by onActivityResult and facebookAvatar only by avatarTarget;
     * submitRegistration uploads pickedAvatar if present, otherwise facebookAvatar, otherwise no
     * avatar part.
     */
    public Bitmap pickedAvatar, facebookAvatar;

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$", Pattern.CASE_INSENSITIVE);
    /**
     * Allows 2 to 16 characters drawn from ASCII letters of either case, digits, underscore and
     * the CJK range u4e00–u9fa5: "ab_1" matches, while "a" (too short) and "john doe" (space)
     * fail.
     */
    public static final Pattern USERNAME_PATTERN = Pattern.compile(
            "^[a-z0-9_\u4e00-\u9fa5]{2,16}$", Pattern.CASE_INSENSITIVE);

    /**
     * Receives the Facebook picture requested in onCreate; placeholder and error drawables go
     * straight into the image view without touching either bitmap field.
     */
    public Target avatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // A picked photo takes precedence over the Facebook picture.
            if (pickedAvatar == null) {
                facebookAvatar = bitmap;
                profileImageView.setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            // After a failed load facebookAvatar stays null, so no Facebook picture is uploaded.
            profileImageView.setImageDrawable(errorDrawable);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            profileImageView.setImageDrawable(placeHolderDrawable);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_facebook_register);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        accessToken = getIntent().getStringExtra("co.ralmevan.assistant.access_token");

        progressBar = (ProgressBar) findViewById(R.id.facebook_register_progress_bar);
        formView = findViewById(R.id.facebook_register_form_view);

        profileImageView = (ImageView) findViewById(R.id.facebook_profile_image_view);

        // The Graph picture URL is built only when a Facebook id was passed; otherwise the static
        // placeholder is shown and facebookAvatar stays null.
        String facebookId = getIntent().getStringExtra("co.ralmevan.assistant.facebook_id");
        if (!TextUtils.isEmpty(facebookId)) {
            String pictureUrl = String.format("https://graph.facebook.com/%s/picture?type=square&width=640&height=640", facebookId);
            RequestCreator request = ImageLoader.load(pictureUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                    R.drawable.ic_elralor_profile_avatar_placeholder);
            request.noFade();
            // Tags the Picasso request with this activity, so requests can be grouped by it.
            request.tag(this);

            // Load the Facebook profile picture into the avatar target.
            request.into(avatarTarget);
        } else {
            profileImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
        }

        Button profileImageButton = (Button) findViewById(R.id.facebook_profile_image_button);
        profileImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens only after WRITE_EXTERNAL_STORAGE is granted; a denial shows a
                // dialog that can open this app's settings, where the permission can be granted by
                // hand.
                Dexter.withActivity(FacebookRegisterActivity.this)
                        .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Configures a single-item, uncounted Matisse selection of JPEG,
                                // PNG or GIF images that uses Picasso for thumbnails.
                                SelectionCreator builder = Matisse.from(FacebookRegisterActivity.this)
                                        .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.GIF));
                                builder.theme(R.style.AppMatisseTheme);
                                builder.countable(false);
                                builder.maxSelectable(1);
                                PicassoEngine engine = new PicassoEngine();
                                builder.imageEngine(engine);

                                Intent intent = new Intent( FacebookRegisterActivity.this, AppMatisseActivity.class);
                                // The selection returns under REQUEST_PHOTO, and onActivityResult
                                // reads it from the "extra_result_selection" extra.
                                startActivityForResult(intent, REQUEST_PHOTO);
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(FacebookRegisterActivity.this);
                                builder.setTitle(R.string.error);
                                builder.setMessage(R.string.photo_permission_error);

                                builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package" URI for this app's own package makes the
                                        // settings screen open on this app's detail page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                builder.setIcon(android.R.drawable.ic_dialog_alert);
                                builder.show();
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system prompt without showing a custom
                                // rationale.
                                token.continuePermissionRequest();
                            }
                        }).onSameThread()
                        .check();
            }
        });

        TextInputLayout cityInputLayout = (TextInputLayout) findViewById(R.id.facebook_city_input_layout);
        cityEditText = (EditText) findViewById(R.id.facebook_city_edit_text);
        SessionManager.getInstance().getCity();
        // Both listeners open the city picker: the first tap on an unfocused EditText only gives
        // it focus, so the focus listener covers that tap and the click listener covers taps while
        // it already has focus.
        cityEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (v == cityEditText && hasFocus) {
                    Intent intent = CityActivity.createIntent(FacebookRegisterActivity.this);
                    startActivityForResult(intent, REQUEST_CITY);
                }
            }
        });
        cityEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = CityActivity.createIntent(FacebookRegisterActivity.this);
                startActivityForResult(intent, REQUEST_CITY);
            }
        });

        emailEditText = (EditText) findViewById(R.id.facebook_email_edit_text);
        String email = getIntent().getStringExtra("co.ralmevan.assistant.facebook_email");
        if (!TextUtils.isEmpty(email)) {
            emailEditText.setText(email);
        }

        usernameEditText = (EditText) findViewById(R.id.facebook_username_edit_text);
        usernameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the enter key of a hardware keyboard; returning false for other
                // actions leaves them to default handling.
                if (id == EditorInfo.IME_ACTION_DONE ||
                        id == EditorInfo.IME_NULL) {
                    submitRegistration(FacebookRegisterActivity.this);
                    return true;
                }
                return false;
            }
        });

        signUpButton = (Button) findViewById(R.id.facebook_sign_up_button);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration(FacebookRegisterActivity.this);
            }
        });

        TextView agreementTextView = (TextView) findViewById(R.id.facebook_sign_up_agreement_text_view);
        String whichTermsOfService = getString(R.string.url_terms_of_service);

        // The span starts at the length of the agreement sentence, so only the appended terms text
        // becomes a link; with a 20-character sentence and 16-character terms text, characters 20
        // to 36 are linked.
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(getString(R.string.account_sign_up_agreement));
        int index = style.length();
        style.append(getString(R.string.account_terms_of_service));
        style.setSpan(new URLSpan(whichTermsOfService), index, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(style);
        // LinkMovementMethod is what makes the URLSpan respond to taps.
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called from both the sign-up button and the username editor action; it clears old errors,
     * checks username, then email, then city, and sends the request only if all three pass. Each
     * failing check overwrites focusView, so focus lands on the last failing field: with an empty
     * username and no city, both show errors and focus goes to the city field.
     */
    public static void submitRegistration(FacebookRegisterActivity activity) {
        // Reset errors.
        activity.cityEditText.setError(null);
        activity.emailEditText.setError(null);
        activity.usernameEditText.setError(null);

        // Store values at the time of the registration attempt.
        String email = activity.emailEditText.getText().toString();
        // Only the username is trimmed, so a leading or trailing space in the email makes
        // EMAIL_PATTERN fail.
        String username = activity.usernameEditText.getText().toString().trim();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid username
        if (TextUtils.isEmpty(username)) {
            activity.usernameEditText.setError(activity.getString(R.string.account_error_username_is_empty));
            focusView = activity.usernameEditText;
            cancel = true;
        } else if (!USERNAME_PATTERN.matcher(username).matches()) {
            activity.usernameEditText.setError(activity.getString(R.string.account_error_invalid_username));
            focusView = activity.usernameEditText;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            activity.emailEditText.setError(activity.getString(R.string.account_error_email_is_empty));
            focusView = activity.emailEditText;
            cancel = true;
        } else if (!EMAIL_PATTERN.matcher(email).matches()) {
            activity.emailEditText.setError(activity.getString(R.string.account_error_invalid_email));
            focusView = activity.emailEditText;
            cancel = true;
        }

        SessionManager.getInstance().getCity();
        // selectedCity is set only by a city result in onActivityResult; typed text does not
        // count.
        if (activity.selectedCity == null) {
            activity.cityEditText.setError(activity.getString(R.string.account_error_invalid_city));
            focusView = activity.cityEditText;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the last field found with an error.
            focusView.requestFocus();
        } else {
            // Show a progress spinner and send the registration request.
            activity.hideKeyboard();
            // Disabling the button and hiding the form keep the same form from being submitted
            // twice while this request is queued.
            activity.signUpButton.setEnabled(false);
            activity.showProgress(true);

            int cityId = 1;
            if (activity.selectedCity != null) {
                cityId = activity.selectedCity.getId();
            }

            ApiClient api = ApiClient.getInstance();
            String accessToken = activity.accessToken;
            FacebookRegisterCallback callback = new FacebookRegisterCallback(activity);

            // Sends the form fields email, username, access_token, city_id, client and device_id
            // as multipart form data.
            MultipartBody.Builder form = new MultipartBody.Builder();
            form.setType(MultipartBody.FORM);
            form.addFormDataPart("email", email);
            form.addFormDataPart("username", username);
            form.addFormDataPart("access_token", accessToken);
            form.addFormDataPart("city_id", Integer.toString(cityId));
            form.addFormDataPart("client", "android");
            form.addFormDataPart("device_id", DeviceIdentity.getInstance().deviceId);

            // Attach the picked photo, or else the Facebook picture, as the avatar.
            Bitmap pickedAvatar = activity.pickedAvatar;
            if (pickedAvatar != null) {
                MediaType mediaType = ApiClient.IMAGE_MEDIA_TYPE;
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The picked photo is compressed as JPEG at quality 80 and the Facebook picture at
                // quality 100; both are sent as the "avatar" part named avatar.jpg with
                // ApiClient.IMAGE_MEDIA_TYPE.
                pickedAvatar.compress(Bitmap.CompressFormat.JPEG, 80, stream);
                MultipartBody.Part part = MultipartBody.Part.createFormData("avatar", "avatar.jpg", RequestBody.create(mediaType, stream.toByteArray()));
                form.addPart(part);
            } else {
                Bitmap facebookAvatar = activity.facebookAvatar;
                if (facebookAvatar != null) {
                    MediaType mediaType = ApiClient.IMAGE_MEDIA_TYPE;
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    facebookAvatar.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    MultipartBody.Part part = MultipartBody.Part.createFormData("avatar", "avatar.jpg", RequestBody.create(mediaType, stream.toByteArray()));
                    form.addPart(part);
                }
            }

            Request.Builder requestBuilder = new Request.Builder();
            SessionManager.getInstance().getApiHost();
            requestBuilder.url("https://service.example/api/v2/facebook-auth-register/");
            requestBuilder.method("POST", form.build());
            Request request = requestBuilder.build();
            // The request is sent asynchronously. Its outcome reaches FacebookRegisterCallback
            // through ProductCallback.
            Call call = api.httpClient.newCall(request);
            ProductCallback apiCallback = new ProductCallback(api, callback);
            call.enqueue(apiCallback);
        }
    }

    /**
     * Shows the progress spinner and hides the form, or the reverse.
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A cancelled or failed pick changes nothing and keeps the earlier avatar or city.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PHOTO:
                if (intent == null) {
                    return;
                }
                List<Uri> results = intent.getParcelableArrayListExtra("extra_result_selection");
                // Only the first URI is used, which matches the picker's one-item limit; if
                // ImageUtils.loadBitmap returns null, the previous avatar stays.
                if (results.size() > 0) {
                    Uri uri = results.get(0);
                    Bitmap bitmap = ImageUtils.loadBitmap(uri);
                    if (bitmap != null) {
                        // Set in pickedAvatar so it overrides the Facebook picture both in
                        // avatarTarget.onBitmapLoaded and in the upload.
                        pickedAvatar = bitmap;
                        profileImageView.setImageBitmap(bitmap);
                    }
                }
                break;
            case REQUEST_CITY:
                if (intent == null) {
                    return;
                }
                // Replaces any earlier city and shows its name; this is what lets the city check
                // in submitRegistration pass.
                selectedCity = CityActivity.getCityFromIntent(intent);
                cityEditText.setText(selectedCity.getName());
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so the action bar shows only the Up button.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The Up button finishes the activity, returning to the screen that started it.
            case android.R.id.home: {
                finish();
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

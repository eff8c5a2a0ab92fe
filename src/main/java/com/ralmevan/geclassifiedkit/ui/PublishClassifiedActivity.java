/*
 * Hosts a form for creating a classified listing in one category: a photo grid, one row per
 * attribute, and a trailing spacer, all drawn by FormAdapter in a RecyclerView. The category's
 * attributes are requested in onCreate. Rows write their edits back into each AttributeFormField
 * and, for some attribute types, into mirror fields such as title, price, address and phone.
 * Choice and store rows open other activities, and their results return through onActivityResult
 * under request codes 1 to 3. Submitting checks verification, photos and required fields, then
 * enqueues a multipart POST of the form values and JPEG photos.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import photo.PhotoItem;

import api.callbacks.ApiClient;
import api.callbacks.SingleRecordCallback;

import app.elralor.list.BooleanViewHolder;
import app.elralor.list.ChoiceViewHolder;
import app.elralor.list.DateViewHolder;
import app.elralor.list.MultipleChoiceAttributeHolder;
import app.elralor.list.PhotoGridHolder;
import app.elralor.list.TextAttributeHolder;
import app.elralor.list.TextViewAttributeHolder;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.elralor.ui.MultipleChoiceActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;
import com.karumi.dexter.Dexter;
import com.google.gson.Gson;

import app.image.ImageUtils;

import model.Category;
import model.ClassifiedActionResult;
import model.Country;
import app.model.MapLocation;

import app.decoration.RecyclerStyler;
import account.AccountStore;
import session.SessionManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import app.ui.viewholder.SpacerViewHolder;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.OnCreateCallback;
import app.ui.callbacks.PhotoPermissionListener;
import app.ui.callbacks.PublishClassifiedCallback;
import app.ui.callbacks.PublishClassifiedCancelClickListener;
import app.ui.callbacks.PublishClassifiedEmailVerifyClickListener;
import app.ui.callbacks.PublishClassifiedFinishClickListener;
import app.ui.callbacks.PublishClassifiedIgnoreClickListener;
import app.ui.callbacks.PublishClassifiedOkClickListener;
import app.ui.callbacks.PublishClassifiedPhoneNumberClickListener;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import app.util.HashUtils;
import app.util.OptionUtils;
import app.broadcast.ReceiverRegistry;
import app.util.DateFormatter;
import app.util.PriceFormatter;

import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AttributeOption;
import app.model.AttributeType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * showError and hideKeyboard are not defined here and come from the superclass chain; validation
 * uses showError to report the first problem it finds.
 */
public class PublishClassifiedActivity extends ErrorHandlingActivity {
    public static final int ZERO_INDEX = 0;

    /**
     * progressBar and contentLayout are swapped by showProgress, so only one of them is visible at
     * a time once its animation ends.
     */
    public ProgressBar progressBar;
    public ViewGroup contentLayout;
    /**
     * verifyLayout is the banner that asks the user to verify a phone or email; updateVerifyState
     * sets its text and visibility.
     */
    public ViewGroup verifyLayout;
    public TextView verifyText;

    public RecyclerView recyclerView;
    /**
     * market decides between phone and email verification, supplies the attribute groups sent on
     * submit and the currency symbol for price rows; the verification checks are skipped while it
     * is null.
     */
    public AppConfig market;

    //form fields
    public ArrayList<Bitmap> photos = new ArrayList<Bitmap>();
    /**
     * title, price, postalCode, address, description and phone mirror the values of the attributes
     * of matching type, are set by the row listeners, and are sent as named form parts rather than
     * attribute_<id> parts.
     */
    public String title;
    public String price;
    public String postalCode;
    /**
     * Starts non-null so the address text listener can call setAddress before any store is picked;
     * a store pick on an address-type field replaces the whole object.
     */
    public MapLocation address = new MapLocation();
    public String description = "";
    /**
     * An empty phone is sent as is, because the dialling-code prefix is only added to a non-empty
     * number.
     */
    public String phone = "";
    /**
     * Created in onCreate and used on submit only to look up the dialling code of the profile's
     * phone region.
     */
    public PhoneNumberUtil phoneNumberUtil;

    public Category category;
    /**
     * Attribute i is shown at adapter position i + 1, because position 0 holds the photo grid; the
     * choice and store activities report results back by this index.
     */
    public List<AttributeFormField> attributes = new ArrayList<AttributeFormField>();

    /**
     * The category travels as a JSON string under the same extra key that onCreate reads back.
     */
    public static Intent createIntent(Context packageContext, Category category) {
        Intent intent = new Intent(packageContext, PublishClassifiedActivity.class);
        Gson gson = new Gson();
        intent.putExtra("co.ralmevan.assistant.category", gson.toJson(category, Category.class));
        return intent;
    }

    /**
     * Returns null when the result intent has no classified extra, so callers must null-check the
     * result.
     */
    public static ClassifiedActionResult getClassifiedExtra(Intent data) {
        String str = data.getStringExtra("co.ralmevan.assistant.classified");
        if (str != null) {
            ClassifiedActionResult action = (ClassifiedActionResult) androidx.activity.result.d_2.a(str, ClassifiedActionResult.class);
            return action;
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_classified);

        phoneNumberUtil = PhoneNumberUtil.createInstance(getApplicationContext());

        // Without the category extra, category stays null and the title is left unchanged.
        String categoryJson = getIntent().getStringExtra("co.ralmevan.assistant.category");
        if (categoryJson != null) {
            category = (Category) androidx.activity.result.d_2.a(categoryJson, Category.class);
            if (category != null) {
                this.setTitle(category.getName());
            }
        }

        progressBar = (ProgressBar)findViewById(R.id.publish_classified_progress_bar);
        contentLayout = (ViewGroup)findViewById(R.id.publish_classified_layout);
        verifyLayout = (ViewGroup)findViewById(R.id.email_or_phone_verify_layout);
        verifyText = (TextView)findViewById(R.id.email_or_phone_verify_text_view);

        // The button opens phone verification or email verification using the same
        // market.isPhoneVerify switch as the submit check, and does nothing until market is set.
        Button verifyButton = (Button)findViewById(R.id.email_or_phone_verify_button);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (market != null) {
                    if (market.isPhoneVerify()) {
                        Intent intent = PhoneNumberActivity.createIntent(PublishClassifiedActivity.this, true);
                        startActivity(intent);
                    } else {
                        Intent intent = EmailVerifyActivity.createIntent(PublishClassifiedActivity.this);
                        startActivity(intent);
                    }
                }
            }
        });

        recyclerView = (RecyclerView)findViewById(R.id.publish_classified_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerStyler.apply(this, recyclerView);
        // A single FormAdapter instance is attached; onActivityResult later reaches it through
        // recyclerView.getAdapter() to refresh single rows.
        recyclerView.setAdapter(new FormAdapter());

        // The form stays hidden behind the spinner while the attributes load, so the views must be
        // looked up before this call.
        showProgress(true);
        int userId = AccountStore.getInstance().getUserId();
        // Attributes are requested for the "creating" context and the current user, with the
        // result handled by OnCreateCallback holding this activity.
        ApiClient.getInstance().getCategoryAttributes(category.getId(), "creating", userId, new OnCreateCallback(this));

        // Registered here and unregistered in onDestroy, so account changes refresh the
        // verification banner only while the activity exists.
        ReceiverRegistry.getInstance().registerReceiver(this.accountChangedReceiver, new IntentFilter("kAccountManagerChangedNotification"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_publish_classified, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverRegistry.getInstance().unregisterReceiver(this.accountChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_item_submit) {
            // Hides the keyboard first so that any dialog or error shown below is not covered by
            // it.
            hideKeyboard();

            if (market != null) {
                if (market.isPhoneVerify()) {
                    // In phone mode, posting is blocked until the phone is verified; the dialog
                    // offers to start verification or cancel.
                    if (!AccountStore.getInstance().account.isPhoneVerified()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.error);
                        builder.setMessage(R.string.post_error_phone_not_verified);
                        builder.setPositiveButton(R.string.email_phone_verify_action_verify, new PublishClassifiedPhoneNumberClickListener(this));
                        builder.setNegativeButton(R.string.cancel, new PublishClassifiedCancelClickListener(this));
                        builder.show();
                        return true;
                    }
                } else {
                    // In email mode, any one of a verified email, a pending email or a verified
                    // phone is enough to pass; this is the same test that hides the banner in
                    // updateVerifyState.
                    if (!AccountStore.getInstance().account.isEmailVerified() && !AccountStore.getInstance().account.isEmailPending() && !AccountStore.getInstance().account.isPhoneVerified()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setTitle(R.string.error);
                        builder.setMessage(R.string.post_error_email_not_verified);
                        builder.setPositiveButton(R.string.email_phone_verify_action_verify, new PublishClassifiedEmailVerifyClickListener(this));
                        builder.setNegativeButton(R.string.cancel, new PublishClassifiedOkClickListener(this));
                        builder.show();
                        return true;
                    }
                }
            }

            // At least one photo is required; the upload loop below adds one part per photo.
            if (photos.size() == 0) {
                showError(getString(R.string.post_error_photos_empty));
                return true;
            }

            // Validation stops at the first failing field, in list order. Boolean,
            // multiple-choice, grid and group fields are not checked. Single choice needs a chosen
            // option, date needs a chosen date, and every other type (text, integer, store picker
            // and the rest) needs a non-empty defaultValue.
            for (AttributeFormField field: attributes) {
                short fieldType = field.getFieldType();
                if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                    if (field.isRequired()) {
                        if (field.defaultOption == null) {
                            showError(String.format(getString(R.string.post_error_attribute_empty), field.getName()));
                            return true;
                        }
                    }
                } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {

                } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {

                } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {

                } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {

                } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                    // Required dates are judged by createdDate, which only DateSetListener sets.
                    if (field.isRequired()) {
                        if (field.createdDate == null) {
                            showError(String.format(getString(R.string.post_error_attribute_empty), field.getName()));
                            return true;
                        }
                    }
                } else {
                    // A store-picker field passes here once a pick has written the store name into
                    // defaultValue.
                    if (field.isRequired()) {
                        if (TextUtils.isEmpty(field.defaultValue)) {
                            showError(String.format(getString(R.string.post_error_attribute_empty), field.getName()));
                            return true;
                        }
                    }
                }
            }

            hideKeyboard();
            // The spinner stays up while the request is in flight; the response is handled by
            // PublishClassifiedCallback.
            showProgress(true);

            // The price held here is the display text from the row listener, which may carry a
            // currency symbol and formatting, so it is passed through PriceFormatter.normalize
            // before parsing; an empty price becomes 0.
            String priceAttributeValue = TextUtils.isEmpty(price) ? "" : PriceFormatter.normalize(price);

            String formattedPhone = phone;
            if (!TextUtils.isEmpty(formattedPhone)) {
                // The dialling code comes from the profile country's phone region, not from the
                // number itself.
                Country region = AccountStore.getInstance().account.getProfile().getCountry().getPhoneRegion();
                int countryCode = phoneNumberUtil.getCountryCodeForRegion(region.getCountryCode());
                // For example, a country code of 1 and phone "5550100" give "+1 5550100".
                formattedPhone = String.format(Locale.US, "+%d %s", countryCode, phone);
            }

            ApiClient apiClient = ApiClient.getInstance();
            int categoryId = category.getId();
            int priceValue = TextUtils.isEmpty(priceAttributeValue) ? 0 : Integer.parseInt(priceAttributeValue);
            // The form parts are built from the market's attribute groups, while validation above
            // ran over the attributes list.
            List<AttributeGroup> attributeGroups = market.getAttributeGroups();
            PublishClassifiedCallback callback = new PublishClassifiedCallback(this);

            MultipartBody.Builder formBuilder = new MultipartBody.Builder();
            // FORM type makes this a multipart/form-data body, so text parts and file parts can be
            // mixed.
            formBuilder.setType(MultipartBody.FORM);
            formBuilder.addFormDataPart("category", Integer.toString(categoryId));
            formBuilder.addFormDataPart("title", title);
            formBuilder.addFormDataPart("price_value", Integer.toString(priceValue));
            formBuilder.addFormDataPart("description", description);
            formBuilder.addFormDataPart("address", address.getAddress());
            // The place name and coordinates go out only when a store pick set a name; an address
            // typed by hand sends only the address text.
            if (!TextUtils.isEmpty(address.getName())) {
                formBuilder.addFormDataPart("place_name", address.getName());
                formBuilder.addFormDataPart("latitude", Double.toString(address.getLatitude()));
                formBuilder.addFormDataPart("longitude", Double.toString(address.getLongitude()));
            }
            if (!TextUtils.isEmpty(postalCode)) {
                formBuilder.addFormDataPart("postal_code", postalCode);
            }
            formBuilder.addFormDataPart("phone_number", formattedPhone);

            // only default attributes are sent as "attribute_<id>" parts
            if (attributeGroups != null) {
                for (AttributeGroup group : attributeGroups) {
                    for (AttributeFormField field : group.getAttributes()) {
                        // Attributes of other types are skipped here because their values already
                        // go out as the named parts above.
                        if (field.getType() != AttributeType.AttributeTypeDefault.getValue()) {
                            continue;
                        }

                        // For a field with id 12 the key is "attribute_12".
                        String key = String.format(Locale.US, "attribute_%d", field.getId());
                        short fieldType = field.getFieldType();
                        // A single choice sends its option id, and nothing when no option is
                        // chosen.
                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                            AttributeOption option = field.defaultOption;
                            if (option != null) {
                                formBuilder.addFormDataPart(key, Integer.toString(option.getId()));
                            }
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()
                                || fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                            // Each selected option is sent as its own part under the same key, so
                            // options 4 and 9 of field 12 give two "attribute_12" parts with
                            // values "4" and "9".
                            List<AttributeOption> options = field.selectedOptions;
                            if (options != null) {
                                for (AttributeOption option : options) {
                                    formBuilder.addFormDataPart(key, Integer.toString(option.getId()));
                                }
                            }
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                            // The checkbox state is kept in field.editable by the boolean row
                            // listener, so this sends "true" or "false".
                            formBuilder.addFormDataPart(key, Boolean.toString(field.editable));
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                            // Sends createdDate formatted for the server; validation required it
                            // only when the field is marked required.
                            formBuilder.addFormDataPart(key, DateFormatter.formatForServer(field.createdDate));
                        } else if (!TextUtils.isEmpty(field.defaultValue)) {
                            // Integer fields hold formatted display text, so they are normalized
                            // before sending, as the price is.
                            if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                                formBuilder.addFormDataPart(key, PriceFormatter.normalize(field.defaultValue));
                            } else {
                                formBuilder.addFormDataPart(key, field.defaultValue);
                            }
                        }
                    }
                }
            }

            // Photos are numbered from 0 in list order, giving part "photo_0" with file name
            // "photo_0.jpg", then "photo_1", and so on.
            for (int i = 0; i < photos.size(); i++) {
                byte[] bytes = ImageUtils.toJpegBytes(photos.get(i));
                Locale locale = Locale.US;
                formBuilder.addFormDataPart(String.format(locale, "photo_%d", i),
                        String.format(locale, "photo_%d.jpg", i), RequestBody.create(ApiClient.MEDIA_TYPE_JPEG, bytes));
                // The hash is taken over the same JPEG bytes that are uploaded and is sent as
                // "photo_<i>_hash" only when HashUtils returns a value.
                String hash = HashUtils.hash(bytes);
                if (hash != null) {
                    formBuilder.addFormDataPart(String.format(locale, "photo_%d_hash", i), hash);
                }
            }

            Request.Builder requestBuilder = new Request.Builder();
            SessionManager.getInstance().getBaseUrl();
            requestBuilder.url("https://classifieds.example/api/v10/classifieds/");
            // The multipart body is sent with POST through the ApiClient's shared HTTP client.
            requestBuilder.method("POST", formBuilder.build());
            Request request = requestBuilder.build();
            Call call = apiClient.httpClient.newCall(request);
            // The call is asynchronous; SingleRecordCallback hands the outcome to
            // PublishClassifiedCallback, and this method returns at once with the spinner still
            // showing.
            call.enqueue(new SingleRecordCallback(apiClient, callback));

            return true;
        } else if (id == R.id.menu_item_cancel) {
            // Cancel asks for confirmation; the Yes and No actions are handled by the two listener
            // classes.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.post_confirm_cancel_publish);
            builder.setMessage(R.string.post_message_cancel_publish);
            builder.setPositiveButton(R.string.yes, new PublishClassifiedFinishClickListener(this));
            builder.setNegativeButton(R.string.no, new PublishClassifiedIgnoreClickListener(this));
            builder.show();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The body is empty and super is not called, so the system back button does nothing on this
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Visibility is set at once and again when each fade ends, so the final state holds even after
     * alpha is animated; setListener replaces any earlier listener on the same view animation.
     */
    public final void showProgress(final boolean show) {
        // Fade the form out and the progress spinner in, or the other way round.
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        contentLayout.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                contentLayout.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Request code 0 brings photo URIs, 1 a single choice, 2 a multiple choice and 3 a store pick;
     * cancelled or failed results are ignored before any code is checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 0) {
            if (data == null) {
                return;
            }

            // Each URI is loaded as a Bitmap and appended; URIs that fail to load are skipped.
            ArrayList<Uri> list = data.getParcelableArrayListExtra("extra_result_selection");
            for (Uri uri : list) {
                Bitmap bitmap = ImageUtils.loadBitmap(uri);
                if (bitmap != null) {
                    photos.add(bitmap);
                }
            }
            // Only row 0, the photo grid, needs rebinding after photos are added.
            recyclerView.getAdapter().notifyItemChanged(0);
        } else if (requestCode == 1) {
            if (data == null) {
                return;
            }

            // The index is the attribute index sent to the choice activity, so its row is index +
            // 1; for example, attribute 2 refreshes adapter position 3.
            int index = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
            if (index >= 0) {
                AttributeFormField field = attributes.get(index);

                AttributeOption option = SingleChoiceActivity.getOptionFromIntent(data);
                if (option != null) {
                    // The option name fills defaultValue for display and the required-field check,
                    // while defaultOption supplies the id sent on submit.
                    field.defaultValue = option.getName();
                    field.defaultOption = option;
                    recyclerView.getAdapter().notifyItemChanged(index + 1);
                }
            }
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }

            int index = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
            if (index >= 0) {
                // The returned field carries the user's selections as options marked selected;
                // only those are copied onto the local field at the same index.
                AttributeFormField field = MultipleChoiceActivity.getAttributeExtra(data);
                if (field != null) {
                    AttributeFormField field1 = attributes.get(index);

                    ArrayList<AttributeOption> options = new ArrayList<AttributeOption>();
                    for (AttributeOption opt : field.getOptions()) {
                        if (opt.selected) {
                            options.add(opt);
                        }
                    }
                    // defaultValue receives the joined option names for display, and
                    // selectedOptions keeps the options whose ids are sent on submit.
                    field1.defaultValue = OptionUtils.join(options);
                    field1.selectedOptions = options;
                    recyclerView.getAdapter().notifyItemChanged(index + 1);
                }
            }
        } else if (requestCode == 3) {
            if (data == null) {
                return;
            }

            // This key differs from the one read for codes 1 and 2 and matches the extra put on
            // the store picker intent.
            final int index = data.getIntExtra("co.ralmevan.assistant.attribute_index", -1);
            if (index >= 0) {
                MapLocation store = StorePickerActivity.getStoreFromIntent(data);
                if (store != null) {
                    // A new MapLocation is built from the picked store's name, address and
                    // coordinates rather than keeping the returned object.
                    MapLocation location = new MapLocation(store.getName(), store.getAddress(), store.getLatitude(), store.getLongitude());

                    AttributeFormField field = attributes.get(index);
                    field.defaultValue = location.getName();
                    // Only an address-type field replaces the address; other store-picker fields
                    // keep just the store name as their value.
                    if (field.getType() == AttributeType.AttributeTypeAddress.getValue()) {
                        address = location;
                    }

                    recyclerView.getAdapter().notifyItemChanged(index + 1);
                }
            }
        }
    }

    /**
     * Photos are capped at 8; for example, with 3 photos, 5 more may be picked, and nothing is
     * requested once the cap is reached.
     */
    public static void requestPhotoPermission(PublishClassifiedActivity activity) {
        int maxImages = 8 - activity.photos.size();
        if (maxImages > 0) {
            // The remaining count goes to PhotoPermissionListener along with the activity; the
            // permission check runs on the calling thread.
            Dexter.withActivity(activity).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE).withListener(new PhotoPermissionListener(activity, maxImages)).onSameThread().check();
        }
    }

    /**
     * Row types: 0 photo grid, 1 text input, 2 text view, 3 checkbox, 4 date, 5 choice opener
     * (single, multiple or store picker), 6 inline grid choice, 7 spacer.
     */
    public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // With 3 attributes there are 5 rows: the photo grid at 0, attributes at 1 to 3 and a
            // spacer at 4; with no attributes the list is empty, photo grid included.
            if (attributes.size() > 0) {
                return attributes.size() + 2;
            } else {
                return 0;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (attributes.size() > 0) {
                if (position == 0) {
                    return 0;
                } else if (position >= 1 && position < attributes.size() + 1) {
                    // Position p shows attribute p - 1, the reverse of the index + 1 used when
                    // refreshing rows.
                    AttributeFormField field = attributes.get(position - 1);
                    short fieldType = field.getFieldType();
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                        return 5;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeStorePicker.getValue()) {
                        return 5;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                        return 5;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                        return 4;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                        return 6;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeTextView.getValue()) {
                        return 2;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                        return 3;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {
                        // Attribute groups get a spacer row, the same view type as the trailing
                        // row.
                        return 7;
                    } else {
                        return 1;
                    }
                }
            }

            // Reached only for the position after the last attribute, which becomes the trailing
            // spacer.
            return 7;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(PublishClassifiedActivity.this);

            // Types 7 and anything unknown fall through to SpacerViewHolder.
            if (viewType == 0) {
                return new PhotoGridHolder(inflater, parent, PublishClassifiedActivity.this);
            } else if (viewType == 1) {
                return new TextAttributeHolder(inflater, parent);
            } else if (viewType == 2) {
                return new TextViewAttributeHolder(inflater, parent);
            } else if (viewType == 3) {
                return new BooleanViewHolder(inflater, parent);
            } else if (viewType == 4) {
                return new DateViewHolder(inflater, parent);
            } else if (viewType == 5) {
                return new ChoiceViewHolder(inflater, parent);
            } else if (viewType == 6) {
                return new MultipleChoiceAttributeHolder(inflater, parent, PublishClassifiedActivity.this);
            } else {
                return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position, so it always matches the type
            // onCreateViewHolder built the holder for; type 7 has no branch, so spacers are never
            // bound.
            int viewType = getItemViewType(position);

            if (viewType == 0) {
                PhotoGridHolder holder1 = (PhotoGridHolder)holder;
                // The grid gets a fresh PhotoItem list on each bind, one per bitmap with no URL,
                // so it always mirrors the photos list.
                ArrayList<PhotoItem> items = new ArrayList<PhotoItem>();
                for (Bitmap bitmap : photos) {
                    PhotoItem photoItem = new PhotoItem();
                    photoItem.url = null;
                    photoItem.bitmap = bitmap;
                    items.add(photoItem);
                }
                holder1.photos = items;
                holder1.recyclerView.getAdapter().notifyDataSetChanged();
                // Listeners are replaced on each bind because holders are recycled and must act on
                // the current row.
                holder1.listener = new PhotoGridHolder.PhotoActionListener() {
                    @Override
                    public void onAddPhoto() {
                        // Guards the cap before asking for permission; requestPhotoPermission also
                        // checks it.
                        if (photos.size() >= 8) {
                            return;
                        }

                        requestPhotoPermission(PublishClassifiedActivity.this);
                    }

                    @Override
                    public void onPhotoClick(int index) {
                        // Only a tap at or beyond the last photo opens the picker, so a tap on an
                        // existing photo does nothing.
                        if (index >= photos.size()) {
                            requestPhotoPermission(PublishClassifiedActivity.this);
                        }
                    }

                    @Override
                    public void onPhotoRemove(int index) {
                        // Out-of-range indexes are ignored; a removal rebinds every row so that
                        // the grid and later positions stay in step.
                        if (photos.size() > index) {
                            photos.remove(index);

                            FormAdapter.this.notifyDataSetChanged();
                        }
                    }
                };
            } else if (viewType == 1) {
                TextAttributeHolder holder1 = (TextAttributeHolder)holder;
                // Each binding captures the field for this position, so the listener below always
                // writes to the attribute shown in this row.
                AttributeFormField field = attributes.get(position - 1);
                holder1.setTextSize(16.0f);
                holder1.bind(field);
                holder1.listener = new TextAttributeHolder.TextAttributeListener() {
                    @Override
                    public void onValueChanged(EditText editText, String value) {
                        // Integer fields are reformatted while typing: the raw text is normalized,
                        // formatted, and, for a price, prefixed with the market's currency symbol,
                        // then written back with the cursor moved to the end.
                        if (field.getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                            String priceValue = PriceFormatter.normalize(value);
                            if (!TextUtils.isEmpty(priceValue)) {
                                try {
                                    value = PriceFormatter.format(Integer.parseInt(priceValue));

                                    if (field.getType() == AttributeType.AttributeTypePrice.getValue()) {
                                        value = String.format(Locale.US, "%s%s", market.getCurrencySymbol(), value);
                                    }
                                } catch (NumberFormatException e) {
                                    // A number too large for int, such as "99999999999", keeps the
                                    // previous value instead of the new text.
                                    value = field.defaultValue != null ? field.defaultValue : "";
                                }
                            } else {
                                // Text with nothing left after normalizing clears the field.
                                value = "";
                            }
                            editText.setText(value);
                            editText.setSelection(value.length());
                        }

                        // The stored value is the formatted text, which is why the submit path
                        // normalizes the price and integer values again.
                        field.defaultValue = value;
                        if (field.getType() == AttributeType.AttributeTypeTitle.getValue()) {
                            title = value;
                        } else if (field.getType() == AttributeType.AttributeTypePrice.getValue()) {
                            price = value;
                        } else if (field.getType() == AttributeType.AttributeTypeAddress.getValue()) {
                            // Only the address text changes here; name and coordinates stay as the
                            // last store pick left them.
                            address.setAddress(value);
                        } else if (field.getType() == AttributeType.AttributeTypePostalCode.getValue()) {
                            postalCode = value;
                        } else if (field.getType() == AttributeType.AttributeTypePhoneNumber.getValue()) {
                            phone = value;
                        }
                    }
                };
            } else if (viewType == 2) {
                AttributeFormField field = attributes.get(position - 1);
                TextViewAttributeHolder holder1 = (TextViewAttributeHolder)holder;
                holder1.bind(field);
                holder1.listener = new TextViewAttributeHolder.TextValueListener() {
                    @Override
                    public void onValueChanged(String value) {
                        // Multi-line text is stored as typed, and only a description-type field
                        // also updates description.
                        field.defaultValue = value;
                        if (field.getType() == AttributeType.AttributeTypeDescription.getValue()) {
                            description = value;
                        }
                    }
                };
            } else if (viewType == 3) {
                AttributeFormField field = attributes.get(position - 1);
                BooleanViewHolder holder1 = (BooleanViewHolder)holder;
                holder1.setTextSize(16.0f);
                holder1.bind(field);
                holder1.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton checkBox, boolean checked) {
                        // The checked state is kept in the field's editable flag, which the submit
                        // path sends for boolean attributes.
                        field.editable = checked;
                    }
                });
            } else if (viewType == 4) {
                AttributeFormField field = attributes.get(position - 1);
                DateViewHolder holder1 = (DateViewHolder)holder;
                holder1.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                holder1.bind(field);
                // Unlike the other rows, this passes the adapter position itself, so
                // DateSetListener refreshes that position without adding 1.
                holder1.dateView.setOnClickListener(new DatePickerClickListener(this, field, position));
            } else if (viewType == 5) {
                ChoiceViewHolder holder1 = (ChoiceViewHolder)holder;
                // position1 is the attribute index, which the choice and store activities hand
                // back so onActivityResult can find the field.
                final int position1 = position - 1;
                final AttributeFormField field = attributes.get(position1);
                holder1.setTextSize(16.0f);
                holder1.bind(field);
                holder1.choiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        short fieldType = field.getFieldType();

                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                            Intent intent = SingleChoiceActivity.createIntent(PublishClassifiedActivity.this, field, position1);
                            // Request codes 1, 2 and 3 here must match the branches in
                            // onActivityResult.
                            startActivityForResult(intent, 1);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                            Intent intent = MultipleChoiceActivity.createIntent(PublishClassifiedActivity.this, field, position1);
                            startActivityForResult(intent, 2);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeStorePicker.getValue()) {
                            Intent intent = new Intent(PublishClassifiedActivity.this, StorePickerActivity.class);
                            intent.putExtra("co.ralmevan.assistant.attribute_index", position1);
                            startActivityForResult(intent, 3);
                        }
                    }
                });
            } else if (viewType == 6) {
                MultipleChoiceAttributeHolder holder1 = (MultipleChoiceAttributeHolder)holder;
                AttributeFormField field = attributes.get(position - 1);
                // Grid choices update selectedOptions in place with no activity round trip; the
                // listener is set before bind.
                holder1.listener = new MultipleChoiceAttributeHolder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(List<AttributeOption> selectedOptions) {
                        field.selectedOptions = selectedOptions;
                    }
                };
                holder1.setTextSize(16.0f);
                holder1.textSize = 15.0f;
                holder1.bind(field);
            }
        }

        /**
         * Holds the adapter, the field and the adapter position so the date callback can update
         * the field and refresh the row.
         */
        public class DatePickerClickListener implements View.OnClickListener {
            public final FormAdapter adapter;

            public final AttributeFormField field;

            public final int index;

            public DatePickerClickListener(FormAdapter adapter, AttributeFormField field, int index) {
                this.adapter = adapter;
                this.field = field;
                this.index = index;
            }

            @Override
            public void onClick(View view) {
                // The picker opens on the field's current date if it has one, otherwise on today.
                Calendar calendar = Calendar.getInstance();

                Date date = field.createdDate;
                if (date != null) {
                    calendar.setTime(date);
                }

                //date picker dialog
                DatePickerDialog dpd = new DatePickerDialog(PublishClassifiedActivity.this, new DateSetListener(this), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                // Calendar months are zero-based, and DatePickerDialog takes and returns months
                // the same way, so no conversion is needed.
                dpd.show();
            }

            public class DateSetListener implements DatePickerDialog.OnDateSetListener {
                public final DatePickerClickListener clickListener;

                public DateSetListener(DatePickerClickListener clickListener) {
                    this.clickListener = clickListener;
                }

                @Override
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Starts from now and overwrites the date parts and every time part, so the
                    // stored value is local midnight of the chosen day.
                    Calendar calendar = Calendar.getInstance();

                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    calendar.set(Calendar.HOUR_OF_DAY, 0);
                    calendar.set(Calendar.MINUTE, 0);
                    calendar.set(Calendar.SECOND, 0);
                    calendar.set(Calendar.MILLISECOND, 0);

                    clickListener.field.createdDate = calendar.getTime();
                    // defaultValue carries the display form, while submit sends createdDate
                    // through the server formatter.
                    clickListener.field.defaultValue = DateFormatter.formatDisplay(clickListener.field.createdDate);
                    clickListener.adapter.notifyItemChanged(clickListener.index);
                }
            }
        }
    }

    /**
     * Static so it can be called with any instance. In phone mode the banner shows until the phone
     * is verified; in email mode it hides once the email is verified or pending or the phone is
     * verified, the same rule as the submit check.
     */
    public static void updateVerifyState(PublishClassifiedActivity self) {
        if (self.market != null) {
            if (self.market.isPhoneVerify()) {
                self.verifyText.setText(R.string.title_activity_phone_verify);

                if (AccountStore.getInstance().account.isPhoneVerified()) {
                    self.verifyLayout.setVisibility(View.GONE);
                } else {
                    self.verifyLayout.setVisibility(View.VISIBLE);
                }
            } else {
                self.verifyText.setText(R.string.title_activity_email_verify);

                if (AccountStore.getInstance().account.isEmailVerified() || AccountStore.getInstance().account.isEmailPending() || AccountStore.getInstance().account.isPhoneVerified()) {
                    self.verifyLayout.setVisibility(View.GONE);
                } else {
                    self.verifyLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Runs updateVerifyState whenever the account-changed notification arrives while the receiver
     * is registered.
     */
    public BroadcastReceiver accountChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PublishClassifiedActivity self = PublishClassifiedActivity.this;
            // Posting through runOnUiThread means the banner views are only touched on the main
            // thread, whatever thread delivers the broadcast.
            self.runOnUiThread(new Runnable() {
                public void run() {
                    updateVerifyState(self);
                }
            });
        }
    };
}

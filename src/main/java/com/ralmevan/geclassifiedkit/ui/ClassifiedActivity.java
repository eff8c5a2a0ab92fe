/*
 * Displays one classified listing and the owner, admin and visitor actions on it. A summary
 * Classified arrives as JSON in the launch intent, is written to browse history for logged-in
 * users, and its id drives an asynchronous detail request. The full ClassifiedActionResult and the
 * flat attributes list built from it are read by AttributeAdapter, which shows a header row, one
 * row per attribute and trailing spacer rows; the header hosts PhotoPagerAdapter over the detail
 * images. Menu choices, the category picker result and an update broadcast all act on the shared
 * classified, simpleClassified and attributes fields, and most of those paths read classified,
 * which stays null until the detail response is applied.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.a1_2;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountStore;

import app.ads.facebook.FacebookNativeAdManager;

import ads.NativeAdViewHolder;

import api.callbacks.ApiClient;
import api.callbacks.RecordCallback;

import event.ClassifiedIntents;

import app.ui.callbacks.ClassifiedCancelListener;
import app.ui.callbacks.ClassifiedCreateCallback;
import app.ui.callbacks.ClassifiedDeleteListener;
import app.ui.callbacks.ClassifiedDeleteListener2;
import app.ui.callbacks.ClassifiedDialogCloseListener;
import app.ui.callbacks.ClassifiedDismissListener;
import app.ui.callbacks.ClassifiedFavoriteCallback;
import app.ui.callbacks.ClassifiedIgnoreListener;
import app.ui.callbacks.ClassifiedLoadCallback;
import app.ui.callbacks.ClassifiedMarkActiveListener;
import app.ui.callbacks.ClassifiedMarkPendingListener;
import app.ui.callbacks.ClassifiedUnfavoriteCallback;
import app.ui.callbacks.ErrorHandlingActivity;

import t4.ChatListing;
import t4.ChatListingStatus;
import t4.ChatUser;

import app.chat.data.ChatConversationCache;
import app.chat.data.ChatUserCache;

import model.Category;
import model.Classified;
import model.ClassifiedActionResult;

import co.ralmevan.auassistant.R;

import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.ralmevan.geappkit.elralor.ui.PlaceActivity;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.Gson;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;

import app.util.DateFormatter;

import app.util.PriceFormatter;

import history.BrowseHistoryCursorWrapper;
import history.BrowseHistoryStore;

import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroupType;
import app.model.AttributeGroupValue;
import app.model.AttributeType;
import app.model.AttributeValue;
import app.model.ListingImage;
import app.model.MapLocation;
import app.model.OptionSelection;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import app.listing.photos.ListingPhotoFragment;

import app.ui.viewholder.SpacerViewHolder;

import app.request.RequestTemplates;

import app.decoration.RecyclerStyler;

import viewholders.AddressMapReadyCallback;
import viewholders.AddressMapViewHolder;
import viewholders.AttributeViewHolder;
import viewholders.GridChoiceViewHolder;
import viewholders.ListingHeaderViewHolder;
import app.elralor.list.RatingHolder;
import viewholders.TextAttributeViewHolder;
import app.elralor.list.UserHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ClassifiedActivity extends ErrorHandlingActivity {

    /**
     * Request code for the category picker started by the change-category menu item;
     * onActivityResult acts only on results that carry this code and a positive result.
     */
    public static final int DEFAULT_CODE = 0;

    public RecyclerView recyclerView;

    public View contactLayout;
    public ProgressBar progressBar;

    /**
     * Passed unchanged to each ListingPhotoFragment that PhotoPagerAdapter.getItem creates, under
     * the photo-urls argument key.
     */
    public ArrayList<String> photoUrls = new ArrayList<>();

    /**
     * Summary listing read from the launch intent. It supplies the id for the detail request,
     * browse history, favorites and reports, and the fallback data for starting a chat before the
     * detail has arrived.
     */
    public Classified simpleClassified;
    /**
     * Full listing detail, null until the detail request's result is applied. Adapter rows, the
     * role-specific menus, sharing, the call button and the update receiver all read it.
     */
    public ClassifiedActionResult classified;
    /**
     * Flat row model produced by buildAttributes: each non-empty group adds one synthetic
     * group-header entry followed by its own attributes. Adapter position p maps to index p - 1
     * because position 0 is the header.
     */
    public List<AttributeValue> attributes = new ArrayList<>();
    /**
     * Created once in onCreate and attached to the header row's view pager on every header bind.
     */
    public PhotoPagerAdapter pagerAdapter;
    /**
     * Set only when the ad manager already held a loaded ad while onCreate ran. While it is null,
     * buildAttributes drops ad groups and ad rows are left unbound.
     */
    public NativeAd nativeAd;

    /**
     * Serializes the summary with Gson under the same extra key that onCreate reads and that the
     * edit action forwards to UpdateClassifiedActivity.
     */
    public static Intent createIntent(Context context, Classified classified) {
        Intent intent = new Intent(context, ClassifiedActivity.class);
        intent.putExtra("co.ralmevan.assistant.simple_classified", new Gson().toJson(classified, Classified.class));

        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classified);

        // Clears the default window title; the listing title is shown in the header row's title
        // view instead.
        setTitle(null);

        // When this extra is missing, simpleClassified stays null, so callers are expected to
        // launch through createIntent, which always sets it.
        String classifiedJson = getIntent().getStringExtra("co.ralmevan.assistant.simple_classified");

        if (classifiedJson != null) {
            simpleClassified = (Classified) androidx.activity.result.d_2.a(classifiedJson, Classified.class);
            // History is written only for a logged-in user and only when the summary came back
            // non-null from decoding.
            if (simpleClassified != null && AccountStore.getInstance().isLoggedIn()) {
                // Replace any existing browse history entry for this classified
                BrowseHistoryStore historyStore = BrowseHistoryStore.getInstance();
                String[] selectionArgs = {Integer.toString(simpleClassified.getId())};
                // Queries the store's table for rows with this classified id; the cursor serves
                // only to learn whether such a row already exists.
                Cursor cursor = historyStore.database.query("browse_history", null, "classified_id = ?", selectionArgs, null, null, null, null);
                CursorWrapper historyCursor = new BrowseHistoryCursorWrapper(cursor);
                try {
                    // The existing entry is deleted only when the query found one, while the
                    // insert below runs in both cases.
                    if (historyCursor.getCount() > 0) {
                        historyStore.deleteClassified(simpleClassified.getId());
                    }
                    ContentValues values = BrowseHistoryStore.createContentValues(simpleClassified);
                    historyStore.database.insert("browse_history", null, values);
                } finally {
                    // Closing in finally releases the cursor even when the delete or the insert
                    // throws.
                    historyCursor.close();
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();

        // The action bar can be null under a theme without one, so the up arrow is enabled only
        // when it exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.classified_progress_bar);
        contactLayout = findViewById(R.id.contact_layout);

        Button phoneCallButton = findViewById(R.id.phone_call_button);
        phoneCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClassifiedActivity activity = ClassifiedActivity.this;

                // A null or empty phone number shows a toast instead; otherwise ACTION_DIAL opens
                // the dialer with the number prefilled through a tel: URI, which needs no call
                // permission. The number comes from the detail, not the summary.
                if (!TextUtils.isEmpty(classified.getPhone())) {
                    try {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", classified.getPhone(), null));
                        activity.startActivity(callIntent);
                    } catch (ActivityNotFoundException exp) {
                        // No dialer available
                    }
                } else {
                    Toast.makeText(activity, R.string.classified_error_call_phone_number, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button messageButton = findViewById(R.id.message_button);
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ClassifiedActivity activity = ClassifiedActivity.this;

                // Chat requires login: logged-out users are sent to AccountActivity. For a
                // logged-in user who owns the listing, the id comparison below skips everything,
                // so tapping does nothing.
                if (AccountStore.getInstance().isLoggedIn()) {
                    if (simpleClassified.getUser().getId() != AccountStore.getInstance().currentUser.getId()) {
                        // The cached chat user for the lister is preferred. Without one, a user is
                        // built from the detail when it is loaded, or else from the summary, where
                        // verification is unknown and set to false.
                        ChatUser sender = ChatUserCache.getInstance().getUser(simpleClassified.getUser().getId());

                        if (sender == null) {
                            sender = new ChatUser();
                            if (classified != null) {
                                sender.setId(classified.getUser().getId());
                                sender.setName(classified.getUser().getName());
                                sender.setAvatarUrl(classified.getUser().getAvatar().getUrl());
                                sender.setVerified(classified.getUser().isVerified());
                                sender.setCreatedAt(classified.getUser().getCreatedAt());
                                sender.setUpdatedAt(new Date());
                                sender.setActive(true);
                            } else {
                                sender.setId(simpleClassified.getUser().getId());
                                sender.setName(simpleClassified.getUser().getName());
                                sender.setAvatarUrl(simpleClassified.getUser().getAvatar().getUrl());
                                sender.setVerified(false);
                                sender.setCreatedAt(simpleClassified.getUser().getCreatedAt());
                                sender.setUpdatedAt(new Date());
                                sender.setActive(true);
                            }
                        }

                        // The conversation is looked up by the summary's listing id. When none is
                        // cached, a ChatListing is filled from the detail if present, or else from
                        // the summary. The image URL always comes from the summary, and updatedAt
                        // is stamped with the current time.
                        ChatListing chatListing = ChatConversationCache.getInstance().getConversation(simpleClassified.getListingId());

                        if (chatListing == null) {
                            chatListing = new ChatListing();
                            if (classified != null) {
                                chatListing.setId(classified.getId());
                                chatListing.setUserId(classified.getUser().getId());
                                chatListing.setImageUrl(simpleClassified.getImageUrl());
                                chatListing.setTitle(classified.getTitle());
                                chatListing.setPrice(classified.getPrice());
                                chatListing.setPriceVisible(classified.isPriceVisible());
                                chatListing.setCurrency(classified.getCurrency());
                                chatListing.setStatus(classified.getStatus());
                                chatListing.setListingType(classified.getListingType());
                                chatListing.setCreatedAt(classified.getCreatedAt());
                            } else {
                                chatListing.setId(simpleClassified.getListingId());
                                chatListing.setUserId(simpleClassified.getUser().getId());
                                chatListing.setImageUrl(simpleClassified.getImageUrl());
                                chatListing.setTitle(simpleClassified.getTitle());
                                chatListing.setPrice(simpleClassified.getPrice());
                                chatListing.setPriceVisible(simpleClassified.isPriceVisible());
                                chatListing.setCurrency(simpleClassified.getCurrency());
                                chatListing.setStatus(simpleClassified.getStatus());
                                chatListing.setListingType(simpleClassified.getListingType());
                                chatListing.setCreatedAt(simpleClassified.getCreatedAt());
                            }
                            chatListing.setUpdatedAt(new Date());
                        }

                        Intent intent = ChatActivity.createIntent(activity, sender, simpleClassified.getListingId(), 0, chatListing);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = AccountActivity.createIntent(activity);
                    startActivity(intent);
                }
            }
        });

        recyclerView = findViewById(R.id.classified_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        RecyclerStyler.apply(this, recyclerView);

        // getItemCount reports zero while classified is null, so the list starts empty and fills
        // once the detail is applied and the adapter is notified.
        recyclerView.setAdapter(new AttributeAdapter());
        // Uses the activity's fragment manager. The pager adapter is attached to a ViewPager only
        // when the header row binds, which cannot happen before classified is set.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        // An ad is used only if the shared manager already holds a loaded one. In that case loadAd
        // is called again, and nativeAd takes whatever loadedAd holds after that call.
        boolean hasAds = FacebookNativeAdManager.getInstance().loadedAd != null;
        if (hasAds) {
            FacebookNativeAdManager adManager = FacebookNativeAdManager.getInstance();

            adManager.loadAd();
            nativeAd = adManager.loadedAd;
        }

        // Hides the list and shows the progress bar while the detail request is in flight. The
        // load callback is given this activity so that it can act on the response.
        setLoading(true);
        ApiClient apiClient = ApiClient.getInstance();
        int classifiedId = simpleClassified.getId();
        ClassifiedLoadCallback callback = new ClassifiedLoadCallback(this);
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://classifieds.example");
        // The id is formatted into the path with Locale.US so %d gives ASCII digits on any device
        // locale. For example, id 42 produces the path /api/v10/classifieds/42/.
        Request request = RequestTemplates.buildGetRequest(Locale.US, "/api/v10/classifieds/%d/", new Object[]{classifiedId}, urlBuilder, requestBuilder);
        Call call = apiClient.httpClient.newCall(request);
        // RecordCallback wraps the load callback together with the client. enqueue runs the call
        // off the main thread and returns at once, so onCreate finishes before any response
        // arrives.
        RecordCallback responseHandler = new RecordCallback(apiClient, callback);
        call.enqueue(responseHandler);

        // Registered here and unregistered in onDestroy, so update broadcasts reach this activity
        // for its whole lifetime.
        ReceiverRegistry.getInstance().registerReceiver(updateReceiver, new IntentFilter("kUpdateClassifiedSucceedNotification"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -1 is Activity.RESULT_OK; canceled or other result codes are ignored before the request
        // code is checked.
        if (resultCode != -1) {
            return;
        }

        if (requestCode == DEFAULT_CODE) {
            if (data == null) {
                return;
            }

            final ClassifiedActivity activity = this;
            // Nothing happens if the picker returned no category.
            final Category category = CategoryPickerActivity.getCategoryFromIntent(data);

            if (category != null) {
                // The confirmation title shows the old and new category names, for example "Cars
                // -> Trucks". It reads the detail's current category.
                String message = String.format("%s -> %s", classified.getCategory().getName(), category.getName());

                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(message);
                alert.setMessage(R.string.classified_confirm_change);
                alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Only the positive button sends the change. The request is built like the
                        // detail load but as a POST with a form body; for example, category 7
                        // sends category_id=7. The result goes to ClassifiedCreateCallback.
                        setLoading(true);
                        ApiClient apiClient = ApiClient.getInstance();
                        int classifiedId = classified.getId();
                        int categoryId = category.getId();
                        ClassifiedCreateCallback callback = new ClassifiedCreateCallback(activity);

                        // Form-encoded body with the new category id
                        String categoryIdString = Integer.toString(categoryId);
                        FormBody formBody = new FormBody.Builder().add("category_id", categoryIdString).build();

                        Request.Builder requestBuilder = new Request.Builder();
                        StringBuilder urlBuilder = new StringBuilder();
                        a1_2.j(urlBuilder, "https://classifieds.example");
                        Request request = RequestTemplates.buildRequest(Locale.US, "/api/v10/classified/%d/change-category/", new Object[]{classifiedId},
                                urlBuilder, requestBuilder, "POST", formBody);
                        Call call = apiClient.httpClient.newCall(request);
                        RecordCallback responseHandler = new RecordCallback(apiClient, callback);
                        call.enqueue(responseHandler);
                    }
                });
                // The negative button does nothing beyond the dialog's own dismissal.
                alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Until the detail arrives, and for logged-out users, only the base menu is offered,
        // because every role-specific menu depends on classified.
        if (classified == null) {
            getMenuInflater().inflate(R.menu.activity_classified, menu);
        } else {
            if (AccountStore.getInstance().isLoggedIn()) {
                // Owner branch: the menu depends on the listing's status.
                if (classified.getUser().getId() == AccountStore.getInstance().currentUser.getId()) {
                    // Active, bumping, spotlighting, promoting and reserved statuses count as live
                    // listings. These get an owner menu with or without the archive item,
                    // depending on isArchivable.
                    if (classified.getStatus() == ChatListingStatus.ChatListingStatusActive.getValue() || classified.getStatus() == ChatListingStatus.ChatListingStatusBumping.getValue() || classified.getStatus() == ChatListingStatus.ChatListingStatusSpotlighting.getValue() || classified.getStatus() == ChatListingStatus.ChatListingStatusPromoting.getValue() || classified.getStatus() == ChatListingStatus.ChatListingStatusReserved.getValue()) {
                        if (classified.isArchivable()) {
                            getMenuInflater().inflate(R.menu.activity_classified_me_archivable, menu);

                            MenuItem archiveMenuItem = menu.findItem(R.id.menu_item_archive);
                            // The archive item's label is taken from the listing itself, so its
                            // text can differ between listings.
                            archiveMenuItem.setTitle(classified.getArchiveTitle());
                        } else {
                            getMenuInflater().inflate(R.menu.activity_classified_me_unarchivable, menu);
                        }
                    } else if (classified.getStatus() == ChatListingStatus.ChatListingStatusPending.getValue()) {
                        getMenuInflater().inflate(R.menu.activity_classified_me_pending, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.activity_classified_me, menu);
                    }
                } else if (AccountStore.getInstance().currentUser.isAdmin()) {
                    if (classified.getStatus() == ChatListingStatus.ChatListingStatusPending.getValue()) {
                        if (classified.isFavorited()) {
                            getMenuInflater().inflate(R.menu.activity_classified_admin_active_remove_favorite, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.activity_classified_admin_active_add_favorite, menu);
                        }
                    } else {
                        if (classified.isFavorited()) {
                            getMenuInflater().inflate(R.menu.activity_classified_admin_pending_remove_favorite, menu);
                        } else {
                            getMenuInflater().inflate(R.menu.activity_classified_admin_pending_add_favorite, menu);
                        }
                    }
                } else {
                    // Other logged-in users see only the add-favorite or remove-favorite variant,
                    // depending on the listing's favorite state.
                    if (classified.isFavorited()) {
                        getMenuInflater().inflate(R.menu.activity_classified_remove_favorite, menu);
                    } else {
                        getMenuInflater().inflate(R.menu.activity_classified_add_favorite, menu);
                    }
                }
            } else {
                // Not logged in
                getMenuInflater().inflate(R.menu.activity_classified, menu);
            }
        }

        // Returning true lets the inflated menu be displayed.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver is removed from the registry
        // when the activity is destroyed.
        ReceiverRegistry.getInstance().unregisterReceiver(updateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up arrow finishes this activity instead of navigating to a declared parent.
        if (itemId == android.R.id.home) {
            finish();

            return true;
        } else if (itemId == R.id.menu_item_add_favorite) {
            // The favorite actions use the summary's id, so they do not need the detail to be
            // loaded; the outcome is handled by the callback given the activity.
            ApiClient.getInstance().favoriteClassified(simpleClassified.getId(), new ClassifiedFavoriteCallback(this));

            return true;
        } else if (itemId == R.id.menu_item_remove_favorite) {
            ApiClient.getInstance().favoriteClassified(simpleClassified.getId(), new ClassifiedUnfavoriteCallback(this));

            return true;
        } else if (itemId == R.id.menu_item_share) {
            // Sharing does nothing until the detail is loaded. It then sends the listing's share
            // text as plain text through a system chooser.
            if (classified != null) {
                Intent share = new Intent(android.content.Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share));
                share.putExtra(android.content.Intent.EXTRA_TEXT, classified.getShareText());

                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }

            return true;
        } else if (itemId == R.id.menu_item_report) {
            // The report screen receives only the listing id, as an int extra.
            int classifiedId = simpleClassified.getId();

            Intent intent = new Intent(this, ReportClassifiedActivity.class);
            intent.putExtra("co.ralmevan.assistant.classified_id", classifiedId);
            startActivity(intent);

            return true;
        } else if (itemId == R.id.menu_item_edit) {
            // The edit screen receives both the summary and the detail as JSON under separate
            // keys.
            Intent intent = new Intent(this, UpdateClassifiedActivity.class);
            Gson gson = new Gson();
            intent.putExtra("co.ralmevan.assistant.simple_classified", gson.toJson(simpleClassified, Classified.class));
            intent.putExtra("co.ralmevan.assistant.classified", gson.toJson(classified, ClassifiedActionResult.class));
            startActivity(intent);

            return true;
        } else if (itemId == R.id.menu_item_archive) {
            // The archive, delete, pending and active items each first show a confirmation dialog.
            // The work itself lives in the positive-button listener object, which receives this
            // activity; the negative listener handles dismissal.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage(R.string.classified_confirm_change);
            alert.setPositiveButton(R.string.ok, new ClassifiedDeleteListener2(this));
            alert.setNegativeButton(R.string.cancel, new ClassifiedIgnoreListener(this));
            alert.show();

            return true;
        } else if (itemId == R.id.menu_item_delete) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage(R.string.classified_confirm_delete);
            alert.setPositiveButton(R.string.delete, new ClassifiedDeleteListener(this));
            alert.setNegativeButton(R.string.cancel, new ClassifiedDialogCloseListener(this));
            alert.show();

            return true;
        } else if (itemId == R.id.menu_item_pending) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage(R.string.classified_confirm_change);
            alert.setPositiveButton(R.string.ok, new ClassifiedMarkPendingListener(this));
            alert.setNegativeButton(R.string.cancel, new ClassifiedDismissListener(this));
            alert.show();

            return true;
        } else if (itemId == R.id.menu_item_active) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(null);
            alert.setMessage(R.string.classified_confirm_change);
            alert.setPositiveButton(R.string.ok, new ClassifiedMarkActiveListener(this));
            alert.setNegativeButton(R.string.cancel, new ClassifiedCancelListener(this));
            alert.show();

            return true;
        } else if (itemId == R.id.menu_item_change_category) {
            Intent intent = new Intent(this, CategoryPickerActivity.class);
            // The picker's result comes back to onActivityResult under DEFAULT_CODE.
            intent.putExtra("co.golisting.listing.attribute_index", -1);
            startActivityForResult(intent, DEFAULT_CODE);

            return true;
        }

        // Ids not handled above fall through to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cross-fades the list and the progress bar over the platform's short animation time. Each
     * view's visibility is set at once and set again in onAnimationEnd, so it finishes in the
     * state that matches loading.
     */
    public final void setLoading(boolean loading) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
        // While loading, the list fades to alpha 0 and the progress bar to alpha 1; the reverse
        // happens when loading ends.
        recyclerView.animate().setDuration(shortAnimTime).alpha(
                loading ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(loading ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        progressBar.animate().setDuration(shortAnimTime).alpha(
                loading ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Rebuilds activity.attributes from the detail's groups, so classified must be non-null. For
     * example, groups with 2, 0 and 3 attributes give 1+2, nothing, and 1+3, which is 7 entries.
     * The adapter sees the new list only after it is notified.
     */
    public static void buildAttributes(ClassifiedActivity activity) {
        ArrayList<AttributeValue> attributes = new ArrayList<>();

        for (AttributeGroupValue group : activity.classified.getAttributeGroups()) {
            // A group with no attributes adds nothing at all, not even its header entry.
            if (group.getAttributes().size() > 0) {

                // Ad groups are only shown when an ad is available
                if (group.getType() == AttributeGroupType.AttributeGroupTypeListingAd.getValue() && activity.nativeAd == null) continue;

                // The synthetic header entry only carries a form field named after the group, with
                // group type and group field type. getItemViewType maps that field type to view
                // type 10.
                AttributeValue attributeGroup = new AttributeValue();

                AttributeFormField formField = new AttributeFormField();
                formField.setName(group.getName());
                formField.setType((short) AttributeType.AttributeTypeGroup.getValue());
                formField.setFieldType((short) AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue());
                attributeGroup.setFormField(formField);

                attributes.add(attributeGroup);
                attributes.addAll(group.getAttributes());
            }
        }

        // The list reference is replaced as a whole rather than edited in place.
        activity.attributes = attributes;
    }

    /**
     * Row layout for n attributes: position 0 is the header, positions 1 to n are the attributes,
     * and n+1 to n+3 are spacers. For example, 5 attributes give 9 items, with spacers at
     * positions 6, 7 and 8.
     */
    public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        // View types: 0 header, 1-9 attribute rows by form field type, 10 group header or padding
        @Override
        public int getItemViewType(int position) {
            // With no attributes every position reports type 10, although getItemCount is zero in
            // that case.
            if (attributes.size() > 0) {
                if (position == 0) {
                    return 0;
                } else if (position >= 1 && position < (attributes.size() + 1)) {
                    int index = position - 1;

                    AttributeValue attribute = attributes.get(index);
                    short fieldType = attribute.getFormField().getFieldType();
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeTextView.getValue()) {
                        return 2;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeCategoryPicker.getValue()) {
                        return 3;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeStorePicker.getValue()) {
                        // A store-picker row becomes the tappable store row (4) only when the
                        // detail has a store name; otherwise it falls back to the plain row (1).
                        if (!TextUtils.isEmpty(classified.getStoreName())) {
                            return 4;
                        } else {
                            return 1;
                        }
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                        return 5;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAddressMap.getValue()) {
                        return 6;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeUser.getValue()) {
                        return 7;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeRating.getValue()) {
                        return 8;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeListingAd.getValue()) {
                        return 9;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {
                        return 10;
                    } else {
                        // Field types not listed here, such as single and multiple choice,
                        // integer, decimal, boolean and date, use the plain row, whose bind branch
                        // formats each of them.
                        return 1;
                    }
                }
            }

            // Positions after the last attribute, the three trailing rows, become spacers.
            return 10;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 1, 3 and 4 share AttributeViewHolder, and type 10 or any unknown type gets a
            // SpacerViewHolder.
            LayoutInflater inflater = LayoutInflater.from(ClassifiedActivity.this);

            if (viewType == 0) {
                return new ListingHeaderViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new AttributeViewHolder(inflater, parent);
            } else if (viewType == 2) {
                return new TextAttributeViewHolder(inflater, parent);
            } else if (viewType == 3) {
                return new AttributeViewHolder(inflater, parent);
            } else if (viewType == 4) {
                return new AttributeViewHolder(inflater, parent);
            } else if (viewType == 5) {
                return new GridChoiceViewHolder(inflater, parent, ClassifiedActivity.this);
            } else if (viewType == 6) {
                return new AddressMapViewHolder(inflater, parent);
            } else if (viewType == 7) {
                return new UserHolder(inflater, parent);
            } else if (viewType == 8) {
                return new RatingHolder(inflater, parent);
            } else if (viewType == 9) {
                return new NativeAdViewHolder(inflater, parent);
            } else {
                return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The type is recomputed from the position, so each cast below matches the holder that
            // onCreateViewHolder built for the same type.
            int itemType = this.getItemViewType(position);

            if (itemType == 0) {
                ListingHeaderViewHolder viewHolder = (ListingHeaderViewHolder) holder;
                ClassifiedActionResult classified = ClassifiedActivity.this.classified;

                viewHolder.titleTextView.setText(classified.getTitle());

                Application application = AppHolder.getInstance().application;
                // When the price is hidden, the text is cleared so a reused holder shows no stale
                // price.
                if (classified.isPriceVisible()) {
                    String priceString = PriceFormatter.format(classified.getPrice());
                    if (TextUtils.isEmpty(classified.getPriceUnit())) {
                        // Currency and formatted price are joined with no separator.
                        String attributedPriceString = String.format(Locale.US, "%s%s", classified.getCurrency(), priceString);

                        viewHolder.priceTextView.setText(attributedPriceString);
                    } else {
                        String priceTypeString = classified.getPriceUnit();

                        String attributedPriceString = String.format(Locale.US, "%s%s", classified.getCurrency(), priceString);
                        String attributedPriceTypeString = String.format(Locale.US, " / %s", priceTypeString);

                        SpannableStringBuilder ssb = new SpannableStringBuilder(attributedPriceString);
                        // With a unit, the suffix is coloured with the attribute-value colour. For
                        // example, currency "$", formatted price "1200" and unit "month" give
                        // "$1200 / month", with the span covering indices 5 to 13.
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(application.getResources().getColor(R.color.colorElraLorAttributeValue));
                        int start = ssb.length();
                        ssb.append(attributedPriceTypeString);
                        int end = ssb.length();
                        ssb.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                        viewHolder.priceTextView.setText(ssb);
                    }
                } else {
                    viewHolder.priceTextView.setText(null);
                }

                String dateString = DateFormatter.format(classified.getCreatedAt());
                int viewCount = classified.getViewCount();
                // The info line fills a resource format string with the formatted creation date
                // and the view count.
                viewHolder.infoTextView.setText(String.format(Locale.US, application.getString(R.string.elralor_listing_info_format), dateString, viewCount));

                // The pager adapter is set again on every header bind. The page indicator is
                // linked only when there is more than one image.
                viewHolder.viewPager.setAdapter(ClassifiedActivity.this.pagerAdapter);
                if (ClassifiedActivity.this.classified.getImages().size() > 1) {
                    viewHolder.pageIndicator.setViewPager(viewHolder.viewPager);
                }
            } else if (itemType == 1) {
                AttributeViewHolder viewHolder = (AttributeViewHolder) holder;

                // Subtracting one skips the header row to reach the attribute index.
                int index = position - 1;
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);

                // Text sizes are set on every bind because types 1, 3 and 4 share this holder
                // class.
                viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                viewHolder.valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                ClassifiedActionResult classified = ClassifiedActivity.this.classified;

                viewHolder.nameTextView.setText(attribute.getFormField().getName());

                if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                    // A single-choice row shows the first selection's option name, or empty text
                    // when nothing is selected.
                    if (attribute.getSelections().size() > 0) {
                        OptionSelection selection = (OptionSelection) attribute.getSelections().get(0);
                        viewHolder.valueTextView.setText(selection.getOption().getName());
                    } else {
                        viewHolder.valueTextView.setText("");
                    }
                } else if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                    List<OptionSelection> selections = attribute.getSelections();

                    StringBuilder builder = new StringBuilder();
                    // Option names are joined with ", " and no trailing separator; for example,
                    // Red, Blue and Green give "Red, Blue, Green".
                    for (int i = 0; i < selections.size(); ++i) {
                        builder.append(selections.get(i).getOption().getName());

                        if (i != (selections.size() - 1)) {
                            builder.append(", ");
                        }
                    }

                    viewHolder.valueTextView.setText(builder.toString());
                } else if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                    String valueString = PriceFormatter.format(attribute.getIntegerValue());
                    String unitString = attribute.getFormField().getUnit();

                    // The unit is appended with no space; for example, a formatted value "120" and
                    // unit "kg" give "120kg". Without a unit, only the value is shown.
                    if (!TextUtils.isEmpty(unitString)) {
                        String valueAndUnitString = String.format(Locale.US, "%s%s", valueString, unitString);

                        viewHolder.valueTextView.setText(valueAndUnitString);
                    } else {
                        viewHolder.valueTextView.setText(valueString);
                    }
                } else if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeDecimal.getValue()) {
                    String valueString = PriceFormatter.format(attribute.getDecimalValue());
                    String unitString = attribute.getFormField().getUnit();

                    if (!TextUtils.isEmpty(unitString)) {
                        String valueAndUnitString = String.format(Locale.US, "%s%s", valueString, unitString);

                        viewHolder.valueTextView.setText(valueAndUnitString);
                    } else {
                        viewHolder.valueTextView.setText(valueString);
                    }
                } else if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                    // Booleans show the localized yes or no string.
                    if (attribute.getBooleanValue()) {
                        viewHolder.valueTextView.setText(R.string.elralor_yes);
                    } else {
                        viewHolder.valueTextView.setText(R.string.elralor_no);
                    }
                } else if (attribute.getFormField().getFieldType() == AttributeFormFieldType.AttributeFormFieldTypeDatePicker.getValue()) {
                    if (attribute.getDateValue() != null) {
                        Date date = attribute.getDateValue();
                        // Dates use the fixed pattern "dd MMM yyyy" with English month names from
                        // Locale.US; a null date shows empty text.
                        viewHolder.valueTextView.setText(date != null ? new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date) : "");
                    } else {
                        viewHolder.valueTextView.setText("");
                    }
                } else if (attribute.getFormField().getType() == AttributeType.AttributeTypeAddress.getValue()) {
                    viewHolder.valueTextView.setText(classified.getAddress());
                } else if (attribute.getFormField().getType() == AttributeType.AttributeTypePostalCode.getValue()) {
                    viewHolder.valueTextView.setText(classified.getPostalCode());
                } else {
                    // Any other plain row shows the attribute's own text value.
                    viewHolder.valueTextView.setText(attribute.getTextValue());
                }
            } else if (itemType == 2) {
                TextAttributeViewHolder viewHolder = (TextAttributeViewHolder) holder;
                int index = position - 1;
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);

                viewHolder.textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

                ClassifiedActionResult classified = ClassifiedActivity.this.classified;

                // A description attribute shows the detail's description; other text rows show
                // their own text value.
                if (attribute.getFormField().getType() == AttributeType.AttributeTypeDescription.getValue()) {
                    viewHolder.textView.setText(classified.getDescription());
                } else {
                    viewHolder.textView.setText(attribute.getTextValue());
                }
            } else if (itemType == 3) {
                AttributeViewHolder viewHolder = (AttributeViewHolder) holder;
                int index = position - 1;
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);

                viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                viewHolder.valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                ClassifiedActionResult classified = ClassifiedActivity.this.classified;

                viewHolder.nameTextView.setText(attribute.getFormField().getName());
                viewHolder.valueTextView.setText(classified.getCategoryName());
                // The category row opens the category browse screen for the listing's current
                // category.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CategoryActivity.createIntent(ClassifiedActivity.this, ClassifiedActivity.this.classified.getCategory());
                        ClassifiedActivity.this.startActivity(intent);
                    }
                });
            } else if (itemType == 4) {
                AttributeViewHolder viewHolder = (AttributeViewHolder) holder;
                int index = position - 1;
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);

                viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                viewHolder.valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

                ClassifiedActionResult classified = ClassifiedActivity.this.classified;

                viewHolder.nameTextView.setText(attribute.getFormField().getName());
                viewHolder.valueTextView.setText(classified.getStoreName());
                // The store row opens the place screen with a MapLocation built from the current
                // detail and serialized as JSON.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClassifiedActionResult currentClassified = ClassifiedActivity.this.classified;
                        Intent intent = new Intent(ClassifiedActivity.this, PlaceActivity.class);
                        intent.putExtra("com.ralmevan.geappkit.place", new Gson().toJson(new MapLocation(currentClassified), MapLocation.class));
                        ClassifiedActivity.this.startActivity(intent);
                    }
                });
            } else if (itemType == 5) {
                GridChoiceViewHolder viewHolder = (GridChoiceViewHolder) holder;
                int index = position - 1;
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);

                viewHolder.nameTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The holder's textSize is set here for its own inner grid to use.
                viewHolder.textSize = 15;

                viewHolder.nameTextView.setText(attribute.getFormField().getName());
                // The selections are handed to the holder, and its inner grid adapter is refreshed
                // to show them.
                viewHolder.selections = attribute.getSelections();
                viewHolder.recyclerView.getAdapter().notifyDataSetChanged();

                int dpSize = 40;
                int dpPadding = 5;
                // The grid has three cells per row. For example, 7 selections give (6 / 3) + 1 = 3
                // rows. With 0 selections, Java's integer division gives -1 / 3 = 0, so the row
                // count is still 1.
                int rows = (int) ((viewHolder.selections.size() - 1) / 3 + 1);
                // Height in dp is 5 + 40 * rows + 5; for 3 rows that is 130 dp.
                int height = dpPadding + dpSize * rows + dpPadding;

                final float scale = viewHolder.context.getResources().getDisplayMetrics().density;
                // Converts dp to pixels with rounding; for example, 130 dp at density 2.0 gives
                // 260.5, which truncates to 260 px.
                int pixels = (int) (height * scale + 0.5f);

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
                params.height = Math.round(pixels);
                viewHolder.itemView.setLayoutParams(params);
            } else if (itemType == 6) {
                AddressMapViewHolder viewHolder = (AddressMapViewHolder) holder;
                int index = position - 1;
                // The map row needs no binding here; its map fragment is attached in
                // onViewAttachedToWindow.
                AttributeValue attribute = ClassifiedActivity.this.attributes.get(index);
            } else if (itemType == 7) {
                UserHolder viewHolder = (UserHolder) holder;

                viewHolder.bind(ClassifiedActivity.this.classified.getUser());
                // Tapping either the avatar or the whole row opens the lister's profile.
                viewHolder.avatarImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = UserActivity.createUserIntent(ClassifiedActivity.this, classified.getUser());
                        ClassifiedActivity.this.startActivity(intent);
                    }
                });
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = UserActivity.createUserIntent(ClassifiedActivity.this, classified.getUser());
                        ClassifiedActivity.this.startActivity(intent);
                    }
                });
            } else if (itemType == 8) {
                RatingHolder viewHolder = (RatingHolder) holder;

                viewHolder.bind(ClassifiedActivity.this.classified.getUser());
                // Tapping the rating opens reviews for the lister when logged in; otherwise it
                // opens AccountActivity.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (AccountStore.getInstance().isLoggedIn()) {
                            Intent intent = ReviewActivity.createIntent(ClassifiedActivity.this, classified.getUser().getId());
                            ClassifiedActivity.this.startActivity(intent);
                        } else {
                            Intent intent = AccountActivity.createIntent(ClassifiedActivity.this);
                            ClassifiedActivity.this.startActivity(intent);
                        }
                    }
                });
            } else if (itemType == 9) {
                NativeAdViewHolder viewHolder = (NativeAdViewHolder) holder;
                ClassifiedActivity activity = ClassifiedActivity.this;

                // When no ad was obtained, the ad row keeps whatever the holder last showed.
                if (nativeAd != null) {
                    // A recycled holder may still hold an earlier ad's registration, so that
                    // registration is undone before the holder takes the current ad.
                    if (viewHolder.nativeAd != null) {
                        viewHolder.nativeAd.unregisterView();
                    }

                    viewHolder.nativeAd = nativeAd;

                    AdOptionsView adOptionsView = new AdOptionsView(activity, viewHolder.nativeAd, viewHolder.adLayout);
                    // The container is emptied before the new options view is added, so only one
                    // options view is ever present.
                    viewHolder.adChoicesContainer.removeAllViews();
                    viewHolder.adChoicesContainer.addView(adOptionsView, 0);

                    viewHolder.titleTextView.setText(viewHolder.nativeAd.getAdHeadline());
                    viewHolder.bodyTextView.setText(viewHolder.nativeAd.getAdBodyText());
                    // INVISIBLE rather than GONE keeps the button's space in the layout when there
                    // is no call to action.
                    viewHolder.callToActionButton.setVisibility(viewHolder.nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    viewHolder.callToActionButton.setText(viewHolder.nativeAd.getAdCallToAction());
                    viewHolder.sponsoredTextView.setText(viewHolder.nativeAd.getSponsoredTranslation());
                    viewHolder.socialContextTextView.setText(viewHolder.nativeAd.getAdSocialContext());

                    // Only these five views receive ad clicks through registerViewForInteraction;
                    // the sponsored and social-context texts are not included.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(viewHolder.iconView);
                    clickableViews.add(viewHolder.mediaView);
                    clickableViews.add(viewHolder.titleTextView);
                    clickableViews.add(viewHolder.bodyTextView);
                    clickableViews.add(viewHolder.callToActionButton);

                    viewHolder.nativeAd.registerViewForInteraction(viewHolder.adView, viewHolder.mediaView, viewHolder.iconView, clickableViews);

                    // Each component view is tagged with its role for the ad SDK.
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.iconView, NativeAdBase.NativeComponentTag.AD_ICON);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.titleTextView, NativeAdBase.NativeComponentTag.AD_TITLE);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.bodyTextView, NativeAdBase.NativeComponentTag.AD_BODY);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.socialContextTextView, NativeAdBase.NativeComponentTag.AD_SOCIAL_CONTEXT);
                    NativeAdBase.NativeComponentTag.tagView(viewHolder.callToActionButton, NativeAdBase.NativeComponentTag.AD_CALL_TO_ACTION);
                }
            }
        }

        @Override
        public void onViewAttachedToWindow(final RecyclerView.ViewHolder holder) {
            if (holder instanceof AddressMapViewHolder) {
                final AddressMapViewHolder viewHolder = (AddressMapViewHolder) holder;
                final ClassifiedActionResult classified = ClassifiedActivity.this.classified;
                final ClassifiedActivity activity = ClassifiedActivity.this;

                // The map fragment is created once per holder and kept on it. getMapAsync delivers
                // the map to a callback that holds this holder and the current detail.
                if (viewHolder.mapFragment == null) {
                    viewHolder.mapFragment = new SupportMapFragment();

                    viewHolder.mapFragment.getMapAsync(new AddressMapReadyCallback(viewHolder, classified));
                }

                FragmentManager fragmentManager = activity.getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // The fragment is placed into the holder's map frame on every attach. commit runs
                // the transaction asynchronously.
                fragmentTransaction.replace(R.id.map_frame_layout, viewHolder.mapFragment, null);
                fragmentTransaction.commit();
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {

        }

        @Override
        public int getItemCount() {
            // The list stays empty until the detail is set and produces at least one attribute
            // row; otherwise the count is n + 4, the header plus three spacers.
            if (ClassifiedActivity.this.classified == null) {
                return 0;
            } else {
                if (ClassifiedActivity.this.attributes.size() > 0) {
                    return ClassifiedActivity.this.attributes.size() + 4;
                } else {
                    return 0;
                }
            }
        }
    }

    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Requires classified; the pager is attached only from the header bind, which exists
            // only once classified is set.
            return classified.getImages().size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the photo's current index in the detail's images. When the photo is gone,
            // -2, PagerAdapter.POSITION_NONE, makes the pager drop and recreate that page, for
            // example after an update replaces the images.
            ListingImage photo = ((ListingPhotoFragment) object).photo;

            int index = ClassifiedActivity.this.classified.getImages().indexOf(photo);
            if (index >= 0) {
                return index;
            } else {
                return -2;
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a new ListingPhotoFragment whose arguments carry the photo as JSON, its
            // index and the activity's photoUrls list.
            ListingImage photo = (ListingImage) ClassifiedActivity.this.classified.getImages().get(position);
            int index = position;
            ArrayList<String> photoUrls = ClassifiedActivity.this.photoUrls;

            Fragment fragment = new ListingPhotoFragment();
            Bundle arguments = new Bundle();
            arguments.putString("com.ralmevan.geappkit.listing_photo", new Gson().toJson(photo, ListingImage.class));
            arguments.putInt("com.ralmevan.geappkit.listing_photo_index", index);
            arguments.putStringArrayList("com.ralmevan.geappkit.listing_photo_urls", photoUrls);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The work is posted to the UI thread because it changes the models read by the
            // adapter and then notifies it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only broadcasts for this listing matter, and only after the detail is
                    // loaded, since the id is compared with classified's id.
                    if (ClassifiedActivity.this.classified != null && ClassifiedIntents.getClassifiedId(intent) == classified.getId()) {
                        ClassifiedActionResult classified = ClassifiedIntents.getClassified(intent);

                        if (classified != null) {
                            // Both the summary and the detail are updated in place. The attribute
                            // rows are then rebuilt and the whole list redrawn, which also rebinds
                            // the header and its pager.
                            simpleClassified.update(classified);
                            ClassifiedActivity.this.classified.update(classified);

                            ClassifiedActivity.buildAttributes(ClassifiedActivity.this);

                            recyclerView.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    };
}

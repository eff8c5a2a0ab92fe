/*
 * Shows a fixed list of notification switches. It loads the stored values with a GET to the
 * push-notifications endpoint, and posts every value back when the user leaves by back or up.
 * SettingsAdapter binds each list position to one flag of the shared settings object, and each
 * switch writes straight into that flag, so the flags live only in memory until sendSettings runs.
 * sendSettings posts nothing while settingsLoaded is false. Separately, if the system has
 * notifications turned off for the whole app, a dialog offers to open the app's system settings
 * page.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import session.SessionManager;

import api.callbacks.ApiClient;
import api.callbacks.SingleItemCallback;
import api.callbacks.EmptyBodyCallback;

import app.broadcast.AppHolder;

import co.ralmevan.auassistant.R;

import app.ui.viewholder.SpacerViewHolder;

import model.NotificationPrefs;

import app.network.ApiResult;
import app.network.ResultCallback;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;

import app.decoration.RecyclerStyler;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.NotificationSettingCallback;

import app.ui.viewholder.NotificationSettingViewHolder;

public class NotificationSettingActivity extends ErrorHandlingActivity {

    public static final int UNSET_VALUE = 0;

    /**
     * Shared state of the screen: each switch listener writes one flag here, and sendSettings
     * reads all seven of them when the user leaves.
     */
    public NotificationPrefs settings = new NotificationPrefs();
    /** Set once the stored switches have loaded; until then there is nothing of the user's to save. */
    public boolean settingsLoaded;
    /**
     * Found in onCreate after setContentView; showLoading fades this list and progressBar in
     * opposite directions.
     */
    public RecyclerView recyclerView;
    public ProgressBar progressBar;

    /**
     * Maps fixed list positions to single preference flags. View type 0 is a toggle row, and any
     * other type gets a SpacerViewHolder.
     */
    public class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(NotificationSettingActivity.this);

            switch (viewType) {
                case 0:
                    return new NotificationSettingViewHolder(inflater, parent);
                default:
                    return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Spacer rows (type 1, only position 5) need no binding, so only type 0 holders are
            // cast and wired.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                NotificationSettingViewHolder settingViewHolder = (NotificationSettingViewHolder)holder;
                // Position to flag: 0 announcement, 1 favorite change, 2 new follower, 3 new
                // review, 4 chat, 6 new reply, 7 new like. Position 5 never reaches this switch
                // because getItemViewType sends it to the spacer. Adding a row means changing this
                // switch, getItemViewType and getItemCount together.
                switch (position) {
                    case 0:
                        // The listener is replaced before bind, so a recycled holder never keeps a
                        // listener that writes another row's flag; any check change from here on
                        // lands on this row's flag.
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setAnnouncementOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_announcement), settings.isAnnouncementOn());
                        break;
                    case 1:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setFavoriteChangeOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_favorite), settings.isFavoriteChangeOn());
                        break;
                    case 2:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setNewFollowerOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_follower), settings.isNewFollowerOn());
                        break;
                    case 3:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setNewReviewOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_review), settings.isNewReviewOn());
                        break;
                    case 4:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setChatOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_chat), settings.isChatOn());
                        break;
                    // There is no case 5; that position is the spacer between the chat row and the
                    // reply row.
                    case 6:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setNewReplyOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_reply), settings.isNewReplyOn());
                        break;
                    case 7:
                        settingViewHolder.settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                        settings.setNewLikeOn(isChecked);
                                    }
                                }
                        );
                        settingViewHolder.bind(getString(R.string.notification_setting_like), settings.isNewLikeOn());
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {
            SessionManager.getInstance().refreshToken();
            // Eight rows: seven switches plus the spacer at position 5.
            return 8;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position except 5 maps to the toggle type; 5, and any position outside 0 to 7,
            // falls to type 1.
            switch (position) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 6:
                case 7:
                    return 0;
                default:
                    return 1;
            }
        }
    }

    /**
     * Swaps the list and the progress bar by fading alpha over the platform's short animation
     * time. For example, true fades the list to 0 and the bar to 1. Visibility is set both before
     * the fade and again in onAnimationEnd, so each view ends in the state isLoading asks for.
     */
    public final void showLoading(final boolean isLoading) {

        int shortAnimator = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        recyclerView.animate().setDuration(shortAnimator).alpha(
                isLoading ? 0 : 1
        ).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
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

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.notification_setting_progress_bar);
        recyclerView = findViewById(R.id.notification_setting_recycler_view);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.style(this, recyclerView);
        SettingsAdapter adapter = new SettingsAdapter();
        recyclerView.setAdapter(adapter);
        // Hidden before the request goes out, so the untouched defaults in settings are not what
        // the user sees first.
        showLoading(true);

        ApiClient apiClient = ApiClient.getInstance();
        NotificationSettingCallback settingCallback = new NotificationSettingCallback(this);
        // This is the same endpoint sendSettings posts to; with no method set, OkHttp builds a
        // GET.
        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().getBaseUrl();
        requestBuilder.url("https://service.example/api/v2/push-notifications/");
        Request request = requestBuilder.build();
        Call call = apiClient.client.newCall(request);
        // enqueue returns at once and runs the request on OkHttp's dispatcher; the activity
        // reaches the response through NotificationSettingCallback, wrapped in SingleItemCallback.
        call.enqueue(new SingleItemCallback(apiClient, settingCallback));

        Application application = AppHolder.getInstance().application;
        NotificationManagerCompat checker = NotificationManagerCompat.from(application);
        // This checks the system-level switch for the whole app, not the per-type flags on this
        // screen, and it runs whatever the load request returns.
        if (!checker.areNotificationsEnabled()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NotificationSettingActivity.this);
            // The title is null, so only the message and icon show. The positive button opens this
            // app's system details page through a package-scheme Uri built from getPackageName(),
            // and the negative button only lets the dialog close.
            builder.setTitle(null)
                    .setMessage(R.string.notification_permission_alert)
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));

                            startActivity(intent);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // cancel/dismiss
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up posts the current flags before finishing, the same as onBackPressed, so both
                // ways out save. The post is asynchronous and may complete after the activity is
                // gone.
                sendSettings();
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No items are inflated; returning true still lets the menu be shown, and the up button
        // comes from the action bar setting in onCreate.
        return true;
    }

    @Override
    public void onBackPressed() {
        // Posts before super.onBackPressed finishes the activity; sendSettings only enqueues, so
        // it does not hold up leaving.
        sendSettings();
        super.onBackPressed();
    }

    /**
     * Posts all seven flags every time, changed or not, as a multipart form. Each value is the
     * string "true" or "false" from Boolean.toString.
     * Nothing is posted before the stored flags have loaded.
     */
    public final void sendSettings() {
        if (!settingsLoaded) {
            return;
        }

        ApiClient apiClient = ApiClient.getInstance();
        // Success needs no action because the response body is empty. Failures are passed to
        // handleResponseError, possibly after this screen has closed.
        ResultCallback<String> callback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onError(ApiResult error) {

                String errorMessage = error.getMessage();
                handleResponseError(error);
            }
        };

        MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
        // FORM makes the body multipart/form-data; without it, OkHttp's MultipartBody.Builder
        // defaults to multipart/mixed.
        bodyBuilder.setType(MultipartBody.FORM);
        bodyBuilder.addFormDataPart("is_chat_on", Boolean.toString(settings.isChatOn()));
        bodyBuilder.addFormDataPart("is_announcement_on", Boolean.toString(settings.isAnnouncementOn()));
        bodyBuilder.addFormDataPart("is_favorite_change_on", Boolean.toString(settings.isFavoriteChangeOn()));
        bodyBuilder.addFormDataPart("is_new_follower_on", Boolean.toString(settings.isNewFollowerOn()));
        bodyBuilder.addFormDataPart("is_new_review_on", Boolean.toString(settings.isNewReviewOn()));
        bodyBuilder.addFormDataPart("is_new_reply_on", Boolean.toString(settings.isNewReplyOn()));
        bodyBuilder.addFormDataPart("is_new_like_on", Boolean.toString(settings.isNewLikeOn()));

        Request.Builder requestBuilder = new Request.Builder();
        SessionManager.getInstance().getBaseUrl();
        requestBuilder.url("https://service.example/api/v2/push-notifications/");
        // POST to the same endpoint onCreate reads from.
        requestBuilder.method("POST", bodyBuilder.build());
        Request request = requestBuilder.build();
        Call call = apiClient.client.newCall(request);
        call.enqueue(new EmptyBodyCallback(apiClient, callback));
    }
}

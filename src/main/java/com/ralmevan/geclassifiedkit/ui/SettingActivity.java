/*
 * Presents a fixed eight-row settings list and carries out its account actions. SettingAdapter
 * maps each position to a row type and binds titles and click handlers. The rows open notification
 * settings, compose a feedback email, open the store page, confirm logout or deactivation, or show
 * the app version. The two account actions ask for confirmation, hide the list behind a progress
 * bar with showProgress, and enqueue a request whose result goes to a SettingCallback wrapped in
 * an EmptyBodyCallback. The static logout method tears down chat state, caches, database and API
 * clients, clears the stored account, and hands control to the account screen.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import account.AccountStore;
import session.SessionManager;

import api.callbacks.EmptyBodyCallback;
import api.callbacks.ApiClient;

import app.broadcast.AppHolder;
import app.broadcast.ReceiverRegistry;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.SettingCallback;

import holder.ActionViewHolder;
import app.ui.viewholder.SpacerViewHolder;
import holders.HeaderViewHolder;
import holders.HistoryViewHolder;

import app.chat.AuthManager;

import app.chat.data.ChatConversationCache;
import app.chat.data.ChatListingCache;
import app.chat.data.ChatMessageManager;
import app.chat.data.ChatSellerCache;
import app.chat.data.ChatUserCache;

import app.chat.db.ChatDao;

import app.chat2.ChatStore;

import co.ralmevan.auassistant.R;

import events.SessionClearEvent;



import okhttp3.Call;
import okhttp3.Request;
import okhttp3.internal.Util;

import app.decoration.RecyclerStyler;

import u4.ChatSession;

public class SettingActivity extends ErrorHandlingActivity {

    public ProgressBar progressBar;
    public RecyclerView recyclerView;

    /**
     * Cross-fades the list and the progress bar over the platform's short animation time.
     * Visibility is set before each fade and set again by an end listener. Because setListener
     * replaces any earlier listener on the same view's animator, the end state of the latest call
     * is the one applied.
     */
    public final void showProgress(boolean show) {
        int animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

        recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
        ViewPropertyAnimator viewPropertyAnimator = recyclerView.animate()
                .setDuration(animationDuration).alpha(show ? 0 : 1);
        viewPropertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                recyclerView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        ViewPropertyAnimator propertyAnimator = progressBar.animate()
                .setDuration(animationDuration).alpha(show ? 1 : 0);
        propertyAnimator.setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        progressBar = findViewById(R.id.setting_progress_bar);
        recyclerView = findViewById(R.id.setting_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(SettingActivity.this, RecyclerView.VERTICAL, false));
        RecyclerStyler.apply(this, recyclerView);
        // The adapter needs no data source: every row is decided by its position alone.
        recyclerView.setAdapter(new SettingAdapter());

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        return true;
    }

    public class SettingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // Fixed row count; positions 0 to 7 must stay in line with getItemViewType and the
            // position checks in onBindViewHolder.
            return 8;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SettingActivity.this);

            // View types: 1 is an action row, 0 an account button and 2 the version header. Any
            // other type gets a spacer, and getItemViewType gives that type for rows 1 and 4.
            if (viewType == 1) {
                return new ActionViewHolder(inflater, parent);
            } else if (viewType == 0) {
                return new HistoryViewHolder(inflater, parent);
            } else if (viewType == 2) {
                return new HeaderViewHolder(inflater, parent);
            }

            return new SpacerViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            int rowType = getItemViewType(position);
            // Type 0 covers positions 5 and 6 only, so the else branch below binds position 6.
            if (rowType == 0) {

                HistoryViewHolder viewHolder = (HistoryViewHolder) holder;
                if (position == 5) {

                    viewHolder.titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    String title = getString(R.string.setting_action_logout);
                    viewHolder.titleText.setText(title);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle(R.string.setting_action_logout);
                            builder.setMessage(R.string.setting_confirm_logout);
                            builder.setPositiveButton(R.string.setting_action_logout, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The list stays hidden from here on as far as this class
                                    // goes; nothing in it calls showProgress(false).
                                    showProgress(true);

                                    ApiClient api = ApiClient.getInstance();
                                    SettingCallback callback = new SettingCallback(SettingActivity.this);
                                    Request.Builder requestBuilder = new Request.Builder();
                                    SessionManager.getInstance().prepare();
                                    // This request sets no method, so OkHttp sends it as a GET.
                                    requestBuilder.url("https://service.example/api/v2/logout/");
                                    Request request = requestBuilder.build();
                                    // Enqueued on the shared client held by ApiClient, so the
                                    // dialog handler returns at once and OkHttp delivers the
                                    // response to the EmptyBodyCallback later on one of its own
                                    // threads.
                                    Call call = api.client.newCall(request);
                                    call.enqueue(new EmptyBodyCallback(api, callback));
                                }
                            });
                            // The cancel handler is empty; the dialog simply closes and nothing is
                            // sent.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            builder.show();
                        }
                    });
                } else {
                    // Only position 6 reaches here, so this branch is the deactivate button.
                    viewHolder.titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    String title = getString(R.string.setting_action_deactivate);
                    viewHolder.titleText.setText(title);

                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SettingActivity.this);
                            builder.setTitle(R.string.setting_confirm_deactivate);
                            builder.setMessage(R.string.setting_message_deactivate);
                            builder.setPositiveButton(R.string.setting_action_deactivate, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showProgress(true);

                                    ApiClient api = ApiClient.getInstance();
                                    SettingCallback callback = new SettingCallback(SettingActivity.this);
                                    Request.Builder requestBuilder = new Request.Builder();
                                    SessionManager.getInstance().prepare();
                                    requestBuilder.url("https://service.example/api/v5/deactivate/");
                                    // Sends DELETE with OkHttp's zero-length request body, unlike
                                    // the logout request, which has no method set.
                                    requestBuilder.method("DELETE", Util.EMPTY_REQUEST);
                                    Request request = requestBuilder.build();
                                    Call call = api.client.newCall(request);
                                    call.enqueue(new EmptyBodyCallback(api, callback));
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                            // Only the deactivate dialog gets the warning icon.
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.show();

                        }
                    });
                }


            } else if (rowType == 1) {

                ActionViewHolder viewHolder = (ActionViewHolder) holder;
                // Type 1 covers positions 0, 2 and 3, and each of them has its own branch here.
                if (position == 0) {

                    String title = getString(R.string.title_activity_notification_setting);
                    viewHolder.titleText.setText(title);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(SettingActivity.this, NotificationSettingActivity.class);
                            startActivity(intent);
                        }
                    });

                } else if (position == 2) {

                    String title = getString(R.string.setting_feedback);
                    viewHolder.titleText.setText(title);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email
                            // apps. The recipient goes in EXTRA_EMAIL as a one-element array.
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:"));
                            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.url_feedback_mail)});
                            String appName = getString(R.string.app_name);
                            String version = AppHolder.getInstance().version;
                            // Example: an app name of "Shop" and version "2.1" give the subject
                            // "[Shop v2.1]".
                            intent.putExtra(Intent.EXTRA_SUBJECT, String.format("[%s v%s]", appName, version));

                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(SettingActivity.this,
                                        R.string.setting_email_app_not_found,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (position == 3) {

                    String title = getString(R.string.setting_review);
                    viewHolder.titleText.setText(title);
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The resource is parsed as a full URI string; buildUpon().build()
                            // without changes yields an equal Uri.
                            String appPackageName = getString(R.string.url_app_on_google_play);
                            Uri.Builder builder = Uri.parse(appPackageName).buildUpon();
                            Uri playUri = builder.build();
                            Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, playUri);
                            startActivity(playStoreIntent);
                        }
                    });

                }

            } else if (rowType == 2) {

                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.titleText.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

                String version = AppHolder.getInstance().version;
                // Example: version "2.1" shows as "VERSION 2.1".
                String title = String.format("VERSION %s", version);
                viewHolder.titleText.setText(title);

            }

        }

        // Rows 0, 2 and 3 are actions, 5 and 6 are account buttons, 7 shows the version.
        @Override
        public int getItemViewType(int index) {
            if (index == 0 || index == 2 || index == 3) {
                return 1;
            } else if (index == 5 || index == 6) {
                return 0;
            } else if (index == 7) {
                return 2;
            }

            // Positions 1 and 4, and any index outside 0 to 7, fall through to the spacer type.
            return 3;
        }

    }

    // Clears the session and cached chat data, then returns to the account screen.
    public static void logout(SettingActivity activity) {
        // Marked logged out first, before any state is torn down.
        AuthManager.getInstance().loggedIn = false;

        SessionClearEvent event = new SessionClearEvent();
        // Posted on the ChatSession bus so its subscribers receive the session-clear event before
        // the chat store is closed.
        ChatSession.getInstance().post(event);

        ChatStore.getInstance().close();
        ChatMessageManager.getInstance().clearMessages();
        ChatListingCache.getInstance().listings.clear();

        // Broadcast only within the app through LocalBroadcastManager. When the registry holds no
        // Application, the notification is skipped without error. sendBroadcast queues delivery on
        // the main looper, so when logout runs on the main thread, receivers run after it returns,
        // by which time the caches cleared below are empty too.
        Intent intent = new Intent("kChatCacheChangedNotification");

        Application application = ReceiverRegistry.getInstance().application;
        if (application != null) {
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
        }

        ChatUserCache.getInstance().users.clear();
        ChatConversationCache.getInstance().conversations.clear();
        ChatSellerCache.getInstance().sellers.clear();

        ChatDao chatDao = ChatDao.getInstance();
        // Closing only when the database is open lets a repeated logout skip the close.
        if (chatDao.database.isOpen()) {
            chatDao.database.close();
        }

        // Both the main API client and the chat image client are reset by passing null.
        ApiClient.getInstance().initClient(null);
        app.chat.images.ApiClient.getInstance().rebuildClient(null);

        AccountStore.getInstance().clear();

        // The result tells the caller that this screen finished with success. The account screen
        // is then started from the finishing activity, using an intent built from the application
        // context.
        activity.setResult(RESULT_OK);
        activity.finish();

        Intent accountIntent = AccountActivity.createIntent(AppHolder.getInstance().application);
        activity.startActivity(accountIntent);
    }

}

/*
 * Shows the member's notifications as a paged list that ends in a spacer row, and routes each
 * tapped notification by its type. The first page of 10 is fetched on create and on
 * pull-to-refresh through NotificationLoadCallback. Scrolling to the end requests 20 more from
 * offset notifications.size() through NotificationAppendCallback. Both callbacks are given the
 * activity and can reach its notifications list and flags. canLoadMore is cleared before each
 * append request, so further scroll events send nothing while it is false.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ralmevan.auassistant.R;

import api.callbacks.ApiClient;

import app.chat2.ChatStore;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.NotificationAppendCallback;
import app.ui.callbacks.NotificationLoadCallback;

import app.ui.viewholder.NotificationViewHolder;

import app.ui.viewholder.SpacerViewHolder;

import app.model.Notification;
import app.model.NotificationType;

import account.AccountStore;

import app.decoration.RecyclerStyler;

import java.util.ArrayList;

public class NotificationActivity extends ErrorHandlingActivity {
    /**
     * Offset shared by the initial load and pull-to-refresh.
     */
    public static final int startOffset = 0;
    public ArrayList<Notification> notifications = new ArrayList<>();
    /**
     * Scroll guard: set to false as each append request is sent, so a burst of scroll events at
     * the bottom sends only one request.
     */
    public boolean canLoadMore = true;

    // View
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // RecyclerView.
        recyclerView = findViewById(R.id.notification_recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        NotificationAdapter adapter = new NotificationAdapter();
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from offset 0 with 10 items and leaves canLoadMore as
                // it is.
                ApiClient.getInstance().getNotifications(
                    startOffset,
                    10,
                    new NotificationLoadCallback(NotificationActivity.this)
                );
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // Only downward scrolls (positive vertical distance) can trigger an append.
                if (i2 > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // The layout manager's count includes the spacer row. Example: 10
                    // notifications give 11 items; with 6 visible rows starting at position 5, 6 +
                    // 5 = 11 >= 11, so 20 more are requested.
                    if (canLoadMore && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        canLoadMore = false;
                        // The offset is the number of notifications, not the item count, so the
                        // spacer is never counted.
                        ApiClient.getInstance().getNotifications(
                            notifications.size(),
                            20,
                            new NotificationAppendCallback(NotificationActivity.this)
                        );
                    }
                }
            }
        });

        // The spinner is shown by hand for the first load because setRefreshing does not call the
        // refresh listener.
        swipeRefresh.setRefreshing(true);
        ApiClient.getInstance().getNotifications(
            startOffset,
            10,
            new NotificationLoadCallback(this)
        );
        ChatStore.getInstance().clearUnread(1000, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu, so no items of its own are added; the up arrow is
        // still handled in onOptionsItemSelected.
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // One extra row for the trailing spacer, which is present even with no notifications
            // (0 notifications give 1 item).
            return notifications.size() + 1;
        }

        @Override
        public long getItemId(int position) {
            if (position < notifications.size()) {
                return notifications.get(position).getId();
            }
            // The spacer's id is the negated position. Example: with 7 notifications it sits at
            // position 7 with id -7, and the id changes whenever the list length changes.
            return -position;
        }

        @Override
        public int getItemViewType(int position) {
            // Type 0 is a notification row and 1 is the spacer; onCreateViewHolder uses the same
            // numbers.
            if (position < notifications.size()) {
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(NotificationActivity.this);
            if (viewType == 0) {
                return new NotificationViewHolder(layoutInflater, viewGroup);
            }
            return new SpacerViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            int viewType = getItemViewType(i);
            // Spacer rows need no binding, so only type 0 is handled.
            if (viewType == 0) {
                final Notification notification = notifications.get(i);
                NotificationViewHolder viewHolder = (NotificationViewHolder) holder;
                viewHolder.bind(notification);
                // Content-area taps: links open their URL when it is non-empty, user and review
                // notices open the user page, classified notices open the owner's user page by
                // user id, and category notices open the category. Other types do nothing.
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notification.getType() == NotificationType.NotificationTypeLink.getValue()) {
                            if (!TextUtils.isEmpty(notification.getUrl())) {
                                // The URL is parsed and rebuilt into a Uri, then handed to any app
                                // that can view it.
                                Uri ref = Uri.parse(notification.getUrl()).buildUpon().build();
                                Intent intent = new Intent(Intent.ACTION_VIEW, ref);
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeUser.getValue() ||
                            notification.getType() == NotificationType.NotificationTypeReview.getValue()) {
                            if (notification.getUser() != null) {
                                // start user activity
                                Intent intent = UserActivity.createSimpleUserIntent(NotificationActivity.this, notification.getUser());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeClassified.getValue()) {
                            if (notification.getClassified() != null) {
                                // The classified is not opened here; only its owner's user id is
                                // used.
                                Intent intent = UserActivity.createSimpleUserIntent(NotificationActivity.this, notification.getClassified().getUserId());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeCategory.getValue()) {
                            if (notification.getCategory() != null) {
                                Intent intent = CategoryActivity.createIntent(NotificationActivity.this, notification.getCategory());
                                startActivity(intent);
                            }
                        }
                    }
                });

                // Whole-row taps route like the content area except for two types: a classified
                // notice opens the classified itself, and a review notice opens the review screen.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (notification.getType() == NotificationType.NotificationTypeLink.getValue()) {
                            if (!TextUtils.isEmpty(notification.getUrl())) {
                                Uri ref = Uri.parse(notification.getUrl()).buildUpon().build();
                                Intent intent = new Intent(Intent.ACTION_VIEW, ref);
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeUser.getValue()) {
                            if (notification.getUser() != null) {
                                // start user activity
                                Intent intent = UserActivity.createSimpleUserIntent(NotificationActivity.this, notification.getUser());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeClassified.getValue()) {
                            if (notification.getClassified() != null) {
                                Intent intent = ClassifiedActivity.createIntent(NotificationActivity.this, notification.getClassified());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeCategory.getValue()) {
                            if (notification.getCategory() != null) {
                                Intent intent = CategoryActivity.createIntent(NotificationActivity.this, notification.getCategory());
                                startActivity(intent);
                            }
                        } else if (notification.getType() == NotificationType.NotificationTypeReview.getValue()) {
                            // The review screen is opened for the current account's id, not for a
                            // user taken from the notification, and there is no null check before
                            // it as there is for the other types.
                            Intent intent = ReviewActivity.createIntent(NotificationActivity.this, AccountStore.getInstance().account.getId());
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }
}

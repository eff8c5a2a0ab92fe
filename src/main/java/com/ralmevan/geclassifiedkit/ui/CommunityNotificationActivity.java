/*
 * Shows community notifications in a paged list with pull-to-refresh. onCreate sets up the list
 * and asks ApiClient for the first 10 notifications with a load callback; pull-to-refresh repeats
 * that request. Scrolling to the end asks for 20 more, starting at notifications.size(), with an
 * append callback. Both callbacks receive this activity and work through its shared fields: the
 * notifications list, canLoadMore, and the recyclerView and swipeRefresh aliases. The adapter
 * splits notifications into topic rows (a topic posted or liked) and reply rows (every other
 * type). Each row sends taps to a user profile, a reply composer or the topic.
 */
package com.ralmevan.geclassifiedkit.ui;

import app.decoration.RecyclerStyler;
import android.content.Intent;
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

import api.callbacks.ApiClient;

import app.chat2.ChatStore;

import co.ralmevan.auassistant.R;

import community.CommunityNotification;
import community.CommunityNotificationType;
import model.User;

import communityholder.CommunityNotificationReplyViewHolder;
import communityholder.CommunityNotificationTopicViewHolder;

import app.broadcast.AppHolder;

import com.squareup.picasso.RequestCreator;

import app.util.DateFormatter;

import app.image.ImageLoader;

import java.util.ArrayList;

import app.ui.callbacks.CommunityNotificationAppendCallback;
import app.ui.callbacks.CommunityNotificationLoadCallback;
import app.ui.callbacks.ErrorHandlingActivity;

public class CommunityNotificationActivity extends ErrorHandlingActivity {
    public static final int REQUEST_CODE_NOTIFICATIONS = 0;

    public RecyclerView notificationRecyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Gate for the scroll pager. It is cleared when an append request starts, so further scroll
     * events send no second request until something sets it back to true.
     */
    public boolean canLoadMore = true;

    public SwipeRefreshLayout swipeRefreshLayout;
    /** The same views under the names the load callbacks use. */
    public RecyclerView recyclerView;
    public SwipeRefreshLayout swipeRefresh;
    
    /**
     * Backing list for the adapter; its size is also the offset of the next page, so it has to
     * hold exactly the rows already loaded.
     */
    public ArrayList<CommunityNotification> notifications = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community_notification);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        notificationRecyclerView = (RecyclerView)findViewById(R.id.community_notification_recycler_view);
        // The aliases are set before any request is sent, so a callback never sees them as null.
        recyclerView = notificationRecyclerView;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        notificationRecyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.style(this, notificationRecyclerView);
        RecyclerView.Adapter adapter = new CommunityNotificationAdapter();
        // Stable ids come from getItemId, which returns the notification id, so RecyclerView can
        // keep row identity across full refreshes; ids therefore need to be unique within the
        // list.
        adapter.setHasStableIds(true);
        notificationRecyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // Refresh reloads from offset 0 with the load callback, the same request onCreate
            // sends first.
            @Override
            public void onRefresh() {
                // Load
                ApiClient.getInstance().getCommunityNotifications(0, 10, new CommunityNotificationLoadCallback(CommunityNotificationActivity.this));
            }
        });

        notificationRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a downward scroll can reach the end of the list, so upward and zero deltas
                // are ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisible = layoutManager.findFirstVisibleItemPosition();

                    // The end counts as reached when the last visible position covers the last
                    // item. Example: with 10 items loaded, 6 visible and the first at position 4,
                    // 6 + 4 = 10 ≥ 10, so a request goes out for 20 more starting at offset 10.
                    if (canLoadMore && (visibleItemCount + firstVisible >= totalItemCount)) {
                        canLoadMore = false;
                        ApiClient.getInstance().getCommunityNotifications(notifications.size(), 20, new CommunityNotificationAppendCallback(CommunityNotificationActivity.this));
                    }
                }
            }
        });

        // The first load is sent directly rather than through the refresh listener, so the spinner
        // is turned on here by hand.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().getCommunityNotifications(0, 10, new CommunityNotificationLoadCallback(CommunityNotificationActivity.this));

        // Clear unread number
        ChatStore.getInstance().clearUnread(1001, 0);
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    // View types: 0 is a topic notification, 1 is a reply notification
    public class CommunityNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public CommunityNotificationAdapter() {

        }

        @Override
        public int getItemCount() {
            return notifications.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Topic posted and topic liked use the topic layout (0). Every other type, including
            // any unknown value, uses the reply layout (1).
            CommunityNotification notification = notifications.get(position);
            if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeTopic.getValue() || notification.getType() == CommunityNotificationType.CommunityNotificationTypeTopicLike.getValue()) {
                return 0;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(CommunityNotificationActivity.this);

            if (i == 0) {
                return new CommunityNotificationTopicViewHolder(layoutInflater, viewGroup);
            } else {
                return new CommunityNotificationReplyViewHolder(layoutInflater, viewGroup);
            }
        }

        @Override
        public long getItemId(int i) {
            CommunityNotification notification = notifications.get(i);
            return notification.getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The branch follows getItemViewType so that the holder cast matches the layout made
            // for this position.
            int viewType = getItemViewType(i);

            if (viewType == 0) {
                final CommunityNotification notification = notifications.get(i);
                final CommunityNotificationTopicViewHolder holder = (CommunityNotificationTopicViewHolder) viewHolder;

                holder.titleText.setText(notification.getText());

                // Holders are recycled, so the indicator is set in both states. INVISIBLE rather
                // than GONE keeps its space, so rows stay aligned.
                if (notification.isUnread()) {
                    holder.unreadIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadIndicator.setVisibility(View.INVISIBLE);
                }

                // For a new topic the user shown is the topic's author; for a topic like it is the
                // actor. If that object is null, the name and avatar are not touched and keep
                // whatever this recycled holder showed before.
                if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeTopic.getValue()) {
                    if (notification.getTopic() != null) {
                        holder.userName.setText(notification.getTopic().getAuthor().getName());
                        String url = notification.getTopic().getAuthor().getProfile().getAvatarUrl();
                        // A null or empty avatar URL shows the placeholder directly. Otherwise the
                        // image is loaded with the placeholder passed for both drawable arguments,
                        // no fade-in, and the application object as its Picasso tag.
                        if (!TextUtils.isEmpty(url)) {
                            RequestCreator request = ImageLoader.load(url, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
                            request.noFade();
                            request.tag(AppHolder.getInstance().application);
                            request.into(holder.avatar, null);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                        }
                    }
                } else if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeTopicLike.getValue()) {
                    if (notification.getActor() != null) {
                        holder.userName.setText(notification.getActor().getName());
                        String url = notification.getActor().getProfile().getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            RequestCreator request = ImageLoader.load(url, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
                            request.noFade();
                            request.tag(AppHolder.getInstance().application);
                            request.into(holder.avatar, null);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                        }
                    }
                }

                holder.timeText.setText(DateFormatter.format(notification.getCreatedAt()));

                if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeTopic.getValue()) {
                    // user is null when the topic is missing, and it is passed to
                    // CommunityUserActivity as it is.
                    final User user = notification.getTopic() != null ? notification.getTopic().getAuthor() : null;
                    holder.userView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CommunityUserActivity.createIntent(CommunityNotificationActivity.this, user);
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });

                    // Tapping the unread indicator opens a reply composer for the topic; it does
                    // not change the item's unread state here.
                    holder.unreadIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = PublishReplyActivity.createReplyIntent(CommunityNotificationActivity.this, notification.getTopic());
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    final User user = notification.getActor();
                    holder.userView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CommunityUserActivity.createIntent(CommunityNotificationActivity.this, user);
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });

                    holder.unreadIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For a like, the reply is addressed to the actor by name when there
                            // is one, and otherwise goes to the topic in general.
                            Intent intent = user != null ? PublishReplyActivity.createReplyIntentForUser(CommunityNotificationActivity.this, notification.getTopic(), user.getName()) : PublishReplyActivity.createReplyIntent(CommunityNotificationActivity.this, notification.getTopic());
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });
                }

                // The whole row opens the topic. Topic rows pass getTopic() even when it is null,
                // unlike reply rows, which check for a reply first.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = TopicActivity.createIntent(CommunityNotificationActivity.this, notification.getTopic());
                        CommunityNotificationActivity.this.startActivity(intent);
                    }
                });
            } else {
                final CommunityNotification notification = notifications.get(i);
                final CommunityNotificationReplyViewHolder holder = (CommunityNotificationReplyViewHolder) viewHolder;

                holder.titleText.setText(notification.getText());

                if (notification.isUnread()) {
                    holder.unreadIndicator.setVisibility(View.VISIBLE);
                } else {
                    holder.unreadIndicator.setVisibility(View.INVISIBLE);
                }

                // Reply and mention rows show the reply's author and text; reply-like rows show
                // the actor with the liked reply's text. Any other type that reaches this branch
                // sets neither and keeps the values from the holder's previous bind.
                if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeReply.getValue() || notification.getType() == CommunityNotificationType.CommunityNotificationTypeMention.getValue()) {
                    if (notification.getReply() != null) {
                        holder.userName.setText(notification.getReply().getAuthor().getName());
                        String url = notification.getReply().getAuthor().getProfile().getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            RequestCreator request = ImageLoader.load(url, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
                            request.noFade();
                            request.tag(AppHolder.getInstance().application);
                            request.into(holder.avatar, null);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                        }

                        holder.bodyText.setText(notification.getReply().getText());
                    }
                } else if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeReplyLike.getValue()) {
                    if (notification.getActor() != null) {
                        holder.userName.setText(notification.getActor().getName());
                        String url = notification.getActor().getProfile().getAvatarUrl();
                        if (!TextUtils.isEmpty(url)) {
                            RequestCreator request = ImageLoader.load(url, R.drawable.ic_elralor_profile_avatar_placeholder, R.drawable.ic_elralor_profile_avatar_placeholder);
                            request.noFade();
                            request.tag(AppHolder.getInstance().application);
                            request.into(holder.avatar, null);
                        } else {
                            holder.avatar.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                        }
                    }

                    if (notification.getReply() != null) {
                        holder.bodyText.setText(notification.getReply().getText());
                    }
                }

                holder.timeText.setText(DateFormatter.format(notification.getCreatedAt()));

                if (notification.getType() == CommunityNotificationType.CommunityNotificationTypeReply.getValue() || notification.getType() == CommunityNotificationType.CommunityNotificationTypeMention.getValue()) {
                    // user is the reply's author, or null when there is no reply; the indicator
                    // tap below returns early in that case, before user is used.
                    final User user = notification.getReply() != null ? notification.getReply().getAuthor() : null;
                    holder.userView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CommunityUserActivity.createIntent(CommunityNotificationActivity.this, user);
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });

                    holder.unreadIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without a reply there is no topic to answer, so the tap is ignored.
                            if (notification.getReply() == null) {
                                return;
                            }
                            Intent intent = PublishReplyActivity.createReplyIntentForUser(CommunityNotificationActivity.this, notification.getReply().getTopic(), user.getName());
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });
                } else {
                    // Reply-like rows, and any other type that uses the reply layout, credit the
                    // row to the actor.
                    final User user = notification.getActor();
                    holder.userView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CommunityUserActivity.createIntent(CommunityNotificationActivity.this, user);
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });

                    holder.unreadIndicator.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (notification.getReply() == null) {
                                return;
                            }
                            // The composer is opened on the reply's topic and addressed to the
                            // actor by name.
                            Intent intent = PublishReplyActivity.createReplyIntentForUser(CommunityNotificationActivity.this, notification.getReply().getTopic(), user.getName());
                            CommunityNotificationActivity.this.startActivity(intent);
                        }
                    });
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reply rows reach the topic through the reply, so a missing reply makes
                        // the row tap do nothing.
                        if (notification.getReply() == null) {
                            return;
                        }
                        Intent intent = TopicActivity.createIntent(CommunityNotificationActivity.this, notification.getReply().getTopic());
                        CommunityNotificationActivity.this.startActivity(intent);
                    }
                });
            }
        }
    }
}

/*
 * Shows a community member's page: their topics and replies under two headers, with taps leading
 * to a node, a topic or the member's main user page. onCreate picks who to show from one of three
 * intent extras, then enqueues two independent asynchronous requests, one for the profile and one
 * for topics and replies, each by user id or by username, with callbacks that receive this
 * activity. UserAdapter reads the shared topics and replies lists and maps each position to a
 * header, a topic or a reply. getItemCount, getItemId, getItemViewType and onBindViewHolder must
 * therefore agree on one layout: header, topics, header, replies.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.a1_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callbacks.ApiClient;
import api.callbacks.UserCallback;
import api.callbacks.ContentCallback;

import callbacks.CommunityUserCallback;
import app.ui.callbacks.ErrorHandlingActivity;
import callbacks.TopicsAndRepliesCallback;

import co.ralmevan.auassistant.R;

import topic.TopicReplyViewHolder;
import holders.TopicViewHolder;
import app.broadcast.AppHolder;
import app.util.DateFormatter;
import holders.HeaderViewHolder;
import model.Message;
import model.Topic;
import model.TopicReply;
import model.User;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import app.decoration.RecyclerStyler;
import app.request.RequestTemplates;

import java.util.ArrayList;
import java.util.Locale;

public class CommunityUserActivity extends ErrorHandlingActivity {
    public static final int
            DEFAULT_VALUE = 0;

    /**
     * Set only from the community_user extra; when non-null it enables the options menu and its
     * home item.
     */
    public Message user;

    /**
     * Set from the community_simple_user extra, which createSimpleUserIntent writes as Gson JSON.
     */
    public User simpleUser;

    /**
     * Read only when neither JSON extra is present; when non-empty, both requests look the member
     * up by this name instead of userId.
     */
    public String username = null;

    /**
     * Stays 0 unless one of the two JSON extras yields an object with an id.
     */
    public int userId = 0;

    public RecyclerView recyclerView;

    /**
     * The adapter reads these lists on every call and never changes them; both start empty.
     */
    public ArrayList<Topic> topics = new ArrayList<>();

    public ArrayList<TopicReply> replies = new ArrayList<>();

    /**
     * Serializes the User with Gson into the community_simple_user extra, which onCreate reads
     * back into simpleUser.
     */
    public static Intent createSimpleUserIntent(Context context, User user) {
        Intent intent = new Intent(context, CommunityUserActivity.class);
        intent.putExtra("co.ralmevan.assistant.community_simple_user",
            new com.google.gson.Gson().toJson(user, User.class));
        return intent;
    }

    /**
     * The name the forum screens call: opens the member's page for the given user.
     */
    public static Intent createIntent(Context context, User user) {
        return createSimpleUserIntent(context, user);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_user);

        // The extras are checked in a fixed order: community_user first, then
        // community_simple_user, then a plain username; the first one present decides the title
        // and lookup key.
        String userJson = getIntent().getStringExtra("co.ralmevan.assistant.community_user");
        if (userJson != null) {
            this.user = (Message) androidx.activity.result.d_2.a(userJson, Message.class);
            if (this.user != null) {
                this.userId = this.user.getId();
                this.setTitle(this.user.getUsername());
            }
        } else {
            String simpleUserJson = getIntent().getStringExtra("co.ralmevan.assistant.community_simple_user");
            if (simpleUserJson != null) {
                this.simpleUser = (User) androidx.activity.result.d_2.a(simpleUserJson, User.class);
                if (this.simpleUser != null) {
                    this.userId = this.simpleUser.getId();
                    this.setTitle(this.simpleUser.getUsername());
                }
            } else {
                // Only this fallback sets username, and it also decides which endpoints are used
                // below.
                this.username = getIntent().getStringExtra("co.ralmevan.assistant.username");
                if (!TextUtils.isEmpty(this.username)) {
                    this.setTitle(this.username);
                }
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        this.recyclerView = findViewById(R.id.community_user_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, this.recyclerView);

        RecyclerView.Adapter userAdapter = new UserAdapter();
        // Stable ids need a unique id per row: topics use their id, replies the negated id, and
        // the headers the two lowest long values. For example, topic 12 gives 12 and reply 12 gives -12.
        userAdapter.setHasStableIds(true);
        this.recyclerView.setAdapter(userAdapter);

        // Without a username the profile is fetched by numeric id; Locale.US is passed with the
        // path template.
        if (TextUtils.isEmpty(this.username)) {
            ApiClient apiClient = ApiClient.getInstance();
            int id = this.userId;
            CommunityUserCallback callback = new CommunityUserCallback(this);
            Request.Builder requestBuilder = new Request.Builder();
            StringBuilder builder = new StringBuilder();
            a1_2.j(builder, "https://service.example");
            Request request = RequestTemplates.buildRequest(Locale.US, "/api/v5/community-user/%d/", new Object[]{id},
                builder, requestBuilder);
            Call call = apiClient.httpClient.newCall(request);
            UserCallback handler = new UserCallback(apiClient, callback);
            // Both requests are enqueued without waiting, so the profile and the
            // topics-and-replies results can arrive in either order.
            call.enqueue(handler);
        } else {
            ApiClient apiClient = ApiClient.getInstance();
            String name = this.username;
            CommunityUserCallback callback = new CommunityUserCallback(this);
            Request.Builder requestBuilder = new Request.Builder();
            StringBuilder builder = new StringBuilder();
            a1_2.j(builder, "https://service.example");
            Request request = RequestTemplates.buildRequest(Locale.US, "/api/v5/community-user-by-username/%s/",
                new Object[]{name}, builder, requestBuilder);
            Call call = apiClient.httpClient.newCall(request);
            UserCallback handler = new UserCallback(apiClient, callback);
            call.enqueue(handler);
        }

        // The same id-or-name choice is repeated for the second request; for userId 42 the path
        // becomes "/api/v3/user/42/topics-and-replies/", with Locale.US keeping the digits ASCII.
        if (TextUtils.isEmpty(this.username)) {
            ApiClient apiClient = ApiClient.getInstance();
            int id = this.userId;
            TopicsAndRepliesCallback callback = new TopicsAndRepliesCallback(this);
            StringBuilder builder = new StringBuilder();
            a1_2.j(builder, "https://service.example");
            Request request = a1_2.i(HttpUrl.get(builder.append(String.format(Locale.US, "/api/v3/user/%d/topics-and-replies/",
                Integer.valueOf(id))).toString()).newBuilder(), new Request.Builder());
            Call call = apiClient.httpClient.newCall(request);
            ContentCallback handler = new ContentCallback(apiClient, callback);
            call.enqueue(handler);
        } else {
            ApiClient apiClient = ApiClient.getInstance();
            String name = this.username;
            TopicsAndRepliesCallback callback = new TopicsAndRepliesCallback(this);
            StringBuilder builder = new StringBuilder();
            a1_2.j(builder, "https://service.example");
            Request request = a1_2.i(HttpUrl.get(builder.append(String.format(Locale.US,
                "/api/v3/user-by-username/%s/topics-and-replies/", name)).toString()).newBuilder(), new Request.Builder());
            Call call = apiClient.httpClient.newCall(request);
            ContentCallback handler = new ContentCallback(apiClient, callback);
            call.enqueue(handler);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only for a full user object, so menu_item_home exists only when
        // user is set.
        if (this.user != null) {
            getMenuInflater().inflate(R.menu.activity_community_user, menu);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.menu_item_home) {
            // The null check repeats the menu rule: only a full user has an id to open in
            // UserActivity.
            if (this.user != null) {
                int userId = this.user.getId();
                Intent intent = new Intent(CommunityUserActivity.this, UserActivity.class);
                intent.putExtra("co.ralmevan.assistant.user_id", userId);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class UserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Two header rows plus one row per item; with both lists empty the list shows only the
            // two headers.
            return topics.size() + replies.size() + 2;
        }

        @Override
        public long getItemId(int position) {
            // With 2 topics and 3 replies the count is 7: position 0 is the topics header, 1 and 2
            // topics, 3 the replies header, and 4 to 6 replies.
            if (position == 0) {
                // Headers use the two lowest long values, so they cannot collide with a topic id
                // or a negated reply id.
                return Long.MIN_VALUE;
            }

            if (position <= topics.size()) {
                return topics.get(position - 1).getId();
            }

            if (position == topics.size() + 1) {
                return Long.MIN_VALUE + 1;
            }

            // The reply index is position minus topics.size() minus 2; with 2 topics, position 4
            // maps to replies.get(0), and a reply id of 7 gives item id -7.
            return -replies.get(position - topics.size() - 2).getId();
        }

        @Override
        public int getItemViewType(int position) {
            // Header, then topics, then a second header, then replies
            if (position == 0) {
                // Type 2 is a header, type 0 a topic and type 1 a reply, matching
                // onCreateViewHolder.
                return 2;
            }

            if (position <= topics.size()) {
                return 0;
            }

            if (position == topics.size() + 1) {
                return 2;
            }

            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CommunityUserActivity.this);
            if (viewType == 0) {
                return new TopicViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new TopicReplyViewHolder(inflater, parent);
            } else {
                return new HeaderViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = this.getItemViewType(position);

            if (viewType == 0) {
                final Topic topic = topics.get(position - 1);
                TopicViewHolder topicItemViewHolder = (TopicViewHolder) holder;
                // A topic with no last-reply user shows its creation date; otherwise the meta line
                // shows the last reply time, a bullet, the "last reply" label and that user's
                // name.
                if (topic.getLastReplyUser() == null) {
                    topicItemViewHolder.metaTextView.setText(DateFormatter.format(topic.getCreatedAt()));
                } else {
                    String lastRepliedAt = DateFormatter.format(topic.getLastRepliedAt());
                    Locale locale = Locale.US;
                    String lastReply = String.format(locale, "%s %s",
                        AppHolder.getInstance().context.getString(R.string.communitykit_last_reply),
                        topic.getLastReplyUser().getUsername());
                    topicItemViewHolder.metaTextView.setText(String.format(locale, "%s \u2022 %s", lastRepliedAt, lastReply));
                }
                // The reply count is formatted with Locale.US so it always uses ASCII digits.
                topicItemViewHolder.replyCountTextView.setText(String.format(Locale.US, "%d", Integer.valueOf(topic.getReplyCount())));
                topicItemViewHolder.titleTextView.setText(topic.getTitle());
                // The node label and the whole row are separate tap targets: the first opens the
                // topic's node, the second the topic itself.
                topicItemViewHolder.nodeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = NodeActivity.createIntent(CommunityUserActivity.this, topic.getNodeId());
                        startActivity(intent);
                    }
                });
                topicItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = TopicActivity.createIntent(CommunityUserActivity.this, topic);
                        startActivity(intent);
                    }
                });
            } else if (viewType == 1) {
                final TopicReply reply = replies.get(position - topics.size() - 2);
                TopicReplyViewHolder replyItemViewHolder = (TopicReplyViewHolder) holder;
                replyItemViewHolder.bind(reply);
                replyItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reply opens its topic by topic id, since only the reply object is at
                        // hand here.
                        Intent intent = TopicActivity.createIntent(CommunityUserActivity.this, reply.getTopicId());
                        startActivity(intent);
                    }
                });
            } else {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Position 0 is the topics header; the only other header position is topics.size()
                // + 1, which gets the replies title.
                if (position == 0) {
                    headerViewHolder.titleTextView.setText(getString(R.string.community_topic));
                } else {
                    headerViewHolder.titleTextView.setText(getString(R.string.communitykit_reply));
                }
            }
        }
    }
}

/*
 * Shows one topic and its replies in a single list: a header row at position 0, then one row per
 * loaded reply. The topic summary comes in as JSON in the launching intent. loadTopic then sends
 * two separate requests: one for the full topic and one for the first 10 replies. Scrolling down
 * asks for further pages of 20, offset by the replies already held. The header is drawn from
 * notice when it is non-null and from the summary topic otherwise. Tapping a reply stores it in
 * selectedReply so the popup menu and the like dialog act on that reply.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.a1_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import account.AccountStore;

import api.callbacks.ApiClient;
import api.callbacks.FavoritedStatusCallback;
import api.callbacks.SingleLookupCallback;

import co.ralmevan.auassistant.R;

import app.ui.callbacks.ErrorHandlingActivity;
import common.MoreRepliesCallback;
import app.ui.callbacks.TopicDismissListener;
import app.ui.callbacks.TopicCancelListener;
import app.ui.callbacks.TopicReplyLikeListener;

import app.broadcast.AppHolder;

import com.squareup.picasso.RequestCreator;

import app.decoration.RecyclerStyler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import model.Notice;
import model.Reply;
import model.Topic;
import model.User;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import app.network.ApiResult;
import app.network.ResultCallback;

import app.util.DateFormatter;

import viewholder.MentionSpan;
import viewholder.ReplyViewHolder;
import viewholder.TopicHeaderViewHolder;

public class TopicActivity extends ErrorHandlingActivity implements PopupMenu.OnMenuItemClickListener {

    /**
     * Summary topic parsed from the intent in onCreate. It supplies the ids for loading, reporting
     * and replying, the owner used to mark replies, the node link, and the header until notice is
     * set. loadTopic and every bind dereference it, so it must be non-null before the first load.
     */
    public Topic topic;

    /**
     * Full topic. It is null until set; while it is null the header falls back to topic and
     * onCreateOptionsMenu adds no favorite item. toggleFavorite reads its id and writes its
     * favorite flag, so that method relies on it being non-null.
     */
    public Notice notice;

    /** The loaded topic under the name the like dialog uses; TopicLoadCallback sets it with notice. */
    public Notice topicDetail;

    /**
     * Set by a reply row's click listener before its popup opens; onMenuItemClick reads it for
     * reply, like and report. selectedPosition is the adapter position, which is the reply index
     * plus one because of the header.
     */
    public Reply selectedReply = null;
    public int selectedPosition = 0;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Paging gate for the scroll listener. It is cleared before each page request, so further
     * scroll events send nothing while it stays false.
     */
    public boolean canLoadMore = true;
    /**
     * Replies in display order; the reply at index i is shown at adapter position i + 1. loadTopic
     * replaces the contents with the first page, and the size is the offset for the next page.
     */
    public ArrayList<Reply> replies = new ArrayList<>();

    /**
     * Serializes the topic with Gson under the same extra key that onCreate reads back, so the two
     * keys must stay equal.
     */
    public static Intent createIntent(Context context, Topic topic) {
        Intent intent = new Intent(context, TopicActivity.class);

        Gson gson = new Gson();
        String serializedString = gson.toJson(topic, Topic.class);

        intent.putExtra("co.ralmevan.assistant.simple_topic", serializedString);
        return intent;
    }

    /**
     * One header row (view type 0) followed by reply rows (view type 1); reply rows index into
     * replies with the position minus one.
     */
    public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // The extra item is the header, so with no replies loaded the count is 1 and only the
            // header shows.
            return replies.size() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 0;
            }
            else {
                return 1;
            }
        }

        /**
         * Stable ids are enabled in onCreate. The header at position 0 returns 0 (minus 0), and
         * position 3 returns replies.get(2).getId().
         */
        @Override
        public long getItemId(int position) {
            if (position <= 0) {
                return -position;
            }
            else {
                return replies.get(position - 1).getId();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(TopicActivity.this);

            if (viewType == 0) {
                return new TopicHeaderViewHolder(inflater, parent);
            }
            else {
                return new ReplyViewHolder(inflater, parent);
            }
        }

        /**
         * Rebinds every view on each call, including click listeners, because holders are recycled
         * between positions.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                TopicHeaderViewHolder topicHeaderViewHolder = (TopicHeaderViewHolder)holder;

                // The full topic carries the like count, hits and body text; without it only the
                // summary fields are shown.
                if (notice != null) {
                    String avatarUrl = notice.getUser().getAvatar().getUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        // The avatar request is a Picasso RequestCreator built with the
                        // placeholder drawable in both drawable arguments. Tagging it with the
                        // application context groups it with the other avatar requests that use
                        // the same tag.
                        RequestCreator imageRequest = ab.b_2.b(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                                R.drawable.ic_elralor_profile_avatar_placeholder);
                        imageRequest.noFade();
                        imageRequest.tag(AppHolder.getInstance().context);
                        imageRequest.into(topicHeaderViewHolder.avatarImageView, null);
                    }
                    else {
                        // TextUtils.isEmpty is true for both null and "". The placeholder is set
                        // explicitly so that a recycled view does not keep an earlier avatar.
                        topicHeaderViewHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                    }
                    topicHeaderViewHolder.usernameTextView.setText(notice.getUser().getName());
                    // INVISIBLE rather than GONE keeps the like icon's space, so the layout does
                    // not shift when the count becomes 0.
                    if (notice.getLikeCount() > 0) {
                        topicHeaderViewHolder.likeCountTextView.setText(String.format(Locale.US, "%d", notice.getLikeCount()));
                        topicHeaderViewHolder.likeImageView.setVisibility(View.VISIBLE);
                        topicHeaderViewHolder.likeCountTextView.setVisibility(View.VISIBLE);
                    }
                    else {
                        topicHeaderViewHolder.likeImageView.setVisibility(View.INVISIBLE);
                        topicHeaderViewHolder.likeCountTextView.setVisibility(View.INVISIBLE);
                    }
                    String createdAt = DateFormatter.format(notice.getCreatedAt());
                    Locale locale = Locale.US;
                    // Builds the info line. For example, 42 hits gives "<created date> 42 <hits
                    // label>", using the created date from DateFormatter and the hits label from
                    // resources.
                    String hits = String.format(locale, "%d %s", notice.getHits(),
                            AppHolder.getInstance().context.getString(R.string.communitykit_hits));
                    topicHeaderViewHolder.infoTextView.setText(String.format(locale, "%s %s", createdAt, hits));
                    topicHeaderViewHolder.titleTextView.setText(notice.getTitle());
                    topicHeaderViewHolder.contentTextView.setText(notice.getContent());
                    // Runs after setText, because Linkify scans the text already in the view and
                    // turns web URLs into links.
                    Linkify.addLinks(topicHeaderViewHolder.contentTextView, Linkify.WEB_URLS);
                    // Reply info is written only when there is a last reply user; otherwise
                    // replyInfoTextView is not set here.
                    if (notice.getLastReplyUser() != null) {
                        String replyCount = String.format(locale, "%d %s", notice.getReplyCount(),
                                AppHolder.getInstance().context.getString(R.string.communitykit_replies));
                        // The last reply time is shown as yyyy-MM-dd HH:mm:ss in UTC, not device
                        // time. The result reads "12 <replies label> | <until label> <time>" for
                        // 12 replies.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                        TimeZone timeZone = TimeZone.getTimeZone("UTC");
                        format.setTimeZone(timeZone);
                        format.setCalendar(GregorianCalendar.getInstance(timeZone, locale));
                        String lastReply = String.format(locale, "%s %s", AppHolder.getInstance().context.getString(R.string.communitykit_until),
                                format.format(notice.getLastRepliedAt()));
                        topicHeaderViewHolder.replyInfoTextView.setText(String.format(locale, "%s | %s", replyCount, lastReply));
                    }
                }
                else {
                    // Fallback from the summary topic: likes are hidden, the info line holds only
                    // the created date, and the body text is cleared.
                    String avatarUrl = topic.getUser().getAvatar().getUrl();
                    if (!TextUtils.isEmpty(avatarUrl)) {
                        RequestCreator imageRequest = ab.b_2.b(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                                R.drawable.ic_elralor_profile_avatar_placeholder);
                        imageRequest.noFade();
                        imageRequest.tag(AppHolder.getInstance().context);
                        imageRequest.into(topicHeaderViewHolder.avatarImageView, null);
                    }
                    else {
                        topicHeaderViewHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                    }
                    topicHeaderViewHolder.usernameTextView.setText(topic.getUser().getName());
                    topicHeaderViewHolder.likeImageView.setVisibility(View.INVISIBLE);
                    topicHeaderViewHolder.likeCountTextView.setVisibility(View.INVISIBLE);
                    topicHeaderViewHolder.infoTextView.setText(DateFormatter.format(topic.getCreatedAt()));
                    topicHeaderViewHolder.titleTextView.setText(topic.getTitle());
                    topicHeaderViewHolder.contentTextView.setText(null);
                    if (topic.getLastReplyUser() != null) {
                        Locale locale = Locale.US;
                        String replyCount = String.format(locale, "%d %s", topic.getReplyCount(),
                                AppHolder.getInstance().context.getString(R.string.communitykit_replies));
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
                        TimeZone timeZone = TimeZone.getTimeZone("UTC");
                        format.setTimeZone(timeZone);
                        format.setCalendar(GregorianCalendar.getInstance(timeZone, locale));
                        String lastReply = String.format(locale, "%s %s", AppHolder.getInstance().context.getString(R.string.communitykit_until),
                                format.format(topic.getLastRepliedAt()));
                        topicHeaderViewHolder.replyInfoTextView.setText(String.format(locale, "%s | %s", replyCount, lastReply));
                    }
                }

                // In both branches the user and node links come from the summary topic, not from
                // notice.
                final User user = topic.getUser();
                topicHeaderViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CommunityUserActivity.createIntent(TopicActivity.this, user);
                        startActivity(intent);
                    }
                });

                topicHeaderViewHolder.nodeTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = NodeActivity.createIntent(TopicActivity.this, topic.getNode());
                        startActivity(intent);
                    }
                });
            }
            else {
                // The position minus one skips the header row.
                final Reply reply = replies.get(position - 1);
                ReplyViewHolder replyViewHolder = (ReplyViewHolder)holder;

                // A reply whose user id equals the topic owner's id gets " • <owner label>" after
                // the name.
                int topicOwnerId = topic.getUser().getId();
                // One listener is built per bind and shared by every MentionSpan of this reply.
                ReplyViewHolder.ReplyActionListener actionListener = new ReplyViewHolder.ReplyActionListener(){};

                String avatarUrl = reply.getUser().getAvatar().getUrl();
                if (!TextUtils.isEmpty(avatarUrl)) {
                    RequestCreator imageRequest = ab.b_2.b(avatarUrl, R.drawable.ic_elralor_profile_avatar_placeholder,
                            R.drawable.ic_elralor_profile_avatar_placeholder);
                    imageRequest.noFade();
                    imageRequest.tag(AppHolder.getInstance().context);
                    imageRequest.into(replyViewHolder.avatarImageView, null);
                }
                else {
                    replyViewHolder.avatarImageView.setImageResource(R.drawable.ic_elralor_profile_avatar_placeholder);
                }
                if (reply.getUser().getId() == topicOwnerId) {
                    replyViewHolder.usernameTextView.setText(String.format(Locale.US, "%s \u2022 %s", reply.getUser().getName(),
                            AppHolder.getInstance().context.getString(R.string.communitykit_topic_owner)));
                }
                else {
                    replyViewHolder.usernameTextView.setText(reply.getUser().getName());
                }
                if (reply.getLikeCount() > 0) {
                    replyViewHolder.likeCountTextView.setText(String.format(Locale.US, "%d", reply.getLikeCount()));
                    replyViewHolder.likeImageView.setVisibility(View.VISIBLE);
                    replyViewHolder.likeCountTextView.setVisibility(View.VISIBLE);
                }
                else {
                    replyViewHolder.likeImageView.setVisibility(View.INVISIBLE);
                    replyViewHolder.likeCountTextView.setVisibility(View.INVISIBLE);
                }
                // Floor numbers are shown as, for example, "#5".
                replyViewHolder.floorTextView.setText(String.format(Locale.US, "#%d", reply.getFloor()));
                replyViewHolder.dateTextView.setText(DateFormatter.format(reply.getCreatedAt()));

                // Turn each @mention in the reply into a clickable span.
                SpannableString content = new SpannableString(reply.getContent());
                // A match is "@", a run of non-whitespace, then one whitespace character, so a
                // mention needs whitespace after it to match. For "hi @alice thanks" the match
                // runs from 3 to 10 and covers "@alice ". substring(4, 10).trim() gives "alice",
                // and the span covers the whole match, including the space.
                Matcher matcher = Pattern.compile("@(\\S+)\\s").matcher(reply.getContent());
                while (matcher.find()) {
                    int start = matcher.start();
                    int end = matcher.end();
                    String mentionedName = reply.getContent().substring(start + 1, end).trim();
                    content.setSpan(new MentionSpan(replyViewHolder, actionListener, mentionedName), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                replyViewHolder.contentTextView.setText(content);
                // LinkMovementMethod lets taps reach the clickable spans. Linkify then adds web
                // URL links to the same text.
                replyViewHolder.contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
                Linkify.addLinks(replyViewHolder.contentTextView, Linkify.WEB_URLS);

                final User user = reply.getUser();
                replyViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = CommunityUserActivity.createIntent(TopicActivity.this, user);
                        startActivity(intent);
                    }
                });

                // Every tap records the reply and its position. The popup opens only for a
                // logged-in account; otherwise the tap does nothing visible.
                replyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        selectedReply = reply;
                        selectedPosition = position;

                        if (AccountStore.getInstance().isLoggedIn()) {
                            PopupMenu popup = new PopupMenu(TopicActivity.this, view);
                            popup.setOnMenuItemClickListener(TopicActivity.this);
                            popup.getMenuInflater().inflate(R.menu.activity_topic_reply, popup.getMenu());
                            popup.show();
                        }
                    }
                });
            }
        }
    }

    /**
     * The topic must be parsed before loadTopic runs at the end, because loading reads
     * topic.getId().
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic);

        String serializedString = getIntent().getStringExtra("co.ralmevan.assistant.simple_topic");
        if (serializedString != null) {
            // Parses the extra written by createIntent back into a Topic; if the extra is absent,
            // topic stays null.
            topic = (Topic) androidx.activity.result.d_2.a(serializedString, Topic.class);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.topic_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);

        RecyclerView.Adapter adapter = new TopicAdapter();
        // Needed for getItemId to be used as the row identity across data changes.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // Pull-to-refresh reruns the full load, which also replaces the reply list with the first
        // page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopic();
            }
        });

        // Load the next page of replies once the end of the list comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Checks only downward scrolls. For example, with 11 items (the header plus 10
                // replies), the first visible at 4 and 7 visible, 7 + 4 >= 11, so it requests 20
                // replies at offset 10.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore && ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
                        canLoadMore = false;
                        ApiClient.getInstance().getTopicReplies(topic.getId(), replies.size(), 20, new MoreRepliesCallback(TopicActivity.this));
                    }
                }
            }
        });

        // Shows the spinner for the first load; the replies callback in loadTopic turns it off on
        // success or error.
        swipeRefreshLayout.setRefreshing(true);
        loadTopic();
    }

    /**
     * The favorite item appears only once notice is set and an account is logged in; it is either
     * add or remove, matching notice.isFavorite(). toggleFavorite calls invalidateOptionsMenu so
     * this runs again and the item flips. Returning true shows the menu even when it is empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (notice != null && AccountStore.getInstance().isLoggedIn()) {
            boolean isFavorite = notice.isFavorite();
            if (isFavorite) {
                getMenuInflater().inflate(R.menu.activity_topic_remove_favorite, menu);
            }
            else {
                getMenuInflater().inflate(R.menu.activity_topic_add_favorite, menu);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The action bar up arrow (enabled in onCreate) closes this screen.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        else if (itemId == R.id.menu_item_reply) {
            startActivity(PublishReplyActivity.createReplyIntent(this, topic));
            return true;
        }
        else if (itemId == R.id.menu_item_like) {
            // The topic like happens only after confirmation; both dialog listeners receive this
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle((CharSequence) null);
            builder.setMessage(R.string.community_confirm_topic_like);
            builder.setPositiveButton(R.string.ok, new TopicLikeDialogListener(this));
            builder.setNegativeButton(R.string.cancel, new TopicDismissListener(this));
            builder.show();
            return true;
        }
        else if (itemId == R.id.menu_item_add_favorite) {
            toggleFavorite();
            return true;
        }
        else if (itemId == R.id.menu_item_remove_favorite) {
            toggleFavorite();
            return true;
        }
        else if (itemId == R.id.menu_item_report) {
            // A topic report sends the topic id with reply id 0; a reply report in onMenuItemClick
            // sends topic id 0 and the reply id.
            int topicId = topic.getId();
            Intent intent = new Intent(this, CommunityReportActivity.class);
            intent.putExtra("co.ralmevan.assistant.topic_id", topicId);
            intent.putExtra("co.ralmevan.assistant.reply_id", 0);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The reply popup's actions, on the reply tapped last (selectedReply): reply to its author,
     * like it after a confirmation, or report it.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Returns false for any other item, so the popup handles it by default.
        int itemId = item.getItemId();

        if (itemId == R.id.menu_item_reply) {
            // The reply form is opened for this topic with the selected reply's author username
            // passed in.
            startActivity(PublishReplyActivity.createReplyIntentForUser(this, topic, selectedReply.getUser().getUsername()));
            return true;
        }
        else if (itemId == R.id.menu_item_like) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle((CharSequence) null);
            builder.setMessage(R.string.community_confirm_reply_like);
            builder.setPositiveButton(R.string.ok, new TopicReplyLikeListener(this));
            builder.setNegativeButton(R.string.cancel, new TopicCancelListener(this));
            builder.show();
            return true;
        }
        else if (itemId == R.id.menu_item_report) {
            Intent intent = new Intent(this, CommunityReportActivity.class);
            intent.putExtra("co.ralmevan.assistant.topic_id", 0);
            intent.putExtra("co.ralmevan.assistant.reply_id", selectedReply.getId());
            startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * Sends a POST with an empty form body to the favorites path, formatted with notice's id.
     * FavoritedStatusCallback passes the result to the ResultCallback as a Boolean, which becomes
     * the new favorite flag. Errors go to handleResponseError.
     */
    public final void toggleFavorite() {
        ApiClient api = ApiClient.getInstance();
        int topicId = notice.getId();
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Boolean isFavorite = (Boolean) result;
                notice.setFavorite(isFavorite);
                // Position 0 is the header, which is the only row drawn from notice.
                recyclerView.getAdapter().notifyItemChanged(0);
                invalidateOptionsMenu();
                Toast.makeText(TopicActivity.this, R.string.succeed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(ApiResult result) {
                handleResponseError(result);
            }
        };

        FormBody formBody = new FormBody.Builder().build();
        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://community.example");
        Request request = ab.b_2.k(Locale.US, "/api/v3/topic/%d/favorites/", new Object[]{topicId}, urlBuilder, requestBuilder, "POST", formBody);
        Call call = api.httpClient.newCall(request);
        call.enqueue(new FavoritedStatusCallback(api, callback));
    }

    /**
     * Sends two independent requests: the topic detail, handled by TopicLoadCallback, and the
     * first 10 replies. Either may finish first.
     */
    public final void loadTopic() {
        ApiClient api = ApiClient.getInstance();
        int topicId = topic.getId();
        TopicLoadCallback topicLoadCallback = new TopicLoadCallback(this);

        Request.Builder requestBuilder = new Request.Builder();
        StringBuilder urlBuilder = new StringBuilder();
        a1_2.j(urlBuilder, "https://community.example");
        Request request = ab.b_2.j(Locale.US, "/api/v3/topics/%d/", new Object[]{topicId}, urlBuilder, requestBuilder);
        Call call = api.httpClient.newCall(request);
        call.enqueue(new SingleLookupCallback(api, topicLoadCallback));

        // The replies are cleared before the first page is added, so a refresh does not duplicate
        // rows already shown.
        ApiClient.getInstance().getTopicReplies(topic.getId(), 0, 10, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                List<Reply> list = (List<Reply>) result;
                replies.clear();
                replies.addAll(list);

                recyclerView.getAdapter().notifyDataSetChanged();

                // The spinner is stopped on both success and error, so a failed load does not
                // leave it running.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(ApiResult result) {
                result.getMessage();

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // Error display is delegated to ErrorHandlingActivity.
                handleResponseError(result);
            }
        });
    }
}

/*
 * Shows a pull-to-refresh list of topic replies fetched from ApiClient in pages. onCreate sets up
 * the list, the refresh gesture and a scroll listener, then shows the spinner and requests the
 * first 10 replies through RepliesLoadCallback. A refresh repeats that same request. Scrolling
 * down to the last item requests 20 more through RepliesAppendCallback, offset by the current
 * reply count. The replies list is the state shared with the adapter, canLoadMore keeps the scroll
 * listener from starting a second append while one is pending, and tapping a reply opens its
 * topic.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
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

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.RepliesAppendCallback;
import app.ui.callbacks.RepliesLoadCallback;

import co.ralmevan.auassistant.R;

import model.TopicReply;

import app.decoration.RecyclerStyler;

import topic.TopicReplyViewHolder;

import java.util.ArrayList;

public class RepliesActivity extends ErrorHandlingActivity {
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public static final int FIRST_PAGE = 0;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Cleared by the scroll listener just before each append request, so further downward scrolls
     * do not queue duplicates; nothing in this class sets it back to true.
     */
    public boolean canLoadMore = true;

    /**
     * Backing data for RepliesAdapter: its size is the item count and each reply's id is the
     * stable item id, so whoever changes it must also notify the adapter.
     */
    public ArrayList<TopicReply> replies = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replies);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView)findViewById(R.id.community_replies_recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(RepliesActivity.this, recyclerView);

        RepliesAdapter adapter = new RepliesAdapter();
        // Stable ids come from getItemId, which returns each reply's id, so reply ids in the list
        // are expected to be unique.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorPrimary,
                R.color.colorPrimary
        );
        refreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        refreshReplies();
                    }
                }
        );

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger loading; upward scrolls and a dy of zero are
                // ignored.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    // Fires when the last adapter item is on screen: with the first visible item
                    // at 12, 8 attached children and 20 items, 12 + 8 >= 20 starts an append.
                    if ((canLoadMore) &&
                            (firstVisibleItemPosition + visibleItemCount >= totalItemCount)) {
                        canLoadMore = false;
                        appendReplies();
                    }
                }
            }
        });

        // The spinner is switched on by hand because this first load does not come from a swipe;
        // the request itself matches refreshReplies.
        refreshLayout.setRefreshing(true);
        ApiClient.getInstance().getRepliesWithTopic(
                FIRST_PAGE,
                10,
                new RepliesLoadCallback(RepliesActivity.this)
        );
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
        // Returns true without inflating anything, so no menu items are added; the Up arrow is
        // still handled in onOptionsItemSelected.
        return true;
    }

    private void refreshReplies() {
        ApiClient.getInstance().getRepliesWithTopic(
                FIRST_PAGE,
                10,
                new RepliesLoadCallback(RepliesActivity.this)
        );
    }

    private void appendReplies() {
        // The page argument is the number of replies already held, for example 10 after the first
        // load, and the size asked for is 20 rather than the 10 used for the first load.
        int page = replies.size();
        ApiClient.getInstance().getRepliesWithTopic(
                page,
                20,
                new RepliesAppendCallback(RepliesActivity.this)
        );
    }

    public class RepliesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public RepliesAdapter() {
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(RepliesActivity.this);
            return new TopicReplyViewHolder(inflater, parent);
        }

        @Override
        public int getItemCount() {
            return replies.size();
        }

        @Override
        public long getItemId(int position) {
            TopicReply reply = replies.get(position);
            return reply.getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Final so the click listener opens the topic of the reply bound here, not whatever
            // sits at this position later.
            final TopicReply topicReply = replies.get(position);

            TopicReplyViewHolder replyViewHolder = (TopicReplyViewHolder)holder;

            replyViewHolder.bind(topicReply);

            replyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = TopicActivity.createIntent(RepliesActivity.this, topicReply.getTopicId());
                    startActivity(intent);
                }
            });
        }
    }
}

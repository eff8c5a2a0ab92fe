/*
 * Shows topics fetched with getMyTopics as a list, with pull-to-refresh and paging. The first load
 * and each refresh ask for 10 topics at offset 0 through TopicsRefreshCallback. Scrolling to the
 * end asks for 20 more, offset by the topics already held, through TopicsAppendCallback. Both
 * callbacks receive this activity. Tapping a row opens TopicActivity for that topic, and tapping
 * the user or the node opens their own screens.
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

import co.ralmevan.auassistant.R;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.TopicsAppendCallback;
import app.ui.callbacks.TopicsRefreshCallback;

import app.decoration.RecyclerStyler;

import java.util.ArrayList;

import model.Topic;
import model.User;

import holders.TopicViewHolder;

public class TopicsActivity extends ErrorHandlingActivity {

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    /**
     * Paging gate; it is cleared before a page request, so later scroll events send nothing while
     * it stays false.
     */
    public boolean canLoadMore = true;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Topics in display order; the size is the offset for the next page.
     */
    public ArrayList<Topic> topics = new ArrayList<>();

    public class TopicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return topics.size();
        }

        /**
         * Uses the topic id as the row id, since stable ids are enabled in onCreate.
         */
        @Override
        public long getItemId(int position) {
            return topics.get(position).getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(TopicsActivity.this);
            return new TopicViewHolder(inflater, parent);
        }

        /**
         * Click listeners are rebuilt on every bind so that a recycled holder acts on the topic it
         * now shows.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            final Topic topic = topics.get(position);
            TopicViewHolder topicViewHolder = (TopicViewHolder)viewHolder;
            topicViewHolder.bind(topic);

            final User user = topic.getUser();
            topicViewHolder.userLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = CommunityUserActivity.createIntent(TopicsActivity.this, user);
                    startActivity(intent);
                }
            });

            topicViewHolder.nodeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = NodeActivity.createIntent(TopicsActivity.this, topic.getNode());
                    startActivity(intent);
                }
            });

            // The topic is passed on as JSON through TopicActivity.createIntent.
            topicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = TopicActivity.createIntent(TopicsActivity.this, topic);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.community_topics_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);

        RecyclerView.Adapter adapter = new TopicListAdapter();
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // A refresh reloads the first 10 topics through the same callback type as the first load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient api = ApiClient.getInstance();
                api.getMyTopics(0, 10, new TopicsRefreshCallback(TopicsActivity.this));
            }
        });

        // Load the next page of topics once the end of the list comes into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // For example, with 10 topics, the first visible at 3 and 7 visible, 3 + 7 >= 10,
                // so it requests 20 topics at offset 10.
                if (dy > 0) {

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore && ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
                        canLoadMore = false;
                        ApiClient api = ApiClient.getInstance();
                        api.getMyTopics(topics.size(), 20, new TopicsAppendCallback(TopicsActivity.this));
                    }
                }
            }
        });

        // Shows the spinner before the first request.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient api = ApiClient.getInstance();
        api.getMyTopics(0, 10, new TopicsRefreshCallback(TopicsActivity.this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds no items but returns true, so the action bar still shows the up arrow handled in
     * onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}

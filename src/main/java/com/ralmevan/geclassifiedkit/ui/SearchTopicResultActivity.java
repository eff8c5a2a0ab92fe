/*
 * Shows the topics found for a query passed in the launching intent, fetched through
 * ApiClient.searchTopics. onCreate shows the refresh spinner and asks for the first ten results at
 * offset 0, and pulling down sends that same request again. Scrolling down until the last row is
 * on screen asks for twenty more, starting after the topics already held. Both callbacks are
 * handed this activity, whose list and views are public fields. TopicResultAdapter draws whatever
 * is in topics, and taps on a row's user, node or body open the matching screen.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.SearchTopicResultAppendCallback;
import app.ui.callbacks.SearchTopicResultCallback;
import api.callbacks.ApiClient;
import app.decoration.RecyclerStyler;
import model.Topic;
import model.User;
import holders.TopicViewHolder;

import co.ralmevan.auassistant.R;

import java.util.ArrayList;

public class SearchTopicResultActivity extends ErrorHandlingActivity {
    public static final int PLACEHOLDER_INDEX = 0;

    public String query;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Cleared before each load-more request, so later scroll events do not send the same page
     * again. Nothing in this class sets it back to true.
     */
    public boolean canLoadMore = true;
    public ArrayList<Topic> topics = new ArrayList<>();
    /** The same list and view under the names the result callbacks use. */
    public ArrayList<Topic> results = topics;
    public RecyclerView resultsRecycler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic_result);

        // initialize query
        Intent intent = getIntent();
        // Both the search field and the history rows send the query under this key. The value is
        // null if the activity was started without it.
        query = intent.getStringExtra("co.ralmevan.assistant.query");

        // show up button
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.search_topic_result_recycler_view);
        // A second name for the same view, matching results above.
        resultsRecycler = recyclerView;
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.style(this, recyclerView);

        // setup adapter
        TopicResultAdapter adapter = new TopicResultAdapter();
        // Set before setAdapter, because stable ids cannot be changed once the adapter has
        // observers. The ids come from getItemId, which returns each topic's id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // pull to refresh
        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts over with the first ten results, the same request onCreate
                // sends.
                int offset = 0;
                int limit = 10;
                ApiClient.getInstance().searchTopics(query, 0, offset, limit, new SearchTopicResultCallback(SearchTopicResultActivity.this));
            }
        });

        // detect when to load more
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling up never starts a load.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // True once the last row is on screen. For example, with 10 rows, the first
                    // visible at 4 and 6 rows shown, 6 + 4 >= 10 starts a load.
                    if (canLoadMore && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                        canLoadMore = false;
                        int limit = 20;
                        // Continues after the rows already held. With 10 topics loaded, this asks
                        // for 20 starting at offset 10.
                        int offset = topics.size();
                        ApiClient.getInstance().searchTopics(query, 0, offset, limit, new SearchTopicResultAppendCallback(SearchTopicResultActivity.this));
                    }
                }
            }
        });

        // Shows the spinner for the first request. That request uses the same offset and limit as
        // a pull-to-refresh.
        refreshLayout.setRefreshing(true);
        int offset = 0;
        int limit = 10;
        ApiClient.getInstance().searchTopics(query, 0, offset, limit, new SearchTopicResultCallback(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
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

    // MARK: - TopicResultAdapter
    public class TopicResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchTopicResultActivity.this);
            return new TopicViewHolder(inflater, viewGroup);
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids work only if no two topics in the list share an id.
            Topic topic = topics.get(position);
            return topic.getId();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
            final Topic topic = topics.get(position);

            TopicViewHolder topicViewHolder = (TopicViewHolder)viewHolder;
            topicViewHolder.bind(topic);

            final User user = topic.getUser();
            // Listeners are set again on every bind, because holders are reused for other rows.
            // Each listener captures this row's own topic and user.
            topicViewHolder.userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = CommunityUserActivity.createIntent(SearchTopicResultActivity.this, user);
                    startActivity(intent);
                }
            });

            topicViewHolder.nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = NodeActivity.createIntent(SearchTopicResultActivity.this, topic.getNodeId());
                    startActivity(intent);
                }
            });

            topicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = TopicActivity.createIntent(SearchTopicResultActivity.this, topic);
                    startActivity(intent);
                }
            });
        }
    }


}

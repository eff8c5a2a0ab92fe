/*
 * Shows the user's favorite topics in a list with pull-to-refresh and load-more on scroll.
 * onCreate and each pull-to-refresh request the first 10 topics from offset 0 through
 * FavoriteTopicsRefreshCallback. Scrolling down to the end requests 20 more starting at
 * topics.size() through FavoriteTopicsLoadCallback. Both callbacks get this activity, whose public
 * topics list feeds FavoriteTopicsAdapter and whose hasMore flag gates the next page.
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

import co.ralmevan.auassistant.R;

import api.callbacks.ApiClient;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.FavoriteTopicsLoadCallback;
import app.ui.callbacks.FavoriteTopicsRefreshCallback;

import java.util.ArrayList;

import model.Topic;
import model.User;

import app.decoration.RecyclerStyler;

import holders.TopicViewHolder;

public class FavoriteTopicsActivity extends ErrorHandlingActivity {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Set to false before every load-more request, so no further page is requested until it is set
     * true again.
     */
    public boolean hasMore = true;
    public static final int INITIAL_OFFSET = 0;

    /**
     * Backs FavoriteTopicsAdapter directly, and its size is the offset of the next page.
     */
    public ArrayList<Topic> topics = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite_topics);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.community_favorite_topics_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        FavoriteTopicsAdapter adapter = new FavoriteTopicsAdapter();
        // Stable ids come from each topic's id, so the same topic keeps its id across updates.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().getFavoriteTopics(INITIAL_OFFSET, 10, new FavoriteTopicsRefreshCallback(FavoriteTopicsActivity.this));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check for the end. Example: 10 topics, first visible
                // position 3 and 7 children on screen gives 3 + 7 >= 10, so 20 more are requested
                // at offset 10.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (hasMore && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                        hasMore = false;
                        ApiClient.getInstance().getFavoriteTopics(topics.size(), 20, new FavoriteTopicsLoadCallback(FavoriteTopicsActivity.this));
                    }
                }
            }
        });

        // A load started in code does not trigger the refresh gesture, so the spinner is turned on
        // by hand for the first page.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().getFavoriteTopics(INITIAL_OFFSET, 10, new FavoriteTopicsRefreshCallback(this));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                finish();
            }
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public class FavoriteTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public long getItemId(int position) {
            return topics.get(position).getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final Topic topic = topics.get(position);
            // The cast holds because onCreateViewHolder creates only TopicViewHolder instances.
            TopicViewHolder vh = (TopicViewHolder) holder;
            vh.bind(topic);

            // Listeners are set again on every bind because holders are reused, and each must
            // capture this position's topic: the user view opens CommunityUserActivity, the node
            // view opens NodeActivity for the topic's node, and a tap on the row opens
            // TopicActivity.
            final User user = topic.getUser();
            vh.userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CommunityUserActivity.createIntent(FavoriteTopicsActivity.this, user);
                    startActivity(intent);
                }
            });

            vh.nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = NodeActivity.createIntent(FavoriteTopicsActivity.this, topic.getNode());
                    startActivity(intent);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = TopicActivity.createIntent(FavoriteTopicsActivity.this, topic);
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FavoriteTopicsActivity.this);
            return new TopicViewHolder(inflater, parent);
        }

    }

}

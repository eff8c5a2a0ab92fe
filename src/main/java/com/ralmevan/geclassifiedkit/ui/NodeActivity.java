/*
 * Shows the topics of one community board. The board arrives as a JSON string extra built by
 * createIntent. The first page is fetched on create and on pull-to-refresh, and scrolling to the
 * end of the list asks the API for more. The topics list is shared by the adapter, loadTopics and
 * the page callback: loadTopics replaces it with the first page, while the scroll listener
 * requests the next page from offset topics.size() and hands the answer to NodeListCallback.
 * canLoadMore is cleared before each page request, and while it stays false no further page is
 * requested.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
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

import app.network.ApiResult;
import app.network.ResultCallback;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.NodeListCallback;

import community.Node;
import model.Topic;
import model.User;

import holders.TopicViewHolder;

import com.google.gson.Gson;

import account.AccountStore;

import app.decoration.RecyclerStyler;

import java.util.ArrayList;
import java.util.List;

public class NodeActivity extends ErrorHandlingActivity {
    // Create a intent
    public static Intent createIntent(Context context, Node node) {
        Intent intent = new Intent(context, NodeActivity.class);
        // The board is serialized with Gson under the same key that onCreate reads back, so the
        // two key strings must stay identical.
        intent.putExtra("co.ralmevan.assistant.node", new Gson().toJson(node, Node.class));
        return intent;
    }

    /**
     * Offset of the first page, used by loadTopics for both the initial load and pull-to-refresh.
     */
    public static final int startOffset = 0;
    public Node node;
    public ArrayList<Topic> topics = new ArrayList<>();
    /**
     * Guard for the scroll listener: it is set to false as each page request is sent, so repeated
     * scroll events at the bottom send only one request.
     */
    public boolean canLoadMore = true;

    // View
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_node);
        // The extra is missing when the activity is started without createIntent; node then stays
        // null and the title is left unchanged.
        String nodeString = getIntent().getStringExtra("co.ralmevan.assistant.node");
        if (nodeString != null) {
            // The title is set only when this returns a non-null board.
            this.node = (Node) androidx.activity.result.d_2.a(nodeString, Node.class);
            if (this.node != null) {
                setTitle(this.node.getTitle());
            }
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // RecyclerView.
        recyclerView = findViewById(R.id.node_recycler_view);
        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        TopicAdapter adapter = new TopicAdapter();
        // Stable ids come from getItemId, which returns topic ids, so rows keep their identity
        // across notifyDataSetChanged.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                // i2 is the vertical scroll distance; only downward scrolls can trigger a page
                // load.
                if (i2 > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    // Fires when the last item is on screen. Example: with 10 topics, 6 visible
                    // rows starting at position 4, 6 + 4 = 10 >= 10, so the next page is requested
                    // from offset 10.
                    if (canLoadMore && visibleItemCount + pastVisibleItems >= totalItemCount) {
                        canLoadMore = false;
                        // Later pages ask for 20 topics from the current list size, against 10 for
                        // the first page; the first argument is passed as null, as in loadTopics.
                        ApiClient.getInstance().searchTopics(
                            null,
                            node.getId(),
                            topics.size(),
                            20,
                            new NodeListCallback(NodeActivity.this)
                        );
                    }
                }
            }
        });

        // The spinner is shown by hand for the first load because setRefreshing does not call the
        // refresh listener; both callbacks in loadTopics hide it again.
        swipeRefresh.setRefreshing(true);
        loadTopics();
    }

    /**
     * Always fetches the first page, offset 0 and 10 topics, and replaces the whole list. It does
     * not touch canLoadMore.
     */
    public final void loadTopics() {
        // Always offset 0 and 10 topics, so a refresh after scrolling shrinks the list back to the
        // first page.
        ApiClient.getInstance().searchTopics(
            null,
            this.node.getId(),
            startOffset,
            10,
            new ResultCallback() {
                @Override
                public void onSuccess(Object o) {
                    // Unchecked cast: the callback assumes the API hands back a List of Topic.
                    List<Topic> topicList = (List<Topic>) o;
                    // Clear then addAll replaces the list in place, keeping the same object that
                    // the adapter and the scroll listener read.
                    topics.clear();
                    topics.addAll(topicList);

                    recyclerView.getAdapter().notifyDataSetChanged();
                    // The spinner is stopped on both success and error, so a failed refresh does
                    // not leave it spinning.
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }

                @Override
                public void onError(ApiResult apiResult) {
                    apiResult.getMessage();
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                    // The error is passed on to the base activity after the spinner stops.
                    handleResponseError(apiResult);
                }
            }
        );
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_node, menu);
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
        } else if (id == R.id.menu_item_create_topic) {
            // Logged-in members go to the publish screen for this board. Everyone else is sent to
            // the account screen first.
            if (AccountStore.getInstance().isLoggedIn()) {
                Intent intent = new Intent(this, PublishTopicActivity.class);
                // The new topic goes to this board.
                intent.putExtra("co.ralmevan.assistant.node_id", node.getId());
                startActivity(intent);
            } else {
                Intent intent = AccountActivity.createIntent(this);
                startActivity(intent);
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class TopicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are topic ids, so topic ids must be unique within the list.
            return topics.get(position).getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(NodeActivity.this);
            return new TopicViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            TopicViewHolder viewHolder = (TopicViewHolder) holder;
            Topic topic = topics.get(i);
            viewHolder.bind(topic);
            // The author is captured as a final local so the click listener below can use it.
            final User user = topic.getUser();
            viewHolder.authorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = CommunityUserActivity.createIntent(NodeActivity.this, user);
                    startActivity(intent);
                }
            });

            viewHolder.nodeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens another NodeActivity for the topic's own board, which can be the board
                    // already shown.
                    Intent intent = NodeActivity.createIntent(NodeActivity.this, topic.getNode());
                    startActivity(intent);
                }
            });

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = TopicActivity.createIntent(NodeActivity.this, topic);
                    startActivity(intent);
                }
            });
        }
    }
}

/*
 * Lists the signed-in user's own classifieds, with swipe-to-refresh and paging as the list is
 * scrolled. The topics list is the single store behind PublishedAdapter: loadTopics replaces it
 * with the first page, the scroll listener asks for more, and three receivers patch or remove
 * entries when classifieds are updated, changed or deleted elsewhere. Every change to topics is
 * followed by notifyDataSetChanged on the adapter. The receivers are registered in onCreate and
 * unregistered in onDestroy, and each one moves its work onto the UI thread before touching
 * topics.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import app.ui.callbacks.PublishedLoadCallback;

import co.ralmevan.auassistant.R;

import app.broadcast.ReceiverRegistry;

import model.Classified;
import model.ClassifiedActionResult;
import model.User;

import app.network.ApiResult;
import app.network.ResultCallback;

import account.AccountStore;

import app.decoration.RecyclerStyler;

import event.ClassifiedIntents;

import app.ui.viewholder.ClassifiedViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PublishedActivity extends ErrorHandlingActivity {

    /**
     * START_PAGE is the second argument for the first load and for every refresh. Scroll paging
     * passes topics.size() in that position instead.
     */
    private static final int START_PAGE = 0;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;
    /**
     * hasMore gates paging. It is cleared just before each paged request, so further scroll events
     * cannot send a duplicate request while one is outstanding.
     */
    public boolean hasMore = true;
    /**
     * The adapter reads this list directly, so it must only be changed on the UI thread, followed
     * by notifyDataSetChanged.
     */
    public ArrayList<Classified> topics = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_published);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.published_recycler_view);
        // Orientation 1 is LinearLayoutManager.VERTICAL, and false keeps the normal top-to-bottom
        // order.
        layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.style(this, recyclerView);
        final PublishedAdapter adapter = new PublishedAdapter();
        // Stable ids come from getItemId, which returns each classified's id, so two entries with
        // the same id would confuse RecyclerView.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        // swipe refresh
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadTopics();
            }
        });

        // load more when scrolled to the end
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Paging is checked only on downward scrolls, where dy is positive.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    // The request fires when the last visible row reaches the end of the data. For
                    // example, 5 rows on screen starting at position 15 gives 5 + 15 = 20, which
                    // is at least the 20 items held, so the next batch is requested.
                    if (hasMore && (visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        hasMore = false;
                        int userId = AccountStore.getInstance().account.getUserId();
                        // The next batch asks for 20 items and passes topics.size() as the second
                        // argument; continuing the example above, 20 is passed.
                        ApiClient.getInstance().getUserClassifieds(userId, topics.size(),
                                20, new PublishedLoadCallback(PublishedActivity.this));
                    }
                }
            }
        });

        // The spinner is turned on by hand for the first load, because onRefresh fires only for a
        // user swipe. loadTopics turns it off on both success and error.
        refreshLayout.setRefreshing(true);
        loadTopics();

        // deleteReceiver is registered for the delete notification, while updateReceiver and
        // changeReceiver are passed in with the update and change action strings. All three match
        // the unregister calls in onDestroy.
        androidx.activity.result.d_2.g("kChangeClassifiedSucceedNotification",
                androidx.activity.result.d_2.g("kUpdateClassifiedSucceedNotification",
                        ReceiverRegistry.getInstance(), updateReceiver), changeReceiver)
                .registerReceiver(deleteReceiver, new IntentFilter("kDeleteClassifiedSucceedNotification"));

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ReceiverRegistry.getInstance().unregisterReceiver(updateReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(changeReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(deleteReceiver);
    }

    /**
     * Loads the first 10 classifieds of the current account and replaces the whole list with them.
     */
    public final void loadTopics() {
        int userId = AccountStore.getInstance().account.getUserId();
        ApiClient.getInstance().getUserClassifieds(userId, START_PAGE, 10, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // The unchecked cast expects the API to deliver a List of Classified for this
                // call.
                List<Classified> newTopics = (List<Classified>) result;

                // Clearing before adding means a refresh drops every page loaded by scrolling and
                // starts again from the first batch.
                topics.clear();
                topics.addAll(newTopics);
                recyclerView.getAdapter().notifyDataSetChanged();

                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onError(ApiResult result) {
                String errorMessage = result.getMessage();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                // Stopping the spinner first leaves the refresh control usable before the shared
                // error handling in ErrorHandlingActivity runs.
                handleResponseError(result);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate simply finishes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter has a single view type: every row is a ClassifiedViewHolder created in
     * onCreateViewHolder, which is why onBindViewHolder can cast without checking.
     */
    public class PublishedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public long getItemId(int position) {
            return topics.get(position).getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Classified classified = topics.get(position);
            ClassifiedViewHolder vh = (ClassifiedViewHolder) holder;
            vh.bind(classified);

            // The click listeners capture the bound classified and its user, so a recycled row
            // always opens whatever it currently shows.
            final User user = classified.getUser();
            vh.userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = UserActivity.createSimpleUserIntent(PublishedActivity.this, user);
                    startActivity(intent);
                }
            });

            // open the classified
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ClassifiedActivity.createIntent(PublishedActivity.this, classified);
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The inflater comes from the activity, so rows use the activity's theme.
            LayoutInflater inflater = LayoutInflater.from(PublishedActivity.this);
            return new ClassifiedViewHolder(inflater, parent);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu, so the up arrow is the
        // only action-bar item handled.
        return true;
    }


    /**
     * Applies an action result from the intent to the matching classified already in the list.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int topicId = ClassifiedIntents.getClassifiedId(intent);
                    // Ids of 0 or below are ignored, and only the first entry with a matching id
                    // is updated.
                    if (topicId > 0) {
                        for (Classified topic: topics) {
                            if (topicId == topic.getId()) {
                                ClassifiedActionResult result = ClassifiedIntents.getActionResult(intent);
                                // A missing action result leaves the entry and the view as they
                                // were.
                                if (result != null) {
                                    topic.applyResult(result);
                                    recyclerView.getAdapter().notifyDataSetChanged();
                                }
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    public BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Same matching rule as updateReceiver, but it updates the title and date
                    // carried in the intent.
                    int topicId = ClassifiedIntents.getClassifiedId(intent);
                    if (topicId > 0) {
                        for (Classified topic: topics) {
                            if (topicId == topic.getId()) {
                                topic.updateInfo(ClassifiedIntents.getTitle(intent), ClassifiedIntents.getDate(intent));
                                recyclerView.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    };

    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Removes the deleted classified from the list if it is there; ids of 0 or
                    // below are ignored.
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Classified topic: topics) {
                            if (classifiedId == topic.getId()) {
                                // Removing inside the for-each works only because break follows at
                                // once. Continuing the loop after the removal would make the
                                // ArrayList iterator throw ConcurrentModificationException.
                                topics.remove(topic);
                                recyclerView.getAdapter().notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                }
            });
        }
    };
}

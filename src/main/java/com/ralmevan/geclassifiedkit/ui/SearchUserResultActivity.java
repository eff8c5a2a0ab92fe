/*
 * Shows paged user search results for a query passed in through the launching intent, in a
 * swipe-to-refresh vertical list. The first launch or a pull calls refresh, which asks ApiClient
 * for 20 matches from offset 0 with a refresh callback. Scrolling down to the last row calls
 * loadMore, which asks for 20 more starting at the current list size with an append callback. The
 * adapter reads straight from the shared users list, and the loading flag lets only one append be
 * requested until something sets it back to true.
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
import app.ui.callbacks.SearchUserResultAppendCallback;
import app.ui.callbacks.SearchUserResultRefreshCallback;

import co.ralmevan.auassistant.R;

import model.User;

import app.decoration.RecyclerStyler;

import app.elralor.list.UserHolder;

import java.util.ArrayList;

public class SearchUserResultActivity extends ErrorHandlingActivity {

    /**
     * Read once in onCreate and reused unchanged for every refresh and page request; if the extra
     * is absent it stays null and is still passed to searchUsers.
     */
    public String query;

    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout refreshLayout;

    /**
     * Starts true so the first scroll to the end may page. The scroll listener sets it to false
     * before calling loadMore, and nothing in this class sets it true again, so further pages
     * depend on outside code resetting this public field.
     */
    public boolean loading = true;

    /**
     * Backing list for the adapter; its size is also the offset for the next page.
     */
    public ArrayList<User> users = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_result);

        query = getIntent().getStringExtra("co.ralmevan.assistant.query");

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.search_user_result_recycler_view);
        layoutManager = new LinearLayoutManager(SearchUserResultActivity.this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);

        RecyclerView.Adapter adapter = new SearchResultAdapter();
        // Stable ids come from getItemId, so each user in the list needs a distinct id.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are checked, so scrolling back up never triggers a page.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    // Load the next page once the end of the list comes into view.
                    if (loading) {
                        // Example: 20 rows loaded, 8 attached and the first visible at position 12
                        // gives 8 + 12 = 20 >= 20, so the next page is requested.
                        if ((visibleItemCount + firstVisibleItem) >= totalItemCount) {
                            loading = false;
                            loadMore();
                        }
                    }
                }
            }
        });

        // Shows the spinner for the initial load, because calling refresh directly does not go
        // through the swipe gesture that would otherwise show it.
        refreshLayout.setRefreshing(true);
        refresh();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu m) {
        // Returning true without inflating anything keeps the options menu empty.
        return true;
    }

    private void refresh() {
        ApiClient.getInstance().searchUsers(query, 0, 20, new SearchUserResultRefreshCallback(this));
    }

    private void loadMore() {
        // Example: with 40 users already shown, this asks for 20 users starting at offset 40.
        ApiClient.getInstance().searchUsers(query, users.size(), 20, new SearchUserResultAppendCallback(this));
    }


    public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public long getItemId(int position) {
            return users.get(position).getId();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchUserResultActivity.this);
            return new UserHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final User user = users.get(position);

            UserHolder userHolder = (UserHolder) holder;
            userHolder.bind(user);
            // The listener captures the user bound at this moment; rebinding a recycled holder
            // replaces it with the new row's user.
            userHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserActivity.createSimpleUserIntent(SearchUserResultActivity.this, user);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    }

}

/*
 * Shows the classifieds of followed users in a paged list. The first load and each pull-to-refresh
 * ask for offset 0 through FollowingRefreshCallback. Scrolling to the end asks for the next page,
 * starting at the current list size, through FollowingListCallback. Both callbacks are given this
 * activity. The inner adapter reads the classifieds list directly.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ralmevan.auassistant.R;

import api.callbacks.ApiClient;

import app.decoration.RecyclerStyler;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.FollowingListCallback;
import app.ui.callbacks.FollowingRefreshCallback;
import app.ui.viewholder.ClassifiedViewHolder;

import model.Classified;
import model.User;

import java.util.ArrayList;

/**
 * Paged list of the classifieds of the users the signed-in user follows, with pull-to-refresh
 * and load-more on scroll.
 */
public class FollowingActivity extends ErrorHandlingActivity {

    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Gates load-more: cleared before each page request and set again by its callback.
     */
    public boolean loadingMore = true;
    /**
     * Offset of the first page, used by the initial load and by every refresh.
     */
    public static final int INITIAL_OFFSET = 0;

    /**
     * Shared by the adapter and the page requests; its size is the offset of the next page.
     */
    public ArrayList<Classified> classifieds = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_following);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.following_recycler_view);
        // Kept in a field because the scroll listener reads its visible positions.
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        recyclerView.setAdapter(new FollowingAdapter());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        // The same colour is given three times, so the spinner stays one colour.
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts from offset 0 with a page of 10; FollowingRefreshCallback takes the
                // result.
                ApiClient.getInstance().getFollowingClassifieds(INITIAL_OFFSET, 10, new FollowingRefreshCallback(FollowingActivity.this));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the end of the list is on screen.
                if (dy > 0 && loadingMore && layoutManager.findFirstVisibleItemPosition()
                        + layoutManager.getChildCount() >= layoutManager.getItemCount()) {
                    // Scroll events keep firing while the request runs, so this flag alone stops
                    // duplicates. For example, first visible 15 plus 6 children reaches 21 items
                    // and triggers one load, and the scroll events after it are ignored.
                    loadingMore = false;
                    // Later pages ask for 20 items from the end of the list. For example, with 10
                    // shown the request is offset 10, count 20.
                    ApiClient.getInstance().getFollowingClassifieds(classifieds.size(), 20, new FollowingListCallback(FollowingActivity.this));
                }
            }
        });

        // setRefreshing does not call onRefresh, so the first page is asked for here.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().getFollowingClassifieds(INITIAL_OFFSET, 10, new FollowingRefreshCallback(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class FollowingAdapter extends RecyclerView.Adapter<ClassifiedViewHolder> {

        @Override
        public int getItemCount() {
            return classifieds.size();
        }

        @Override
        public ClassifiedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ClassifiedViewHolder(LayoutInflater.from(FollowingActivity.this), parent);
        }

        @Override
        public void onBindViewHolder(ClassifiedViewHolder holder, int position) {
            // Declared final so the listeners capture this row's classified and user. Both
            // listeners are replaced on every bind, so a recycled holder never opens an earlier
            // row.
            final Classified classified = classifieds.get(position);
            holder.bind(classified);

            final User user = classified.getUser();
            holder.userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user button opens the poster's page, separately from the tap on the row
                    // itself.
                    startActivity(UserActivity.createSimpleUserIntent(FollowingActivity.this, user));
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ClassifiedActivity.createIntent(FollowingActivity.this, classified);
                    startActivity(intent);
                }
            });
        }
    }
}

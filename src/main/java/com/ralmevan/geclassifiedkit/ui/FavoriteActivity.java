/*
 * Shows the user's favorite classifieds in a list with pull-to-refresh and load-more on scroll.
 * onCreate and each pull-to-refresh request the first 10 items from offset 0 through
 * FavoriteRefreshCallback. Scrolling down to the end requests 20 more starting at items.size()
 * through FavoriteLoadCallback. Both callbacks get this activity, whose public items list feeds
 * FavoriteAdapter and whose hasMore flag gates the next page.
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
import app.ui.callbacks.FavoriteLoadCallback;
import app.ui.callbacks.FavoriteRefreshCallback;

import model.Classified;
import model.User;

import app.decoration.RecyclerStyler;

import app.ui.viewholder.ClassifiedViewHolder;

import java.util.ArrayList;

public class FavoriteActivity extends ErrorHandlingActivity {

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
     * Backs FavoriteAdapter directly, and its size is the offset of the next page.
     */
    public ArrayList<Classified> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = (RecyclerView) findViewById(R.id.favorite_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        FavoriteAdapter adapter = new FavoriteAdapter();
        // Stable ids come from each classified's id, so the same classified keeps its id across
        // updates.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ApiClient.getInstance().getFavoriteClassifieds(INITIAL_OFFSET, 10, new FavoriteRefreshCallback(FavoriteActivity.this));
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls check for the end. Example: 10 items, first visible
                // position 4 and 6 children on screen gives 4 + 6 >= 10, so 20 more are requested
                // at offset 10.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if (hasMore && (pastVisibleItems + visibleItemCount) >= totalItemCount) {
                        hasMore = false;
                        ApiClient.getInstance().getFavoriteClassifieds(items.size(), 20, new FavoriteLoadCallback(FavoriteActivity.this));
                    }
                }
            }
        });

        // A load started in code does not trigger the refresh gesture, so the spinner is turned on
        // by hand for the first page.
        swipeRefreshLayout.setRefreshing(true);
        ApiClient.getInstance().getFavoriteClassifieds(INITIAL_OFFSET, 10, new FavoriteRefreshCallback(this));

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

    public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return items.get(position).getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Classified classified = items.get(position);
            // The cast holds because onCreateViewHolder creates only ClassifiedViewHolder
            // instances.
            ClassifiedViewHolder vh = (ClassifiedViewHolder) holder;
            vh.bind(classified);

            // Listeners are set again on every bind because holders are reused, and each must
            // capture the classified and user at this position: the user button opens UserActivity
            // and a tap on the row opens ClassifiedActivity.
            final User user = classified.getUser();
            vh.userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserActivity.createSimpleUserIntent(FavoriteActivity.this, user);
                    startActivity(intent);
                }
            });

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ClassifiedActivity.createIntent(FavoriteActivity.this, classified);
                    startActivity(intent);
                }
            });
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(FavoriteActivity.this);
            return new ClassifiedViewHolder(inflater, parent);
        }

    }

}

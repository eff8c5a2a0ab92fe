/*
 * Shows a paged list of users that a given user follows, or of that user's followers, depending on
 * the intent's flag, loading PAGE_SIZE users per request through ApiClient. onCreate reads the
 * extras, attaches an adapter that reads the shared users list, and requests the first page at
 * offset 0 with FollowshipListCallback. A scroll listener requests each later page at offset
 * users.size() with FollowshipMoreCallback. Both callbacks receive this activity, and canLoadMore
 * keeps a second page request from starting while one is still pending.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import api.callbacks.ApiClient;

import app.decoration.RecyclerStyler;
import app.elralor.list.UserHolder;
import app.network.ResultCallback;
import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.FollowshipListCallback;
import app.ui.callbacks.FollowshipMoreCallback;

import model.User;

import java.util.ArrayList;

/**
 * Paged list of the users a user follows, or of that user's followers. A tap opens the user.
 */
public class FollowshipActivity extends ErrorHandlingActivity {

    /**
     * Set up in onCreate; the scroll listener reads the layoutManager to tell when the last row is
     * on screen.
     */
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;

    /**
     * Gates load-more: cleared before each page request and set again by its callback.
     */
    public boolean canLoadMore = true;
    public static final int PAGE_SIZE = 20;

    /**
     * 0 when the intent has no user id extra.
     */
    public int userId;
    public boolean following;
    /**
     * Backs the adapter and sets the next page's offset: after two full pages of 20 it holds 40
     * users, so the next request starts at 40.
     */
    public ArrayList<User> users = new ArrayList<>();

    /**
     * following true lists the users that userId follows, false its followers.
     */
    public static Intent createIntent(Context context, int userId, boolean following) {
        // These extra keys must match the ones onCreate reads back.
        Intent intent = new Intent(context, FollowshipActivity.class);
        intent.putExtra("co.ralmevan.assistant.user_id", userId);
        intent.putExtra("co.ralmevan.assistant.following", following);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followship);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The extras are read before the first loadUsers call, which uses both values; with no
        // following extra the screen lists followers.
        userId = getIntent().getIntExtra("co.ralmevan.assistant.user_id", 0);
        following = getIntent().getBooleanExtra("co.ralmevan.assistant.following", false);

        recyclerView = (RecyclerView) findViewById(R.id.followship_recycler_view);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        recyclerView.setAdapter(new FollowshipAdapter());
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Loads the next page once the end of the list is on screen.
                if (dy > 0 && canLoadMore && layoutManager.findFirstVisibleItemPosition()
                        + layoutManager.getChildCount() >= layoutManager.getItemCount()) {
                    // Example: the first visible position is 15, 5 rows are on screen and 20 are
                    // loaded, so 15 + 5 >= 20 and offset 20 is requested. Because dy > 0 is
                    // required, only a downward scroll can trigger a load.
                    loadUsers(users.size(), new FollowshipMoreCallback(FollowshipActivity.this));
                }
            }
        });

        // The first page uses a different callback from the scroll-triggered pages.
        loadUsers(0, new FollowshipListCallback(this));
    }

    public void loadUsers(int offset, ResultCallback callback) {
        // Cleared before the request goes out, so scroll events during the request cannot ask
        // again for the same offset.
        canLoadMore = false;
        if (following) {
            ApiClient.getInstance().getFollowing(userId, offset, PAGE_SIZE, callback);
        } else {
            ApiClient.getInstance().getFollowers(userId, offset, PAGE_SIZE, callback);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds no copy of its own and reads users directly, so the row count follows that list.
     */
    public class FollowshipAdapter extends RecyclerView.Adapter<UserHolder> {

        @Override
        public int getItemCount() {
            return users.size();
        }

        @Override
        public UserHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new UserHolder(LayoutInflater.from(FollowshipActivity.this), parent);
        }

        @Override
        public void onBindViewHolder(UserHolder holder, int position) {
            // Captured per row, so a click opens the user bound at that position.
            final User user = users.get(position);
            holder.bind(user);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(UserActivity.createSimpleUserIntent(FollowshipActivity.this, user));
                }
            });
        }
    }
}

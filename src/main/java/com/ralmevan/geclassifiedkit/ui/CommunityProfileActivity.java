/*
 * Shows a fixed four-row community profile menu: a leading spacer, then entries for topics,
 * replies and favorites, each opening its own screen when tapped. onCreate wires a vertical
 * RecyclerView to the inner ProfileAdapter. The adapter's row count, view types and bindings all
 * key off the row position, so the three methods have to be changed together.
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

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.viewholder.SpacerViewHolder;
import app.profile.holder.ProfileHolder;
import app.decoration.RecyclerStyler;

import co.ralmevan.auassistant.R;

public class CommunityProfileActivity extends ErrorHandlingActivity {
    /**
     * Set once in onCreate and kept so the adapter's rows live in the laid-out list.
     */
    public RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_profile);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Shows the up arrow, whose android.R.id.home click is handled in
            // onOptionsItemSelected by finishing this screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.community_profile_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);

        RecyclerView.Adapter adapter = new ProfileAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated, so the up arrow is the only action this screen handles.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // finish() returns to whatever screen started this one rather than launching a parent
            // activity.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(CommunityProfileActivity.this);
            // View type 1 comes from getItemViewType for positions 1 to 3; every other type gets
            // an empty spacer row.
            if (viewType == 1) {
                return new ProfileHolder(inflater, parent);
            } else {
                return new SpacerViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = this.getItemViewType(position);
            if (viewType == 1) {
                ProfileHolder profileHolder = (ProfileHolder) holder;
                // The position alone picks the icon, title and target screen. Position 0 is a
                // spacer and never reaches this switch, because its view type is 2.
                switch (position) {
                    case 1:
                        profileHolder.bind(getDrawable(R.drawable.ic_community_profile_topic), getString(R.string.title_activity_community_topics));
                        // The listener is set on every bind, so a recycled holder always replaces
                        // the previous row's target.
                        profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CommunityProfileActivity.this, TopicsActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;

                    case 2:
                        profileHolder.bind(getDrawable(R.drawable.ic_community_profile_reply), getString(R.string.title_activity_community_replies));
                        profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CommunityProfileActivity.this, RepliesActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;

                    case 3:
                        profileHolder.bind(getDrawable(R.drawable.ic_community_profile_favorite), getString(R.string.title_activity_community_favorites));
                        profileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(CommunityProfileActivity.this, FavoriteTopicsActivity.class);
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Rows 1 to 3 are the profile entries, the rest are spacers
            switch (position) {
                case 1:
                case 2:
                case 3:
                    return 1;
                case 0:
                case 4:
                default:
                    return 2;

            }
        }

        @Override
        public int getItemCount() {
            // Four rows in all: position 0 is the spacer and positions 1 to 3 are the topics,
            // replies and favorites entries.
            return 4;
        }
    }
}

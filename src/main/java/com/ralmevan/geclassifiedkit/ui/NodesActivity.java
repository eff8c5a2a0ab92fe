/*
 * Lists the community boards, grouped under headers, from a JSON resource bundled with the app,
 * and opens a board's topics when it is tapped. Each NodeListItem is either a header row (header
 * set) or a board row (node set, with an optional parent board). The adapter uses header != null
 * to pick both the view type and the row id. The list is filled once in onCreate and no network
 * request is made here. The options menu leads to topic search and, for logged-in members, to
 * their community profile.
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

import co.ralmevan.auassistant.R;

import app.ui.callbacks.ErrorHandlingActivity;

import community.NodeHeader;

import holders.HeaderViewHolder;
import holders.NodeViewHolder;

import nodelist.NodeListItem;

import session.SessionManager;

import app.decoration.RecyclerStyler;

import account.AccountStore;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;

public class NodesActivity extends ErrorHandlingActivity {
    public RecyclerView recyclerView;
    // Models
    public ArrayList<NodeListItem> items = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nodes);

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Create the adapter and attach it to the list.
        recyclerView = findViewById(R.id.nodes_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        NodesAdapter adapter = new NodesAdapter();
        // Stable ids depend on getItemId keeping header ids apart from board ids.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        SessionManager.getInstance();
        // The boards ship with the app (res/raw/community_nodes.json), each under its header.
        try (InputStreamReader reader = new InputStreamReader(
                getResources().openRawResource(R.raw.community_nodes))) {
            // Gson reads the whole array at once; rows appear in file order, so headers must come
            // just before their boards in the file.
            items.addAll(Arrays.asList(new Gson().fromJson(reader, NodeListItem[].class)));
        } catch (IOException e) {
            // Only closing can throw here; the items have already been read.
        }
        // The adapter was attached while the list was still empty, so it must be told that the
        // data changed.
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_nodes, menu);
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
        }
        if (id == R.id.menu_item_search_topics) {
            startActivity(new Intent(this, SearchTopicActivity.class));
            return true;
        }
        // The member's own topics, replies and favourites need an account, as publishing does.
        if (id == R.id.menu_item_community_profile) {
            // A member who is not logged in is sent to the account screen instead of the profile.
            startActivity(AccountStore.getInstance().isLoggedIn()
                    ? new Intent(this, CommunityProfileActivity.class) : AccountActivity.createIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /* List Adapter */
    public class NodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            NodeListItem item = items.get(position);
            if (item.header != null) {
                // Header ids are negated so they don't clash with board ids while both are
                // positive. Example: header 3 gets id -3, and board 3 keeps id 3.
                return -item.header.getId();
            }
            return item.node.getId();
        }

        @Override
        public int getItemViewType(int position) {
            NodeListItem item = items.get(position);
            if (item.header != null) {
                // View type 0 is a header and 1 is a board; onCreateViewHolder and
                // onBindViewHolder rely on the same two numbers.
                return 0;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(NodesActivity.this);
            if (viewType == 0) {
                return new HeaderViewHolder(layoutInflater, viewGroup);
            }
            return new NodeViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            int viewType = getItemViewType(i);
            if (viewType == 0) {
                final NodeListItem item = items.get(i);
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                NodeHeader header = item.header;
                viewHolder.titleView.setText(header.getTitle());
            } else if (viewType == 1) {
                final NodeListItem item = items.get(i);
                NodeViewHolder viewHolder = (NodeViewHolder) holder;
                viewHolder.titleView.setText(item.node.getTitle());

                if (item.parent != null) {
                    viewHolder.subtitleView.setText(item.parent.getTitle());
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the subtitle's space, so board rows have
                    // the same height with or without a parent.
                    viewHolder.subtitleView.setVisibility(View.INVISIBLE);
                }

                viewHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the title opens this board; tapping the subtitle opens its
                        // parent board.
                        Intent intent = NodeActivity.createIntent(NodesActivity.this, item.node);
                        startActivity(intent);
                    }
                });

                // The subtitle gets a click listener only when the board has a parent.
                if (item.parent != null) {
                    viewHolder.subtitleView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = NodeActivity.createIntent(NodesActivity.this, item.parent);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }
}

/*
 * Shows classifieds matching a query and an optional attribute filter passed in the intent.
 * loadResults fetches the first 10 results from offset 0 and replaces the list; it runs on
 * creation and on each pull-to-refresh. Scrolling down to the last row requests 20 more, starting
 * at the current list size, through a SearchResultCallback bound to this activity. Rows use each
 * classified's id as a stable id and open the classified or its user when tapped.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import api.callbacks.ApiClient;

import co.ralmevan.auassistant.R;

import model.Classified;
import model.User;

import app.decoration.RecyclerStyler;

import java.util.ArrayList;
import java.util.List;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.SearchResultCallback;

import app.ui.viewholder.ClassifiedViewHolder;

import app.network.ApiResult;
import app.network.ResultCallback;

import app.model.AppConfig;
import app.model.AttributeGroup;

public class SearchResultActivity extends ErrorHandlingActivity {

    public String query;
    /**
     * Filter built by SearchActivity from an attribute-option suggestion. It is null for a plain
     * text search, and then no attribute groups are sent.
     */
    public AppConfig attributeSet;

    public RecyclerView resultsRecycler;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayoutManager layoutManager;

    /**
     * Gates the load-more request; the scroll listener clears it before requesting a page, and
     * nothing in this class sets it back to true.
     */
    public boolean canLoadMore = true;

    public ArrayList<Classified> results = new ArrayList<>();

    public static final int INITIAL_OFFSET = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        this.query = getIntent().getStringExtra("co.ralmevan.assistant.query");

        // Converted only when the extra is present, so a plain query search leaves attributeSet
        // null.
        String type3AttributeSetString = getIntent().getStringExtra("co.ralmevan.assistant.attribute_set");
        if (type3AttributeSetString != null) {
            this.attributeSet = (AppConfig) androidx.activity.result.d_2.a(type3AttributeSetString, AppConfig.class);
        }

        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setDisplayHomeAsUpEnabled(true);
        }

        this.resultsRecycler = findViewById(R.id.search_result_recycler_view);
        this.layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        this.resultsRecycler.setLayoutManager(this.layoutManager);
        RecyclerStyler.applyStyle(this, this.resultsRecycler);

        // Stable ids let RecyclerView keep row identity across notifyDataSetChanged, which
        // requires each classified in results to have a distinct id.
        RecyclerView.Adapter adapter = new ResultAdapter();
        adapter.setHasStableIds(true);

        this.resultsRecycler.setAdapter(adapter);

        this.refreshLayout = findViewById(R.id.swipe_refresh);
        this.refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadResults();
            }
        });

        this.resultsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can trigger paging. The end is reached when the first
                // visible position plus the visible count covers the total; for example, 4 visible
                // rows starting at position 6 of 10 gives 10 >= 10.
                if (dy > 0) {
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();

                    if (canLoadMore && (visibleItemCount + pastVisibleItems >= totalItemCount)) {
                        // Cleared before the request so further scroll events do not send the same
                        // page again while it is pending.
                        canLoadMore = false;

                        List<AttributeGroup> attributeGroups = SearchResultActivity.this.attributeSet != null ?
                                SearchResultActivity.this.attributeSet.getAttributeGroups() : null;

                        // The offset is the number of results already loaded, so each page
                        // continues where the list ends; pages here hold 20 while the initial load
                        // uses 10.
                        ApiClient.getInstance().searchClassifieds(
                                SearchResultActivity.this.query,
                                0,
                                0,
                                0,
                                attributeGroups,
                                SearchResultActivity.this.results.size(),
                                20,
                                new SearchResultCallback(SearchResultActivity.this)
                        );
                    }
                }
            }
        });

        // The refresh indicator is switched on by hand because this first load is not started by a
        // swipe; the callbacks in loadResults turn it off.
        this.refreshLayout.setRefreshing(true);
        this.loadResults();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class ResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            return  SearchResultActivity.this.results.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchResultActivity.this);

            return new ClassifiedViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Classified classified = (Classified)SearchResultActivity.this.results.get(position);
            ClassifiedViewHolder classifiedViewHolder = (ClassifiedViewHolder)holder;
            classifiedViewHolder.bind(classified);

            final User user = classified.getUser();
            // The user is read from the classified at bind time, so each recycled row gets a
            // listener for its own item's user.
            classifiedViewHolder.userButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = UserActivity.createSimpleUserIntent(SearchResultActivity.this, user);
                    SearchResultActivity.this.startActivity(intent);
                }
            });

            classifiedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ClassifiedActivity.createIntent(
                            SearchResultActivity.this,
                            classified
                    );
                    SearchResultActivity.this.startActivity(intent);
                }
            });
        }

        @Override
        public long getItemId(int position) {
            // The classified id serves as the row id for the stable-id adapter.
            Classified classified = results.get(position);
            return classified.getId();
        }
    }

    /**
     * Returns true without adding any items, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Fetches the first page and replaces the whole list, so a refresh discards pages added by
     * scrolling. The caller shows the refresh indicator, and both callbacks hide it if it is still
     * showing.
     */
    public final void loadResults() {
        List<AttributeGroup> attributeGroups = this.attributeSet != null ?
                this.attributeSet.getAttributeGroups() : null;

        ApiClient.getInstance().searchClassifieds(
                this.query,
                0,
                0,
                0,
                attributeGroups,
                INITIAL_OFFSET,
                10,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        // The response is treated as a list of classifieds; an empty list clears
                        // the screen and shows a no-results toast.
                        List<Classified> remoteResults = (List<Classified>)response;

                        SearchResultActivity.this.results.clear();
                        SearchResultActivity.this.results.addAll(remoteResults);

                        SearchResultActivity.this.resultsRecycler.getAdapter().notifyDataSetChanged();

                        if (SearchResultActivity.this.refreshLayout.isRefreshing()) {
                            SearchResultActivity.this.refreshLayout.setRefreshing(false);
                        }

                        if (SearchResultActivity.this.results.size() == 0) {
                            Toast.makeText(SearchResultActivity.this, R.string.search_no_results, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(ApiResult error) {
                        error.getMessage();

                        if (SearchResultActivity.this.refreshLayout.isRefreshing()) {
                            SearchResultActivity.this.refreshLayout.setRefreshing(false);
                        }

                        // Reporting the failure is left to the base activity's
                        // handleResponseError.
                        SearchResultActivity.this.handleResponseError(error);
                    }
                }
        );
    }
}

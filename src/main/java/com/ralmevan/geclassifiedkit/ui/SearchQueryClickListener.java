/*
 * Runs a stored search again: tapping the view passes the saved query string and the history
 * adapter's activity to SearchActivity.submitSearch.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.view.View;

public class SearchQueryClickListener implements View.OnClickListener {

    public final SearchActivity.HistoryAdapter host;

    public final String query;

    public SearchQueryClickListener(SearchActivity.HistoryAdapter host, String query) {
        this.host = host;
        this.query = query;
    }

    @Override
    public void onClick(View v) {
        SearchActivity.submitSearch(this.host.activity, this.query);
    }
}

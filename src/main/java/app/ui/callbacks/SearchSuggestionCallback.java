package app.ui.callbacks;

import app.network.ApiResult;
import app.network.ResultCallback;

import com.ralmevan.geclassifiedkit.ui.SearchActivity;

import model.SearchQueryProvider;

/**
 * Suggestions for the text being typed: they replace the ones shown, and the reply's query is kept
 * for highlighting the matches.
 */
public class SearchSuggestionCallback implements ResultCallback {
    private final SearchActivity activity;

    public SearchSuggestionCallback(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object value) {
        SearchQueryProvider provider = (SearchQueryProvider) value;

        activity.queryProvider = provider;
        activity.suggestions.clear();
        if (provider.getSuggestions() != null) {
            activity.suggestions.addAll(provider.getSuggestions());
        }
        activity.suggestionRecycler.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onError(ApiResult result) {
        activity.handleResponseError(result);
    }
}

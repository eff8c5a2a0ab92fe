package model;

import j5.SearchSuggestion;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The search-suggestions reply: the query it answers and its suggestions.
 */
public class SearchQueryProvider {

    @SerializedName("query") private String query;
    @SerializedName("suggestions") private List<SearchSuggestion> suggestions;

    public String getQuery() {
        return query;
    }

    public List<SearchSuggestion> getSuggestions() {
        return suggestions;
    }
}

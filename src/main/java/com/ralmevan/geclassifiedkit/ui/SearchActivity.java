/*
 * Lets the user type a search, showing saved search history while the field is empty and server
 * suggestions while it has text. Each text change sends a suggestion request. Submitting from the
 * keyboard, a history row or a query suggestion goes through submitSearch, which records the
 * keyword in SearchHistoryManager and broadcasts the change so historyChangeReceiver refreshes the
 * history list. It then either opens SearchResultActivity or, when a category was passed in,
 * returns the choice to the caller through setResultData and finishes. The category field
 * therefore switches the screen between a standalone search and a picker whose result goes back to
 * the launching screen.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.a1_2;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callbacks.ApiClient;
import api.callbacks.ResponseHandlerRecord;

import co.ralmevan.auassistant.R;

import model.Category;
import model.SearchQueryProvider;

import app.decoration.RecyclerStyler;
import account.AccountStore;
import history.SearchHistoryManager;

import j5.SearchSuggestion;
import j5.SearchSuggestionType;

import java.util.ArrayList;
import org.json.JSONArray;
import java.util.List;

import holder.ActionViewHolder;
import holders.HeaderViewHolder;
import holders.HistoryViewHolder;

import app.ui.callbacks.ErrorHandlingActivity;
import app.ui.callbacks.SearchSuggestionCallback;

import com.google.gson.Gson;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

import app.broadcast.ReceiverRegistry;

import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeGroup;
import app.model.AttributeOption;

public class SearchActivity extends ErrorHandlingActivity {
    public static final int INITIAL_STATE = 0;

    /**
     * Initial text from the launching intent; onCreate copies it into the search field when it is
     * not empty.
     */
    public String query;
    /**
     * Non-null only when the intent carries a category extra. It scopes suggestion requests to
     * that category, drops the users-search row from the history list, and makes choices return as
     * an activity result instead of opening a results screen.
     */
    public Category category;

    public EditText searchEditText;
    public RecyclerView historyRecycler;
    public RecyclerView suggestionRecycler;

    /**
     * Backing list for SuggestionAdapter, read by position in each of its methods; this class
     * never adds to or clears it.
     */
    public ArrayList<SearchSuggestion> suggestions = new ArrayList<>();
    /**
     * Supplies the query text that SuggestionAdapter highlights inside each suggestion.
     */
    public SearchQueryProvider queryProvider;

    /**
     * Builds the result intent for a caller that launched this screen in category mode. Each extra
     * is added only when its value is present, and the attribute and option are serialized to JSON
     * with Gson. A typed search therefore sets only the query key, and an option pick sets only
     * the attribute and option keys.
     */
    public final void setResultData(String query, AttributeFormField attribute, AttributeOption option) {
        Intent data = new Intent();

        Gson jsonSerializer = new Gson();

        if (!TextUtils.isEmpty(query)) {
            data.putExtra("co.ralmevan.assistant.query", query);
        }

        if (attribute != null) {
            data.putExtra("co.ralmevan.assistant.attribute", jsonSerializer.toJson(attribute, AttributeFormField.class));
        }

        if (option != null) {
            data.putExtra("co.ralmevan.assistant.attribute_option", jsonSerializer.toJson(option, AttributeOption.class));
        }

        setResult(RESULT_OK, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        // Both extras are optional; the category string is converted only when present, so
        // category stays null for a plain search.
        query = getIntent().getStringExtra("co.ralmevan.assistant.query");
        String categoryJSONString = getIntent().getStringExtra("co.ralmevan.assistant.category");
        if (categoryJSONString != null) {
            category = (Category) androidx.activity.result.d_2.a(categoryJSONString, Category.class);
        }

        // The search field lives in the action bar's custom view, so without an action bar
        // searchEditText stays null and all listener setup below is skipped.
        final ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            int searchViewLayoutId = R.layout.elralor_toolbar_search;

            toolbar.setCustomView(searchViewLayoutId);
            // show the custom view together with home
            toolbar.setDisplayOptions(18);
            toolbar.setDisplayHomeAsUpEnabled(true);

            this.searchEditText = toolbar.getCustomView().findViewById(R.id.toolbar_search_edit_text);
        }

        // Both lists fill the same area; afterTextChanged decides which one is visible.
        this.historyRecycler = findViewById(R.id.search_recycler_view);
        this.historyRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerStyler.applyStyle(this, this.historyRecycler);

        this.suggestionRecycler = findViewById(R.id.search_suggestion_recycler_view);
        this.suggestionRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        RecyclerStyler.applyStyle(this, this.suggestionRecycler);

        this.historyRecycler.setAdapter(new HistoryAdapter());
        this.suggestionRecycler.setAdapter(new SuggestionAdapter());

        if (this.searchEditText != null) {
            // Registered before the initial setText below, so a prefilled query also passes
            // through afterTextChanged and at once switches to suggestions and sends a request.
            this.searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String query = s.toString();

                    // Clearing the field returns to the history list, and no request is sent for
                    // empty text.
                    if (TextUtils.isEmpty(query)) {
                        suggestionRecycler.setVisibility(View.GONE);
                        historyRecycler.setVisibility(View.VISIBLE);
                    } else {
                        historyRecycler.setVisibility(View.GONE);
                        suggestionRecycler.setVisibility(View.VISIBLE);

                        // A category id of 0 is never sent; only a positive id adds the
                        // category_id parameter.
                        int categoryId = category != null ? category.getId() : 0;
                        ApiClient apiClient = ApiClient.getInstance();
                        SearchSuggestionCallback callback = new SearchSuggestionCallback(SearchActivity.this);

                        // The URL carries the city id from AccountStore and the raw typed text.
                        // For example, typing "bik" with no category sends only city_id and
                        // query=bik.
                        HttpUrl.Builder urlBuilder = android.support.v4.media.a_2.i("https://classifieds.example/api/v10/search-suggestions/");
                        urlBuilder.addQueryParameter("city_id", Integer.toString(AccountStore.getInstance().getCityId()));
                        urlBuilder.addQueryParameter("query", query);
                        if (categoryId > 0) {
                            urlBuilder.addQueryParameter("category_id", Integer.toString(categoryId));
                        }

                        Request request = a1_2.i(urlBuilder, new Request.Builder());
                        Call call = apiClient.httpClient.newCall(request);
                        // The request runs asynchronously on the client's OkHttp instance;
                        // ResponseHandlerRecord is given both the client and the
                        // SearchSuggestionCallback bound to this activity.
                        call.enqueue(new ResponseHandlerRecord(apiClient, callback));
                    }
                }
            });

            this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's search action is handled, and returning false for any
                    // other action leaves it to default handling. Trimming keeps surrounding
                    // spaces out of history entries and the results query.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String query = searchEditText.getText().toString().trim();

                        return submitSearch(SearchActivity.this, query);
                    }

                    return false;
                }
            });

            if (!TextUtils.isEmpty(this.query)) {
                this.searchEditText.setText(query);
            }
        }

        // Paired with the unregister in onDestroy; the action string must match the one
        // submitSearch broadcasts, or history changes will not refresh this list.
        ReceiverRegistry.getInstance().registerReceiver(this.historyChangeReceiver, new IntentFilter("kSearchHistoryManagerChangedNotification"));
    }

    /**
     * Static so that the editor listener and row click listeners can all call it. Empty queries
     * are never stored. In category mode an empty query still finishes the screen, with a result
     * that has no query extra. Outside category mode it returns false, so the editor action is not
     * consumed.
     */
    public static boolean submitSearch(SearchActivity activity, String query) {
        if (!TextUtils.isEmpty(query)) {
            SearchHistoryManager historyManager = SearchHistoryManager.getInstance();

            boolean alreadyInHistory = false;
            // The duplicate check ignores case. With history ["Bike"], submitting "bike" adds
            // nothing, saves nothing and sends no broadcast, yet the navigation below still
            // happens.
            for (String keyword : historyManager.keywords) {
                if (keyword.equalsIgnoreCase(query)) {
                    alreadyInHistory = true;
                    break;
                }
            }

            if (!alreadyInHistory) {
                // Inserting at index 0 puts the latest search at the top of HistoryAdapter's
                // keyword rows.
                historyManager.keywords.add(0, query);

                SharedPreferences.Editor editor = historyManager.preferences.edit();
                // Saved as a JSON array, which keeps the newest-first order.
                editor.putString("co.ralmevan.assistant.search_classified_history", new JSONArray(historyManager.keywords).toString());
                editor.apply();

                // The broadcast goes out only when the registry holds an application;
                // historyChangeReceiver in an open SearchActivity then refreshes its history list.
                Intent intent = new Intent("kSearchHistoryManagerChangedNotification");
                Application application = ReceiverRegistry.getInstance().application;
                if (application != null) {
                    LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
                }
            }
        }

        if (activity.category != null) {
            activity.setResultData(query, null, null);
            activity.finish();
        } else {
            if (TextUtils.isEmpty(query)) {
                return false;
            }

            Intent intent = new Intent(activity, SearchResultActivity.class);
            intent.putExtra("co.ralmevan.assistant.query", query);
            activity.startActivity(intent);
        }

        return true;
    }

    /**
     * Returns text styled so the first case-insensitive match of query stands out. On API 28 and
     * later the whole string is bold and the match is set back to the default typeface; on every
     * version the match is colored. Example: text "Red Bike" with query "bike" gives startIndex 4,
     * so characters 4 to 8 are colored and regular while "Red " stays bold. With no match only the
     * bold span is applied.
     */
    public static SpannableStringBuilder highlightMatch(SearchActivity activity, String text, String query) {
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(text);
        // The TypefaceSpan constructor that takes a Typeface exists only from API 28 (P), which is
        // why both typeface spans are version-gated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            strBuilder.setSpan(
                    new TypefaceSpan(Typeface.DEFAULT_BOLD),
                    0,
                    strBuilder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }

        int startIndex = text.toLowerCase().indexOf(query.toLowerCase());
        if (startIndex >= 0) {
            strBuilder.setSpan(
                    new ForegroundColorSpan(activity.getResources().getColor(R.color.colorAttributeValue)),
                    startIndex,
                    startIndex + query.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                strBuilder.setSpan(
                        new TypefaceSpan(Typeface.DEFAULT),
                        startIndex,
                        startIndex + query.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        return strBuilder;
    }

    /**
     * Refreshes the history list when a history-change broadcast arrives; the notification is
     * posted to the UI thread because adapter changes must happen there.
     */
    public BroadcastReceiver historyChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SearchActivity.this.historyRecycler.getAdapter().notifyDataSetChanged();
                }
            });

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate so the registry no longer holds this activity's
        // receiver.
        ReceiverRegistry.getInstance().unregisterReceiver(this.historyChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up button hides the keyboard before finishing so it does not stay open over the
        // previous screen.
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();

            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focuses the search field each time the screen becomes active again.
        this.searchEditText.requestFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Lays out the history list as a fixed frame around the saved keywords. With no category and k
     * keywords there are k+5 rows: the users-search action at 0, the history header at 1, keywords
     * at 2 to k+1, then an empty spacer, the clear-history row and an empty trailing row. For
     * example, k = 2 gives 7 rows with clear history at position 5. With a category the action row
     * is dropped and every other row shifts up by one. getItemCount, getItemViewType and
     * onBindViewHolder must stay in step with this layout.
     */
    public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The screen the adapter belongs to, for the row listeners.
         */
        public final SearchActivity activity = SearchActivity.this;

        @Override
        public int getItemCount() {
            int headerCount = getHeaderCount();
            int historyCount = SearchHistoryManager.getInstance().keywords.size();
            // Three rows accompany a non-empty history: the header, the spacer and the
            // clear-history row. The final +1 is an empty row present even when history is empty,
            // so an empty history with no category still has 2 rows.
            historyCount = historyCount > 0 ? historyCount + 3 : 0;

            return headerCount + historyCount + 1;
        }

        /**
         * Counts the rows before the history header: 1 for the users-search action when there is
         * no category, otherwise 0. Keyword positions are offset by this value plus one for the
         * header.
         */
        public final int getHeaderCount() {
            int headerCount = 0;

            if (category == null) {
                headerCount++;
            }

            return headerCount;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
            // Type 0 covers keyword and clear-history rows and type 1 is the users-search action.
            // Any other type gets the header layout, which also serves as spacer and filler.
            if (viewType == 0) {
                return new HistoryViewHolder(inflater, parent);
            } else if (viewType == 1) {
                return new ActionViewHolder(inflater, parent);
            } else {
                return new HeaderViewHolder(inflater, parent);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 0) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder)holder;
                List<String> keywords = SearchHistoryManager.getInstance().keywords;
                int historyCount = keywords.size();
                if (historyCount > 0) {
                    int headerCount = this.getHeaderCount();
                    int edgeCount = headerCount + historyCount;

                    if (position <= edgeCount) {
                        // Subtracting the leading rows and the header maps the position to a
                        // keyword index; with no category, position 2 reads keywords[0].
                        final String keyword = keywords.get(position - headerCount - 1);

                        historyViewHolder.textView.setTextAlignment(View.TEXT_ALIGNMENT_INHERIT);
                        historyViewHolder.textView.setText(keyword);
                        historyViewHolder.itemView.setOnClickListener(new SearchQueryClickListener(this, keyword));
                    } else if (position == edgeCount+2) {
                        historyViewHolder.textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        historyViewHolder.textView.setText(getString(R.string.search_action_clear_history));
                        historyViewHolder.itemView.setOnClickListener(new ClearSearchHistoryClickListener(this));
                    }
                }
            } else if (type == 1) {
                ActionViewHolder actionViewHolder = (ActionViewHolder)holder;
                actionViewHolder.textView.setText(getString(R.string.search_action_search_users));
                // Opens user search as a separate screen without finishing this one.
                actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SearchActivity.this, SearchUserActivity.class);
                        SearchActivity.this.startActivity(intent);
                    }
                });
            } else if (type == 2) {
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                // Only the history header gets a title. Spacer and trailing rows reuse the header
                // view with their text cleared.
                if (position == this.getHeaderCount() && !SearchHistoryManager.getInstance().keywords.isEmpty()) {
                    headerViewHolder.textView.setText(getString(R.string.search_history));
                } else {
                    headerViewHolder.textView.setText("");
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The action row exists only without a category, at position 0 ahead of the history
            // header.
            if (category == null && position == 0) {
                return 1;
            }

            int historyCount = SearchHistoryManager.getInstance().keywords.size();
            if (historyCount > 0) {
                int headerCount = getHeaderCount();
                if (position == headerCount) {
                    return 2;
                }

                int edgeCount = headerCount + historyCount;

                if (position <= edgeCount) {
                    return 0;
                } else if (position == edgeCount + 2) {
                    return 0;
                }
            }

            // Everything else (the spacer, the trailing row, and the lone filler row when history
            // is empty) uses the header type, which onBindViewHolder leaves blank.
            return 2;
        }
    }

    /**
     * Shows the suggestions list with one layout per suggestion type. Query suggestions reuse the
     * history row, attribute-option suggestions use the action row, and any other type uses the
     * header row with plain text. Query rows submit their text like a typed search. Option rows
     * either return the attribute and option to the caller or open results filtered by them.
     */
    public class SuggestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            return suggestions.size();
        }

        @Override
        public int getItemViewType(int position) {
            SearchSuggestion suggestion = suggestions.get(position);
            if (suggestion.type == SearchSuggestionType.SearchSuggestionTypeQuery.getValue()) {
                return 1;
            } else if (suggestion.type == SearchSuggestionType.SearchSuggestionTypeAttributeOption.getValue()) {
                return 2;
            }

            return 3;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
            if (viewType == 1) {
                return new HistoryViewHolder(inflater, parent);
            } else if (viewType == 2) {
                return new ActionViewHolder(inflater, parent);
            }

            return new HeaderViewHolder(inflater, parent);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == 1) {
                HistoryViewHolder historyViewHolder = (HistoryViewHolder)holder;
                final SearchSuggestion suggestion = suggestions.get(position);
                // The part of the suggestion that matches the current query from queryProvider is
                // highlighted.
                SpannableStringBuilder strBuilder = highlightMatch(SearchActivity.this, suggestion.text, queryProvider.getQuery());
                historyViewHolder.textView.setText(strBuilder);
                historyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Takes the same path as a keyboard search, so the chosen suggestion is
                        // also stored in history.
                        SearchActivity.this.submitSearch(SearchActivity.this, suggestion.text);
                    }
                });
            } else if (type == 2) {
                ActionViewHolder actionViewHolder = (ActionViewHolder)holder;
                final SearchSuggestion suggestion = suggestions.get(position);
                SpannableStringBuilder strBuilder = highlightMatch(SearchActivity.this, suggestion.text, queryProvider.getQuery());
                actionViewHolder.textView.setText(strBuilder);

                actionViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AttributeFormField attribute = suggestion.attribute;
                        AttributeOption option = suggestion.option;

                        // In category mode the chosen attribute and option go back to the
                        // launching screen, with no query.
                        if (category != null) {
                            setResultData(null, attribute, option);
                            finish();
                        } else {
                            // Outside category mode the option becomes the attribute's default,
                            // and the attribute is wrapped in a single group with id 0 inside an
                            // AppConfig. SearchResultActivity reads this from the attribute_set
                            // extra and sends its groups as the search filter.
                            attribute.defaultOption = option;

                            AttributeGroup attributeGroup = new AttributeGroup();
                            attributeGroup.setId(0);

                            ArrayList<AttributeFormField> attributes = new ArrayList<>();
                            attributes.add(attribute);
                            attributeGroup.setAttributes(attributes);

                            AppConfig attributeSet = new AppConfig();
                            ArrayList<AttributeGroup> attributeGroups = new ArrayList<>();
                            attributeGroups.add(attributeGroup);
                            attributeSet.setAttributeGroups(attributeGroups);

                            Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
                            intent.putExtra("co.ralmevan.assistant.attribute_set", (new Gson()).toJson(attributeSet, AppConfig.class));
                            SearchActivity.this.startActivity(intent);
                        }
                    }
                });
            } else {
                // Any other suggestion type is shown as plain, unhighlighted text with no click
                // action.
                HeaderViewHolder headerViewHolder = (HeaderViewHolder)holder;
                final SearchSuggestion suggestion = suggestions.get(position);
                headerViewHolder.textView.setText(suggestion.text);
            }
        }
    }
}

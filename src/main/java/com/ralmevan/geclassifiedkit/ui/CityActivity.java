/*
 * Shows a list of cities grouped by state and returns the tapped city to the caller as a JSON
 * extra. onCreate builds a search field in the toolbar and the list, then enqueues a request for
 * the states and their cities; the response goes to a CityListCallback that holds this activity.
 * The adapter reads two shared fields: displayItems, a flat mix of CityGroup headers and City
 * rows, and filteredCities, which is non-null only while the search field holds text. Each edit
 * rebuilds filteredCities from stateList and refreshes the list. Clearing the field sets
 * filteredCities back to null and returns to the grouped view.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.callbacks.ApiClient;
import api.callbacks.TypedListCallback;

import co.ralmevan.auassistant.R;

import holder.ActionViewHolder;
import app.ui.viewholder.SpacerViewHolder;
import holders.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.Gson;

import app.ui.callbacks.CityListCallback;
import app.ui.callbacks.ErrorHandlingActivity;

import model.City;
import model.CityGroup;

import okhttp3.HttpUrl;
import okhttp3.Request;

import app.decoration.RecyclerStyler;

public class CityActivity extends ErrorHandlingActivity {
    public EditText searchEditText;
    public RecyclerView cityRecyclerView;

    // Both city views (city list and search) use this data to display cities and headers.
    public List<CityGroup> stateList = new ArrayList<CityGroup>();
    /**
     * Any entry that is not a CityGroup is cast to City when it is bound, so other types here
     * would throw; each header should come before its cities for the grouping to read correctly.
     */
    public List<Object> displayItems = new ArrayList<Object>();  // Includes City or CityGroup

    // Searched cities, controlled by searchEditText. If null, end search.
    public List<City> filteredCities;

    /**
     * Reads the city JSON extra set by setResultCity, and returns null when that extra is absent.
     */
    public static City getCityFromIntent(Intent intent) {
        String cityJson = intent.getStringExtra("co.ralmevan.assistant.city");
        if (cityJson != null) {
            City city = (City) androidx.activity.result.d_2.a(cityJson, City.class);
            return city;
        }
        return null;
    }

    /**
     * No extras are needed: the country to load is fixed inside onCreate.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, CityActivity.class);
    }

    /**
     * Static so the anonymous click listeners can pass the activity in. It only sets RESULT_OK and
     * the city JSON; hiding the keyboard and calling finish are left to the caller.
     */
    public static void setResultCity(CityActivity instance, City city) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("co.ralmevan.assistant.city", new Gson().toJson(city, City.class));
        instance.setResult(Activity.RESULT_OK, resultIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_city);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.elralor_toolbar_search);
            // DISPLAY_SHOW_CUSTOM is what makes the search layout appear in place of the title.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The search field exists only when there is an action bar; without one,
            // filteredCities stays null and the grouped list is all the user sees.
            searchEditText = (EditText)actionBar.getCustomView().findViewById(R.id.toolbar_search_edit_text);

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Any non-empty text, even a single space, enters search mode. Example: typing
                    // "san" matches both "San Jose" and "Pisana", because the match ignores case
                    // and may fall anywhere in the name.
                    if (!TextUtils.isEmpty(s.toString())) {
                        // Transition to search mode, create the filtered list
                        filteredCities = new ArrayList<City>();
                        for (CityGroup state : stateList) {
                            for (City c : state.getCities()) {
                                // Pattern.quote makes the typed text literal, so characters such
                                // as "." or "(" match themselves instead of acting as regex
                                // syntax.
                                Pattern pattern = Pattern.compile(Pattern.quote(s.toString()), Pattern.CASE_INSENSITIVE);
                                Matcher matcher = pattern.matcher(c.getName());
                                if (matcher.find()) {
                                    filteredCities.add(c);
                                }
                            }
                        }
                    } else {
                        // Transition to normal mode
                        filteredCities = null;
                    }

                    // Both branches change which list the adapter reads, so the whole data set is
                    // refreshed rather than single rows.
                    cityRecyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // Consume the search action from the keyboard
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Filtering already happens on each keystroke, so the search key is swallowed
                    // here; other editor actions get the default handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
        }

        cityRecyclerView = (RecyclerView)findViewById(R.id.city_recycler_view);
        cityRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        RecyclerStyler.style(this, cityRecyclerView);

        CityAdapter adapter = new CityAdapter();
        cityRecyclerView.setAdapter(adapter);

        // Request the states and their cities of country 1
        ApiClient apiClient = ApiClient.getInstance();
        CityListCallback callback = new CityListCallback(this);
        HttpUrl.Builder urlBuilder = android.support.v4.media.a_2.i("https://service.example/api/v2/states-cities/");
        urlBuilder.addQueryParameter("country_id", Integer.toString(1));
        Request request = a1_2.i(urlBuilder, new Request.Builder());
        // The call is enqueued on OkHttp's background threads and onCreate returns without
        // waiting, so the list shows no rows until the response has been handled.
        okhttp3.Call call = apiClient.httpClient.newCall(request);
        TypedListCallback httpCallback = new TypedListCallback(apiClient, callback);
        call.enqueue(httpCallback);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The search field may still hold focus, so the keyboard is hidden before the screen
            // closes.
            hideKeyboard();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // View types: 0 is a city row, 1 is a state header
    public class CityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public CityAdapter() {

        }

        @Override
        public int getItemCount() {
            // The count must come from the same list that onBindViewHolder indexes, or positions
            // would run past its end.
            if (filteredCities != null) {
                // Search mode
                return filteredCities.size();
            } else {
                // City list mode
                return displayItems.size();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // In search mode every row is a city, so headers disappear. In list mode CityGroup
            // entries become headers (type 1) and everything else is a row (type 0).
            if (filteredCities != null) {
                // Search mode, all items as row
                return 0;
            } else {
                // City list mode
                Object obj = displayItems.get(position);
                if (obj instanceof CityGroup) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(CityActivity.this);

            // Type 0 gives a tappable row and type 1 a header; any other value falls through to a
            // spacer holder.
            if (i == 0) {
                return new ActionViewHolder(layoutInflater, viewGroup);
            } else if (i == 1) {
                return new HeaderViewHolder(layoutInflater, viewGroup);
            } else {
                return new SpacerViewHolder(layoutInflater, viewGroup);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The view type is recomputed so that the cast below matches the holder
            // onCreateViewHolder made for this position.
            int viewType = getItemViewType(i);

            if (viewType == 0) {
                final ActionViewHolder holder = (ActionViewHolder) viewHolder;
                if (filteredCities != null) {
                    // In search mode the position indexes filteredCities directly; in list mode it
                    // indexes displayItems, as getItemCount does.
                    final City city = filteredCities.get(i);
                    String name = city.getName();
                    holder.title.setText(name);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Return value to previous activity
                            CityActivity.setResultCity(CityActivity.this, city);
                            CityActivity.this.hideKeyboard();
                            CityActivity.this.finish();
                        }
                    });
                } else {
                    final City city = (City)displayItems.get(i);
                    String name = city.getName();
                    holder.title.setText(name);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Return value to previous activity
                            CityActivity.setResultCity(CityActivity.this, city);
                            CityActivity.this.hideKeyboard();
                            CityActivity.this.finish();
                        }
                    });
                }
            } else if (viewType == 1) {
                // Headers only occur in list mode, so here the position always indexes
                // displayItems.
                HeaderViewHolder headerHolder = (HeaderViewHolder)viewHolder;
                CityGroup group = (CityGroup)displayItems.get(i);
                String name = group.getName();
                headerHolder.title.setText(name);
            }
        }
    }
}

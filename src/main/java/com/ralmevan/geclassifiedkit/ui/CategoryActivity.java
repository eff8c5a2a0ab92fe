/*
 * Shows one category as a scrolling list: an optional filter row, the child categories two per row
 * with a separator, and then the listings, which load in pages and can be pulled to refresh.
 * onCreate reads the category from the launching intent, wires the toolbar search field, the list,
 * the scroll-driven paging and the pull-to-refresh, then requests the category's filter attributes
 * and the first page of listings. The search, filter, choice, post and publish screens all come
 * back through onActivityResult, keyed by request codes 0 to 4. That method updates the shared
 * query, price bounds and attribute fields and then reloads. Three broadcast receivers, released
 * in onDestroy, patch or remove listings in place when a classified changes elsewhere.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.ralmevan.auassistant.R;

import com.ralmevan.geappkit.elralor.ui.FilterActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import account.AccountStore;

import api.callbacks.ApiClient;

import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeGroup;
import app.model.AttributeOption;
import app.model.AttributeType;

import app.ui.callbacks.CategoryAppendCallback;
import app.ui.callbacks.CategoryLoadCallback;
import app.ui.callbacks.ErrorHandlingActivity;

import app.broadcast.ReceiverRegistry;

import event.ClassifiedIntents;

import androidx.appcompat.app.ActionBar;

import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import model.Category;
import model.Classified;
import model.ClassifiedActionResult;
import model.User;

import app.network.ApiResult;
import app.network.ResultCallback;

import app.decoration.RecyclerStyler;

import app.util.ResourceUtils;

import app.ui.viewholder.CategorySeparatorViewHolder;
import app.ui.viewholder.CategoryViewHolder;
import app.ui.viewholder.ClassifiedViewHolder;
import app.ui.viewholder.FilterViewHolder;

/**
 * Errors from the listing request are passed to handleResponseError, which the activity gets from
 * ErrorHandlingActivity.
 */
public class CategoryActivity extends ErrorHandlingActivity {

    /**
     * Used only to log the publish events, each tagged with the current category id.
     */
    public FirebaseAnalytics analytics;

    // Views
    public RecyclerView recyclerView;
    /**
     * Kept in a field because the scroll listener reads its child count and first visible position
     * to detect the end of the list.
     */
    public LinearLayoutManager layoutManager;
    /**
     * Not editable here: it is made non-focusable in onCreate and tapping it opens the search
     * screen.
     */
    public EditText searchEditText;

    public SwipeRefreshLayout swipeRefresh;

    // Pagination
    public static final int START_PAGE = 0;
    /**
     * Guards the scroll listener so that only one append request starts. The listener sets it to
     * false before requesting; nothing in this class sets it back to true.
     */
    public boolean canLoadMore = true;

    /**
     * Built from the JSON extra in onCreate. Many paths call getId() on it without a null check,
     * so the activity expects to be started through createIntent.
     */
    public Category category;
    /**
     * Number of two-button rows needed for the child categories, which is half the child count
     * rounded up. The adapter uses it to size the category section.
     */
    public int pairCount;
    /**
     * The attributes shown as quick-choice buttons in the filter row. The result handlers rebind
     * them to the field with the same id inside attributeSet, so a choice made on them changes the
     * attributes sent with the search.
     */
    public AttributeFormField firstAttribute, secondAttribute;

    /**
     * Backing list for the listing rows, which follow the header rows in the adapter. It is
     * replaced by loadListings and edited in place by the three receivers.
     */
    public ArrayList<Classified> listings = new ArrayList<>();

    /**
     * Filter attributes sent with every search; a null value sends none. Whether the filter row
     * exists depends on whether this is null.
     */
    public AppConfig attributeSet;
    /**
     * Free-text query from the search or filter screen. It is shown in the toolbar field and
     * passed to every listing request.
     */
    public String query;
    /**
     * Price bounds kept as the formatted strings the filter screen returns. An empty or null bound
     * is sent as 0; otherwise it is reduced to plain digits and parsed as an int, which throws
     * NumberFormatException if the result is not an integer.
     */
    public String minPrice;
    public String maxPrice;

    /**
     * The category travels as Gson JSON under the same extra key that onCreate reads and that the
     * search screen is given.
     */
    public static Intent createIntent(Context context, Category category) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra("co.ralmevan.assistant.category", new Gson().toJson(category, Category.class));
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        analytics = FirebaseAnalytics.getInstance(this);

        String categoryJson = getIntent().getStringExtra("co.ralmevan.assistant.category");
        if (categoryJson != null) {
            // A null or missing extra leaves category null and pairCount 0.
            category = (Category) d_2.a(categoryJson, Category.class);
            if (category != null && category.getChildren() != null) {
                // Rounds up so that an odd last child still gets a row. For example, 5 children
                // give (5+1)/2 = 3 rows, 4 give 2 rows, and 0 give 0 rows, in which case the
                // separator is dropped as well.
                pairCount = (category.getChildren().size() + 1) / 2;
            }
        }

        // Setup navigation toolbar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.elralor_toolbar_search);
            // Show the custom view and the home-as-up button
            actionBar.setDisplayOptions(18);
            // setDisplayOptions replaces every display flag at once, so the up button is enabled
            // after it; otherwise a later flag change could clear it.
            actionBar.setDisplayHomeAsUpEnabled(true);


            View view = actionBar.getCustomView();
            searchEditText = view.findViewById(R.id.toolbar_search_edit_text);
            // Blocking focus keeps the keyboard from opening, so a tap reaches the click listener
            // below instead of editing the text.
            searchEditText.setFocusable(false);
            searchEditText.setFocusableInTouchMode(false);

            if (category != null) {
                searchEditText.setHint(category.getName());
            }

            // Hands the current query and category to SearchActivity under request code 0. The
            // returned query is handled in onActivityResult.
            searchEditText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Category currentCategory = category;
                    String currentQuery = query;
                    Intent intent = new Intent(CategoryActivity.this, SearchActivity.class);
                    if (!TextUtils.isEmpty(currentQuery)) {
                        intent.putExtra("co.ralmevan.assistant.query", currentQuery);
                    }
                    intent.putExtra("co.ralmevan.assistant.category", new Gson().toJson(currentCategory, Category.class));
                    CategoryActivity.this.startActivityForResult(intent, 0);
                }
            });
        }



        recyclerView = findViewById(R.id.category_recycler_view);

        // The argument 1 selects a vertical list, and false keeps the normal top-to-bottom order.
        layoutManager = new LinearLayoutManager(this, 1, false);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);

        CategoryAdapter adapter = new CategoryAdapter();
        // Stable ids come from getItemId in the adapter: header rows use negated positions and
        // listing rows use classified ids.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);




        // Pull to refresh
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimary, R.color.colorPrimary);
        // A pull reloads only the first page of listings. The filter attributes are not fetched
        // again.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                CategoryActivity.this.loadListings();
            }
        });

        // Handle infinite scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end, so upward or sideways moves are
                // ignored.
                if (dy > 0) {
                    // Recycle view scrolling downwards...
                    // this if statement detects when user
                    // reaches the bottom of the recycle view
                    int firstVisibleItem = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int visibleItemCount = layoutManager.findFirstVisibleItemPosition();
                    // The variable named firstVisibleItem holds the number of attached rows, and
                    // visibleItemCount holds the first visible position. Their sum reaching the
                    // total means the last row is on screen. For example, 8 attached rows starting
                    // at position 15 with 23 rows in total gives 15+8 = 23 >= 23, so a load
                    // starts.
                    if (canLoadMore && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
                        // Cleared before the request is sent, so further scroll events during the
                        // request do not send duplicates.
                        canLoadMore = false;
                        int minPricenum = 0;
                        if (!TextUtils.isEmpty(minPrice)) {
                            // Same price conversion as in loadListings: empty gives 0, and
                            // anything else is parsed after formatting is removed.
                            minPricenum = Integer.parseInt(PriceFormatter.toPlainNumber(minPrice));
                        }
                        int maxPricenum = 0;
                        if (!TextUtils.isEmpty(maxPrice)) {
                            maxPricenum = Integer.parseInt(PriceFormatter.toPlainNumber(maxPrice));
                        }

                        // The number of listings already held becomes the offset of the next page,
                        // so 10 held listings request items from offset 10 onward.
                        int count = 0;
                        for (Object object : listings) {
                            if (object instanceof Classified) {
                                count++;
                            }
                        }

                        AppConfig attributeSet = CategoryActivity.this.attributeSet;
                        List<AttributeGroup> attributes = attributeSet != null ? attributeSet.getAttributeGroups() : null;
                        // Appends in pages of 20. CategoryAppendCallback receives this activity,
                        // so it can update listings and the adapter.
                        ApiClient.getInstance().searchClassifieds(query, category.getId(), minPricenum, maxPricenum, attributes, count, 20,
                                new CategoryAppendCallback(CategoryActivity.this));
                    }
                }
            }
        });

        // The spinner is started by hand here because the first load is not started by a pull.
        // Both result paths in loadListings stop it.
        swipeRefresh.setRefreshing(true);

        int regionId = AccountStore.getInstance().getRegionId();
        // The region comes from the account store, and "filtering" is passed as the attribute
        // purpose. The result goes to CategoryLoadCallback, which receives this activity.
        ApiClient.getInstance().getCategoryAttributes(this.category.getId(), "filtering", regionId,
                new CategoryLoadCallback(CategoryActivity.this));
        // Runs at the same time as the attribute request, so this first page is fetched with the
        // attribute set still null.
        loadListings();

        // Register receivers
        d_2.g("kChangeClassifiedSucceedNotification",
                d_2.g("kUpdateClassifiedSucceedNotification", ReceiverRegistry.getInstance(), updateReceiver), changeReceiver)
                .registerReceiver(deleteReceiver, new IntentFilter("kDeleteClassifiedSucceedNotification"));
    }

    /**
     * Fetches the first 10 listings for the current query, price bounds and attribute set, and
     * replaces the whole list with them. Every result handler and the pull-to-refresh go through
     * here.
     */
    public final void loadListings() {
        int minPricenum = 0;
        if (!TextUtils.isEmpty(minPrice)) {
            minPricenum = Integer.parseInt(PriceFormatter.toPlainNumber(minPrice));
        }
        int maxPricenum = 0;
        if (!TextUtils.isEmpty(maxPrice)) {
            maxPricenum = Integer.parseInt(PriceFormatter.toPlainNumber(maxPrice));
        }

        AppConfig attributeSet = this.attributeSet;
        List<AttributeGroup> attributes = attributeSet != null ? attributeSet.getAttributeGroups() : null;
        ApiClient.getInstance().searchClassifieds(query, category.getId(), minPricenum, maxPricenum, attributes, START_PAGE, 10,
                new ResultCallback<List<Classified>>() {
                    @Override
                    public void onSuccess(List<Classified> result) {
                        // Clearing before adding makes a reload replace the list, which also drops
                        // any pages appended by scrolling.
                        listings.clear();
                        listings.addAll(result);
                        recyclerView.getAdapter().notifyDataSetChanged();
                        // The spinner is stopped only if it is showing, because reloads after a
                        // post or publish do not start it.
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(ApiResult apiResult) {
                        apiResult.getMessage();
                        if (swipeRefresh.isRefreshing()) {
                            swipeRefresh.setRefreshing(false);
                        }
                        // The spinner is stopped before the error is handled, so it does not stay
                        // on after a failure.
                        handleResponseError(apiResult);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing; no state is touched and nothing reloads.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request 0 is the search screen. Its query replaces the current one, even with null when
        // the extra is missing, and an optional attribute and option pair sets one field's choice.
        if (requestCode == 0) {
            // Search
            if (data == null) {
                return;
            }
            query = data.getStringExtra("co.ralmevan.assistant.query");

            String attrStr = data.getStringExtra("co.ralmevan.assistant.attribute");
            AttributeFormField attr;
            if (attrStr != null) {
                attr = (AttributeFormField) d_2.a(attrStr, AttributeFormField.class);
            } else {
                attr = null;
            }

            attrStr = data.getStringExtra("co.ralmevan.assistant.attribute_option");
            AttributeOption option;
            if (attrStr != null) {
                option = (AttributeOption) d_2.a(attrStr, AttributeOption.class);
            } else {
                option = null;
            }

                // Writes the search result into the attribute set itself, because
                // searchClassifieds reads the fields' default values from there. Query-type fields
                // take the new query.
                AppConfig attributeSet = this.attributeSet;
                if (attributeSet != null) {
                    for (AttributeGroup group : attributeSet.getAttributeGroups()) {
                        for (AttributeFormField field : group.getAttributes()) {
                            if (field.getType() == AttributeType.AttributeTypeQuery.getValue()) {
                                field.defaultValue = query;
                            }
                            if (attr != null && option != null) {
                                if (field.getId() == attr.getId()) {
                                    field.defaultValue = option.getName();
                                    field.defaultOption = option;
                                    // Rebinding by id keeps the filter row buttons pointing at the
                                    // same field objects that are sent with the search.
                                    if (firstAttribute != null && field.getId() == firstAttribute.getId()) {
                                        firstAttribute = field;
                                    }
                                    if (secondAttribute != null && field.getId() == secondAttribute.getId()) {
                                        secondAttribute = field;
                                    }
                                }
                            }
                        }
                    }
                }

            // Shows the new query in the toolbar. Row 0, which is the filter row when an attribute
            // set exists, is redrawn before the list reloads.
            searchEditText.setText(query);

            recyclerView.getAdapter().notifyItemChanged(0);
            swipeRefresh.setRefreshing(true);
            loadListings();
        } else if (requestCode == 1) {
            // Filter
            if (data == null) {
                return;
            }
            // Request 1 is the filter screen. Missing price extras become null, which loadListings
            // treats as no bound.
            minPrice = data.getStringExtra("com.ralmevan.geappkit.minimum_price");
            maxPrice = data.getStringExtra("com.ralmevan.geappkit.maximum_price");

            // The returned JSON replaces the whole attribute set, so first and second attributes
            // must be rebound to the new field objects below. Otherwise, later quick choices would
            // edit objects that the search no longer sends.
            String attributeSetJson = data.getStringExtra("com.ralmevan.geappkit.attribute_set");
            if (attributeSetJson != null) {
                attributeSet = (AppConfig) d_2.a(attributeSetJson, AppConfig.class);
            } else {
                attributeSet = null;
            }
            if (attributeSet != null) {
                for (AttributeGroup group : attributeSet.getAttributeGroups()) {
                    for (AttributeFormField field : group.getAttributes()) {
                        // The query is taken from the filter screen only when the set has a
                        // query-type field; otherwise it stays as it was.
                        if (field.getType() == AttributeType.AttributeTypeQuery.getValue()) {
                            query = data.getStringExtra("com.ralmevan.geappkit.query");
                        }
                        if (firstAttribute != null && field.getId() == firstAttribute.getId()) {
                            firstAttribute = field;
                        }
                        if (secondAttribute != null && field.getId() == secondAttribute.getId()) {
                            secondAttribute = field;
                        }
                    }
                }
            }

            searchEditText.setText(query);

            recyclerView.getAdapter().notifyItemChanged(0);
            swipeRefresh.setRefreshing(true);
            loadListings();
        } else if (requestCode == 2) {
            if (data == null) {
                return;
            }
            // Request 2 is a single-choice screen opened from one of the two filter row buttons.
            // The attribute it returns is matched by id against both quick-choice fields.
            String attrStr = data.getStringExtra("com.ralmevan.geappkit.attribute");
            AttributeFormField attr;
            if (attrStr != null) {
                attr = (AttributeFormField) d_2.a(attrStr, AttributeFormField.class);
            } else {
                attr = null;
            }
            if (attr == null) {
                return;
            }
            // A null option means the choice was cleared, so the field's value and option are
            // reset to null.
            AttributeOption option = SingleChoiceActivity.getSelectedOption(data);
            if (option != null) {
                if (firstAttribute != null && attr.getId() == firstAttribute.getId()) {
                    firstAttribute.defaultValue = option.getName();
                    firstAttribute.defaultOption = option;
                }
                if (secondAttribute != null && attr.getId() == secondAttribute.getId()) {
                    secondAttribute.defaultValue = option.getName();
                    secondAttribute.defaultOption = option;
                }
            } else {
                if (firstAttribute != null && attr.getId() == firstAttribute.getId()) {
                    firstAttribute.defaultValue = null;
                    firstAttribute.defaultOption = null;
                }
                if (secondAttribute != null && attr.getId() == secondAttribute.getId()) {
                    secondAttribute.defaultValue = null;
                    secondAttribute.defaultOption = null;
                }
            }

            // Because the quick-choice fields are the same objects held in attributeSet, the
            // reload sends the new choice.
            recyclerView.getAdapter().notifyItemChanged(0);
            swipeRefresh.setRefreshing(true);
            loadListings();
        } else if (requestCode == 3) {
            // Post classified
            if (data == null) {
                return;
            }
            // Request 3 is the post-category flow that opens for categories with children. A
            // result opens the new classified's page, reloads the list and logs the publish event.
            ClassifiedActionResult actionResult = PostCategoryActivity.parseClassifiedExtra(data);
            if (actionResult != null) {
                Classified classified = new Classified(actionResult);
                Intent intent = ClassifiedActivity.createIntent(this, classified);
                startActivity(intent);

                loadListings();

                Bundle bundle = new Bundle();
                bundle.putInt("category_id", category.getId());
                analytics.logEvent("category_publish_listing", bundle);
            }
        } else if (requestCode == 4) {
            // Publish classified
            if (data == null) {
                return;
            }
            // Request 4 is the direct publish flow for categories without children. It is handled
            // the same way as request 3, with the result read through PublishClassifiedActivity.
            ClassifiedActionResult actionResult = PublishClassifiedActivity.getClassifiedExtra(data);
            if (actionResult != null) {
                Classified classified = new Classified(actionResult);
                Intent intent = ClassifiedActivity.createIntent(this, classified);
                startActivity(intent);

                loadListings();

                Bundle bundle = new Bundle();
                bundle.putInt("category_id", category.getId());
                analytics.logEvent("category_publish_listing", bundle);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_category, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the same three receivers that onCreate registers, so no broadcast reaches this
        // activity after it is destroyed.
        ReceiverRegistry.getInstance().unregisterReceiver(updateReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(changeReceiver);
        ReceiverRegistry.getInstance().unregisterReceiver(deleteReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }else if (id == R.id.menu_item_publish) {
            if (category != null) {
                // A category with no children is published to directly, and only by a logged-in
                // user. A category with children first goes through PostCategoryActivity.
                if (category.getChildren() == null || category.getChildren().size() == 0) {
                    if (AccountStore.getInstance().isLoggedIn()) {
                        Intent intent = PublishClassifiedActivity.createIntent(this, category);
                        startActivityForResult(intent, 4);
                    } else {
                        // The login screen starts without a result code, so after logging in the
                        // user must tap publish again.
                        Intent loginIntent = AccountActivity.createIntent(this);
                        startActivity(loginIntent);
                    }
                } else {
                    Intent intent = PostCategoryActivity.createCategoryIntent(this, category);
                    startActivityForResult(intent, 3);
                }

                // The event is logged in every branch, including the login redirect, as long as a
                // category is present.
                Bundle bundle = new Bundle();
                bundle.putInt("category_id", category.getId());
                analytics.logEvent("category_publish", bundle);
            }
            // The item counts as handled even when category is null and nothing opens.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Cell type constants
    public static final int FILTER_TYPE = 0;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder.
     */
    public static final int SEPARATOR_TYPE = 1;
    public static final int CATEGORY_TYPE = 2;
    public static final int LISTING_TYPE = 3;

    /**
     * Applies an action result to the matching listing in place. Only positive ids are looked up,
     * and the search stops at the first match.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The list change and the adapter notification run on the UI thread, where the adapter
            // also reads listings.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Object object : listings) {
                            if (object instanceof Classified) {
                                Classified classified = (Classified) object;
                                if (classifiedId == classified.getId()) {
                                    ClassifiedActionResult actionResult = ClassifiedIntents.getClassifiedResult(intent);
                                    if (actionResult != null) {
                                        classified.applyActionResult(actionResult);
                                        CategoryActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                    }
                                    // Returns after the first match, even when the intent has no
                                    // action result and nothing changes.
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    };



    /**
     * Updates the title and price of the matching listing from the broadcast extras, then redraws
     * the list.
     */
    public BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Object object : listings) {
                            if (object instanceof Classified) {
                                Classified classified = (Classified) object;
                                if (classifiedId == classified.getId()) {
                                    String updatedTitle = ClassifiedIntents.getUpdatedTitle(intent);
                                    String updatedPrice = ClassifiedIntents.getUpdatedPrice(intent);
                                    classified.updateDetails(updatedTitle, updatedPrice);
                                    CategoryActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    };

    /**
     * Removes the matching listing from the list.
     */
    public BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int classifiedId = ClassifiedIntents.getClassifiedId(intent);
                    if (classifiedId > 0) {
                        for (Object object : listings) {
                            if (object instanceof Classified) {
                                Classified classified = (Classified) object;
                                if (classifiedId == classified.getId()) {
                                    // The method returns right after the removal. Continuing the
                                    // for-each over a list that was just changed would throw
                                    // ConcurrentModificationException.
                                    listings.remove(classified);
                                    CategoryActivity.this.recyclerView.getAdapter().notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            });
        }
    };


    /**
     * Maps one flat position range onto header rows and listings. Header rows are the filter row
     * if an attribute set exists, then the separator if there are child categories, then pairCount
     * category rows. Listing rows follow from getListingOffset onward.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // For example, with an attribute set and 5 children the offset is 5: position 0 is the
            // filter row, 1 the separator, 2 to 4 the category rows, and 5 onward the listings.
            if (position < getListingOffset()) {
                if (attributeSet != null && position == 0) {
                    // Filter section
                    return FILTER_TYPE;
                } else if (pairCount > 0 && position == getHeaderCount() - 1) {
                    // Categories separator
                    return SEPARATOR_TYPE;
                }
                return CATEGORY_TYPE;
            }
            return LISTING_TYPE;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            LayoutInflater layoutInflater = LayoutInflater.from(CategoryActivity.this);
            if (type == LISTING_TYPE) {
                return new ClassifiedViewHolder(layoutInflater, viewGroup);
            } else if (type == FILTER_TYPE) {
                return new FilterViewHolder(layoutInflater, viewGroup);
            } else if (type == SEPARATOR_TYPE) {
                return new CategorySeparatorViewHolder(layoutInflater, viewGroup);
            }
            return new CategoryViewHolder(layoutInflater, viewGroup);
        }

        @Override
        public int getItemCount() {
            return getListingOffset() + listings.size();
        }

        /**
         * Header rows get ids 0, -1, -2 and so on from their negated positions. Listing rows use
         * the classified id, so a row keeps its id when the rows above it shift.
         */
        @Override
        public long getItemId(int position) {
            if (position < getListingOffset()) {
                return -position;
            }
            Classified classified = listings.get(position - getListingOffset());
            return classified.getId();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            // Listing positions are shifted back by the header offset to index into listings.
            if (type == LISTING_TYPE) {
                // Classified
                final Classified classified = listings.get(position - getListingOffset());
                final ClassifiedViewHolder classifiedViewHolder = (ClassifiedViewHolder) holder;
                classifiedViewHolder.bind(classified);



                // The user is captured once at bind time for the user button, while the row itself
                // opens the classified page.
                final User user = classified.getUser();
                classifiedViewHolder.userButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = UserActivity.createSimpleUserIntent(CategoryActivity.this, user);
                        CategoryActivity.this.startActivity(intent);
                    }
                });

                classifiedViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = ClassifiedActivity.createIntent(CategoryActivity.this, classified);
                        CategoryActivity.this.startActivity(intent);
                    }
                });
            } else if (type == FILTER_TYPE) {
                // Filter section
                FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
                // Each quick-choice button is hidden when its field is null. When visible, it
                // shows the formatted chosen value, or the field name if nothing is chosen.
                AttributeFormField firstAttribute = CategoryActivity.this.firstAttribute;
                AttributeFormField secondAttribute = CategoryActivity.this.secondAttribute;
                filterViewHolder.filterButton.setText(filterViewHolder.buildLabel(ResourceUtils.getString(R.string.filter)), TextView.BufferType.SPANNABLE);
                if (secondAttribute == null) {
                    filterViewHolder.secondAttributeLayout.setVisibility(View.GONE);
                } else {
                    filterViewHolder.secondAttributeLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(secondAttribute.defaultValue)) {
                        String text = filterViewHolder.formatValue(secondAttribute.defaultValue);
                        filterViewHolder.secondAttributeButton.setText(filterViewHolder.buildLabel(text), TextView.BufferType.SPANNABLE);
                    } else {
                        filterViewHolder.secondAttributeButton.setText(filterViewHolder.buildLabel(secondAttribute.getName()), TextView.BufferType.SPANNABLE);
                    }
                }
                if (firstAttribute == null) {
                    filterViewHolder.firstAttributeLayout.setVisibility(View.GONE);
                } else {
                    filterViewHolder.firstAttributeLayout.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(firstAttribute.defaultValue)) {
                        String text = filterViewHolder.formatValue(firstAttribute.defaultValue);
                        filterViewHolder.firstAttributeButton.setText(filterViewHolder.buildLabel(text), TextView.BufferType.SPANNABLE);
                    } else {
                        filterViewHolder.firstAttributeButton.setText(filterViewHolder.buildLabel(firstAttribute.getName()), TextView.BufferType.SPANNABLE);
                    }
                }

                filterViewHolder.firstAttributeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the field at click time rather than at bind time, so a rebind from
                        // a later result is used. The choice comes back as request 2.
                        Intent intent = SingleChoiceActivity.createIntent(CategoryActivity.this, CategoryActivity.this.firstAttribute, 0xffffffff);
                        CategoryActivity.this.startActivityForResult(intent, 2);
                    }
                });

                filterViewHolder.secondAttributeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = SingleChoiceActivity.createIntent(CategoryActivity.this, CategoryActivity.this.secondAttribute, 0xffffffff);
                        CategoryActivity.this.startActivityForResult(intent, 2);
                    }
                });

                filterViewHolder.filterButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only non-empty values are passed, so the filter screen receives no extra
                        // for an unset query, bound or attribute set. Its answer comes back as
                        // request 1.
                        String query = CategoryActivity.this.query;
                        String minPrice = CategoryActivity.this.minPrice;
                        String maxPrice = CategoryActivity.this.maxPrice;
                        AppConfig attributeSet = CategoryActivity.this.attributeSet;
                        Intent filterIntent = new Intent(CategoryActivity.this, FilterActivity.class);
                        Gson serializer = new Gson();
                        if (!TextUtils.isEmpty(query)) {
                            filterIntent.putExtra("com.ralmevan.geappkit.query", query);
                        }
                        if (!TextUtils.isEmpty(minPrice)) {
                            filterIntent.putExtra("com.ralmevan.geappkit.minimum_price", minPrice);
                        }
                        if (!TextUtils.isEmpty(maxPrice)) {
                            filterIntent.putExtra("com.ralmevan.geappkit.maximum_price", maxPrice);
                        }
                        if (attributeSet != null) {
                            filterIntent.putExtra("com.ralmevan.geappkit.attribute_set", serializer.toJson(attributeSet, AppConfig.class));
                        }
                        filterIntent.putExtra("com.ralmevan.geappkit.attribute_name_text_size", 16.0f);
                        filterIntent.putExtra("com.ralmevan.geappkit.choice_attribute_text_size", 15.0f);
                        CategoryActivity.this.startActivityForResult(filterIntent, 1);
                    }
                });
            } else if (type == CATEGORY_TYPE) {
                // Category rows start after the header rows, and row n shows children 2n and 2n+1.
                // For example, with 5 children, row 2 shows child 4 and then finds 5 not less than
                // 5, so the right button is hidden.
                int categoryPosition = position - getHeaderCount();
                List<Category> categories = CategoryActivity.this.category.getChildren();
                final Category first = categories.get(categoryPosition * 2);
                Category second = null;
                if ((categoryPosition * 2) + 1 < CategoryActivity.this.category.getChildren().size()) {
                    second = categories.get((categoryPosition * 2) + 1);
                }
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.leftButton.setText(first.getName());
                if (second != null) {
                    categoryViewHolder.rightButton.setText(second.getName());
                    categoryViewHolder.rightButton.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the left button at half width on an odd
                    // last row.
                    categoryViewHolder.rightButton.setVisibility(View.INVISIBLE);
                }

                categoryViewHolder.leftButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CategoryActivity.createIntent(CategoryActivity.this, first);
                        CategoryActivity.this.startActivity(intent);
                    }
                });
                // A recycled holder keeps the right button's old listener when second is null. The
                // button is invisible in that case, so it cannot be tapped.
                if (second != null) {
                    final Category finalSecond = second;
                    categoryViewHolder.rightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = CategoryActivity.createIntent(CategoryActivity.this, finalSecond);
                            CategoryActivity.this.startActivity(intent);
                        }
                    });
                }
            }
        }

        /**
         * Counts the filter row (1 when an attribute set exists) and the separator (1 when
         * pairCount is above 0). The result is 0, 1 or 2.
         */
        public final int getHeaderCount() {
            CategoryActivity activity = CategoryActivity.this;
            int headerCount = activity.attributeSet != null ? 1 : 0;
            if (activity.pairCount > 0) {
                headerCount += 1;
            }
            return headerCount;
        }

        /**
         * The first listing position: header rows plus category rows. For example, 2 headers and 3
         * rows put the first listing at position 5.
         */
        public final int getListingOffset() {
            return getHeaderCount() + pairCount;
        }
    }
}

/*
 * Lets the user pick one option of a form attribute from a searchable list and returns the choice
 * as an activity result. The caller builds the launch intent with createIntent or newIntent, which
 * carry the attribute as JSON and its index. onCreate copies the attribute's options into options
 * and wires up a search field, a reset button and a RecyclerView. Typing fills filteredOptions,
 * and ChoiceAdapter shows that list when it is non-null and the full list otherwise. A row tap or
 * the reset button sets RESULT_OK with the index and attribute; only a row tap adds the option,
 * which getOptionFromIntent reads back.
 */
package com.ralmevan.geappkit.elralor.ui;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.activity.result.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import app.model.AttributeFormField;
import app.model.AttributeOption;

import app.ui.base.BaseActivity;

import androidx.appcompat.app.ActionBar;

import app.decoration.RecyclerStyler;

import holders.HistoryViewHolder;

import app.util.json.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SingleChoiceActivity extends BaseActivity {

    /**
     * Used when the launch intent has no index extra. Because it is negative, the reset row stays
     * visible in onCreate.
     */
    private static final int DEFAULT_VALUE = -1;

    public AttributeFormField attribute;
    /**
     * Written back unchanged into every result intent, so the caller receives the same index it
     * sent.
     */
    public int attributeIndex;

    public EditText searchEdit;
    public ViewGroup resetLayout;
    public Button resetButton;
    public RecyclerView recyclerView;
    public List<AttributeOption> options = new ArrayList<>();
    /**
     * Null means there is no search text, and the adapter then shows options. Otherwise it holds
     * the options whose names contain the search text, kept in their original order.
     */
    public List<AttributeOption> filteredOptions;

    // MARK: Public Methods

    public static Intent createIntent(
            final Context context,
            final AttributeFormField attribute,
            final int index
    ) {
        final Intent intent = new Intent(context, SingleChoiceActivity.class);
        intent.putExtra(
                "com.ralmevan.geappkit.attribute",
                new JsonSerializer().toJson(attribute, AttributeFormField.class)
        );
        // Read in onCreate under the same key, with DEFAULT_VALUE used when the extra is absent.
        intent.putExtra("com.ralmevan.geappkit.attribute_index", index);
        return intent;
    }

    /**
     * Returns null when the result has no option extra. That is the case for a result sent by the
     * reset button.
     */
    public static AttributeOption getOptionFromIntent(final Intent intent) {
        final String optionJSON = intent.getStringExtra("com.ralmevan.geappkit.attribute_option");
        if (optionJSON != null) {
            return (AttributeOption) d_2.a(optionJSON, AttributeOption.class);
        }
        return null;
    }

    /**
     * The name UpdateClassifiedActivity uses for {@link #createIntent(Context, AttributeFormField, int)}.
     */
    public static Intent newIntent(final Context context, final AttributeFormField attribute, final int index) {
        return createIntent(context, attribute, index);
    }

    /**
     * The name CategoryActivity uses for {@link #getOptionFromIntent(Intent)}.
     */
    public static AttributeOption getSelectedOption(final Intent intent) {
        return getOptionFromIntent(intent);
    }

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.elralor_activity_single_choice);

        final String attributeJSON = getIntent().getStringExtra("com.ralmevan.geappkit.attribute");
        if (attributeJSON != null) {
            // If this yields null, attribute stays null and options stays empty, so the list is
            // blank and the hint is left as it is.
            attribute = (AttributeFormField) d_2.a(attributeJSON, AttributeFormField.class);
            if (attribute != null) {
                options.addAll(attribute.getOptions());
            }
        }
        attributeIndex = getIntent().getIntExtra(
                "com.ralmevan.geappkit.attribute_index",
                DEFAULT_VALUE
        );

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.elralor_toolbar_single_choice);
            // display options: custom view and home
            actionBar.setDisplayOptions(18);
            // This call must come after setDisplayOptions(18). That call replaces every display
            // option bit, so it would clear the up-arrow flag if it ran later.
            actionBar.setDisplayHomeAsUpEnabled(true);

            final View actionBarCustomView = actionBar.getCustomView();
            searchEdit = actionBarCustomView.findViewById(R.id.toolbar_single_choice_edit_text);
            resetLayout = actionBarCustomView.findViewById(R.id.toolbar_single_choice_reset_layout);
            resetButton = actionBarCustomView.findViewById(R.id.toolbar_single_choice_reset_button);

            // The reset row is shown only when the index is negative, for example when the -1
            // default was used.
            if (attributeIndex >= 0) {
                resetLayout.setVisibility(View.GONE);
            }
            if (attribute != null) {
                searchEdit.setHint(String.format(
                        "%s %s",
                        getString(R.string.elralor_search),
                        attribute.getName()
                ));
            }
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {}

                @Override
                public void onTextChanged(final CharSequence inputValue, final int start, final int before, final int count) {
                    // The match is a case-insensitive substring search. For example, typing "ra"
                    // keeps "Brand" and "Rate". Pattern.quote makes characters such as "." or "("
                    // match literally rather than as regex syntax.
                    if (!TextUtils.isEmpty(inputValue.toString())) {
                        filteredOptions = new ArrayList<>();
                        for (final AttributeOption option : options) {
                            final Pattern pattern = Pattern.compile(
                                    Pattern.quote(inputValue.toString()),
                                    Pattern.CASE_INSENSITIVE
                            );
                            final Matcher matcher = pattern.matcher(option.getName());
                            if (matcher.find()){
                                filteredOptions.add(option);
                            }
                        }
                    } else {
                        // Empty text goes back to the full list rather than to an empty filtered
                        // list.
                        filteredOptions = null;
                    }
                    // The whole list is refreshed because filteredOptions was replaced, not edited
                    // in place.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(final Editable s) {}
            });
            searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, final int actionId, KeyEvent event) {
                    // Returning true for the search key consumes it, so that key does nothing
                    // beyond the filtering the TextWatcher already did. Other actions are left to
                    // the default handling.
                    return (actionId == EditorInfo.IME_ACTION_SEARCH);
                }
            });
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // This result has no option extra. The caller gets RESULT_OK with only the
                    // index and attribute, and getOptionFromIntent returns null for it.
                    final Intent intent = new Intent();
                    intent.putExtra("com.ralmevan.geappkit.attribute_index", attributeIndex);
                    intent.putExtra(
                            "com.ralmevan.geappkit.attribute",
                            new JsonSerializer().toJson(attribute, AttributeFormField.class)
                    );
                    setResult(RESULT_OK, intent);
                    hideKeyboard();
                    finish();
                }
            });

        }

        // The TextWatcher above reads recyclerView only when the text changes, so it can be
        // assigned here, after the listener is attached.
        recyclerView = findViewById(R.id.single_choice_recycler_view);
        // vertical orientation, not reversed
        final LinearLayoutManager layoutManager = new LinearLayoutManager(
                this,
                1,
                false
        );
        recyclerView.setLayoutManager(layoutManager);
        RecyclerStyler.apply(this, recyclerView);
        // The adapter reads the outer options and filteredOptions fields directly, so no data is
        // passed to it.
        recyclerView.setAdapter(new ChoiceAdapter());
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow leaves without setting a result.
            hideKeyboard();
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    // MARK: Helpers

    public static void returnSelection(
            final SingleChoiceActivity activity,
            final AttributeOption option
    ){
        // Sets the result but does not finish the activity; the row click listeners call finish()
        // after this. It writes the same index and attribute extras as the reset button, plus the
        // chosen option.
        final Intent intent = new Intent();
        intent.putExtra("com.ralmevan.geappkit.attribute_index", activity.attributeIndex);
        intent.putExtra(
                "com.ralmevan.geappkit.attribute",
                new JsonSerializer().toJson(activity.attribute, AttributeFormField.class)
        );
        intent.putExtra(
                "com.ralmevan.geappkit.attribute_option",
                new JsonSerializer().toJson(option, AttributeOption.class)
        );
        activity.setResult(RESULT_OK, intent);
    }

    // MARK: RecyclerView Support

    public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ChoiceAdapter() {}

        @Override
        public int getItemCount() {
            // The count must come from the same list that onBindViewHolder reads, or indices
            // there go out of range.
            return filteredOptions != null ? filteredOptions.size() : options.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder vh, final int index) {
            // The cast holds because onCreateViewHolder always returns a HistoryViewHolder.
            final HistoryViewHolder holder = (HistoryViewHolder) vh;

            // Both branches bind a row the same way. The listener captures the option object
            // itself, so the result carries that option whatever its position in options.
            if (filteredOptions != null) {
                final AttributeOption option = filteredOptions.get(index);
                final String optionName = option.getName();
                holder.textView.setText(optionName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        returnSelection(
                                SingleChoiceActivity.this,
                                option
                        );
                        hideKeyboard();
                        finish();
                    }
                });
            } else {
                final AttributeOption option = options.get(index);
                final String optionName = option.getName();
                holder.textView.setText(optionName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        returnSelection(
                                SingleChoiceActivity.this,
                                option
                        );
                        hideKeyboard();
                        finish();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(SingleChoiceActivity.this);
            return new HistoryViewHolder(inflater, parent);
        }
    }
}

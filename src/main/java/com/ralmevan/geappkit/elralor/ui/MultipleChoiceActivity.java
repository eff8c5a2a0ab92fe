/*
 * Lets the user tick any number of one attribute's options, with a search box in the action bar
 * narrowing the list. It returns the whole attribute serialized, with each option's selected flag,
 * plus the caller's index. createIntent packs the attribute as JSON with its index, and onCreate
 * unpacks it and marks the options already chosen. The adapter flips flags on taps, and the apply
 * button or apply menu item calls applyResult and finishes, while Up finishes with no result.
 * getAttributeExtra is the reader that FilterActivity uses on the returned intent.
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
import android.view.Menu;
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

import app.elralor.list.MultipleChoiceItemHolder;

import app.model.AttributeFormField;
import app.model.AttributeOption;

import co.ralmevan.auassistant.R;

import androidx.appcompat.app.ActionBar;

import app.ui.base.BaseActivity;

import app.decoration.RecyclerStyler;

import app.util.json.JsonSerializer;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MultipleChoiceActivity extends BaseActivity {

    public static final int INITIAL_INDEX = 0;

    public RecyclerView recyclerView;

    public AttributeFormField attribute;
    /**
     * The caller's row index, returned unchanged so the caller knows which entry to update; -1
     * when the extra is missing.
     */
    public int attributeIndex;
    /**
     * null means no search text, and the adapter then shows all options. Otherwise it holds the
     * matching options themselves, added straight from attribute.getOptions(), so a toggle made in
     * the filtered view shows up in the full list too.
     */
    public List<AttributeOption> filteredChoices;

    public EditText searchEditText;
    public Button applyButton;

    public static Intent createIntent(Context context, AttributeFormField attribute, int index) {
        JsonSerializer gson = new JsonSerializer();
        Intent intent = new Intent(context, MultipleChoiceActivity.class);
        intent.putExtra("com.ralmevan.geappkit.attribute", gson.toJson(attribute, AttributeFormField.class));
        intent.putExtra("com.ralmevan.geappkit.attribute_index", index);
        return intent;
    }

    /**
     * The name UpdateClassifiedActivity uses for {@link #createIntent(Context, AttributeFormField, int)}.
     */
    public static Intent newIntent(Context context, AttributeFormField attribute, int index) {
        return createIntent(context, attribute, index);
    }

    /**
     * Returns null when the intent carries no attribute extra.
     */
    public static AttributeFormField getAttributeExtra(Intent intent) {
        String attributeValue = intent.getStringExtra("com.ralmevan.geappkit.attribute");
        AttributeFormField attribute = null;
        if (attributeValue != null) {
            attribute = (AttributeFormField) d_2.a(attributeValue, AttributeFormField.class);
        }
        return attribute;
    }

    /**
     * Only sets the result; each caller finishes the activity itself afterwards.
     */
    public final void applyResult() {
        Intent result = new Intent();
        JsonSerializer gson = new JsonSerializer();
        result.putExtra("com.ralmevan.geappkit.attribute", gson.toJson(attribute, AttributeFormField.class));
        result.putExtra("com.ralmevan.geappkit.attribute_index", attributeIndex);
        setResult(RESULT_OK, result);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elralor_activity_multiple_choice);

        String attributeValue = getIntent().getStringExtra("com.ralmevan.geappkit.attribute");
        if (attributeValue != null) {
            attribute = (AttributeFormField) d_2.a(attributeValue, AttributeFormField.class);
            if (attribute != null) {
                // Restores the earlier selection: an option is flagged when its id matches the id
                // of any entry in selectedOptions. Example: options with ids 1, 2 and 3 and
                // selectedOptions ids [2] give only option 2 as ticked.
                if (attribute.selectedOptions != null) {
                    for (AttributeOption option : attribute.getOptions()) {
                        for (AttributeOption selectedOption : attribute.selectedOptions) {
                            if (option.getId() == selectedOption.getId()) {
                                option.selected = true;
                                break;
                            }
                        }
                    }
                }
            }
        }
        attributeIndex = getIntent().getIntExtra("com.ralmevan.geappkit.attribute_index", -1);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(R.layout.elralor_toolbar_multiple_choice);
            actionBar.setDisplayOptions(18);
            actionBar.setDisplayHomeAsUpEnabled(true);

            View view = actionBar.getCustomView();
            searchEditText = view.findViewById(R.id.toolbar_multiple_choice_edit_text);
            ViewGroup applyLayout = view.findViewById(R.id.toolbar_multiple_choice_apply_layout);
            applyButton = view.findViewById(R.id.toolbar_multiple_choice_apply_button);

            // The hint is set only when the attribute could be read, and the field is left without
            // a hint otherwise.
            if (attribute != null) {
                searchEditText.setHint(String.format("%s %s", getString(R.string.elralor_search), attribute.getName()));
            }

            searchEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This is a case-insensitive substring match, and Pattern.quote makes regex
                    // characters literal. Example: "RED" matches "Dark red", and "a.b" matches
                    // only the literal text "a.b".
                    if (!TextUtils.isEmpty(s.toString())) {
                        filteredChoices = new ArrayList<AttributeOption>();
                        for (AttributeOption option : attribute.getOptions()) {
                            Pattern pattern = Pattern.compile(Pattern.quote(s.toString()), Pattern.CASE_INSENSITIVE);
                            Matcher matcher = pattern.matcher(option.getName());
                            if (matcher.find()) {
                                filteredChoices.add(option);
                            }
                        }
                    } else {
                        // Clearing the box returns to the full option list.
                        filteredChoices = null;
                    }
                    // A full refresh is needed because the list that positions index into has
                    // changed, not just single items.
                    recyclerView.getAdapter().notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The search key is consumed and does nothing more, since filtering already
                    // happens on every keystroke.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        return true;
                    }
                    return false;
                }
            });
            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is set before finish() so the caller receives it.
                    applyResult();
                    hideKeyboard();
                    finish();
                }
            });
        }

        recyclerView = findViewById(R.id.multiple_choice_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerStyler.apply(this, recyclerView);
        ChoiceAdapter adapter = new ChoiceAdapter();
        recyclerView.setAdapter(adapter);
    }

    public class ChoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(MultipleChoiceActivity.this);
            MultipleChoiceItemHolder holder = new MultipleChoiceItemHolder(inflater,  viewGroup, MultipleChoiceActivity.this);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MultipleChoiceItemHolder choiceHolder = (MultipleChoiceItemHolder)holder;

            // The same position means different options depending on whether a search is active,
            // so the list chosen here must match getItemCount.
            if (filteredChoices != null) {
                final AttributeOption option = filteredChoices.get(position);
                choiceHolder.bind(option);

                choiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips the flag on the shared option object and rebinds only this row,
                        // using the position captured at bind time.
                        option.selected = !option.selected;
                        ChoiceAdapter.this.notifyItemChanged(position);
                    }
                });
            } else {
                final AttributeOption option = attribute.getOptions().get(position);
                choiceHolder.bind(option);

                choiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        option.selected = !option.selected;
                        ChoiceAdapter.this.notifyItemChanged(position);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the attribute could not be read and no filter is active.
            if (filteredChoices != null) {
                return filteredChoices.size();
            } else if (attribute != null) {
                return attribute.getOptions().size();
            }
            return 0;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Does the same as the toolbar apply button, except that it does not hide the keyboard.
        if (id == R.id.menu_item_apply) {
            applyResult();
            finish();
            return true;
        } else if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
}

/*
 * Shows a filter form built from an attribute set passed as a JSON string in the launching intent,
 * and returns the edited set together with the query and price strings as the activity result.
 * onCreate flattens the set's groups into `attributes`, putting a header entry before each
 * non-empty group. FilterAdapter turns each entry into a row by its field type and adds a spacer,
 * an apply button and a spacer at the end. Choice rows open SingleChoiceActivity or
 * MultipleChoiceActivity for a result, using request codes 0 and 1. onActivityResult then writes
 * the picked options back into the entry whose index the chooser echoes, and the row listeners
 * edit the shared entry objects in place.
 */
package com.ralmevan.geappkit.elralor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.activity.result.d_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.elralor.list.BooleanViewHolder;
import attributeholder.FilterButtonHolder;
import app.elralor.list.MultipleChoiceAttributeHolder;
import app.elralor.list.ChoiceViewHolder;
import app.elralor.list.TextAttributeHolder;

import app.model.AppConfig;
import app.model.AttributeFormField;
import app.model.AttributeFormFieldType;
import app.model.AttributeGroup;
import app.model.AttributeOption;
import app.model.AttributeType;

import co.ralmevan.auassistant.R;

import androidx.appcompat.app.ActionBar;

import app.ui.base.BaseActivity;

import app.decoration.RecyclerStyler;

import app.ui.viewholder.SpacerViewHolder;

import app.util.json.JsonSerializer;

import app.util.OptionUtils;

import app.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilterActivity extends BaseActivity {

    /**
     * Row view types returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; ATTRIBUTE_GROUP rows and any unmatched type are built as SpacerViewHolder.
     */
    private static final int BUTTON = 0;
    private static final int TEXT = 1;
    private static final int BOOLEAN = 2;
    private static final int SINGLE_CHOICE = 3;
    private static final int MULTIPLE_CHOICE = 4;
    private static final int ATTRIBUTE_GROUP = 5;

    /**
     * Adapter position of the first entry row. Every conversion between adapter position and list
     * index adds or subtracts it, and with 0 the two are equal.
     */
    public static final int INITIAL_INDEX = 0;

    public RecyclerView recyclerView;

    public AppConfig attributeSet;

    /**
     * 0.0f means the intent supplied no size, and the binding code then leaves the holder's own
     * text size alone.
     */
    public float attributeNameTextSize = 0.0f;
    public float choiceAttributeTextSize = 0.0f;

    /**
     * Starts empty, so when no attribute set extra arrives getItemCount returns 0 and the screen
     * shows no rows at all, not even the apply button.
     */
    public List<AttributeFormField> attributes = new ArrayList<AttributeFormField>();

    /**
     * Mirror the text rows of the query, minimum price and maximum price types. They are updated
     * on every edit, cleared by reset, and returned as extras only when non-empty.
     */
    public String query;
    public String minimumPrice;
    public String maximumPrice;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled chooser leaves the entry untouched, and only the two request codes started
        // from this activity are handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == 0) {
                if (data == null) {
                    return;
                }
                // The chooser echoes back the index it was given in createIntent when the row was
                // tapped; -1 means the extra is missing and nothing is changed.
                int widgetIndex = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
                if (widgetIndex >= 0) {
                    // Example: a tap on the row at adapter position 3 sent index 3, and the lookup
                    // here is attributes.get(0 + 3).
                    AttributeFormField attribute = attributes.get(INITIAL_INDEX + widgetIndex);
                    AttributeOption result = SingleChoiceActivity.getOptionFromIntent(data);
                    if (result != null) {
                        attribute.defaultValue = result.getName();
                        attribute.defaultOption = result;
                        recyclerView.getAdapter().notifyItemChanged(INITIAL_INDEX + widgetIndex);
                    }
                }
            } else if (requestCode == 1) {
                if (data == null) {
                    return;
                }
                int widgetIndex = data.getIntExtra("com.ralmevan.geappkit.attribute_index", -1);
                if (widgetIndex >= 0) {
                    // The whole attribute comes back serialized, and the selection is rebuilt from
                    // each returned option's selected flag rather than from a separate list.
                    AttributeFormField result = MultipleChoiceActivity.getAttributeExtra(data);
                    if (result != null) {
                        AttributeFormField attribute = attributes.get(INITIAL_INDEX + widgetIndex);
                        List<AttributeOption> selectableOptions = result.getOptions();
                        ArrayList<AttributeOption> selectedOptions = new ArrayList<>();
                        for (AttributeOption option : selectableOptions) {
                            if (option.selected) {
                                selectedOptions.add(option);
                            }
                        }
                        // defaultValue becomes the joined display text and selectedOptions the
                        // picked subset; when nothing was ticked this is an empty list, not null.
                        // notifyItemChanged rebinds just that row.
                        attribute.defaultValue = OptionUtils.joinOptions(selectedOptions);
                        attribute.selectedOptions = selectedOptions;
                        recyclerView.getAdapter().notifyItemChanged(INITIAL_INDEX + widgetIndex);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.elralor_activity_filter);

        attributeNameTextSize = getIntent().getFloatExtra("com.ralmevan.geappkit.attribute_name_text_size", 0.0f);
        choiceAttributeTextSize = getIntent().getFloatExtra("com.ralmevan.geappkit.choice_attribute_text_size", 0.0f);

        query = getIntent().getStringExtra("com.ralmevan.geappkit.query");
        minimumPrice = getIntent().getStringExtra("com.ralmevan.geappkit.minimum_price");
        maximumPrice = getIntent().getStringExtra("com.ralmevan.geappkit.maximum_price");

        String attributeSetValue = getIntent().getStringExtra("com.ralmevan.geappkit.attribute_set");

        // Groups are taken in order, and a group with no attributes is skipped along with its
        // header. Example: groups A (2 attributes), B (0) and C (1) give [A header, a1, a2, C
        // header, c1], which is 5 entries.
        if (attributeSetValue != null) {
            attributeSet = (AppConfig) d_2.a(attributeSetValue, AppConfig.class);
            List<AttributeFormField> attributesList = new ArrayList<AttributeFormField>();
            for (AttributeGroup group : attributeSet.getAttributeGroups()) {
                if (group.getAttributes().size() > 0) {
                    // A synthetic header entry, never part of attributeSet, whose AttributeGroup
                    // field type makes getItemViewType return ATTRIBUTE_GROUP for it.
                    AttributeFormField groupForm = new AttributeFormField();
                    groupForm.setName(group.getName());
                    groupForm.setType((short) AttributeType.AttributeTypeGroup.getValue());
                    groupForm.setFieldType((short) AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue());
                    attributesList.add(groupForm);
                    attributesList.addAll(group.getAttributes());
                }
            }
            this.attributes = attributesList;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        recyclerView = findViewById(R.id.filter_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        RecyclerStyler.apply(this, recyclerView);
        // The adapter reads `attributes` lazily, and it is created after the list has been built
        // above.
        FilterAdapter adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.elralor_activity_filter, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Reset clears the three mirrored strings and each entry's value, option and selection.
        // notifyDataSetChanged then rebinds every row, so the fields show the cleared state.
        if (id == R.id.menu_item_reset) {
            query = null;
            minimumPrice = null;
            maximumPrice = null;
            for (AttributeFormField attribute : attributes) {
                attribute.defaultValue = null;
                attribute.defaultOption = null;
                attribute.selectedOptions = null;
            }
            recyclerView.getAdapter().notifyDataSetChanged();
            return true;
        } else if (id == android.R.id.home) {
            // Finishing without setResult gives the caller RESULT_CANCELED, so leaving with Up
            // discards the edits.
            hideKeyboard();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder holder;
            LayoutInflater layoutInflater = LayoutInflater.from(FilterActivity.this);
            // Header rows and the trailing padding rows share the spacer holder created in the
            // else branch.
            if (viewType == BUTTON) {
                holder = new FilterButtonHolder(layoutInflater, viewGroup);
            } else if (viewType == TEXT) {
                holder = new TextAttributeHolder(layoutInflater, viewGroup);
            } else if (viewType == BOOLEAN) {
                holder = new BooleanViewHolder(layoutInflater, viewGroup);
            } else if (viewType == SINGLE_CHOICE) {
                holder = new ChoiceViewHolder(layoutInflater, viewGroup);
            } else if (viewType == MULTIPLE_CHOICE) {
                holder = new MultipleChoiceAttributeHolder(layoutInflater, viewGroup, FilterActivity.this);
            } else {
                holder = new SpacerViewHolder(layoutInflater, viewGroup);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The view type is recomputed from the position, so each cast below matches the holder
            // that onCreateViewHolder made for the same type.
            int viewType = getItemViewType(position);
            if (viewType == BUTTON) {
                FilterButtonHolder attributeHolder = (FilterButtonHolder)holder;
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideKeyboard();
                        // Empty or null strings are left out of the result instead of being sent
                        // as "", and attributeSet is serialized again at the moment of the click.
                        Intent result = new Intent();
                        JsonSerializer serializer = new JsonSerializer();
                        if (!TextUtils.isEmpty(query)) {
                            result.putExtra("com.ralmevan.geappkit.query", query);
                        }
                        if (!TextUtils.isEmpty(minimumPrice)) {
                            result.putExtra("com.ralmevan.geappkit.minimum_price", minimumPrice);
                        }
                        if (!TextUtils.isEmpty(maximumPrice)) {
                            result.putExtra("com.ralmevan.geappkit.maximum_price", maximumPrice);
                        }
                        if (attributeSet != null) {
                            result.putExtra("com.ralmevan.geappkit.attribute_set", serializer.toJson(attributeSet, AppConfig.class));
                        }
                        setResult(RESULT_OK, result);
                        finish();
                    }
                };
                attributeHolder.button.setOnClickListener(listener);
            } else if (viewType == TEXT) {
                TextAttributeHolder attributeHolder = (TextAttributeHolder)holder;
                // position minus INITIAL_INDEX is the list index; it is safe here because TEXT is
                // only returned for positions inside the entry range.
                AttributeFormField attribute = attributes.get(position - INITIAL_INDEX);

                if (attributeNameTextSize != 0.0f) {
                    attributeHolder.setTextSize(attributeNameTextSize);
                }
                attributeHolder.bind(attribute);

                // Query and minimum price move focus onward and maximum price shows Done; text
                // rows of any other type keep whatever IME action the holder set.
                if (attribute.getType() == AttributeType.AttributeTypeQuery.getValue()) {
                    attributeHolder.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (attribute.getType() == AttributeType.AttributeTypeMinimumPrice.getValue()) {
                    attributeHolder.editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                } else if (attribute.getType() ==  AttributeType.AttributeTypeMaximumPrice.getValue()) {
                    attributeHolder.editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                }

                // Normalizes each raw edit by field type, writes the result back into the EditText
                // with the cursor at its end, and stores it in defaultValue and in the matching
                // mirror string.
                TextAttributeHolder.TextAttributeListener listener = new TextAttributeHolder.TextAttributeListener() {
                    @Override
                    public void onValueChanged(EditText editText, String rawValue) {
                        String adjustedValue = rawValue;
                        short fieldType = attribute.getFieldType();

                        // Integer fields keep only the digits, parse them and format the number;
                        // price types also get the attribute set's currency symbol in front.
                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeInteger.getValue()) {
                            String numericString = PriceFormatter.extractDigits(rawValue);
                            if (!TextUtils.isEmpty(numericString)) {
                                int price;
                                try {
                                    // Example: "99999999999" is larger than Integer.MAX_VALUE
                                    // (2147483647), so parseInt throws and the field falls back to
                                    // the last stored value.
                                    price = Integer.parseInt(numericString);
                                } catch (NumberFormatException e) {
                                    // Too many digits for an int: the previous value is kept.
                                    String previousValue = attribute.defaultValue != null ? attribute.defaultValue : "";
                                    editText.setText(previousValue);
                                    editText.setSelection(previousValue.length());
                                    return;
                                }
                                String formattedValue = PriceFormatter.formatNumber(price);
                                if (attribute.getType() == AttributeType.AttributeTypeMinimumPrice.getValue() ||
                                        attribute.getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                                    adjustedValue = String.format(Locale.US, "%s%s", attributeSet.getCurrencySymbol(), formattedValue);
                                } else {
                                    adjustedValue = formattedValue;
                                }
                            } else {
                                // Input with no digits clears both the field and the stored value
                                // to "".
                                adjustedValue = "";
                            }
                            // Setting the cursor to the end keeps typing going after the
                            // reformatted text instead of jumping to the start.
                            editText.setText(adjustedValue);
                            editText.setSelection(adjustedValue.length());
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeDecimal.getValue()) {
                            String numericString = PriceFormatter.extractDecimal(rawValue);
                            if (!TextUtils.isEmpty(numericString)) {
                                double price = Double.parseDouble(numericString);
                                String formattedValue = PriceFormatter.formatNumber(price);
                                // numericString is known to be non-empty here, so taking its last
                                // character cannot go out of range.
                                String rightPart = numericString.substring(numericString.length() - 1);
                                if (rightPart.contentEquals(".")) {
                                    if (attribute.getType() == AttributeType.AttributeTypeMinimumPrice.getValue() ||
                                            attribute.getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                                        adjustedValue = String.format(Locale.US, "%s%s%s", attributeSet.getCurrencySymbol(), formattedValue, ".");
                                    } else {
                                        adjustedValue = String.format(Locale.US, "%s%s", formattedValue, ".");
                                    }
                                } else {
                                    if (attribute.getType() == AttributeType.AttributeTypeMinimumPrice.getValue() ||
                                            attribute.getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                                        adjustedValue = String.format(Locale.US, "%s%s", attributeSet.getCurrencySymbol(), formattedValue);
                                    } else {
                                        adjustedValue = formattedValue;
                                    }
                                }
                            } else {
                                adjustedValue = "";
                            }
                            editText.setText(adjustedValue);
                            editText.setSelection(adjustedValue.length());
                        }

                        // Field types other than integer and decimal reach this line with the raw
                        // text unchanged.
                        attribute.defaultValue = adjustedValue;

                        if (attribute.getType() == AttributeType.AttributeTypeQuery.getValue()) {
                            query = adjustedValue;
                        } else if (attribute.getType() == AttributeType.AttributeTypeMinimumPrice.getValue()) {
                            minimumPrice = adjustedValue;
                        } else if (attribute.getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                            maximumPrice = adjustedValue;
                        }
                    }
                };
                attributeHolder.listener = listener;
            } else if (viewType == BOOLEAN) {
                // Boolean rows store the checkbox state in the entry's editable flag and do not
                // touch defaultValue.
                AttributeFormField attribute = attributes.get(position - INITIAL_INDEX);
                BooleanViewHolder attributeHolder = (BooleanViewHolder)holder;
                if (attributeNameTextSize != 0.0f) {
                    attributeHolder.setTextSize(attributeNameTextSize);
                }
                attributeHolder.bind(attribute);
                attributeHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        attribute.editable = isChecked;
                    }
                });
            } else if (viewType == SINGLE_CHOICE) {
                ChoiceViewHolder attributeHolder = (ChoiceViewHolder)holder;
                // The index is captured for the click handler so the chooser can echo it back to
                // onActivityResult.
                int index = position - INITIAL_INDEX;
                AttributeFormField attribute = attributes.get(index);

                if (attributeNameTextSize != 0.0f) {
                    attributeHolder.setTextSize(attributeNameTextSize);
                }
                attributeHolder.bind(attribute);
                attributeHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        short fieldType = attribute.getFieldType();
                        // The SINGLE_CHOICE row type covers both single- and multiple-choice
                        // fields. The field type picks the chooser, and its request code, 0 or 1,
                        // must match the branches in onActivityResult.
                        if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue()) {
                            Intent intent = SingleChoiceActivity.createIntent(FilterActivity.this, attribute, index);
                            startActivityForResult(intent, 0);
                        } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                            Intent intent = MultipleChoiceActivity.createIntent(FilterActivity.this, attribute, index);
                            startActivityForResult(intent, 1);
                        }
                    }
                });
            } else if (viewType == MULTIPLE_CHOICE) {
                MultipleChoiceAttributeHolder attributeHolder = (MultipleChoiceAttributeHolder)holder;
                AttributeFormField attribute = attributes.get(position - INITIAL_INDEX);
                // Grid rows pick options inline, and their selection goes straight into
                // selectedOptions without a chooser or defaultValue.
                attributeHolder.listener = new MultipleChoiceAttributeHolder.SelectionListener() {
                    @Override
                    public void onSelectionChanged(List<AttributeOption> options) {
                        attribute.selectedOptions = options;
                    }
                };
                if (attributeNameTextSize != 0.0f) {
                    attributeHolder.setTextSize(attributeNameTextSize);
                }
                // The choice text size is assigned before bind(), which runs last in this branch.
                if (choiceAttributeTextSize != 0.0f) {
                    attributeHolder.textSize = choiceAttributeTextSize;
                }
                attributeHolder.bind(attribute);
            }
        }

        @Override
        public int getItemCount() {
            // Three rows follow the entries. Example: 5 entries give 8 rows, with positions 0 to 4
            // for the entries, 5 a spacer, 6 the button and 7 a spacer.
            if (attributes.size() > 0) {
                return attributes.size() + 1 + 2;
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (attributes.size() > 0) {
                // Any field type not matched below, including plain text, becomes a TEXT row.
                if (position >= INITIAL_INDEX && position < attributes.size() + INITIAL_INDEX) {
                    int index = position - INITIAL_INDEX;
                    AttributeFormField attribute = attributes.get(index);
                    short fieldType = attribute.getFieldType();
                    if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeSingleChoice.getValue() ||
                            fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleChoice.getValue()) {
                        return SINGLE_CHOICE;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeMultipleGridChoice.getValue()) {
                        return MULTIPLE_CHOICE;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeBoolean.getValue()) {
                        return BOOLEAN;
                    } else if (fieldType == AttributeFormFieldType.AttributeFormFieldTypeAttributeGroup.getValue()) {
                        return ATTRIBUTE_GROUP;
                    }
                    return TEXT;
                } else if (position == (INITIAL_INDEX + attributes.size()) + 1) {
                    return BUTTON;
                }
            }
            return ATTRIBUTE_GROUP;
        }
    }
}

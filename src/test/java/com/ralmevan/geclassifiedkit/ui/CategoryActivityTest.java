/*
 * Opens a category screen against the local servers and checks that its listing narrows as filters
 * are applied from three places. These are the maximum price field on the filter screen, a
 * single-choice pick from the category's filter row, and a multiple-choice pick on the filter
 * screen. Each picker's result intent is handed back to the screen that started it, and the test
 * then waits for the reload. layout gives each RecyclerView a fixed size so that view holders
 * exist at the positions the tests look up.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralmevan.geappkit.elralor.ui.FilterActivity;
import com.ralmevan.geappkit.elralor.ui.MultipleChoiceActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.elralor.list.ChoiceViewHolder;
import app.elralor.list.TextAttributeHolder;
import app.model.AttributeType;
import app.ui.viewholder.FilterViewHolder;
import attributeholder.FilterButtonHolder;
import model.Category;
import model.Classified;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    static void layout(RecyclerView recycler) {
        // Measures and lays out the list at 1000 by 5000 pixels; without a layout,
        // findViewHolderForAdapterPosition returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
    }

    static List<String> titles(List<Classified> listings) {
        // Reduces listings to their titles, so assertions compare ordered lists of text.
        List<String> titles = new ArrayList<>();
        for (Classified classified : listings) {
            titles.add(classified.getTitle());
        }
        return titles;
    }

    /** Opens a top category as the home tab does and waits for its filters and listings. */
    CategoryActivity open(String json) {
        // Builds the category from JSON with Gson and passes it through createIntent, as the home
        // tab would.
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.createIntent(appRule.application, new Gson().fromJson(json, Category.class))).setup().get();
        // Loading is done once the attribute set has arrived and the refresh has stopped; the list
        // is laid out only after that, so its rows exist.
        AppRule.await(() -> category.attributeSet != null && !category.swipeRefresh.isRefreshing());
        layout(category.recyclerView);
        return category;
    }

    CategoryActivity openElectronics() {
        CategoryActivity category = open(
                "{\"id\":1,\"name\":\"Electronics\",\"children\":[{\"id\":11,\"name\":\"Phones\"},{\"id\":12,\"name\":\"Laptops\"}]}");
        // The unfiltered listing of this category, against which the filter tests compare.
        assertEquals(List.of("Laptop 14 inch, 16 GB RAM", "Smartphone 128 GB, blue"), titles(category.listings));
        return category;
    }

    /** Opens the filter screen from the category's filter row. */
    FilterActivity openFilter(CategoryActivity category) {
        ((FilterViewHolder) category.recyclerView.findViewHolderForAdapterPosition(0)).filterButton.performClick();
        // The filter screen is built from the intent that the filter row's button started for a
        // result. The intent is only peeked here, so apply can still take it later.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class,
                shadowOf(category).peekNextStartedActivityForResult().intent).setup().get();
        layout(filter.recyclerView);
        return filter;
    }

    /** Applies the filter screen and hands its result back to the category. */
    void apply(CategoryActivity category, FilterActivity filter) {
        ((FilterButtonHolder) filter.recyclerView.findViewHolderForAdapterPosition(filter.attributes.size() + 1))
                .button.performClick();
        // The apply button is looked up at position attributes.size() + 1. Its result is handed
        // back under the filter request's intent, and the test then waits for the category to
        // reload.
        shadowOf(category).receiveResult(shadowOf(category).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        AppRule.await(() -> !category.swipeRefresh.isRefreshing());
    }

    @Test
    public void priceFilterNarrowsTheCategoryListing() {
        CategoryActivity category = openElectronics();
        FilterActivity filter = openFilter(category);
        for (int i = 0; i < filter.attributes.size(); i++) {
            // Only the maximum price row is changed, so every other attribute keeps its default.
            if (filter.attributes.get(i).getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                EditText maximum = ((TextAttributeHolder) filter.recyclerView.findViewHolderForAdapterPosition(i)).editText;
                maximum.setText("500");
                // A number too long for the field leaves the last one in place.
                maximum.setText("5000000000");
                // The field keeps the earlier value and shows it with a dollar sign, so "500"
                // displays as "$500".
                assertEquals("$500", maximum.getText().toString());
            }
        }
        apply(category, filter);
        // With a maximum of 500, only the phone listing remains.
        assertEquals(List.of("Smartphone 128 GB, blue"), titles(category.listings));
    }

    @Test
    public void optionPickedInTheFilterRowNarrowsTheCategoryListing() {
        CategoryActivity category = openElectronics();
        FilterViewHolder row = (FilterViewHolder) category.recyclerView.findViewHolderForAdapterPosition(0);
        // The row's first button names the first attribute, Condition, and clicking it starts the
        // single-choice screen for a result.
        assertEquals("Condition", row.firstAttributeButton.getText().toString().trim());
        row.firstAttributeButton.performClick();
        Intent pickIntent = shadowOf(category).getNextStartedActivityForResult().intent;
        SingleChoiceActivity pick = Robolectric.buildActivity(SingleChoiceActivity.class, pickIntent).setup().get();
        // The options are searchable.
        pick.searchEdit.setText("us");
        layout(pick.recyclerView);
        // Typing "us" narrows the options to exactly one, which is then clicked.
        assertEquals(1, pick.recyclerView.getAdapter().getItemCount());
        pick.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(category).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        AppRule.await(() -> !category.swipeRefresh.isRefreshing());
        // The pick becomes the default value of the category's first attribute, and the reloaded
        // listing holds only the phone.
        assertEquals("Used", category.firstAttribute.defaultValue);
        assertEquals(List.of("Smartphone 128 GB, blue"), titles(category.listings));
    }

    @Test
    public void optionsPickedForAMultipleChoiceFilterNarrowTheCategoryListing() {
        CategoryActivity category = open("{\"id\":2,\"name\":\"Furniture\"}");
        assertEquals(List.of("Oak dining table", "Three-seat fabric sofa"), titles(category.listings));
        FilterActivity filter = openFilter(category);
        // Finds the Material attribute by name; its index in the attributes list is then used as
        // its row in the filter list.
        int material = 0;
        while (!"Material".equals(filter.attributes.get(material).getName())) material++;
        ((ChoiceViewHolder) filter.recyclerView.findViewHolderForAdapterPosition(material)).button.performClick();
        Intent pickIntent = shadowOf(filter).getNextStartedActivityForResult().intent;
        MultipleChoiceActivity pick = Robolectric.buildActivity(MultipleChoiceActivity.class, pickIntent).setup().get();
        layout(pick.recyclerView);
        // Both of the first two options are picked before applying, so the attribute ends with two
        // selected options.
        pick.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        pick.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        pick.applyButton.performClick();
        shadowOf(filter).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals(2, filter.attributes.get(material).selectedOptions.size());

        apply(category, filter);
        // With both materials selected, only the table remains.
        assertEquals(List.of("Oak dining table"), titles(category.listings));
    }
}

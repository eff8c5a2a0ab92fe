package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.ralmevan.geappkit.elralor.ui.FilterActivity;
import com.ralmevan.geappkit.elralor.ui.SingleChoiceActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 5000);
    }

    static List<String> titles(List<Classified> listings) {
        List<String> titles = new ArrayList<>();
        for (Classified classified : listings) {
            titles.add(classified.getTitle());
        }
        return titles;
    }

    /** Opens Electronics as the home tab does and waits for its filters and listings. */
    CategoryActivity openElectronics() {
        Category electronics = new Gson().fromJson(
                "{\"id\":1,\"name\":\"Electronics\",\"children\":[{\"id\":11,\"name\":\"Phones\"},{\"id\":12,\"name\":\"Laptops\"}]}",
                Category.class);
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                CategoryActivity.createIntent(appRule.application, electronics)).setup().get();
        AppRule.await(() -> category.attributeSet != null && !category.swipeRefresh.isRefreshing());
        assertEquals(List.of("Laptop 14 inch, 16 GB RAM", "Smartphone 128 GB, blue"), titles(category.listings));
        layout(category.recyclerView);
        return category;
    }

    @Test
    public void priceFilterNarrowsTheCategoryListing() {
        CategoryActivity category = openElectronics();
        ((FilterViewHolder) category.recyclerView.findViewHolderForAdapterPosition(0)).filterButton.performClick();
        Intent filterIntent = shadowOf(category).getNextStartedActivityForResult().intent;
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, filterIntent).setup().get();
        layout(filter.recyclerView);
        for (int i = 0; i < filter.attributes.size(); i++) {
            if (filter.attributes.get(i).getType() == AttributeType.AttributeTypeMaximumPrice.getValue()) {
                ((TextAttributeHolder) filter.recyclerView.findViewHolderForAdapterPosition(i)).editText.setText("500");
            }
        }
        ((FilterButtonHolder) filter.recyclerView.findViewHolderForAdapterPosition(filter.attributes.size() + 1))
                .button.performClick();
        shadowOf(category).receiveResult(filterIntent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

        AppRule.await(() -> !category.swipeRefresh.isRefreshing());
        assertEquals(List.of("Smartphone 128 GB, blue"), titles(category.listings));
    }

    @Test
    public void optionPickedInTheFilterRowNarrowsTheCategoryListing() {
        CategoryActivity category = openElectronics();
        FilterViewHolder row = (FilterViewHolder) category.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals("Condition", row.firstAttributeButton.getText().toString().trim());
        row.firstAttributeButton.performClick();
        Intent pickIntent = shadowOf(category).getNextStartedActivityForResult().intent;
        SingleChoiceActivity pick = Robolectric.buildActivity(SingleChoiceActivity.class, pickIntent).setup().get();
        // The options are searchable.
        pick.searchEdit.setText("us");
        layout(pick.recyclerView);
        assertEquals(1, pick.recyclerView.getAdapter().getItemCount());
        pick.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(category).receiveResult(pickIntent, Activity.RESULT_OK, shadowOf(pick).getResultIntent());

        AppRule.await(() -> !category.swipeRefresh.isRefreshing());
        assertEquals("Used", category.firstAttribute.defaultValue);
        assertEquals(List.of("Smartphone 128 GB, blue"), titles(category.listings));
    }
}

/*
 * Drives the listing search from the toolbar field. It checks the suggestions shown while typing,
 * the results screen that the search key starts, and the search history that a search leaves
 * behind and that can be cleared. The tests go through the stub servers, and the screens are built
 * by hand from the intents they start.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.ralmevan.auassistant.R;
import history.SearchHistoryManager;
import model.Classified;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Types the query into the toolbar field and presses the keyboard's search key. */
    static SearchActivity search(String query) {
        // The search key only starts the results screen, so nothing here waits on the server.
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.searchEditText.setText(query);
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return activity;
    }

    @Test
    public void searchSuggestsAndShowsExactlyTheListingsThatMatchTheWord() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        activity.searchEditText.setText("GB");
        // Suggestions load in the background as the text changes, so the test waits until both
        // matching rows are there.
        AppRule.await(() -> activity.suggestionRecycler.getAdapter().getItemCount() == 2);
        assertEquals("GB", activity.queryProvider.getQuery());
        activity.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Robolectric does not open started screens, so the results screen is built below from the
        // intent that was recorded.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), started.getComponent().getClassName());

        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, started).setup().get();
        AppRule.await(() -> !results.refreshLayout.isRefreshing());
        List<String> titles = new ArrayList<>();
        for (Classified classified : results.results) {
            titles.add(classified.getTitle());
        }
        // Exactly two seed listings have "GB" in their title, and they come back in this order.
        assertEquals(List.of("Laptop 14 inch, 16 GB RAM", "Smartphone 128 GB, blue"), titles);
        assertEquals(2, results.resultsRecycler.getAdapter().getItemCount());
    }

    @Test
    public void searchHistoryKeepsTheQueryAndClears() {
        // Finishing the screen leaves the query in the history that the next search screen shows.
        search("sofa").finish();

        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView history = activity.historyRecycler;
        // Without a measure and layout pass the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        history.measure(0, 0);
        history.layout(0, 0, 1000, 2000);
        // Rows: search users, header, "sofa", spacer, clear, blank.
        assertEquals(6, history.getAdapter().getItemCount());
        assertEquals("sofa", ((TextView) history.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.history_text_view)).getText().toString());

        // Row 4 is the clear row, which asks for confirmation before anything is removed.
        history.findViewHolderForAdapterPosition(4).itemView.performClick();
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once the history is cleared, two rows are left.
        AppRule.await(() -> history.getAdapter().getItemCount() == 2);
        assertTrue(SearchHistoryManager.getInstance().keywords.isEmpty());
        // A new manager reads the history from storage again, which shows the clearing was saved
        // and not only made in memory.
        assertTrue(new SearchHistoryManager().keywords.isEmpty());
    }
}

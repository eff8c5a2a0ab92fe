/*
 * Searches users by part of a name while signed in as user 3. It checks that the query is trimmed
 * and saved to the user search history with the newest query first, both in memory and after
 * loading again, and that the results screen lists only the matching user.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import history.SearchHistoryManager;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class SearchUserActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    @Test
    public void searchingPartOfANameKeepsTheQueryAndListsTheMatchingUsers() {
        UserActivityTest.signIn(appRule, 3, "carol-token");
        SearchUserActivity search = Robolectric.buildActivity(SearchUserActivity.class).setup().get();
        search.searchEditText.setText(" LIC ");
        // The spaces around " LIC " are trimmed before the query is passed on and saved, and the
        // capitals are kept.
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Intent started = shadowOf(search).getNextStartedActivity();
        assertEquals("LIC", started.getStringExtra("co.ralmevan.assistant.query"));
        assertEquals("LIC", SearchHistoryManager.getInstance().userHistory.get(0));
        // Running the main looper's pending work lets the history list show the query that was
        // just saved.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The count is written as its parts and comes to four rows once one query is stored.
        assertEquals(1 + 1 + 2, search.recyclerView.getAdapter().getItemCount());
        // A later search goes first, and stays first when the history is loaded again.
        search.searchEditText.setText("bo");
        search.searchEditText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Clearing the singleton makes getInstance load the history from storage again, so the
        // order checked is the stored one.
        SearchHistoryManager.instance = null;
        assertEquals(List.of("bo", "LIC"), SearchHistoryManager.getInstance().userHistory);

        // The results screen is built from the first intent, so it searches for "LIC", and of the
        // seed users only alice matches.
        SearchUserResultActivity results = Robolectric.buildActivity(SearchUserResultActivity.class, started).setup().get();
        AppRule.await(() -> !results.refreshLayout.isRefreshing());
        assertEquals(1, results.users.size());
        assertEquals("alice", results.users.get(0).getUsername());
    }
}

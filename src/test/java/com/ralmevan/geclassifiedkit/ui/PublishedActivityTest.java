/*
 * Checks that the signed-in user's own listings screen follows changes made on a listing's page,
 * using the stub servers and the seed data that the rule starts. One test archives listing 1 and
 * finds it still listed with the archived status once the list loads again. The other deletes
 * listing 2 and expects it gone with no reload at all.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import co.ralmevan.auassistant.R;
import model.Classified;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class PublishedActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    @Test
    public void aListingArchivedFromItsPageShowsInMyListingsAsTheServerKeepsIt() {
        UserActivityTest.signIn(appRule, 1, "alice-token");
        PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class).setup().get();
        // The list loads from the server in the background, so topics can only be read once the
        // refresh indicator stops.
        AppRule.await(() -> !published.refreshLayout.isRefreshing());
        assertEquals(2, published.topics.size());

        ClassifiedActivity page = Robolectric.buildActivity(ClassifiedActivity.class,
                ClassifiedActivity.createIntent(appRule.application, UserActivityTest.listing(appRule, 1))).setup().get();
        AppRule.await(() -> page.classified != null);
        // The menu is rebuilt now that the listing has loaded, so the archive item is there before
        // it is clicked.
        page.invalidateOptionsMenu();
        shadowOf(page).clickMenuItem(R.id.menu_item_archive);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.await(page::isFinishing);
        // The archive reached the server's state, not just the screen, before the list is checked.
        assertEquals(ApiState.ARCHIVED, appRule.servers().api.state.listings.get(1).status);

        // The list is loaded again by hand here, while the delete test below expects its row gone
        // with no reload.
        published.loadTopics();
        AppRule.await(() -> published.topics.size() == 2 && find(published, 1).getStatus() == ApiState.ARCHIVED);
    }

    @Test
    public void aListingDeletedFromItsPageLeavesMyListingsAtOnce() {
        UserActivityTest.signIn(appRule, 1, "alice-token");
        PublishedActivity published = Robolectric.buildActivity(PublishedActivity.class).setup().get();
        AppRule.await(() -> !published.refreshLayout.isRefreshing());

        ClassifiedActivity page = Robolectric.buildActivity(ClassifiedActivity.class,
                ClassifiedActivity.createIntent(appRule.application, UserActivityTest.listing(appRule, 2))).setup().get();
        AppRule.await(() -> page.classified != null);
        shadowOf(page).clickMenuItem(R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.await(page::isFinishing);
        // Of the two seed listings, deleting 2 leaves only listing 1 in the open list.
        assertEquals(1, published.topics.size());
        assertEquals(1, published.topics.get(0).getId());
    }

    /**
     * Searches the loaded list by id and fails the test with the missing id rather than returning
     * null.
     */
    static Classified find(PublishedActivity published, int id) {
        for (Classified classified : published.topics) {
            if (classified.getId() == id) return classified;
        }
        throw new AssertionError("not listed: " + id);
    }
}

/*
 * Exercises the listing detail screen under Robolectric against the servers that AppRule starts.
 * It checks the header and attribute rows, the photo viewer and seller page the screen starts,
 * favourites, reporting, and the owner's archive and delete actions. openAsAlice saves alice's
 * account and sets the browse-history user directly, without a sign-in screen. It also builds the
 * listing from the server's JSON view and lays the list out so that later rows get view holders.
 * Tests then act through menu items and dialogs and poll with AppRule.await until the server state
 * or the screen changes.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import account.AccountStore;
import app.core.ServiceLocator;
import app.broadcast.ReceiverRegistry;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import event.ClassifiedIntents;
import history.BrowseHistoryStore;
import model.Classified;
import stubs.api.ApiState;
import stubs.api.Views;
import testing.AppRule;
import viewholders.AttributeViewHolder;
import viewholders.ListingHeaderViewHolder;
import viewholders.TextAttributeViewHolder;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedActivityTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own AppRule and servers.
     */
    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Signs alice in as the sign-in screen saves her, and opens bob's laptop as a list row does. */
    ClassifiedActivity openLaptopAsAlice() {
        return openAsAlice(3);
    }

    ClassifiedActivity openAsAlice(int listingId) {
        ApiState state = appRule.servers().api.state;
        // Alice is signed in by saving her account model with her token straight into
        // AccountStore.
        AccountStore.getInstance().saveAccount(ServiceLocator.getGson().fromJson(
                Views.account(state, state.users.get(1)), AccountModel.class), "alice-token");
        // The browse history is set to user 1, so the opened listing is recorded under alice.
        BrowseHistoryStore.getInstance().setCurrentUser(1);
        // The listing is the server's own JSON view of it, as a list row would pass it on.
        Classified listing = ServiceLocator.getGson().fromJson(Views.classified(state, state.listings.get(listingId)),
                Classified.class);
        ClassifiedActivity activity = Robolectric.buildActivity(ClassifiedActivity.class,
                ClassifiedActivity.createIntent(appRule.application, listing)).setup().get();
        // The screen's classified field is set asynchronously, so it is polled before the list is
        // laid out.
        AppRule.await(() -> activity.classified != null);
        activity.recyclerView.measure(0, 0);
        // A 1000 by 10000 layout gives rows far down the list view holders, not just the ones near
        // the top.
        activity.recyclerView.layout(0, 0, 1000, 10000);
        return activity;
    }

    @Test
    public void openedListingShowsTitlePriceAndAttributesAndEntersTheBrowseHistory() {
        // A chosen option that is not the field's first.
        appRule.servers().api.state.listings.get(3).attributes.put("101", List.of("1012"));
        ClassifiedActivity activity = openLaptopAsAlice();
        RecyclerView rows = activity.recyclerView;

        // Row 0 is the header that holds the title, the price and the photo pager.
        ListingHeaderViewHolder header = (ListingHeaderViewHolder) rows.findViewHolderForAdapterPosition(0);
        assertEquals("Laptop 14 inch, 16 GB RAM", header.titleTextView.getText().toString());
        // Only the end of the price text is checked, so any prefix before the amount does not
        // matter.
        assertTrue(header.priceTextView.getText().toString().endsWith("800"));
        Map<String, String> attributes = new LinkedHashMap<>();
        // Rows after the header go into a map from name to value; the free-text row goes under the
        // key "text", and other row types are skipped.
        for (int i = 1; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = rows.findViewHolderForAdapterPosition(i);
            if (holder instanceof AttributeViewHolder) {
                attributes.put(((AttributeViewHolder) holder).nameTextView.getText().toString(),
                        ((AttributeViewHolder) holder).valueTextView.getText().toString());
            } else if (holder instanceof TextAttributeViewHolder) {
                attributes.put("text", ((TextAttributeViewHolder) holder).textView.getText().toString());
            }
        }
        assertEquals("Used", attributes.get("Condition"));
        assertEquals("Bought last year, barely used.", attributes.get("text"));
        assertEquals("Carlton", attributes.get("Address"));
        assertEquals("3053", attributes.get("Postal code"));
        assertEquals(activity.getString(R.string.elralor_no), attributes.get("Warranty"));
        assertEquals("512GB", attributes.get("Storage"));

        // A tap on the photo opens the full-screen viewer on that photo.
        header.viewPager.measure(0, 0);
        header.viewPager.layout(0, 0, 1000, 600);
        // Tapping the first page's image starts the viewer with a list that holds only the
        // listing's one photo URL.
        header.viewPager.getChildAt(0).findViewById(R.id.listing_photo_image_view).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of(appRule.servers().api.url() + "/media/seed/listing-3.jpg"),
                viewer.getStringArrayListExtra("com.ralmevan.geappkit.photo_urls"));
        // Building the viewer from that intent checks that it starts with those extras.
        Robolectric.buildActivity(com.ralmevan.geappkit.photoviewerkit.ui.PhotoViewerActivity.class, viewer).setup();

        // Exactly one browse-history row exists for listing 3 after opening it; try-with-resources
        // closes the cursor.
        try (Cursor cursor = BrowseHistoryStore.getInstance().database.query("browse_history", null,
                "classified_id = 3", null, null, null, null)) {
            assertEquals(1, cursor.getCount());
        }

        // The seller's row opens the seller's page.
        for (int i = 1; i < rows.getAdapter().getItemCount(); i++) {
            if (rows.findViewHolderForAdapterPosition(i) instanceof app.elralor.list.UserHolder) {
                rows.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        Intent seller = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), seller.getComponent().getClassName());
    }

    @Test
    public void favouriteAndUnfavouriteReachTheStandIn() {
        ClassifiedActivity activity = openLaptopAsAlice();
        ApiState state = appRule.servers().api.state;

        // clickMenuItem returns whether the screen handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_item_add_favorite));
        AppRule.await(() -> activity.classified.isFavorited());
        // getOrDefault with an empty set keeps the check working when user 1 has no favourites
        // entry at all.
        assertTrue(state.favorites.getOrDefault(1, java.util.Set.of()).contains(3));

        shadowOf(activity).clickMenuItem(R.id.menu_item_remove_favorite);
        AppRule.await(() -> !activity.classified.isFavorited());
        assertFalse(state.favorites.getOrDefault(1, java.util.Set.of()).contains(3));
    }

    @Test
    public void reportNeedsAReasonAndReachesTheStandIn() {
        ClassifiedActivity classified = openLaptopAsAlice();
        shadowOf(classified).clickMenuItem(R.id.menu_item_report);
        Intent intent = shadowOf(classified).getNextStartedActivity();
        ReportClassifiedActivity report = Robolectric.buildActivity(ReportClassifiedActivity.class, intent).setup().get();
        ApiState state = appRule.servers().api.state;

        // Submitting with no reason picked shows a dialog with the choose-reason message and
        // leaves the screen open.
        shadowOf(report).clickMenuItem(R.id.menu_item_submit);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(report.getString(R.string.report_classified_error_choose_reason),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertFalse(report.isFinishing());

        report.recyclerView.measure(0, 0);
        report.recyclerView.layout(0, 0, 1000, 5000);
        // The row at position 3 is the one the later assertion expects to carry the spam reason.
        report.recyclerView.findViewHolderForAdapterPosition(3).itemView.performClick();
        shadowOf(report).clickMenuItem(R.id.menu_item_submit);
        AppRule.await(report::isFinishing);
        // One report reaches the server, aimed at listing 3 and carrying the chosen reason's text.
        assertEquals(1, state.reports.size());
        assertEquals(3, state.reports.get(0).targetId);
        assertEquals(report.getString(R.string.report_classified_spam), state.reports.get(0).reason);
    }

    @Test
    public void ownerArchivesAndDeletesAndOpenListsAreTold() {
        ApiState state = appRule.servers().api.state;
        // Broadcasts are kept in arrival order, so index 0 is expected from the archive and index
        // 1 from the delete.
        List<Intent> broadcasts = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        };
        androidx.activity.result.d_2.g("kChangeClassifiedSucceedNotification", ReceiverRegistry.getInstance(), receiver)
                .registerReceiver(receiver, new IntentFilter("kDeleteClassifiedSucceedNotification"));

        // Archive is used on listing 2 and delete on listing 1, both while signed in as alice.
        ClassifiedActivity sofa = openAsAlice(2);
        shadowOf(sofa).clickMenuItem(R.id.menu_item_archive);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The screen finishing marks the end of the archive round trip, after which listing 2 is
        // archived and the first broadcast carries id 2.
        AppRule.await(sofa::isFinishing);
        assertEquals(ApiState.ARCHIVED, state.listings.get(2).status);
        assertEquals(2, ClassifiedIntents.getClassifiedId(broadcasts.get(0)));

        ClassifiedActivity phone = openAsAlice(1);
        shadowOf(phone).clickMenuItem(R.id.menu_item_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.await(phone::isFinishing);
        // Delete removes listing 1 from the server's map, and the second broadcast is the delete
        // action with id 1.
        assertFalse(state.listings.containsKey(1));
        assertEquals("kDeleteClassifiedSucceedNotification", broadcasts.get(1).getAction());
        assertEquals(1, ClassifiedIntents.getClassifiedId(broadcasts.get(1)));
    }
}

/*
 * Tests the profile tab of MainActivity against the API server. It covers the signed-out state, a
 * username edited from the header, the order of browse history, and the follow count with the
 * favourites and followed-listings screens. Helpers select the tab and idle the main looper, call
 * the refresh listener of SwipeRefreshLayout by reflection, and lay a RecyclerView out on a tall
 * surface so that view holders exist by adapter position. Rows are addressed by fixed positions: 0
 * holds the name, 2 the following button, and 5, 6 and 8 open favourites, followed listings and
 * history. A change in the profile adapter's row order breaks these tests.
 */
package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmevan.geclassifiedkit.ui.BrowseHistoryActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.EditProfileActivity;
import com.ralmevan.geclassifiedkit.ui.FavoriteActivity;
import com.ralmevan.geclassifiedkit.ui.FollowingActivity;
import com.ralmevan.geclassifiedkit.ui.UserActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Opens the profile tab of the main screen and lays its rows out. */
    static RecyclerView openProfile(MainActivity main) {
        // Selecting the item queues the fragment change; idling the main looper commits it, so the
        // profile fragment is in place before it is looked up.
        main.bottomNavigation.setSelectedItemId(R.id.navigation_profile);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().getPrimaryNavigationFragment();
        return layout(profile.profileRecycler);
    }

    /** Pulls the profile to refresh, as the gesture would, and waits for the reply. */
    static void refresh(MainActivity main) {
        ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager().getPrimaryNavigationFragment();
        try {
            // The private mListener field holds the listener the fragment registered. Calling it
            // directly replays what a pull gesture triggers, with no touch events simulated.
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            // Setting refreshing to true first mirrors the gesture, so the await below passes only
            // once the fragment has cleared the flag after its reply.
            profile.refreshLayout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(profile.refreshLayout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field in the library surfaces here as a test failure.
            throw new AssertionError(e);
        }
        AppRule.await(() -> !profile.refreshLayout.isRefreshing());
    }

    static RecyclerView layout(RecyclerView list) {
        // Measuring and then laying out 1000x5000 makes rows further down the list bound;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    @Test
    public void theProfileTabOpensSignedOut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Going back from the sign-in screen skips signing in.
        Intent signIn = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(signIn, android.app.Activity.RESULT_CANCELED, null);
        RecyclerView profile = openProfile(main);
        TextView name = profile.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_name_text_view);
        // With sign-in skipped, the name field is expected to be empty.
        assertEquals("", name.getText().toString());
    }

    @Test
    public void aNewUsernameSavedFromTheHeaderShowsInTheHeader() {
        // A user who registered with a username only: the server shows the username as the name.
        appRule.servers().api.state.users.get(1).name = null;
        // Signs in as user 1 with alice's token before MainActivity is built, so the tab loads her
        // profile.
        UserActivityTest.signIn(appRule, 1, "alice-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView profile = openProfile(main);
        TextView name = profile.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_name_text_view);
        // With the name null, the header is expected to show the username alice.
        assertEquals("alice", name.getText().toString());

        profile.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class, started).setup();
        EditProfileActivity edit = controller.get();
        RecyclerView fields = layout(edit.recyclerView);
        ((EditText) fields.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.edit_profile_edit_text)).setText("alice_2");
        shadowOf(edit).clickMenuItem(R.id.menu_item_submit);
        // Saving is asynchronous and the activity finishes after it, so waiting on isFinishing
        // puts the server check after the save.
        AppRule.await(edit::isFinishing);

        assertEquals("alice_2", appRule.servers().api.state.users.get(1).username);
        // The profile list is laid out again so that its name row rebinds with the new username
        // before it is read.
        layout(profile);
        name = profile.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.profile_name_text_view);
        assertEquals("alice_2", name.getText().toString());
    }

    @Test
    public void theListingViewedLastIsFirstInTheHistory() {
        UserActivityTest.signIn(appRule, 2, "bob-token");
        // Listing 3 is viewed, then 1, then 3 again. Only create() is run for each screen. The
        // history is expected to keep one entry per listing with the latest view first, giving a
        // size of 2 and the order 3, 1.
        for (int id : new int[] {3, 1, 3}) {
            Robolectric.buildActivity(ClassifiedActivity.class,
                    ClassifiedActivity.createIntent(appRule.application, UserActivityTest.listing(appRule, id))).create();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView profile = openProfile(main);
        // Position 8 is expected to open the browse history screen.
        profile.findViewHolderForAdapterPosition(8).itemView.performClick();
        BrowseHistoryActivity history = Robolectric.buildActivity(BrowseHistoryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(2, history.classifieds.size());
        assertEquals(3, history.classifieds.get(0).getId());
        assertEquals(1, history.classifieds.get(1).getId());
    }

    @Test
    public void theProfileOpensMyFavouritesAndTheListingsOfTheUsersIFollow() {
        UserActivityTest.signIn(appRule, 2, "bob-token");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView profile = openProfile(main);
        TextView following = profile.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_following_button);
        // Matching the leading "1 " checks the count without depending on the words after it in
        // the label.
        assertTrue(following.getText().toString().startsWith("1 "));
        // A pull to refresh brings the counts the server has now.
        appRule.servers().api.state.follows.get(2).add(3);
        refresh(main);
        layout(profile);
        following = profile.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_following_button);
        assertTrue(following.getText().toString().startsWith("2 "));

        profile.findViewHolderForAdapterPosition(5).itemView.performClick();
        FavoriteActivity favorites = Robolectric.buildActivity(FavoriteActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The list is laid out again before position 6 is clicked, so the row is taken from a
        // fresh layout.
        layout(profile).findViewHolderForAdapterPosition(6).itemView.performClick();
        FollowingActivity followed = Robolectric.buildActivity(FollowingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Both screens load at the same time; the assertions wait until neither is still
        // refreshing.
        AppRule.await(() -> !favorites.swipeRefreshLayout.isRefreshing() && !followed.swipeRefreshLayout.isRefreshing());
        assertEquals(1, favorites.items.size());
        // Bob has exactly one favourite, listing 1.
        assertEquals(1, favorites.items.get(0).getId());
        // Alice's two listings and Carol's table, newest first.
        assertEquals(3, followed.classifieds.size());
        // Listing 5 is expected to be the newest of the three.
        assertEquals(5, followed.classifieds.get(0).getId());
    }
}

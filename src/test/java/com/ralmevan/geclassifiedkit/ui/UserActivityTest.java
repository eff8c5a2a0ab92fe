/*
 * Opens user profiles the way the app does, with seed users signed in against the stub servers. It
 * checks following and unfollowing a seller, with the follower count and the viewer's followings
 * list following along. It also checks that the block item switches to unblock and back, that a
 * report needs a chosen reason, and that the chat item opens a conversation with that user.
 * signIn, listing, openUser, menuOf and confirm are shared helpers, and the first two are also
 * used by the other screen tests.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;

import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import account.AccountStore;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import app.chat2.ChatStore;
import app.core.ServiceLocator;
import app.elralor.list.RatingHolder;
import history.BrowseHistoryStore;
import model.Classified;
import model.ClassifiedActionResult;
import stubs.api.ApiState;
import stubs.api.Views;
import t4.ChatUser;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /**
     * Signs in as the sign-in screen does (without the chat login): the account as the server
     * gives it, and the user's own history and chat databases.
     */
    public static void signIn(AppRule appRule, int userId, String token) {
        // The account is parsed from the server's own view of the user, so the stored profile
        // matches what the API would return.
        ApiState state = appRule.servers().api.state;
        AccountModel account = new Gson().fromJson(Views.account(state, state.users.get(userId)), AccountModel.class);
        AccountStore.getInstance().saveAccount(account, token);
        // The browse history and chat databases are chosen per user, so they are switched here as
        // well.
        BrowseHistoryStore.getInstance().setCurrentUser(userId);
        ChatStore.getInstance().initForUser(appRule.application, userId);
    }

    /** A listing as the lists get it from the server. */
    public static Classified listing(AppRule appRule, int id) {
        ApiState state = appRule.servers().api.state;
        // The app's shared Gson parses the listing, so its fields come out just as the listing
        // screens read them.
        return ServiceLocator.getGson().fromJson(Views.classified(state, state.listings.get(id)), Classified.class);
    }

    @Test
    public void followingASellerFromTheirListingRaisesTheirFollowersAndListsThemInMine() {
        signIn(appRule, 3, "carol-token");
        // The listing page opens its seller with the profile that came with the listing.
        ApiState state = appRule.servers().api.state;
        // The detail is shaped for viewer 3, so the seller profile inside it is the one that carol
        // would see.
        ClassifiedActionResult detail = ServiceLocator.getGson().fromJson(
                Views.detail(state, state.listings.get(1), state.users.get(3)), ClassifiedActionResult.class);
        ActivityController<UserActivity> controller = Robolectric.buildActivity(UserActivity.class,
                UserActivity.createUserIntent(appRule.application, detail.getUser())).create();
        // Only onCreate has run so far, so the user shown here comes from the intent and not from
        // a load.
        UserActivity activity = controller.get();
        assertEquals("Alice", activity.user.getName());
        controller.start().postCreate(null).resume().visible();
        // The seller's two listings arrive in the background once the screen resumes.
        AppRule.await(() -> !activity.items.isEmpty());
        assertEquals(2, activity.items.size());
        RecyclerView list = activity.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        // Position 1 is the rating row, with one review and an average of 5.0.
        RatingHolder rating = (RatingHolder) list.findViewHolderForAdapterPosition(1);
        assertEquals("5.0 (1)", rating.ratingTextView.getText() + " " + rating.reviewCountTextView.getText());
        Button follower = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follower_button);
        // The follower button text begins with the count, which is 1 before carol follows.
        assertTrue(follower.getText().toString().startsWith("1 "));

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follow_button).performClick();
        AppRule.await(() -> activity.user.isFollowing());
        // A new layout pass rebinds the header, so the button shows the new count of 2.
        list.layout(0, 0, 1000, 4000);
        follower = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follower_button);
        assertTrue(follower.getText().toString().startsWith("2 "));

        // Unfollowing asks first, then the count falls back.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follow_button).performClick();
        // Unfollowing opens a confirmation dialog, and nothing is sent until it is confirmed.
        confirm();
        AppRule.await(() -> !activity.user.isFollowing());
        assertEquals(1, activity.user.getFollowersCount());
        // Following again leaves alice in carol's followings for the check below.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follow_button).performClick();
        AppRule.await(() -> activity.user.isFollowing());

        FollowshipActivity followings = Robolectric.buildActivity(FollowshipActivity.class,
                FollowshipActivity.createIntent(appRule.application, 3, true)).setup().get();
        AppRule.await(() -> !followings.users.isEmpty());
        // The followings list built for user 3 shows alice in its first row.
        assertEquals("alice", followings.users.get(0).getUsername());
    }

    /**
     * Opens the seller of listing 1 for id 1, or the seller of listing 3 for any other id. It
     * waits for the profile to load, then rebuilds the menu so that its items match the loaded
     * user.
     */
    static UserActivity openUser(AppRule appRule, int id) {
        UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                UserActivity.createSimpleUserIntent(appRule.application, listing(appRule, id == 1 ? 1 : 3).getUser())).setup().get();
        AppRule.await(() -> activity.user != null);
        activity.invalidateOptionsMenu();
        return activity;
    }

    /** The options menu that the screen builds now. */
    static Menu menuOf(UserActivity activity) {
        // A fresh menu is built on each call, so it shows the items for the user's state at that
        // moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Presses the positive button of the dialog that opened most recently.
     */
    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void blockingTurnsTheMenuToUnblockAndUnblockingTurnsItBack() {
        signIn(appRule, 2, "bob-token");
        ApiState state = appRule.servers().api.state;
        UserActivity activity = openUser(appRule, 1);
        // An unblocked user's menu offers block, with no unblock item.
        assertNull(menuOf(activity).findItem(R.id.menu_item_unblock));
        shadowOf(activity).clickMenuItem(R.id.menu_item_block);
        confirm();
        AppRule.await(() -> activity.user.isBlocked());
        // Bob's block on alice is recorded in the server's state.
        assertTrue(state.blocked(2, 1));

        assertNull(menuOf(activity).findItem(R.id.menu_item_block));
        shadowOf(activity).clickMenuItem(R.id.menu_item_unblock);
        confirm();
        AppRule.await(() -> !activity.user.isBlocked());
        assertFalse(state.blocked(2, 1));
        assertNull(menuOf(activity).findItem(R.id.menu_item_unblock));
    }

    @Test
    public void reportingAUserNeedsAReasonAndSendsTheChosenOne() {
        signIn(appRule, 2, "bob-token");
        UserActivity activity = openUser(appRule, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_report);
        ReportUserActivity report = Robolectric.buildActivity(ReportUserActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Submitting with no reason chosen sends no report.
        shadowOf(report).clickMenuItem(R.id.menu_item_submit);
        assertTrue(appRule.servers().api.state.reports.isEmpty());

        RecyclerView reasons = report.recyclerView;
        reasons.measure(0, 0);
        reasons.layout(0, 0, 1000, 2000);
        // Row 0 is the spam reason, and its text is what the server receives.
        reasons.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(report).clickMenuItem(R.id.menu_item_submit);
        AppRule.await(report::isFinishing);
        assertEquals(1, appRule.servers().api.state.reports.get(0).targetId);
        assertEquals(report.getString(R.string.report_classified_spam), appRule.servers().api.state.reports.get(0).reason);
    }

    @Test
    public void theChatItemOpensAConversationWithTheUser() {
        signIn(appRule, 2, "bob-token");
        UserActivity activity = openUser(appRule, 1);
        shadowOf(activity).clickMenuItem(R.id.menu_item_chat);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat screen receives the other user as JSON in a string extra.
        ChatUser user = new Gson().fromJson(chat.getStringExtra("co.ralmevan.assistant.chat_user"), ChatUser.class);
        assertEquals(1, user.getUserId());
        assertEquals("Alice", user.getName());
    }
}

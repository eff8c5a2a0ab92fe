package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import account.AccountStore;
import app.model.AccountModel;
import co.ralmevan.auassistant.R;
import app.core.ServiceLocator;
import history.BrowseHistoryStore;
import model.Classified;
import stubs.api.ApiState;
import stubs.api.Views;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Signs in as the app does after a login: the account as GET /api/v2/profile/ gives it. */
    public static void signIn(AppRule appRule, int userId, String token) {
        ApiState state = appRule.servers().api.state;
        AccountModel account = new Gson().fromJson(Views.account(state, state.users.get(userId)), AccountModel.class);
        AccountStore.getInstance().saveAccount(account, token);
        BrowseHistoryStore.getInstance().setCurrentUser(userId);
    }

    /** A listing as the lists get it from the server. */
    public static Classified listing(AppRule appRule, int id) {
        ApiState state = appRule.servers().api.state;
        return ServiceLocator.getGson().fromJson(Views.classified(state, state.listings.get(id)), Classified.class);
    }

    @Test
    public void followingASellerFromTheirListingRaisesTheirFollowersAndListsThemInMine() {
        signIn(appRule, 3, "carol-token");
        Classified listing = listing(appRule, 1);
        UserActivity activity = Robolectric.buildActivity(UserActivity.class,
                UserActivity.createSimpleUserIntent(appRule.application, listing.getUser())).setup().get();
        AppRule.await(() -> activity.user != null && !activity.items.isEmpty());
        assertEquals(2, activity.items.size());
        RecyclerView list = activity.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        Button follower = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follower_button);
        assertTrue(follower.getText().toString().startsWith("1 "));

        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follow_button).performClick();
        AppRule.await(() -> activity.user.isFollowing());
        list.layout(0, 0, 1000, 4000);
        follower = list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.user_follower_button);
        assertTrue(follower.getText().toString().startsWith("2 "));

        FollowshipActivity followings = Robolectric.buildActivity(FollowshipActivity.class,
                FollowshipActivity.createIntent(appRule.application, 3, true)).setup().get();
        AppRule.await(() -> !followings.users.isEmpty());
        assertEquals("alice", followings.users.get(0).getUsername());
    }
}

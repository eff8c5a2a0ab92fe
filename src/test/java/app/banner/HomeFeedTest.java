/*
 * Robolectric tests of MainActivity's home tab against the API server that appRule starts. Each
 * test seeds or changes that server's state, drives the UI, and compares what HomeFragment shows
 * with ids computed from the same state. Helpers sign in over HTTP, rebuild app models from the
 * server's objects through JSON, walk view trees for text, and wait for conditions with
 * AppRule.await. The dialog tests read the latest dialog's message and press its positive button
 * to check the follow-up screen or the retry.
 */
package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import account.AccountStore;
import api.callbacks.ApiClient;
import api.callbacks.UserListCallback;
import app.model.AccountModel;
import app.ui.viewholder.HomeCategoryViewHolder;
import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.ui.MainActivity;
import com.ralmevan.geclassifiedkit.ui.AccountActivity;
import com.ralmevan.geclassifiedkit.ui.CategoryActivity;
import com.ralmevan.geclassifiedkit.ui.CityActivity;
import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;
import com.ralmevan.geclassifiedkit.ui.SearchActivity;
import model.City;
import model.Classified;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    ApiState state() {
        // The tests change this state in place to alter what later replies contain.
        return appRule.servers().api.state;
    }

    /** Saves the account and the picked city as the app does, from the stand-in's answers. */
    void signIn(String token, int cityId) throws Exception {
        Request request = new Request.Builder().url(appRule.servers().api.url() + "/api/v2/me/")
                .header("Authorization", "Token " + token).build();
        // try-with-resources closes the response, so the body is read inside the block.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            AccountStore.getInstance().saveAccount(new Gson().fromJson(response.body().string(), AccountModel.class), token);
        }
        // Saves the server's city with this id as the user's picked city.
        AccountStore.getInstance().setCity(city(cityId));
    }

    City city(int id) {
        // Round-trips the server's city through JSON into the app's City type; both must share
        // field names for this to work.
        return new Gson().fromJson(new Gson().toJson(state().city(id)), City.class);
    }

    /** The ids of the visible listings of a city, most viewed first, as the stand-in holds them. */
    List<Integer> listingsOf(int cityId) {
        List<ApiState.Listing> found = new ArrayList<>();
        for (ApiState.Listing l : state().listings.values()) {
            // Only listings of this city whose status is below PENDING count.
            if (l.cityId == cityId && l.status < ApiState.PENDING) found.add(l);
        }
        // Sorted by descending view count, the order the feed is expected to show.
        found.sort((a, b) -> b.viewCount - a.viewCount);
        List<Integer> ids = new ArrayList<>();
        for (ApiState.Listing l : found) ids.add(l.id);
        return ids;
    }

    public static HomeFragment home(MainActivity activity) {
        // Null until MainActivity has added the home fragment under this tag.
        return (HomeFragment) activity.getSupportFragmentManager().findFragmentByTag("co.ralmevan.assistant.fragment_home");
    }

    static List<Integer> shown(HomeFragment home) {
        List<Integer> ids = new ArrayList<>();
        // Ids in the fragment's list order, for direct comparison with listingsOf.
        for (Classified c : home.classifieds) ids.add(c.getId());
        return ids;
    }

    /**
     * Depth-first: a view's own text comes before its children's, and nested groups are searched
     * too.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Runs the refresh listener as the gesture would (it doesn't fire after a gesture under Robolectric). */
    static void pullToRefresh(HomeFragment home) throws Exception {
        // mListener is a private field of SwipeRefreshLayout and is reached by reflection, so a
        // rename of that field breaks this helper.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Set first so that tests can wait for the fragment to turn refreshing off when its load
        // ends.
        home.swipeRefresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.swipeRefresh)).onRefresh();
    }

    /** The message of the latest dialog, once one shows. */
    static String dialogMessage() {
        // Waits for a dialog that is actually showing, not one that has only been created.
        AppRule.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // android.R.id.message is where AlertDialog puts its message text.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the first page of listings, not just the fragment, so callers can inspect
        // rows.
        AppRule.await(() -> home(activity) != null && !home(activity).classifieds.isEmpty());
        return activity;
    }

    @Test
    public void homeTabListsTheListingsOfTheUsersCityAndReloadsForANewCity() throws Exception {
        signIn("alice-token", 1);
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertEquals(listingsOf(1), shown(home));
        // The adapter's count must be the listings plus k() further rows.
        assertEquals(home.classifieds.size() + home.new HomeAdapter().k(), home.recyclerView.getAdapter().getItemCount());
        // The row at position k() is expected to hold the first listing; scrolling there and
        // idling gets it bound and laid out.
        home.recyclerView.scrollToPosition(home.new HomeAdapter().k());
        ShadowLooper.shadowMainLooper().idle();
        List<String> texts = new ArrayList<>();
        texts(home.recyclerView, texts);
        // The first listing, the most viewed one, must appear among the rendered texts; the list
        // is printed if the check fails.
        assertTrue(texts.toString(), texts.contains(state().listings.get(listingsOf(1).get(0)).title));
        // City 1's name in square brackets.
        assertEquals("[Sydney]", home.cityButton.getText().toString());

        // The user picks Melbourne in the city screen.
        home.cityButton.performClick();
        // The city button must start CityActivity for a result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CityActivity.class.getName(), picker.getComponent().getClassName());
        // The picked city comes back as JSON under this extra.
        Intent result = new Intent().putExtra("co.ralmevan.assistant.city", new Gson().toJson(city(3)));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, result);
        // Waits until the feed has been replaced by city 3's listings in view order.
        AppRule.await(() -> shown(home).equals(listingsOf(3)));
        // The pick is also saved to the account.
        assertEquals(3, AccountStore.getInstance().getCityId());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPageAndRefreshLoadsTheFirstAgain() throws Exception {
        // Fifteen more visible listings in city 1 ensure more than one page: the first page shows
        // ten, and the rest arrive after scrolling.
        for (int i = 0; i < 15; i++) {
            ApiState.Listing l = new ApiState.Listing();
            l.id = state().newId();
            l.userId = 3;
            l.categoryId = 22;
            l.cityId = 1;
            l.price = 10 + i;
            l.title = "Chair " + i;
            l.description = "A chair";
            l.createdAt = ApiState.now();
            state().listings.put(l.id, l);
        }
        signIn("alice-token", 1);
        MainActivity activity = start();
        HomeFragment home = home(activity);
        assertEquals(listingsOf(1).subList(0, 10), shown(home));

        // A large scroll reaches the end of the list, which should trigger the next page.
        home.recyclerView.scrollBy(0, 100000);
        AppRule.await(() -> home.classifieds.size() > 10);
        assertEquals(listingsOf(1), shown(home));

        pullToRefresh(home);
        // The refresh is done once the fragment turns the indicator off.
        AppRule.await(() -> !home.swipeRefresh.isRefreshing());
        // A refresh drops the later page and shows only the first ten again.
        assertEquals(listingsOf(1).subList(0, 10), shown(home));
    }

    @Test
    public void serverUnderMaintenanceShowsTheMaintenanceMessageAndRetryLoads() throws Exception {
        signIn("alice-token", 1);
        appRule.servers().api.dispatcher.maintenance = true;
        // Built directly instead of through start(), which would wait for listings that never
        // come.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(activity.getString(R.string.server_maintenance_error), dialogMessage());
        assertTrue(home(activity).classifieds.isEmpty());

        // Maintenance is lifted before the retry button is pressed, so the retry succeeds.
        appRule.servers().api.dispatcher.maintenance = false;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRule.await(() -> shown(home(activity)).equals(listingsOf(1)));

        // A refresh during maintenance goes through the fragments' shared error handling.
        appRule.servers().api.dispatcher.maintenance = true;
        // Forgets the old dialog so that dialogMessage waits for a new one.
        ShadowDialog.reset();
        pullToRefresh(home(activity));
        assertEquals(activity.getString(R.string.server_maintenance_error), dialogMessage());
    }

    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        signIn("alice-token", 1);
        MainActivity activity = start();
        // Revoking user 1's token makes the next refresh end in the expired-session dialog.
        state().revokeToken(state().users.get(1));

        pullToRefresh(home(activity));
        assertEquals(activity.getString(R.string.account_session_expired), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();
        // Accepting the dialog must open AccountActivity.
        assertEquals(AccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutdatedAppIsAskedToUpgrade() throws Exception {
        signIn("alice-token", 1);
        MainActivity activity = start();
        // Raising the server's minimum version makes the next reply demand an upgrade.
        appRule.servers().api.dispatcher.minimumVersion = "9.0";

        pullToRefresh(home(activity));
        // The message embeds the version that the server asked for.
        assertEquals("Please update the app to version 9.0.", dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.shadowMainLooper().idle();
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** The id inside the JSON extra that a started screen reads back. */
    static int idIn(Intent intent, String key) {
        // The extra holds a JSON object, and only its id field is read; a missing extra or id
        // fails the test with an exception.
        return new Gson().fromJson(intent.getStringExtra(key), com.google.gson.JsonObject.class).get("id").getAsInt();
    }

    @Test
    public void tapsOnTheFeedOpenTheirScreens() throws Exception {
        signIn("alice-token", 1);
        MainActivity activity = start();
        HomeFragment home = home(activity);
        // The banners arrive apart from the listings, so the test waits for them too.
        AppRule.await(() -> !home.banners.isEmpty());
        BannerFragment banner = null;
        CategoryPageFragment page = null;
        for (androidx.fragment.app.Fragment f : home.getChildFragmentManager().getFragments()) {
            // The page with bannerIndex 1 is expected to show the first seeded banner, whose click
            // is counted on banners.get(0).
            if (f instanceof BannerFragment && ((BannerFragment) f).bannerIndex == 1) banner = (BannerFragment) f;
            if (f instanceof CategoryPageFragment) page = (CategoryPageFragment) f;
        }

        // The first seeded banner points at listing 3; its tap is counted by the stand-in.
        banner.getView().findViewById(R.id.banner_image_view).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassifiedActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, idIn(opened, "co.ralmevan.assistant.simple_classified"));
        // The click is reported to the server without blocking the tap, hence the wait.
        AppRule.await(() -> state().banners.get(0).clicks == 1);

        page.firstButton.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        // The first category button opens the server's first category.
        assertEquals(state().categories.get(0).id, idIn(opened, "co.ralmevan.assistant.category"));

        // Tapping the search field must start SearchActivity.
        home.searchEditText.performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The featured row shows the ads stand-in's first ad (listing 1); a tap opens its page and is counted.
        int first = home.new HomeAdapter().k();
        // Position k() minus one, just before the first listing, is the featured row.
        home.recyclerView.scrollToPosition(first - 1);
        ShadowLooper.shadowMainLooper().idle();
        // findViewHolderForAdapterPosition returns null unless the row is laid out, hence the
        // scroll and idle before it.
        home.recyclerView.findViewHolderForAdapterPosition(first - 1).itemView.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        // The featured ad opens a web address for listing 1 rather than the in-app listing screen.
        assertEquals("https://listings.example/classifieds/1/", opened.getDataString());
        AppRule.await(() -> state().adClicks.getOrDefault(1, 0) == 1);

        home.recyclerView.scrollToPosition(first);
        ShadowLooper.shadowMainLooper().idle();
        home.recyclerView.findViewHolderForAdapterPosition(first).itemView.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassifiedActivity.class.getName(), opened.getComponent().getClassName());
        // The first listing row opens the in-app screen for the most viewed listing.
        assertEquals((int) listingsOf(1).get(0), idIn(opened, "co.ralmevan.assistant.simple_classified"));
    }

    @Test
    public void theCategoryGridShowsWhenTheBannersArriveAfterIt() throws Exception {
        List<ApiState.Banner> banners = state().banners;
        // The first load gets no banners, so the category grid is built before any banner arrives.
        state().banners = new ArrayList<>();
        signIn("alice-token", 1);
        HomeFragment home = home(start());
        ShadowLooper.shadowMainLooper().idle();
        // The banners' reply comes while the category row still animates in (the animation holds its holder).
        home.recyclerView.findViewHolderForAdapterPosition(0).setIsRecyclable(false);
        state().banners = banners;
        ApiClient api = ApiClient.getInstance();
        // The banner request is sent by hand with the app's own callback and listener, so the
        // reply lands on this fragment.
        api.httpClient.newCall(new Request.Builder().url("https://listings.example/api/v2/banners/").build())
                .enqueue(new UserListCallback(api, new CarouselLoadListener(home)));
        AppRule.await(() -> !home.banners.isEmpty());
        ShadowLooper.shadowMainLooper().idle();
        // The category row at position 1 must have filled its pager once the banners arrive.
        assertTrue(((HomeCategoryViewHolder) home.recyclerView.findViewHolderForAdapterPosition(1)).pager.getChildCount() > 0);
    }

    @Test
    public void firstStartSignedOutFetchesTheConfigAndAsksToSignIn() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AccountActivity.class.getName(), signIn.getComponent().getClassName());
        // The initial_login flag marks this as the first-start sign-in.
        assertTrue(signIn.getBooleanExtra("co.ralmevan.assistant.initial_login", false));
        AppRule.await(() -> data.ConfigStore.getInstance().config != null);
        // Once the config has loaded while signed out, the server's default city becomes the
        // region.
        assertEquals(state().defaultCityId, AccountStore.getInstance().getRegionId());
        // No home fragment exists while the sign-in screen is pending.
        assertEquals(null, home(activity));

        // Back from the sign-in screen, whatever its result, the home tab shows.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        AppRule.await(() -> home(activity) != null && !home(activity).classifieds.isEmpty());
    }
}

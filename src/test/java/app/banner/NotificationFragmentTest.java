/*
 * Drives the notification tab against the API server. call() makes HTTP requests as another user's
 * device, so carol's follows create notifications for alice before alice's account is saved and
 * MainActivity starts. One test checks the follower row and the chat badge count, then taps the
 * row and expects a user screen to open and the badge to hide. The other follows many times and
 * scrolls a short list so that the fragment fetches its second page.
 */
package app.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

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
import co.ralmevan.auassistant.ui.MainActivity;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationFragmentTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Calls the stand-in as another user's device would. */
    String call(String token, String path, FormBody form) throws Exception {
        Request.Builder request = new Request.Builder().url(appRule.servers().api.url() + path)
                .header("Authorization", "Token " + token);
        if (form != null) request.post(form);
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            return response.body().string();
        }
    }

    /**
     * Looked up by tag on every call rather than cached: the fragment exists only after the
     * navigation click, and this returns null until then, which is why callers check for null
     * first.
     */
    NotificationFragment tab(MainActivity activity) {
        return (NotificationFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("co.ralmevan.assistant.fragment_notification");
    }

    @Test
    public void newFollowerIsListedAndTheBadgeClearsOnceRead() throws Exception {
        // The test expects this single follow to produce the one notification that the badge
        // counts.
        call("carol-token", "/api/v2/followships/", new FormBody.Builder().add("user_id", "1").build());
        // Alice's account is taken from the server's /api/v2/me/ reply and saved before
        // MainActivity is built, so the activity starts signed in as her.
        AccountStore.getInstance().saveAccount(
                new Gson().fromJson(call("alice-token", "/api/v2/me/", null), AccountModel.class), "alice-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRule.await(() -> activity.chatBadgeView.getVisibility() == View.VISIBLE);
        assertEquals("1", activity.chatBadgeText.getText().toString());

        activity.findViewById(R.id.navigation_notification).performClick();
        AppRule.await(() -> tab(activity) != null && tab(activity).items.size() == 1);
        RecyclerView list = tab(activity).recyclerView;
        // Measuring and then laying out on a 1000x2000 surface makes the RecyclerView create rows;
        // without a layout there is no row at position 0 to find.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        View row = list.getLayoutManager().findViewByPosition(0);
        assertTrue(((TextView) row.findViewById(R.id.notification_title_text_view)).getText().toString()
                .contains("carol started following you"));

        row.performClick();
        // Once the notification is read, the badge is expected to become INVISIBLE rather than
        // GONE.
        AppRule.await(() -> activity.chatBadgeView.getVisibility() == View.INVISIBLE);
        // Tapping the row is expected to start UserActivity; getNextStartedActivity takes the
        // recorded intent.
        assertEquals("com.ralmevan.geclassifiedkit.ui.UserActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // Each follow (every other toggle) leaves alice a notification: 12 of them.
        for (int i = 0; i < 23; i++) {
            call("carol-token", "/api/v2/followships/", new FormBody.Builder().add("user_id", "1").build());
        }
        AccountStore.getInstance().saveAccount(
                new Gson().fromJson(call("alice-token", "/api/v2/me/", null), AccountModel.class), "alice-token");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_notification).performClick();
        // The first page holds 10 of the 12 notifications; the other two come only after
        // scrolling.
        AppRule.await(() -> tab(activity) != null && tab(activity).items.size() == 10);

        // A short screen, so the list scrolls.
        RecyclerView list = tab(activity).recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 300);
        // Scrolling 5000 px on a 300 px list reaches its last rows, which must trigger the request
        // that brings the total to 12.
        list.scrollBy(0, 5000);
        AppRule.await(() -> tab(activity).items.size() == 12);
        // The test asserts that hasMore is still true after the second page of two items.
        assertTrue(tab(activity).hasMore);
    }
}

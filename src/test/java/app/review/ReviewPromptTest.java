/*
 * Checks that ReviewPrompt requests a review flow only once both thresholds in ReviewConfig are
 * met, and does not ask again once the current version is marked rated in shared preferences. The
 * test drives ReviewPrompt through its static fields (reviewManager, config, launchCount,
 * firstLaunchDate), so each case sets them before calling show, and tearDown puts them back.
 * CountingReviewManager wraps the library's fake review manager to count how often each step is
 * reached.
 */
package app.review;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.testing.FakeReviewManager;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReviewPromptTest {

    @Rule
    public final AppRule appRule = new AppRule();

  /**
   * Counts each call and then delegates, so the fake's own request and launch behaviour stays
   * unchanged while the test asserts how far ReviewPrompt got.
   */
  static class CountingReviewManager extends FakeReviewManager {
    int requests;
    int launches;

    CountingReviewManager(Context context) {
      super(context);
    }

    @Override
    public Task<ReviewInfo> requestReviewFlow() {
      requests++;
      return super.requestReviewFlow();
    }

    @Override
    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
      launches++;
      return super.launchReviewFlow(activity, reviewInfo);
    }
  }

  /**
   * ReviewPrompt keeps its state in static fields shared by every test in the JVM, so they are
   * reset here to keep one test's manager, thresholds and counts out of the next.
   */
  @After
  public void tearDown() {
    ReviewPrompt.reviewManager = null;
    ReviewPrompt.config = new ReviewPrompt.ReviewConfig();
    ReviewPrompt.launchCount = 0;
    ReviewPrompt.firstLaunchDate = new Date();
  }

  @Test
  public void asksOncePerVersionAfterEnoughDaysAndLaunches() {
    Context app = RuntimeEnvironment.getApplication();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    CountingReviewManager manager = new CountingReviewManager(app);
    ReviewPrompt.reviewManager = manager;
    // Sets three days and three launches; the first two cases (2 days with 3 launches, then 3 days
    // with 2 launches) show that both thresholds must be reached.
    ReviewPrompt.config = new ReviewPrompt.ReviewConfig(3, 3);
    long now = System.currentTimeMillis();

    // Two days and three launches: too early.
    ReviewPrompt.firstLaunchDate = new Date(now - TimeUnit.DAYS.toMillis(2));
    ReviewPrompt.launchCount = 3;
    ReviewPrompt.show(app, activity);
    // Three days but two launches: too few.
    ReviewPrompt.firstLaunchDate = new Date(now - TimeUnit.DAYS.toMillis(3));
    ReviewPrompt.launchCount = 2;
    ReviewPrompt.show(app, activity);
    // Runs work posted to the main looper, so any review request that show queued is counted
    // before the assertion.
    ShadowLooper.idleMainLooper();
    assertEquals(0, manager.requests);

    // The date is still three days back, so raising the count to 3 meets both thresholds and
    // yields exactly one request and one launch.
    ReviewPrompt.launchCount = 3;
    ReviewPrompt.show(app, activity);
    ShadowLooper.idleMainLooper();
    assertEquals(1, manager.requests);
    assertEquals(1, manager.launches);
    // This flag in the preferences file is what blocks the later call to show.
    assertTrue(app.getSharedPreferences("RateKit", Context.MODE_PRIVATE)
        .getBoolean("rate_kit_rated_current_version", false));

    // The current version is rated now: no second prompt.
    ReviewPrompt.show(app, activity);
    ShadowLooper.idleMainLooper();
    assertEquals(1, manager.requests);
  }
}

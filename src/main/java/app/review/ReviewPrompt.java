package app.review;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Prompts for a Google Play rating through the Play In-App Review API.
 */
public class ReviewPrompt {

    /**
     * Thresholds for when to prompt; the no-argument constructor uses 7 days and 10 launches.
     */
    public static class ReviewConfig {

        public int daysUntilPrompt;
        public int launchesUntilPrompt;

        public ReviewConfig() {
            this.daysUntilPrompt = 7;
            this.launchesUntilPrompt = 10;
        }

        public ReviewConfig(int daysUntilPrompt, int launchesUntilPrompt) {
            this.daysUntilPrompt = daysUntilPrompt;
            this.launchesUntilPrompt = launchesUntilPrompt;
        }
    }

    /**
     * Set when the class is loaded, not when the app was first installed.
     */
    public static Date firstLaunchDate = new Date();
    public static int launchCount = 0;
    public static ReviewConfig config = new ReviewConfig();

    /**
     * Made from the application context on the first request; a test may put a FakeReviewManager
     * here first.
     */
    public static ReviewManager reviewManager;

    /**
     * Asks for a review once per version: only while the current version is not marked as rated,
     * at least daysUntilPrompt days after firstLaunchDate, and once launchCount has reached
     * launchesUntilPrompt.
     */
    public static void show(final Context context, final Activity activity) {
        if (context == null || context.getSharedPreferences("RateKit", Context.MODE_PRIVATE)
                .getBoolean("rate_kit_rated_current_version", false)) {
            return;
        }
        long toMillis = TimeUnit.DAYS.toMillis(config.daysUntilPrompt);
        if (new Date().getTime() - firstLaunchDate.getTime() >= toMillis
                && launchCount >= config.launchesUntilPrompt) {
            requestReview(context, activity);
        }
    }

    public static void requestReview(final Context context, final Activity activity) {
        if (context == null) {
            return;
        }
        if (activity == null) {
            return;
        }
        // The rated flag is written before the Play service is contacted, so it stays set even if
        // the flow later fails or shows nothing. apply() writes in the background.
        SharedPreferences.Editor editor = context.getSharedPreferences("RateKit", Context.MODE_PRIVATE).edit();
        editor.putBoolean("rate_kit_rated_current_version", true);
        editor.apply();
        // Falls back to the passed context when there is no application context, so ReviewService
        // always gets a non-null context.
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            applicationContext = context;
        }
        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(applicationContext);
        }
        final ReviewManager manager = reviewManager;
        // A failed request ends here silently. Only a successful one can lead to the dialog.
        manager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            /**
             * Callback which is invoked with the results of the task execution.
             *
             * @param completedTask - the completed task
             */
            @Override
            public void onComplete(Task<ReviewInfo> completedTask) {
                if (completedTask.isSuccessful()) {
                    // The Play Store shows the dialog, or nothing when the user has rated already.
                    manager.launchReviewFlow(activity, completedTask.getResult());
                }
            }
        });
    }
}

package app.review;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;

import common.ImageMessageContent;

import java.util.Date;

import core.ServiceLocator;

import playreview.RequestContext;
import playreview.RequestReviewFlowTask;
import playreview.ReviewResultReceiver;
import playreview.ReviewService;

import tasks.OnCompleteListener;
import tasks.ResultTask;
import tasks.TaskSource;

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
        final RequestContext requestContext = new RequestContext(new ReviewService(applicationContext));

        ReviewService reviewService = requestContext.reviewService;
        ImageMessageContent logger = ReviewService.LOGGER;
        logger.info("requestInAppReview (%s)", reviewService.packageName);
        ResultTask requestFlow;
        // With no service connection the flow task fails at once with ReviewException(-1) instead
        // of binding. Listeners still run, with isSuccessful() false.
        if (reviewService.serviceConnection == null) {
            logger.error("Play Store app is either not installed or not the official version");
            ReviewException exception = new ReviewException(-1);
            requestFlow = new ResultTask<>();
            requestFlow.setException(exception);
        } else {
            TaskSource taskSource = new TaskSource();
            reviewService.serviceConnection.bindAndExecute(
                    new RequestReviewFlowTask(reviewService, taskSource, taskSource), taskSource);
            requestFlow = taskSource.task;
        }
        // A failed request ends here silently. Only a successful one can lead to the dialog.
        requestFlow.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            /**
             * Callback which is invoked with the results of the task execution.
             *
             * @param completedTask - the completed task
             */
            @Override
            public void onComplete(ResultTask completedTask) {
                if (completedTask.isSuccessful()) {
                    ReviewInfo reviewInfo = (ReviewInfo) completedTask.getResult();
                    ResultTask flow;
                    if (reviewInfo.b()) {
                        // Nothing to show, finish right away
                        flow = new ResultTask<>();
                        flow.setResult(null);
                    } else {
                        Intent intent = new Intent(activity, PlayCoreDialogWrapperActivity.class);
                        intent.putExtra("confirmation_intent", reviewInfo.a());
                        // Passes the caller's system UI visibility flags to the wrapper activity.
                        intent.putExtra("window_flags",
                                activity.getWindow().getDecorView().getWindowSystemUiVisibility());
                        TaskSource taskSource = new TaskSource();
                        // This flow completes only when the receiver reports back, so the final
                        // listener waits for the dialog to finish.
                        intent.putExtra("result_receiver",
                                new ReviewResultReceiver(requestContext.handler, taskSource));
                        activity.startActivity(intent);
                        flow = taskSource.task;
                    }
                    // Both branches end in a task, so this listener is attached whether or not a
                    // dialog was shown.
                    flow.addOnCompleteListener(new ServiceLocator());
                }
            }
        });
    }
}

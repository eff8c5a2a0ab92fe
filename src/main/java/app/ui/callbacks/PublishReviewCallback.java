/*
 * On success, hides progress, shows a toast, stores the returned ChatReview as the activity's
 * result through PublishReviewActivity.setReviewResult, and finishes. On error, hides progress and
 * hands the error to the activity.
 */
package app.ui.callbacks;

import android.widget.Toast;

import app.network.ApiResult;
import app.network.ResultCallback;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.PublishReviewActivity;

import model.ChatReview;

public class PublishReviewCallback implements ResultCallback {

    public final PublishReviewActivity activity;

    public PublishReviewCallback(PublishReviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object) {
        ChatReview review = (ChatReview) object;

        activity.showProgress(false);
        Toast.makeText(activity, R.string.succeed, Toast.LENGTH_SHORT).show();

        // The review result is set before finish so it is delivered to the caller.
        PublishReviewActivity.setReviewResult(activity, review);

        activity.finish();
    }

    @Override
    public void onError(ApiResult error) {
        activity.showProgress(false);
        activity.handleResponseError(error);
    }
}

/*
 * Completes topic publishing once the request returns. Both outcomes first hide the progress
 * indicator. An error then goes to the screen's handler. A success shows a toast, returns
 * RESULT_OK with the new Notice as JSON under the topic extra key, and closes the screen.
 */
package app.ui.callbacks;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.PublishTopicActivity;
import com.google.gson.Gson;

import app.network.ApiResult;
import app.network.ResultCallback;
import model.Notice;

public class PublishTopicSuccessCallback implements ResultCallback
{
  public final PublishTopicActivity publishTopicActivity;

  public PublishTopicSuccessCallback(final PublishTopicActivity publishTopicActivity)
  {
    this.publishTopicActivity = publishTopicActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    publishTopicActivity.showProgress(false);
    publishTopicActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    Notice notice = (Notice)object;
    publishTopicActivity.showProgress(false);
    Toast.makeText(publishTopicActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
    Activity activity = publishTopicActivity;
    Intent intent = new Intent();
    // The topic is passed as a string made by Gson for Notice.
    intent.putExtra("co.ralmevan.assistant.topic", new Gson().toJson(notice, Notice.class));
    // Setting the result before finish is what lets the caller see RESULT_OK and the extra.
    activity.setResult(Activity.RESULT_OK, intent);
    publishTopicActivity.finish();
  }
}

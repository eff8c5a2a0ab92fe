/*
 * Completes a listing edit on the edit screen. Both outcomes hide the progress indicator, and an
 * error goes to the screen's handler. A success shows a toast, merges the returned data into the
 * summary and full listing objects, broadcasts the full listing within the app and closes the
 * screen.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.UpdateClassifiedActivity;
import com.google.gson.Gson;

import app.broadcast.ReceiverRegistry;
import model.ClassifiedActionResult;
import app.network.ApiResult;
import app.network.ResultCallback;

public class UpdateClassifiedSuccessCallback implements ResultCallback
{
  public final UpdateClassifiedActivity updateClassifiedActivity;

  public UpdateClassifiedSuccessCallback(final UpdateClassifiedActivity updateClassifiedActivity)
  {
    this.updateClassifiedActivity =updateClassifiedActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    updateClassifiedActivity.showProgress(false);
    updateClassifiedActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    ClassifiedActionResult classifiedActionResult = (ClassifiedActionResult)object;
    updateClassifiedActivity.showProgress(false);
    Toast.makeText(updateClassifiedActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
    updateClassifiedActivity.simpleClassified.update(classifiedActionResult);
    updateClassifiedActivity.classified.update(classifiedActionResult);
    // From here the variable holds the screen's merged full listing, so the broadcast carries that
    // object rather than the raw response.
    classifiedActionResult = updateClassifiedActivity.classified;
    // Other screens receive the listing id together with the whole listing as a string made by
    // Gson.
    Intent intent = new Intent("kUpdateClassifiedSucceedNotification");
    intent.putExtra("co.ralmevan.assistant.classified_id", classifiedActionResult.getId());
    intent.putExtra("co.ralmevan.assistant.classified", new Gson().toJson(classifiedActionResult, ClassifiedActionResult.class));
    Application application = ReceiverRegistry.getInstance().application;
    // With no application in the registry the broadcast is skipped, but the screen still finishes.
    if (application != null)
      LocalBroadcastManager.getInstance(application).sendBroadcast(intent);
    updateClassifiedActivity.finish();
  }
}

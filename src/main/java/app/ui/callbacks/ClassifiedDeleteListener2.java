/*
 * Archives the listing shown on the listing screen when its dialog button is clicked. The click
 * turns on the loading state and sends the archive request by listing id. The nested callback then
 * either stops loading and reports the error, or applies the returned type name and type id to
 * both listing objects, broadcasts a change intent within the app and closes the screen.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import api.callbacks.ApiClient;
import app.broadcast.ReceiverRegistry;
import model.ClassifiedActionResult;
import event.ClassifiedIntents;
import app.network.ApiResult;
import app.network.ResultCallback;

public class ClassifiedDeleteListener2 implements DialogInterface.OnClickListener
{
  public final ClassifiedActivity classifiedActivity;

  public ClassifiedDeleteListener2(final ClassifiedActivity classifiedActivity)
  {
    this.classifiedActivity = classifiedActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // Loading stays on until one of the callback methods below turns it off.
    classifiedActivity.setLoading(true);
    ApiClient.getInstance().archiveClassified(classifiedActivity.classified.getId(), new ResultCallback() {
      @Override
      public void onError(ApiResult result)
      {
        classifiedActivity.setLoading(false);
        classifiedActivity.handleResponseError(result);
      }

      @Override
      public void onSuccess(Object object)
      {
        ClassifiedActionResult classified = (ClassifiedActionResult)object;
        classifiedActivity.setLoading(false);
        Toast.makeText(classifiedActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
        // Only the type name and type id are copied, unlike the create flow, which merges the
        // whole result.
        classifiedActivity.simpleClassified.updateType(classified.getTypeName(), classified.getTypeId());
        classifiedActivity.classified.updateType(classified.getTypeName(), classified.getTypeId());
        // The parameter variable is reused to hold the change intent, hence the cast when it is
        // sent.
        object = ClassifiedIntents.createClassifiedChangedIntent(classified.getId(), classified.getTypeName(), classified.getTypeId());
        Application application = ReceiverRegistry.getInstance().application;
        // Without a registered application no broadcast is sent, yet the screen still finishes.
        if (application != null)
          LocalBroadcastManager.getInstance(application).sendBroadcast((Intent) object);
        classifiedActivity.finish();
      }
    });
  }
}

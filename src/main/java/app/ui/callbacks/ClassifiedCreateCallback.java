/*
 * Completes a listing save on the listing screen. On success it stops the loading state and
 * confirms with a toast. It then merges the returned data into both the summary and full listing
 * objects, broadcasts a change intent carrying the id, type name and type id inside the app, and
 * closes the screen. On error it stops loading and passes the result to the screen's error
 * handling.
 */
package app.ui.callbacks;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import app.broadcast.ReceiverRegistry;
import model.ClassifiedActionResult;
import event.ClassifiedIntents;
import app.network.ApiResult;
import app.network.ResultCallback;

public class ClassifiedCreateCallback implements ResultCallback
{
  public final ClassifiedActivity classifiedActivity;

  public ClassifiedCreateCallback(final ClassifiedActivity classifiedActivity)
  {
    this.classifiedActivity = classifiedActivity;
  }

  @Override
  public void onSuccess(Object object)
  {
    ClassifiedActionResult Classified = (ClassifiedActionResult) object;

    classifiedActivity.setLoading(false);
    Toast.makeText(classifiedActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
    classifiedActivity.simpleClassified.update(Classified);
    classifiedActivity.classified.update(Classified);
    Intent addIntent = ClassifiedIntents.createClassifiedChangedIntent(Classified.getId(), Classified.getTypeName(), Classified.getTypeId());
    Application app = ReceiverRegistry.getInstance().application;
    // The broadcast is skipped when the registry holds no application, but the screen still
    // finishes.
    if (app != null) {
      LocalBroadcastManager.getInstance(app).sendBroadcast(addIntent);
    }
    classifiedActivity.finish();
  }

  @Override
  public void onError(ApiResult result)
  {
    classifiedActivity.setLoading(false);
    classifiedActivity.handleResponseError(result);
  }
}

/*
 * Handles the reply to a favorite request on the listing screen. Errors go to the screen's
 * handler. A true result marks the listing as favorite and rebuilds the options menu.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import app.network.ApiResult;
import app.network.ResultCallback;

public class ClassifiedFavoriteCallback implements ResultCallback
{
  public final ClassifiedActivity classifiedActivity;

  public ClassifiedFavoriteCallback(final ClassifiedActivity classifiedActivity)
  {
    this.classifiedActivity = classifiedActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    classifiedActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    // A false result changes nothing, so the menu keeps its current favorite state.
    if ((boolean) object) {
      classifiedActivity.classified.setFavorite(((Boolean) object).booleanValue());
      classifiedActivity.invalidateOptionsMenu();
    }
  }
}

/*
 * Handles the reply to an unfavorite request on the listing screen. Errors go to the screen's
 * handler. A false result clears the favorite flag and rebuilds the options menu.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

import app.network.ApiResult;
import app.network.ResultCallback;

public class ClassifiedUnfavoriteCallback implements ResultCallback
{
  public final ClassifiedActivity classifiedActivity;

  public ClassifiedUnfavoriteCallback(final ClassifiedActivity classifiedActivity)
  {
    this.classifiedActivity =classifiedActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    classifiedActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    // The condition is the reverse of the favorite callback: a true result leaves the listing
    // marked as favorite.
    if (!(boolean) object) {
      classifiedActivity.classified.setFavorite(((Boolean) object).booleanValue());
      classifiedActivity.invalidateOptionsMenu();
    }
  }
}

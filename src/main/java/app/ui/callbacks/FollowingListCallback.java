/*
 * Appends one page of results to the following screen's list and redraws it. Both outcomes set the
 * screen's loadingMore flag to true, and errors also go to its error handler.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.FollowingActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class FollowingListCallback implements ResultCallback
{
  public final FollowingActivity followingActivity;

  public FollowingListCallback(final FollowingActivity followingActivity)
  {
    this.followingActivity = followingActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    result.getMessage();
    followingActivity.loadingMore =true;
    followingActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    List list = (List)object;
    // Entries are added after the existing ones, so earlier pages stay in place.
    followingActivity.classifieds.addAll(list);
    followingActivity.loadingMore = true;
    followingActivity.recyclerView.getAdapter().notifyDataSetChanged();
  }
}

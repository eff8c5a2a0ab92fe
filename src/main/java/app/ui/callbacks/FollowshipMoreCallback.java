/*
 * Handles a further page of users for the followship screen in the same way as the list callback.
 * Results are appended and redrawn, and canLoadMore is set to true on success and on error.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.FollowshipActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class FollowshipMoreCallback implements ResultCallback
{
  public final FollowshipActivity followshipActivity;

  public FollowshipMoreCallback(final FollowshipActivity followshipActivity)
  {
    this.followshipActivity = followshipActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    result.getMessage();
    followshipActivity.canLoadMore =true;
    followshipActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    List list = (List)object;
    // New users go after those already listed, and the adapter is told of a full change rather
    // than the inserted range.
    followshipActivity.users.addAll(list);
    followshipActivity.canLoadMore = true;
    followshipActivity.recyclerView.getAdapter().notifyDataSetChanged();
  }
}

/*
 * Adds a page of users to the followship screen and redraws the whole list. Both outcomes set
 * canLoadMore to true, and an error is also handed to the screen's error handling.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.FollowshipActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class FollowshipListCallback implements ResultCallback
{
  public final FollowshipActivity followshipActivity;

  public FollowshipListCallback(final FollowshipActivity followshipActivity)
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
    // Users are appended, so the list keeps its earlier pages. A page with no users still triggers
    // a full redraw.
    followshipActivity.users.addAll(list);
    followshipActivity.canLoadMore = true;
    followshipActivity.recyclerView.getAdapter().notifyDataSetChanged();
  }
}

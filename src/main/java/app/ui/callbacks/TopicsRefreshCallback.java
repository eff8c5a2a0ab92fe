/*
 * Replaces the topics screen's list with a fresh page on success, or reports the error on failure.
 * Both outcomes stop the pull-to-refresh spinner if it is showing.
 */
package app.ui.callbacks;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ralmevan.geclassifiedkit.ui.TopicsActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class TopicsRefreshCallback implements ResultCallback
{
  public final TopicsActivity topicsActivity;

  public TopicsRefreshCallback(final TopicsActivity topicsActivity)
  {
    this.topicsActivity = topicsActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    result.getMessage();
    SwipeRefreshLayout layout = topicsActivity.swipeRefreshLayout;
    // The spinner is only turned off when it is running, here and after a success alike.
    if (layout.isRefreshing()) {
      layout.setRefreshing(false);
    }
    topicsActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    List list = (List)object;
    // Clearing before adding makes this a full replacement, so an empty result leaves the list
    // empty.
    topicsActivity.topics.clear();
    topicsActivity.topics.addAll(list);
    topicsActivity.recyclerView.getAdapter().notifyDataSetChanged();
    SwipeRefreshLayout layout = topicsActivity.swipeRefreshLayout;
    if (layout.isRefreshing()) {
      layout.setRefreshing(false);
    }
  }
}

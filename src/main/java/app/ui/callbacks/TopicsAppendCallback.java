/*
 * Appends a further page of topics to the topics screen and redraws the list. canLoadMore is set
 * to true whether the request succeeded or failed, and failures also go to the screen's error
 * handler.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.TopicsActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class TopicsAppendCallback implements ResultCallback
{
  public final TopicsActivity topicsActivity;

  public TopicsAppendCallback(final TopicsActivity topicsActivity)
  {
    this.topicsActivity = topicsActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    result.getMessage();
    topicsActivity.canLoadMore = true;
    topicsActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    List list = (List)object;
    // New topics follow those already loaded rather than replacing them.
    topicsActivity.topics.addAll(list);
    topicsActivity.canLoadMore = true;
    topicsActivity.recyclerView.getAdapter().notifyDataSetChanged();
  }
}

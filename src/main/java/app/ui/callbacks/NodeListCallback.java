/*
 * Appends a page of topics to the node screen's list and redraws it. canLoadMore is set to true on
 * success and on error, and errors also reach the screen's handler.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.NodeActivity;

import java.util.List;

import app.network.ApiResult;
import app.network.ResultCallback;

public class NodeListCallback implements ResultCallback
{
  public final NodeActivity nodeActivity;

  public NodeListCallback(final NodeActivity nodeActivity)
  {
    this.nodeActivity = nodeActivity;
  }

  @Override
  public void onError(ApiResult result)
  {
    result.getMessage();
    nodeActivity.canLoadMore = true;
    nodeActivity.handleResponseError(result);
  }

  @Override
  public void onSuccess(Object object)
  {
    List list = (List)object;
    // A page is added after the topics already shown, and the adapter is told the whole data set
    // changed.
    nodeActivity.topics.addAll(list);
    nodeActivity.canLoadMore = true;
    nodeActivity.recyclerView.getAdapter().notifyDataSetChanged();
  }
}

/*
 * Sends a like for the reply currently selected on the topic screen when its dialog button is
 * clicked. The click builds an empty-body POST for that reply's likes path and enqueues it on the
 * shared HTTP client. A LikedFlagCallback passes a Boolean outcome to the nested callback. A true
 * outcome marks the reply as liked and redraws its row, a false one shows a failure toast, and
 * errors go to the screen's handler.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.TopicActivity;

import api.callbacks.ApiClient;
import api.callbacks.LikedFlagCallback;
import app.network.ApiResult;
import app.network.ResultCallback;
import app.request.RequestTemplates;

import java.util.Locale;

import model.Reply;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TopicReplyLikeListener implements DialogInterface.OnClickListener
{
  public final TopicActivity topicActivity;

  public TopicReplyLikeListener(final TopicActivity topicActivity)
  {
    this.topicActivity = topicActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    ApiClient api = ApiClient.getInstance();
    // The reply and its row position are captured now, so the later callback uses them even if the
    // selection on the screen changes while the request runs.
    int replyId = topicActivity.selectedReply.getId();
    final Reply reply = topicActivity.selectedReply;
    final int replyPosition = topicActivity.selectedPosition;
    ResultCallback callback = new ResultCallback() {

        @Override
        public void onError(ApiResult result)
        {
          topicActivity.handleResponseError(result);
        }

        @Override
        public void onSuccess(Object object)
        {
          // Both true and false arrive through onSuccess; only errors reach onError.
          if ((boolean)object) {
            reply.markLiked();
            RecyclerView.Adapter adapter = topicActivity.recyclerView.getAdapter();
            // Redraws only the row selected when the button was pressed, not the whole list.
            adapter.notifyItemRangeChanged(replyPosition, 1);
            Toast.makeText(topicActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
          } else {
            Toast.makeText(topicActivity, R.string.failed, Toast.LENGTH_SHORT).show();
          }
        }
    };
    // Empty form body for the POST request
    FormBody body = new FormBody.Builder().build();
    Request.Builder requestBuilder = new Request.Builder();
    StringBuilder builder = new StringBuilder();
    androidx.fragment.app.a1_2.j(builder, "https://classifieds.example");
    // The reply id is passed as the only argument for the %d placeholder in the path pattern,
    // along with Locale.US, the method POST and the empty body.
    Request request = RequestTemplates.create(Locale.US, "/api/v3/reply/%d/likes/", new Object[]{replyId}, builder, requestBuilder, "POST", body);
    Call call = api.client.newCall(request);
    LikedFlagCallback responseCallback = new LikedFlagCallback(api, callback);
    // OkHttp's enqueue runs the call asynchronously, so onClick returns before any result arrives.
    call.enqueue(responseCallback);
  }
}

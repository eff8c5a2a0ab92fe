/*
 * Receives the outcome of a chat offer request. An error goes to the chat screen's shared error
 * handling. A ChatOffer result is recorded, sent, cached and confirmed with a short toast.
 */
package app.ui.callbacks;

import android.widget.Toast;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import model.ChatOffer;
import app.network.ApiResult;
import app.network.ResultCallback;

public class ChatLoadCallback2 implements ResultCallback
{
  public final ChatActivity chatActivity;

  public ChatLoadCallback2(final ChatActivity chatActivity)
  {
    this.chatActivity = chatActivity;
  }

  @Override
  public void onError(ApiResult error)
  {
    chatActivity.handleResponseError(error);
  }

  @Override
  public void onSuccess(Object object)
  {
    ChatOffer offer = (ChatOffer)object;
    // The offer id is stored on the activity before the static send and cache helpers run with the
    // same offer.
    chatActivity.listingOfferId = offer.getId();
    ChatActivity.sendOfferMessage(chatActivity, offer);
    ChatActivity.cacheOfferMessage(chatActivity, offer);
    Toast.makeText(chatActivity, R.string.succeed, Toast.LENGTH_SHORT).show();
  }
}

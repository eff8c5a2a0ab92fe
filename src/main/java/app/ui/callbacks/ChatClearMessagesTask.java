/*
 * Empties the chat screen's message list when run, by clearing the adapter's backing items
 * directly and then redrawing the whole list.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.List;

public class ChatClearMessagesTask implements Runnable
{
  public final ChatActivity chatActivity;

  public ChatClearMessagesTask(final ChatActivity chatActivity)
  {
    this.chatActivity = chatActivity;
  }

  @Override
  public void run()
  {
    MessagesListAdapter adapter = chatActivity.messagesAdapter;
    List items = adapter.items;
    // A null item list is skipped. The full refresh is needed because the list was changed behind
    // the adapter's back.
    if (items != null) {
      items.clear();
      adapter.notifyDataSetChanged();
    }
  }
}

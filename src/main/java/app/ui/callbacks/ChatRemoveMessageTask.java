/*
 * Removes one message, found by its id, from the chat adapter. It then drops date headers that no
 * longer sit next to any message and notifies the adapter of each removed row.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.stfalcon.chatkit.messages.MessagesListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import t4.ChatMessage;

public class ChatRemoveMessageTask implements Runnable
{
  public final ChatActivity chatActivity;

  public final ChatMessage message;

  public ChatRemoveMessageTask(final ChatActivity chatActivity,
    final ChatMessage message)
  {
    this.chatActivity = chatActivity;
    this.message = message;
  }

  @Override
  public void run()
  {
    MessagesListAdapter adapter = chatActivity.messagesAdapter;
    int position = adapter.getMessagePositionById(message.getId());
    // Only a non-negative position is removed; any other result leaves the list untouched.
    if (position >= 0) {
      adapter.items.remove(position);
      adapter.notifyItemRemoved(position);
      // Remove date headers left without messages
      ArrayList<Integer> indices = new ArrayList<>();
      for (int i = 0; i < adapter.items.size(); i++) {
        if (((MessagesListAdapter.Wrapper) adapter.items.get(i)).item instanceof Date) {
          // A Date counts as left over when it is first in the list or directly follows another
          // Date. For items [Date, msg, Date, Date, msg] the indices collected are 0 and 3.
          if (i == 0) {
            indices.add(Integer.valueOf(i));
          } else if (((MessagesListAdapter.Wrapper) adapter.items.get(i - 1)).item instanceof Date) {
            indices.add(Integer.valueOf(i));
          }
        }
      }
      // Removing from the highest index down keeps the lower indices valid. Removing 0 first would
      // shift the old index 3 onto a message.
      Collections.reverse(indices);
      for (Integer integer : indices) {
        // Unboxing to int makes remove pick the by-position overload instead of remove(Object).
        int intValue = integer;
        adapter.items.remove(intValue);
        adapter.notifyItemRemoved(intValue);
      }
    }
  }
}

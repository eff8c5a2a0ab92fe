/*
 * Replaces an entry in the chat adapter when run: the entry whose id is the given index followed
 * by "-send" gets the held message.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import t4.ChatMessage;

public class ChatSendMessageTask implements Runnable
{
  public final ChatActivity chatActivity;

  public final int index;

  public final ChatMessage message;

  public ChatSendMessageTask(final ChatActivity chatActivity, final int index,
    final ChatMessage message)
  {
    this.chatActivity = chatActivity;
    this.index = index;
    this.message = message;
  }

  @Override
  public void run()
  {
    // The id is the index plus "-send", so index 3 targets the entry "3-send". The entry must have
    // been added under that same form for the update to find it.
    chatActivity.messagesAdapter.update(
      Integer.toString(index) + "-send", message);
  }
}

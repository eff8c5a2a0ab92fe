/*
 * Inserts one chat message at the start of the chat screen's message adapter when run, with the
 * true flag asking the adapter to scroll to it.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import t4.ChatMessage;

public class ChatMessageRefreshTask implements Runnable
{
  public final ChatActivity chatActivity;

  public final ChatMessage message;

  public ChatMessageRefreshTask(final ChatActivity chatActivity,
    final ChatMessage message)
  {
    this.chatActivity = chatActivity;
    this.message = message;
  }

  @Override
  public void run()
  {
    chatActivity.messagesAdapter.addToStart(message, true);
  }
}

/*
 * Runs the same insertion as the refresh task: the held message goes to the start of the chat
 * adapter, and the true flag requests scrolling.
 */
package app.ui.callbacks;

import com.ralmevan.geclassifiedkit.ui.ChatActivity;

import t4.ChatMessage;

public class ChatMessageUpdateTask implements Runnable
{
  public final ChatActivity chatActivity;

  public final ChatMessage message;

  public ChatMessageUpdateTask(final ChatActivity chatActivity, final ChatMessage message)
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

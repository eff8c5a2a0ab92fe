/*
 * Closes the topic publishing screen when the dialog button it is attached to is clicked. It keeps
 * the screen so the click can call finish on it.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishTopicActivity;

public class PublishTopicCloseListener implements DialogInterface.OnClickListener
{
  public final PublishTopicActivity publishTopicActivity;

  public PublishTopicCloseListener(final PublishTopicActivity publishTopicActivity)
  {
    this.publishTopicActivity = publishTopicActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    publishTopicActivity.finish();
  }
}

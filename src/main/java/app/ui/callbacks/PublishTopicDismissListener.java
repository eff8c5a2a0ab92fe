/*
 * Does nothing on a dialog click for the publishing screen: nothing is stored from the constructor
 * and onClick is empty.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishTopicActivity;

public class PublishTopicDismissListener implements DialogInterface.OnClickListener
{
  public PublishTopicDismissListener(PublishTopicActivity topicActivity)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}

/*
 * Ignores dialog clicks on the publishing screen; neither construction nor a click has any effect.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishTopicActivity;

public class PublishTopicIgnoreListener implements DialogInterface.OnClickListener
{
  public PublishTopicIgnoreListener(PublishTopicActivity publishTopicActivity)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}

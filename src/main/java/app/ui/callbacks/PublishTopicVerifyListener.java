/*
 * Opens the email verification screen from the topic publishing screen when its dialog button is
 * clicked, leaving the publishing screen open underneath.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;
import com.ralmevan.geclassifiedkit.ui.PublishTopicActivity;

public class PublishTopicVerifyListener implements DialogInterface.OnClickListener
{
  public final PublishTopicActivity publishTopicActivity;

  public PublishTopicVerifyListener(final PublishTopicActivity publishTopicActivity)
  {
    this.publishTopicActivity = publishTopicActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // The intent comes from EmailVerifyActivity's own factory, given the publishing screen as
    // context.
    publishTopicActivity.startActivity(
      EmailVerifyActivity.createIntent(publishTopicActivity));
  }
}

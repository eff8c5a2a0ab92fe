/*
 * Closes the listing edit screen when its dialog button is clicked, finishing the activity it was
 * given at construction.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.UpdateClassifiedActivity;

public class UpdateClassifiedCloseListener implements DialogInterface.OnClickListener
{
  public final UpdateClassifiedActivity updateClassifiedActivity;

  public UpdateClassifiedCloseListener(final UpdateClassifiedActivity updateClassifiedActivity)
  {
    this.updateClassifiedActivity = updateClassifiedActivity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    updateClassifiedActivity.finish();
  }
}

/*
 * Does nothing on a dialog click for the listing edit screen: nothing is kept from the constructor
 * and onClick is empty.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.UpdateClassifiedActivity;

public class UpdateClassifiedIgnoreListener implements DialogInterface.OnClickListener
{
  public UpdateClassifiedIgnoreListener(UpdateClassifiedActivity updateClassifiedActivity)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}

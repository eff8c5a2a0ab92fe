/*
 * Does nothing on a dialog click: the constructor keeps no reference to the listing screen and
 * onClick is empty.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

public class ClassifiedIgnoreListener implements DialogInterface.OnClickListener
{
  public ClassifiedIgnoreListener(ClassifiedActivity classifiedActivity)
  {
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
  }
}

/*
 * Dialog click handler that takes no action: the constructor ignores its activity and onClick does
 * nothing.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.UpdateClassifiedActivity;

public class UpdateDialogCloseListener implements DialogInterface.OnClickListener {
    public UpdateDialogCloseListener(UpdateClassifiedActivity activity) {}
    @Override
    public void onClick(DialogInterface dialog, int which) {}
}

/*
 * Dialog click handler for the classified screen. It ignores the activity it is given, and
 * clicking it does nothing.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.ClassifiedActivity;

public class ClassifiedCancelListener implements DialogInterface.OnClickListener {

    public ClassifiedCancelListener(ClassifiedActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

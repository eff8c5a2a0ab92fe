/*
 * Dialog button listener for the publish activity with an empty click handler, leaving the dialog
 * to close by default.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

public class PublishClassifiedOkClickListener implements DialogInterface.OnClickListener {
    public PublishClassifiedOkClickListener(PublishClassifiedActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

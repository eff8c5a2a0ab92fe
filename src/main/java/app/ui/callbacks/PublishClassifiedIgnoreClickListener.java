/*
 * Dialog button listener for the publish activity that does nothing on click; the activity
 * argument is not stored.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

public class PublishClassifiedIgnoreClickListener implements DialogInterface.OnClickListener {
    public PublishClassifiedIgnoreClickListener(PublishClassifiedActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

/*
 * Dialog button listener that finishes the publish activity when clicked, closing the screen along
 * with the dialog.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

public class PublishClassifiedFinishClickListener implements DialogInterface.OnClickListener {
    public final PublishClassifiedActivity activity;

    public PublishClassifiedFinishClickListener(PublishClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}

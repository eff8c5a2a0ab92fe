/*
 * Dialog click handler for the reply-publishing screen. It ignores the activity it is given, and
 * clicking it does nothing.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.PublishReplyActivity;

public class PublishReplyDismissListener implements DialogInterface.OnClickListener {

    public PublishReplyDismissListener(PublishReplyActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

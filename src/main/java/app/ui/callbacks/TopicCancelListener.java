/*
 * Dialog click handler for the topic screen. It does not keep the activity it is given, and
 * clicking it does nothing.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.TopicActivity;

public class TopicCancelListener implements DialogInterface.OnClickListener {

    public TopicCancelListener(TopicActivity activity) {

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

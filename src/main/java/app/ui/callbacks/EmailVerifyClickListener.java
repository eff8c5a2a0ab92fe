/*
 * Dialog click handler that opens the email verification screen from the reply-publishing
 * activity. It uses the Intent that EmailVerifyActivity.createIntent builds for that activity, and
 * it neither closes nor finishes anything itself.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;
import com.ralmevan.geclassifiedkit.ui.PublishReplyActivity;

public class EmailVerifyClickListener implements DialogInterface.OnClickListener {

    public final PublishReplyActivity activity;

    public EmailVerifyClickListener(PublishReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = EmailVerifyActivity.createIntent(activity);
        activity.startActivity(intent);
    }
}

/*
 * Dialog button listener that starts the email verification activity from the publish activity
 * given at construction. The publish activity is not finished, so it stays on the back stack
 * beneath.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralmevan.geclassifiedkit.ui.EmailVerifyActivity;
import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

public class PublishClassifiedEmailVerifyClickListener implements DialogInterface.OnClickListener {
    public final PublishClassifiedActivity activity;

    public PublishClassifiedEmailVerifyClickListener(PublishClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = EmailVerifyActivity.createIntent(this.activity);
        this.activity.startActivity(intent);
    }
}

/*
 * Dialog button listener that opens the phone number activity from the publish activity, leaving
 * the publish screen open beneath it.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.ralmevan.geclassifiedkit.ui.PhoneNumberActivity;
import com.ralmevan.geclassifiedkit.ui.PublishClassifiedActivity;

public class PublishClassifiedPhoneNumberClickListener implements DialogInterface.OnClickListener {
    public final PublishClassifiedActivity activity;

    public PublishClassifiedPhoneNumberClickListener(PublishClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The true flag goes straight to the phone number activity's intent factory.
        Intent intent = PhoneNumberActivity.createIntent(this.activity, true);
        this.activity.startActivity(intent);
    }
}

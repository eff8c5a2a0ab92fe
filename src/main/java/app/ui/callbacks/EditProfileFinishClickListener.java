/*
 * Dialog button listener that finishes the edit profile activity given at construction when its
 * button is clicked.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.EditProfileActivity;

public class EditProfileFinishClickListener implements DialogInterface.OnClickListener {
    public final EditProfileActivity activity;

    public EditProfileFinishClickListener(EditProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

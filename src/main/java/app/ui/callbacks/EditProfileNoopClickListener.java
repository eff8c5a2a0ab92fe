/*
 * Dialog button listener for the edit profile activity that does nothing on click; the activity
 * argument is not kept.
 */
package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.EditProfileActivity;

public class EditProfileNoopClickListener implements DialogInterface.OnClickListener {
    public EditProfileNoopClickListener(EditProfileActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

package app.ui.callbacks;

import android.content.DialogInterface;

import com.ralmevan.geclassifiedkit.ui.UserActivity;

/**
 * No-op button of the block, unblock and unfollow dialogs on a user's page; the dialog still
 * closes itself.
 */
public class UserDialogIgnoreListener implements DialogInterface.OnClickListener {
    public UserDialogIgnoreListener(UserActivity activity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {}
}

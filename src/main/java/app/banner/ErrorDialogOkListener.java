package app.banner;

import android.content.DialogInterface;

/**
 * The OnClickListener for Error dialog "Ok" button.
 */
public class ErrorDialogOkListener implements
        DialogInterface.OnClickListener {
    public ErrorDialogOkListener(ErrorDialogFragment fragment) {

    }

    /**
     * Tapping OK just dismisses the dialog; the fragment argument isn't kept.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}

/*
 * Negative-button handler for the clear-all confirmation dialog; its click does nothing itself.
 */
package app.banner;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    public CancelClickListener(MessageFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}

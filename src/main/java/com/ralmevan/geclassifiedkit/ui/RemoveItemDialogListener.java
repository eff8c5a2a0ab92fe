/*
 * Dialog button handler that removes the photo at the stored position from the activity's photo
 * list and then asks the recycler view's adapter to rebind row 0.
 */
package com.ralmevan.geclassifiedkit.ui;

import android.content.DialogInterface;

public class RemoveItemDialogListener implements DialogInterface.OnClickListener {

    public final UpdateClassifiedActivity activity;

    public final int position;

    public RemoveItemDialogListener(UpdateClassifiedActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // position is captured when the dialog is built, so it must still be a valid index into
        // photos when the button is pressed, or remove throws IndexOutOfBoundsException.
        this.activity.photos.remove(this.position);
        this.activity.recyclerView.getAdapter().notifyItemChanged(0);
    }
}

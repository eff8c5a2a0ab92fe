package com.ralmevan.geclassifiedkit.ui;

import android.content.DialogInterface;

/**
 * Confirm button of the delete-photo dialog: drops the photo at index from the listing being
 * edited and redraws the photo row.
 */
public class DeletePhotoListener implements DialogInterface.OnClickListener {

    public final UpdateClassifiedActivity activity;

    public final int index;

    public DeletePhotoListener(UpdateClassifiedActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.photos.remove(index);
        // The photo grid is row 0, as after picking photos.
        activity.recyclerView.getAdapter().notifyItemChanged(0);
    }
}

package com.ralmevan.geclassifiedkit.ui;

import android.Manifest;

import app.ui.callbacks.ChatPhotoPermissionListener;

import com.karumi.dexter.Dexter;

/**
 * The chat's attach button: asks for the storage permission, and once granted opens the image
 * picker, whose selection comes back to the chat as request 0.
 */
public class ImageRequestHelper {

    public static void requestImages(ChatActivity activity, boolean multiple) {
        Dexter.withActivity(activity)
                .withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new ChatPhotoPermissionListener(activity))
                .onSameThread()
                .check();
    }
}

/*
 * Handles the Dexter permission outcome for choosing a photo on the update screen. If granted, it
 * configures a Matisse selection of one JPEG, PNG or GIF, with a Picasso image engine, and starts
 * AppMatisseActivity for result with code 0. If denied, an alert offers to open this app's system
 * settings page or to cancel. When a rationale is requested, the request just continues.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AppMatisseActivity;
import com.ralmevan.geclassifiedkit.ui.UpdateClassifiedActivity;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.EnumSet;

public class UpdatePhotoPermissionListener implements PermissionListener {
    private final UpdateClassifiedActivity activity;

    public UpdatePhotoPermissionListener(UpdateClassifiedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPermissionGranted(PermissionGrantedResponse response) {
        com.zhihu.matisse.SelectionCreator selection = com.zhihu.matisse.Matisse.from(activity).choose(EnumSet.of(com.zhihu.matisse.MimeType.JPEG, com.zhihu.matisse.MimeType.PNG, com.zhihu.matisse.MimeType.GIF));
        selection.theme(R.style.AppMatisseTheme);
        selection.countable(true);
        // Fixed at one image here, whereas PhotoPermissionListener takes its limit from its
        // constructor.
        selection.maxSelectable(1);
        selection.imageEngine(new com.zhihu.matisse.engine.impl.PicassoEngine());
        Intent intent = new Intent(activity, AppMatisseActivity.class);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    public void onPermissionDenied(PermissionDeniedResponse response) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle(R.string.error);
        builder.setMessage(R.string.photo_permission_error);

        builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int witch) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A package URI built from this app's own package name opens the settings screen
                // on this app's details page.
                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        });

        // Cancel does nothing beyond the dialog's own dismissal.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int witch) {
            }
        });

        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.show();
    }

    @Override
    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
        // Continuing without a rationale lets Dexter go straight to the system permission prompt.
        token.continuePermissionRequest();
    }
}

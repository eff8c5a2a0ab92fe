/*
 * Reacts to the result of a single runtime permission request made with Dexter from the chat
 * screen. A denial shows an alert whose Settings button opens the system details page for this
 * app. A grant configures a Matisse picker for one JPEG, PNG or GIF image and starts the app's
 * picker activity. When a rationale is due, the request simply continues.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AppMatisseActivity;
import com.ralmevan.geclassifiedkit.ui.ChatActivity;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.EnumSet;

public class ChatPhotoPermissionListener implements PermissionListener
{
  public final ChatActivity chatActivity;

  public ChatPhotoPermissionListener(final ChatActivity chatActivity)
  {
    this.chatActivity = chatActivity;
  }

  @Override
  public void onPermissionDenied(PermissionDeniedResponse response)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.chatActivity);
    builder.setTitle(R.string.error);
    builder.setMessage(R.string.photo_permission_error);
    builder.setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();

        // The action string and a "package" URI built from the app's own package name together
        // open the system page for this app, where the user can enable the permission.
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", chatActivity.getPackageName(), null));
        chatActivity.startActivity(intent);
      }
    });
    // Cancel has an empty handler, so the dialog just closes with no further action.
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
    });

    builder.setIcon(android.R.drawable.ic_dialog_alert);
    builder.show();
  }

  @Override
  public void onPermissionGranted(PermissionGrantedResponse response)
  {
    com.zhihu.matisse.engine.impl.PicassoEngine zhihuImageEngine = new com.zhihu.matisse.engine.impl.PicassoEngine();
    // The activity's result handler has to match this request code, 0, to pick up the chosen
    // image.
    int REQUEST_CODE_CHOOSE = 0;
    com.zhihu.matisse.SelectionCreator selectionCreator = new com.zhihu.matisse.Matisse(chatActivity)
      .choose(EnumSet.of(com.zhihu.matisse.MimeType.JPEG, com.zhihu.matisse.MimeType.PNG, com.zhihu.matisse.MimeType.GIF));
    selectionCreator.theme(R.style.AppMatisseTheme);
    selectionCreator.countable(false);
    // Only one file may be picked, and countable(false) marks the selection with a check mark
    // rather than a number.
    selectionCreator.maxSelectable(1);
    selectionCreator.imageEngine(zhihuImageEngine);
    Intent intent = new Intent(chatActivity, AppMatisseActivity.class);
    chatActivity.startActivityForResult(intent, REQUEST_CODE_CHOOSE);
  }

  @Override
  public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token)
  {
    // Continuing the token lets the system permission prompt appear without any custom rationale
    // shown first.
    token.continuePermissionRequest();
  }
}

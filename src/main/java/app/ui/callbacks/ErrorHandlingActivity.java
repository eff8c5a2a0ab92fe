/*
 * Base activity that turns API errors into user feedback for the callbacks in this package.
 * handleResponseError chooses a case by source and status code: an expired session for a signed-in
 * user gets a sign-in dialog, a 502 gets a maintenance message, and everything else goes to
 * showErrorMessage. showErrorMessage shows the plain message, or, for an upgrade action, a dialog
 * that opens the app's store page. Dialogs are built only while the active flag is set.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import account.AccountStore;
import app.network.ApiResult;
import app.ui.base.BaseActivity;
import app.util.ResourceUtils;
import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;

public class ErrorHandlingActivity extends BaseActivity {
    public void handleResponseError(ApiResult error) {
        // Only a 401 whose source equals the network response source string counts as an expired
        // session; a 401 from any other source reaches the last else, and the 502 check ignores
        // the source. error.source must be non-null, since equals is called on it.
        if (error.source.equals("com.ralmevan.geappkit.apikit.network_response") && error.code == 401) {
            if (AccountStore.getInstance().isSignedIn()) {
                // Dialogs are only shown while the activity is active
                if (active) {
                    AlertDialog.
                            Builder builder = new
                            AlertDialog.Builder(ErrorHandlingActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(R.string.account_session_expired);
                    builder.setPositiveButton(R.string.account_action_sign_in, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The sign-in button opens the account activity; cancel does nothing
                            // and just lets the dialog close.
                            Intent intent = AccountActivity.createIntent(ErrorHandlingActivity.this);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }

            } else {
                showErrorMessage(error);
            }

        } else if (error.code == 502) {
            String message = ResourceUtils.getString(R.string.server_maintenance_error);
            showMessage(message);

        } else {
            showErrorMessage(error);
        }
    }

    public void showErrorMessage(ApiResult error) {
        // A null or empty action means a plain message. The action match ignores case, so
        // "UPGRADE" and "upgrade" both open the dialog, and any other action also just shows the
        // message.
        String action = error.getAction();

        if (TextUtils.isEmpty(action)) {
            showMessage(error.getMessage());

        } else {
            if (action.equalsIgnoreCase("upgrade")) {
                if (active) {
                    AlertDialog.
                            Builder builder = new
                            AlertDialog.Builder(ErrorHandlingActivity.this);
                    builder.setTitle(R.string.error);
                    builder.setMessage(error.getMessage());
                    builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the URL held in a string resource through ACTION_VIEW;
                            // buildUpon().build() yields an equivalent Uri.
                            Uri uri = Uri.parse(getString(R.string.url_app_on_google_play)).buildUpon()
                                    .build();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }

            } else {
                showMessage(error.getMessage());
            }
        }
    }
}

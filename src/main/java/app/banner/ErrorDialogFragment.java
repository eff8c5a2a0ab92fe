/*
 * Base fragment that turns network errors into alert dialogs and shows them only while the
 * fragment is resumed. onResume and onPause keep isResumed current, and each dialog path checks it
 * and a non-null context first, so an error that arrives while paused or detached is dropped
 * rather than queued. handleResponseError is the entry point: a 401 from the network-response
 * source leads to a session-expired dialog for signed-in users, and a 502 gets a local maintenance
 * message. Everything else goes to handleErrorPayload, which shows either an upgrade prompt or the
 * plain server message through showErrorDialog.
 */
package app.banner;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import account.AccountStore;

import app.network.ApiResult;

import co.ralmevan.auassistant.R;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;

import app.util.ResourceUtils;

/**
 * Base class for fragments with the ability to create Error AlertDialog
 * while the fragment is resumed.
 */
@SuppressWarnings("unused")
public class ErrorDialogFragment extends Fragment {

    /**
     * Written only by onResume and onPause; false until the first onResume.
     */
    public boolean isResumed;

    /**
     * Create a alert dialog with the specified long error message to be displayed. Error dialog shall have
     * title of Error and an OK button.
     *
     * @param errorLongMessage the long error message to show.
     */
    public void showErrorDialog(String errorLongMessage) {
        String graceful_error_message = errorLongMessage;
        String error_title = ResourceUtils.getString(R.string.error);

        if (isResumed) {
            Context context = getContext();
            // getContext returns null once the fragment is detached, so nothing is shown then.
            if (context == null) {
                return;
            }

            String error_text;
            // API 24 added the flag overload, and flag 0 is the legacy mode; older releases use
            // the one-argument form to get the same plain text.
            if (Build.VERSION.SDK_INT >= 24) {
                error_text = Html.fromHtml(graceful_error_message, 0).toString();
            } else {
                error_text = Html.fromHtml(graceful_error_message).toString();
            }

            // Markup is stripped before this check, so a message such as <b></b> that renders to
            // nothing yields no dialog.
            if (TextUtils.isEmpty(error_text)) {
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(error_title);
            builder.setMessage(error_text);
            // AlertDialog dismisses itself when this button is pressed.
            builder.setNegativeButton(R.string.ok, new ErrorDialogOkListener(this));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    public void handleResponseError(ApiResult errorInfo) {
        // Both checks must hold; a 401 from any other source falls through to the else branch and,
        // not being 502, reaches handleErrorPayload.
        if (errorInfo.source.equals("com.ralmevan.geappkit.apikit.network_response") &&
                errorInfo.code == 401) {
            // A 401 while signed out is not treated as an expired session; the server payload
            // decides what is shown.
            if (AccountStore.getInstance().isLoggedIn()) {
                if (isResumed) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.error);
                    builder.setMessage(R.string.account_session_expired);
                    builder.setPositiveButton(R.string.account_action_sign_in, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs from the dialog button, so getContext is read at click time
                            // rather than captured when the dialog is built.
                            Intent intent = AccountActivity.createIntent(getContext());
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            } else {
                handleErrorPayload(errorInfo);
            }
        } else {
            // A 502 shows the local maintenance string and ignores any message in the payload.
            if (errorInfo.code == 502) {
                showErrorDialog(ResourceUtils.getString(R.string.server_maintenance_error));
            } else {
                handleErrorPayload(errorInfo);
            }
        }
    }

    public void handleErrorPayload(ApiResult errorInfo) {
        String action = errorInfo.getAction();
        // No action, or an empty one, falls back to the plain message dialog.
        if (TextUtils.isEmpty(action)) {
            showErrorDialog(errorInfo.getMessage());
        } else {
            // Matched case-insensitively, so UPGRADE also prompts; any other action shows only the
            // message.
            if (action.equalsIgnoreCase("upgrade")) {
                if (isResumed) {
                    Context context = getContext();
                    if (context == null) {
                        return;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.error);
                    builder.setMessage(errorInfo.getMessage());
                    builder.setPositiveButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store address kept in a string resource through whatever
                            // app handles ACTION_VIEW for it.
                            Uri uri = Uri.parse(ErrorDialogFragment.this.getString(
                                    R.string.url_app_on_google_play)).
                                    buildUpon().build();
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                }
            } else {
                showErrorDialog(errorInfo.getMessage());
            }
        }
    }
}

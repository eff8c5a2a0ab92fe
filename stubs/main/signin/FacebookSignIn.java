// Stand-in for Facebook Login, a sign-in service that can't be reached here. It asks for the
// email of the Facebook account and signs in as that account: its id and access token are made
// from the email, so one email always gives the same account. No Facebook server is called.
package signin;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * Signs in with a Facebook account and hands its access token, id and email to a callback.
 */
public class FacebookSignIn {

    public interface Callback {
        void onSignedIn(String accessToken, String facebookId, String email);
    }

    /**
     * Cancelling, or an empty email, signs nobody in.
     */
    public static void signIn(Context context, final Callback callback) {
        final EditText emailEdit = new EditText(context);
        emailEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        new AlertDialog.Builder(context)
                .setTitle("Facebook")
                .setView(emailEdit)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = emailEdit.getText().toString().trim().toLowerCase(Locale.US);
                        if (!TextUtils.isEmpty(email)) {
                            String facebookId = Long.toString(email.hashCode() & 0xffffffffL);
                            callback.onSignedIn("facebook-" + facebookId, facebookId, email);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

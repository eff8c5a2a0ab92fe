package app.ui.base;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens: tracks whether the screen is in front, shows messages and errors,
 * and hides the soft keyboard.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Marker for a screen that wants to be known as the current listener; it declares no calls.
     */
    public interface Listener {
    }

    /**
     * The screen that last registered itself with setListener, or null.
     */
    public static Listener listener;

    /**
     * True between onResume and onPause, so dialogs are only shown while the screen is in front.
     */
    public boolean active;

    public void setListener(Listener listener) {
        BaseActivity.listener = listener;
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        active = false;
        super.onPause();
    }

    /**
     * Shows a server or status message as a Toast; an empty message shows nothing.
     */
    public void showMessage(String message) {
        if (message != null && message.length() > 0) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows a validation error in a dialog with an OK button.
     */
    public void showError(String message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    /**
     * Nothing is kept between checks: each error is its own dialog.
     */
    public void clearErrors() {
    }

    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager manager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

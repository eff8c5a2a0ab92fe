/*
 * Animator listener that, when an animation ends, shows the account activity's progress bar if
 * visible was true and removes it otherwise.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;

public class AccountFormVisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final AccountActivity activity;
    public final boolean visible;

    public AccountFormVisibilityAnimatorListener(AccountActivity activity, boolean visible) {
        this.activity = activity;
        this.visible = visible;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // GONE rather than INVISIBLE, so the hidden bar frees its layout space.
        activity.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

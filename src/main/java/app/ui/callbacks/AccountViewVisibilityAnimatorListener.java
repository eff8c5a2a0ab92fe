/*
 * Animator listener that, when an animation ends, removes the account activity's account layout if
 * hidden was true and shows it otherwise; the flag reads the opposite way to the form listener's
 * visible flag.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.ralmevan.geclassifiedkit.ui.AccountActivity;

public class AccountViewVisibilityAnimatorListener extends AnimatorListenerAdapter {
    public final AccountActivity activity;
    public final boolean hidden;

    public AccountViewVisibilityAnimatorListener(AccountActivity activity, boolean hidden) {
        this.activity = activity;
        this.hidden = hidden;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        activity.accountLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }
}

package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import account.AccountStore;
import api.callbacks.ApiClient;
import app.model.AccountModel;
import stubs.api.ApiState;
import stubs.api.Views;
import testing.AppRule;

/**
 * Drives the account screens as a user would: follows a screen started for a result, hands its
 * result back, types, taps list rows and confirms dialogs.
 */
final class Screens {

    private Screens() {
    }

    /** Starts the screen that {@code from} started for a result. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the result that {@code to} set back to {@code from}. */
    static void returnResult(Activity from, Activity to) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        shadowOf(from).receiveResult(started.intent, shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void clickRow(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * AppRule, and the account that a test signed in is forgotten with the test's Application:
     * Robolectric calls onTerminate after the rule, which makes AccountStore again from that
     * Application's preferences, and the next test would start signed in.
     */
    static class SignedOutAfter extends AppRule {
        @Override
        protected void after() {
            application.getSharedPreferences(AccountStore.KEY_ACCOUNT, 0).edit().clear().commit();
            super.after();
        }
    }

    /** Signs a seed user in as the app finds them at start: the stored account and its token. */
    static void signIn(ApiState state, int userId, String token) {
        AccountModel account = new Gson().fromJson(Views.account(state, state.users.get(userId)), AccountModel.class);
        AccountStore.getInstance().saveAccount(account, token);
        ApiClient.getInstance().initClient(token);
    }
}

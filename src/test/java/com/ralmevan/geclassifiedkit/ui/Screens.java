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

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import account.AccountStore;
import api.callbacks.ApiClient;
import app.model.AccountModel;
import stubs.api.ApiState;
import stubs.api.Views;

/**
 * Drives the account screens as a user would: follows a screen started for a result, hands its
 * result back, types, taps list rows and confirms dialogs.
 */
final class Screens {

    private Screens() {
    }

    private static final Map<Activity, Intent> STARTED = new WeakHashMap<>();

    /** Starts the screen that {@code from} started last. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        STARTED.put(activity, intent);
        return activity;
    }

    /** Hands the result that {@code to} set back to {@code from}, which started it. */
    static void returnResult(Activity from, Activity to) {
        shadowOf(from).receiveResult(STARTED.get(to), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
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

    /** Signs a seed user in as the app finds them at start: the stored account and its token. */
    static void signIn(ApiState state, int userId, String token) {
        AccountModel account = new Gson().fromJson(Views.account(state, state.users.get(userId)), AccountModel.class);
        AccountStore.getInstance().saveAccount(account, token);
        ApiClient.getInstance().initClient(token);
    }
}

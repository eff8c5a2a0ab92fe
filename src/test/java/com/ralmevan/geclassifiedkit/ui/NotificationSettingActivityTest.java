/*
 * Checks that notification switches the user turns off are saved to the server and read back when
 * the screen opens again. open() builds a fresh screen, waits for its progress bar to hide once
 * the stored settings have loaded, then lays out the list and returns one row's switch. Pressing
 * back on that screen saves the switches, which the test sees as values in the user's push map on
 * the server. A first screen left before its settings load must not overwrite them.
 */
package com.ralmevan.geclassifiedkit.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.ralmevan.auassistant.R;
import co.ralmevan.auassistant.service.AppFirebaseMessagingServiceTest;
import stubs.api.ApiState;
import testing.AppRule;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest {

    @Rule
    public final AppRule appRule = new AppRule().withServers();

    /** Opens the screen, waits for the stored switches and returns the switch of a row. */
    static Switch open(int position) {
        // Each call builds a new activity, so every assertion sees values loaded from the server
        // rather than state left in an earlier screen.
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        // The switches only reflect stored values once loading ends; reading them earlier would
        // return the defaults.
        AppRule.await(() -> activity.progressBar.getVisibility() == View.GONE);
        RecyclerView list = activity.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // findViewByPosition returns null for rows outside the laid-out 2000-pixel height, so the
        // positions used must fit within it.
        View row = list.getLayoutManager().findViewByPosition(position);
        return row.findViewById(R.id.notification_setting_switch);
    }

    @Test
    public void switchTurnedOffIsOffWhenTheScreenReopens() throws Exception {
        AppFirebaseMessagingServiceTest.signIn(appRule);
        ApiState.User alice = appRule.servers().api.state.users.get(1);
        // Leaving before the stored switches have loaded saves nothing over them.
        Robolectric.buildActivity(NotificationSettingActivity.class).create().get().onBackPressed();
        Switch follower = open(2);
        // Row 2 is the new-follower switch, as the server key checked below shows, and it starts
        // switched on.
        assertTrue(follower.isChecked());

        follower.performClick();
        ((NotificationSettingActivity) follower.getContext()).onBackPressed();
        // The save is asynchronous; the test waits for the server's map to hold FALSE under the
        // follower key.
        AppRule.await(() -> Boolean.FALSE.equals(alice.push.get("is_new_follower_on")));

        assertFalse(open(2).isChecked());
        // Row 0 is still on, so only the switch that was clicked changed.
        assertTrue(open(0).isChecked());

        // The forum's reply switch follows the spacer row and is saved the same way.
        Switch reply = open(6);
        reply.performClick();
        ((NotificationSettingActivity) reply.getContext()).onBackPressed();
        AppRule.await(() -> Boolean.FALSE.equals(alice.push.get("is_new_reply_on")));
    }
}

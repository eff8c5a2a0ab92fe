/*
 * Checks that a receiver registered through ReceiverRegistry receives broadcasts sent with
 * LocalBroadcastManager on the application held by AppHolder, and receives none once unregistered.
 * LocalBroadcastManager delivers on the main looper, so each send is followed by idling the looper
 * before the count is read.
 */
package app.broadcast;

import org.junit.Rule;
import testing.AppRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ReceiverRegistryTest {

    @Rule
    public final AppRule appRule = new AppRule();

  @Test
  public void registeredReceiverGetsLocalBroadcastsUntilUnregistered() {
    // AppHolder's application is set before the registry is made, and the broadcasts below go
    // through this same application's LocalBroadcastManager.
    AppHolder.getInstance().application = RuntimeEnvironment.getApplication();
    ReceiverRegistry registry = new ReceiverRegistry();
    List<String> received = new ArrayList<>();
    BroadcastReceiver receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        received.add(intent.getAction());
      }
    };
    registry.registerReceiver(receiver, new IntentFilter("kTestNotification"));
    Application app = AppHolder.getInstance().application;
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("kTestNotification"));
    // Delivery is posted to the main looper, so the count changes only after this idle.
    ShadowLooper.idleMainLooper();
    assertEquals(1, received.size());

    registry.unregisterReceiver(receiver);
    LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("kTestNotification"));
    ShadowLooper.idleMainLooper();
    // The count stays at 1, because the second broadcast reached no receiver.
    assertEquals(1, received.size());
    assertNotNull(app);
  }
}
